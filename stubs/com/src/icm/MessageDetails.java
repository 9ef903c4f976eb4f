// Replacement for the ICM SDK's MessageDetails (the SDK is not served here): the text, action URL and
// blobs of a push message, read from the extras it was delivered with. Blobs come as a JSON array of
// {"blob_id": ..., "file_type": ...}.
package com.src.icm;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class MessageDetails {

	public static final String FROM = "from";
	public static final String MESSAGE = "message";
	public static final String ACTION_URL = "action_url";
	public static final String BLOBS = "blobs";

	private final String icmMessage;
	private final String actionURL;
	private final ArrayList<BlobInfo> blobs = new ArrayList<BlobInfo>();

	public MessageDetails(Bundle data) throws JSONException {
		icmMessage = data.getString(MESSAGE);
		actionURL = data.getString(ACTION_URL);
		JSONArray blobArray = new JSONArray(data.getString(BLOBS, "[]"));
		for (int i = 0; i < blobArray.length(); i++) {
			JSONObject blob = blobArray.getJSONObject(i);
			blobs.add(new BlobInfo(blob.getInt("blob_id"), blob.getString("file_type"), null));
		}
	}

	public String getICMMessage() {
		return icmMessage;
	}

	public String getActionURL() {
		return actionURL;
	}

	public int getTotalBlobs() {
		return blobs.size();
	}

	public ArrayList<BlobInfo> getBlobsAL() {
		return blobs;
	}
}
