package net.nend.android;

enum au_2 {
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

	private String e;
	/**
	 * Each constant keeps its fixed key string, which a() returns unchanged.
	 */
	au_2(String key) {this.e = key;}
	
	/**
	 *	Returns the key value.
	 * @return String key value
	 */
	final String a(){
		return this.e;
	}
}
