// Stand-in for the nend interstitial: a plain dialog labelled "nend" with a close button.
package net.nend.android;

import android.app.Activity;
import android.app.AlertDialog;

public final class NendAdInterstitial {
	private NendAdInterstitial() {
	}

	public static void showAd(Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage("nend interstitial")
				.setPositiveButton("閉じる", null)
				.show();
	}
}
