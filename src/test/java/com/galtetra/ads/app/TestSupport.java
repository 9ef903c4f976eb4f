package com.galtetra.ads.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.src.icm.IcmServicesHelper;
import com.src.icm.server.IcmServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the tests: the ICM server stand-in, the app's launch, push delivery and waiting. */
final class TestSupport {

	static final String DEVICE_ID = "device-42";
	// A 48 x 48 PNG that the tests use as image blob and ad image
	static final String IMAGE = "src/main/res/drawable/share_icon.png";

	// The ICM server stand-in for one test, its folder holding the image blob 7.png
	static class IcmServerRule extends ExternalResource {
		final TemporaryFolder folder = new TemporaryFolder();
		IcmServer server;

		@Override
		protected void before() throws Throwable {
			folder.create();
			Files.copy(Paths.get(IMAGE), new File(folder.getRoot(), "7.png").toPath());
			server = startServer(folder.getRoot());
		}

		@Override
		protected void after() {
			server.stop();
			folder.delete();
		}
	}

	private TestSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	// Starts the ICM server stand-in on a free port and points the app at it
	static IcmServer startServer(File blobFolder) throws Exception {
		IcmServer server = new IcmServer(blobFolder, 0);
		System.setProperty(IcmServicesHelper.SERVER_URL_PROPERTY, server.getURL());
		return server;
	}

	// Launches the app as the launcher does: the manifest's launch intent, with a known device ID
	static ActivityController<MainActivity> launchMainActivity() {
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup();
	}

	// Delivers a push message to the app's listener service as the push service would
	static void deliverPush(Bundle message) {
		Intent intent = new Intent(app(), AppGcmListenerService.class).putExtras(message);
		Robolectric.buildService(AppGcmListenerService.class, intent).create().startCommand(0, 1);
	}

	static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	// The intent that tapping the notification starts
	static Intent tap(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	static void assertWentToMainActivity(Activity screen) throws Exception {
		waitFor(screen::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	// Runs the main looper until the condition holds, while worker threads do their part
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in 10 s");
	}
}
