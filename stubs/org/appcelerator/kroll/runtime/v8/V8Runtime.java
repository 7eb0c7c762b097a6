// Stand-in for the Titanium SDK's V8Runtime (the SDK is served by no registry). There is no V8
// here: the runtime logs each module's bootstrap and CommonJS source classes, and runs none.
package org.appcelerator.kroll.runtime.v8;

import android.util.Log;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.common.KrollSourceCodeProvider;

public final class V8Runtime extends KrollRuntime
{
	private static final String TAG = "V8Runtime";

	public void addExternalModule(String libName, Class<? extends KrollExternalModule> moduleClass)
	{
		Log.d(TAG, "external module " + libName + ": " + moduleClass.getName());
	}

	public static void addExternalCommonJsModule(String id, Class<? extends KrollSourceCodeProvider> jsSourceProvider)
	{
		Log.d(TAG, "external CommonJS module " + id + ": " + jsSourceProvider.getName());
	}
}
