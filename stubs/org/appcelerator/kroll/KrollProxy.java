// Stand-in for the Titanium SDK's KrollProxy (the SDK is served by no registry). There is no
// JavaScript engine here: an event is logged with its data, which is what JavaScript would get.
package org.appcelerator.kroll;

import android.util.Log;

public class KrollProxy
{
	private static final String TAG = "KrollProxy";

	public boolean fireEvent(String eventName, Object data)
	{
		Log.i(TAG, "fireEvent " + eventName + " " + data);
		return true;
	}

	public void release()
	{
		Log.d(TAG, "release " + getClass().getSimpleName());
	}
}
