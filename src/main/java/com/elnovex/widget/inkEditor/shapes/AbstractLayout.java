package com.elnovex.widget.inkEditor.shapes;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;

import com.elnovex.eink.util.Helper;
import com.elnovex.util.LayoutUtil;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;
import com.elnovex.widget.inkBrowser.gvt.TextLayerNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

import java.util.List;

/**
 * Base layout strategy whose text area, font and line metrics always come from the canvas's text
 * layer node and the context's option managers, so they track later changes instead of being
 * cached.
 */
public abstract class AbstractLayout implements LayoutStrategy {
    protected InkCanvas mCanvas;
    protected InkContext mContext;

    protected AbstractLayout(InkCanvas canvas) {
        mCanvas = canvas;
        mContext = canvas.getInkContext();
        // The caret is built here, after mCanvas and mContext are set, because initCaret reads
        // both; subclasses overriding initCaret see a fully assigned base.
        initCaret();
    }

    public TextLayerNode getTextLayerNode() {
        return mCanvas.getInk().getTextLayerNode();
    }

    protected void initCaret() {
        caret = new PenInputCaret(mCanvas);
        TextLayerNode textLayer = getTextLayerNode();
        // The caret is confined to the text area bounds taken at construction time; it is not
        // updated if the text area changes afterwards.
        caret.setBoundingBox(textLayer.getTextLeft(), textLayer.getTextTop(), textLayer.getTextRight(), textLayer.getTextBottom());
        caret.setLineHeight(mContext.getOptionsManager().getLineHeight());
    }

    /**
     * Returns font size.
     *
     * @return font size
     */
    public float getFontSize() {
        return mContext.getOptionsManager().getTextSize();
    }

    /**
     * Returns font color property.
     *
     * @return font color
     */
    public int getFontColor() {
        return mContext.getColorManager().getCurrentColor();
    }

    /**
     * Returns font family name property
     *
     * @return font family
     */
    public String getFontFamily() {
        return mContext.getOptionsManager().getFontFamilyName();
    }

    /**
     * Returns ascent of current font.
     *
     * @return ascent
     */
    public float getAscent() {
        return getTextLayerNode().getAscent();
    }

    /**
     * Returns line height.
     *
     * @return line height
     */
    public float getLineHeight() {
        return mContext.getOptionsManager().getLineHeight();
    }

    /**
     * Returns text area left coordinate.
     *
     * @return text area left
     */
    public float getLeft() {
        return getTextLayerNode().getTextLeft();
    }

    /**
     * Returns text area right coordinate
     *
     * @return text area right
     */
    public float getRight() {
        return getTextLayerNode().getTextRight();
    }

    /**
     * Returns text area top coordinate
     *
     * @return text area top
     */
    public float getTop() {
        return getTextLayerNode().getTextTop();
    }

    /**
     * Returns text area bottom coordinate
     *
     * @return text area bottom
     */
    public float getBottom() {
        return getTextLayerNode().getTextBottom();
    }

    protected PenInputCaret caret;

    public PenInputCaret getPenInputCaret() {
        return caret;
    }

    public float getWidth() {
        return getRight() - getLeft();
    }

    public float getHeight() {
        return getBottom() - getTop();
    }

    /**
     * Locates the {@link com.elnovex.widget.inkBrowser.gvt.SpannedTextNode} containing the given point, or null
     * if none is found
     *
     * @param docPoint a point in the document coordinate.
     */
    public SpannedTextNode getSpannedTextNode(PointF docPoint) {
        // Every child of the text layer is cast to SpannedTextNode, so any other node type there
        // throws ClassCastException.
        List<GraphicsNode> nodes = getTextLayerNode().getChildren();
        for (GraphicsNode node : nodes) {
            SpannedTextNode textNode = (SpannedTextNode) node;
            PointF leftTop = textNode.getLeftTop();
            if (textNode.contains(docPoint)) {
                Layout layout = textNode.getLayout();
                int lineCount = layout.getLineCount();
                if (lineCount == 1) {
                    return textNode;
                } else {
                    PointF rightBottom = textNode.getTextEndLeftBottom();
                    // For multi-line text, a point above the first line's bottom and left of the
                    // node's start, or below the last line's top and right of the text end, lies
                    // in the blank corners of the bounding box and does not count as a hit.
                    if ((docPoint.y < leftTop.y + layout.getLineBottom(0) && docPoint.x < leftTop.x) ||
                        (docPoint.y > rightBottom.y - textNode.getLineHeight(lineCount - 1) && docPoint.x > rightBottom.x)) {
                        continue; //文字占多行，点击左上角及右下角空白区域，认为没有识别到文字
                    } else {
                        return textNode;
                    }
                }
            } else if (Helper.smaller(docPoint.y, leftTop.y, 0.5f)) {
                break;
            }
        }
        return null;
    }

    /**
     * Returns the character offset in the given {@link com.elnovex.widget.inkBrowser.gvt.SpannedTextNode}
     * at the given point, or -1 if <code>textNode</code> is null.
     *
     * @param textNode resides text node
     * @param docPoint a point in the document coordinate.
     * @param nearest  if the nearest offset is wanted
     * @return char offset
     */
    public int getOffset(SpannedTextNode textNode, PointF docPoint, boolean nearest) {
        if (textNode == null) {
            return -1;
        }

        RectF bound = textNode.getPrimitiveBounds();
        // x is measured from the smaller of the text area left and the node's own left, so a node
        // that sticks out left of the area still gets non-negative offsets.
        float x = docPoint.x - Math.min(getLeft(), bound.left);
        float y = docPoint.y - bound.top;
        Layout layout = textNode.getLayout();
        // nearest is passed through unchanged to decide between the closest offset and an exact
        // hit.
        return LayoutUtil.getOffset(layout, x, y, nearest);
    }


}
