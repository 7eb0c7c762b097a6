// Stand-in for the Titanium SDK's KrollSourceCodeProvider (the SDK is served by no registry): a
// module's CommonJS source.
package org.appcelerator.kroll.common;

public interface KrollSourceCodeProvider
{
	String getSourceCode();

	String getSourceCode(String name);
}
