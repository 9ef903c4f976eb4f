/*
 * Drives MainActivity through the manifest's launch intent. The WebView loads the site with the
 * device ID as a query parameter, keeps links inside, tracks page progress and shows the banner.
 * The interstitial is shown on load and every ten minutes after. Registration with the ICM server
 * happens once and is retried on a later launch while the server is down. The share, info and menu
 * icons either start their screens or act on the WebView. Time moves forward by idling the main
 * looper, and waitFor() idles that looper while worker threads finish.
 */
package com.galtetra.ads.app;

import static com.galtetra.ads.app.TestSupport.app;
import static com.galtetra.ads.app.TestSupport.launchMainActivity;
import static com.galtetra.ads.app.TestSupport.startServer;
import static com.galtetra.ads.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.src.icm.server.IcmServer;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Blob folder for the servers that the registration test starts; it outlives the stopped first
	 * server so the second one can reuse it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void launchLoadsSiteWithDeviceIdKeepsLinksInsideAndShowsProgressAndBanner() {
		MainActivity activity = launchMainActivity().get();
		assertTrue(app() instanceof App);
		ShadowWebView webView = shadowOf(activity.webView);
		// launchMainActivity() put DEVICE_ID into ANDROID_ID, so the loaded URL ends in
		// ?devid=device-42.
		assertEquals("https://www.markethub.example/?devid=" + TestSupport.DEVICE_ID, webView.getLastLoadedUrl());

		String link = "https://www.markethub.example/resources";
		// A true result means the app handles the link itself and loads it in the same WebView, as
		// the next check shows.
		assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView, link));
		assertEquals(link, webView.getLastLoadedUrl());

		// Progress below 100 keeps the bar visible and shows that value; progress of 100 hides the
		// bar.
		webView.getWebChromeClient().onProgressChanged(activity.webView, 40);
		assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
		assertEquals(40, activity.progressBar.getProgress());
		webView.getWebChromeClient().onProgressChanged(activity.webView, 100);
		assertEquals(View.GONE, activity.progressBar.getVisibility());

		// The banner's text is set only by the ads view's loadAd(), so this text proves that a
		// request was loaded.
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		assertEquals("Ad banner", activity.adView.getText().toString());
	}

	@Test
	public void interstitialIsShownWhenLoadedAndAgainEveryTenMinutesUntilDestroyed() throws Exception {
		ActivityController<MainActivity> controller = launchMainActivity();
		// InterstitialAd.loadAd() reports onAdLoaded() through a post to the main looper, so the
		// first dialog appears only once the looper has been idled.
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);

		// Nine minutes after the first show there is still one dialog; one more minute makes ten
		// and brings the second, so the period is ten minutes.
		ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertEquals(2, ShadowDialog.getShownDialogs().size());

		// Destroyed at the next reload, while that interstitial loads: it is not shown, nothing reloads
		new Handler(Looper.getMainLooper()).postDelayed(() -> controller.pause().stop().destroy(), TimeUnit.MINUTES.toMillis(10));
		// Thirty minutes would otherwise bring more shows. The count staying at 2 proves the
		// ten-minute cycle stops with the activity, which also destroys its WebView.
		ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertTrue(shadowOf(controller.get().webView).wasDestroyCalled());
	}

	@Test
	public void registersOnceWithTheIcmServerAndRetriesWhileItIsDown() throws Exception {
		// This is the flag that the registration thread in Utilities sets only after getting a
		// non-empty token.
		SharedPreferences pref = app().getSharedPreferences(MainActivity.PREFRENCE_FILE_NAME, Context.MODE_PRIVATE);
		// Starting and then stopping a server leaves the URL property pointing at a port where
		// nothing listens, so registerDevice() returns null and the flag stays false.
		IcmServer down = startServer(folder.getRoot());
		down.stop();
		launchMainActivity();
		// A failed registration leaves nothing to wait for, so a fixed sleep gives the worker
		// thread time before checking that the flag is still unset.
		Thread.sleep(500);
		assertFalse(pref.getBoolean(MainActivity.SN_IS_GCM_REG_ID_SENT_TO_SERVER, false));

		// Same folder on a new port; the property now points at a live server, and this launch
		// retries because the flag is still false.
		IcmServer server = startServer(folder.getRoot());
		try {
			launchMainActivity();
			waitFor(() -> pref.getBoolean(MainActivity.SN_IS_GCM_REG_ID_SENT_TO_SERVER, false));
			assertEquals(1, server.getRegistrations().size());
			assertEquals(MainActivity.GCM_SENDER_ID, server.getRegistrations().get(0).senderID);
			assertEquals(TestSupport.DEVICE_ID, server.getRegistrations().get(0).deviceID);

			// The third launch sees the flag set and does not register. The sleep gives any extra
			// thread time to run, so the count of 1 really shows that nothing was sent.
			launchMainActivity();
			Thread.sleep(500);
			assertEquals(1, server.getRegistrations().size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void shareIconOpensChooserForTheSiteText() {
		MainActivity activity = launchMainActivity().get();
		// Sharing goes through a chooser that wraps a plain-text ACTION_SEND intent carrying a
		// subject and text that contains the site address.
		activity.shareIcon.performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.share_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("MarketHub", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.markethub.example"));
	}

	@Test
	public void infoIconOpensInformationPopupWhoseSubscribeOpensPublisherSite() {
		MainActivity activity = launchMainActivity().get();
		activity.infoIcon.performClick();
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals(InformationPopup.class.getName(), info.getComponent().getClassName());

		// The popup is built from the exact intent MainActivity started, so it sees the same
		// extras.
		InformationPopup popup = Robolectric.buildActivity(InformationPopup.class, info).setup().get();
		popup.subscribe.performClick();
		Intent browser = shadowOf(popup).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.adpublisher.example", browser.getDataString());
	}

	@Test
	public void menuActsOnTheWebViewAndSwapsItsIcons() throws Exception {
		MainActivity activity = launchMainActivity().get();
		ShadowWebView webView = shadowOf(activity.webView);
		// Two history entries leave the WebView on the second page, so back is enabled and forward
		// disabled when the menu opens.
		webView.pushEntryToHistory("https://www.markethub.example/");
		webView.pushEntryToHistory("https://www.markethub.example/resources");

		// Opening the menu shows the popup with back, forward and refresh, and swaps the menu icon
		// for the close icon.
		activity.menuIcon.performClick();
		assertTrue(activity.popupWindow.isShowing());
		assertEquals(View.VISIBLE, activity.menuIconClose.getVisibility());
		assertEquals(View.GONE, activity.menuIcon.getVisibility());
		assertTrue(activity.back.isEnabled());
		assertFalse(activity.forward.isEnabled());

		// Each menu action dismisses the popup. The menu icon comes back through the main looper,
		// so waitFor() is needed instead of a direct check.
		activity.back.performClick();
		assertFalse(activity.popupWindow.isShowing());
		assertEquals("https://www.markethub.example/", activity.webView.getOriginalUrl());
		assertFalse(activity.back.isEnabled());
		assertTrue(activity.forward.isEnabled());
		waitFor(() -> activity.menuIcon.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.menuIconClose.getVisibility());

		activity.menuIcon.performClick();
		activity.forward.performClick();
		assertEquals("https://www.markethub.example/resources", activity.webView.getOriginalUrl());
		waitFor(() -> activity.menuIcon.getVisibility() == View.VISIBLE);

		activity.menuIcon.performClick();
		activity.refresh.performClick();
		// Refresh reloads the current page once rather than loading a URL.
		assertEquals(1, webView.getReloadInvocations());
		assertFalse(activity.popupWindow.isShowing());
		waitFor(() -> activity.menuIcon.getVisibility() == View.VISIBLE);

		activity.menuIcon.performClick();
		// Tapping the close icon while the popup shows dismisses it and swaps the icons back at
		// once.
		activity.menuIconClose.performClick();
		assertFalse(activity.popupWindow.isShowing());
		assertEquals(View.VISIBLE, activity.menuIcon.getVisibility());
		assertEquals(View.GONE, activity.menuIconClose.getVisibility());
	}
}
