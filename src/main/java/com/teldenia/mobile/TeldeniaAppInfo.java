package com.teldenia.mobile;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

/**
 * The app's tiapp.xml values, as Titanium's build writes them. Nothing in the app asks for one, so
 * none is held here.
 */
public final class TeldeniaAppInfo implements ITiAppInfo {

	public TeldeniaAppInfo(TiApplication app) {
	}

}
