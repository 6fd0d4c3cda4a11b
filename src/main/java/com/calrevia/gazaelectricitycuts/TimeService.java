package com.calrevia.gazaelectricitycuts;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

public class TimeService extends Service{
	private final IBinder mBinder = new MyBinder();
	private TimeChangeReceiver mReceiver;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// ACTION_TIME_TICK arrives only at receivers registered in code, once per minute. A later
		// start keeps the receiver that the first one registered.
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		if (mReceiver == null) {
			mReceiver = new TimeChangeReceiver();
			registerReceiver(mReceiver, filter);
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}
	
	public class MyBinder extends Binder {
		TimeService getService(){
			return TimeService.this;
		}
	}
}
