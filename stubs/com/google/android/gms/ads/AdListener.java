// Stand-in for the ads SDK's AdListener (the real SDK is not served here): empty callbacks to override.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
