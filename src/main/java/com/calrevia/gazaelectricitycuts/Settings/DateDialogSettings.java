/*
 * Dialog preference that lets the user pick a past date and stores it as a dd/MM/yyyy string.
 * onSetInitialValue loads the stored or default text into initialValue, and onBindDialogView
 * parses that text into the DatePicker each time the dialog opens. onClick writes the picked date
 * back only when it is earlier than the current moment; otherwise it shows an error dialog and
 * stores nothing. Because initialValue is shared across these steps, a newly saved date is what
 * the picker shows the next time it opens.
 */
package com.calrevia.gazaelectricitycuts.Settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.calrevia.gazaelectricitycuts.R;

import java.util.Calendar;

public class DateDialogSettings extends DialogPreference{

  /**
   * Last known value in dd/MM/yyyy form. It stays null until onSetInitialValue runs, and while it
   * is null the picker keeps its own date.
   */
  String initialValue;

  DatePicker picker;
  Context con;

  public DateDialogSettings(Context context, AttributeSet attrs) {
    super(context, attrs);
    con = context;
  }

  @Override
  protected void onBindDialogView(View view) {
      super.onBindDialogView(view);
      picker = (DatePicker) view
              .findViewById(R.id.datePicker1);
 
      if (initialValue != null) {
          // Splits the dd/MM/yyyy text and takes one less for the month because DatePicker months
          // are zero-based, so "07/09/..." opens on day 7, month index 8. Text without three
          // slash-separated numbers throws here.
          picker.init(Integer.valueOf(initialValue.split("/")[2]), // year
                  Integer.valueOf(initialValue.split("/")[1]) - 1,         // month
                  Integer.valueOf(initialValue.split("/")[0]), // day of month
                  null);
      }

  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    super.onClick(dialog, which);

       /*
       * if ok is pressed and the picked date is before the current
       * date -> persist the date as dd/MM/yyyy.
       */
    if (which == DialogInterface.BUTTON_POSITIVE) {
 
          // c is created before sc, and sc keeps its own later time of day. Picking today's date
          // therefore gives sc at or after c and is rejected, so only dates from the day before
          // back pass.
          Calendar c = Calendar.getInstance();
          Calendar sc = Calendar.getInstance();
          sc.set(Calendar.YEAR, picker.getYear());
          sc.set(Calendar.MONTH, picker.getMonth());
          sc.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
          if(c.compareTo(sc) > 0){
              String day = String.valueOf(picker.getDayOfMonth());
              String month = String.valueOf(picker.getMonth() + 1);
              String year = String.valueOf(picker.getYear());
 
              // Zero-pads day and month so the text always matches the layout the bind step
              // splits; day 3 with month index 1 becomes "03/02/".
              if(picker.getDayOfMonth() < 10)
                  day = "0" + day;
              if(picker.getMonth() + 1 < 10)
                  month = "0" + month;
 
              initialValue = day + "/" + month + "/" + year;
              // Persists first, then passes the same string to any change listener.
              persistString(initialValue);
              callChangeListener(initialValue);
 
          }else{ /*
                 * date is not before the current one
                 * -> don't persist, show an error dialog
                 */
          	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);
      		alertDialogBuilder.setTitle(con.getResources().getString(R.string.error));
      		alertDialogBuilder
      			.setMessage(con.getResources().getString(R.string.errordatesetting))
      			.setCancelable(false)
      			.setNegativeButton(con.getResources().getString(R.string.dismiss),new DialogInterface.OnClickListener() {
      				public void onClick(DialogInterface dialog,int id) {
      					dialog.cancel();
      				}
      			  });
      		AlertDialog alertDialog = alertDialogBuilder.create();
 
              alertDialog.show();
          }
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
    return a.getString(index);
  }

}
