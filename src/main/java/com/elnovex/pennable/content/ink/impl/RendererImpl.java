/*
 * Keeps the view transform that maps document coordinates to screen coordinates and tells
 * registered listeners whenever it is set, moved, rotated or scaled. Drawing, measuring and the
 * object transform throw NotImplementedException; only the view transform and its inverse are
 * served. After dispose releases the matrices and the listener list, any other call fails with a
 * NullPointerException.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.Renderer;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.util.NotImplementedException;

import java.util.ArrayList;

public class RendererImpl implements Renderer{

	@Override
	public void draw(Canvas dc, Stroke stroke) {
		throw new NotImplementedException();
	}

	@Override
	public void draw(Canvas dc, Strokes strokes) {
		throw new NotImplementedException();
	}

	@Override
	public void draw(Canvas dc, Stroke stroke, DrawingAttributes da) {
		throw new NotImplementedException();
	}

	@Override
	public void draw(Canvas dc, Strokes strokes, DrawingAttributes da) {
		throw new NotImplementedException();
	}

	@Override
	public RectF measure(Stroke stroke) {
		throw new NotImplementedException();
	}

	@Override
	public RectF measure(Strokes strokes) {
		throw new NotImplementedException();
	}

	@Override
	public RectF measure(Stroke stroke, DrawingAttributes da) {
		throw new NotImplementedException();
	}

	@Override
	public RectF measure(Strokes strokes, DrawingAttributes da) {
		throw new NotImplementedException();
	}

	@Override
	public void getObjectTransform(Matrix objectTransform) {
		throw new NotImplementedException();
	}

	@Override
	public void getViewTransform(Matrix viewTransform) {
		// Copies into the caller's matrix, so the stored transform stays private.
		viewTransform.set(mViewTransform);
	}

	@Override
	public void setObjectTransform(Matrix objectTransform) {
		throw new NotImplementedException();
	}

	@Override
	public void setViewTransform(Matrix viewTransform) {
		// Matrix.equals compares the values, so setting an identical matrix notifies no one.
		if (!mViewTransform.equals(viewTransform)) {
			mViewTransform.set(viewTransform);
			notifyListener();
		}
	}

	@Override
	public void move(float offsetX, float offsetY) {
		if (offsetX != 0 || offsetY != 0) { // only notify when the matrix changes
			// Post-translation shifts in screen space: with a view scale of 2, move(5, 0) moves
			// the drawing 5 screen pixels, not 10.
			mViewTransform.postTranslate(offsetX, offsetY);
			notifyListener();
		}
	}

	@Override
	public void rotate(float degrees, float x, float y) {
		if (degrees != 0) {
			mViewTransform.postRotate(degrees,x,y);
			notifyListener();
		}
	}

	@Override
	public void scale(float scaleX, float scaleY) {
		scale(scaleX, scaleY, true);
	}

	@Override
	public void scale(float scaleX, float scaleY, boolean applyOnPenWidth) {
		if(applyOnPenWidth) {
			// Pre-scaling works in document space: after a translation of (10, 0), preScale(2, 2)
			// maps document point (1, 0) to (12, 0). When applyOnPenWidth is false the matrix is
			// kept, but listeners are still notified.
			mViewTransform.preScale(scaleX, scaleY);
		}
		
		notifyListener();
	}
	
	private final float[] mTempMatrixData = new float[9];
	
	/**
	 * Copy scale values from view transform matrix.
	 * <p>Refer to {@link android.graphics.Matrix android.graphics.Matrix} for the values inside transform matrix.
	 * @param scale output argument
	 */
	public void copyScale(PointF scale) {
		mViewTransform.getValues(mTempMatrixData);
		// If the matrix also holds a rotation, these entries hold the scale times the cosine of
		// the angle, not the pure scale.
		scale.x = mTempMatrixData[Matrix.MSCALE_X];
		scale.y = mTempMatrixData[Matrix.MSCALE_Y];
	}

	public Matrix getDoc2ScreenTransform() {
		return mViewTransform;
	}

	public Matrix getScreen2DocTransform() {
		// Recomputed into one shared matrix on every call, so earlier returned references also see
		// the new inverse. If the view transform cannot be inverted, Matrix.invert leaves the
		// previous contents in place.
		mViewTransform.invert(mScreen2Doc);
		return mScreen2Doc;
	}

	public static interface Listener {
		void onTransformChanged();
	}
	
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}
	
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}
	
	public void dispose() {
		mViewTransform = null;
		mScreen2Doc = null;
		mListeners = null;
	}
	
	private void notifyListener() {
		for (Listener listener : mListeners) {
			listener.onTransformChanged();
		}
	}
	
	private Matrix mViewTransform = new Matrix();
	private Matrix mScreen2Doc = new Matrix();
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();
}
