// Stand-in for the AdMob banner view: a plain box labelled "AdMob" that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private static final String LABEL = "AdMob";

	public AdView(Context context) {
		super(context);
		setText(LABEL);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(66, 133, 244));
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
	}

	/**
	 * Here loadAd fetches nothing and only resets the label, unlike AdMob's view, which requests
	 * an ad.
	 */
	public void loadAd(AdRequest request) {
		setText(LABEL);
	}

	public void pause() {
		setText(LABEL + " (paused)");
	}

	public void resume() {
		setText(LABEL);
	}

	public void destroy() {
		setText(null);
	}
}
