/*
 * Stand-in for the ad SDK's banner view: the ad service is not rebuilt here. It is a View that
 * shows nothing and takes no touch; loading and destroying an ad do nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setVisibility(View.GONE);
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}
}
