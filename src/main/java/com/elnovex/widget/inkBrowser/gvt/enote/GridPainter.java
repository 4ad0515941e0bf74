/*
 * Draws dashed horizontal rule lines from x 0 to lineWidth. Lines go under every text line of each
 * paragraph's layouts, offset by the heights of the layouts above, with one lineHeight step for
 * each null or empty paragraph, then at lineHeight steps until the running y reaches realHeight.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.text.Layout;

import com.elnovex.pennable.enote.content.Paragraph;

public class GridPainter {
    private Paint mPaint;

    public GridPainter() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(0xFFC3D2D2);
        mPaint.setStrokeWidth(1);
        // Dashes are 6 pixels on and 3 off, with the pattern shifted by 1.
        PathEffect effects = new DashPathEffect(new float[] { 6, 3 }, 1);
        mPaint.setPathEffect(effects);
    }

    public void draw(Canvas c, Paragraph[] paragraphs, float realHeight, float lineHeight, float lineWidth) {
        float y = 0;
        if(paragraphs != null){
            for(Paragraph paragraph : paragraphs){
                if(paragraph == null || paragraph.length() <= 0){
                    y += lineHeight;
                    c.drawLine(0, y, lineWidth, y, mPaint);
                    continue;
                }
                Layout[] layouts = paragraph.getLayout();
                for(int i = 0; i < layouts.length; i++){
                    int lineCount = layouts[i].getLineCount();
                    for(int j = 0; j < lineCount; j++){
                        c.drawLine(0, y + layouts[i].getLineBottom(j), lineWidth, y + layouts[i].getLineBottom(j), mPaint);
                    }
                    y += layouts[i].getHeight();
                }
            }
        }

        // The test comes before the step, so the last line can land past realHeight: y=100,
        // realHeight=130, lineHeight=20 draws at 120 and 140.
        while(y < realHeight){
            y = y + lineHeight;
            c.drawLine(0, y, lineWidth, y, mPaint);
        }

    }
}
