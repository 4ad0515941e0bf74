/*
 * Installs or loads the AesHmac native library by name under its package directory string.
 */
package com.elnovex.utils.latest.encryption;

import android.content.Context;

import com.elnovex.utils.latest.Library;

public final class AesLibrary {
	public static void install(Context ctx) {
		Library.install(ctx, "/com/elnovex/utils/latest/encryption", "AesHmac",
				1);
	}

	public static void load() {
		Library.load("AesHmac");
	}
}
