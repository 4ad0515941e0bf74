/*
 * Handwriting node whose direct children can include a strokes node, a char node and a candidate
 * node. Each getter returns the first direct child of its type, or null if there is none.
 * setCharNode adds or swaps the char child through replace. The node is editable and reports
 * itself as atomic.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.CandidateNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.HandwritingTextNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.util.ArraysUtil;

import java.util.ListIterator;

public class HandwritingTextNodeImpl extends FlattenableNode implements HandwritingTextNode {

	public HandwritingTextNodeImpl() {
		super(true);
	}
	
    public StrokesNode getStrokesNode() {
        // Scans mChildren, the direct children only, and stops at the first match.
        for (final ListIterator<GraphicsNode> childList = mChildren.listIterator(); childList
                .hasNext();) {
            final GraphicsNode node = childList.next();
            if (node instanceof StrokesNode) {
                return (StrokesNode) node;
            }
        }
        return null;
    }

    public CharNode getCharNode() {
        for (final ListIterator<GraphicsNode> childList = mChildren.listIterator(); childList
                .hasNext();) {
            final GraphicsNode node = childList.next();
            if (node instanceof CharNode) {
                return (CharNode) node;
            }
        }
        return null;
    }

    public CandidateNode getCandidateNode() {
        for (final ListIterator<GraphicsNode> childList = mChildren.listIterator(); childList
                .hasNext();) {
            final GraphicsNode node = childList.next();
            if (node instanceof CandidateNode) {
                return (CandidateNode) node;
            }
        }
        return null;
    }

    public boolean isAtomicNode() {
        return true;
    }
    
	public void setCharNode(CharNode charNode) {
		CharNode childCharNode = getCharNode();
		// With no char child yet, the new node is only added; otherwise, the old child is swapped
		// out only when it is not equal by id.
		if (childCharNode == null) {
			replace(null, new ArrayNodeSequence(ArraysUtil.toList(charNode)));
		}
		else if(!childCharNode.equals(charNode)) {
			replace(new ArrayNodeSequence(ArraysUtil.toList(childCharNode)), 
					new ArrayNodeSequence(ArraysUtil.toList(charNode)));
		}
		// Runs even when nothing was replaced. In GraphicsNodeImpl's version, a null array changes
		// no attribute but still dispatches both attribute events.
		setAttributes(null);
	}
	
}
