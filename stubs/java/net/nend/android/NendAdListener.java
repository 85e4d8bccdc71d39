// Stand-in for the nend banner listener: the one event the stand-in banner sends.
package net.nend.android;

public interface NendAdListener {
	void onReceiveAd(NendAdView adView);
}
