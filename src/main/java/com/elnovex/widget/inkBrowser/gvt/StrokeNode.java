/*
 * Represents a single ink stroke as a shape node that is painted as a filled path. setStrokeData
 * turns raw stroke data into that path by asking the shared StrokesFactory for an outline at the
 * node's current stroke width. move shifts both the stroke data and the shape so the two stay
 * aligned. Painting uses one static paint shared by all strokes, under a lock, unless setXfermode
 * has given the node its own paint.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Xfermode;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;

/**
 * 一个单笔画的节点。
 * <p>
 * 这是一个属性的节点，可以设置如下属性：
 * <li>画笔宽度。{@link ShapeNode}
 * <li>画笔颜色。{@link #setStrokeColor(int)}
 */
public class StrokeNode extends ShapeNode {

    public static final int UNDEFINE_ID = -1;

    /** 钢笔风格 */
    public static final int PEN_TIP_FOUNTAIN = 0x0;
    /** 原子笔风格 */
    public static final int PEN_TIP_BALLPOINT = 0x1;

    /**
     * Shared by every StrokeNode, so the colour is set again just before each draw and the draw is
     * made while holding the paint's lock.
     */
    private static Paint gPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        gPaint.setStyle(Paint.Style.FILL);
    }

    /** 笔迹风格 */
    private int mStrokeStyle;

    /**
     * Stays UNDEFINE_ID until setId is called with another value.
     */
    private int mId = UNDEFINE_ID;

    private Strokes mStrokeData;

    /**
     * Null until setXfermode runs; after that primitivePaint uses this paint instead of gPaint.
     */
    private Paint privatePaint;

    /** 用 mPath 初始笔迹 */
    public StrokeNode(Path graphicsPath) {
        super(graphicsPath);
    }

    /** new 的 Path 初始笔迹 */
    public StrokeNode() {
    }

    public int getId() {
        return mId;
    }

    /**
     * Setting the id it already has does nothing and fires no event.
     */
    public void setId(int id) {
        if (mId != id) {
            mId = id;
            fireAttrChangedEvent(304);
        }
    }

    @Override
    public int getNodeType() {
        return TYPE_STROKE;
    }

    /**
     * 更新笔尖，无触发点。
     */
    public void setStrokeStyle(int value) {
        mStrokeStyle = value;
    }

    /**
     * 
     * @return 笔尖
     */
    public int getStrokeStyle() {
        return mStrokeStyle;
    }

    /**
     * The width is pushed into the singleton factory right before getOutline, so the outline
     * follows mStrokeWidth as it stands at this call. With null data the field is cleared but the
     * previous shape stays, and both events still fire.
     */
    public void setStrokeData(Strokes strokeData) {
        fireGraphicsNodeChangeStarted(48);

        mStrokeData = strokeData;

        if (mStrokeData != null) {
            StrokesFactory sf = StrokesFactory.getInstance();
            sf.setWidth(mStrokeWidth);
            setShape(sf.getOutline(strokeData));
        }

        fireAttrChangedEvent(48);
        fireGraphicsNodeChangeCompleted();
    }

    public Strokes getStrokeData() {
        return mStrokeData;
    }

    @Override
    public void move(float dx, float dy) {
        fireGraphicsNodeChangeStarted(48);

        // The stroke data and the shape are offset by the same amount, so a later outline built
        // from this data lines up with the moved shape.
        if (mStrokeData != null) {
            mStrokeData.offset(dx, dy);
        }

        super.move(dx, dy);

        fireGraphicsNodeChangeCompleted();
    }

    @Override
    public void setStyle(Paint.Style style) {
        // The style is fixed to FILL because the stroke is drawn as a filled outline, not as a
        // stroked line.
        throw new UnsupportedOperationException(
                "Can't set paint style for a StrokeNode");
    }

    @Override
    public Paint.Style getStyle() {
        return Paint.Style.FILL;
    }

    @Override
    protected void primitivePaint(Canvas g2d) {
        if (privatePaint != null) {
            privatePaint.setColor(mStrokeColor);
            g2d.drawPath(mPath, privatePaint);
        } else {
            synchronized (gPaint) {
                gPaint.setColor(mStrokeColor);
                g2d.drawPath(mPath, gPaint);
            }
        }
    }

    @Override
    public GraphicsNode getNode(PointF p) {
        return null;
    }

    @Override
    public void setXfermode(Xfermode xfermode) {
        // The first call copies gPaint, keeping its anti-alias flag and fill style, into a private
        // paint. Later calls reuse that paint and only change its mode and colour.
        Paint paint = privatePaint == null ? new Paint(gPaint) : privatePaint;
        paint.setXfermode(xfermode);
        paint.setColor(mStrokeColor);
        privatePaint = paint;
        super.setXfermode(xfermode);
    }

    /**
     * Gives outside callers direct access to primitivePaint, using whichever paint is active.
     */
    public void viewPaint(Canvas g2d) {
        primitivePaint(g2d);
    }
}
