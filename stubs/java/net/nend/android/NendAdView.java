// Stand-in for the nend banner view: a plain box labelled "nend" that loads nothing and tells
// its listener that the ad arrived.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class NendAdView extends TextView {
	private static final String LABEL = "nend";

	private NendAdListener mListener;

	public NendAdView(Context context, int spotId, String apiKey, boolean adjustSize) {
		super(context);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 153, 102));
		setMinHeight(50);
		setMinWidth(320);
	}

	public void setListener(NendAdListener listener) {
		mListener = listener;
	}

	public void removeListener() {
		mListener = null;
	}

	public void loadAd() {
		setText(LABEL);
		if (mListener != null) {
			mListener.onReceiveAd(this);
		}
	}

	public void pause() {
		setText(LABEL + " (paused)");
	}

	public void resume() {
		setText(LABEL);
	}
}
