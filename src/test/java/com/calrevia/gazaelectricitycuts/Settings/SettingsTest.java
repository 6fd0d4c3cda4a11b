/*
 * Robolectric tests of the settings screens reached from MainActivity's menu. openSettings builds
 * the main screen, drops the wizard start that a first launch records, taps the add item and
 * returns the SettingsFragment placed in android.R.id.content. tap finds a preference's row in the
 * list adapter by identity and clicks it, and ok presses the dialog's positive button. Both idle
 * the main looper so that dialogs and stored values are in place before the next check. KEYS lists
 * the keys that both the fragment screen and SettingsActivityV10 must expose.
 */
package com.calrevia.gazaelectricitycuts.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.calrevia.gazaelectricitycuts.MainActivity;
import com.calrevia.gazaelectricitycuts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	static final String[] KEYS = { "initialdate", "initialtime", "ontime", "offtime", "elecoff", "elecon",
			"warnelecoff", "warnelecon", "applang" };

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Opens Settings from the main screen's menu. */
	static SettingsFragment openSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// a first launch starts the wizard too
		shadowOf(main).clearNextStartedActivities();
		shadowOf(main).clickMenuItem(R.id.action_add);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		return (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Taps the preference's row in the settings list and returns the dialog it opens. */
	static Dialog tap(SettingsFragment fragment, String key) {
		Preference preference = fragment.findPreference(key);
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are matched by reference, so only the adapter item that is the preference
			// object gets clicked; if no row matches, nothing is clicked and the dialog shown
			// before is returned.
			if (adapter.getItem(i) == preference) {
				// getView builds the row that performItemClick passes on; the list then routes the
				// click to the preference, which opens its dialog.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	static void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsShowTheSchedulePreferencesAndStoreATime() {
		SettingsFragment fragment = openSettings();
		for (String key : KEYS) {
			assertTrue(key, fragment.findPreference(key) != null);
		}
		assertTrue(fragment.findPreference("initialdate") instanceof DateDialogSettings);
		assertTrue(fragment.findPreference("ontime") instanceof TimeDialogSettings);
		// By default the elecoff notice starts checked and the warnelecon warning unchecked.
		assertTrue(((CheckBoxPreference) fragment.findPreference("elecoff")).isChecked());
		assertFalse(((CheckBoxPreference) fragment.findPreference("warnelecon")).isChecked());

		Dialog dialog = tap(fragment, "ontime");
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker1);
		// The 7:05 pick must be stored as 0705, with hours and minutes each padded to two digits.
		picker.setCurrentHour(7);
		picker.setCurrentMinute(5);
		ok(dialog);
		assertEquals("0705", prefs().getString("ontime", ""));
	}

	@Test
	public void initialDateKeepsAnEarlierDayAndRefusesToday() {
		SettingsFragment fragment = openSettings();
		Calendar day = Calendar.getInstance();
		Dialog dialog = tap(fragment, "initialdate");
		((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		ok(dialog);
		// Today is refused: nothing is stored, and an errordatesetting dialog appears.
		assertNull(prefs().getString("initialdate", null));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(fragment.getString(R.string.errordatesetting), shadowOf(error).getMessage().toString());

		// The day before today is accepted and stored in dd/MM/yyyy form.
		day.add(Calendar.DAY_OF_MONTH, -1);
		dialog = tap(fragment, "initialdate");
		((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		ok(dialog);
		assertEquals(String.format("%02d/%02d/%d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1,
				day.get(Calendar.YEAR)), prefs().getString("initialdate", null));
	}

	@Test
	public void dateDeclaredAsTheDefaultOpensThePickerOnIt() {
		SettingsFragment fragment = openSettings();
		// The preference gets its own key, the date dialog layout and a default in dd/MM/yyyy
		// form, so the picker must read the first number as the day and the second as the month.
		AttributeSet attributes = Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "otherdate")
				.addAttribute(android.R.attr.dialogLayout, "@layout/dialog_date")
				.addAttribute(android.R.attr.defaultValue, "05/03/2020").build();
		fragment.getPreferenceScreen().addPreference(new DateDialogSettings(fragment.getActivity(), attributes));
		// Idling lets the preference list rebuild, so the added row exists when tap looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		DatePicker picker = (DatePicker) tap(fragment, "otherdate").findViewById(R.id.datePicker1);
		assertEquals(2020, picker.getYear());
		assertEquals(Calendar.MARCH, picker.getMonth());
		assertEquals(5, picker.getDayOfMonth());
	}

	@Test
	public void arabicSwitchesTheStringsAndClosesSettings() {
		SettingsFragment fragment = openSettings();
		ListPreference language = (ListPreference) fragment.findPreference("applang");
		AlertDialog dialog = (AlertDialog) tap(fragment, "applang");
		// Item 1 of the language list carries the value ar.
		shadowOf(dialog).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ar", language.getValue());
		// Choosing a language finishes the settings activity and switches the strings of both it
		// and the application, as the Arabic settings title shows.
		assertTrue(fragment.getActivity().isFinishing());
		assertEquals("الإعدادات", fragment.getActivity().getString(R.string.settings));
		assertEquals("الإعدادات", RuntimeEnvironment.getApplication().getString(R.string.settings));
	}

	@Test
	public void dialogPathShowsTheSamePreferences() {
		// SettingsActivityV10 loads the same preference XML without a fragment, so every key must
		// be found there too.
		SettingsActivityV10 settings = Robolectric.buildActivity(SettingsActivityV10.class).setup().get();
		for (String key : KEYS) {
			assertTrue(key, settings.findPreference(key) != null);
		}
	}
}
