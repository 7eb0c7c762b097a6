/*
 * Supplies the module's bundled JavaScript by reading Resources/com.teldenia.android/<name>.js
 * from app assets; the no-argument form and the "${moduleid}" placeholder name both load
 * com.teldenia.android.js.
 */
package com.teldenia.android;

import org.appcelerator.kroll.common.KrollSourceCodeProvider;
import org.appcelerator.kroll.util.KrollAssetHelper;

public class CommonJsSourceProvider implements KrollSourceCodeProvider
{

	@Override
	public String getSourceCode() {
		return getSourceCode("com.teldenia.android");
	}

	@Override
	public String getSourceCode(String name) {
		if (name.equals("${moduleid}/com.teldenia.android")) {
			name = "com.teldenia.android";
		}
		return KrollAssetHelper.readAsset(
		"Resources/com.teldenia.android/"+ name + ".js");
	}

}
