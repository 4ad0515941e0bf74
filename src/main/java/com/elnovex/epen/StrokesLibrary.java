/*
 * Installs and loads three native libraries by name (Strokes, OldStroke and PathHelper), all from
 * the same directory string; each install needs a Context, while each load needs only the name.
 */
package com.elnovex.epen;

import android.content.Context;

import com.elnovex.utils.latest.Library;

public class StrokesLibrary {

	public static void install(Context ctx) {
		Library.install(ctx,
						"/com/elnovex/epen/raw",
						"Strokes", 18);
	}

	public static void load() {
		Library.load("Strokes");
	}

	public static void installOld(Context ctx) {
		Library.install(ctx,
						"/com/elnovex/epen/raw",
						"OldStroke", 16);
	}

	public static void loadOld() {
		Library.load("OldStroke");
	}
	
	public static void installPathHelper(Context ctx) {
		Library.install(ctx,
						"/com/elnovex/epen/raw",
						"PathHelper", 2);
	}
	
	public static void loadPathHelper() {
		Library.load("PathHelper");
	}
}
