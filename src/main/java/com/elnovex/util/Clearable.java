/*
 * Contract for objects whose contents can be emptied by clear().
 */
package com.elnovex.util;

public interface Clearable {
	public void clear();
}
