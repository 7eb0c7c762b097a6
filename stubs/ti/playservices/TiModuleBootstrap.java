// Stand-in for the bootstrap of the Titanium module "ti.playservices" (served by no registry): its V8
// binding is not built here, so bootstrap does nothing.
package ti.playservices;

import org.appcelerator.kroll.KrollExternalModule;

public class TiModuleBootstrap implements KrollExternalModule
{
	@Override
	public void bootstrap() {
	}
}
