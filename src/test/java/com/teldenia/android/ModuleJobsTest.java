/*
 * Calls the module's non-player jobs against Robolectric and the real Firebase and AppsFlyer SDKs,
 * and checks their effects through what those SDKs leave behind: cached request files, FirebaseApp
 * instances, posted notifications and log lines. launch gives each test a fresh launcher activity
 * and module, and clearFirebase removes FirebaseApp instances afterwards. Results that arrive
 * later are polled with MainLooper.await, which drains the main looper between tries.
 */
package com.teldenia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.teldenia.android.firebase.MyMyFirebaseService;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/** The module's jobs besides the player, called as app.js calls them, through the real SDKs. */
@RunWith(RobolectricTestRunner.class)
public class ModuleJobsTest {

	private TiRootActivity activity;
	private TeldeniaAndroidModule module;

	@Before
	public void launch() {
		// setup takes the activity through create, start and resume, so the app's activity startup
		// has run before a test calls the module.
		activity = Robolectric.buildActivity(TiRootActivity.class).setup().get();
		module = new TeldeniaAndroidModule();
	}

	@After
	public void clearFirebase() {
		// Without this, the default FirebaseApp made in one test would still exist in the next,
		// and configureFirebase there would find an app already present.
		FirebaseApp.clearInstancesForTest();
	}

	private static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
	}

	/** The request that AppsFlyer caches for the event, as it cannot reach its server here. */
	private String appsFlyerRequest(String eventName) throws Exception {
		// Polls the cache folder; returning null keeps await trying, so an event that never
		// appears gives null once the wait runs out, and a file still being written is just
		// skipped until the next try.
		File cache = new File(activity.getFilesDir(), "AFRequestCache");
		return MainLooper.await(() -> {
			File[] files = cache.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				try {
					String request = new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8);
					if (request.contains("\"eventName\":\"" + eventName + "\"")) {
						return request;
					}
				} catch (Exception e) {
					// being written
				}
			}
			return null;
		});
	}

	/**
	 * Arguments alternate key then value, so the count must be even: dict("a", "1", "b", "2")
	 * gives {a=1, b=2}.
	 */
	private static KrollDict dict(String... keysAndValues) {
		KrollDict dict = new KrollDict();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			dict.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return dict;
	}

	private static KrollDict firebaseOptions() {
		return dict("APIKey", "key-1", "projectID", "teldenia", "applicationID", "1:1234:android:abcd",
				"GCMSenderID", "1234", "databaseUrl", "https://teldenia.invalid", "storageBucket", "teldenia.bucket");
	}

	@Test
	public void trackAppsFlyerEventHandsTheValuesAsStringsToAppsFlyer() throws Exception {
		KrollDict values = new KrollDict();
		values.put("score", 12);
		values.put("won", true);
		module.trackAppsFlyerEvent("level_done", values);
		String request = appsFlyerRequest("level_done");
		// The values 12 and true must arrive as the strings "12" and "true"; the backslashes are
		// there because the values map sits as an escaped JSON string inside the cached request.
		assertTrue(request, request.contains("\\\"score\\\":\\\"12\\\""));
		assertTrue(request, request.contains("\\\"won\\\":\\\"true\\\""));

		module.trackAppsFlyerEvent("app_opened", null);
		assertNotNull(appsFlyerRequest("app_opened"));
	}

	@Test
	public void isAndroidEmulatorReadsTheBuildValues() {
		// A real phone's values make every emulator check false; then changing only the hardware
		// to ranchu must flip the module's answer.
		ShadowBuild.setFingerprint("google/oriole/oriole:14/UQ1A.240205.004/11269751:user/release-keys");
		ShadowBuild.setModel("Pixel 6");
		ShadowBuild.setManufacturer("Google");
		ShadowBuild.setBrand("google");
		ShadowBuild.setDevice("oriole");
		ShadowBuild.setProduct("oriole");
		ShadowBuild.setHardware("oriole");
		assertFalse(module.isAndroidEmulator());
		ShadowBuild.setHardware("ranchu");
		assertTrue(module.isAndroidEmulator());
	}

	@Test
	public void configureFirebaseMakesTheAppOnceFromTheOptions() {
		// Without applicationID no app is made, and the failure is only logged.
		module.configureFirebase(dict("APIKey", "key-1", "projectID", "teldenia"));
		assertTrue(FirebaseApp.getApps(activity).isEmpty());
		assertTrue(logged("MyMy ////", "Unable to initialize firebase"));

		module.configureFirebase(firebaseOptions());
		FirebaseOptions options = FirebaseApp.getInstance().getOptions();
		assertEquals("1:1234:android:abcd", options.getApplicationId());
		assertEquals("key-1", options.getApiKey());
		assertEquals("teldenia", options.getProjectId());
		assertEquals("1234", options.getGcmSenderId());
		assertEquals("https://teldenia.invalid", options.getDatabaseUrl());
		assertEquals("teldenia.bucket", options.getStorageBucket());

		// A later valid configuration does not replace the first app, so the API key stays key-1.
		module.configureFirebase(dict("APIKey", "key-2", "applicationID", "1:9:android:ffff"));
		assertEquals("key-1", FirebaseApp.getInstance().getOptions().getApiKey());
	}

	@Test
	public void withoutPlayServicesNoPushTokenComes() throws Exception {
		module.configureFirebase(firebaseOptions());
		module.registerForPushNotifications();
		// Robolectric has no Play Services, so the token request fails; the lambda turns false
		// into null so that await keeps waiting until the failure is logged.
		assertTrue(MainLooper.await(() -> logged("MyMy ////", "getInstanceId failed") ? true : null));
		assertNull(module.fcmToken());
	}

	@Test
	public void aPushMessageIsStoredAndShownAndOpensTheAppWithItsExtras() throws Exception {
		MyMyFirebaseService service = Robolectric.buildService(MyMyFirebaseService.class).create().get();
		service.onMessageReceived(new RemoteMessage.Builder("sender@gcm.googleapis.com").addData("Type", "album")
				.addData("ID", "42").addData("Url", "https://teldenia.invalid/a/42").addData("PushQueueID", "q-7")
				.addData("Title", "New album").addData("Body", "Listen now").build());

		// All six data pairs are stored, and reading them clears the store, so the second read is
		// an empty dict.
		KrollDict stored = module.getStoredNotificationData();
		assertEquals(dict("Type", "album", "ID", "42", "Url", "https://teldenia.invalid/a/42", "PushQueueID", "q-7",
				"Title", "New album", "Body", "Listen now"), stored);
		assertEquals(new KrollDict(), module.getStoredNotificationData());

		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("15", notification.getChannelId());
		assertEquals("New album", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Listen now", notification.extras.getString(Notification.EXTRA_TEXT));

		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(TiRootActivity.class.getName(), opens.getComponent().getClassName());
		Robolectric.buildActivity(TiRootActivity.class, opens).setup();
		// Launching the intent the notification carries must yield only the routing keys as start
		// props; Title and Body are not among them.
		assertEquals(dict("Type", "album", "ID", "42", "Url", "https://teldenia.invalid/a/42", "PushQueueID", "q-7"),
				module.checkStartIntentProps());
	}

	@Test
	public void aNewTokenReachesJavaScript() {
		Robolectric.buildService(MyMyFirebaseService.class).create().get().onNewToken("token-1");
		// The new token goes out to JavaScript as a tokenRefresh event, seen through the line that
		// KrollProxy logs on fireEvent.
		assertTrue(logged("KrollProxy", "fireEvent tokenRefresh {fcmToken=token-1}"));
	}

	@Test
	public void theModuleSourceIsReadUnderBothNames() throws Exception {
		String asset;
		// The asset must come back unchanged both from the no-argument getSourceCode and from the
		// one given the module path with its placeholder.
		try (InputStream in = TiApplication.getInstance().getAssets().open("Resources/com.teldenia.android/com.teldenia.android.js")) {
			asset = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(asset.contains("module.exports"));
		CommonJsSourceProvider provider = new CommonJsSourceProvider();
		assertEquals(asset, provider.getSourceCode());
		assertEquals(asset, provider.getSourceCode("${moduleid}/com.teldenia.android"));
	}
}
