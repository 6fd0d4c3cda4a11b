package com.calrevia.gazaelectricitycuts.Wizard;

import com.calrevia.gazaelectricitycuts.R;

/** Wizard page: how long the electricity stays on (onduration). */
public class Onduration_Wizard extends WizardPage {
	public Onduration_Wizard() {
		super(R.layout.wizard_onduration);
	}
}
