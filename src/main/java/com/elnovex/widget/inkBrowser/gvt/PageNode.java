/*
 * Keeps a page rectangle for a composite node; each update drops the geometry caches up the tree
 * and fires an attribute-changed event.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.RectF;

public class PageNode extends CompositeGraphicsNode {

	@Override
	public int getNodeType() {
		return TYPE_PAGE;
	}

	/**
	 * The node owns this object, and getPageRect returns it directly, so editing it there bypasses
	 * the invalidation done by setPageRect.
	 */
	private RectF mPageRect = new RectF(); 
	
	public PageNode() {
		// An empty page is set through setPageRect, so the geometry cache is invalidated from
		// construction.
		setPageSize(0, 0);
	}
	
	public PageNode(float width, float height) {
		setPageSize(width, height);
	}
	
	public void setPageSize(float width, float height) {
		setPageRect(0, 0, width, height);
	}
	
	public void setPageRect(RectF rect) {
		setPageRect(rect.left, rect.top, rect.right, rect.bottom);
	}
	
	public void setPageRect(float left, float top, float right, float bottom) {
		mPageRect.set(left, top, right, bottom);
		super.invalidateGeometryCache();
		fireAttrChangedEvent(112);
	}
	
	public RectF getPageRect() {
		return mPageRect;
	}
	
	public float getWidth() {
		return mPageRect.width();
	}
	
	public float getHeight() {
		return mPageRect.height();
	}
	
}
