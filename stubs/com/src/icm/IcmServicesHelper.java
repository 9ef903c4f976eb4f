// Replacement for the ICM SDK's IcmServicesHelper (the SDK is not served here): it calls the ICM server
// over HTTP at the address that the system property icm.server.url gives (no address is built in).
package com.src.icm;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class IcmServicesHelper {

	public static final String SERVER_URL_PROPERTY = "icm.server.url";
	private static final String TAG = "IcmServicesHelper";

	// Asks the ICM server for the file type and file URL of a blob; throws when it has no such blob
	public BlobInfo getBlobInfo(int apiID, String accessKey, String secretKey, int blobID) throws IOException, JSONException {
		JSONObject info = new JSONObject(request("GET", "/blobs/" + blobID + "?api_id=" + apiID
				+ "&access_key=" + encode(accessKey) + "&secret_key=" + encode(secretKey)));
		return new BlobInfo(blobID, info.getString("file_type"), info.getString("file_url"));
	}

	// Downloads fileURL into filePath, creating its folders; true only when the file was saved
	public boolean downloadAndSave(String fileURL, String filePath) {
		try {
			File file = new File(filePath);
			file.getParentFile().mkdirs();
			try (InputStream in = new URL(fileURL).openStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "downloadAndSave(): " + e, e);
			return false;
		}
	}

	// Registers this device for a sender ID; the registration token, or null when the server refused or could not be reached
	public String registerDevice(String senderID, String deviceID) {
		try {
			return request("POST", "/register?sender_id=" + encode(senderID) + "&device_id=" + encode(deviceID));
		} catch (Exception e) {
			Log.e(TAG, "registerDevice(): " + e, e);
			return null;
		}
	}

	private static String request(String method, String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(SERVER_URL_PROPERTY) + path).openConnection();
		connection.setRequestMethod(method);
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String value) {
		return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
	}
}
