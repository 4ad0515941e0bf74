/*
 * Decides whether a motion event goes to the selection, and rewrites events by whether their point
 * falls inside a writable area. eatEvent turns events away when writing is off, when the canvas
 * has no browser, when the tool type is unknown, for finger touches in sub-mode 0, and for a
 * secondary-button press while editing is off. modifyEvent maps the event point back through the
 * renderer's view transform and tests it against the area. It rewrites events only after
 * setWritableArea has been called.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.pennable.widget.PennableLayout;
import com.elnovex.eink.util.Helper;

public final class SelectionFilter {

	private boolean mWritable = true;
	private boolean mEditable = false;
	private RectF   mWritableArea = new RectF();
	private Selection mSelection = null;
	private PointF mTempPointF = new PointF();
	private Matrix mTempMatix = new Matrix();
	/**
	 * Last inside/outside state seen, so that only a crossing of the area's edge produces an up or
	 * down.
	 */
	private boolean currentIsOutSide = false;
	private boolean activeModify = false;
	
	public SelectionFilter(Selection selection) {
		mSelection = selection;
		mWritableArea.set(Float.MIN_VALUE, Float.MIN_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
	}
	
	public boolean eatEvent(MotionEvent ev) {
		int toolType = ev.getToolType(0);
		// 不可书写、无浏览器、未知工具 或 子模式为0时的手触，均不拦截
		if (!mWritable || mSelection.svgCanvas.getSvgBrowser() == null 
				|| toolType == MotionEvent.TOOL_TYPE_UNKNOWN
				|| (toolType == MotionEvent.TOOL_TYPE_FINGER && mSelection.mSelectionSubMode == 0 )) {
			return false;
		}
		// 禁止编辑 且 有按下操作 且 是鼠标右键
		if(!mEditable && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
			return false;
		}
		return true;
	}
	
	public void modifyEvent(MotionEvent event) {
		if(!activeModify) {
			return;
		}
		PennableLayout widget = mSelection.svgCanvas.getPennableLayout();
		Matrix tempTransform = mTempMatix;
		widget.getRenderer().getViewTransform(tempTransform);
		// The view transform is inverted in place, so the event point is compared with the area in
		// the area's own space.
		tempTransform.invert(tempTransform);
		
		PointF p = mTempPointF;
		p.set(event.getX(), event.getY());
		Helper.transform(tempTransform, p, p);
		boolean isOut = !mWritableArea.contains(p.x, p.y);
		int action = event.getAction();
		// For example, a move that leaves the area becomes UP, later outside moves become CANCEL,
		// and a move back inside becomes DOWN so that a new stroke starts.
		if (isOut != currentIsOutSide) {
			currentIsOutSide = isOut;
			if (action == MotionEvent.ACTION_MOVE) {
				if (isOut) {
					event.setAction(MotionEvent.ACTION_UP);
					return;
				} else {
					event.setAction(MotionEvent.ACTION_DOWN);
					return;
				}
			}
		}
		
		// A DOWN landing outside also reaches this point and is cancelled.
		if (isOut) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
	}
	
	public boolean isWritable() {
		return mWritable;
	}
	
	public void setWritable(boolean writable) {
		mWritable = writable;
	}
	
	public boolean isEditable() {
		return mEditable;
	}
	
	public void setEditable(boolean editable) {
		mEditable = editable;
	}
	
	public RectF getWritableArea() {
		return mWritableArea;
	}
	
	public void setWritableArea(RectF writableArea) {
		// Only the four edges are copied, so the caller's rectangle is not kept.
		setWritableArea(writableArea.left, writableArea.top, writableArea.right, writableArea.bottom);
	}
	
	public void setWritableArea(float left, float top, float right, float bottom) {
		mWritableArea.set(left, top, right, bottom);
		// Setting an area turns on the rewriting in modifyEvent.
		activeModify = true;
	}
	
}
