package com.calrevia.gazaelectricitycuts;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Started on boot; it launches TimeService unless an instance is already running.
 */
public class BootReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		//I need to know if the service is running or not, so do this...
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean serv=false;
		// Scans every running service and matches TimeService by its full class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		    if (TimeService.class.getName().equals(service.service.getClassName())) {
		    	serv=true;
		    }
		}
		if(!serv){//means that we need to start the service
			Intent serviceIntent = new Intent(context, TimeService.class);
			context.startService(serviceIntent);
		}
	}
}
