/*
 * Maps each recommendation mode to the string code sent as recommendationType.
 * GetRecommendedProducts falls back to C2CCF when no type is given.
 */
package com.draratro.snei.np.nativeclient.api;

public enum RecommendationType {
	
	/** Content-to-Content Collaborative Filtering **/
	C2CCF("1"),		
	/** User-to-Content Collaborative Filtering **/
	U2CCF("2");
	
	private String type = null;
	
	private RecommendationType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
}
