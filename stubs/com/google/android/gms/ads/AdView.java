/*
 * Stand-in for the ad service's banner view, which no registry here serves: a layout can hold
 * it, and loadAd takes the request and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		// no ad service here: nothing is fetched or shown
	}
}
