package com.galtetra.ads.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.src.icm.IcmServicesHelper;

/**
 * Helpers shared by the screens and the ICM services: notifications, the browser,
 * the device ID and the registration of this device with the ICM server.
 */
class Utilities {
	
	private final static String TAG = "Utilities";
	
	// Channel on which the ICM notifications are posted
	private final static String NOTIFICATION_CHANNEL_ID = "IcmMessages";
	
	// Post a notification; tapping it opens the passed screen with clickValue in its extras
	protected static void showNotification(Context context, String title, String description, String clickValue, Class<?> screen) {
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			
			Intent screenIntent = new Intent(context, screen);
			screenIntent.putExtra(MainActivity.NOTIFICATION_CLICK_URL_BUNDLE_TAG, clickValue);
			screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A different id for each notification, so that each one keeps its own click value
			int notificationID = (int) System.currentTimeMillis();
			PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, screenIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
			Notification notification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
					.setSmallIcon(R.drawable.notification_icon)
					.setContentTitle(title)
					.setContentText(description)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true)
					.build();
			notificationManager.notify(notificationID, notification);
		} catch (Exception e) {
			Log.e(TAG, "showNotification(): " + e.toString(), e);
		}
	}
	
	// Open the passed URL in the browser
	protected static void openURLInBrowser(String url, Context context) {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(browserIntent);
		} catch (Exception e) {
			Log.e(TAG, "openURLInBrowser(): " + e.toString(), e);
		}
	}
	
	// Unique ID of this device
	protected static String getUniqueDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/*
	 * Register this device with the ICM server in an extra thread. Only when a token
	 * comes back is the flag that MainActivity reads set, so later launches do not
	 * register again; when the server cannot be reached the next launch tries again.
	 */
	protected static void getGCMRegistrationToken(Context context) {
		final Context appContext = context.getApplicationContext();
		try {
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String token = new IcmServicesHelper().registerDevice(MainActivity.GCM_SENDER_ID, getUniqueDeviceID(appContext));
						if (!TextUtils.isEmpty(token)) {
							SharedPreferences pref = appContext.getSharedPreferences(MainActivity.PREFRENCE_FILE_NAME, Context.MODE_PRIVATE);
							pref.edit().putBoolean(MainActivity.SN_IS_GCM_REG_ID_SENT_TO_SERVER, true).commit();
						}
					} catch (Exception e) {
						Log.e(TAG, "getGCMRegistrationToken() run(): " + e.toString(), e);
					}
				}
			});
			t.start();
		} catch (Exception e) {
			Log.e(TAG, "getGCMRegistrationToken(): " + e.toString(), e);
		}
	}
}
