package net.nend.android;

enum NendAdViewAttribute {
	/**
	 * Spot identification number.
	 *
	 */
	SPOT_ID("NendSpotId"),
	/**
	 * API Key. 
	 *
	 */
	API_KEY("NendApiKey"),
	/**
	 * Flag to alarm stock fill regular.
	 *
	 */
	RELOADABLE("NendReloadable"),
	/**
	 * Flag to adjust an advertisement size to device resolution.
	 *
	 */
	ADJUST_SIZE("NendAdjustSize");

	private String key;
	/**
	 * Each constant keeps its fixed key string, which getKey() returns unchanged.
	 */
	NendAdViewAttribute(String key) {this.key = key;}
	
	/**
	 *	Returns the key value.
	 * @return String key value
	 */
	final String getKey(){
		return this.key;
	}
}
