// Stand-in for the Titanium SDK's KrollModule (the SDK is served by no registry): the base of a
// native module, and the list of the modules the app holds.
package org.appcelerator.kroll;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import org.appcelerator.titanium.TiApplication;

public class KrollModule extends KrollProxy
{
	private static final String TAG = "KrollModule";
	private static final Map<String, KrollModuleInfo> customModuleInfos = new LinkedHashMap<>();

	public static void addCustomModuleInfo(KrollModuleInfo info)
	{
		customModuleInfos.put(info.id, info);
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
