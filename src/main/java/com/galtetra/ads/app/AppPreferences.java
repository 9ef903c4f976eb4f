package com.galtetra.ads.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * This is to show how values can be stored in Shared Preferences and how if any
 * extra data associated with notification can be used in application.
 * 
 * Here we will store Blob ID, Blob Local File Path and Blob Type in
 * SharedPreference
 */
public class AppPreferences {
	// Objects related to shared preferences
	private static SharedPreferences sharedPref;

	// File to store the blob information
	private final String PREF_FILE_NAME = "com.src.InnateApps.AppPreferences";

	// Constants for different shared preference values
	private final String SN_BLOB_ID = "BlobId";
	private final String SN_BLOB_FILE_PATH = "BlobFilePath";
	private final String SN_BLOB_CONTENT_TYPE = "BlobContentType";

	// Indicates that no blob is stored
	protected final static int NO_BLOB = -1;

	// Constants for Log messages
	private final String TAG = "AppPreferences";

	/**
	 * Constructor - Initializes the preferences
	 * 
	 * @param ctx
	 *            : Context of the application or Activity. (It can be
	 *            ApplicaitonContext)
	 */
	AppPreferences(Context ctx) {
		if (ctx != null) {
			sharedPref = ctx.getSharedPreferences(PREF_FILE_NAME,
					Context.MODE_PRIVATE);
		}
	}

	// ------------------ BLOB ID -----------------------

	/*
	 * 
	 * All functions related to Blob Id
	 */

	// Save the passed blob ID to shared preference
	protected void saveBlobID(int blobID) {
		try {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt(SN_BLOB_ID, blobID);
			editor.commit();
		} catch (Exception e) {
			Log.e(TAG, "saveBlobID(): " + e, e);
		}
	}

	// Returns saved blob ID stored in SharedPreferences
	protected int getBlobID() {
		return sharedPref.getInt(SN_BLOB_ID, NO_BLOB);
	}

	// ------------------ BLOB FILE PATH -----------------------
	/*
	 * 
	 * All functions related to Blob Filepath
	 */
	// Saves blob file path in SharedPreferences, which can be used to check if
	// any blob message was received
	// and saved. When user wants to show it again, he just need to load the
	// file using this file path in any image/WebView
	protected void saveBlobFilePath(String blobFilePath) {
		try {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(SN_BLOB_FILE_PATH, blobFilePath);
			editor.commit();
		} catch (Exception e) {
			Log.e(TAG, "saveBlobFilePath(): " + e, e);
		}
	}

	// Return the blob file path stored in SharedPreferences
	protected String getBlobFilePath() {
		return sharedPref.getString(SN_BLOB_FILE_PATH, "");
	}

	// ------------------ BLOB CONTENT TYPE -----------------------
	/*
	 * 
	 * All functions related to Content Type of Blob (an image type or
	 * text/html).
	 */

	// Save Blob Type; It helps to find later how to use this blob; after
	// downloading
	protected void saveBlobContentType(String blobContentType) {
		try {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(SN_BLOB_CONTENT_TYPE, blobContentType);
			editor.commit();
		} catch (Exception e) {
			Log.e(TAG, "saveBlobContentType(): " + e, e);
		}
	}

	// Get saved BlobType in SharedPreferences
	protected String getBlobContentType() {
		return sharedPref.getString(SN_BLOB_CONTENT_TYPE, "");
	}

}
