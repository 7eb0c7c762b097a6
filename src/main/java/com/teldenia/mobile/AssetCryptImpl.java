package com.teldenia.mobile;

import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * The asset crypt that Titanium's build writes. This build holds no encrypted asset, so it answers
 * null for every path and the plain asset is read.
 */
public final class AssetCryptImpl implements KrollAssetHelper.AssetCrypt {

	@Override
	public String readAsset(String path) {
		return null;
	}

}
