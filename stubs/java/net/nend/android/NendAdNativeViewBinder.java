// Stand-in for the nend native-ad binder: the view ids the stand-in client fills.
package net.nend.android;

/**
 * build() copies the builder's ids and gathers the five text ids into textIds; any id never set
 * stays 0.
 */
public final class NendAdNativeViewBinder {
	final int adImageId;
	final int logoImageId;
	final int[] textIds;
	final int prId;
	final NendAdNative.AdvertisingExplicitly explicitly;

	private NendAdNativeViewBinder(Builder b) {
		adImageId = b.adImageId;
		logoImageId = b.logoImageId;
		textIds = new int[] {b.titleId, b.contentId, b.promotionUrlId, b.promotionNameId, b.actionId};
		prId = b.prId;
		explicitly = b.explicitly;
	}

	public static final class Builder {
		private int adImageId, logoImageId, titleId, contentId, prId, promotionUrlId, promotionNameId, actionId;
		private NendAdNative.AdvertisingExplicitly explicitly;

		public Builder adImageId(int id) { adImageId = id; return this; }
		public Builder logoImageId(int id) { logoImageId = id; return this; }
		public Builder titleId(int id) { titleId = id; return this; }
		public Builder contentId(int id) { contentId = id; return this; }
		public Builder prId(int id, NendAdNative.AdvertisingExplicitly e) { prId = id; explicitly = e; return this; }
		public Builder promotionUrlId(int id) { promotionUrlId = id; return this; }
		public Builder promotionNameId(int id) { promotionNameId = id; return this; }
		public Builder actionId(int id) { actionId = id; return this; }

		public NendAdNativeViewBinder build() {
			return new NendAdNativeViewBinder(this);
		}
	}
}
