/*
 * First wizard page, which inflates the welcome layout through WizardPage.
 */
package com.calrevia.gazaelectricitycuts.Wizard;

import com.calrevia.gazaelectricitycuts.R;

/** Wizard page: welcome (welcomenext). */
public class Welcome_Wizard extends WizardPage {
	public Welcome_Wizard() {
		super(R.layout.wizard_welcome);
	}
}
