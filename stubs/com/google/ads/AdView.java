/*
 * Stand-in for the ad SDK's banner view: the ad service is not rebuilt here. It is a View that
 * shows nothing and takes no touch; it only keeps the request it was given until destroyed.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	private AdRequest request;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setVisibility(View.GONE);
	}

	public void loadAd(AdRequest adRequest) {
		request = adRequest;
	}

	public void destroy() {
		request = null;
	}
}
