/*
 * Lays out paragraph renderers as a vertical stack inside a padded rectangle given by the
 * LayoutRectF attribute, paints an optional background fill, and answers line queries across all
 * paragraphs. prepareDraw pushes the inner width to each ParagraphNodeRI child, runs the inherited
 * preparation, then places children through measure when a measure is pending. Bounds, outline and
 * transform are cached and recomputed only while their bit in the inherited mDirtyFlags is set;
 * the outline reads getBounds, so it follows the bounds. Line queries map a block-wide line number
 * to a paragraph and a local line by summing paragraph line counts in child order.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.LayoutInfo;
import com.elnovex.eink.renderer.Layoutable;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Padding;
import com.elnovex.eink.style.ParagraphLayoutWidth;
import com.elnovex.eink.style.TextBlockBackground;
import com.elnovex.eink.style.TextBlockScroll;

import java.util.ListIterator;

public class TextBlockNodeRI extends LayoutGraphicNodeRenderer implements LayoutInfo {
    /**
     * Cached bounds at the local origin, sized like the layout rect; the same instance is reused
     * across recomputes.
     */
    private RectF mBounds;
    private Path mOutline;
    private Matrix mMatrix;
    /**
     * Last result of calculateChildsHeight; read only through getChildsHeight, which refreshes it
     * first.
     */
    private float mChildsHeight;
    /**
     * Fill used when no TextBlockBackground attribute is set.
     */
    private static final Integer DEFAULT_BACKGROUND = -67355; // 淡黄色

    TextBlockNodeRI(GraphicsNode node) {
        super(node);
    }

    @Override
    public void prepareDraw() {
        // Runs before super.prepareDraw so paragraph children already carry the current inner
        // width when the inherited preparation runs.
        setChildLayoutWidth();
        super.prepareDraw();

        if (isMeasure()) {
            measure();
            resetMeasure();
        }
    }
    
    private void setChildLayoutWidth(){
    	// Inner width is the layout rect width minus left and right padding, e.g. 600 wide with
    	// padding 20 and 20 gives 560; 0 when either is missing.
    	final float layoutWidth = getChildLayoutWidth();
    	for (GraphicsNodeRenderer child : getChildren()) {
            if (child instanceof ParagraphNodeRI) {
            	child.setAttribute(new ParagraphLayoutWidth(layoutWidth));
            }
        }
    }

    /**
     * Stacks children top to bottom from the top padding, each at the left padding; the scroll is
     * added to each child's position but not to the running top, so with top padding 10, scroll
     * -50 and heights 100 and 80 the children land at y -40 and 60.
     */
    protected void measure() {
        final RectF padding = getPadding();
        float left = padding.left;
        float top  = padding.top;

        for (ListIterator<GraphicsNodeRenderer> iter = listIterator(); iter.hasNext(); ) {
        	// Every child must be a GraphicsNodeRI or the cast throws; children that are not
        	// Layoutable are skipped and take no vertical space.
        	GraphicsNodeRI paraRI = (GraphicsNodeRI) iter.next();
            if (paraRI instanceof Layoutable) {
                final Layoutable element = (Layoutable) paraRI;
                element.layout(left, top + getScroll());
                top += element.getDesiredHeight();
            }
        }
    }
    
    /**
     * Any attribute change, including ones that do not affect metrics, requests a new layout for
     * this block and its children.
     */
    @Override
    public void setAttribute(Object attribute) {
        super.setAttribute(attribute);
        requsetLayout();
        dispatchChildRequestLayout();
    }

    private float getChildLayoutWidth() {
        final RectF textBounds = getLayoutBounds();
        final RectF padding = getPadding();

        if (textBounds == null || padding == null) {
            return 0;
        }

        return textBounds.width() - padding.left - padding.right;
    }

    public RectF getBounds() {
        // Bounds sit at the origin because the layout rect's offset is applied by getTransform;
        // with no LayoutRectF the inherited bounds are used, and with no data the bounds become
        // null.
        if ((mDirtyFlags & 0x01000000) != 0) {
            if (getData() != null) {
                final RectF rect = getLayoutBounds();

                if (rect == null) {
                    mBounds = super.getBounds();
                } else if (mBounds == null) {
                    mBounds = new RectF(0, 0, rect.width(), rect.height());
                } else {
                    mBounds.set(0, 0, rect.width(), rect.height());
                }
            } else {
                mBounds = null;
            }

            mDirtyFlags &= ~0x01000000;
        }

        return mBounds;
    }

    protected Matrix getTransform() {
        // The parent transform is copied, not mutated, then pre-translated by the layout rect's
        // top-left, so a local point is shifted into place first and then mapped by the parent;
        // with an identity parent and layout at (30, 40), local (0, 0) lands at (30, 40).
        if ((mDirtyFlags & 0x08000000) != 0) {
            Matrix tmpMatrix = null;

            RectF rect = getLayoutBounds();
            Matrix matrix = super.getTransform();
            if (matrix != null) {
                tmpMatrix = new Matrix(matrix);
            } else {
                tmpMatrix = new Matrix();
            }

            if(rect != null) {
                tmpMatrix.preTranslate(rect.left, rect.top);
            }
            
            mMatrix = tmpMatrix;
            mDirtyFlags &= ~0x08000000;
        }

        return mMatrix;
    }

    public Path getOutline() {
        // Rectangular clockwise path around getBounds, which may recompute the bounds first;
        // rewind clears the path but keeps its storage for reuse. Null bounds give a null outline.
        if ((mDirtyFlags & 0x02000000) != 0) {
            RectF bound = getBounds();

            if (bound != null) {
                if (mOutline == null) {
                    mOutline = new Path();
                } else {
                    mOutline.rewind();
                }

                mOutline.addRect(bound.left, bound.top, bound.right, bound.bottom, Path.Direction.CW);
            } else {
                mOutline = null;
            }

            mDirtyFlags &= ~0x02000000;
        }

        return mOutline;
    }

    @Override
    protected void primitivePaint(Canvas canvas, InkPaint paint) {
    	// save and restore bracket the clip so it does not outlast this block; clip and fill
    	// happen only with a background, and the fill is drawn before super paints the children so
    	// they land on top.
    	canvas.save();
		Integer background = getBackground();
		if (background != null) {
		    RectF bgRectF = getBounds();
		    canvas.clipRect(bgRectF);
		    Paint tmpPaint = new Paint();
		    tmpPaint.setColor(background);
		    canvas.drawRect(bgRectF, tmpPaint);
		}
        super.primitivePaint(canvas, paint);
        canvas.restore();
    }

    protected Integer getBackground() {
        // An attribute present with a null value yields null, which skips both the fill and the
        // clip in primitivePaint.
        Integer color = DEFAULT_BACKGROUND;

        TextBlockBackground bg = getAttribute(TextBlockBackground.class);
        if (bg != null) {
            color = bg.getValue();
        }

        return color;
    }

    private ParagraphNodeRI getParagraphNodeRI(int line) {
        int lineIndex = -1;

        for (ListIterator<GraphicsNodeRenderer> iter = listIterator(); iter.hasNext(); ) {
            ParagraphNodeRI paraRI = (ParagraphNodeRI) iter.next();
            lineIndex += paraRI.getLineCount();

            if (lineIndex >= line) {
                return paraRI;
            }
        }

        return null;
    }

    private int getParagraphLineIndex(int line) {
        int lineIndex = 0;
        int whichPara = -1;

        for (ListIterator<GraphicsNodeRenderer> iter = listIterator(); iter.hasNext(); ) {
            ParagraphNodeRI paraRI = (ParagraphNodeRI) iter.next();
            lineIndex += paraRI.getLineCount();

            if (lineIndex >= (line + 1)) {
                whichPara = line - (lineIndex - paraRI.getLineCount());
                break;
            }
        }

        return whichPara;
    }

    @Override
    public float getLineHeight(int line) {
        // Out-of-range lines give 0; the two lookups walk the children separately but agree on the
        // paragraph.
        ParagraphNodeRI paragraphNodeRI = getParagraphNodeRI(line);

        if (paragraphNodeRI == null) {
            return 0;
        } else {
            int lineIndex = getParagraphLineIndex(line);
            return paragraphNodeRI.getLineHight(lineIndex);
        }
    }

    @Override
    public float getLineWidth(int line) {
        ParagraphNodeRI paragraphNodeRI = getParagraphNodeRI(line);

        if (paragraphNodeRI == null) {
            return 0;
        } else {
            int lineIndex = getParagraphLineIndex(line);
            return paragraphNodeRI.getLineWidth(lineIndex);
        }
    }

    @Override
    public RectF getLineRectF(int line) {
        ParagraphNodeRI paragraphNodeRI = getParagraphNodeRI(line);

        // Out-of-range lines give null, as in getLineNodes.
        if (paragraphNodeRI == null) {
            return null;
        } else {
            int lineIndex = getParagraphLineIndex(line);
            return paragraphNodeRI.getLineRectF(lineIndex);
        }
    }

    @Override
    public NodeSequence getLineNodes(int line) {
        ParagraphNodeRI paragraphNodeRI = getParagraphNodeRI(line);

        if (paragraphNodeRI == null) {
            return null;
        } else {
            int lineIndex = getParagraphLineIndex(line);
            return paragraphNodeRI.getLineNodes(lineIndex);
        }
    }

    public int getLineCount() {
        int lineCount = 0;

        for (ListIterator<GraphicsNodeRenderer> iter = listIterator(); iter.hasNext(); ) {
            ParagraphNodeRI paraRI = (ParagraphNodeRI) iter.next();

            if (paraRI != null) {
                lineCount += paraRI.getLineCount();
            }
        }

        return lineCount;
    }

    /**
     * Sums desired heights of all children, padding and scroll excluded; unlike measure it casts
     * every child to Layoutable instead of skipping others.
     */
    private void calculateChildsHeight() {
        mChildsHeight = 0;
        for (GraphicsNodeRenderer child : getChildren()) {
            float chH = ((Layoutable) child).getDesiredHeight();
            mChildsHeight += chH;
        }
    }

    public float getChildsHeight() {
        // Recomputed on every call, so the result tracks current child heights without depending
        // on measure.
        calculateChildsHeight();
        return mChildsHeight;
    }

    private RectF getPadding() {
        // With no Padding attribute an empty RectF is returned; otherwise the attribute's own rect
        // object, so changing the result changes the attribute.
        RectF rectF = new RectF();
        Padding padding = getAttribute(Padding.class);
        if (padding != null) {
            rectF = padding.getValue();
        }
        return rectF;
    }

    protected RectF getLayoutBounds() {
        // Null when no LayoutRectF is set, which makes getChildLayoutWidth return 0 and getBounds
        // fall back to the inherited bounds.
        LayoutRectF rectF = getAttribute(LayoutRectF.class);
        return (rectF == null) ? null : rectF.getValue();
    }

    private float getScroll() {
        // 0 when no TextBlockScroll is set.
        TextBlockScroll textScroll = getAttribute(TextBlockScroll.class);
        return (textScroll == null) ? 0 : textScroll.getValue();
    }
}
