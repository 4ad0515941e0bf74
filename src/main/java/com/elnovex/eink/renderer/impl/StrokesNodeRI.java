/*
 * Draws and measures a strokes node. When the node holds stroke data, a strokes renderer supplies
 * the outline and the drawing, sized by the stroke width attribute and the screen density.
 * Otherwise the node's own path is used. The outline and bounds are cached under separate bits of
 * mDirtyFlags, and the bounds are derived from the outline.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;

public class StrokesNodeRI extends GraphicsNodeRI {
	/**
	 * Fallback width when no StrokeWidth attribute is present.
	 */
	private static final float DEFAULT_STROKE_WIDTH = 1F;
	/**
	 * Margin added to each side of non-empty bounds.
	 */
	private static final float ANTIALIAS = 2F;
	private StrokesRenderer mStrokeRenderer;
	private Path mOutline;
	private RectF mBounds;

	StrokesNodeRI() {
		super();
	}

	StrokesNodeRI(GraphicsNode data) {
		super(data);
	}

	public void setData(GraphicsNode data) {
		super.setData(data);
	}

	/**
	 * Recomputes the outline only while its dirty bit is set, then clears that bit. Without data,
	 * it returns null and leaves the bit set.
	 */
	public Path getOutline() {
		// outline needs recomputing
		if ((mDirtyFlags & 0x2000000) != 0) {

			StrokesNode node = getData();
			if (node == null) {
				return null;
			}
			Strokes strokes = node.getStrokeData();
			if (strokes != null) {
				StrokesFactory factory = StrokesFactory.getInstance();
				// The width is multiplied by the screen density, so the renderer builds its
				// outline in screen units.
				factory.setWidth(getStrokeWidth() * InkPaint.SCREEN_DENSITY);
				mStrokeRenderer = factory.getRenderer(strokes);
				mOutline = mStrokeRenderer.getOutline();
			} else {
				mOutline = node.getOutline();
			}
			mDirtyFlags &= ~0x2000000;

		}
		return mOutline;
	}

	public StrokesNode getData() {
		return (StrokesNode) super.getData();
	}

	/**
	 * Uses getOutline, so a stale outline is rebuilt before the bounds are taken from it.
	 */
	public RectF getBounds() {
		// bounds need recomputing
		if ((mDirtyFlags & 0x1000000) != 0) {
			Path path = getOutline();
			if (path == null) {
				return null;
			}
			RectF rect = new RectF();
			if (path != null) {
				path.computeBounds(rect, true);
			}
			if (!rect.isEmpty()) {
				// Example: bounds from 5 to 20 become 3 to 22 on each axis. Empty bounds stay as
				// they are.
				rect.inset(-ANTIALIAS, -ANTIALIAS);
			}
			mBounds = rect;
			mDirtyFlags &= ~0x1000000;
		}
		return mBounds;
	}

	protected void primitivePaint(Canvas canvas, InkPaint mPaint) {
		StrokesNode node = getData();
		if(node == null){
			return;
		}
		Strokes strokes = node.getStrokeData();
		// The stroke path is drawn only once getOutline has created mStrokeRenderer. Before that,
		// the node's own outline is painted if it has one.
		if (mStrokeRenderer != null && strokes != null) {
			float screenWidth = getStrokeWidth();
			StrokesFactory factory = StrokesFactory.getInstance();
			screenWidth *= mPaint.getScreenDensity();
			factory.setWidth(screenWidth);
			factory.setColor(mPaint.getColor());
			mStrokeRenderer = factory.getRenderer(strokes);
			mStrokeRenderer.draw(canvas, mPaint);
		} else if (node.getOutline() != null) {
			canvas.drawPath(node.getOutline(), mPaint);
		}
	}

	/**
	 * Reads the StrokeWidth attribute, or returns 1 when the attribute is absent.
	 */
	private float getStrokeWidth() {
		StrokeWidth widthAttr = getAttribute(StrokeWidth.class);
		if (widthAttr == null) {
			return DEFAULT_STROKE_WIDTH;
		} else {
			return widthAttr.getValue();
		}
	}

	@Override
	public void setValue(Integer value) {
		
	}
}
