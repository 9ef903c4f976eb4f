/*
 * Delivers push messages to AppGcmListenerService and follows them to notifications and screens. A
 * JSON message text gives the title and description, while plain text becomes the title. A blob
 * listed in BLOBS is fetched from the local ICM server and saved according to its file type, and
 * its notification then leads to the interstitial screen. Image and HTML blobs are kept; a blob of
 * any other type leaves no blob in the preferences. A token refresh registers the device again.
 */
package com.galtetra.ads.app;

import static com.galtetra.ads.app.TestSupport.app;
import static com.galtetra.ads.app.TestSupport.assertWentToMainActivity;
import static com.galtetra.ads.app.TestSupport.deliverPush;
import static com.galtetra.ads.app.TestSupport.notifications;
import static com.galtetra.ads.app.TestSupport.tap;
import static com.galtetra.ads.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.src.icm.MessageDetails;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	@Rule
	public TestSupport.IcmServerRule icm = new TestSupport.IcmServerRule();

	@Before
	public void addBlobs() throws Exception {
		// Blobs 8 and 9 join the rule's 7.png, so every file type tested has a file on the server.
		// Each file is named after its blob ID plus an extension.
		Files.write(new File(icm.folder.getRoot(), "8.html").toPath(), "<h1>Offer</h1>".getBytes());
		Files.write(new File(icm.folder.getRoot(), "9.pdf").toPath(), "%PDF".getBytes());
	}

	private static Bundle message(String text, String actionURL, String blobs) {
		Bundle message = new Bundle();
		// These four extras are what the listener service reads into MessageDetails; a null
		// argument just stores a null value under its key.
		message.putString(MessageDetails.FROM, "icm");
		message.putString(MessageDetails.MESSAGE, text);
		message.putString(MessageDetails.ACTION_URL, actionURL);
		message.putString(MessageDetails.BLOBS, blobs);
		return message;
	}

	@Test
	public void messageWithoutBlobPostsNotificationWhoseTapOpensTheActionUrlInTheBrowser() {
		// With no blob, the tap goes to MainActivity with the action URL as the click value;
		// MainActivity opens that URL in the browser and finishes.
		deliverPush(message("{\"title\":\"Sale\",\"description\":\"Half price today\"}", "https://www.markethub.example/sale", null));

		Notification notification = notifications().get(0);
		assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Half price today", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = tap(notification);
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.markethub.example/sale", browser.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void plainTextMessageBecomesTheTitle() {
		deliverPush(message("Welcome to MarketHub", null, null));

		Notification notification = notifications().get(0);
		assertEquals("Welcome to MarketHub", notification.extras.getString(Notification.EXTRA_TITLE));
		// With no action URL the click value is an empty string, not null.
		assertEquals("", tap(notification).getStringExtra(MainActivity.NOTIFICATION_CLICK_URL_BUNDLE_TAG));
	}

	@Test
	public void imageBlobIsSavedAndItsNotificationShowsItUntilClosed() throws Exception {
		// BLOBS is a JSON array of objects with blob_id and file_type; image/png is saved at a
		// fixed path under external storage.
		deliverPush(message("Offer", null, "[{\"blob_id\":7,\"file_type\":\"image/png\"}]"));

		AppPreferences preferences = new AppPreferences(app());
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MaxViralMarketing/BlobImage.png";
		// The download runs on a worker thread. Waiting for the saved path means the file and the
		// ID have both been stored.
		waitFor(() -> path.equals(preferences.getBlobFilePath()));
		assertEquals(7, preferences.getBlobID());
		assertTrue(new File(path).isFile());

		Intent tap = tap(notifications().get(0));
		assertEquals(CustomInterstitialAdScreen.class.getName(), tap.getComponent().getClassName());
		CustomInterstitialAdScreen screen = Robolectric.buildActivity(CustomInterstitialAdScreen.class, tap).setup().get();
		assertEquals(48, ((BitmapDrawable) screen.interstitialAdView.getDrawable()).getBitmap().getWidth());
		// An image blob is shown in the image view, so the blob WebView stays hidden.
		assertEquals(View.GONE, screen.blobWebview.getVisibility());

		screen.crossImage.performClick();
		assertWentToMainActivity(screen);
	}

	@Test
	public void htmlBlobIsSavedUnderTheFilesFolderAndShownInTheWebViewUntilBack() throws Exception {
		// A text/html blob is saved under the app's files folder rather than external storage.
		deliverPush(message("Offer", null, "[{\"blob_id\":8,\"file_type\":\"text/html\"}]"));

		AppPreferences preferences = new AppPreferences(app());
		String path = app().getFilesDir().getAbsolutePath() + "/MaxViralMarketing/BlobHtml.html";
		waitFor(() -> path.equals(preferences.getBlobFilePath()));
		assertEquals("<h1>Offer</h1>", new String(Files.readAllBytes(Paths.get(path))));

		CustomInterstitialAdScreen screen = Robolectric.buildActivity(CustomInterstitialAdScreen.class, tap(notifications().get(0))).setup().get();
		assertEquals(View.VISIBLE, screen.blobWebview.getVisibility());
		assertEquals("file://" + path, shadowOf(screen.blobWebview).getLastLoadedUrl());

		screen.onBackPressed();
		assertWentToMainActivity(screen);
	}

	@Test
	public void blobOfAnotherTypeIsForgotten() throws Exception {
		// Blob 9 exists on the server, but its type is neither an image nor HTML. The ID is
		// therefore reset to NO_BLOB and the path is left empty.
		deliverPush(message("Offer", null, "[{\"blob_id\":9,\"file_type\":\"application/pdf\"}]"));

		AppPreferences preferences = new AppPreferences(app());
		waitFor(() -> preferences.getBlobID() == AppPreferences.NO_BLOB);
		assertEquals("", preferences.getBlobFilePath());
	}

	@Test
	public void tokenRefreshRegistersTheDeviceAnew() throws Exception {
		// Starting the service as after a token refresh makes the base class register on a worker
		// thread, using the sender ID the app's service returns and the device's ANDROID_ID.
		Robolectric.buildService(AppInstanceIDListenerService.class).create().startCommand(0, 1);

		waitFor(() -> icm.server.getRegistrations().size() == 1);
		assertEquals("YOUR_SENDER_ID", icm.server.getRegistrations().get(0).senderID);
		// The server must hand back a non-empty token for the registration.
		assertFalse(icm.server.getRegistrations().get(0).token.isEmpty());
	}
}
