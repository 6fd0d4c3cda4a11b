/*
 * Draws a home-screen widget showing whether the repeating electricity schedule is in an on or off
 * period, how long until it switches, and how far the current period has run. onUpdate builds a
 * RemoteViews for each widget id and makes a tap open MainActivity. It then calls TimeChange,
 * which reads the stored schedule from the default SharedPreferences, walks the on/off cycle up to
 * today, and writes the label and progress bar into the views. TimeChange reports on/off through
 * the checkelec field, which onUpdate reads afterwards to pick the image, so that call must come
 * first. getDateDiff gives every time difference used.
 */
package com.calrevia.gazaelectricitycuts;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class widgetprovider extends AppWidgetProvider {
	

	/**
	 * Set only by TimeChange, and only in the branches that match the current time; otherwise it
	 * keeps its earlier value, including the one left by the previous widget in the onUpdate loop.
	 */
	boolean checkelec = false;


	@Override

	public void onEnabled(Context context)
		{
	}

	@Override
	
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds)
		{
		/*@param context the {@code Context} in which the receiver is
         *            running.
         * @param appWidgetManager A {@link AppWidgetManager} object you can call
         *            {@link AppWidgetManager#updateAppWidget} on.
         * @param appWidgetIds The appWidgetIds for which an update is needed.  Note
         *            that this may be all of the AppWidget instances for this provider, or
         *            just a subset of them.*/
		
		final int N = appWidgetIds.length;
		// Perform this loop procedure for each App Widget that belongs to this provider
		
		for (int i = 0; i < N; i++)
			{
			int appWidgetId = appWidgetIds[i];
			// Create an Intent to launch MainActivity
			Intent intent = new Intent(context, MainActivity.class);
			// Request code 0 and flags 0 give every widget instance the same activity launch.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			// Get the layout for the App Widget
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.app_widgetlayout);

			views.setOnClickPendingIntent(R.id.framlayoutwidget, pendingIntent);

			TextView txt = new TextView(context);

			// Must run before the image choice below, because it sets checkelec.
			TimeChange(views, context, txt);
			if(checkelec)
			{
				views.setImageViewResource(R.id.imagewidget, R.drawable.eleconwidget);
			}else
			{
				views.setImageViewResource(R.id.imagewidget, R.drawable.elecoffwidget);
			}
			
			
			// Tell the widget manager
			appWidgetManager.updateAppWidget(appWidgetId, views);

			}
	}

	@Override
	public void onReceive(Context context, Intent intent)
		{
		
		// The superclass dispatches widget broadcasts such as updates to onUpdate.
		super.onReceive(context, intent);
		}
	
	
	/**
	 * Returns date2 minus date1 in the given unit, so it is positive when date2 is later;
	 * TimeUnit.convert truncates toward zero, so 90 seconds gives 1 in MINUTES and -90 seconds
	 * gives -1.
	 */
	public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit)
	{
	    long diffInMillies = date2.getTime() - date1.getTime();
	    return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
	}
	
	// Walks the on/off cycle from the stored start date and time up to today and
	// shows the time left in the current period on the widget.
	public void TimeChange(RemoteViews views,Context context,TextView txt)
	{
		
		
		if(views!= null)
		{
			// Snapshot of now; every comparison below is made against this one moment.
			final Calendar mCalendar = Calendar.getInstance();
			
			SharedPreferences sharedPref =  PreferenceManager.getDefaultSharedPreferences(context);
			String offtime = sharedPref.getString("offtime", "0800");
			String ontime = sharedPref.getString("ontime", "0800");
			String initialtime  = sharedPref.getString("initialtime", "0600");
			// The default is yesterday's day number with the current month and year in d/M/yyyy
			// form, matching the split on "/" below.
			String initialdate = sharedPref.getString("initialdate", String.valueOf(Calendar.getInstance().get(Calendar.DATE)-1)+ "/" +String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1)+ "/" +String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
			// Times are stored as HHMM: the first two characters are the hour, the rest the
			// minutes, so "0800" gives 8 and 0; a string under two characters or with non-digits
			// throws.
			int onhour= Integer.valueOf(ontime.substring(0, 2));
			int offhour= Integer.valueOf(offtime.substring(0, 2));
			int onmin= Integer.valueOf(ontime.substring(2));
			int offmin= Integer.valueOf(offtime.substring(2));
			// Length of one full on+off cycle; with the defaults it is 8+8 = 16 hours and 0
			// minutes.
			int totalhour = onhour+offhour;
			int totalmin = onmin+offmin;
			final int initialtimeNumHour  = Integer.valueOf(initialtime.substring(0, 2));
			final int initialtimeNumMin  = Integer.valueOf(initialtime.substring(2));
			// scalendar is the cursor over cycle starts, nextDate the end of the period that
			// starts there, previousDate the start of the period before it; only date, hour and
			// minute are set, so seconds and milliseconds stay those of creation.
			Calendar scalendar = Calendar.getInstance();
			Calendar nextDate = Calendar.getInstance();
			Calendar previousDate = Calendar.getInstance();
			
			// First pass: cycles starting at the beginning of an "on" period
			scalendar.set(Calendar.YEAR, Integer.valueOf(initialdate.split("/")[2]));
			// The stored month is 1-based, Calendar's is 0-based.
			scalendar.set(Calendar.MONTH, Integer.valueOf(initialdate.split("/")[1])-1);
			scalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(initialdate.split("/")[0]));		
			scalendar.set(Calendar.HOUR_OF_DAY, initialtimeNumHour);			
			scalendar.set(Calendar.MINUTE, initialtimeNumMin);
			
			// Steps whole cycles through earlier years until the cursor reaches the current year;
			// if the start year is later than now, nothing is drawn.
			while(scalendar.get(Calendar.YEAR) <= mCalendar.get(Calendar.YEAR) )
			{
						
				if(scalendar.get(Calendar.YEAR) ==mCalendar.get(Calendar.YEAR))
				{

					// The walk steps before it looks, so it begins one cycle back.
					scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY) - totalhour);
					// Calendar is lenient, so out-of-range fields roll over: 06:00 minus 16 hours
					// gives hour -10, which becomes 14:00 on the previous day.
					scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE) - totalmin);
					// Continues while the cursor is on or before today by year and day of year.
					while (scalendar.get(Calendar.YEAR) < mCalendar.get(Calendar.YEAR)
							|| scalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
							&& scalendar.get(Calendar.DAY_OF_YEAR) <= mCalendar.get(Calendar.DAY_OF_YEAR))
					{

						scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY)+totalhour);
						scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE)+totalmin);
						
						// Only cycle starts that fall on today are examined.
						if(scalendar.get(Calendar.DAY_OF_YEAR) == mCalendar.get(Calendar.DAY_OF_YEAR) && scalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR) )
						{
							
							nextDate.setTime(scalendar.getTime()); 
							// nextDate becomes the end of the on period starting at the cursor,
							// previousDate (below) the start of the off period before it.
							nextDate.add(Calendar.HOUR_OF_DAY, onhour);
							nextDate.add(Calendar.MINUTE, onmin);		
							String nextday= ""; 
							previousDate.setTime(scalendar.getTime()); 
							previousDate.add(Calendar.HOUR_OF_DAY, -offhour);
							previousDate.add(Calendar.MINUTE, -offmin);							
							
							
							// True when now lies between the on start and its end.
							if(getDateDiff(mCalendar.getTime(),nextDate.getTime(),TimeUnit.SECONDS)> 0 && getDateDiff(mCalendar.getTime(),scalendar.getTime(),TimeUnit.SECONDS) < 0)
							{
								
								// Example: an 8-hour on period is 480 minutes; with 120 left the
								// label reads "02:00" and the progress is 100 - 120*100/480 = 75,
								// the share already elapsed.
								Long diff = getDateDiff(mCalendar.getTime(),nextDate.getTime(),TimeUnit.MINUTES); 
								Long Totaldiff = getDateDiff(scalendar.getTime(),nextDate.getTime(),TimeUnit.MINUTES);
								String ho = String.valueOf(diff/60);
								String mi = String.valueOf(diff%60);
								// Pads hours and minutes to two digits.
								if(Integer.valueOf(ho) < 10)
									ho = "0"+ho;
								if(Integer.valueOf(mi) < 10)
									mi= "0"+mi;
								
								views.setProgressBar(R.id.widgetprogress, 100, 100-(int) (diff*100/Totaldiff), false);
								views.setTextViewText(R.id.widgetlabel, ho+":"+mi+" "+ context.getResources().getString(R.string.widgettimeoffleft));
								checkelec = true;
								
							}else
								if(previousDate.get(Calendar.DATE) != mCalendar.get(Calendar.DATE) && scalendar.get(Calendar.HOUR_OF_DAY) != 0 )
								{
									if(getDateDiff(previousDate.getTime(),mCalendar.getTime(),TimeUnit.SECONDS) > 0 && getDateDiff(scalendar.getTime(),mCalendar.getTime(),TimeUnit.SECONDS) < 0)
									{
										
										// Minutes elapsed since the off start, turned into minutes
										// remaining by subtracting from the off length.
										Long diff = getDateDiff(previousDate.getTime(),mCalendar.getTime(),TimeUnit.MINUTES); 
										Long Totaldiff = getDateDiff(previousDate.getTime(),scalendar.getTime(),TimeUnit.MINUTES);
										diff = Totaldiff - diff;
										String ho = String.valueOf(diff/60);
										String mi = String.valueOf(diff%60);
										if(Integer.valueOf(ho) < 10)
											ho = "0"+ho;
										if(Integer.valueOf(mi) < 10)
											mi= "0"+mi;
									
										views.setProgressBar(R.id.widgetprogress, 100, 100-(int) (diff*100/Totaldiff), false);
										views.setTextViewText(R.id.widgetlabel, ho+":"+mi+" "+ context.getResources().getString(R.string.widgettimeonleft));
										checkelec = false;
										
										
									}else if(getDateDiff(mCalendar.getTime(),nextDate.getTime(),TimeUnit.SECONDS) == 60*60*onhour+60*onmin)
									{
										String onhourstring = String.valueOf(onhour);
										String onminstring = String.valueOf(onmin);
										if(onhour < 10)
											onhourstring = "0"+onhourstring;
										if(onmin < 10)
											onminstring= "0"+onminstring;
										views.setTextViewText(R.id.widgetlabel, onhourstring+":"+onminstring+" "+ context.getResources().getString(R.string.widgettimeoffleft));
										views.setProgressBar(R.id.widgetprogress, 100, 0, false);
										checkelec = true;
										
									}
								}else if(getDateDiff(mCalendar.getTime(),nextDate.getTime(),TimeUnit.SECONDS) ==60*60*onhour+60*onmin)
								{
									String onhourstring = String.valueOf(onhour);
									String onminstring = String.valueOf(onmin);
									if(onhour < 10)
										onhourstring = "0"+onhourstring;
									if(onmin < 10)
										onminstring= "0"+onminstring;	
									views.setTextViewText(R.id.widgetlabel, onhourstring+":"+onminstring+" "+ context.getResources().getString(R.string.widgettimeoffleft));
									views.setProgressBar(R.id.widgetprogress, 100, 0, false);
									checkelec = true;
									
								}
								// When the on period ends on a later date, the walk stops here
								// instead of stepping to further starts.
								if(nextDate.get(Calendar.DATE)!=  scalendar.get(Calendar.DATE))
								{
									nextday = context.getResources().getString(R.string.nextday);						
								}	
								if(!nextday.equals(""))
								{
									break;					
								}
						}
					}				
					// The current year has been handled, so the outer walk ends.
					break;
				}
				// Steps one cycle forward while still in an earlier year; minute overflow rolls
				// into the hour, as above.
				scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY)+totalhour);
				scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE)+totalmin);
			}
			
			// Second pass: cycles starting at the beginning of an "off" period
			scalendar.set(Calendar.YEAR, Integer.valueOf(initialdate.split("/")[2]));
			scalendar.set(Calendar.MONTH, Integer.valueOf(initialdate.split("/")[1])-1);
			scalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(initialdate.split("/")[0]));		
			// Starts at the first off period: initial time plus the on length, for example 06:00 +
			// 8 hours = 14:00. This pass runs after the first, so where both match, its values
			// overwrite.
			scalendar.set(Calendar.HOUR_OF_DAY, initialtimeNumHour+onhour);			
			scalendar.set(Calendar.MINUTE, initialtimeNumMin+onmin);
			
			while(scalendar.get(Calendar.YEAR) <= mCalendar.get(Calendar.YEAR) )
			{
						
				if(scalendar.get(Calendar.YEAR) ==mCalendar.get(Calendar.YEAR))
				{

					scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY) - totalhour);
					scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE) - totalmin);
					while (scalendar.get(Calendar.YEAR) < mCalendar.get(Calendar.YEAR)
							|| scalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
							&& scalendar.get(Calendar.DAY_OF_YEAR) <= mCalendar.get(Calendar.DAY_OF_YEAR))
					{
						
						
						scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY)+totalhour);
						scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE)+totalmin);							
						
										
						if(scalendar.get(Calendar.DAY_OF_YEAR) == mCalendar.get(Calendar.DAY_OF_YEAR) && scalendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR) )
						{
							
							nextDate.setTime(scalendar.getTime()); 
							// nextDate becomes the end of the off period starting at the cursor;
							// previousDate becomes the start of the on period before it.
							nextDate.add(Calendar.HOUR_OF_DAY, offhour);
							nextDate.add(Calendar.MINUTE, offmin);					
							String nextday= ""; 
							previousDate.setTime(scalendar.getTime()); 
							previousDate.add(Calendar.HOUR_OF_DAY, -onhour);
							previousDate.add(Calendar.MINUTE, -onmin);						
							
							
							// Now lies inside this off period, so the label counts down to power
							// on and checkelec is false.
							if(getDateDiff(mCalendar.getTime(),nextDate.getTime(),TimeUnit.SECONDS)> 0 && getDateDiff(mCalendar.getTime(),scalendar.getTime(),TimeUnit.SECONDS) < 0)
							{
								
								Long diff = getDateDiff(mCalendar.getTime(),nextDate.getTime(),TimeUnit.MINUTES); 
								Long Totaldiff = getDateDiff(scalendar.getTime(),nextDate.getTime(),TimeUnit.MINUTES);
								String ho = String.valueOf(diff/60);
								String mi = String.valueOf(diff%60);
								if(Integer.valueOf(ho) < 10)
									ho = "0"+ho;
								if(Integer.valueOf(mi) < 10)
									mi= "0"+mi;
								
								views.setProgressBar(R.id.widgetprogress, 100, 100-(int) (diff*100/Totaldiff), false);
								views.setTextViewText(R.id.widgetlabel, ho+":"+mi+" "+ context.getResources().getString(R.string.widgettimeonleft));
								checkelec = false;
								
							}else
								if(previousDate.get(Calendar.DATE) != mCalendar.get(Calendar.DATE) && scalendar.get(Calendar.HOUR_OF_DAY) != 0 )
								{
									if(getDateDiff(previousDate.getTime(),mCalendar.getTime(),TimeUnit.SECONDS) > 0 && getDateDiff(scalendar.getTime(),mCalendar.getTime(),TimeUnit.SECONDS) < 0)
									{
										Long diff = getDateDiff(previousDate.getTime(),mCalendar.getTime(),TimeUnit.MINUTES); 
										Long Totaldiff = getDateDiff(previousDate.getTime(),scalendar.getTime(),TimeUnit.MINUTES);
										// Turns elapsed minutes into minutes left until the off
										// period starts.
										diff = Totaldiff - diff;
										String ho = String.valueOf(diff/60);
										String mi = String.valueOf(diff%60);
										if(Integer.valueOf(ho) < 10)
											ho = "0"+ho;
										if(Integer.valueOf(mi) < 10)
											mi= "0"+mi;
									
										views.setProgressBar(R.id.widgetprogress, 100, 100-(int) (diff*100/Totaldiff), false);
										views.setTextViewText(R.id.widgetlabel, ho+":"+mi+" "+ context.getResources().getString(R.string.widgettimeoffleft));
										checkelec = true;
										
										
									}else if(getDateDiff(mCalendar.getTime(),nextDate.getTime(),TimeUnit.SECONDS) == 60*60*offhour+60*offmin)
									{
										String offhourstring = String.valueOf(offhour);
										String offminstring = String.valueOf(offmin);
										if(offhour < 10)
											offhourstring = "0"+offhourstring;
										if(offmin < 10)
											offminstring= "0"+offminstring;
										views.setTextViewText(R.id.widgetlabel, offhourstring+":"+offminstring+" "+ context.getResources().getString(R.string.widgettimeonleft));
										views.setProgressBar(R.id.widgetprogress, 100, 0, false);
										checkelec = false;
										
										
									}
								}else if(getDateDiff(mCalendar.getTime(),nextDate.getTime(),TimeUnit.SECONDS) ==60*60*offhour+60*offmin)
								{
									String offhourstring = String.valueOf(offhour);
									String offminstring = String.valueOf(offmin);
									if(offhour < 10)
										offhourstring = "0"+offhourstring;
									if(offmin < 10)
										offminstring= "0"+offminstring;
									
									views.setTextViewText(R.id.widgetlabel, offhourstring+":"+offminstring+" "+ context.getResources().getString(R.string.widgettimeonleft));
									views.setProgressBar(R.id.widgetprogress, 100, 0, false);
									checkelec = false;
									
									
								}
								// Stops the walk once the off period ends on a later date.
								if(nextDate.get(Calendar.DATE)!=  scalendar.get(Calendar.DATE))
								{
									nextday = context.getResources().getString(R.string.nextday);						
								}	
								if(!nextday.equals(""))
								{
									break;					
								}
						}
					}				
					// Ends the outer walk after the current year's cycles are checked.
					break;
				}
				// Steps one cycle forward through earlier years.
				scalendar.set(Calendar.HOUR_OF_DAY, scalendar.get(Calendar.HOUR_OF_DAY)+totalhour);
				scalendar.set(Calendar.MINUTE, scalendar.get(Calendar.MINUTE)+totalmin);
			}
		}
		
	}

}
