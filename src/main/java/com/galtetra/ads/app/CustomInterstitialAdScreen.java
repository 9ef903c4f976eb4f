package com.galtetra.ads.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.src.icm.BlobInfo;
import com.src.icm.IcmServicesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * Screen that shows either a custom interstitial ad (when started by the app)
 * or the blob content of a received notification (when started by a notification click).
 * After a notification blob is closed, MainActivity is started.
 */

public class CustomInterstitialAdScreen extends Activity implements View.OnClickListener {
	
	// Strings Constants
	private final String TAG = "CustomInterstitialAdScreen";
	
	// Click URL for popup image
	protected final static String AD_CLICK_URL = "Ad_Click_URL";
	
	// State and views
	boolean startCustomInterstitial = true;
	ProgressBar progessIndicator;
	ImageView interstitialAdView;
	ImageView crossImage;
	WebView blobWebview;
	
	// Url where user should go; when he clicks on the Interstitial Ad image
	private String adClickURL;
	
	// File to save the blob
	private String filePath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			Bundle notificationBundle = getIntent().getExtras();
			if (notificationBundle != null) {
				// Check here to find if we can show custom Ad or not
				adClickURL = notificationBundle.getString(CustomInterstitialAdScreen.AD_CLICK_URL);
				String blobID = notificationBundle.getString(MainActivity.NOTIFICATION_CLICK_URL_BUNDLE_TAG);
				if (!TextUtils.isEmpty(blobID)) {
					startCustomInterstitial = false;
					// This means activity is started by notification
					try {
						setTheme(android.R.style.Theme_DeviceDefault);
					} catch (Exception e) {
						// Keep the default theme if this one cannot be applied
					}
				}
			}
			
			setContentView(R.layout.custom_interstitial_ad_screen);
			
			interstitialAdView = findViewById(R.id.customIntersAd);
			crossImage = findViewById(R.id.adCloseButton);
			progessIndicator = findViewById(R.id.progessIndicator);
			blobWebview = findViewById(R.id.blobWebview);
			
			interstitialAdView.setOnClickListener(this);
			crossImage.setOnClickListener(this);
			
			if (startCustomInterstitial) {
				// if this activity is called by app on button click etc.
				showCustomInterstitialAd();
			} else {
				// if this activity is called by notification click
				showBlobImage();
			}
		} catch (Exception e) {
			Log.e(TAG, "onCreate(): "+e.toString());
		}
	}
	
	// Show Custom Ad
	private void showCustomInterstitialAd() {
		try {
			interstitialAdView.setVisibility(View.VISIBLE);
			blobWebview.setVisibility(View.GONE);
			
			InputStream is = openFileInput(MainActivity.INTERSTIAL_AD_IMAGE);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			interstitialAdView.setImageBitmap(bitmap);
		} catch (Exception e) {
			Log.e(TAG, "showCustomInterstitialAd(): "+e.toString());
		}
	}
	
	// Show the blob as interstitial Image
	private void showBlobImage() {
		try {
			final AppPreferences appPreferences = new AppPreferences(this);
			int blobID = appPreferences.getBlobID();
			if (blobID == AppPreferences.NO_BLOB) {
				closeThisAndStartMainActivity();
				return;
			}
			String contentType = appPreferences.getBlobContentType();
			String blobFilePath = appPreferences.getBlobFilePath();
			if (!TextUtils.isEmpty(blobFilePath)) {
				if (contentType.startsWith(MainActivity.IMAGE_CONTENT_TYPE)) {
					loadFileAndShow(blobFilePath);
				} else if (contentType.equals(MainActivity.HTML_CONTENT_TYPE)) {
					loadHtmlAndShow(blobFilePath);
				}
			} else {
				downloadBlobContent(blobID, appPreferences);
			}
		} catch (Exception e) {
			Log.e(TAG, "showBlobImage(): "+e.toString());
		}
	}
	
	// Function to call web request service (to download and save blob content)
	private void downloadBlobContent(final int blobID, final AppPreferences appPreferences) {
		try {
			progessIndicator.setVisibility(View.VISIBLE);
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						IcmServicesHelper icmServicesHelper = new IcmServicesHelper();
						BlobInfo blobInfo = icmServicesHelper.getBlobInfo(MainActivity.ApiID, "YOUR_ACCESS_KEY", "YOUR_SECRET_KEY", blobID);
						final String blobContentType = blobInfo.getFileType();
						if (blobContentType.toLowerCase(Locale.ENGLISH).startsWith(MainActivity.IMAGE_CONTENT_TYPE)) {
							filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+MainActivity.APP_DIRECTORY_NAME+File.separator+MainActivity.BLOB_IMAGE_FILE_NAME;
							appPreferences.saveBlobContentType(blobContentType.toLowerCase(Locale.ENGLISH));
						} else if (blobContentType.toLowerCase(Locale.ENGLISH).equals(MainActivity.HTML_CONTENT_TYPE)) {
							filePath = CustomInterstitialAdScreen.this.getFilesDir().getAbsolutePath()+File.separator+MainActivity.APP_DIRECTORY_NAME+File.separator+MainActivity.BLOB_HTML_FILE_NAME;
							appPreferences.saveBlobContentType(blobContentType.toLowerCase(Locale.ENGLISH));
						}
						final boolean result = icmServicesHelper.downloadAndSave(blobInfo.getFileURL(), filePath);
						
						// Views can only be updated on the UI thread
						CustomInterstitialAdScreen.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progessIndicator.setVisibility(View.GONE);
								if (result) {
									appPreferences.saveBlobFilePath(filePath);
									if (blobContentType.toLowerCase(Locale.ENGLISH).startsWith(MainActivity.IMAGE_CONTENT_TYPE)) {
										loadFileAndShow(filePath);
									} else if (blobContentType.toLowerCase(Locale.ENGLISH).equals(MainActivity.HTML_CONTENT_TYPE)) {
										loadHtmlAndShow(filePath);
									} else {
										closeThisAndStartMainActivity();
									}
								} else {
									closeThisAndStartMainActivity();
								}
							}
						});
						
					} catch (Exception e) {
						Log.e(TAG, "downloadBlobContent() run(): "+e.toString(), e);
						closeThisAndStartMainActivity();
					}
				}
			});
			t.start();
		} catch (Exception e) {
			Log.e(TAG, "downloadBlobContent(): "+e.toString(), e);
		}
	}
	
	// Load the locally stored image file using passed file path and show
	private void loadFileAndShow(String filePath) {
		try {
			interstitialAdView.setVisibility(View.VISIBLE);
			blobWebview.setVisibility(View.GONE);
			
			FileInputStream fis = new FileInputStream(filePath);
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
			interstitialAdView.setImageBitmap(bitmap);
		} catch (Exception e) {
			Log.e(TAG, "loadFileAndShow(): "+e.toString());
		}
	}
	
	// Load a locally stored HTML file using passes file-path and showIt
	private void loadHtmlAndShow(String filePath) {
		try {
			blobWebview.setInitialScale(1);
			interstitialAdView.setVisibility(View.GONE);
			blobWebview.setVisibility(View.VISIBLE);
			WebSettings webSettings = blobWebview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			blobWebview.loadUrl("file://"+filePath);
		} catch (Exception e) {
			Log.e(TAG, "loadHtmlAndShow(): "+e.toString());
		}
	}

	@Override
	public void onClick(View v) {
		try {
			int viewID = v.getId();
			if (viewID == R.id.adCloseButton) {
				if (startCustomInterstitial) {
					finish();
				} else {
					closeThisAndStartMainActivity();
				}
			} else if (viewID == R.id.customIntersAd) {
				if (startCustomInterstitial) {
					Utilities.openURLInBrowser(adClickURL, this);
					finish();
				} else {
					closeThisAndStartMainActivity();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onClick(): "+e.toString());
		}
	}
	
	private void closeThisAndStartMainActivity() {
		try {
			CustomInterstitialAdScreen.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (blobWebview != null) {
						blobWebview.clearHistory();
						blobWebview.clearCache(true);
					}
					Intent mainIntent = new Intent(CustomInterstitialAdScreen.this, MainActivity.class);
					startActivity(mainIntent);
					finish();
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "closeThisAndStartMainActivity(): "+e.toString());
		}
	}
	
	// If user press on back button then this function will be called, we need to override it, to force start MainActivity
	@Override
	public void onBackPressed() {
		if (startCustomInterstitial) {
			super.onBackPressed();
		} else {
			// just send the user to MainActivity if he/she pressed back button
			closeThisAndStartMainActivity();
		}
	}

}
