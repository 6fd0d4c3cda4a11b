/*
 * Robolectric tests of Wizard_Activity, the setup wizard that a first MainActivity launch starts.
 * firstLaunch sets up MainActivity with no stored schedule, checks that the next started activity
 * is the wizard and builds it from that intent. tap finds a page button by its visible text and
 * clicks it. pickDate and pickTime use tap to open the date or time picker, set it and confirm it,
 * idling the main looper after each click so that the next page or dialog exists.
 */
package com.calrevia.gazaelectricitycuts.Wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevia.gazaelectricitycuts.MainActivity;
import com.calrevia.gazaelectricitycuts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {

	/** Taps the page button that carries the given text. */
	static void tap(Wizard_Activity wizard, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// Searches the whole window and clicks the first view carrying the text; if none is found,
		// get(0) throws.
		wizard.getWindow().getDecorView().findViewsWithText(found, wizard.getString(text),
				View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pickTime(Wizard_Activity wizard, int button, int hour, int minute) {
		tap(wizard, button);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pickDate(Wizard_Activity wizard, Calendar day) {
		tap(wizard, R.string.wizardinitialdate);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int page(Wizard_Activity wizard) {
		return ((ViewPager) wizard.findViewById(R.id.pager)).getCurrentItem();
	}

	static int circle(Wizard_Activity wizard, int id) {
		// Returns a page circle's drawable resource: fillcircle marks the current page and
		// emptycircle the others.
		return shadowOf(((ImageView) wizard.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static Wizard_Activity firstLaunch(ActivityController<MainActivity> main) {
		Intent next = shadowOf(main.setup().get()).getNextStartedActivity();
		assertEquals(Wizard_Activity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(Wizard_Activity.class, next).setup().get();
	}

	@Test
	public void walkFromFirstLaunchBackToTheSchedule() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
		Wizard_Activity wizard = firstLaunch(main);
		// An electricity period of 12 h, then 12 h off, that began 2 h ago, two days back.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, -120);
		start.add(Calendar.DAY_OF_MONTH, -2);

		tap(wizard, R.string.wizardwelcome);
		// The welcome button moves the pager to page 1 and fills the second circle.
		assertEquals(1, page(wizard));
		assertEquals(R.drawable.fillcircle, circle(wizard, R.id.imageView2));
		assertEquals(R.drawable.emptycircle, circle(wizard, R.id.imageView1));
		pickDate(wizard, start);
		pickTime(wizard, R.string.wizardinitialtime, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
		pickTime(wizard, R.string.wizardonduration, 12, 0);
		pickTime(wizard, R.string.wizardoffduration, 12, 0);
		// Each accepted pick advances one page (date to 2, time to 3, on to 4, off to 5), ending
		// on the finish page.
		assertEquals(5, page(wizard));
		assertEquals(R.drawable.fillcircle, circle(wizard, R.id.imageView6));
		tap(wizard, R.string.wizardfinish);
		assertTrue(wizard.isFinishing());

		// Pausing and resuming the original MainActivity makes it read the stored schedule again;
		// two hours into a 12-hour period leaves 10:00, or a minute or two less.
		main.pause().resume();
		String caption = ((TextView) main.get().findViewById(R.id.bartext)).getText().toString();
		assertTrue(caption, caption.matches("(10:00|09:59|09:58) " + main.get().getString(R.string.timeoffleft)));
	}

	@Test
	public void todayIsRefusedAndThePageStays() {
		Wizard_Activity wizard = firstLaunch(Robolectric.buildActivity(MainActivity.class));
		// Tapping the second circle jumps to the date page without the welcome button.
		wizard.findViewById(R.id.imageView2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, page(wizard));
		// Picking today shows errordatesetting, keeps the date page and stores no initialdate.
		pickDate(wizard, Calendar.getInstance());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(wizard.getString(R.string.errordatesetting), shadowOf(error).getMessage().toString());
		assertEquals(1, page(wizard));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(wizard).contains("initialdate"));
	}

	@Test
	public void backStepsToThePreviousPageThenLeaves() {
		Wizard_Activity wizard = firstLaunch(Robolectric.buildActivity(MainActivity.class));
		tap(wizard, R.string.wizardwelcome);
		// Back returns one page first, and only from page 0 does it finish the wizard.
		wizard.onBackPressed();
		assertEquals(0, page(wizard));
		assertFalse(wizard.isFinishing());
		wizard.onBackPressed();
		assertTrue(wizard.isFinishing());
	}
}
