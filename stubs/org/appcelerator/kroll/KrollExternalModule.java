// Stand-in for the Titanium SDK's KrollExternalModule (the SDK is served by no registry): the
// bootstrap of a native module's JavaScript binding.
package org.appcelerator.kroll;

public interface KrollExternalModule
{
	void bootstrap();
}
