package com.teldenia.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waits, up to 10 s, for what a background thread hands to the main looper to give an answer. */
public final class MainLooper {

	public static <T> T await(Callable<T> answer) throws Exception {
		for (int i = 0; i < 500 && answer.call() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answer.call();
	}
}
