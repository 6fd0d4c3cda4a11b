package com.calrevia.gazaelectricitycuts.Wizard;

import com.calrevia.gazaelectricitycuts.R;

/** Wizard page: the end (finishwizard). */
public class finish_Wizard extends WizardPage {
	public finish_Wizard() {
		super(R.layout.wizard_finish);
	}
}
