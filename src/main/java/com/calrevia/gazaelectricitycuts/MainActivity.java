/*
 * Shows whether the electricity is on now and lists the on and off periods for a chosen day, all
 * derived from four stored preferences: a start date in d/m/yyyy form, a start time in HHMM form,
 * and the on and off durations, also in HHMM form. onResume requires all four. It then makes sure
 * TimeService is running, scales the progress wheel to the screen, registers a receiver, and calls
 * TimeChange. TimeChange fills the wheel and the countdown text and sets the static checkelec
 * flag, which onResume then uses to pick the background. The menu's date picker writes the chosen
 * day into mCalendar and calls viewSchedule, which shows that day's periods in a dialog. Both
 * schedule calculations step forward in whole on+off cycles from the stored start moment.
 */
package com.calrevia.gazaelectricitycuts;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevia.gazaelectricitycuts.Settings.SettingsActivity;
import com.calrevia.gazaelectricitycuts.Settings.SettingsActivityV10;
import com.calrevia.gazaelectricitycuts.Wizard.Wizard_Activity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity {
	/**
	 * Looked up again and sent a new ad request on every resume by loadadmob.
	 */
	private AdView adView;
	/**
	 * Static, so one value is shared by every instance for the life of the process. TimeChange
	 * sets it to true while now falls in an electricity period and to false in an outage, and
	 * onResume reads it to choose the elecon or elecoff background.
	 */
	static boolean checkelec = false;
	/**
	 * Set in onResume only when the settings are complete, and cleared in onPause; TimeChange does
	 * nothing when handed a null wheel.
	 */
	ProgressWheel pw;
	/**
	 * Registered in onResume and unregistered and nulled in onPause. It stays null on resumes that
	 * take the wizard or dialog branch, which is why onPause checks it.
	 */
	receiver receive;
	/**
	 * Assigned only in onResume; share, viewSchedule and the settings dialog read it, so they
	 * depend on a resume having happened first.
	 */
	Context context;
	DialogFragment dateFragment;
	/**
	 * Set to the current moment only in onResume's complete-settings branch. The date picker later
	 * overwrites its year, month and day but keeps the time of day from that resume, and
	 * viewSchedule uses it as the target day.
	 */
	public Calendar mCalendar;
	// True from a first launch, before any initial date is stored, until the wizard has covered
	// this screen once.
	boolean wizard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		wizard = !PreferenceManager.getDefaultSharedPreferences(this).contains("initialdate");
		// The wizard is started over this activity, yet onResume still runs once right after
		// onCreate; the wizard flag lets that first pass skip the missing-settings dialog.
		if (wizard)
			startActivity(new Intent(this, Wizard_Activity.class));
	}

	/**
	 * Runs on every resume, so each return to the screen requests a fresh ad for the view with id
	 * adView1.
	 */
	public void loadadmob() {
		// Look up the AdView as a resource and load a request.
		adView = (AdView) this.findViewById(R.id.adView1);
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		// Sets the animation used for the transition into this activity.
		overridePendingTransition(R.anim.main_slide_out, R.anim.main_slide_in);
		context = this;
		loadadmob();
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// An empty-string default means a missing key and a stored empty value both fail this
		// test, and all four values must be present before anything is computed.
		if (!sharedPref.getString("initialdate", "").equals("")
				&& !sharedPref.getString("initialtime", "").equals("")
				&& !sharedPref.getString("offtime", "").equals("")
				&& !sharedPref.getString("ontime", "").equals("")) {
			boolean serv = false;
			// Checks the running services by class name so TimeService is started only when no
			// instance is already running; Integer.MAX_VALUE puts no limit on the list.
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager
					.getRunningServices(Integer.MAX_VALUE)) {
				if (TimeService.class.getName().equals(
						service.service.getClassName()))
					serv = true;
			}
			if (!serv) {
				Intent i = new Intent(context, TimeService.class);
				context.startService(i);
			}

			pw = (ProgressWheel) this.findViewById(R.id.pw_spinner);
			pw.setBarLength(5);
			TextView txt = (TextView) this.findViewById(R.id.bartext);
			// Estimate the screen diagonal in inches to scale the wheel and text
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			int dens = dm.densityDpi;
			// Pixels divided by dpi give inches per side. For example, 720 by 1280 at 320 dpi
			// gives 2.25 and 4.0, and sqrt(5.0625 + 16) is about 4.59, which lands in the 4.5 to
			// 4.9 band below.
			double wi = (double) width / dens;
			double hi = (double) height / dens;
			double x = Math.pow(wi, 2);
			double y = Math.pow(hi, 2);
			double screenInches = Math.sqrt(x + y);
			Log.v("fdfd", String.valueOf(screenInches));
			// setScaleX and setScaleY need API 11, so older devices keep the layout size. The
			// bands are open intervals, so a diagonal of exactly 4.0, 4.5, 4.9, 6.0, 8.0 or 9.0,
			// or anything up to 3.5, leaves the wheel and text size unchanged.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				if (screenInches > 3.5 && screenInches < 4.0) {
					pw.setScaleX((float) 0.9);
					pw.setScaleY((float) 0.9);
					pw.refreshTheWheel();
					txt.setTextSize(20);
				}
				if (screenInches > 4.0 && screenInches < 4.5) {
					pw.setScaleX((float) 1.1);
					pw.setScaleY((float) 1.1);
					pw.refreshTheWheel();
					txt.setTextSize(20);
				}
				if (screenInches > 4.5 && screenInches < 4.9) {
					pw.setScaleX((float) 1.2);
					pw.setScaleY((float) 1.2);
					pw.refreshTheWheel();
					txt.setTextSize(20);
				}
				if (screenInches > 4.9 && screenInches < 6.0) {
					pw.setScaleX((float) 1.3);
					pw.setScaleY((float) 1.3);
					pw.refreshTheWheel();
					txt.setTextSize(20);
				}
				if (screenInches > 6.0 && screenInches < 8.0) {
					pw.setScaleX((float) 1.7);
					pw.setScaleY((float) 1.7);
					pw.refreshTheWheel();
					txt.setTextSize(25);
				}
				if (screenInches > 8.0 && screenInches < 9.0) {
					pw.setScaleX((float) 2.1);
					pw.setScaleY((float) 2.1);
					pw.refreshTheWheel();
					txt.setTextSize(40);
				}
				if (screenInches > 9.0) {
					pw.setScaleX((float) 2.3);
					pw.setScaleY((float) 2.3);
					pw.refreshTheWheel();
					txt.setTextSize(40);
				}
			}
			RelativeLayout relative = (RelativeLayout) this
					.findViewById(R.id.layoutmain);
			// The receiver gets the wheel, the root layout and the countdown text, and listens for
			// this app's own action string until onPause unregisters it.
			receive = new receiver(pw, relative, txt);
			registerReceiver(receive, new IntentFilter(
					"com.calrevia.gazaelectricitycuts.receiver"));
			// Must come before the background choice below, because it refreshes checkelec for the
			// current moment.
			TimeChange(pw, context, txt);
			// setBackground exists only from API 16, and older versions use setBackgroundDrawable
			// with the same drawable.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				if (checkelec == true) {
					relative.setBackground(context.getResources().getDrawable(
							R.drawable.elecon));
				} else {
					relative.setBackground(context.getResources().getDrawable(
							R.drawable.elecoff));
				}
			} else {
				if (checkelec == true) {
					relative.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.elecon));
				} else {
					relative.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.elecoff));
				}
			}
			mCalendar = Calendar.getInstance();
		} else if (wizard) {
			wizard = false;
		} else {
			// The dialog can't be dismissed with back, so its single button, which opens
			// SettingsActivityV10, is the only way out.
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.nosettingserror)
					.setPositiveButton(R.string.settings,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent i = new Intent(context,
									SettingsActivityV10.class);
									startActivity(i);
								}
							}).setCancelable(false);
			builder.create().show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean ans = true;
		// Ids not handled here fall through to the superclass, and its result becomes the return
		// value.
		switch (item.getItemId()) {
			case R.id.action_about:
				showabout();
				break;
			case R.id.action_add:
				Log.v("checkversion", String.valueOf(Build.VERSION.SDK_INT));
				Intent i = new Intent(this, SettingsActivity.class);
				startActivity(i);
				break;

			case R.id.action_pick:
				showDatePickerDialog();
				break;

			case R.id.action_share:
				share();
				break;
			default:
				ans = super.onOptionsItemSelected(item);
				break;
		}
		return ans;
	}

	/**
	 * Shares whatever countdown text is currently on screen, followed by a via line with the app
	 * name and a store address, through a plain-text chooser.
	 */
	private void share() {
		TextView txt = (TextView) this.findViewById(R.id.bartext);
		// Reads the context field, so this relies on onResume having run.
		String title = context.getResources().getString(R.string.app_name);
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TITLE, "sS");
		sharingIntent.putExtra(Intent.EXTRA_TEXT,
				txt.getText()
						+ "\n"
						+ context.getResources().getString(R.string.via)
						+ " "
						+ title
						+ "\nhttps://play.google.com/store/apps/details?id=com.calrevia.gazaelectricitycuts");

		startActivity(Intent.createChooser(sharingIntent, context.getResources()
				.getString(R.string.share) + " " + context.getResources().getString(R.string.via)));
	}

	private void showabout() {
		Intent i = new Intent(this, About.class);
		startActivity(i);
	}

	public void showDatePickerDialog() {
		// A new fragment is built on every menu pick and shown under the tag datePicker.
		dateFragment = new DatePickerFragment();
		dateFragment.show(getFragmentManager(), "datePicker");
	}

	/**
	 * The fragment is static, so the framework can re-create it after a rotation, and it reaches
	 * the activity's mCalendar and viewSchedule through getActivity().
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		/**
		 * Per fragment instance, this ensures viewSchedule runs at most once even if onDateSet is
		 * delivered more than once.
		 */
		boolean fired = false;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Default the picker to tomorrow's date
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day + 1);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Month arrives 0-based, matching Calendar.MONTH, so it is stored as is. Hour and
			// minute in mCalendar are left as onResume set them.
			MainActivity activity = (MainActivity) getActivity();
			activity.mCalendar.set(Calendar.YEAR, year);
			activity.mCalendar.set(Calendar.MONTH, month);
			activity.mCalendar.set(Calendar.DAY_OF_MONTH, day);
			if (fired == false) {
				fired = true;
				activity.viewSchedule();
			}
		}
	}

	/**
	 * Runs only for a moment after now. Because mCalendar keeps the time of day from the last
	 * resume, picking today normally fails this test and shows the errordate message, while
	 * picking tomorrow passes it.
	 */
	public void viewSchedule() {
		if (mCalendar.compareTo(Calendar.getInstance()) > 0) {

			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The fallbacks apply only to missing keys: an 8-hour on period, an 8-hour off period,
			// a 06:00 start and a start date of yesterday.
			String offtime = sharedPref.getString("offtime", "0800");
			String ontime = sharedPref.getString("ontime", "0800");
			String initialtime = sharedPref.getString("initialtime", "0600");
			String initialdate = sharedPref.getString("initialdate",
					String.valueOf(Calendar.getInstance().get(Calendar.DATE)-1)+"/"+String.valueOf(Calendar
							.getInstance().get(Calendar.MONTH) + 1)+"/"+String.valueOf(Calendar
							.getInstance().get(Calendar.YEAR)));

			// HHMM parsing takes the first two characters as hours and the rest as minutes, so
			// "0830" gives 8 and 30. One cycle lasts totalhour:totalmin, which is 16:00 for the
			// defaults.
			int onhour = Integer.valueOf(ontime.substring(0, 2));
			int offhour = Integer.valueOf(offtime.substring(0, 2));
			int onmin = Integer.valueOf(ontime.substring(2));
			int offmin = Integer.valueOf(offtime.substring(2));
			int totalhour = onhour + offhour;
			int totalmin = onmin + offmin;

			int initialtimeNumHour = Integer.valueOf(initialtime.substring(0, 2));
			int initialtimeNumMin = Integer.valueOf(initialtime.substring(2));

			Calendar scalendar = Calendar.getInstance();
			Calendar nextDate = Calendar.getInstance();
			Calendar previousDate = Calendar.getInstance();
			String day, day2;
			day = day2 = "";

			// The d/m/yyyy string is split on slashes: index 2 is the year, index 1 the month
			// (minus one for Calendar's 0-based months) and index 0 the day of month.
			scalendar.set(Calendar.YEAR, Integer.valueOf(initialdate.split("/")[2]));
			scalendar.set(Calendar.MONTH, Integer.valueOf(initialdate.split("/")[1]) - 1);
			scalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(initialdate.split("/")[0]));
			scalendar.set(Calendar.HOUR_OF_DAY, initialtimeNumHour);
			scalendar.set(Calendar.MINUTE, initialtimeNumMin);
			// jaya gathers the lines shown under jayatitle and qat3a the lines under qat3atitle.
			// Each walk adds to its own list and may put a carried-over period at the front of the
			// other list.
			String jaya = "";
			String jayatitle = getResources().getString(R.string.electricity)+":\n";
			String qat3a = "";
			String qat3atitle = getResources().getString(R.string.noelectricity)+":\n";
			// Step through full on/off cycles from the initial time, collecting the
			// electricity periods that start on the selected day
			while (scalendar.get(Calendar.YEAR) <= mCalendar.get(Calendar.YEAR)) {
				// While the walk is still in an earlier year, the else branch adds one cycle per
				// pass. Once the year matches, the inner walk covers the target day and the break
				// below ends the outer loop. A start year later than the target year skips
				// everything and leaves both lists empty.
				if (scalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
					// A negative minute result is fine because the lenient Calendar borrows from
					// the hour.
					scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY) - totalhour);
					scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE) - totalmin);
					// && binds tighter than ||, so the walk continues while it is in an earlier
					// year, or in the target year on or before the target day.
					while (scalendar.get(Calendar.YEAR) < mCalendar.get(Calendar.YEAR)
							|| scalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
							&& scalendar.get(Calendar.DAY_OF_YEAR) <= mCalendar.get(Calendar.DAY_OF_YEAR)) {
						// Calendar is lenient, so pushing HOUR_OF_DAY past 23 carries into later
						// days and years when a field is next read. With on 0800 and off 0800 the
						// cycle is 16 hours, so a start at 06:00 steps to 22:00 and then to 14:00
						// the next day. The step comes before the day test, so the walk begins one
						// cycle back and the first start examined is the one it was at.
						scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY) + totalhour);
						scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE) + totalmin);
						// A cycle start that falls on the target day begins an electricity period
						// and is listed.
						if (scalendar.get(Calendar.DAY_OF_YEAR) == mCalendar.get(Calendar.DAY_OF_YEAR)
								&& scalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
							
							String hour = String.valueOf(scalendar
									.get(Calendar.HOUR_OF_DAY));
							String minutes = String.valueOf(scalendar
									.get(Calendar.MINUTE));
							// Pads single digits, so 6 becomes "06"; the same padding is used for
							// every time field below.
							if (Integer.valueOf(hour) < 10) {
								hour = "0" + hour;
							}
							if (Integer.valueOf(minutes) < 10) {
								minutes = "0" + minutes;
							}
							// nextDate is the end of this electricity period (start plus on time),
							// and previousDate is the start of the outage just before it (start
							// minus off time).
							nextDate.setTime(scalendar.getTime());
							nextDate.add(Calendar.HOUR_OF_DAY, onhour);
							nextDate.add(Calendar.MINUTE, onmin);
							day = "";
							String hourto = String.valueOf(nextDate
									.get(Calendar.HOUR_OF_DAY));
							String minto = String.valueOf(nextDate
									.get(Calendar.MINUTE));
							previousDate.setTime(scalendar.getTime());
							previousDate.add(Calendar.HOUR_OF_DAY, -offhour);
							previousDate.add(Calendar.MINUTE, -offmin);
							String hourfrom = String.valueOf(previousDate.get(Calendar.HOUR_OF_DAY));
							String minfrom =String.valueOf(previousDate.get(Calendar.MINUTE));
							// A period whose end lands on a later day gets the next-day label.
							if (nextDate.get(Calendar.DATE) != scalendar
									.get(Calendar.DATE)) {
								day = getResources().getString(R.string.nextday);
							}
							// An outage that began on the previous day runs into the target day,
							// so it is put at the front of qat3a with the previousday label. With
							// 8/8 cycles and a 06:00 start, that line reads 22:00 - 06:00. A start
							// at hour 0 is excluded because that outage ends exactly at the day
							// boundary.
							if ((previousDate.get(Calendar.DATE) != scalendar
									.get(Calendar.DATE)) && (scalendar
											.get(Calendar.HOUR_OF_DAY) != 0)) {
								String previousday = getResources().getString(R.string.previousday);
								if (Integer.valueOf(hourfrom) < 10) {
									hourfrom = "0" + hourfrom;
								}
								if (Integer.valueOf(minfrom) < 10) {
									minfrom = "0" + minfrom;
								}
								qat3a = previousday+hourfrom+":"+minfrom+
										" - "+hour+":"+minutes+"\n"+qat3a;
							}
							if (Integer.valueOf(hourto) < 10) {
								hourto = "0" + hourto;
							}
							if (Integer.valueOf(minto) < 10) {
								minto = "0" + minto;
							}
							jaya = jaya + hour + ":" + minutes + " - " + hourto
									+ ":" + minto + " " + day + "\n";
							// A period ending on the next day means the next cycle start is also
							// past the target day, so the walk stops. Otherwise it continues until
							// the loop test fails.
							if (!day.equals("")) {
								break;
							} else {
								continue;
							}
						}
					}
					// Ends the outer year loop once the target day has been walked.
					break;
				} else {

					// Steps a whole cycle per pass, so a start far before the target year takes
					// one pass per cycle.
					scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY) + totalhour);

					scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE) + totalmin);
				}
			}

			// Same walk shifted by the on-period, collecting the outage periods
			scalendar.set(Calendar.YEAR, Integer.valueOf(initialdate.split("/")[2]));
			scalendar.set(Calendar.MONTH, Integer.valueOf(initialdate.split("/")[1]) - 1);
			scalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(initialdate.split("/")[0]));
			// The first outage starts one on period after the stored start. An hour above 23
			// carries into the next day because Calendar is lenient.
			scalendar.set(Calendar.HOUR_OF_DAY, initialtimeNumHour + onhour);
			scalendar.set(Calendar.MINUTE, initialtimeNumMin + onmin);
			while (scalendar.get(Calendar.YEAR) <= mCalendar.get(Calendar.YEAR)) {
				if (scalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
					scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY) - totalhour);
					scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE) - totalmin);
					while (scalendar.get(Calendar.YEAR) < mCalendar.get(Calendar.YEAR)
							|| scalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
							&& scalendar.get(Calendar.DAY_OF_YEAR) <= mCalendar.get(Calendar.DAY_OF_YEAR)) {
						
						scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY) + totalhour);

						scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE) + totalmin);
						if (scalendar.get(Calendar.DAY_OF_YEAR) == mCalendar.get(Calendar.DAY_OF_YEAR)
								&& scalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
							
							String hour = String.valueOf(scalendar.get(Calendar.HOUR_OF_DAY));
							String minutes = String.valueOf(scalendar.get(Calendar.MINUTE));
							if (Integer.valueOf(hour) < 10) {
								hour = "0" + hour;
							}
							if (Integer.valueOf(minutes) < 10) {
								minutes = "0" + minutes;
							}
							nextDate.setTime(scalendar.getTime());
							// nextDate is the end of this outage (start plus off time), and
							// previousDate is the start of the electricity period before it (start
							// minus on time).
							nextDate.add(Calendar.HOUR_OF_DAY, offhour);
							nextDate.add(Calendar.MINUTE, offmin);
							day2 = "";
							String hourto = String.valueOf(nextDate.get(Calendar.HOUR_OF_DAY));
							String minto = String.valueOf(nextDate.get(Calendar.MINUTE));
							previousDate.setTime(scalendar.getTime());
							previousDate.add(Calendar.HOUR_OF_DAY, -onhour);
							previousDate.add(Calendar.MINUTE, -onmin);
							String hourfrom = String.valueOf(previousDate.get(Calendar.HOUR_OF_DAY));
							String minfrom =String.valueOf(previousDate.get(Calendar.MINUTE));
							if (nextDate.get(Calendar.DATE) != scalendar
									.get(Calendar.DATE)) {
								day2 = getResources().getString(R.string.nextday);
							}
							if ((previousDate.get(Calendar.DATE) != scalendar
									.get(Calendar.DATE)) && (scalendar
											.get(Calendar.HOUR_OF_DAY) != 0)) {
								String previousday = getResources().getString(R.string.previousday);
								if (Integer.valueOf(hourfrom) < 10) {
									hourfrom = "0" + hourfrom;
								}
								if (Integer.valueOf(minfrom) < 10) {
									minfrom = "0" + minfrom;
								}
								// An electricity period that began the previous day is put in
								// front of the entries the first walk added, so it reads first.
								jaya = previousday+hourfrom+":"+minfrom+
										" - "+hour+":"+minutes+"\n"+jaya;
							}
							if (Integer.valueOf(hourto) < 10) {
								hourto = "0" + hourto;
							}
							if (Integer.valueOf(minto) < 10) {
								minto = "0" + minto;
							}
							qat3a = qat3a + hour + ":" + minutes + " - " + hourto
									+ ":" + minto + " " + day2 + "\n";
							if (!day2.equals("")) {
								break;
							} else {
								continue;
							}
						}
					}
					break;
				} else {

					scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY) + totalhour);

					scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE) + totalmin);
				}
			}

			String dismiss = getResources().getString(R.string.dismiss);
			android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
					context);

			// The title shows the target date as day/month/year, adding one to Calendar's 0-based
			// month.
			alertDialogBuilder
					.setTitle(mCalendar.get(Calendar.DATE) + "/"
							+ (mCalendar.get(Calendar.MONTH) + 1) + "/"
							+ mCalendar.get(Calendar.YEAR) + " "+getResources().getString(R.string.details));
			alertDialogBuilder
					.setMessage(jayatitle+jaya+"\n"+qat3atitle+qat3a)
					.setCancelable(false)
					.setNegativeButton(dismiss,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			// create alert dialog
			android.app.AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		} else {
			String dismiss = getResources().getString(R.string.dismiss);
			String error = getResources().getString(R.string.errordate);
			android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
					context);

			alertDialogBuilder
					.setTitle(mCalendar.get(Calendar.DATE) + "/"
							+ (mCalendar.get(Calendar.MONTH) + 1) + "/"
							+ mCalendar.get(Calendar.YEAR) + " Details");
			alertDialogBuilder
					.setMessage(error)
					.setCancelable(false)
					.setNegativeButton(dismiss,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			// create alert dialog
			android.app.AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here pairs with the registration in onResume, so broadcasts aren't
		// delivered while paused.
		pw = null;
		if (receive != null) {
			unregisterReceiver(receive);
			receive = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns date2 minus date1 in the given unit, so it is positive when date2 is later.
	 * TimeUnit.convert drops any fraction, so 90 seconds becomes 1 minute.
	 */
	public static long getDateDiff(Date date1, Date date2,
			TimeUnit timeUnit) {
		long diffInMillies = date2.getTime() - date1.getTime();
		return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
	}

	/**
	 * Recomputes the current state from preferences alone: the first walk looks for now inside
	 * today's electricity periods, and the second looks for now inside today's outages. Wherever
	 * both set the wheel, text and checkelec, the second walk's result is the one that remains.
	 * Passing a null wheel makes the method do nothing.
	 */
	public static void TimeChange(ProgressWheel pww, Context context, TextView txt) {
		if (pww != null) {
			// A local "now" that is read once, so every comparison below uses the same instant; it
			// is unrelated to the activity field of the same name.
			Calendar mCalendar = Calendar.getInstance();
			String offtime;
			String ontime;
			String initialtime;
			String initialdate;
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(context);
			offtime = sharedPref.getString("offtime", "0800");
			ontime = sharedPref.getString("ontime", "0800");
			initialtime = sharedPref.getString("initialtime", "0600");
			initialdate = sharedPref.getString("initialdate",
					String.valueOf(Calendar.getInstance().get(Calendar.DATE)-1)+"/"+String.valueOf(Calendar
							.getInstance().get(Calendar.MONTH) + 1)+"/"+String.valueOf(Calendar
							.getInstance().get(Calendar.YEAR)));

			int onhour = Integer.valueOf(ontime.substring(0, 2));
			int offhour = Integer.valueOf(offtime.substring(0, 2));
			int onmin = Integer.valueOf(ontime.substring(2));
			int offmin = Integer.valueOf(offtime.substring(2));
			int totalhour = onhour + offhour;
			int totalmin = onmin + offmin;
			int initialtimeNumHour = Integer.valueOf(initialtime.substring(0, 2));
			int initialtimeNumMin = Integer.valueOf(initialtime.substring(2));

			Calendar scalendar = Calendar.getInstance();
			Calendar nextDate = Calendar.getInstance();
			Calendar previousDate = Calendar.getInstance();
			scalendar
					.set(Calendar.YEAR, Integer.valueOf(initialdate.split("/")[2]));
			scalendar
					.set(Calendar.MONTH, Integer.valueOf(initialdate.split("/")[1]) - 1);
			scalendar.set(Calendar.DAY_OF_MONTH,
					Integer.valueOf(initialdate.split("/")[0]));
			scalendar.set(Calendar.HOUR_OF_DAY, initialtimeNumHour);
			scalendar.set(Calendar.MINUTE, initialtimeNumMin);
			// Find today's electricity period and show the time left until the outage
			while (scalendar.get(Calendar.YEAR) <= mCalendar.get(Calendar.YEAR)) {
				if (scalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
					// The walk steps before it looks, so it begins one cycle back.
					scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY) - totalhour);
					scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE) - totalmin);
					while (scalendar.get(Calendar.YEAR) < mCalendar.get(Calendar.YEAR)
							|| scalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
							&& scalendar.get(Calendar.DAY_OF_YEAR) <= mCalendar.get(Calendar.DAY_OF_YEAR)) {

						scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY) + totalhour);

						scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE) + totalmin);
						if (scalendar.get(Calendar.DAY_OF_YEAR) == mCalendar
								.get(Calendar.DAY_OF_YEAR)
								&& scalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
							nextDate.setTime(scalendar.getTime());
							nextDate.add(Calendar.HOUR_OF_DAY, onhour);
							nextDate.add(Calendar.MINUTE, onmin);
							String day = "";

							previousDate.setTime(scalendar.getTime());
							previousDate.add(Calendar.HOUR_OF_DAY, -offhour);
							previousDate.add(Calendar.MINUTE, -offmin);
							// Now lies strictly inside this electricity period: after its start
							// and before nextDate. diff is the minutes left and Totaldiff the full
							// on length, both truncated to whole minutes.
							if (getDateDiff(mCalendar.getTime(),
									nextDate.getTime(), TimeUnit.SECONDS) > 0
									&& getDateDiff(mCalendar.getTime(),
											scalendar.getTime(),
											TimeUnit.SECONDS) < 0) {
								Long diff = getDateDiff(mCalendar.getTime(),
										nextDate.getTime(), TimeUnit.MINUTES);
								Long Totaldiff = getDateDiff(scalendar.getTime(),
										nextDate.getTime(), TimeUnit.MINUTES);
								String ho = String
										.valueOf(diff / 60);
								String mi = String.valueOf(diff % 60);
								if (Integer.valueOf(ho) < 10) {
									ho = "0" + ho;
								}
								if (Integer.valueOf(mi) < 10) {
									mi = "0" + mi;
								}
								// diff * 360 / Totaldiff truncates.
								pww.setProgress(360 - (int) (diff * 360 / Totaldiff));
								txt.setText(ho
										+ ":"
										+ mi
										+ " "
										+ context
												.getResources()
												.getString(R.string.timeoffleft));
								// Red grows and blue shrinks as the period runs out. With 480
								// minutes on and 120 left, diff*360/Totaldiff is 90, so progress
								// is 270, red is 270*100/255 = 105, blue is 90*100/255 = 35, and
								// the text reads 02:00.
								pww.setBarColor(Color.rgb((int) (((360 - (diff * 360 / Totaldiff)) * 100) / 255), 0,
										(int) ((diff * 360 / Totaldiff) * 100 / 255)));
								
								pww.refreshTheWheel();
								checkelec = true;
								
							} else if (previousDate.get(Calendar.DATE) != mCalendar.get(Calendar.DATE) && (scalendar
											.get(Calendar.HOUR_OF_DAY) != 0)) {
								if (getDateDiff(previousDate.getTime(), mCalendar.getTime(), TimeUnit.SECONDS) > 0
										&& getDateDiff(scalendar.getTime(), mCalendar.getTime(), TimeUnit.SECONDS) < 0) {
									// diff first counts elapsed minutes and is then turned into
									// minutes remaining. For an outage from 22:00 to 06:00 at
									// 04:30, 390 minutes have elapsed, so diff becomes 90 and
									// reads 01:30, and progress is 360 - 67 = 293.
									Long diff = getDateDiff(previousDate.getTime(), mCalendar.getTime(), TimeUnit.MINUTES);
									Long Totaldiff = getDateDiff(previousDate.getTime(), scalendar.getTime(), TimeUnit.MINUTES);
									diff = Totaldiff - diff;
									pww.setBarColor(Color.rgb((int) ((diff * 360 / Totaldiff) * 100 / 255), 0,
											(int) (((360 - (diff * 360 / Totaldiff)) * 100) / 255)));
									pww.refreshTheWheel();
									String ho = String
											.valueOf(diff / 60);
									String mi = String.valueOf(diff % 60);
									if (Integer.valueOf(ho) < 10) {
										ho = "0" + ho;
									}
									if (Integer.valueOf(mi) < 10) {
										mi = "0" + mi;
									}
									pww.setProgress(360 - (int) ((diff * 360)
													/ Totaldiff));
									txt.setText(ho
											+ ":"
											+ mi
											+ " "
											+ context
													.getResources()
											.getString(R.string.timeonleft));
									checkelec = false;
								} else if (getDateDiff(mCalendar.getTime(), nextDate.getTime(), TimeUnit.SECONDS) == (onhour * 60 * 60)
										+ (onmin * 60)) {
									String onhourstring = String.valueOf(onhour);
									String onminstring = String.valueOf(onmin);
									if (onhour < 10) {
										onhourstring = "0" + onhourstring;
									}
									if (onmin < 10) {
										onminstring = "0" + onminstring;
									}
									txt.setText(onhourstring
											+ ":"
											+ onminstring
											+ " "
											+ context
													.getResources()
											.getString(R.string.timeoffleft));
									pww.setProgress(0);
									pww.refreshTheWheel();
									checkelec = true;
								}
							} else if (getDateDiff(mCalendar.getTime(),
									nextDate.getTime(), TimeUnit.SECONDS) == (onhour * 60 * 60)
									+ (onmin * 60)) {
								String onhourstring = String.valueOf(onhour);
								String onminstring = String.valueOf(onmin);
								if (onhour < 10) {
									onhourstring = "0" + onhourstring;
								}
								if (onmin < 10) {
									onminstring = "0" + onminstring;
								}
								txt.setText(onhourstring
										+ ":"
										+ onminstring
										+ " "
										+ context
												.getResources()
										.getString(R.string.timeoffleft));
								pww.setProgress(0);
								pww.refreshTheWheel();
								checkelec = true;
							}
							// Same stopping rule as in viewSchedule: an on period that ends after
							// midnight is the last start on this day.
							if (nextDate.get(Calendar.DATE) != scalendar
									.get(Calendar.DATE)) {
								day = context.getResources().getString(R.string.nextday);
							}
							if (!day.equals("")) {
								break;
							} else {
								continue;
							}
						}
					}
					break;
				} else {

					scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY) + totalhour);

					scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE) + totalmin);
				}
			}

			// Same walk shifted by the on-period, for today's outage periods
			scalendar.set(Calendar.YEAR, Integer.valueOf(initialdate.split("/")[2]));
			scalendar.set(Calendar.MONTH, Integer.valueOf(initialdate.split("/")[1]) - 1);
			scalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(initialdate.split("/")[0]));

			// Outage starts are offset from the stored start by one on period, exactly as in
			// viewSchedule.
			scalendar.set(Calendar.HOUR_OF_DAY, initialtimeNumHour + onhour);
			scalendar.set(Calendar.MINUTE, initialtimeNumMin + onmin);

			while (scalendar.get(Calendar.YEAR) <= mCalendar.get(Calendar.YEAR)) {
				if (scalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
					scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY) - totalhour);
					scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE) - totalmin);
					while (scalendar.get(Calendar.YEAR) < mCalendar.get(Calendar.YEAR)
							|| scalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
							&& scalendar.get(Calendar.DAY_OF_YEAR) <= mCalendar.get(Calendar.DAY_OF_YEAR)) {
						
						scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY) + totalhour);

						scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE) + totalmin);
						if (scalendar.get(Calendar.DAY_OF_YEAR) == mCalendar
								.get(Calendar.DAY_OF_YEAR)
								&& scalendar.get(Calendar.YEAR) == mCalendar
										.get(Calendar.YEAR)) {
							nextDate.setTime(scalendar.getTime());
							nextDate.add(Calendar.HOUR_OF_DAY, offhour);
							nextDate.add(Calendar.MINUTE, offmin);
							String day = "";

							previousDate.setTime(scalendar.getTime());
							previousDate.add(Calendar.HOUR_OF_DAY, -onhour);
							previousDate.add(Calendar.MINUTE, -onmin);

							// Now lies strictly inside this outage, so the text counts down to the
							// end of the outage and checkelec becomes false. The green component
							// is fixed at 50 for outage colours.
							if (getDateDiff(mCalendar.getTime(),
									nextDate.getTime(), TimeUnit.SECONDS) > 0
									&& getDateDiff(mCalendar.getTime(),
											scalendar.getTime(),
											TimeUnit.SECONDS) < 0) {
								Long diff = getDateDiff(mCalendar.getTime(),
										nextDate.getTime(), TimeUnit.MINUTES);
								Long Totaldiff = getDateDiff(scalendar.getTime(),
										nextDate.getTime(), TimeUnit.MINUTES);

								pww.setBarColor(Color.rgb((int) ((diff * 360 / Totaldiff) * 100 / 255), 50,
										(int) (((360 - (diff * 360 / Totaldiff)) * 100) / 255)));
								pww.refreshTheWheel();
								String ho = String
										.valueOf(diff / 60);
								String mi = String.valueOf(diff % 60);
								if (Integer.valueOf(ho) < 10) {
									ho = "0" + ho;
								}
								if (Integer.valueOf(mi) < 10) {
									mi = "0" + mi;
								}
								pww.setProgress(360 - (int) ((diff * 360)
												/ Totaldiff));
								txt.setText(ho
										+ ":"
										+ mi
										+ " "
										+ context
												.getResources()
										.getString(R.string.timeonleft));
								checkelec = false;
							} else if (previousDate.get(Calendar.DATE) != mCalendar.get(Calendar.DATE) && (scalendar
											.get(Calendar.HOUR_OF_DAY) != 0)) {
								if (getDateDiff(previousDate.getTime(), mCalendar.getTime(), TimeUnit.SECONDS) > 0
										&& getDateDiff(scalendar.getTime(), mCalendar.getTime(), TimeUnit.SECONDS) < 0) {
									Long diff = getDateDiff(previousDate.getTime(), mCalendar.getTime(), TimeUnit.MINUTES);
									Long Totaldiff = getDateDiff(previousDate.getTime(), scalendar.getTime(), TimeUnit.MINUTES);
									diff = Totaldiff - diff;
									pww.setBarColor(Color.rgb((int) (((360 - (diff * 360 / Totaldiff)) * 100) / 255), 50,
											(int) ((diff * 360 / Totaldiff) * 100 / 255)));
									pww.refreshTheWheel();
									String ho = String
											.valueOf(diff / 60);
									String mi = String.valueOf(diff % 60);
									if (Integer.valueOf(ho) < 10) {
										ho = "0" + ho;
									}
									if (Integer.valueOf(mi) < 10) {
										mi = "0" + mi;
									}
									pww.setProgress(360 - (int) ((diff * 360)
													/ Totaldiff));
									txt.setText(ho
											+ ":"
											+ mi
											+ " "
											+ context
													.getResources()
											.getString(R.string.timeoffleft));
									checkelec = true;
								} else if (getDateDiff(mCalendar.getTime(), nextDate.getTime(), TimeUnit.SECONDS) == offhour * 60 * 60
										+ offmin * 60) {
									String offhourstring = String.valueOf(offhour);
									String offminstring = String.valueOf(offmin);
									if (offhour < 10) {
										offhourstring = "0" + offhourstring;
									}
									if (offmin < 10) {
										offminstring = "0" + offminstring;
									}
									txt.setText(offhourstring
											+ ":"
											+ offminstring
											+ " "
											+ context
													.getResources()
											.getString(R.string.timeonleft));
									pww.setProgress(0);
									pww.refreshTheWheel();
									checkelec = false;
								}
							} else if (getDateDiff(mCalendar.getTime(),
									nextDate.getTime(), TimeUnit.SECONDS) == offhour * 60 * 60
									+ offmin * 60) {
								String offhourstring = String.valueOf(offhour);
								String offminstring = String.valueOf(offmin);
								if (offhour < 10) {
									offhourstring = "0" + offhourstring;
								}
								if (offmin < 10) {
									offminstring = "0" + offminstring;
								}
								txt.setText(offhourstring
										+ ":"
										+ offminstring
										+ " "
										+ context
												.getResources()
										.getString(R.string.timeonleft));
								pww.setProgress(0);
								pww.refreshTheWheel();
								checkelec = false;
							}
							if (nextDate.get(Calendar.DATE) != scalendar
									.get(Calendar.DATE)) {
								day = context.getResources().getString(R.string.nextday);
							}
							// As with the first walk, an outage ending after midnight is the last
							// one that can start on this day.
							if (!day.equals("")) {
								break;
							} else {
								continue;
							}
						}
					}
					break;
				} else {

					scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY) + totalhour);

					scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE) + totalmin);
				}
			}

		}
	}
}
