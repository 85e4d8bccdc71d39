// Stand-in for the nend native-ad listener, with the events the app handles.
package net.nend.android;

public interface NendAdNativeListener {
	void onReceiveAd(NendAdNative ad, NendAdNativeClient.NendError nendError);

	void onClick(NendAdNative ad);

	void onDisplayAd(Boolean result);
}
