/*
 * Callback that receives invalidated bounds and returns a boolean.
 */
package com.elnovex.eink.renderer;

import android.graphics.RectF;

public interface OnInvalidateListener {
	boolean onInvalidate(RectF bounds);
}
