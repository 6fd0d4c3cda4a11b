/*
 * Preference screen built from the settings XML that applies a chosen app language at once. The
 * Context given to the constructor serves as the hosting Activity for the slide transition and as
 * the source of the Resources whose locale is changed. When the applang list changes, its new
 * value becomes the default Locale and the hosting activity is finished.
 */
package com.calrevia.gazaelectricitycuts.Settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.calrevia.gazaelectricitycuts.R;

import java.util.Locale;

@SuppressLint({ "NewApi", "ValidFragment" })
public class SettingsFragment extends PreferenceFragment {
	
	Context mContext;
	
	public SettingsFragment(Context context) {
		mContext = context;
    }
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ((Activity) mContext).overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	    addPreferencesFromResource(R.xml.settings_activity);

	    ListPreference listPreference = (ListPreference) findPreference("applang");
	    listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	        @Override
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	            PreferenceManager.getDefaultSharedPreferences(mContext);

	            String languageToLoad  = String.valueOf(newValue);
	            // The list value is used directly as the language code for the new Locale.
	            Locale locale = new Locale(languageToLoad); 
	            Locale.setDefault(locale);
	            Configuration config = new Configuration();
	            config.locale = locale;
	            // Updates the configuration of the stored context's resources. Returning true
	            // afterwards lets the list preference save the new code.
	            mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
	            getActivity().finish();
	            return true;
	        }
	    });
	}
}
