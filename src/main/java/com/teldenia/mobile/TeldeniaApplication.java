/*
 * Boots the Titanium application by setting up app info, asset decryption and the asset cache,
 * then running the base startup. It then registers native module bootstraps and one CommonJS
 * source provider on a new V8 runtime, and starts the Kroll runtime with it. After that it records
 * metadata for each module and reflectively calls one module's static onAppCreate hook. Any
 * failure along the way is rethrown as a RuntimeException, so a missing or failing module aborts
 * application creation.
 */
package com.teldenia.mobile;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetCache;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

public final class TeldeniaApplication extends TiApplication {

	private static final String TAG = "TeldeniaApplication";

	@Override
	public void onCreate() {
		// These three steps run before super.onCreate(), so the app info, asset crypt and asset
		// cache are already set when the base startup runs.
		appInfo = new TeldeniaAppInfo(this);
		KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());
		KrollAssetCache.init(this);

		super.onCreate();
		postAppInfo();
		// The runtime is created after postAppInfo() and gets all of its modules before it is
		// handed to KrollRuntime.init below.
		V8Runtime runtime = new V8Runtime();

		try {
			// Class.forName throws if the bootstrap class is absent. The catch logs it, then
			// rethrows a RuntimeException unchanged or wraps a checked one, so a single missing
			// module stops startup. Every registration below follows this same pattern.
			runtime.addExternalModule("facebook", (Class) Class.forName("facebook.TiModuleBootstrap"));
		} catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: facebook.TiModuleBootstrap");
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}
		try {
			runtime.addExternalModule("ti.webdialog", (Class) Class.forName("ti.webdialog.TiModuleBootstrap"));
		} catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: ti.webdialog.TiModuleBootstrap");
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}
		try {
			runtime.addExternalModule("ti.playservices", (Class) Class.forName("ti.playservices.TiModuleBootstrap"));
		} catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: ti.playservices.TiModuleBootstrap");
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}
		try {
			// This is static and registers a JavaScript source provider under the same id as the
			// native bootstrap above; the module's metadata is flagged as a JS module further
			// down.
			V8Runtime.addExternalCommonJsModule("ti.playservices", (Class) Class.forName("ti.playservices.CommonJsSourceProvider"));
		} catch (Throwable t) {
			Log.e(TAG, "Failed to add external CommonJS module: ti.playservices.CommonJsSourceProvider");
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}
		try {
			runtime.addExternalModule("com.teldenia.android", (Class) Class.forName("com.teldenia.android.TiModuleBootstrap"));
		} catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: com.teldenia.android.TiModuleBootstrap");
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}
		try {
			runtime.addExternalModule("firebase.core", (Class) Class.forName("firebase.core.TiModuleBootstrap"));
		} catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: firebase.core.TiModuleBootstrap");
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}
		try {
			runtime.addExternalModule("firebase.analytics", (Class) Class.forName("firebase.analytics.TiModuleBootstrap"));
		} catch (Throwable t) {
			Log.e(TAG, "Failed to add external module: firebase.analytics.TiModuleBootstrap");
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}

		// Init happens only after every addExternal call, so the runtime starts with the full
		// module set.
		KrollRuntime.init(this, runtime);

		postOnCreate();
		// Module metadata is added after postOnCreate(), once the runtime is already initialized.
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("Facebook", "facebook", "e4f7ac61-1ee7-44c5-bc27-fa6876e2dce9", "9.0.0", "facebook", "Sam Porter and Lee Rowan (Appcelerator)", "Apache License Version 2.0", "Copyright (c) 2014 by Sam Porter, Copyright (c) 2009-present by Axway Inc."));
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("titanium-web-dialog", "ti.webdialog", "1f19cce1-0ad7-4e25-ab3b-0666f54a0a49", "2.0.0", "titanium-web-dialog", "Dana Kirby", "Apache 2.0", "Copyright (c) 2017 by Axway Appcelerator & Dana Kirby"));
		{
			KrollModuleInfo info = new KrollModuleInfo("playservices", "ti.playservices", "32184149-411f-436b-92a8-c6ddb98a5fb6", "17.1.1", "Titanium Google Play Services module.", "", "Apache Public License v2", "Copyright (c) 2017-2020 by Axway Appcelerator");
			// The JS-module flag matches the CommonJS provider registered for "ti.playservices"
			// before init.
			info.setIsJSModule(true);
			KrollModule.addCustomModuleInfo(info);
		}
		try {
			// With null as the receiver, invoke only works if onAppCreate is a public static
			// method taking a TiApplication. It runs between the metadata registrations, after the
			// first three.
			Class.forName("com.teldenia.android.TeldeniaAndroidModule").getMethod("onAppCreate", TiApplication.class).invoke(null, this);
		} catch (Throwable t) {
			Log.e(TAG, "Error invoking: com.teldenia.android.TeldeniaAndroidModule.onAppCreate()");
			// Reflection wraps anything the hook throws in InvocationTargetException, so it is
			// unwrapped first. For example, an IllegalStateException from onAppCreate is rethrown
			// as itself rather than as a RuntimeException around an InvocationTargetException.
			if (t instanceof InvocationTargetException && t.getCause() != null) {
				t = t.getCause();
			}
			throw (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
		}
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("teldenia-android", "com.teldenia.android", "0f75c94f-6e5a-40d2-bce5-8d368e1e4079", "6.0.0", "teldenia android native module", "Alex Turner", "MIT", "Copyright (c) 2018 by Example Studio"));
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("titanium-firebase-core", "firebase.core", "ab3474fc-9923-4cda-a651-0dfc2ba3ad4c", "6.0.0", "titanium-firebase-core", "Chris Weller", "Apache 2", "Copyright (c) 2017-present by Chris Weller"));
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("titanium-firebase-analytics", "firebase.analytics", "a1f48874-bd3a-4378-b623-79012aad1d20", "4.0.0", "titanium-firebase-analytics", "Chris Weller", "Apache 2", "Copyright (c) 2017-present by Chris Weller"));
	};

	/**
	 * The empty override means no custom-module check runs against the root activity.
	 */
	@Override
	public void verifyCustomModules(TiRootActivity rootActivity) {
	}

}
