/*
 * No-op HandwritingEventListener whose three callbacks ignore their arguments and return 0, so a
 * subclass can override only the events it cares about.
 */
package com.elnovex.pennable.widget;

import android.graphics.PointF;
import android.view.MotionEvent;

public class AbstractHandwritingEventListener implements HandwritingEventListener{

	

	@Override
	public int onStrokeStart(PendingStrokes pendingStrokes, PointF pos) {
		return 0; 
	}

	@Override
	public int onPenMove(MotionEvent evt) {
		return 0; 
	}

	@Override
	public int onStrokeEnd(PendingStrokes pendingStrokes) {
		return 0; 
	}

}
