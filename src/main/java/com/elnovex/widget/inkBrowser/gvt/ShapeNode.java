/*
 * Draws a single Path using a stroke color, a stroke width and a paint style, through one static
 * anti-aliased Paint that all instances share and lock while drawing. Each setter places its
 * change between fireGraphicsNodeChangeStarted and fireGraphicsNodeChangeCompleted, with an
 * attribute-change event in between. Two bounds are cached: geometry bounds (the path's exact
 * bounds) and primitive bounds (the geometry bounds grown by the stroke width plus one). Each is
 * rebuilt only while its dirty bit in mDirtyFlags is set.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;

public class ShapeNode extends GraphicsNode {
	public static final float DEFAULT_STROKE_WIDTH	= 1;
	public static final int DEFAULT_STROKE_COLOR	= Color.BLACK;
	public static final Style DEFAULT_PAINT_STYLE = Style.FILL;
	
	/**
	 * Shared by every ShapeNode; its color, width and style are set anew for each draw under a
	 * lock, so concurrent painters cannot mix settings.
	 */
	private static Paint gPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
	protected Path mPath; 
	protected float mStrokeWidth = 1;
	protected int mStrokeColor = Color.BLACK;
	protected Style mStyle = DEFAULT_PAINT_STYLE; 

	private static final int DIRTY_PRIMITIVE_BOUNDS = 0x00010000;
	private static final int DIRTY_GEOMETRY_BOUNDS = 0x00020000;
	/**
	 * Union of both bound bits: 0x00010000 | 0x00020000 = 0x00030000.
	 */
	private static final int DIRTY_MASK = 0x00030000;
	

	private RectF mPrimitiveBounds;
	private RectF mGeometryBounds;
	
	public ShapeNode() {
		
	}
	
	public ShapeNode(Path shape) {
		setShape(shape);
	}
	
	@Override
	public int getNodeType() {
		return TYPE_SHAPE;
	}
	
	/**
	 * Sets the value of the shape attribute for this element
	 * @param shape
	 */
	public void setShape(Path shape) {
		fireGraphicsNodeChangeStarted(640);
		// A non-null shape is copied into mPath, so later edits to the caller's path do not affect
		// this node; null empties an existing path instead of discarding it.
		if (shape != null) {
			if (mPath == null)
				mPath = new Path(shape);
			else
				mPath.set(shape);
		} else if (mPath != null){
			mPath.reset();
		}
		invalidateGeometryCache();
		fireAttrChangedEvent(640);
		fireGraphicsNodeChangeCompleted();
	}

	/**
	 * get shape
	 * @return
	 */
	public Path getShape() {
		return mPath;
	}

	/**
	 * move shape
	 * @param deltaX
	 * @param deltaY
	 */
	public void move(float deltaX, float deltaY) {
		fireGraphicsNodeChangeStarted(640);
		if (mPath != null) {
			// Shifts the path in place; without a path only the cache and events are touched.
			mPath.offset(deltaX, deltaY);
		}
		invalidateGeometryCache();
		fireAttrChangedEvent(640);
		fireGraphicsNodeChangeCompleted();
	}

	public void setStrokeWidth(float strokeWidth) {
		fireGraphicsNodeChangeStarted(656);
		mStrokeWidth = strokeWidth;
		// the geometry bounds do not depend on the stroke width, keep their state
		int dirtyFlags = mDirtyFlags & DIRTY_GEOMETRY_BOUNDS;
		// Stroke width enters the primitive bounds inset, so those bounds must be recomputed.
		invalidateGeometryCache();
		mDirtyFlags |= dirtyFlags;
		fireAttrChangedEvent(656);
		fireGraphicsNodeChangeCompleted();
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	public void setStrokeColor(int color) {
		// Color changes neither bounds, so no cache is invalidated.
		fireGraphicsNodeChangeStarted(256);
		mStrokeColor = color;
		fireAttrChangedEvent(256);
		fireGraphicsNodeChangeCompleted();
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}
	
	public void setStyle(Style s) {
		fireGraphicsNodeChangeStarted(672);
		mStyle = s;
		fireAttrChangedEvent(672);
		fireGraphicsNodeChangeCompleted();
	}
	
	public Style getStyle() {
		return mStyle;
	}

	@Override
	protected void primitivePaint(Canvas canvas) {
		if (mPath == null)
			return;
		synchronized(gPaint) {
			gPaint.setColor(mStrokeColor);
			gPaint.setStrokeWidth(mStrokeWidth);
			gPaint.setStyle(mStyle);
			canvas.drawPath(mPath, gPaint);
		}
	}

	@Override
	protected void invalidateGeometryCache() {
		super.invalidateGeometryCache();
		// Marks both of this class's cached bounds stale, on top of whatever the superclass
		// invalidates.
		mDirtyFlags |= DIRTY_MASK;
	}

	@Override
	public RectF getGeometryBounds() {
		if (mPath == null)
			return null;
		if ((mDirtyFlags & DIRTY_GEOMETRY_BOUNDS) != 0) {
			if (mGeometryBounds == null)
				mGeometryBounds = new RectF();
			// Exact bounds are computed into the reused RectF instead of allocating a new one on
			// each refresh.
			mPath.computeBounds(mGeometryBounds, true);
			mDirtyFlags &= ~DIRTY_GEOMETRY_BOUNDS;
		}
		return mGeometryBounds;
	}

	@Override
	public Path getOutline() {
		return mPath;
	}

	/**
	 * Gets the geometry bounds of this node, expanded by the stroke width
	 * plus one pixel on every side.
	 */
	public RectF getPrimitiveBounds() {
		if (mPath == null)
			return null;
		if ((mDirtyFlags & DIRTY_PRIMITIVE_BOUNDS) != 0) {
			// Refreshes the geometry bounds first if they are stale; r is non-null because mPath
			// was checked above.
			RectF r = getGeometryBounds();
			if (mPrimitiveBounds == null) {
				mPrimitiveBounds = new RectF(r);
			} else {
				mPrimitiveBounds.set(r);
			}
			// A negative inset grows the rectangle; geometry (10,10,50,30) with stroke width 2
			// becomes (7,7,53,33).
			mPrimitiveBounds.inset(-mStrokeWidth - 1, -mStrokeWidth - 1);
		
			mDirtyFlags &= ~DIRTY_PRIMITIVE_BOUNDS;
		}
		return mPrimitiveBounds;
	}

}
