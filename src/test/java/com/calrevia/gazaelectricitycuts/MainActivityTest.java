/*
 * Robolectric tests of MainActivity's main screen: each test stores a schedule in preferences,
 * launches the activity and checks the countdown caption, the background drawable, the started
 * service or the missing-settings dialog. schedule writes the initialdate, initialtime, ontime and
 * offtime strings into the default shared preferences. launch starts the activity through the
 * package's launch intent, and captionMinutes parses the caption back into minutes. clock stubs
 * Calendar.getInstance statically and must be closed, as try-with-resources does, or later calls
 * keep the frozen moment. The other test classes reuse these helpers.
 */
package com.calrevia.gazaelectricitycuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.calrevia.gazaelectricitycuts.Settings.SettingsActivityV10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts MainActivity as the launcher does. */
	static MainActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent gives the activity the same action and category it gets from the
		// launcher; setup runs create, start and resume.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * Stores a 12-hour on, 12-hour off schedule whose electricity period began startedAgo minutes
	 * before now, ten days ago.
	 */
	static void schedule(int startedAgo) {
		schedule(startedAgo, 10);
	}

	static void schedule(int startedAgo, int daysAgo) {
		Calendar start = Calendar.getInstance();
		// Minutes are taken off before days, so for startedAgo 120 at 00:30 the start rolls back
		// to 22:30 of the previous day, and ten more days are taken off from there.
		start.add(Calendar.MINUTE, -startedAgo);
		start.add(Calendar.DAY_OF_MONTH, -daysAgo);
		// Dates are stored as dd/MM/yyyy with a one-based month, and times and durations as HHmm,
		// so 1200 means twelve hours; commit writes at once, so the activity launched next reads
		// them.
		prefs().edit()
				.putString("initialdate", String.format("%02d/%02d/%d", start.get(Calendar.DAY_OF_MONTH),
						start.get(Calendar.MONTH) + 1, start.get(Calendar.YEAR)))
				.putString("initialtime", String.format("%02d%02d", start.get(Calendar.HOUR_OF_DAY),
						start.get(Calendar.MINUTE)))
				.putString("ontime", "1200").putString("offtime", "1200").commit();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Minutes that the caption "HH:MM text" gives, once its text is checked. A schedule that began
	 * two hours before the minute it was stored in leaves 598 to 600 of its 720 minutes.
	 */
	static int captionMinutes(MainActivity activity, int textId) {
		String caption = ((TextView) activity.findViewById(R.id.bartext)).getText().toString();
		String text = activity.getString(textId);
		// The format is checked before parsing, so a wrong caption fails showing its text; for
		// 09:59 the result is 9*60+59 = 599.
		assertTrue(caption, caption.matches("\\d\\d:\\d\\d " + text));
		return Integer.parseInt(caption.substring(0, 2)) * 60 + Integer.parseInt(caption.substring(3, 5));
	}

	/** Until closed, Calendar.getInstance() gives this local moment, as a clock showing it would. */
	static MockedStatic<Calendar> clock(int year, int month, int day, int hour, int minute) {
		MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS);
		// Only getInstance is stubbed; each call builds a new GregorianCalendar, so a caller that
		// adds to its copy does not move the clock for the next caller.
		clock.when(Calendar::getInstance).thenAnswer(i -> new GregorianCalendar(year, month, day, hour, minute));
		return clock;
	}

	static int background(MainActivity activity) {
		// Reads the resource the main layout's background was built from, which tells the
		// electricity-on screen from the outage screen.
		return shadowOf(activity.findViewById(R.id.layoutmain).getBackground()).getCreatedFromResId();
	}

	@Test
	public void scheduleSetShowsTimeLeftUntilOffAndStartsService() {
		schedule(120);
		MainActivity activity = launch();
		int left = captionMinutes(activity, R.string.timeoffleft);
		assertTrue(String.valueOf(left), left >= 598 && left <= 600);
		assertEquals(R.drawable.elecon, background(activity));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TimeService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void outageShowsTimeLeftUntilOn() {
		// The electricity period began 14 hours ago, so the outage began 2 hours ago.
		schedule(14 * 60);
		MainActivity activity = launch();
		int left = captionMinutes(activity, R.string.timeonleft);
		assertTrue(String.valueOf(left), left >= 598 && left <= 600);
		assertEquals(R.drawable.elecoff, background(activity));
	}

	@Test
	public void missingSettingOpensSettingsFromDialog() {
		schedule(120);
		// An empty offtime is enough to count as a missing setting while the rest of the schedule
		// stays stored.
		prefs().edit().putString("offtime", "").commit();
		MainActivity activity = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.nosettingserror), shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the click's posted work before the started activity is read; the dialog
		// leads to SettingsActivityV10, not the fragment screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivityV10.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void lastDayOfALeapYearCountsDownAPeriodRunningIntoTheNewYear() {
		// Frozen at 20:00 on a leap year's last day, a period begun at 18:00 ends at 06:00 next
		// year, and with zero seconds exactly 600 minutes remain.
		try (MockedStatic<Calendar> clock = clock(2028, Calendar.DECEMBER, 31, 20, 0)) {
			schedule(120);
			MainActivity activity = launch();
			assertEquals(600, captionMinutes(activity, R.string.timeoffleft));
		}
	}

	@Test
	public void pausingAgainOnceASettingIsClearedKeepsRunning() {
		schedule(120);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
		prefs().edit().putString("offtime", "").commit();
		// The setting is cleared only after the first pause; resuming then shows the error dialog,
		// and the activity must get through the next pause.
		main.resume().pause();
		assertEquals(main.get().getString(R.string.nosettingserror),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
