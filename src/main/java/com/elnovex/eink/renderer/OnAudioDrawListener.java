/*
 * Callback given a canvas, paint and bounds for drawing audio content.
 */
package com.elnovex.eink.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public interface OnAudioDrawListener {
    public void OnAudioDraw(Canvas canvas, Paint mNotePaint, RectF mAudioBounds);
}
