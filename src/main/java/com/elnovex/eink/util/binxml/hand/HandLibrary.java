/*
 * Installs and loads the two HandParser native libraries by name; install also installs the AES
 * library, while load leaves it unloaded.
 */
package com.elnovex.eink.util.binxml.hand;

import android.content.Context;

import com.elnovex.utils.latest.Library;
import com.elnovex.utils.latest.encryption.AesLibrary;

public final class HandLibrary {
	
	public static void install(Context context) {
		Library.install(context, "/com/elnovex/eink/util/binxml/hand", "HandParser.5", 6);
		Library.install(context, "/com/elnovex/eink/util/binxml/hand", "HandParser.8", 6);
		AesLibrary.install(context);
	}
	
	public static void load() {
		Library.load("HandParser.5");		
		Library.load("HandParser.8");		
	}
}
