// Stand-in for the Titanium SDK's KrollAssetCache (the SDK is served by no registry): it keeps the
// context whose assets KrollAssetHelper reads.
package org.appcelerator.kroll.util;

import android.content.Context;

public class KrollAssetCache
{
	static Context context;

	public static void init(Context context)
	{
		KrollAssetCache.context = context;
	}
}
