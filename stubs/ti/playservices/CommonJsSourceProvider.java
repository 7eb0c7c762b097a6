// Stand-in for the CommonJS source of the Titanium module "ti.playservices" (served by no
// registry): its script is not shipped here, so the module's source is empty.
package ti.playservices;

import org.appcelerator.kroll.common.KrollSourceCodeProvider;

public class CommonJsSourceProvider implements KrollSourceCodeProvider
{
	@Override
	public String getSourceCode() {
		return getSourceCode("ti.playservices");
	}

	@Override
	public String getSourceCode(String name) {
		return "";
	}
}
