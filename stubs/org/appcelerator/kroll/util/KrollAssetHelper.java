// Stand-in for the Titanium SDK's KrollAssetHelper (the SDK is served by no registry): an asset is
// asked of the app's asset crypt first, then read from the app's assets.
package org.appcelerator.kroll.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class KrollAssetHelper
{
	public interface AssetCrypt
	{
		String readAsset(String path);
	}

	private static AssetCrypt assetCrypt;

	public static void setAssetCrypt(AssetCrypt assetCrypt)
	{
		KrollAssetHelper.assetCrypt = assetCrypt;
	}

	public static String readAsset(String path)
	{
		if (assetCrypt != null) {
			String asset = assetCrypt.readAsset(path);
			if (asset != null) {
				return asset;
			}
		}
		try (InputStream in = KrollAssetCache.context.getAssets().open(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.e("KrollAssetHelper", "Unable to read asset " + path, e);
			return null;
		}
	}
}
