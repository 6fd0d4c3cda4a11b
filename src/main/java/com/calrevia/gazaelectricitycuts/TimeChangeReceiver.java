/*
 * Runs on each broadcast it receives (TimeService registers it for ACTION_TIME_TICK, so normally
 * once a minute). It first refreshes every home-screen widget. If the four schedule settings are
 * saved, it also broadcasts a refresh signal and checks whether a power change or a warning falls
 * on the current moment. The schedule is a repeating cycle of an on period followed by an off
 * period, anchored at the saved start date and time. Two walks step through it, the first over the
 * starts of on periods and the second over the starts of off periods, and every match is shown
 * through notifyAction.
 */
package com.calrevia.gazaelectricitycuts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeChangeReceiver extends BroadcastReceiver{
	
	//used to calculate the remained value in a specific time unit
	public long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
	    // The difference is date2 minus date1, so it is positive when date2 is later; convert
	    // truncates toward zero, so 299,700 ms gives 4 minutes and 999 ms gives 0 seconds.
	    long diffInMillies = date2.getTime() - date1.getTime();
	    return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
	}
	
	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		//post some broadcast for updating the widget as well
    	Intent intent = new Intent(context, widgetprovider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Collects the ids of every placed instance of widgetprovider; sending them with the
        // update action makes that provider redraw all of them, not just one.
        int[] ids = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(new ComponentName(context.getApplicationContext(), widgetprovider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
        
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // With any of the four settings unset there is no schedule to walk, so only the widget
        // refresh above happens.
        if(sharedPref.getString("initialdate", "").equals("") || sharedPref.getString("initialtime", "").equals("") 
        		|| sharedPref.getString("offtime", "").equals("") || sharedPref.getString("ontime", "").equals("")){
        }else{
	        // Custom action so that listeners registered for it can redraw their display on each
	        // tick.
	        Intent receiverIntent = new Intent("com.calrevia.gazaelectricitycuts.receiver");
	        context.sendBroadcast(receiverIntent);
	        
			Calendar mCalendar = Calendar.getInstance();
			String offtime = sharedPref.getString("offtime", "0800");
			String ontime = sharedPref.getString("ontime", "0800");
			String initialtime = sharedPref.getString("initialtime", "0600");
			String initialdate = sharedPref.getString("initialdate", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)-1)+"/"+String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1)+"/"+String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
			// Times are stored as four digits HHMM: the first two characters are hours and the
			// rest minutes, so "0800" gives 8 h and 0 min.
			int onhour = Integer.valueOf(ontime.substring(0, 2));
			int offhour = Integer.valueOf(offtime.substring(0, 2));
			int onmin = Integer.valueOf(ontime.substring(2));
			int offmin = Integer.valueOf(offtime.substring(2));
			// One full cycle is the on length plus the off length, e.g. ontime 0800 with offtime
			// 0400 gives 12 h. Minutes may pass 59 because Calendar is lenient and carries the
			// excess into hours.
			int totalhour = onhour+offhour;
			int totalmin = onmin+offmin;
			int initialtimeNumHour= Integer.valueOf(initialtime.substring(0, 2));
			int initialtimeNumMin = Integer.valueOf(initialtime.substring(2));
			// Only date, hour and minute are set later, so these keep the current seconds and
			// milliseconds. A schedule instant in the current minute therefore differs from now
			// only by the milliseconds between the getInstance calls, which getDateDiff truncates
			// to 0 seconds.
			Calendar scalendar = Calendar.getInstance();
			Calendar nextDate = Calendar.getInstance();
			Calendar previousDate = Calendar.getInstance();
			// initialdate is day/month/year split on slashes; Calendar months are zero-based,
			// hence the minus one.
			scalendar.set(Calendar.YEAR, Integer.valueOf(initialdate.split("/")[2]));
			scalendar.set(Calendar.MONTH, Integer.valueOf(initialdate.split("/")[1])-1);
			scalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(initialdate.split("/")[0]));
			scalendar.set(Calendar.HOUR_OF_DAY, initialtimeNumHour);
			scalendar.set(Calendar.MINUTE, initialtimeNumMin);
			// In earlier years the cycle is just advanced; once the year matches, today's periods
			// are searched and break next ends the walk.
			next:
			while(scalendar.get(Calendar.YEAR)<=mCalendar.get(Calendar.YEAR)){
				if(scalendar.get(Calendar.YEAR)==mCalendar.get(Calendar.YEAR)){
					// The walk steps before it looks, so it begins one cycle back.
					scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY)-totalhour);
					scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE)-totalmin);
					// Steps one cycle at a time while scalendar is not past today, and each step
					// that lands on today is the start of an on period checked below. With a 12 h
					// cycle anchored at 06:00, today yields 06:00 and 18:00.
					while(scalendar.get(Calendar.YEAR)<mCalendar.get(Calendar.YEAR)
							|| scalendar.get(Calendar.YEAR)==mCalendar.get(Calendar.YEAR)
							&& scalendar.get(Calendar.DAY_OF_YEAR)<=mCalendar.get(Calendar.DAY_OF_YEAR)){
						
				    	scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY)+totalhour);
				    	scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE)+totalmin);
				    	if(scalendar.get(Calendar.DAY_OF_YEAR)==mCalendar.get(Calendar.DAY_OF_YEAR)
				    			&& scalendar.get(Calendar.YEAR)==mCalendar.get(Calendar.YEAR)){
				    		
				        	// nextDate is where this on period ends (start plus on length);
				        	// previousDate is where the off period before it began (start minus
				        	// off length).
				        	nextDate.setTime(scalendar.getTime());
				        	nextDate.add(Calendar.HOUR_OF_DAY, onhour);
				        	nextDate.add(Calendar.MINUTE, onmin);
				        	String nextday="";
					        previousDate.setTime(scalendar.getTime());
				        	previousDate.add(Calendar.HOUR_OF_DAY, -offhour);
				        	previousDate.add(Calendar.MINUTE, -offmin);
				    	
				    		
				    		// At the end instant the power goes off; otherwise, a warning is sent
				    		// if the minutes left until that end equal warnoffperiod. For example,
				    		// with warnoffperiod 5 and an on period ending at 14:00, the tick at
				    		// 13:55 gives 5.
				    		if(getDateDiff(mCalendar.getTime(), nextDate.getTime(), TimeUnit.SECONDS)==0
					    			&& sharedPref.getBoolean("elecoff", true)){
				    			notifyAction(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.elecisoff));
					    	}else if(getDateDiff(mCalendar.getTime(), nextDate.getTime(), TimeUnit.MINUTES)==sharedPref.getInt("warnoffperiod", 5)
					    			&& sharedPref.getBoolean("warnelecoff", false)){
					    		notifyAction(context, context.getResources().getString(R.string.warningappname), context.getResources().getString(R.string.warnelecisoff)+" "+sharedPref.getInt("warnoffperiod", 5)+" "+ context.getResources().getString(R.string.minutes));
					    	}else if(previousDate.get(Calendar.DATE)!=mCalendar.get(Calendar.DATE)){
					    		// previousDate before now and scalendar equal to now to the second
					    		// means power has just come on; the else branch warns warnonperiod
					    		// minutes before that instant.
					    		if( getDateDiff(previousDate.getTime(), mCalendar.getTime(), TimeUnit.SECONDS)>0
					    			&& getDateDiff(scalendar.getTime(), mCalendar.getTime(), TimeUnit.SECONDS)==0
					    			&& sharedPref.getBoolean("elecon", true)){
					    			notifyAction(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.elecison));
						    	}else if(getDateDiff(previousDate.getTime(), mCalendar.getTime(), TimeUnit.SECONDS)>0
					    			&& getDateDiff(mCalendar.getTime(), scalendar.getTime(), TimeUnit.MINUTES)==sharedPref.getInt("warnonperiod", 5)
					    			&& sharedPref.getBoolean("warnelecon", false)){
					    			notifyAction(context, context.getResources().getString(R.string.warningappname), context.getResources().getString(R.string.warnelecison)+" "+sharedPref.getInt("warnonperiod", 5)+" "+ context.getResources().getString(R.string.minutes));
						    	}
					    	}
				    		
					    	// Calendar.DATE is the day of month. Once a period runs into the next
					    	// day, no later period can start today, so the whole walk stops.
					    	if(nextDate.get(Calendar.DATE)!=scalendar.get(Calendar.DATE)){
				    			nextday = "Next Day";
				    		}
				    		if(!nextday.equals(""))
				    			break next;
				    	}
					}
					// Reached when the inner walk passes today without meeting a period that
					// crosses midnight.
					break next;
				}
		    	// Calendar normalises the overflowed hour into the following days, so repeated
		    	// cycles carry scalendar across dates and years.
		    	scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY)+totalhour);
		    	scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE)+totalmin);
			}
			//off
			scalendar.set(Calendar.YEAR, Integer.valueOf(initialdate.split("/")[2]));
			scalendar.set(Calendar.MONTH, Integer.valueOf(initialdate.split("/")[1])-1);
			scalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(initialdate.split("/")[0]));
			// The second walk starts at the first off instant, which is the start time plus the on
			// length. It mirrors the first walk with on and off swapped: scalendar marks off
			// starts and nextDate the following power-on.
			scalendar.set(Calendar.HOUR_OF_DAY, initialtimeNumHour+onhour);
			scalendar.set(Calendar.MINUTE, initialtimeNumMin+onmin);
			nextdayoff:
			while(scalendar.get(Calendar.YEAR)<=mCalendar.get(Calendar.YEAR)){
				if(scalendar.get(Calendar.YEAR)==mCalendar.get(Calendar.YEAR)){
					scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY)-totalhour);
					scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE)-totalmin);
					while(scalendar.get(Calendar.YEAR)<mCalendar.get(Calendar.YEAR)
							|| scalendar.get(Calendar.YEAR)==mCalendar.get(Calendar.YEAR)
							&& scalendar.get(Calendar.DAY_OF_YEAR)<=mCalendar.get(Calendar.DAY_OF_YEAR)){
						
				    	scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY)+totalhour);
				    	scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE)+totalmin);
				    	if(scalendar.get(Calendar.DAY_OF_YEAR)==mCalendar.get(Calendar.DAY_OF_YEAR)
				    			&& scalendar.get(Calendar.YEAR)==mCalendar.get(Calendar.YEAR)){
				    		
				        	nextDate.setTime(scalendar.getTime());
				        	nextDate.add(Calendar.HOUR_OF_DAY, offhour);
				        	nextDate.add(Calendar.MINUTE, offmin);
				        	String nextday="";
					        previousDate.setTime(scalendar.getTime());
				        	previousDate.add(Calendar.HOUR_OF_DAY, -onhour);
				        	previousDate.add(Calendar.MINUTE, -onmin);
				    	
				    		
				    		// Power returns at nextDate; warnonperiod minutes before that instant
				    		// a warning is sent instead.
				    		if(getDateDiff(mCalendar.getTime(), nextDate.getTime(), TimeUnit.SECONDS)==0
					    			&& sharedPref.getBoolean("elecon", true)){
				    			notifyAction(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.elecison));
					    	}else if(getDateDiff(mCalendar.getTime(), nextDate.getTime(), TimeUnit.MINUTES)==sharedPref.getInt("warnonperiod", 5)
					    			&& sharedPref.getBoolean("warnelecon", false)){
					    		notifyAction(context, context.getResources().getString(R.string.warningappname), context.getResources().getString(R.string.warnelecison)+" "+sharedPref.getInt("warnonperiod", 5)+" "+ context.getResources().getString(R.string.minutes));
					    	}else if(previousDate.get(Calendar.DATE)!=mCalendar.get(Calendar.DATE)){
					    		if( getDateDiff(previousDate.getTime(), mCalendar.getTime(), TimeUnit.SECONDS)>0
					    			&& getDateDiff(scalendar.getTime(), mCalendar.getTime(), TimeUnit.SECONDS)==0
					    			&& sharedPref.getBoolean("elecoff", true)){
					    			notifyAction(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.elecisoff));
						    	}else if(getDateDiff(previousDate.getTime(), mCalendar.getTime(), TimeUnit.SECONDS)>0
					    			&& getDateDiff(mCalendar.getTime(), scalendar.getTime(), TimeUnit.MINUTES)==sharedPref.getInt("warnoffperiod", 5)
					    			&& sharedPref.getBoolean("warnelecoff", false)){
					    			notifyAction(context, context.getResources().getString(R.string.warningappname), context.getResources().getString(R.string.warnelecisoff)+" "+sharedPref.getInt("warnoffperiod", 5)+" "+ context.getResources().getString(R.string.minutes));
						    	}
					    	}
				    		
					    	// Same stop rule as the first walk: an off period crossing midnight is
					    	// the last one today.
					    	if(nextDate.get(Calendar.DATE)!=scalendar.get(Calendar.DATE)){
				    			nextday = "Next Day";
				    		}
				    		if(!nextday.equals(""))
				    			break nextdayoff;
				    	}
					}
					break nextdayoff;
				}
		    	scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY)+totalhour);
		    	scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE)+totalmin);
			}
        }
		
	}
	
	/**
	 * Shows one notification for the given title and message. It carries a chooser that shares the
	 * message as plain text, with the title as the subject and a credit line after it.
	 */
	public void notifyAction(Context context, String title, String message){
		//this is called automatically by broadcast receiver ^^
		Log.v("sada", "SDASDASD");
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        
        // Add subject Here
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message+"\n"+context.getResources().getString(R.string.via)+" "+title+"\n"+"https://play.google.com/store/apps/details?id=com.calrevia.gazaelectricitycuts");
        // Request code 0 with FLAG_UPDATE_CURRENT keeps reusing one PendingIntent, replacing its
        // extras with this call's share text.
        PendingIntent  pIntent = PendingIntent.getActivity(context, 0, android.content.Intent.createChooser(sharingIntent,context.getResources().getString(R.string.share)+" "+context.getResources().getString(R.string.via)), PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.logo)
		        .setContentTitle(title)
		        .setAutoCancel(true)
		        .setContentText(message)
		        ;
		// Above API 10 the chooser is attached as a share action button; at API 10 and below it
		// becomes the target of tapping the notification itself.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1)
			mBuilder.addAction(android.R.drawable.ic_menu_share,  context.getResources().getString(R.string.share), pIntent);
		else
			mBuilder.setContentIntent(pIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //Convert to Notification to add extra features to old APIs
		Notification note = mBuilder.build();
		// Sound and vibration use the device's default patterns rather than custom ones.
		note.defaults |= Notification.DEFAULT_VIBRATE;
		note.defaults |= Notification.DEFAULT_SOUND;
		note.defaults |= 0x10;
		// The fixed id 0 means each new notification replaces the one still showing.
		mNotificationManager.notify(0, note);
	}
}
