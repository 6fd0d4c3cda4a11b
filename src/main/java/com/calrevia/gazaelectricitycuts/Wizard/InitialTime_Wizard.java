package com.calrevia.gazaelectricitycuts.Wizard;

import com.calrevia.gazaelectricitycuts.R;

/** Wizard page: the initial time (chooseinitialtime). */
public class InitialTime_Wizard extends WizardPage {
	public InitialTime_Wizard() {
		super(R.layout.wizard_initialtime);
	}
}
