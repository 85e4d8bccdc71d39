// Stand-in for the nend native-ad client: fills the bound views with a plain "nend" label and
// colour blocks, then tells the listener that the ad arrived and was shown.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class NendAdNativeClient {
	public enum NendError {
		;

		public String getMessage() {
			return name();
		}
	}

	private NendAdNativeListener mListener;

	public NendAdNativeClient(Context context, int spotId, String apiKey) {
	}

	public void setListener(NendAdNativeListener listener) {
		mListener = listener;
	}

	public void loadAd(View view, NendAdNativeViewBinder binder) {
		final NendAdNative ad = new NendAdNative();
		for (int id : binder.textIds) {
			((TextView) view.findViewById(id)).setText(ad.label);
		}
		((TextView) view.findViewById(binder.prId)).setText(binder.explicitly.text);
		view.findViewById(binder.adImageId).setBackgroundColor(Color.rgb(0, 153, 102));
		view.findViewById(binder.logoImageId).setBackgroundColor(Color.GRAY);
		// The listener is set after loadAd, so the events go out once the caller returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onReceiveAd(ad, null);
					mListener.onDisplayAd(true);
				}
			}
		});
	}
}
