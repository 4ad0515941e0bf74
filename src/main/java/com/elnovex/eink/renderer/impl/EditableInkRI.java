package com.elnovex.eink.renderer.impl;

import com.elnovex.eink.data.RootGraphicsNode;

/**
 * Ink renderer for editable content.
 *
 */
public class EditableInkRI extends InkRenderImpl{
	/**
	 * Set new data if new data is not the same as the current data
	 */
	@Override
	public void setInkData(RootGraphicsNode data) {
		// Identity check: giving the same tree again keeps the existing renderers instead of
		// rebuilding them.
		if (data == mNodeTree) {
			return;
		}
		super.setInkData(data);
	}
}
