/*
 * Redraws the main screen when its broadcast arrives. It lets MainActivity.TimeChange update the
 * progress wheel and text, then sets the layout background to the on or off drawable according to
 * MainActivity.checkelec. The views come through the constructor, so each instance drives one
 * screen's layout.
 */
package com.calrevia.gazaelectricitycuts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class receiver extends BroadcastReceiver{
	
	RelativeLayout relative;
	ProgressWheel pw;
	TextView txt;
	public receiver(ProgressWheel pww, RelativeLayout rel, TextView tx){
		pw = pww;
		relative = rel;
		txt = tx;
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("QEQWE", "ASDASDASD");
		MainActivity.TimeChange(pw, context, txt);
		//update the RelativeLayout background at the same time as progress bar
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
	        if(MainActivity.checkelec){
	        	relative.setBackground(context.getResources().getDrawable(R.drawable.elecon));
	        }else{
	        	relative.setBackground(context.getResources().getDrawable(R.drawable.elecoff));
	        }
		}else{
			if(MainActivity.checkelec){
				relative.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.elecon));
	        }else{
	        	relative.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.elecoff));
	        }
		}
	}
}
