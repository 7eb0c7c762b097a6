// Stand-in for the Titanium SDK's KrollDict (the SDK is served by no registry): a map of the
// values that travel between JavaScript and native code.
package org.appcelerator.kroll;

import java.util.HashMap;

public class KrollDict extends HashMap<String, Object>
{
	public String getString(String key)
	{
		Object value = get(key);
		return value == null ? null : value.toString();
	}
}
