// Stand-in for the Titanium SDK's TiProperties (the SDK is served by no registry): the app
// properties, kept in the SharedPreferences "titanium".
package org.appcelerator.titanium;

import android.content.Context;
import android.content.SharedPreferences;

public class TiProperties
{
	private final SharedPreferences preferences;

	TiProperties(Context context)
	{
		preferences = context.getSharedPreferences("titanium", Context.MODE_PRIVATE);
	}

	public String getString(String key, String def)
	{
		return preferences.getString(key, def);
	}
}
