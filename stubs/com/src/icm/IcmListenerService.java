// Replacement for the ICM SDK's IcmListenerService (the SDK is not served here): the push service starts
// it with a message in the intent's extras, and it hands the message's details to processIcmMessage().
package com.src.icm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;

public abstract class IcmListenerService extends Service {

	private static final String TAG = "IcmListenerService";

	public abstract void processIcmMessage(String from, MessageDetails messageDetails, Bundle data);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle data = intent == null ? null : intent.getExtras();
		if (data != null) {
			try {
				processIcmMessage(data.getString(MessageDetails.FROM), new MessageDetails(data), data);
			} catch (JSONException e) {
				Log.e(TAG, "onStartCommand(): " + e, e);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
