/*
 * Shows the settings screen by putting a new SettingsFragment, built with this activity, in place
 * of the window's content view on creation.
 */
package com.calrevia.gazaelectricitycuts.Settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts SettingsFragment, which shows the preferences of R.xml.settings_activity.
 */
public class SettingsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment(this)).commit();
	}
}
