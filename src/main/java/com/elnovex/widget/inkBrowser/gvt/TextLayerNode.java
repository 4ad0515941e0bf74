/*
 * Keeps a layer of SpannedTextNode children in the order set by their compareTo, plus layer-wide
 * font, spacing, ascent, page size and padding. Each child is laid out against this layer through
 * updateLayout when it is added. Each setter, except setFontFamily, fires its attribute event only
 * when the value changes. The text area is the page size minus the padding, given as edges and as
 * truncated width and height.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * 文本节点。
 * <p>
 * 这是一个属性的文本节点，可以设置如下属性： 
 * <li>字体名，字体大小字体风格。{@link #setFontSize(float)}
 * <li>字间距、行间距。{@link #setSpacingAdd(float)}
 */
public class TextLayerNode extends CompositeGraphicsNode {

    public static final float DEFAULT_FONT_SIZE = 16f;
    public static final int DEFAULT_FONT_STYLE = Typeface.NORMAL;
    public static final float DEFAULT_SPACE_MULT = 1.3f;
    public static final float DEFAULT_SPACE_ADD = 3f;

    /**
     * Zero; it also serves as the starting page width and height.
     */
    public static final float DEFAULT_FONT_ASCENT = 0f;

    private float mPageWidth = DEFAULT_FONT_ASCENT;

    private float mPageHeight = DEFAULT_FONT_ASCENT;

    /** 页边尺寸 */
    private RectF mPadding = new RectF();

    /** 内部字体属性配置 */
    protected String mFontFamily = null;

    /**
     * Starts at 29 rather than DEFAULT_FONT_SIZE.
     */
    protected float mFontSize = 29f;
    protected int mFontStyle = DEFAULT_FONT_STYLE;
    protected float mSpacingMult = DEFAULT_SPACE_MULT;
    protected float mSpacingAdd = DEFAULT_SPACE_ADD;
    protected float mAscent = DEFAULT_FONT_ASCENT;

    public TextLayerNode() {
        mFontStyle = DEFAULT_FONT_STYLE;
    }

    @Override
    public int getNodeType() {
        return TYPE_TEXT_LAYER;
    }

    @Override
    public boolean add(Object o) {
        // Any object that isn't a SpannedTextNode fails here with a ClassCastException.
        SpannedTextNode willAddNode = ((SpannedTextNode) o);

        // The node is laid out before it is inserted, using the layer's current settings.
        measureLayout(willAddNode);

        int index = 0;
        // 按顺序找到插入位置
        if (children != null) {
	        // Linear scan for the first child that orders after the new node. Equal nodes go after
	        // the existing ones, and with no children the index stays 0.
	        for (index = 0; index < count; index++){
	            if (willAddNode.compareTo(((SpannedTextNode)children[index])) < 0) {
	                break;
	            }
	        }
        }
        // Calls the parent's indexed add directly, not this class's override, so the node is
        // measured only once on this path.
        super.add(index, o);

        return true;
    }

    @Override
    public void add(int index, Object graphicsNode) {
        // Inserts first and then lays out only SpannedTextNode children; other objects are added
        // without layout.
        super.add(index, graphicsNode);

        if (graphicsNode instanceof SpannedTextNode) {
            SpannedTextNode willAddNode = (SpannedTextNode) graphicsNode;
            measureLayout(willAddNode);
        }
    }

    /**
     * Layout is done by the child itself, which reads its settings from this layer.
     */
    public void measureLayout(SpannedTextNode node) {

        node.updateLayout(this);
    }

    public String getFontFamily() {
        return mFontFamily;
    }

    public void setFontFamily(String fontFamily) {

        if ((mFontFamily != null && fontFamily != null && !mFontFamily
                .equals(fontFamily))
                || (mFontFamily != null || fontFamily != null)) {
            mFontFamily = fontFamily;
            fireAttrChangedEvent(688);
        }
    }

    public float getFontSize() {
        return mFontSize;
    }

    public void setFontSize(float fontSize) {
        // Exact float comparison: setting the same value fires no event.
        if (mFontSize != fontSize) {
            mFontSize = fontSize;
            fireAttrChangedEvent(704);
        }
    }

    public int getFontStyle() {
        return mFontStyle;
    }

    public void setFontStyle(int fontStyle) {
        if (mFontStyle != fontStyle) {
            mFontStyle = fontStyle;
            fireAttrChangedEvent(720);
        }
    }

    public float getSpacingMult() {
        return mSpacingMult;
    }

    public void setSpacingMult(float spacingMult) {
        if (mSpacingMult != spacingMult) {
            mSpacingMult = spacingMult;
            fireAttrChangedEvent(432);
        }
    }

    public float getSpacingAdd() {
        return mSpacingAdd;
    }

    public void setSpacingAdd(float spacingAdd) {
        if (mSpacingAdd != spacingAdd) {
            mSpacingAdd = spacingAdd;
            fireAttrChangedEvent(448);
        }
    }

    public float getAscent() {
        return mAscent;
    }

    public void setAscent(float ascent) {
        if (mAscent != ascent) {
            mAscent = ascent;
            fireAttrChangedEvent(464);
        }
    }

    public float getPageWidth() {
        return mPageWidth;
    }

    public float getPageHeight() {
        return mPageHeight;
    }

    public void setPageWidth(float pageWidth) {

        if (mPageWidth != pageWidth) {

            mPageWidth = pageWidth;

            fireAttrChangedEvent(944);
        }
    }

    public void setPageHeight(float pageHeight) {

        if (mPageHeight != pageHeight) {

            mPageHeight = pageHeight;

            fireAttrChangedEvent(960);
        }
    }

    public void setPadding(RectF padding) {

        // A null padding is ignored. The values are copied into the existing rectangle, and
        // RectF.equals compares all four edges.
        if (padding != null && !mPadding.equals(padding)) {

            mPadding.set(padding);

            fireAttrChangedEvent(784);
        }
    }

    /**
     * Returns the internal rectangle itself, so changes made through it fire no event.
     */
    public RectF getPadding() {

        return mPadding;
    }

    public int getTextWidth() {

        // For example, page width 600 with left padding 20 and right padding 30 gives 550,
        // truncated to int. It goes negative if the padding is wider than the page.
        return (int) (mPageWidth - mPadding.left - mPadding.right);
    }

    public int getTextHeight() {

        return (int) (mPageHeight - mPadding.top - mPadding.bottom);
    }

    public float getTextLeft() {

        return mPadding.left;
    }

    public float getTextRight() {

        // Right edge of the text area in page coordinates, unlike getTextWidth, which is a length.
        return mPageWidth - mPadding.right;
    }

    public float getTextTop() {

        return mPadding.top;
    }

    public float getTextBottom() {

        return mPageHeight - mPadding.bottom;
    }
}
