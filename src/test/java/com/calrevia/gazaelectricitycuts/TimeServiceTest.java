/*
 * Robolectric tests of TimeService, of the boot start and of the home-screen widget. tick starts
 * the service and sends the ACTION_TIME_TICK broadcast, so each tick recomputes the schedule
 * stored through MainActivityTest.schedule. A tick can post notifications, refresh an open
 * MainActivity and update placed widgets. scheduleThisMinute stores the schedule only while at
 * least ten seconds of the minute remain, so that the stored start and the tick fall in the same
 * minute. placeWidget creates a widget through the shadow AppWidgetManager and returns its view.
 */
package com.calrevia.gazaelectricitycuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.mockito.MockedStatic;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimeServiceTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts TimeService as MainActivity and BootReceiver do, and lets a minute tick arrive. */
	static void tick() {
		// The service is started before the broadcast so that its receiver exists to get the tick;
		// idling then delivers it.
		Robolectric.buildService(TimeService.class).create().startCommand(0, 1);
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A 12 h on, 12 h off schedule whose electricity began startedAgo minutes ago, within this minute. */
	static void scheduleThisMinute(int startedAgo) throws InterruptedException {
		// Polls every 200 ms while the seconds are 50 or more: a 12-hour schedule stored at
		// 10:00:55 ends its period at 10:00, and a tick landing at 10:01 would miss that exact
		// minute.
		while (Calendar.getInstance().get(Calendar.SECOND) >= 50) {
			Thread.sleep(200);
		}
		MainActivityTest.schedule(startedAgo);
	}

	static Notification[] notifications() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications().toArray(new Notification[0]);
	}

	static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Places a widget on the home screen, which updates it at once. */
	static View placeWidget() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		return widgets.getViewFor(widgets.createWidget(widgetprovider.class, R.layout.app_widgetlayout));
	}

	static String label(View widget) {
		return ((TextView) widget.findViewById(R.id.widgetlabel)).getText().toString();
	}

	@Test
	public void tickRefreshesTheOpenMainScreenAndTheWidget() {
		MainActivityTest.schedule(120);
		MainActivity main = MainActivityTest.launch();
		TextView caption = (TextView) main.findViewById(R.id.bartext);
		// The caption and the label are blanked first, so the check proves the tick wrote them
		// again rather than leaving the launch text.
		caption.setText("");
		TextView label = (TextView) placeWidget().findViewById(R.id.widgetlabel);
		label.setText("");
		tick();
		int left = MainActivityTest.captionMinutes(main, R.string.timeoffleft);
		assertTrue(String.valueOf(left), left >= 598 && left <= 600);
		assertTrue(label.getText().toString().endsWith(main.getString(R.string.widgettimeoffleft)));
	}

	@Test
	public void notifiesAtTheMinuteThePowerGoesOffWithAShareAction() throws InterruptedException {
		// Electricity that began 12 hours ago ends at this minute, so one tick posts exactly one
		// elecisoff notification, with the logo icon and a share action.
		scheduleThisMinute(12 * 60);
		tick();
		Notification[] shown = notifications();
		assertEquals(1, shown.length);
		assertEquals(app().getString(R.string.elecisoff), text(shown[0]));
		assertEquals(R.drawable.logo, shown[0].getSmallIcon().getResId());
		assertEquals(app().getString(R.string.share), shown[0].actions[0].title.toString());
	}

	@Test
	public void notifiesAtTheMinuteThePowerComesOn() throws InterruptedException {
		// startedAgo 0 puts this minute at the start of an electricity period, which gives the
		// elecison notification.
		scheduleThisMinute(0);
		tick();
		Notification[] shown = notifications();
		assertEquals(1, shown.length);
		assertEquals(app().getString(R.string.elecison), text(shown[0]));
	}

	@Test
	public void warnsBeforeThePowerGoesOffOnlyWhenSwitchedOn() throws InterruptedException {
		// Power goes off in 720 - 715 = 5 minutes; with warnelecoff unset no notification appears,
		// and once it is set the next tick warns with the count 5.
		scheduleThisMinute(12 * 60 - 5);
		tick();
		assertEquals(0, notifications().length);

		MainActivityTest.prefs().edit().putBoolean("warnelecoff", true).commit();
		tick();
		Notification[] shown = notifications();
		assertEquals(1, shown.length);
		assertEquals(app().getString(R.string.warningappname),
				shown[0].extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app().getString(R.string.warnelecisoff) + " 5 " + app().getString(R.string.minutes),
				text(shown[0]));
	}

	@Test
	public void tickOnTheLastDayOfALeapYearNotifiesThePowerGoingOff() {
		// Frozen at 18:00 on a leap year's last day, a period begun 12 hours earlier ends exactly
		// now, so the off notification must still fire.
		try (MockedStatic<Calendar> clock = MainActivityTest.clock(2028, Calendar.DECEMBER, 31, 18, 0)) {
			MainActivityTest.schedule(12 * 60);
			tick();
			assertEquals(app().getString(R.string.elecisoff), text(notifications()[0]));
		}
	}

	@Test
	public void startingTheServiceAgainKeepsOneMinuteReceiverUntilItStops() {
		Intent minute = new Intent(Intent.ACTION_TIME_TICK);
		// Receivers already registered for the tick are counted first, so the checks are relative
		// to them.
		int before = shadowOf(app()).getReceiversForIntent(minute).size();
		ServiceController<TimeService> service = Robolectric.buildService(TimeService.class).create()
				.startCommand(0, 1).startCommand(0, 2);
		assertEquals(before + 1, shadowOf(app()).getReceiversForIntent(minute).size());
		service.destroy();
		assertEquals(before, shadowOf(app()).getReceiversForIntent(minute).size());
	}

	@Test
	public void bootStartsTheService() {
		// The boot broadcast must lead to a TimeService start; idling delivers it.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(TimeService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void placedWidgetShowsTheTimeLeftAndOpensTheMainScreen() {
		MainActivityTest.schedule(120);
		View widget = placeWidget();
		String label = label(widget);
		assertTrue(label, label.matches("(10:00|09:59|09:58) " + app().getString(R.string.widgettimeoffleft)));
		// 120 of 720 minutes gone is about 16.7 percent, and the bar is expected at 17.
		assertEquals(17, ((ProgressBar) widget.findViewById(R.id.widgetprogress)).getProgress());
		ImageView image = (ImageView) widget.findViewById(R.id.imagewidget);
		assertEquals(R.drawable.eleconwidget, shadowOf(image.getDrawable()).getCreatedFromResId());
		// A click on the widget's frame must start MainActivity.
		widget.findViewById(R.id.framlayoutwidget).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}


	@Test
	public void widgetFindsTheFirstPeriodOfTheSchedule() {
		// daysAgo 0 puts the initial date on today, so the current period is the schedule's very
		// first.
		MainActivityTest.schedule(120, 0);
		String label = label(placeWidget());
		assertTrue(label, label.matches("(10:00|09:59|09:58) " + app().getString(R.string.widgettimeoffleft)));
	}

	@Test
	public void widgetOnNewYearsNightCountsDownTheOutageFromTheDayBefore() {
		// At 01:00 on a year's first day, electricity began at 06:00 the day before and ended at
		// 18:00, and the outage runs until 06:00, five hours away.
		try (MockedStatic<Calendar> clock = MainActivityTest.clock(2027, Calendar.JANUARY, 1, 1, 0)) {
			MainActivityTest.schedule(19 * 60);
			assertEquals("05:00 " + app().getString(R.string.widgettimeonleft), label(placeWidget()));
		}
	}
}
