/*
 * Outlines the tracked quadrilateral as an antialiased 2-pixel grey stroke. Hit testing is limited
 * to the inside of that quadrilateral rather than its bounding box.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

public class DefaultActionPainter extends ActionPainter {

	/**
	 * Opaque mid grey as an ARGB value.
	 */
	private int mColor = 0xff888888;
	private float mStrokeWidth = 2;
	private Paint mPaint = null;
	private Path mPath = new Path();
	/**
	 * Package-visible so DynamicSVGSelectionItem can read the node from the painter.
	 */
	GraphicsNode mNode;

	public DefaultActionPainter(GraphicsNode node) {
		mNode = node;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(mColor);
		mPaint.setStrokeWidth(mStrokeWidth);
	}

	@Override
	protected void updateDrawable(Matrix totalMatrx) {
		mPath.reset();
		mPath.moveTo(mLeftTop.x, mLeftTop.y);
		mPath.lineTo(mRightTop.x, mRightTop.y);
		mPath.lineTo(mRightBottom.x, mRightBottom.y);
		mPath.lineTo(mLeftBottom.x, mLeftBottom.y);
		mPath.lineTo(mLeftTop.x, mLeftTop.y);
		mPath.close();
	}

	@Override
	protected void updateRegion(Rect rect) {
		// Region.setPath uses the filled interior of the path, clipped to the rounded bounding
		// rectangle, as the hit-test area.
		mRegion.setPath(mPath, new Region(rect));
	}

	@Override
	public void draw(Canvas canvas) {
		if (mPath != null) {
			canvas.drawPath(mPath, mPaint);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	public void setColor(int color) {
		mPaint.setColor(color);
	}
}
