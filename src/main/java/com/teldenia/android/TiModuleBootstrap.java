/*
 * Module bootstrap hook that hands initialization to a method implemented in native code.
 */
package com.teldenia.android;

import org.appcelerator.kroll.KrollExternalModule;

public class TiModuleBootstrap implements KrollExternalModule
{

	@Override
	public void bootstrap() {
    	nativeBootstrap();
	}

	private native void nativeBootstrap();

}
