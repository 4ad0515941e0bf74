/*
 * Scrolls the content of a text block vertically inside its laid-out area. The offset is not kept
 * here but stored as a TextBlockScroll attribute on the block's renderer. handleFinger finds the
 * block under a finger down, adds each move's vertical delta through the clamping in getScroll,
 * invalidates the block's transformed bounds and publishes the offset in the view's Attributes on
 * release. anchorLayoutScroll jumps to the bottom when the content outgrows the area. The handler
 * from setHandler must be set before finger events arrive.
 */
package com.elnovex.widget.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.LayoutInfo;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Padding;
import com.elnovex.eink.style.TextBlockScroll;
import com.elnovex.eink.style.TextBlockStyle;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.util.Helper;
import com.elnovex.widget.Attributes;
import com.elnovex.widget.InkView;

public class TextBlockScrollController {

    public interface OnTextPatternScrollListener {
        void onTextPatternAction(boolean scrolling);
    }

    // Private Value
    private static final float SCROLL_TOLERANCE = 5;

    private Attributes mAttributes ;
    private PointF mFingerDown = new PointF();
    private TextBlockNode mFlipTextNode;
    /**
     * Shared scratch value: handleFinger writes the move delta into it, and getScroll then
     * overwrites it with the clamped result.
     */
    private float mScroll ;

    private TextBlockInputUI mInputUI;
    private InkView mInkView;
    private Handler mHandler;

    /**
     * The input UI must already have its InkView, because that view's Attributes are read here.
     */
    public TextBlockScrollController(TextBlockInputUI inputUI) {
        this.mInputUI = inputUI;
        this.setInkView(mInputUI.getInkView());
    }

    private void setInkView(InkView mInkView) {
        this.mInkView = mInkView;
        mAttributes = this.mInkView.getAttributes();
    }

    // 设置当前滚动的文本块
    public void setTextBlockNode(TextBlockNode textNode) {
        // getLayoutBounds and getTransform read this cached renderer while getLayoutInfo reads
        // mFlipTextNode, so they describe the same block when both are set together here.
        this.mFlipTextNode = textNode;
        this.mTextBlockNodeRI = getInkRenderer().getGraphicsNodeRenderer(mFlipTextNode);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    private TextBlockNode getCursorNode() {
        // Null when there is no cursor.
        Cursor mCursor = mInputUI.getCursor();
        return mCursor == null ? null : mCursor.getTextBlockNode();
    }

    private InkRenderer getInkRenderer() {
        // Null when there is no InkView.
        return mInkView != null ? mInkView.getInkEditor().getInkRenderer() : null;
    }

    /**
     * Restricts the hit test in handleFinger to text blocks.
     */
    private Selection.Filter mTextBlockNodeFilter = new Selection.Filter() {
        @Override
        public boolean onSelect(GraphicsNode node) {
            return node instanceof TextBlockNode;
        }
    };
    private GraphicsNodeRenderer mTextBlockNodeRI;

    private LayoutInfo getLayoutInfo() {
        return getInkRenderer().getLayoutInfo(mFlipTextNode);
    }

    private boolean canScroll() {
        // Scrolling is possible when the children are taller than the area inside the top and
        // bottom padding. Example: children 500 high in bounds 400 high with padding 10 and 10
        // leave 380 visible, and 500 > 380 allows scrolling.
        if (getLayoutInfo().getChildsHeight() > getLayoutBounds().height() - getPadding().top - getPadding().bottom) {
            return true;
        }

        return false;
    }
    
    //获取文本行的padding值，
    private RectF getPadding() {
        // A block without a Padding attribute gets zero padding on every side.
        RectF result = new RectF();
        Padding p = mFlipTextNode.getAttribute(Padding.class);
        if (p != null) {
            result = p.getValue();
        }

        return result;
    }

    protected RectF getLayoutBounds() {
        // Null when the renderer has no LayoutRectF.
        LayoutRectF lr = mTextBlockNodeRI.getAttribute(LayoutRectF.class);
        if (lr == null) {
            return null;
        }
        
        return lr.getValue();
    }

    private Matrix getTransform() {
        Transform t = mTextBlockNodeRI.getAttribute(Transform.class);
        if (t == null) {
            return null;
        }
        
        return t.getValue();
    }

    private RectF getBoundsByMatrix() {
        // Gives the area to invalidate: the layout rectangle mapped through the block's transform,
        // the plain rectangle when there is no transform, or null when there is no layout
        // rectangle.
        RectF r = getLayoutBounds();
        Matrix mTransform = getTransform();
        if (r == null) {
            return null;
        }

        if (mTransform == null) {//如果没有转换矩阵返回完整
            return r;
        }

        RectF r2 = new RectF();
        Helper.mapRect(r, mTransform, r2);

        return r2;
    }

    private void resetScroll() {
        if (mFlipTextNode == null) {
            mFlipTextNode = getCursorNode();
        }
        // Falls back to the cursor's block when none is set, then stores an offset of zero.
        getInkRenderer().getGraphicsNodeRenderer(mFlipTextNode).setAttribute(new TextBlockScroll(0));

        return;
    }

    
    /*
     * 在当前滚动值上加上位移，并限制在可滚动范围内
     */
    public float getScroll(float deltaY) {
        // Falls back to the cursor's block; with neither block available, no scroll happens.
        if (mFlipTextNode == null) {
            mFlipTextNode = getCursorNode();
        }
        if (null == mFlipTextNode) {
            return 0;
        }

        GraphicsNodeRenderer inkRender = getInkRenderer().getGraphicsNodeRenderer(mFlipTextNode);
        TextBlockScroll scroll = inkRender.getAttribute(TextBlockScroll.class);
        if (scroll == null) {

            // A block with no scroll attribute yet is given one of zero, and this call's delta is
            // dropped.
            resetScroll();

            return 0;
        }

        mScroll = scroll.getValue();
        mScroll += deltaY;
       
        RectF padding = getPadding();
        // The upper limit is padding.top, enforced only after a SCROLL_TOLERANCE overshoot.
        // Example: with padding.top 10, a result of 14 stays 14 because it is within 10 + 5, while
        // 16 snaps back to 10.
        if (mScroll > padding.top + SCROLL_TOLERANCE) {

            mScroll = padding.top;
            return mScroll;
        }

        // 考虑下滚动多少才合理，上面已经处理过上滚到最大时的情况。

        // 找出显示的高度
        float textBlockHeight = getLayoutBounds().height() - padding.top - padding.bottom;
        // otherHeight is the part of the content that does not fit. Example: children 500 and
        // visible 380 give 120, so -123 is kept and -130 becomes -120.
        float otherHeight = getLayoutInfo().getChildsHeight() - textBlockHeight;
        if (mScroll < -(otherHeight + SCROLL_TOLERANCE)) {
            mScroll = -otherHeight;
            return mScroll;
        }

        return mScroll;
    }

    /**
     * 响应手指的滚动动作
     * @param event
     * @return 总是返回true
     */
    public boolean handleFinger(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
        // 按下时查找手指下的TextBlockNode。
        switch (event.getAction()) {
        // If no block is under the finger, the previously set block stays active for the following
        // moves.
        case MotionEvent.ACTION_DOWN:

            // MSG_HIDE_PASTE and MSG_REFRESH_CURSOR go to the handler set by setHandler, which
            // must be set before any finger events.
            mHandler.sendEmptyMessage(TextBlockInputUI.MSG_HIDE_PASTE);
            mFingerDown.set(x, y);
            
            GraphicsNode node = getInkRenderer().getSelection().getNode(mFingerDown, mTextBlockNodeFilter);
            if (node != null) {
                setTextBlockNode((TextBlockNode) node);
            }
            
            break;

        case MotionEvent.ACTION_UP:

            // The final offset is published under KEY_TEXTBLOCK_SCROLL, with 0 when the block has
            // no scroll attribute; a block that fits publishes nothing.
            if (mFlipTextNode != null && mTextBlockNodeRI != null && canScroll()) {
                TextBlockScroll scroll = mTextBlockNodeRI.getAttribute(TextBlockScroll.class);
                mAttributes.putValue("KEY_TEXTBLOCK_SCROLL", (scroll == null) ? 0 : scroll.getValue());
            }

            break;

        case MotionEvent.ACTION_MOVE:
            if (mFlipTextNode != null && mTextBlockNodeRI != null && canScroll()) {
                // Delta since the last handled event; for example, last y 200 and current y 212
                // give 12. Resetting mFingerDown after each move keeps the deltas incremental
                // instead of measuring from the down point.
                mScroll = y - mFingerDown.y;

                TextBlockScroll tbs = new TextBlockScroll(getScroll(mScroll));

                mTextBlockNodeRI.setAttribute(tbs);
                mHandler.sendEmptyMessage(TextBlockInputUI.MSG_REFRESH_CURSOR);
                mFingerDown.set(x, y);
                getInkRenderer().onInvalidate(getBoundsByMatrix());
            }

            break;
        }

        return true;
    }

    /**
     * 文本块内容超出显示区域时，将其滚动到底部。
     */
    public boolean anchorLayoutScroll(TextBlockNode textBlockNode, boolean isInsert) {
        // Returns true only for an insert into a block whose TextBlockStyle value is 2, which is
        // left where it is; every other path returns false, including the one that scrolls.
        setTextBlockNode(textBlockNode);
        if (mTextBlockNodeRI == null) {
            return false;
        }
        TextBlockScroll  textCurScroll = mTextBlockNodeRI.getAttribute(TextBlockScroll.class);
        float curScroll = textCurScroll == null ? 0 : textCurScroll.getValue();//获取当前移动了多少距离
        // A block that fits is set back to offset zero if it had been scrolled.
        if (!canScroll()) {
            if (!(curScroll == 0)) {
                resetScroll();
            }
            //如果不能滚动，直接返回false
            return false;
        }

        TextBlockStyle style = textBlockNode.getAttribute(TextBlockStyle.class);
        if (style != null && isInsert && (style.getValue().intValue() == 2)) {
            //样式为2且是插入时，直接不进行操作
            return true;
        }
       
        NodeSequence ns = mFlipTextNode.getNodeSequence();
        if (ns == null || ns.length() == 0){
            //如果子节点为null 或是为 空
            return false;
        }

        // 滚动到文本块底部
        float scroll =0;
        
        //得到总共需要的高度减去文本块可以的高度
        float scrollHeight = getLayoutInfo().getChildsHeight()-(getLayoutBounds().height() - getPadding().top - getPadding().bottom);
        // Scrolls to the bottom. Example: children 500 and visible 380 give -120, the same lower
        // limit that getScroll clamps to.
        scroll = -scrollHeight;
        TextBlockScroll tbs = new TextBlockScroll(scroll);
        mTextBlockNodeRI.setAttribute(tbs);
        
        CharNode cn = mInputUI.getCursor().getCharNode();
        // With no character at the cursor, the new offset is already stored but is neither
        // published nor redrawn.
        if (cn == null) {
            return false;
        }

        TextBlockScroll mScroll = mTextBlockNodeRI.getAttribute(TextBlockScroll.class);
        float scrollValue = (mScroll == null) ? 0 : mScroll.getValue();
        mAttributes.putValue("KEY_TEXTBLOCK_SCROLL", scrollValue);

        getInkRenderer().onInvalidate(getBoundsByMatrix());

        return false;
    }

    /**
     * Uses the padding of the current block. Example: bounds (0,0,100,200) with padding
     * (5,10,5,10) give (5,10,95,190).
     */
    public RectF getBoundsByPadding(RectF bounds) {
        RectF r = getPadding();
        RectF r2 = new RectF(bounds.left + r.left, bounds.top + r.top, bounds.right - r.right, bounds.bottom - r.bottom);
        return r2;
    }

    RectF getBounds(GraphicsNode node) {
        InkRenderer inkRender = getInkRenderer();
        if (inkRender != null) {

            // Null when there is no InkView.
            return inkRender.measure(node, true);
        }
        return null;
    }

    private RectF getOriginalBounds(GraphicsNode node, boolean isApplyTransform) {
        InkRenderer inkRender = getInkRenderer();
        GraphicsNodeRenderer nodeRdr = inkRender.getGraphicsNodeRenderer(node);

        // Null when no renderer exists for the node; isApplyTransform is passed on to its measure.
        return (nodeRdr != null) ? (nodeRdr.measure(true, isApplyTransform)) : null;
    }

    float getTextBlockScroll(TextBlockNode textNode) {
        GraphicsNodeRenderer rdr = getInkRenderer().getGraphicsNodeRenderer(textNode);

        // Zero when the node has no scroll attribute yet.
        TextBlockScroll scroll = rdr.getAttribute(TextBlockScroll.class);
        return scroll != null ? scroll.getValue() : 0;
    }
    
    private void minusScroll(RectF r, float scroll) {
        // Shifts the rectangle vertically by the offset itself; for example, -120 moves it up by
        // 120.
        r.top += scroll;
        r.bottom += scroll;
    }
}
