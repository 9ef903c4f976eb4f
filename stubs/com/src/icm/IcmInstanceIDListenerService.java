// Replacement for the ICM SDK's IcmInstanceIDListenerService (the SDK is not served here): started when
// the push service says the token was refreshed, it registers this device anew for getSenderId().
package com.src.icm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

public abstract class IcmInstanceIDListenerService extends Service {

	public abstract String getSenderId();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String senderID = getSenderId();
		final String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		new Thread(new Runnable() {
			@Override
			public void run() {
				new IcmServicesHelper().registerDevice(senderID, deviceID);
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
