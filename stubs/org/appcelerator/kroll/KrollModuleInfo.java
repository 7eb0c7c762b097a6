// Stand-in for the Titanium SDK's KrollModuleInfo (the SDK is served by no registry): what the
// app's build knows of a module.
package org.appcelerator.kroll;

public class KrollModuleInfo
{
	final String id, version;
	boolean isJSModule;

	public KrollModuleInfo(String name, String id, String guid, String version, String description, String author, String license, String copyright)
	{
		this.id = id;
		this.version = version;
	}

	public void setIsJSModule(boolean isJSModule)
	{
		this.isJSModule = isJSModule;
	}
}
