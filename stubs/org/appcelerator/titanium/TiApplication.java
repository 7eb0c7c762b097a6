// Stand-in for the Titanium SDK's TiApplication (the SDK is served by no registry): the app's
// base class. It tracks the root and current activity and holds the app properties.
package org.appcelerator.titanium;

import android.app.Activity;
import android.app.Application;

public abstract class TiApplication extends Application
{
	private static TiApplication instance;

	protected ITiAppInfo appInfo;
	TiRootActivity rootActivity;
	Activity currentActivity;
	private TiProperties appProperties;

	public static TiApplication getInstance()
	{
		return instance;
	}

	public static Activity getAppRootOrCurrentActivity()
	{
		return instance != null ? instance.getRootOrCurrentActivity() : null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		appProperties = new TiProperties(this);
	}

	public Activity getRootOrCurrentActivity()
	{
		return rootActivity != null ? rootActivity : currentActivity;
	}

	public Activity getCurrentActivity()
	{
		return currentActivity;
	}

	public TiProperties getAppProperties()
	{
		return appProperties;
	}

	public void postAppInfo()
	{
		// Titanium reads the deploy type and analytics settings from appInfo here; the stand-in has none.
	}

	public void postOnCreate()
	{
		// Titanium starts its analytics and the JavaScript runtime's thread here; the stand-in has neither.
	}

	public void verifyCustomModules(TiRootActivity rootActivity)
	{
	}
}
