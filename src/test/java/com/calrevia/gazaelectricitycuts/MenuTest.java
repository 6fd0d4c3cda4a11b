/*
 * Robolectric tests of MainActivity's menu items: the day-schedule picker, share and about.
 * pickDay opens the date picker from the menu, checks that it opens on tomorrow, picks the given
 * day and returns the latest alert dialog, which holds either that day's periods or an error. Each
 * test first stores a schedule with MainActivityTest's helpers, then launches the activity.
 */
package com.calrevia.gazaelectricitycuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** Opens the day's schedule from the menu and picks the given day. */
	static AlertDialog pickDay(MainActivity activity, Calendar day) {
		shadowOf(activity).clickMenuItem(R.id.action_pick);
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Idling runs the picker's posted callbacks, so the resulting dialog exists before it is
		// fetched.
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void laterDayListsThePeriodsWorkedOutByHand() {
		// On 8 h, off 8 h from 06:00: the starts repeat every three days, so a day 30 days after
		// the initial date has electricity at 06:00 and 22:00 and outages at 14:00 and from 22:00
		// of the day before.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		// The initial date is derived from a picked day two days ahead, which keeps the picked day
		// in the future, since today is refused.
		Calendar initial = (Calendar) day.clone();
		// Thirty days is 720 hours, exactly 45 cycles of 16 hours, so a cycle begins at 06:00 on
		// the picked day, as it did on the initial day.
		initial.add(Calendar.DAY_OF_MONTH, -30);
		MainActivityTest.prefs().edit()
				.putString("initialdate", String.format("%02d/%02d/%d", initial.get(Calendar.DAY_OF_MONTH),
						initial.get(Calendar.MONTH) + 1, initial.get(Calendar.YEAR)))
				.putString("initialtime", "0600").putString("ontime", "0800").putString("offtime", "0800")
				.commit();
		MainActivity activity = MainActivityTest.launch();
		AlertDialog dialog = pickDay(activity, day);
		// The title writes day and month without zero padding, unlike the stored dd/MM/yyyy.
		assertEquals(day.get(Calendar.DATE) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.YEAR)
				+ " " + activity.getString(R.string.details), shadowOf(dialog).getTitle().toString());
		// A period that ends after midnight carries the nextday suffix, and the outage that
		// crosses in from the day before is marked as the previous day's; each electricity line
		// ends with a space even without a suffix.
		assertEquals(activity.getString(R.string.electricity) + ":\n"
				+ "06:00 - 14:00 \n"
				+ "22:00 - 06:00 " + activity.getString(R.string.nextday) + "\n\n"
				+ activity.getString(R.string.noelectricity) + ":\n"
				+ "(previous day) 22:00 - 06:00\n"
				+ "14:00 - 22:00 \n", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void lastDayOfAYearMarksTheOutageIntoTheNextDay() {
		Calendar day = Calendar.getInstance();
		// The last day of next year is in the future whatever today is.
		day.set(day.get(Calendar.YEAR) + 1, Calendar.DECEMBER, 31);
		MainActivityTest.schedule(0);
		// With initialtime set to 06:00 and 12-hour durations, each day has electricity from 06:00
		// to 18:00 and an outage from 18:00 to 06:00, so the year's last day has one outage going
		// into the next day.
		MainActivityTest.prefs().edit().putString("initialtime", "0600").commit();
		MainActivity activity = MainActivityTest.launch();
		AlertDialog dialog = pickDay(activity, day);
		assertEquals(activity.getString(R.string.electricity) + ":\n"
				+ "06:00 - 18:00 \n\n"
				+ activity.getString(R.string.noelectricity) + ":\n"
				+ "(previous day) 18:00 - 06:00\n"
				+ "18:00 - 06:00 " + activity.getString(R.string.nextday) + "\n", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void dayPickerOutlivesARotation() {
		MainActivityTest.schedule(120);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(main.get()).clickMenuItem(R.id.action_pick);
		shadowOf(Looper.getMainLooper()).idle();
		// recreate destroys and rebuilds the activity, as a rotation does; the picker shown
		// afterwards must still hand its date to the new activity.
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String title = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
		// Only the title's end is checked, because the date is whatever the restored picker holds.
		assertTrue(title, title.endsWith(main.get().getString(R.string.details)));
	}

	@Test
	public void todayIsRefused() {
		MainActivityTest.schedule(120);
		MainActivity activity = MainActivityTest.launch();
		AlertDialog dialog = pickDay(activity, Calendar.getInstance());
		assertEquals(activity.getString(R.string.errordate), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void shareSendsTheCaption() {
		MainActivityTest.schedule(120);
		MainActivity activity = MainActivityTest.launch();
		shadowOf(activity).clickMenuItem(R.id.action_share);
		// Share starts a chooser wrapping a send intent whose text is the caption, then a line
		// with the app name, then the store page address.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.share) + " " + activity.getString(R.string.via),
				chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String caption = ((TextView) activity.findViewById(R.id.bartext)).getText().toString();
		assertEquals(caption + "\n" + activity.getString(R.string.via) + " " + activity.getString(R.string.app_name)
				+ "\nhttps://play.google.com/store/apps/details?id=com.calrevia.gazaelectricitycuts",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutOpensAndShowsItsText() {
		MainActivityTest.schedule(120);
		MainActivity activity = MainActivityTest.launch();
		shadowOf(activity).clickMenuItem(R.id.action_about);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(About.class.getName(), next.getComponent().getClassName());
		About about = Robolectric.buildActivity(About.class, next).setup().get();
		// The About layout's text is read as the first child of the content frame.
		TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(about.getString(R.string.abouttext), text.getText().toString());
	}
}
