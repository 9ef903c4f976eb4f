// Replacement for the ICM SDK's BlobInfo (the SDK is not served here): one blob of a message, with its
// file type, and its file URL once the ICM server has been asked for it.
package com.src.icm;

public class BlobInfo {

	private final int blobID;
	private final String fileType;
	private final String fileURL;

	public BlobInfo(int blobID, String fileType, String fileURL) {
		this.blobID = blobID;
		this.fileType = fileType;
		this.fileURL = fileURL;
	}

	public int getBlobID() {
		return blobID;
	}

	public String getFileType() {
		return fileType;
	}

	public String getFileURL() {
		return fileURL;
	}
}
