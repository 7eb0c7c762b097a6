// Stand-in for the Titanium SDK's TiRootActivity (the SDK is served by no registry): the launcher
// activity. It makes itself the app's root activity and is the current one while it is shown.
package org.appcelerator.titanium;

import android.app.Activity;
import android.os.Bundle;

public class TiRootActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TiApplication app = (TiApplication) getApplication();
		app.rootActivity = this;
		app.currentActivity = this;
		app.verifyCustomModules(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		((TiApplication) getApplication()).currentActivity = this;
	}

	@Override
	protected void onDestroy()
	{
		TiApplication app = (TiApplication) getApplication();
		if (app.rootActivity == this) {
			app.rootActivity = null;
		}
		if (app.currentActivity == this) {
			app.currentActivity = null;
		}
		super.onDestroy();
	}
}
