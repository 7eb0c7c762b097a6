// Stand-in for the Titanium SDK's ITiAppInfo (the SDK is served by no registry): the app's
// tiapp.xml values, of which nothing here asks.
package org.appcelerator.titanium;

public interface ITiAppInfo
{
}
