/*
 * Editable paragraph node that can split at a node index into a new paragraph, or take on another
 * paragraph's nodes.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.style.CharacterStyle;
import com.elnovex.eink.style.ParagraphStyle;

public class ParagraphNodeImpl extends FlattenableNode 
	implements ParagraphNode {

	public ParagraphNodeImpl() {
		super(true);
	}
	
	/**
	 * For example, with five nodes, split(2) keeps nodes 0 and 1 here. A new paragraph with the
	 * same character and paragraph styles receives nodes 2, 3 and 4, inserted at index 0 in their
	 * original order. The range is read before the delete. The delete replaces the cache with null
	 * rather than changing the old array, so delNodes still points at the removed nodes.
	 */
	public ParagraphNode split(int where) {
		NodeSequence sequence = getNodeSequence();
		NodeSequence delNodes = sequence.subSequence(where, sequence.length());
		((Editable)getNodeSequence()).delete(delNodes);
		
		ParagraphNode newParagraph = GraphicsNodeFactory.newParagraphNode();
		
		CharacterStyle[] charStyles = getAttributes(CharacterStyle.class);
		ParagraphStyle[] paraStyles = getAttributes(ParagraphStyle.class);
		
		newParagraph.setAttributes(charStyles);
		newParagraph.setAttributes(paraStyles);
		((CompositeGraphicsNodeImpl)newParagraph).insert(0, delNodes);
		
		return newParagraph;
	}

	/**
	 * A null argument does nothing. Any other argument must be a ParagraphNodeImpl, and its nodes
	 * are appended after this paragraph's nodes.
	 */
	public void merge(GraphicsNode paragraphNode) {
		if (paragraphNode == null) {
			return ;
		}
		
		Editable sequence = (Editable)getNodeSequence();
		NodeSequence mergeNodes = ((ParagraphNodeImpl)paragraphNode).getNodeSequence();
		
		sequence.append(mergeNodes);
	}

}
