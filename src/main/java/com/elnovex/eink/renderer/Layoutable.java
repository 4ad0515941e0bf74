/*
 * Elements that report a desired size and accept a position.
 */
package com.elnovex.eink.renderer;

public interface Layoutable {
	public final static float UNKONW = -1f;
	
	float getDesiredWidth();
	
	float getDesiredHeight();
	
	void layout(float x, float y);
	
	void measure();
}
