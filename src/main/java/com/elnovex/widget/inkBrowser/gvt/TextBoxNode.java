/*
 * Implements an editable text box node whose geometry comes from a private copy of a TextContent.
 * setTextContent compares the incoming content with the stored copy field by field, replaces the
 * copy, invalidates the caches and fires one attribute event for each field that changed. The edit
 * area drives the primitive bounds, the rectangular outline (rebuilt lazily through dirty flags)
 * and the bounds of a lazily created background drawable. Painting draws that background while the
 * node is editable, then draws the text path at a fixed offset with a shared paint. The inherited
 * colour and width setters are no-ops, so the text colour is set only through setTextColor.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.elnovex.pennable.content.ink.UIResource;
import com.elnovex.eink.util.Helper;

/**
 * 
 * 文本盒节点。
 * <p>
 * 这是一个复合属性节点，除了普通型状属性，如画笔、线宽外，还支持以下节点： 
 * <li>{@link TextStyleNode}
 * <li>{@link SpannedTextNode}
 *
 */
public class TextBoxNode extends ShapeNode {
    /** 文本内容 */
    public static class TextContent implements Cloneable {
        /** 编辑区域 */
        public  RectF mArea;
        /** 文本内容 */
        public String mContent;
        /** 字体名字 */
        public String mFontFamily;
        
        public static final float DEFAULT_FONT_SIZE = 16f;
        /** 字体大小 */
        public float mFontSize;
        
        public static final int DEFAULT_FONT_STYLE = Typeface.NORMAL;
        /** 字体风格 */
        public int mFontStyle ;
        
        public static final float INVALIDE_SPACING = 888f;
        
        public static final float DEFAULT_SPACE_MULT = 1F;
        /** 字间距 */
        public float mSpacingMult = DEFAULT_SPACE_MULT;
        public static final float DEFAULT_SPACE_ADD = 0f;
        /** 行间距 */
        public float mSpacingAdd =DEFAULT_SPACE_ADD;

        /**
         * 每行的起始字符位置
         */
        public int[] mLinesStart = new int[0];

        /**
         * 每行的左下角坐标
         */
        public float[] mLinesLeftBottom =  new float[0];
        
        /**
         * The rectangle is copied, not kept by reference, and newArea must be non-null. Each side
         * is raised to at least MIN_SIZE by moving right or bottom; for example (0,0,10,40)
         * becomes (0,0,16,40).
         */
        public void setEditArea(RectF newArea){
            if(mArea == null){
                mArea = new RectF(newArea);
            }else{
                mArea.set(newArea);
            }
            if(mArea.width() < MIN_SIZE) {
                mArea.right = mArea.left + MIN_SIZE;
            }
            if(mArea.height() < MIN_SIZE) {
                mArea.bottom = mArea.top + MIN_SIZE;
            }
        }
        
        @Override
        public TextContent clone() { 
            TextContent o = null;
            try {
                o = (TextContent) super.clone();
                // super.clone is shallow, so the strings and both line arrays are shared with the
                // source. Only the area rectangle is copied, so the two objects can change their
                // areas separately.
                o.mArea = new RectF(this.mArea);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return o;
        }
        
        /**
         * The area goes through setEditArea, so the destination gets its own rectangle with the
         * minimum size applied. The line arrays are assigned by reference.
         */
        public void copyTo(TextContent dist){
            dist.setEditArea(this.mArea);
            dist.mContent = this.mContent;
            dist.mFontFamily = this.mFontFamily;
            dist.mFontSize = this.mFontSize;
            dist.mFontStyle = this.mFontStyle;
            dist.mLinesLeftBottom = this.mLinesLeftBottom;
            dist.mLinesStart = this.mLinesStart;
            dist.mSpacingAdd = this.mSpacingAdd;
            dist.mSpacingMult = this.mSpacingMult;
        }
    }
    
    
    private static final int DIRTY_PRIMITIVE_BOUNDS = 0x1;
    private static final int DIRTY_OUTLINE = 0x1 << 2;
    /**
     * Covers both dirty bits. Setting it forces the outline to be rebuilt on the next getOutline
     * call.
     */
    private static final int DIRTY_MASK = DIRTY_PRIMITIVE_BOUNDS | DIRTY_OUTLINE;
    
    /**
     * Smallest width and height setEditArea allows for an edit area.
     */
    public static final float MIN_SIZE = 16f;
    
    /**
     * Shared by all text boxes; the colour is reset before each draw and the draw is made while
     * holding the lock.
     */
    private static Paint gPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        gPaint.setStyle(Paint.Style.FILL);
    }

    private TextContent mTextContent;

    /**
     * Reused by getPrimitiveBounds, so every caller gets this same object, which is overwritten on
     * each call.
     */
    private RectF bounds = new RectF();

    private Path mOutline;
    private Drawable background = null;
    
    public TextBoxNode() {
        mStatus = STATUS_UNCHANGED;
    }

    public TextBoxNode(Path graphicsPath) {
        super(graphicsPath);
        mStatus = STATUS_UNCHANGED;
    }

    @Override
    public int getNodeType() {
        return TYPE_TEXT_BOX;
    }
    
    /**
     * The drawable is created on first use and sized from the current area at once, if content
     * with an area exists.
     */
    private Drawable getBackground(){
        if(background == null){
            background = UIResource.newTextBoxBackgrouond();
            updateBackground();
        }
        return background;
    }
    
    private void updateBackground(){
        if(background != null && mTextContent != null && mTextContent.mArea != null){
            // Nothing is resized until text content with an area is set. The drawable's bounds are
            // ints, so fractional edges are truncated.
            RectF area = mTextContent.mArea;
            background.setBounds((int)area.left, (int)area.top, (int)area.right, (int)area.bottom);
        }
    }

    /**
     * 设置文本内容值。
     * <p>
     * 当改变文本原值时，通知整个文本盒相关的图形节点需要更新。
     * 
     * @param textContent 文本内容
     */
    public void setTextContent(TextContent textContent) {

        // On the first call nothing is compared and no attribute events are sent. Only the caches
        // are invalidated and the background is sized.
        if(mTextContent == null){
            // The node keeps its own copy with its own area rectangle, so later changes to the
            // caller's rectangle don't reach it.
            mTextContent = textContent.clone();
            invalidateGeometryCache();
            invalidateGlobleCache();
            updateBackground();
            return;
        }
        
        /** 实际内容变化测试 */
        boolean contentChanged,areaChanged,fontNameChanged,
                fontSizeChanged,fontStyleChanged,spaceMultChanged,
                spaceAddChanged,linesStartChanged,linesLBottomChanged;
        
        // Null-safe comparison: if both are null the field counts as unchanged.
        if(textContent.mContent == null){
            contentChanged =  mTextContent.mContent != null;
        }else{
            contentChanged = !textContent.mContent.equals(mTextContent.mContent);
        }
        if(textContent.mArea == null){
            areaChanged = mTextContent.mArea != null;
        }else{
            // Areas within the 0.1 tolerance used here count as equal, so small float drift fires
            // no event.
            areaChanged = !Helper.equals(textContent.mArea, mTextContent.mArea, 0.1f);
        }
        if(textContent.mFontFamily == null){
            fontNameChanged = mTextContent.mFontFamily != null ;
        }else{
            fontNameChanged = !textContent.mFontFamily.equals(mTextContent.mFontFamily);
        }
        fontSizeChanged = !Helper.equals(textContent.mFontSize, mTextContent.mFontSize, 0.1f);
        fontStyleChanged = textContent.mFontStyle != mTextContent.mFontStyle;
        // Float.MIN_VALUE as the tolerance makes this a near-exact comparison, unlike the 0.1 used
        // for sizes and positions.
        spaceMultChanged = !Helper.equals(textContent.mSpacingMult, mTextContent.mSpacingMult, Float.MIN_VALUE);
        spaceAddChanged = !Helper.equals(textContent.mSpacingAdd, mTextContent.mSpacingAdd, Float.MIN_VALUE);
        // A null incoming array always counts as a change, even when the stored one is null too.
        // When the flag stays false, both arrays are non-null and the same length, so the loop
        // below can index both.
        if(textContent.mLinesStart == null){
            linesStartChanged = true;
        }else{
            linesStartChanged = mTextContent.mLinesStart == null
                    || textContent.mLinesStart.length != mTextContent.mLinesStart.length;
        }
        if(!linesStartChanged){
            for(int i = 0; i < textContent.mLinesStart.length; i ++){
                if(textContent.mLinesStart[i] != mTextContent.mLinesStart[i]){
                    linesStartChanged = true;
                    break;
                }
            }
        }
        if(textContent.mLinesLeftBottom == null){
            linesLBottomChanged = true;
        }else{
            linesLBottomChanged = mTextContent.mLinesLeftBottom == null
                    || textContent.mLinesLeftBottom.length != mTextContent.mLinesLeftBottom.length;
        }
        if(!linesLBottomChanged){
            // Steps through (x, y) pairs; with a length of 4 it compares indices 0 to 3. An odd
            // last element is never compared.
            for(int i = 0; i < textContent.mLinesLeftBottom.length/2; i ++){
                //左下角坐标
                if(!Helper.equals(textContent.mLinesLeftBottom[2*i], mTextContent.mLinesLeftBottom[2*i], 0.1f) 
                   || !Helper.equals(textContent.mLinesLeftBottom[2*i+1], mTextContent.mLinesLeftBottom[2*i+1], 0.1f)){
                    linesLBottomChanged = true;
                    break;
                }
            }
        }

        
        /** 更新数据 */
        mTextContent = textContent.clone();
        
            // The caches are invalidated on every call after the first, even when no field
            // changed.
            invalidateGeometryCache();
            invalidateGlobleCache();
         
        /** 发送属性变化事件 */
        
        /** 内容变化 */
        if(contentChanged) { 
            // Events fire after the new copy is stored, so listeners read the updated values. Each
            // changed field sends its own event.
            fireAttrChangedEvent(576);
        }
        
        /** 区域变化 */
        if (areaChanged) {
            fireAttrChangedEvent(112);
            // The background is resized only when the area changes, to match the new copy's
            // rectangle.
            updateBackground();
        }
        
        /** 字体名 */
        if (fontNameChanged) {
            fireAttrChangedEvent(688);
        }
        
        /** 字体大小 */
        if (fontSizeChanged) {
            fireAttrChangedEvent(704);
        }
        
        /** 字体风格 */
        if (fontStyleChanged) {
            fireAttrChangedEvent(720);
        }
        
        /** 字间距 */
        if (spaceMultChanged) {
            fireAttrChangedEvent(432);
        }
        
        /** 行间距 */
        if (spaceAddChanged) {
            fireAttrChangedEvent(448);
        }
        
        /** 每行起始字符 */
        if (linesStartChanged) {
            fireAttrChangedEvent(736);
        }
        
        /** 每行左下角坐标 */
        if (linesLBottomChanged) {
            fireAttrChangedEvent(752);
        }
    }

    /**
     * 
     * @return 文本内容
     */
    public TextContent getTextContent() {
        return mTextContent;
    }

    @Override
    public boolean contains(PointF p) {
        // The point is truncated to int before testing against the inherited region; a null region
        // means no hit.
        Region r = super.getRegion();
        if (r != null && r.contains((int) p.x, (int) p.y)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public RectF getPrimitiveBounds() {
        // Null until content with an area has been set.
        if (mTextContent == null || mTextContent.mArea == null) {
            return null;
        }
        bounds.set(mTextContent.mArea);
        // A negative inset grows each side by 2; for example the area (10,10,50,30) gives
        // (8,8,52,32).
        bounds.inset(-2, -2);
        return bounds;
    }

    @Override
    public RectF getGeometryBounds() {
        // The geometry bounds are the same object as the primitive bounds, margin included.
        return getPrimitiveBounds();
    }

    @Override
    public Path getOutline() {
        if (mTextContent == null) {
            return null;
        }

        // Rebuilt only while the dirty bit is set; the bit is cleared once the path has been
        // rebuilt, so later calls return the cached path.
        if ((mDirtyFlags & DIRTY_OUTLINE) != 0) {

            // Width and height are truncated to int, so right and bottom sit a whole number of
            // units from left and top; for example left 10.5 with width 20.7 gives right 30.5.
            int width = (int) mTextContent.mArea.width();
            int height = (int) mTextContent.mArea.height();

            if (mOutline == null) {
                mOutline = new Path();
            } else {
                mOutline.rewind();
            }
            mOutline.addRect(mTextContent.mArea.left,
                    mTextContent.mArea.top,
                    mTextContent.mArea.left + width,
                    mTextContent.mArea.top + height, Path.Direction.CW);

            mDirtyFlags &= ~DIRTY_OUTLINE;
        }

        return mOutline;
    }

    /**
     * 设置文本颜色
     * 
     * @param textColor 颜色值
     */
    public void setTextColor(int textColor) {
        // Goes to the superclass because this class's own setStrokeColor ignores every call.
        super.setStrokeColor(textColor);
    }

    /**
     * 
     * @return 文本颜色
     */
    public int getTextColor() {
        return super.getStrokeColor();
    }

    /*
     * 文本内容不允许设置，以下设置画笔函数不接受实际设置
     */
    @Override
    public void setStyle(Paint.Style style) {
    }

    @Override
    public Paint.Style getStyle() {
        return Paint.Style.FILL;
    }

    /**
     * 文本内容不允许设置，以下设置画笔函数不接受实际设置
     */
    @Override
    public void setStrokeColor(int color) {
    }

    /**
     * 文本内容不允许设置，以下设置画笔函数不接受实际设置
     */
    @Override
    public void setStrokeWidth(float width) {
    }

    @Override
    protected void primitivePaint(Canvas g2d) {
        Drawable bg = getBackground();
        // The background is created here if needed but drawn only while the node is editable.
        if(bg != null && isEditable()){
            bg.draw(g2d);
        }
        
        // With no text path only the background is drawn.
        if (mPath == null) {
            return;
        }
        g2d.save();
        // The text is drawn 12 units right and 6 units down. save and restore keep this
        // translation from affecting later drawing on the canvas.
        final float xOffset = 12f;
        final float yOffset = 6f;
        g2d.translate(xOffset, yOffset);
        synchronized (gPaint) {
            gPaint.setColor(mStrokeColor);
            g2d.drawPath(mPath, gPaint);
        }
        g2d.restore();
    }

    @Override
    protected void invalidateGeometryCache() {
        super.invalidateGeometryCache();
        // Sets both dirty bits on top of the inherited invalidation, so the outline is rebuilt on
        // the next request.
        mDirtyFlags |= DIRTY_MASK;
    }

}
