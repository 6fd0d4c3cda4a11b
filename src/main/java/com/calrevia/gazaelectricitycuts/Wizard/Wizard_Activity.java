/*
 * Six-step setup wizard that shows one fragment per page in a ViewPager and fills one of six
 * indicator images for the current page. Public methods taking a single View match the signature
 * Android uses for layout onClick handlers. The picker handlers open a time or date dialog, write
 * the zero-padded result to the default SharedPreferences under ontime, offtime, initialtime or
 * initialdate, and then move the pager forward one page. The move methods jump straight to a page,
 * back steps the pager backwards, and finishwizard closes the activity.
 */
package com.calrevia.gazaelectricitycuts.Wizard;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.calrevia.gazaelectricitycuts.R;

import java.util.Calendar;

public class Wizard_Activity extends FragmentActivity{
	/**
	 * Shared by all handlers; every forward, backward and jump step goes through its current item.
	 */
	private ViewPager mPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	private PagerAdapter mPagerAdapter;

	/**
	 * The number of pages (wizard steps).
	 */
	private static final int NUM_PAGES = 6;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wizard);

		// Instantiate a ViewPager and a PagerAdapter.
		this.mPager = (ViewPager) this.findViewById(R.id.pager);
		// Fragments are managed by the support FragmentManager, which matches the support
		// ViewPager and adapter classes used here.
		this.mPagerAdapter = new ScreenSlidePagerAdapter(
				this.getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		
		// Only onPageSelected does work. It fills the circle numbered position plus one and
		// empties the other five, so imageView1 to imageView6 must all exist in the activity
		// layout.
		this.mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

		     @Override
		     public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		     }
		     @Override
		     public void onPageSelected(int position) {
		     // The branches differ only in which image gets fillcircle. A position outside 0 to 5
		     // changes nothing.
		     if(position == 0)
		     {
		    	 // The views are looked up again on each selection rather than kept in fields.
		    	 ImageView ki = (ImageView) findViewById(R.id.imageView1); 
		    	 ki.setImageResource(R.drawable.fillcircle);
		    	 ki = (ImageView) findViewById(R.id.imageView2); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView3); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView4); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView5); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView6); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		     }
		     else if(position == 1)
		     {
		    	 ImageView ki = (ImageView) findViewById(R.id.imageView1); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView2); 
		    	 ki.setImageResource(R.drawable.fillcircle);
		    	 ki = (ImageView) findViewById(R.id.imageView3); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView4); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView5); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView6); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		     }
		     else if(position == 2)
		     {
		    	 ImageView ki = (ImageView) findViewById(R.id.imageView1); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView2); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView3); 
		    	 ki.setImageResource(R.drawable.fillcircle);
		    	 ki = (ImageView) findViewById(R.id.imageView4); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView5); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView6); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		     }
		     else if(position == 3)
		     {
		    	 ImageView ki = (ImageView) findViewById(R.id.imageView1); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView2); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView3); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView4); 
		    	 ki.setImageResource(R.drawable.fillcircle);
		    	 ki = (ImageView) findViewById(R.id.imageView5); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView6); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		     }
		     else if(position == 4)
		     {
		    	 ImageView ki = (ImageView) findViewById(R.id.imageView1); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView2); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView3); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView4); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView5); 
		    	 ki.setImageResource(R.drawable.fillcircle);
		    	 ki = (ImageView) findViewById(R.id.imageView6); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		     }
		     else if(position == 5)
		     {
		    	 ImageView ki = (ImageView) findViewById(R.id.imageView1); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView2); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView3); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView4); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView5); 
		    	 ki.setImageResource(R.drawable.emptycircle);
		    	 ki = (ImageView) findViewById(R.id.imageView6); 
		    	 ki.setImageResource(R.drawable.fillcircle);
		     }
		     }

		     @Override
		     public void onPageScrollStateChanged(int state) {
		     }});
	}

	@Override
	public void onBackPressed() 
	{
		// On the first page, back leaves the activity as usual. On any other page it only steps
		// back one page, so back from index 4 lands on index 3.
		if(this.mPager.getCurrentItem() == 0) 
		{
			super.onBackPressed();
		} 
		else
		{
			this.mPager.setCurrentItem(this.mPager.getCurrentItem() - 1);
		}
	}
	
	/**
	 * Closes the wizard; values the dialogs already committed stay saved.
	 */
	public void finishwizard(View v)
	{
		this.finish();
	}

	public void onduration(View v)
	{
		// The dialog opens on the current hour and minute, in 24-hour mode.
		final Calendar c = Calendar.getInstance();
		
		TimePickerDialog timedialog = new TimePickerDialog(this,  new TimePickerDialog.OnTimeSetListener() {

			// Per-dialog flag so that only the first onTimeSet callback acts; a repeated callback
			// cannot write again or advance a second page.
			boolean fired = false;
		    @Override
		    public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		    {
			if(!fired)
			 {
			fired = true;
			// Reads hour and minute from the picker view rather than from the callback arguments.
			String hour = String.valueOf(view.getCurrentHour());
	        String min = String.valueOf(view.getCurrentMinute());
			 
	        // Zero-pads to the same HHmm form the time preference uses, so 14:03 gives "1403".
	        if(Integer.valueOf(hour) < 10)
	            hour = "0" + hour;
	        if(Integer.valueOf(min) < 10)
	            min = "0" + min;
	 
	         String initialValue = hour + min;
	 
	         SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Wizard_Activity.this);
             SharedPreferences.Editor editor = settings.edit();
             editor.putString("ontime", initialValue);
             // commit writes synchronously, so the value is stored before the next page is shown.
             editor.commit();
			// Moves one page forward from wherever the pager is, not to a fixed index.
			Wizard_Activity.this.mPager.setCurrentItem(Wizard_Activity.this.mPager.getCurrentItem() + 1);
			 }
		 }
		 }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		
		timedialog.show();
	}

	/**
	 * Same flow as onduration, but the result is stored under offtime.
	 */
	public void offduration(View v)
	{
		final Calendar c = Calendar.getInstance();
		
		TimePickerDialog timedialog = new TimePickerDialog(this,  new TimePickerDialog.OnTimeSetListener() {

			boolean fired = false;
		    @Override
		    public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		    {
		    	if(!fired)
				 {
				fired = true;
				String hour = String.valueOf(view.getCurrentHour());
		        String min = String.valueOf(view.getCurrentMinute());
				 
		        if(Integer.valueOf(hour) < 10)
		            hour = "0" + hour;
		        if(Integer.valueOf(min) < 10)
		            min = "0" + min;
		 
		         String initialValue = hour + min;
		 
		         SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Wizard_Activity.this);
	             SharedPreferences.Editor editor = settings.edit();
	             editor.putString("offtime", initialValue);
	             editor.commit();
				Wizard_Activity.this.mPager.setCurrentItem(Wizard_Activity.this.mPager.getCurrentItem() + 1);
				 }
		    }
		 }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		
		timedialog.show();
	}
	
	/**
	 * Same flow again, with the start time stored under initialtime.
	 */
	public void chooseinitialtime(View v)
	{
		final Calendar c = Calendar.getInstance();
		
		TimePickerDialog timedialog = new TimePickerDialog(this,  new TimePickerDialog.OnTimeSetListener() {

			boolean fired = false;
		    @Override
		    public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		    {
		    	if(!fired)
				 {
				fired = true;
				String hour = String.valueOf(view.getCurrentHour());
		        String min = String.valueOf(view.getCurrentMinute());
				 
		        if(Integer.valueOf(hour) < 10)
		            hour = "0" + hour;
		        if(Integer.valueOf(min) < 10)
		            min = "0" + min;
		 
		         String initialValue = hour + min;
		       
		         SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Wizard_Activity.this);
                 SharedPreferences.Editor editor = settings.edit();
                 editor.putString("initialtime", initialValue);
                 editor.commit();
				 Wizard_Activity.this.mPager.setCurrentItem(Wizard_Activity.this.mPager.getCurrentItem() + 1);
		 }
		}
		 }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		
		timedialog.show();
	}
	
	/**
	 * Opens a date dialog on the current date. A date earlier than the current moment is saved
	 * under initialdate as dd/MM/yyyy and advances the pager; any other date shows an error and
	 * leaves the page unchanged.
	 */
	public void chooseinitialdate(View v)
	{	
		final Calendar c = Calendar.getInstance();
		
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
		    // Set before the date check, so after a rejected date this dialog's listener ignores
		    // further callbacks. Calling the method again builds a new dialog with a fresh
		    // listener.
		    boolean fired = false;
		    @Override
		    public void onDateSet(DatePicker view, int myear, int monthOfYear, int dayOfMonth) 
		    {
		    	if(!fired)
				{
		    	fired = true;
		    	 // A new Calendar taken at callback time. Since sc is made afterwards with its own
		    	 // time of day, today's date compares equal or later and is rejected.
		    	 Calendar c = Calendar.getInstance();
		          Calendar sc = Calendar.getInstance();
		          sc.set(Calendar.YEAR, view.getYear());
		          sc.set(Calendar.MONTH, view.getMonth());
		          sc.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());
		          // only dates before the current one are accepted
		          if(c.compareTo(sc) > 0){
		              String day = String.valueOf(view.getDayOfMonth());
		              // DatePicker months are zero-based, hence the plus one before padding; month
		              // index 0 becomes "01".
		              String month = String.valueOf(view.getMonth() + 1);
		              String year = String.valueOf(view.getYear());
		 
		              if(view.getDayOfMonth() < 10)
		                  day = "0" + day;
		              if(view.getMonth() + 1 < 10)
		                  month = "0" + month;
		 
		              String initialValue = day + "/" + month + "/" + year;
			       
		              SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Wizard_Activity.this);
		              SharedPreferences.Editor editor = settings.edit();
		              editor.putString("initialdate", initialValue);
		              editor.commit();
				      Wizard_Activity.this.mPager.setCurrentItem(Wizard_Activity.this.mPager.getCurrentItem() + 1);
		          }else{ /*
		                 * date is not before the current one
		                 * -> don't persist, show an error dialog
		                 */
		          	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Wizard_Activity.this);
		      		alertDialogBuilder.setTitle(Wizard_Activity.this.getResources().getString(R.string.error));
		      		alertDialogBuilder
		      			.setMessage(Wizard_Activity.this.getResources().getString(R.string.errordatesetting))
		      			.setCancelable(false)
		      			.setNegativeButton(Wizard_Activity.this.getResources().getString(R.string.dismiss),new DialogInterface.OnClickListener() {
		      				public void onClick(DialogInterface dialog,int id) {
		      					dialog.cancel();
		      				}
		      			  });
		      		AlertDialog alertDialog = alertDialogBuilder.create();
		 
		              alertDialog.show();
		          }
		    }
		}
		    }, year, month, day);
		// The title and the negative button label are fixed text, not string resources.
		mDatePicker.setTitle("Select Date");
		// The empty listener still gives the dialog a Cancel button, which closes it without
		// saving.
		mDatePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
		mDatePicker.show();
	}

	/**
	 * Advances one page from the welcome screen.
	 */
	public void welcomenext(View v)
	{
		this.mPager.setCurrentItem(this.mPager.getCurrentItem() + 1);
	}
	
	/**
	 * The jump handlers use zero-based indices, so move6 opens the sixth page at index 5.
	 */
	public void move6(View v)
	{
		this.mPager.setCurrentItem(5);
	}
	public void move5(View v)
	{
		this.mPager.setCurrentItem(4);
	}
	public void move4(View v)
	{
		this.mPager.setCurrentItem(3);
	}
	public void move3(View v)
	{
		this.mPager.setCurrentItem(2);
	}
	public void move2(View v)
	{
		this.mPager.setCurrentItem(1);
	}
	public void move1(View v)
	{
		this.mPager.setCurrentItem(0);
	}
	
	/**
	 * A simple pager adapter that represents the 6 wizard page fragments, in sequence.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter 
	{
	/**
	 * Builds fresh fragments on demand and leaves it to the state adapter to keep or destroy them.
	 */
	public ScreenSlidePagerAdapter(FragmentManager fm) 
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
		// Page order is welcome, initial date, initial time, on duration, off duration, finish.
		// Any position from 5 up yields the finish page.
		return position == 0 ? new Welcome_Wizard() : position == 1 ? new InitialDate_Wizard() : position == 2 ? new InitialTime_Wizard() : position == 3 ? new Onduration_Wizard() : position == 4 ? new Offduration_Wizard() : new finish_Wizard();
	}

	@Override
	public int getCount() 
	{
		// Must agree with the six branches in getItem and the six indicator images.
		return NUM_PAGES;
	}
	}
}
