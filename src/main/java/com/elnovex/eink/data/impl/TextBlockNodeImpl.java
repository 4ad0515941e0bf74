/*
 * Defines a text block node, built as a flattenable node, that exposes its contents as an editable
 * node sequence.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.draft.TextBlockNode;

public class TextBlockNodeImpl extends FlattenableNode implements TextBlockNode {
	public TextBlockNodeImpl() {
		super(true);
	}

	@Override
	public NodeSequence getNodeSequence() {
		// Each call builds a new wrapper around this node rather than returning a cached one.
		return new EditableImpl(this);
	}
}
