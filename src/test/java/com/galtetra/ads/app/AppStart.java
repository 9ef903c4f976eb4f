package com.galtetra.ads.app;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.src.icm.server.IcmServer;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this machine, where Robolectric is its host (not a test: surefire's default run leaves it out).
 * Run it with: mvn -q test -Dtest=AppStart
 * It starts the ICM server stand-in on localhost, launches the app from its manifest and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		IcmServer server = TestSupport.startServer(Files.createTempDirectory("icm-blobs").toFile());
		try {
			System.out.println("ICM server stand-in: " + server.getURL());
			MainActivity activity = TestSupport.launchMainActivity().get();
			System.out.println("Application: " + activity.getApplication().getClass().getName());
			System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
			System.out.println("WebView loads: " + shadowOf(activity.webView).getLastLoadedUrl());
			System.out.println("Icons shown: " + (activity.shareIcon.getVisibility() == View.VISIBLE ? "share " : "")
					+ (activity.infoIcon.getVisibility() == View.VISIBLE ? "info " : "")
					+ (activity.menuIcon.getVisibility() == View.VISIBLE ? "menu " : "")
					+ (activity.menuIconClose.getVisibility() == View.VISIBLE ? "menu-close" : ""));
			System.out.println("Banner: " + activity.adView.getText());
			TestSupport.waitFor(() -> server.getRegistrations().size() == 1);
			System.out.println("Registered with ICM for sender " + server.getRegistrations().get(0).senderID
					+ ", token " + server.getRegistrations().get(0).token);
		} finally {
			server.stop();
		}
	}
}
