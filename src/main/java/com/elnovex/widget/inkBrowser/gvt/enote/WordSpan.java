/*
 * Draws a handwritten word from stroke data in place of the characters a span covers. Setters for
 * width, bold, italic, size, alignment and baselines mark the span dirty, and invalidate rebuilds
 * the outline path and bound under a lock only when the span is dirty or the path was never built.
 * getSize runs invalidate and reports the bound's width as the advance. draw places the cached
 * path at the line's top or bottom and can add a bar under it. Scaling and the bound depend on
 * setLineParam: while both baselines are equal the bound is never set, so a new span measures zero
 * wide.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.util.Log;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;

public class WordSpan extends ReplacementSpan {
    private static final String TAG = "WordSpan";

    private static final int TEXT_SPACING = 4;

    private static final float BOLD_COFFICIENT = 1.5f;

    private static final float ITALIC_COFFICIENT = (float)(Math.PI * 15f / 180f);

    private static final float UNDERLINE_TOP_COFFICIENT = 5.3f;

    private static final float UNDERLINE_BOTTOM_COFFICIENT = 3.9f;

    private static final int STANDARD_STROKE_SIZE = 44;

    private static final float DETAULT_LINE_HEIGHT = 53f;

    /**
     * Autoboxing hands every instance the same cached Byte object, so this lock is shared by all
     * WordSpans rather than held per span.
     */
    private final Byte SYNC_SEM_INVALIDATE = 1;

    private StrokeNode mStroke;

    private Strokes mStrokeData;

    private Path mPath;

    private RectF mBound = new RectF();

    private float mStrokeWidth = 3f;

    private boolean mBold;

    private boolean mItalic;

    private boolean mUnderline;

    private boolean mTempInput;

    private int mStrokeSize = STANDARD_STROKE_SIZE;

    private int mStrokeColor = Color.BLACK;

    public static final int ALIGN_BOTTOM = 0;
    public static final int ALIGN_TOP = 1;
    private int mVerticalAlignment = ALIGN_BOTTOM;

    private float mTopBaseline = 0f;

    private float mBottomBaseline = 0f;

    private float mLineHeight = 0f;

    private boolean mIsDirty = true;

    public WordSpan(StrokeNode stroke) {
        this(stroke.getStrokeData());
        mStroke = stroke;
    }

    /**
     * Copies sizing, baselines, path, bound and color, but leaves bold, italic, underline, temp
     * input and alignment at their defaults. Path and stroke data objects are shared with the
     * source, while the bound values are copied into this span's own rect.
     */
    public WordSpan(WordSpan ws) {
        mStroke = ws.mStroke;
        mStrokeSize = ws.mStrokeSize;
        mStrokeData = ws.mStrokeData;
        mTopBaseline = ws.mTopBaseline;
        mBottomBaseline = ws.mBottomBaseline;
        mLineHeight = ws.mLineHeight;
        mStrokeWidth = ws.mStrokeWidth;
        mPath = ws.mPath;
        mBound.set(ws.mBound);
        mStrokeColor = ws.getStrokeColor();
    }

    public WordSpan(Strokes strokeData) {
        mStrokeData = strokeData;
    }

    public void setVerticalAlignment(int verticalAlignment) {
        if (mVerticalAlignment == verticalAlignment) {
            return;
        }
        mVerticalAlignment = verticalAlignment;
        setIsDirty(true);
    }

    public void setLineParam(float topBaseline, float bottomBaseline) {
        // Baselines arrive in pixels and are stored divided by the density: at density 2, pixel
        // baselines 0 and 106 become 0 and 53. The path is then rebuilt at once.
        mTopBaseline = topBaseline / Resources.getSystem().getDisplayMetrics().density;
        mBottomBaseline = bottomBaseline / Resources.getSystem().getDisplayMetrics().density;

        setIsDirty(true);
        invalidate();
    }

    public Strokes getStrokeData() {
        return mStrokeData;
    }

    public void setStrokeWidth(float width) {
        if (mStrokeWidth == width) {
            return;
        }

        mStrokeWidth = width;
        setIsDirty(true);
    }

    public void setBold(boolean isBold) {
        if (mBold == isBold) {
            return;
        }
        
        mBold = isBold;
        setIsDirty(true);
    }

    public void setItalic(boolean isItalic) {
        if (mItalic == isItalic) {
            return;
        }

        mItalic = isItalic;
        setIsDirty(true);
    }

    /**
     * Underline, temp input and color only change what draw paints, so these setters leave the
     * path clean.
     */
    public void setUnderline(boolean isUnderline) {
        mUnderline = isUnderline;
    }

    public void setTempInput(boolean isTempInput) {
        mTempInput = isTempInput;
    }

    public void setStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public void setStrokeSize(int strokeSize) {
        if (mStrokeSize != strokeSize) {
            mStrokeSize = strokeSize;
            setIsDirty(true);
        }
    }

    public RectF getBound() {
        return mBound;
    }

    public void invalidate() {
        synchronized (SYNC_SEM_INVALIDATE) {
            if ((mPath == null) || (mIsDirty)) {
                updatePath();
            }
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Line ascent and descent come from the paint, so the word does not change line height.
        // The advance is the bound's width truncated to an int.
        invalidate();

        // Use the paint's existing font metrics
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }

        return (int)mBound.width();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        RectF bound = getBound();

        paint.setColor(mStrokeColor);

        canvas.save();

        // Subtracting bound.left puts the bound's left edge, spacing included, at x. Since the
        // bound's top is 0, ALIGN_TOP puts it at the line top, and otherwise its bottom meets the
        // line bottom.
        if (mVerticalAlignment == ALIGN_TOP) {
            canvas.translate(x - bound.left, top);
        } else {
            canvas.translate(x - bound.left, bottom - bound.height());
        }

        canvas.drawPath(getPath(), paint);

        // A red bar replaces the underline for temporary input, and the paint's previous color is
        // put back afterwards.
        if (mTempInput) {
            final int color = paint.getColor();
            paint.setColor(Color.RED);
            canvas.drawRect(bound.left, bound.bottom - UNDERLINE_TOP_COFFICIENT, bound.right, bound.bottom - UNDERLINE_BOTTOM_COFFICIENT, paint);
            paint.setColor(color);
        } else if (mUnderline) {
            canvas.drawRect(bound.left, bound.bottom - UNDERLINE_TOP_COFFICIENT, bound.right, bound.bottom - UNDERLINE_BOTTOM_COFFICIENT, paint);
        }

        canvas.restore();
    }

    private void setIsDirty(boolean isDirty) {
        synchronized (SYNC_SEM_INVALIDATE) {
            mIsDirty = isDirty;
        }
    }

    /**
     * Example: line 53 dp, baselines 0 and 53, stroke size 44, density 2 gives 53/53 * (44*2/44) =
     * 2. Equal baselines give 0, which updatePath treats as no scaling.
     */
    private float getScale() {
        if (mBottomBaseline == mTopBaseline) {
            return 0f;
        }
        final float scale = DETAULT_LINE_HEIGHT / (mBottomBaseline - mTopBaseline) * (mStrokeSize * Resources.getSystem().getDisplayMetrics().density / STANDARD_STROKE_SIZE);
        return scale;
    }

    private Path getPath() {
        if (mPath == null) {
            invalidate();
        }
        return mPath;
    }

    private void updatePath() {
        float strokeWidth;
        // Bold multiplies the outline width by 1.5, so the default 3 becomes 4.5.
        if (mBold) {
            // Draw Bold mode.
            strokeWidth = mStrokeWidth * BOLD_COFFICIENT;
        } else {
            strokeWidth = mStrokeWidth;
        }

        Log.v(this.getClass().getSimpleName(), "mStrokeWidth:" + mStrokeWidth);

        final float scale = getScale();
        StrokesFactory sf = new StrokesFactory();
        sf.setWidth(strokeWidth);

        Path path = sf.getOutline(mStrokeData);

        // Shift the stroke, make its baseline in topBaseline.
        path.offset(0f, -mTopBaseline);

        if (scale != 0f) {
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scale, scale);
            path.transform(scaleMatrix);
        }

        if (mItalic) {
            // Draw Italic mode.
            RectF bound = new RectF();
            path.computeBounds(bound, true);
            float italicTranslateX = bound.height() * (float)Math.tan(ITALIC_COFFICIENT) * scale;
            Matrix italicMatrix = new Matrix();
            italicMatrix.setTranslate(italicTranslateX, 0f);
            // The skew shears each point horizontally by -ITALIC_COFFICIENT times its y.
            italicMatrix.setSkew(-ITALIC_COFFICIENT, 0f);
            path.transform(italicMatrix);
        }

        RectF bound = new RectF();
        path.computeBounds(bound, true);

        if (scale != 0f) {
            // The bound pads the outline by 4 on each side and runs from 0 to the scaled line
            // height: with scale 2 and stored baselines 0 and 53 it is 106 tall. With scale 0 it
            // keeps its previous value.
            mBound.set(bound.left - TEXT_SPACING, 0, bound.right + TEXT_SPACING, scale * (mBottomBaseline - mTopBaseline));
        }

        mPath = path;
        mIsDirty = false;
    }
}
