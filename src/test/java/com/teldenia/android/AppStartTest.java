/*
 * Checks what the application's onCreate left behind once Robolectric has run it: the module's
 * static application reference and the lines logged under the runtime's tags. Every assertion
 * after the first two reads ShadowLog, so renaming a log message or registering another module
 * changes the counts or the list compared here.
 */
package com.teldenia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.teldenia.mobile.TeldeniaApplication;

/** Robolectric creates TeldeniaApplication from the manifest before each test: its onCreate has run. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Keeps only the message text of each line logged under the tag, in the order logged, so the
	 * checks compare plain strings.
	 */
	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void onCreateRegistersTheModulesAndRunsOnAppCreate() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TeldeniaApplication);
		// assertSame, not equals: the module must hold the very application object that
		// Robolectric created.
		assertSame(RuntimeEnvironment.getApplication(), TeldeniaAndroidModule.m_app);

		List<String> runtime = logs("V8Runtime");
		assertEquals(7, runtime.size());
		assertTrue(runtime.contains("external module com.teldenia.android: com.teldenia.android.TiModuleBootstrap"));
		assertTrue(runtime.contains("external CommonJS module ti.playservices: ti.playservices.CommonJsSourceProvider"));

		List<String> infos = logs("KrollModule");
		// Comparing whole lists checks both which modules were announced and the order in which
		// their info lines were logged.
		assertEquals(List.of("custom module info: facebook 9.0.0", "custom module info: ti.webdialog 2.0.0",
				"custom module info: ti.playservices 17.1.1 (JS)", "custom module info: com.teldenia.android 6.0.0",
				"custom module info: firebase.core 6.0.0", "custom module info: firebase.analytics 4.0.0"), infos);
		assertEquals(1, logs("KrollRuntime").size());
	}
}
