// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest: an empty request that no stand-in ever sends.
 */
public final class AdRequest {

	private AdRequest() {
	}

	/**
	 * Stand-in for AdRequest.Builder: builds an empty request.
	 */
	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
