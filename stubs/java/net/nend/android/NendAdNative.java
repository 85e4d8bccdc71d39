// Stand-in for a nend native ad: the label the stand-in client writes into the bound views.
package net.nend.android;

public class NendAdNative {
	public enum AdvertisingExplicitly {
		AD("広告");

		final String text;

		AdvertisingExplicitly(String text) {
			this.text = text;
		}
	}

	final String label = "nend";
}
