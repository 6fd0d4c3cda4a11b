package com.calrevia.gazaelectricitycuts.Wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A wizard page that shows one layout; its button calls the Wizard_Activity method for the step.
 */
public class WizardPage extends Fragment {
	private final int layout;

	WizardPage(int layout) {
		this.layout = layout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(layout, container, false);
	}
}
