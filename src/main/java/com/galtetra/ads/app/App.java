/*
 * Application class that only defers startup to IcmApp's own onCreate.
 */
package com.galtetra.ads.app;

import com.src.icm.IcmApp;

public class App extends IcmApp {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
