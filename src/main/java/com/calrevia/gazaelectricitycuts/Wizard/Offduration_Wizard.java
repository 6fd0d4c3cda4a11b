package com.calrevia.gazaelectricitycuts.Wizard;

import com.calrevia.gazaelectricitycuts.R;

/** Wizard page: how long the outage lasts (offduration). */
public class Offduration_Wizard extends WizardPage {
	public Offduration_Wizard() {
		super(R.layout.wizard_offduration);
	}
}
