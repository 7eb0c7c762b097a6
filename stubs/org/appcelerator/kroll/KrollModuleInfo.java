// Stand-in for the Titanium SDK's KrollModuleInfo (the SDK is served by no registry): what the
// app's build knows of a module.
package org.appcelerator.kroll;

public class KrollModuleInfo
{
	final String name, id, guid, version, description, author, license, copyright;
	boolean isJSModule;

	public KrollModuleInfo(String name, String id, String guid, String version, String description, String author, String license, String copyright)
	{
		this.name = name;
		this.id = id;
		this.guid = guid;
		this.version = version;
		this.description = description;
		this.author = author;
		this.license = license;
		this.copyright = copyright;
	}

	public void setIsJSModule(boolean isJSModule)
	{
		this.isJSModule = isJSModule;
	}
}
