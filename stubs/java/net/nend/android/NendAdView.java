// Stand-in for the nend banner view: a plain 320 x 50 dp box labelled "nend" that loads
// nothing and tells its listener that the ad arrived.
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
		float density = context.getResources().getDisplayMetrics().density;
		setMinHeight((int) (50 * density));
		setMinWidth((int) (320 * density));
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
