/*
 * Represents one ink stroke as a StrokeNode tied to the InkObject that owns it. Points are read
 * lazily from the node's stroke data and cached. A stroke counts as deleted unless its owning ink
 * reports that it still holds it. Move, rotate and scale compose a new transform onto the node's
 * current one.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.util.NotImplementedException;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;

public class StrokeImpl extends StrokeNode implements Stroke{

	/**
	 * A stroke built from a path has no ink and reports itself deleted until setInk is called.
	 */
	public StrokeImpl(Path path) {
		super(path);
		mInk = null;
	}
	
	public StrokeImpl(Ink ink) {
		mInk = (InkObject) ink;
	}
	
	private static final float[] EMPTY_POINTS = new float[0];
	
	protected float [] mPoints = null;
	public float [] getPoints() {
		// Cached on the first call, so later changes to the stroke data are not seen; missing data
		// yields the shared empty array.
		if (mPoints==null) {
			if (getStrokeData() == null) {
				mPoints = EMPTY_POINTS;
			} else {
				mPoints = getStrokeData().getPoints();
			}
		}
		return mPoints;
	}

	@Override
	public long getDownTime() {
		throw new NotImplementedException();
	}

	@Override
	public long getUpTime() {
		throw new NotImplementedException();
	}

	@Override
	public DrawingAttributes getDrawingAttributes() {
		throw new NotImplementedException();
	}

	@Override
	public void setDrawingAttributes(DrawingAttributes da) {
		throw new NotImplementedException();
	}

	protected InkObject mInk;
	@Override
	public Ink getInk() {
		return mInk;
	}

	public void setInk(Ink ink) {
		mInk = (InkObject) ink;
	}
	
	@Override
	public boolean isDeleted() {
    	if (mInk == null) {
    		return true;
    	}
		return !mInk.exist(this);
	}

	@Override
	public RectF getBoundingBox() {
		return getGlobalBounds();
	}

	@Override
	public boolean hitTest(float x, float y, float radius) {
		throw new NotImplementedException();
	}

	@Override
	public void move(float offsetX, float offsetY) {
		Matrix src = getTransform();
		// A fresh matrix is built so the one returned by getTransform is not changed in place;
		// with no transform the identity is used.
		Matrix m = new Matrix();
		if (src != null) {
			m.set(src);
		}
		// invalidate runs both before and after setTransform, so it is applied to the old
		// placement and the new one.
		invalidate();
		m.postTranslate(offsetX, offsetY);
		setTransform(m);
		invalidate();
	}

	@Override
	public void rotate(float degrees, float px, float py) {
		Matrix src = getTransform();
		Matrix m = new Matrix();
		if (src != null) {
			m.set(src);
		}
		invalidate();
		m.postRotate(degrees,px,py);
		setTransform(m);
		invalidate();
	}

	@Override
	public void scale(float scaleX, float scaleY) {
		Matrix src = getTransform();
		Matrix m = new Matrix();
		if (src != null) {
			m.set(src);
		}
		invalidate();
		m.postScale(scaleX, scaleY);
		setTransform(m);
		invalidate();
	}

	@Override
	public void scaleToRect(RectF rectF) {
		throw new NotImplementedException();
	}

	@Override
	public void transform(Matrix transform) {
		throw new NotImplementedException();
	}

	@Override
	public void transform(Matrix transform, boolean applyOnPenWidth) {
		throw new NotImplementedException();
	}

}
