/*
 * Base node that holds an attribute set, a parent link, an id and an online flag. While a node is
 * online, every public mutator throws ChangeOnlineException. Attaching the node to an online
 * parent sets the flag. When the root changes, the new root assigns a fresh id. Equality and
 * hashing use only that id. Attribute changes are announced with a before-event and an attribute
 * event through EventSupport.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.ChangeOnlineException;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.event.BeforeChangedEvent;
import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.EventListener;
import com.elnovex.eink.data.event.EventTarget;
import com.elnovex.eink.data.impl.event.AttributeEventImpl;
import com.elnovex.eink.data.impl.event.BeforeChangedEventImpl;
import com.elnovex.eink.data.impl.event.EventSupport;
import com.elnovex.eink.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphicsNodeImpl implements GraphicsNode, EventTarget {
	protected static final int STATUS_ONLINE = 1;
	
	protected AttributeSet mAttrSet = new AttributeSet();
	
	private CompositeGraphicsNode mParent;
	
	private EventSupport mEventSupport;
	
	private int mId = 0;
	
	/**
	 * Either 0 or STATUS_ONLINE. It is volatile, so a flag set on one thread is seen by isOnline
	 * on another.
	 */
	private volatile int mStatus = 0;

	public GraphicsNodeImpl() {
		super();
	}

	public int getId() {
		return mId;
	}

	public CompositeGraphicsNodeImpl getParent() {
		return (CompositeGraphicsNodeImpl)mParent;
	}

	public RootGraphicsNode getRoot() {
		return mParent == null ? null : mParent.getRoot();
	}

	public void dispose() {
		if(isOnline()) throw new ChangeOnlineException();
		mParent = null;
		mAttrSet.clear();
		mAttrSet = null;
	}

	/**
	 * The before-event is dispatched ahead of the change. Null entries are dropped, so a null or
	 * all-null array changes nothing but still fires both events. The attribute event carries the
	 * original array, nulls included.
	 */
	public void setAttributes(Object[] attributes) {
		if(isOnline()) throw new ChangeOnlineException();

		BeforeChangedEvent beforeEvt = new BeforeChangedEventImpl(getParent(), new ArrayNodeSequence(this), Event.BEFORE_ATTRIBUTE_CHANGED);
		dispatchEvent(beforeEvt);

		Object[] filtered = filterNull(attributes);
		if (filtered != null && filtered.length > 0) {
			mAttrSet.set(filtered);
		}
		
		AttributeEventImpl evt = new AttributeEventImpl((short) 1, this, this, attributes);
		dispatchEvent(evt);
	}

    /**
     * Never returns null: null input gives an empty array.
     */
    private Object[] filterNull(Object[] objects) {
    	List<Object> result = new ArrayList<Object>();
    	if (objects != null) {
    		for (int i = 0; i < objects.length; i++) {
    			if (objects[i] != null) {
    				result.add(objects[i]);
    			}
    		}
    	}
    	return result.toArray(new Object[0]);
    }

    public void setAttribute(Object attribute) {
		if(isOnline()) throw new ChangeOnlineException();
		setAttributes(new Object[] {attribute});
	}

	/**
	 * Unlike setAttributes, no events are dispatched here.
	 */
	public void replaceAttributes(Object[] attributes) {
		if(isOnline()) throw new ChangeOnlineException();
		mAttrSet.replace(attributes);
	}

	public void removeAttribute(Object attribute) {
		if(isOnline()) throw new ChangeOnlineException();
		
		BeforeChangedEvent beforeEvt = new BeforeChangedEventImpl(this);
		dispatchEvent(beforeEvt);
		
		mAttrSet.remove(attribute);
		
		Object[] attributes = {attribute};
		AttributeEventImpl evt = new AttributeEventImpl((short) 2, this, this, attributes);
		dispatchEvent(evt);
	}

	public <T> T[] getAttributes(Class<T> type) {
		return mAttrSet.getAll(type);
	}

	public <T> T getAttribute(Class<T> type) {
		return mAttrSet.get(type);
	}
	
	public boolean isOnline() {
		if(mStatus == STATUS_ONLINE)
			return true;
		else 
			return false;
	}

	@Override
	public GraphicsNodeImpl clone() {
		try {
			GraphicsNodeImpl result = (GraphicsNodeImpl) super.clone();
			result.setOnline(false);
			result.mAttrSet = (AttributeSet) this.mAttrSet.clone();
			result.mEventSupport = this.mEventSupport;
			return result;
		} catch (CloneNotSupportedException e) {
			// It should not happen
			throw new AssertionError("GraphicsNode clone error");
		}
	}
	
	public int hashCode() {
		return mId;
	}
	
	/**
	 * Nodes with the same id are equal. Two nodes that were never attached to a root both keep id
	 * 0 and so compare equal.
	 */
	public boolean equals(Object o) {
		if ((o instanceof GraphicsNode) && ((GraphicsNode)o).getId() == getId()) {
			return true;
		}
		else {
			return false;
		}
	}

	protected void setParent(CompositeGraphicsNode parent) {
		// Setting the same parent again returns early, so no new id is generated.
		if (parent == mParent) {
			return ;
		}
		
		RootGraphicsNode root = null;
		if (parent != null) {
			root = parent.getRoot();
			// Only moves a node online; detaching or moving the node to an offline parent leaves
			// the flag as it was.
			if (parent.isOnline()) {
				setOnline(true);
			}
		}

		/** If root changed then reset new instance id */
		boolean rootChanged = getRoot() != root;
		mParent = parent;
		if (rootChanged) {
			onRootChanged(root);
		}
	}
	
	/**
	 * Detaching, when root is null, keeps the old id; only attaching to a root assigns a new one.
	 */
	protected void onRootChanged(RootGraphicsNode root) {
		if (root != null) {
			mId = ((RootGNI)root).generateId();
		}
	}
	
	protected void setOnline(boolean online) {
		if (online) {
			mStatus = STATUS_ONLINE;
		}
		else {
			mStatus = 0;
		}
	}
	
	public void addEventListener(EventListener listener, boolean capture) {
		if (mEventSupport == null) {
			mEventSupport = new EventSupport();
		}
		mEventSupport.addEventListener(listener, capture);
	}

	public void removeEventListener(EventListener listener) {
		// remove both capture and bubble listeners
		if (mEventSupport != null) {
			mEventSupport.removeEventListener(listener, true);
			mEventSupport.removeEventListener(listener, false);
		}
	}

	public void dispatchEvent(Event evt) {
		EventSupport.dispatchEvent(this, evt);
	}

	public EventSupport getEventSupport() {
		return mEventSupport;
	}
	
	public boolean isAtomicNode() {
		return true;
	}
	
	public AttributeSet getAttributeSet() {
		return mAttrSet;
	}
	
	public boolean equalsAttributes(GraphicsNode node) {
		// When the other node's attribute set is null, the two count as equal only if this node
		// has no attributes.
		if (node == null) {
			return false;
		}
		AttributeSet attributeSet = node.getAttributeSet();
		if (attributeSet == null) {
			AttributeSet attrSet = mAttrSet;
			return (attrSet.getAll().length == 0);
		}
		AttributeSet attrSet = mAttrSet;
		return attrSet.equals(attributeSet);
	}

	/**
	 * Sets attributes directly, with no online check, no null filtering and no events.
	 */
	public void setAttr(Object[] attributes) {
		mAttrSet.set(attributes);
	}
}
