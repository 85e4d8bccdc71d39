// Stand-in for AdMob's ad request: it carries nothing, as the stand-in banner fetches nothing.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
