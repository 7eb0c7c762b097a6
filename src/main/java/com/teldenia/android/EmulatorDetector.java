package com.teldenia.android;

import android.os.Build;

public class EmulatorDetector
{
	/**
	 * True when the build values are those that the Android emulator, the SDK's system images or
	 * Genymotion report.
	 */
	public static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic")
			|| Build.FINGERPRINT.startsWith("unknown")
			|| Build.MODEL.contains("google_sdk")
			|| Build.MODEL.contains("Emulator")
			|| Build.MODEL.contains("Android SDK built for")
			|| Build.MANUFACTURER.contains("Genymotion")
			|| Build.HARDWARE.equals("goldfish")
			|| Build.HARDWARE.equals("ranchu")
			|| Build.PRODUCT.startsWith("sdk")
			|| Build.PRODUCT.equals("google_sdk")
			|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
	}
}
