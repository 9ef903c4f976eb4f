package com.galtetra.ads.app;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.src.icm.BlobInfo;
import com.src.icm.IcmListenerService;
import com.src.icm.IcmServicesHelper;
import com.src.icm.MessageDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class AppGcmListenerService extends IcmListenerService {
	
	private final String TAG = "AppGcmListenerService";
	protected final static String NOTIFICATION_TITLE_TAG = "title";
	protected final static String NOTIFICATION_DESCRIPTION_TAG = "description";
	
	@Override
	public void processIcmMessage(String from, MessageDetails messageDetails, Bundle data) {
		try {
			if (messageDetails != null) {
				/*
				 * An IcmMessage carries the ICM message text, an optional action URL
				 * to open when the notification is clicked, and optional blobs.
				 */
				String actionURL = messageDetails.getActionURL();
				String message = messageDetails.getICMMessage();
				
				String notificationTitle = "";
				String notificationDescription = "";
				String notificationClickURL = "";
				int blobID = AppPreferences.NO_BLOB;
				
				// Check and handle ICM Message
				if (!TextUtils.isEmpty(message)) {
					// Message is expected to be a JSON object containing title and description;
					// otherwise the whole message is used as title
					try {
						JSONObject notificationJSON = new JSONObject(message);
						notificationTitle = notificationJSON.optString(NOTIFICATION_TITLE_TAG);
						notificationDescription = notificationJSON.optString(NOTIFICATION_DESCRIPTION_TAG);
					} catch (Exception e) {
						notificationTitle = message;
					}
				}
				
				// Check Action URL
				if (!TextUtils.isEmpty(actionURL)) {
					notificationClickURL = actionURL;
				}
				
				// Check if any Blob Available for this message
				if (messageDetails.getTotalBlobs() > 0) {
					/*
					 * Only the first blob associated with the message is used.
					 * Its type is taken from getFileType() and its content is
					 * downloaded from the URL given by getFileURL().
					 */
					ArrayList<BlobInfo> allBlobs = messageDetails.getBlobsAL();
					if (allBlobs != null) {
						BlobInfo tempBlobInfo = allBlobs.get(0);
						blobID = tempBlobInfo.getBlobID();
						AppPreferences appPreferences = new AppPreferences(this);
						// Save the Blob ID locally
						appPreferences.saveBlobID(blobID);
						
						// Start downloading the blob in extra thread
						appPreferences.saveBlobFilePath("");
						downloadBlobContent(blobID, tempBlobInfo.getFileType(), appPreferences);
					}
				}
				if (blobID == AppPreferences.NO_BLOB) {
					Utilities.showNotification(this, notificationTitle, notificationDescription, notificationClickURL, MainActivity.class);
				} else {
					Utilities.showNotification(this, notificationTitle, notificationDescription, blobID+"", CustomInterstitialAdScreen.class);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "processIcmMessage(): "+e.toString(), e);
		}
	}
	
	private void downloadBlobContent(final int blobID, final String blobContentType, final AppPreferences appPreferences) {
		try {
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						IcmServicesHelper icmServicesHelper = new IcmServicesHelper();
						BlobInfo blobInfo = icmServicesHelper.getBlobInfo(MainActivity.ApiID, "YOUR_ACCESS_KEY", "YOUR_SECRET_KEY", blobID);
						String filePath;
						if (blobContentType.toLowerCase(Locale.ENGLISH).startsWith(MainActivity.IMAGE_CONTENT_TYPE)) {
							filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+MainActivity.APP_DIRECTORY_NAME+File.separator+MainActivity.BLOB_IMAGE_FILE_NAME;
							appPreferences.saveBlobContentType(blobContentType.toLowerCase(Locale.ENGLISH));
						} else if (blobContentType.toLowerCase(Locale.ENGLISH).equals(MainActivity.HTML_CONTENT_TYPE)) {
							filePath = AppGcmListenerService.this.getFilesDir().getAbsolutePath()+File.separator+MainActivity.APP_DIRECTORY_NAME+File.separator+MainActivity.BLOB_HTML_FILE_NAME;
							appPreferences.saveBlobContentType(blobContentType.toLowerCase(Locale.ENGLISH));
						} else {
							// Unsupported content type: forget the blob
							appPreferences.saveBlobID(AppPreferences.NO_BLOB);
							return;
						}
						boolean result = icmServicesHelper.downloadAndSave(blobInfo.getFileURL(), filePath);
						
						if (result) {
							// Download and save is success
							appPreferences.saveBlobFilePath(filePath);
						}
					} catch (Exception e) {
						Log.e(TAG, "downloadBlobContent() run(): "+e.toString(), e);
					}
				}
			});
			t.start();
		} catch (Exception e) {
			Log.e(TAG, "downloadBlobContent(): "+e.toString(), e);
		}
	}
}
