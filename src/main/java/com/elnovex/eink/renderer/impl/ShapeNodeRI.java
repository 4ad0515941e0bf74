/*
 * Draws and measures a shape node. Its outline comes from a strokes renderer built at the current
 * stroke width when the node carries stroke data, and from the node's own path otherwise. Outline
 * and bounds are cached behind two bits of mDirtyFlags. getBounds reads the outline first, so both
 * are refreshed in order.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.ShapeNode;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;

public class ShapeNodeRI extends GraphicsNodeRI {
	/**
	 * Width used when the node has no StrokeWidth attribute.
	 */
	private static final float DEFAULT_STROKE_WIDTH = 1F;
	/**
	 * Padding added to each side of non-empty bounds.
	 */
	private static final float ANTIALIAS = 2F;
	private StrokesRenderer mStrokeRenderer;
	private Path mOutline;
	private RectF mBounds;

	ShapeNodeRI() {
		super();
	}

	ShapeNodeRI(GraphicsNode data) {
		super(data);
	}

	public void setData(GraphicsNode data) {
		super.setData(data);
	}

	/**
	 * Rebuilds the outline only while its dirty bit is set, then clears the bit. A null node
	 * returns null and leaves the bit set.
	 */
	public Path getOutline() {
		// outline needs recomputing
		if ((mDirtyFlags & 0x2000000) != 0) {

			ShapeNode node = getData();
			if (node == null) {
				return null;
			}
			Strokes strokes = node.getStrokeData();
			if (strokes != null) {
				StrokesFactory factory = StrokesFactory.getInstance();
				// The attribute width is scaled by the screen density so the outline is in screen
				// units.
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

	public ShapeNode getData() {
		return (ShapeNode) super.getData();
	}

	/**
	 * Derives bounds from the outline, so bounds are rebuilt only while their own dirty bit is
	 * set.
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
				// Example: an outline spanning 0 to 10 becomes -2 to 12 on each axis. An empty
				// rect is left unpadded.
				rect.inset(-ANTIALIAS, -ANTIALIAS);
			}
			mBounds = rect;
			mDirtyFlags &= ~0x1000000;
		}
		return mBounds;
	}

	protected void primitivePaint(Canvas canvas, InkPaint mPaint) {
		ShapeNode node = getData();
		if(node == null){
			return;
		}
		Strokes strokes = node.getStrokeData();
		// The strokes renderer is redrawn only after getOutline has created it. Otherwise the
		// node's own outline path is drawn with the paint.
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
