// Stand-in for the Titanium SDK's KrollModule (the SDK is served by no registry): the base of a
// native module; it logs the modules the app holds.
package org.appcelerator.kroll;

import android.app.Activity;
import android.util.Log;

import org.appcelerator.titanium.TiApplication;

public class KrollModule extends KrollProxy
{
	private static final String TAG = "KrollModule";

	public static void addCustomModuleInfo(KrollModuleInfo info)
	{
		Log.d(TAG, "custom module info: " + info.id + " " + info.version + (info.isJSModule ? " (JS)" : ""));
	}

	public Activity getActivity()
	{
		return TiApplication.getAppRootOrCurrentActivity();
	}

	public void onDestroy(Activity activity)
	{
	}
}
