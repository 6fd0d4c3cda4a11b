package com.calrevia.gazaelectricitycuts.Wizard;

import com.calrevia.gazaelectricitycuts.R;

/** Wizard page: the initial date (chooseinitialdate). */
public class InitialDate_Wizard extends WizardPage {
	public InitialDate_Wizard() {
		super(R.layout.wizard_initialdate);
	}
}
