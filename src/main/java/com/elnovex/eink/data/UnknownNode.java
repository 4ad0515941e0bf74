/*
 * Wraps a required Element as a GraphicsNode whose node operations do nothing. Attribute setters
 * are ignored and getters return null. getId returns 0, and the node reports no parent, no root,
 * offline and not atomic.
 */
package com.elnovex.eink.data;

import com.elnovex.dom.Element;
import com.elnovex.eink.util.AttributeSet;

public class UnknownNode implements GraphicsNode{
	
	private final Element mElement;
	
	public UnknownNode(Element element){
		
		// A null element fails here at construction, so getElement never returns null.
		if(element == null)
			throw new NullPointerException();
		mElement = element;
	}

	public Element getElement() {
		return mElement;
	}

	public void dispose() {
	}

	public void replaceAttributes(Object[] attributes) {
		
	}

	public void setAttributes(Object[] attributes) {
		
	}

	public void setAttribute(Object attribute) {
		
	}

	public void removeAttribute(Object attribute) {
		
	}

	public <T> T[] getAttributes(Class<T> type) {
		return null;
	}

	public <T> T getAttribute(Class<T> type) {
		return null;
	}

	public int getId() {
		return 0;
	}

	public CompositeGraphicsNode getParent() {
		return null;
	}

	public RootGraphicsNode getRoot() {
		return null;
	}

	public boolean isOnline() {
		return false;
	}

	public boolean isAtomicNode() {
		return false;
	}

	/**
	 * Returns false for every argument, including this node itself.
	 */
	public boolean equalsAttributes(GraphicsNode node) {
		return false;
	}

	public AttributeSet getAttributeSet() {
		return null;
	}

	/**
	 * Returns null instead of a copy.
	 */
	public GraphicsNode clone() {
		return null;
	}

	public void setAttr(Object[] attributes) {
		
	}	

}
