/*
 * Checks the interstitial screen in two roles. Opened from a notification for a blob ID, it
 * fetches the blob from the local ICM server when none is saved, shows it, and then hands over to
 * MainActivity. Opened by the app with an ad click URL, it shows the ad image from the app's files
 * folder. The rule gives each test a fresh server whose folder holds only blob 7.
 */
package com.galtetra.ads.app;

import static com.galtetra.ads.app.TestSupport.app;
import static com.galtetra.ads.app.TestSupport.assertWentToMainActivity;
import static com.galtetra.ads.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomInterstitialAdScreenTest {

	/**
	 * A new server and folder for each test, so blobs and registrations do not carry over from one
	 * test to the next.
	 */
	@Rule
	public TestSupport.IcmServerRule icm = new TestSupport.IcmServerRule();

	// Opened from a notification for a blob, as Utilities.showNotification() hands it over
	private static CustomInterstitialAdScreen openForBlob(int blobID) {
		// The saved ID with an empty file path is the not-yet-saved state the first test needs.
		// The extra carries the ID as text under the same key that showNotification() fills.
		AppPreferences preferences = new AppPreferences(app());
		preferences.saveBlobID(blobID);
		preferences.saveBlobFilePath("");
		Intent intent = new Intent(app(), CustomInterstitialAdScreen.class)
				.putExtra(MainActivity.NOTIFICATION_CLICK_URL_BUNDLE_TAG, String.valueOf(blobID));
		return Robolectric.buildActivity(CustomInterstitialAdScreen.class, intent).setup().get();
	}

	@Test
	public void blobNotSavedYetIsDownloadedThenShownAndATapGoesToMainActivity() throws Exception {
		// Blob 7 exists as 7.png in the rule's folder. The progress indicator going to GONE marks
		// the end of the download, and the width of 48 comes from the 48 x 48 test PNG.
		CustomInterstitialAdScreen screen = openForBlob(7);
		waitFor(() -> screen.progessIndicator.getVisibility() == View.GONE);
		assertEquals(48, ((BitmapDrawable) screen.interstitialAdView.getDrawable()).getBitmap().getWidth());
		assertTrue(new File(new AppPreferences(app()).getBlobFilePath()).isFile());

		screen.interstitialAdView.performClick();
		assertWentToMainActivity(screen);
	}

	@Test
	public void blobMissingOnTheServerGoesOnToMainActivity() throws Exception {
		// ID 99 has no file in the server folder, so the lookup fails; the screen must still
		// finish, start MainActivity and leave the image view empty.
		CustomInterstitialAdScreen screen = openForBlob(99);

		assertWentToMainActivity(screen);
		assertNull(screen.interstitialAdView.getDrawable());
	}

	@Test
	public void adStartedByTheAppShowsItsImageOpensTheClickUrlOnTapAndJustClosesOnClose() throws Exception {
		// The ad image is copied into the app's files folder under the name MainActivity uses,
		// since no download happens on this path.
		Files.copy(Paths.get(TestSupport.IMAGE), new File(app().getFilesDir(), MainActivity.INTERSTIAL_AD_IMAGE).toPath());
		Intent intent = new Intent(app(), CustomInterstitialAdScreen.class)
				.putExtra(CustomInterstitialAdScreen.AD_CLICK_URL, "https://www.markethub.example/ad");

		CustomInterstitialAdScreen screen = Robolectric.buildActivity(CustomInterstitialAdScreen.class, intent).setup().get();
		assertEquals(48, ((BitmapDrawable) screen.interstitialAdView.getDrawable()).getBitmap().getWidth());
		// A tap on the image starts an ACTION_VIEW intent for the click URL and finishes the
		// screen.
		screen.interstitialAdView.performClick();
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.markethub.example/ad", browser.getDataString());
		assertTrue(screen.isFinishing());

		// A second screen built from the same intent checks the close cross, which finishes the
		// screen without starting any activity, not even MainActivity.
		CustomInterstitialAdScreen closed = Robolectric.buildActivity(CustomInterstitialAdScreen.class, intent).setup().get();
		closed.crossImage.performClick();
		assertTrue(closed.isFinishing());
		assertNull(shadowOf(closed).getNextStartedActivity());
	}
}
