/*
 * Dialog preference that picks a time of day in 24-hour mode and stores it as a four-digit HHmm
 * string. onSetInitialValue fills initialValue from storage or from the XML default.
 * onBindDialogView splits that text into hour and minute for the TimePicker, and a positive click
 * zero-pads both parts and persists them.
 */
package com.calrevia.gazaelectricitycuts.Settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.calrevia.gazaelectricitycuts.R;

public class TimeDialogSettings extends DialogPreference {
	 
	    String initialValue;
	    TimePicker picker;
	    Context con;
	 
	    public TimeDialogSettings(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        con = context;
	    }
	 
	    @Override
	    protected void onBindDialogView(View view) {
	        super.onBindDialogView(view);
	        picker = (TimePicker) view
	                .findViewById(R.id.timePicker1);
	 
	        picker.setIs24HourView(true);
	 
	        if (initialValue != null) {
	            // The first two characters are the hour and the rest the minute, so "0705" shows
	            // 07:05. Text shorter than two characters throws here.
	            picker.setCurrentHour(Integer.valueOf(initialValue.substring(0, 2)));
	            picker.setCurrentMinute(Integer.valueOf(initialValue.substring(2)));
	        }
	    }
	 
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        super.onClick(dialog, which);
	        
	        if(which == DialogInterface.BUTTON_POSITIVE){
	 
	            String hour = String.valueOf(picker.getCurrentHour());
	            String min = String.valueOf(picker.getCurrentMinute());
	 
	            // Padding keeps the stored string four characters long, so 9:5 becomes "0905",
	            // matching the split in onBindDialogView.
	            if(Integer.valueOf(hour) < 10)
	                hour = "0" + hour;
	            if(Integer.valueOf(min) < 10)
	                min = "0" + min;
	 
	            initialValue = hour + min;
	 
	            persistString(initialValue);
	            callChangeListener(initialValue);
	        }
	    }
	 
	    @Override
	    protected void onSetInitialValue(boolean restorePersisted,
	            Object defaultValue) {
	        if (restorePersisted) {
	            initialValue = getPersistedString(String.valueOf(defaultValue));
	        } else {
	            initialValue = String.valueOf(defaultValue);
	        }
	 
	    }
	 
	    @Override
	    protected Object onGetDefaultValue(TypedArray a, int index) {
	 
	        // Reads the XML default as an integer, or 1 when none is set; onSetInitialValue then
	        // turns it into text with String.valueOf.
	        return a.getInt(index, 1);
	    }
 
}
