/*
 * Root node that creates one EditableImpl over itself on first request and returns that same
 * instance every time.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;

public class EditableRootGNI extends RootGNI implements RootGraphicsNode {

	private EditableImpl mEditable;
	
	@Override
	public NodeSequence getNodeSequence() {
		if (mEditable == null) {
			mEditable = new EditableImpl(this);
		}
		return mEditable;
	}

}
