package jp.welnotec.kaihoukareshi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

/**
 * The app's start: builds the shared screen stack into contentroot, sets up fonts, sounds and
 * banners, and shows the title. Back goes to the screen on top unless the back key is locked.
 */
public class MainActivity extends Activity implements NendAdListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		MyGlobal.initDisplayParam(this);
		MyGlobal.init(this);
		((FrameLayout) findViewById(R.id.contentroot)).addView(MyGlobal.getContentView());
		MyGlobal.initfont(this);
		MyGlobal.initSound();
		// Banners rotate among the three services; interstitials show half the time; the native
		// ad and the official banner are on.
		MyGlobal.setupAd(this, -2, 0.4, 0.3, 0.3, 0.5, 1.0, 1, 1.0);
		MyGlobal.getRootViewController().initView(new Title(this));
	}

	@Override
	public void onBackPressed() {
		if (!MyGlobal.islockBackKey()) {
			MyGlobal.getRootViewController().getCurrentView().requestBack();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MySounds.pause();
		MyGlobal.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MySounds.resume(this);
		MyGlobal.resume();
	}

	@Override
	protected void onDestroy() {
		MyGlobal.destroy();
		MySounds.destroy();
		super.onDestroy();
	}

	public void onReceiveAd(NendAdView adView) {
		MyLog.D("nend banner received");
	}
}
