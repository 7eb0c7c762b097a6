// Stand-in for the Titanium SDK's KrollRuntime (the SDK is served by no registry): it logs the
// runtime the app starts. No JavaScript runs here.
package org.appcelerator.kroll;

import android.content.Context;
import android.util.Log;

public abstract class KrollRuntime
{
	public static void init(Context context, KrollRuntime runtime)
	{
		Log.d("KrollRuntime", "init " + runtime.getClass().getSimpleName() + " for " + context.getPackageName());
	}
}
