package com.calrevia.gazaelectricitycuts.Settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.calrevia.gazaelectricitycuts.R;

/**
 * Shows the preferences of R.xml.settings_activity without fragments, as API 10 and older need.
 */
public class SettingsActivityV10 extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_activity);
	}
}
