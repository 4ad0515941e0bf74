/*
 * Tracks a text caret in an ink document and draws it blinking on the view's canvas. The anchor
 * methods set shared state: the text block, paragraph and character nodes, plus isEndlineOffset.
 * They anchor to a tap point, the block's head or the block's tail, using hit tests and fallbacks.
 * locateCursor turns that anchor into caret top and bottom points through the node's global
 * transform. showCursor maps those points through the view transform, places a CaretDrawable and
 * starts a Timer. The Timer posts to a Handler that adds and removes the drawable on alternate
 * ticks. Callers anchor, then locateCursor, then showCursor; hideCursor or clear stops the
 * blinking.
 */
package com.elnovex.widget.ui;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

import com.elnovex.eink.data.Flattenable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.LayoutInfo;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.eink.style.TextBlockScroll;
import com.elnovex.eink.style.TextIndent;
import com.elnovex.eink.style.TextSize;
import com.elnovex.eink.util.Helper;
import com.elnovex.widget.InkCanvas;
import com.elnovex.widget.InkView;
import com.elnovex.widget.ui.painter.CaretDrawable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The anonymous Handler below is an inner class that keeps a reference to this Cursor; the
 * annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class Cursor {

	/**
	 * Base heights in unscaled units. setInkView multiplies them by the window density, so a
	 * density of 2.0 gives 40; the constructor taking an InkView leaves them at 20.
	 */
	private static final int LINE_HEIGHT = 20;
	private static final int TEXT_HEIGHT = 20;
	private int DEFAULT_LINE_HEIGHT = LINE_HEIGHT;
	private int DEFAULT_TEXT_HEIGHT = TEXT_HEIGHT;
	/**
	 * Blink period in milliseconds. Each tick toggles visibility, so one full on/off cycle takes
	 * 1000 ms.
	 */
	private static final int TIMER_BLINK_TIME = 500;
	/**
	 * Caret end points. locateCursor sets both to null when nothing can be measured, and
	 * showCursor and outOfRange then do nothing.
	 */
	private PointF mCursorTopPointF = new PointF();
	private PointF mCursorBottomPointF = new PointF(); //在view上的坐标

	private InkView mInkView;
	private boolean mShowingCursor = false;
	private boolean mVisiable = true;
	/**
	 * True puts the caret after mCharNode, at its right edge; false puts it before mCharNode, at
	 * its left edge.
	 */
	private boolean isEndlineOffset = true; //true一行的行尾
	private TextBlockNode mTextBlockNode; //当前的 TextBlock
	private ParagraphNode mParagraphNode; //当前的 Paragraph
	private CharNode mCharNode; //当前的 char 
	/**
	 * When set, every anchor method uses this block instead of searching the document for one.
	 */
	private TextBlockNode mFocusTextBlockNode;

	public Cursor() {
	}

	public Cursor(InkView inkView) {
		mInkView = inkView;
	}
	
	public void setInkView(InkView inkView) {
		mInkView = inkView;
		
		// Rescales the fallback heights used by getLineHeight and getTextHeight when layout or
		// text size is unavailable.
		DEFAULT_LINE_HEIGHT = (int)(LINE_HEIGHT * mInkView.getWindowdensity());
		DEFAULT_TEXT_HEIGHT = (int)(TEXT_HEIGHT * mInkView.getWindowdensity());
	}
	
	public void focus(TextBlockNode node)
	{
		// Passing null restores the document search in the anchor methods.
		mFocusTextBlockNode = node;
	}
	
	/**
	 * 定位到文本块的末尾
	 */
	public void anchorCursor() {
		if (mInkView == null) {
			return;
		}

		// Clears any stale paragraph and char first; anchorToTextBlockTail relies on
		// mParagraphNode being null to fall back to the first paragraph.
		resetAnchor();
		
		
		if(mFocusTextBlockNode == null)
		{
			// 定位到有文字的那个块
			final RootGraphicsNode rootGraphicsNode = mInkView.getInkData();
			// Takes the first TextBlockNode in the order that root select returns them, or null
			// when the root is not Flattenable or has none.
			mTextBlockNode = findFirstChild(rootGraphicsNode, TextBlockNode.class);
		}
		else
		{
			mTextBlockNode = mFocusTextBlockNode;
		}
		
		if (mTextBlockNode == null) {
			return;
		}
        
		anchorToTextBlockTail();
	}
	
	/**
	 * Anchors to the block's first paragraph and leaves mCharNode null, so locateCursor places the
	 * caret at the paragraph's left edge plus indent. isEndlineOffset is left unchanged.
	 */
	public void anchorCursorToHead() {
		if (mInkView == null) {
			return;
		}

		resetAnchor();
		
		if(mFocusTextBlockNode == null)
		{
			// 定位到有文字的那个块
			final RootGraphicsNode rootGraphicsNode = mInkView.getInkData();
			mTextBlockNode = findFirstChild(rootGraphicsNode, TextBlockNode.class);
		}
		else
		{
			mTextBlockNode = mFocusTextBlockNode;
		}
		
		if (mTextBlockNode == null) {
			return;
		}
        
		mParagraphNode = findFirstChild(mTextBlockNode, ParagraphNode.class);
	}

	/**
	 * Hit-tests from the outside in: block, then paragraph, then char. Each inner level is retried
	 * with probe points shifted half a line each way, and falls back to a tail position if all
	 * three tries miss.
	 */
	public void anchorCursor(PointF pointF, boolean canAdjust) {
		resetAnchor();

		// Null when there is no view or renderer; the anchor then stays cleared.
		Selection selection = getSelection();
		if (selection == null) {
			return;
		}

		GraphicsNode graphicsNode;
		if(mFocusTextBlockNode == null)
		{
			// 定位到有文字的那个块
			graphicsNode = selection.getNode(pointF, mTextBlockNodeFilter);
			if (graphicsNode != null) {
				mTextBlockNode = (TextBlockNode) (graphicsNode);
			}
		}
		else
		{
			mTextBlockNode = mFocusTextBlockNode;
		}
		
		if (mTextBlockNode == null) {
			return;
		}
        
		// 定位到段落 
		graphicsNode = selection.getNode(mTextBlockNode, pointF, mParagraphNodeFilter);
		if (graphicsNode == null) {
			// 没有找到 在mTextBlockNode坐标系中移动半个行高再找
			PointF newPT = getProbe(mTextBlockNode, pointF, true);
			
			graphicsNode = selection.getNode(mTextBlockNode, newPT, mParagraphNodeFilter);
			if(graphicsNode == null) {
				// 向另一方向移
				newPT = getProbe(mTextBlockNode, pointF, false);
				graphicsNode = selection.getNode(mTextBlockNode, newPT, mParagraphNodeFilter);
				if(graphicsNode == null) {
					// 还是没找到 就把光标定位到最后一个段落尾
					anchorToTextBlockTail();
					return;
				}
			}
		} 
		mParagraphNode = (ParagraphNode) graphicsNode;
		
		// 定位到char
		graphicsNode = selection.getNode(mParagraphNode, pointF, mCharNodeFilter);
		if (graphicsNode == null) {
			// 没有找到 在mTextBlockNode坐标系中移动半个行高再找
			PointF newPT = getProbe(mTextBlockNode, pointF, true);
			
			graphicsNode = selection.getNode(mParagraphNode, newPT, mCharNodeFilter);
			if(graphicsNode == null) {
				// 向另一方向移
				newPT = getProbe(mTextBlockNode, pointF, false);
				graphicsNode = selection.getNode(mParagraphNode, newPT, mCharNodeFilter);
				if(graphicsNode == null) {
					// 还是没找到 就把光标定位到当前段落尾
					anchorToParagraphTail();
					return;
				}
			}
		} 
		mCharNode = (CharNode) graphicsNode;
		
		// adjustCursor may move mCharNode back by one and always sets isEndlineOffset, so skipping
		// it leaves the side from earlier state.
		if(canAdjust) {
			adjustCursor(pointF);
		}
	}
	
	/**
	 * 在textBlockNode坐标系中把点沿y方向移动半个行高，得到新的探测点
	 */
	private PointF getProbe(final TextBlockNode textBlockNode, final PointF pointF, boolean isUp) {
		//得到root到textBlockNode的矩阵
		final Matrix rootToTextBlockNodeMatrix = getInkRender().getSelection().getNodeGlobalTransform(textBlockNode, false);
        
		//得到textBlockNode到root的矩阵
		Matrix textBlockNodeToRootMatrix = new Matrix();
		// The inverse carries the tap point into the block's coordinate space, where the half-line
		// shift is applied.
		rootToTextBlockNodeMatrix.invert(textBlockNodeToRootMatrix);
		
		//然后把pointF转换到textBlockNode坐标系中
		PointF newPT = new PointF();
		Helper.mapPoint(pointF.x, pointF.y, textBlockNodeToRootMatrix, newPT);
		
		//按textBlockNode的行高求另一个“定位点”
		float LineHeight = getLineHeight(textBlockNode);
		// isUp adds to y in block space; whether that moves up or down on screen depends on the
		// block's transform.
		if (isUp) {
			newPT.y += LineHeight / 2;
		} else {
			newPT.y -= LineHeight /2;
		}
		
		//最后再把newPT点转换回原坐标系
		PointF viewPT = new PointF();
		// Maps the probe back with the forward matrix, so the caller can hit-test it like the
		// original point.
		Helper.mapPoint(newPT.x, newPT.y, rootToTextBlockNodeMatrix, viewPT);
		return viewPT;
	}
	
	/**
	 * 当用户点中了一个字符点的偏左边，就有可能把光标放到前一个字符的后面
	 */
	private void adjustCursor(final PointF pointF) {
		// Uses the char's untransformed bounds; the two top corners are then mapped to compare
		// their x with the tap point.
		RectF rectLeft = getBound(mCharNode);
		if (rectLeft == null) {
			return;
		}

		final Matrix root2bCharMatrix = getInkRender().getSelection().getNodeGlobalTransform(mCharNode, false);
		if (root2bCharMatrix == null) {
			return;
		}

		PointF leftTop = new PointF();
		Helper.mapPoint(rectLeft.left, rectLeft.top, root2bCharMatrix, leftTop);
		
		PointF rightTop = new PointF();
		Helper.mapPoint(rectLeft.right, rectLeft.top, root2bCharMatrix, rightTop);
		
		// Ties go to the left edge. With left at 100 and right at 120, a tap at 108 is 8 from the
		// left and 12 from the right, so the caret goes before the char. A tap at 115 puts it
		// after.
		if (Math.abs(leftTop.x - pointF.x) <= Math.abs(rightTop.x - pointF.x)) { //点点到前一个字符上
			// At a line start there is no earlier char on that line, so the caret stays on this
			// char at its left edge.
			if (isLineHead()) { // 并且是行首
				isEndlineOffset = false;
			} else {
				// Re-anchors to the previous char with the caret after it. The two positions are
				// visually the same, but the insertion point is described by the previous char.
				isEndlineOffset = true;//调整到前一个字符上添加字符
				NodeSequence children = findChildren(mParagraphNode, CharNode.class);
				if (children != null && children.length() > 0) {
					int index = children.indexOf(mCharNode);
					if (index > 0) {
						mCharNode = (CharNode) children.nodeAt(index - 1);
					} else {
						// Index 0 (or not found) clears mCharNode, so the caret falls back to the
						// empty-paragraph position at the paragraph's indent.
						mCharNode = null;
					}
				}
			}
		} else {
			isEndlineOffset = true;
		}
	}

	/**
	 * True when mCharNode is the first node of any laid-out line of the block, compared with
	 * equals.
	 */
	private boolean isLineHead() {
		
		//是否是一行的开始
		LayoutInfo layoutInfo = null;
		InkRenderer inkRender = getInkRender();
		if (inkRender != null) {
			layoutInfo = inkRender.getLayoutInfo(mTextBlockNode);
		}
		int lineCount = layoutInfo.getLineCount();
		for (int i = 0; i < lineCount; i++) {
			NodeSequence lineNodes = layoutInfo.getLineNodes(i);
			if (lineNodes != null && lineNodes.length() != 0) {
				if (lineNodes.nodeAt(0).equals(mCharNode)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Mirrors isLineHead: true when mCharNode is the last node of any laid-out line of the block.
	 */
	public boolean isLineEnd() {
		
		LayoutInfo layoutInfo = null;
		InkRenderer inkRender = getInkRender();
		if (inkRender != null) {
			layoutInfo = inkRender.getLayoutInfo(mTextBlockNode);
		}
		int lineCount = layoutInfo.getLineCount();
		for (int i = 0; i < lineCount; i++) {
			NodeSequence lineNodes = layoutInfo.getLineNodes(i);
			if (lineNodes != null && lineNodes.length() != 0) {
				if (lineNodes.nodeAt(lineNodes.length() - 1).equals(mCharNode)) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * 查找当前节点是一个对应层次的 Char 的第一个
	 * @return
	 */
	public boolean isHeadCharNode(){
		
		// True only when the caret sits before the paragraph's first char. For a paragraph with no
		// chars, it is true whenever isEndlineOffset is false.
		NodeSequence children = findChildren(mParagraphNode, CharNode.class);
		if (children != null && children.length() != 0) {
			if (children.nodeAt(0).equals(mCharNode) && !isEndlineOffset) { //在段落的第一个字符上
				return true;
			} else {
				return false;
			}
		} else {
			if (!isEndlineOffset) { //在段落的第一个字符上
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Moves mCharNode one char back within the paragraph and leaves isEndlineOffset as it was.
	 */
	public void setCursorToPreCharNode() {
		NodeSequence children = findChildren(mParagraphNode, CharNode.class);
		if (children != null && children.length() > 0) {
			int index = children.indexOf(mCharNode) - 1;
			CharNode node = (CharNode) children.nodeAt(index);
			
			setCharNode(node);
		}
	}

	/**
	 * 在定位到字符的情况下，根据 mCharNode + isEndlineOffset 的情况来绘制光标
	 */
	public void locateCursor() {

		// Nulls the points up front, so any early return below leaves the caret unplaced and
		// showCursor skips drawing.
		mCursorBottomPointF = null;
		mCursorTopPointF = null;
		
		if (mCharNode != null) {
			RectF charNodeRect = getBound(mCharNode);
			if (charNodeRect == null) {
				return;
			}
			
			final Matrix root2bCharMatrix = getInkRender().getSelection().getNodeGlobalTransform(mCharNode, false);
			if (root2bCharMatrix == null) {
				return;
			}

			// 找到最后一个字的点
			float right = isEndlineOffset ? charNodeRect.right : charNodeRect.left;
			
			PointF endCursorPointF = new PointF(right, charNodeRect.bottom);
			PointF cursorTopPointF = new PointF(right, charNodeRect.top);
			
			mCursorBottomPointF = new PointF();
			mCursorTopPointF = new PointF();

			// 在lineOffset的情况下需要转换位置
			Helper.mapPoint(endCursorPointF.x, endCursorPointF.y, root2bCharMatrix, mCursorBottomPointF);
			Helper.mapPoint(cursorTopPointF.x, cursorTopPointF.y, root2bCharMatrix, mCursorTopPointF);
			return;
		} else if (mParagraphNode != null) {
			// 说明是空行 按照 当前段落的坐标计算
			RectF paragraphRect = getBound(mParagraphNode);
			if (paragraphRect == null) {
				return;
			}
			
			final Matrix root2bParagraphMatrix = getInkRender().getSelection().getNodeGlobalTransform(mParagraphNode, false);
			if (root2bParagraphMatrix == null) {
				return;
			}
            
			float lineHeight = getLineHeight(mTextBlockNode);
			float textHeight = getTextHeight(mTextBlockNode);
			float textIndent = getTextIndent(mParagraphNode);
			// The caret's bottom sits one line height below the paragraph top and spans one text
			// height upward. For example, top 100, line height 40, text height 30, indent 24 and
			// left 0 give a bottom of (24,140) and a top of (24,110).
			PointF bottomPt = new PointF(paragraphRect.left + textIndent, paragraphRect.top + lineHeight);
			PointF topPt = new PointF(paragraphRect.left + textIndent, paragraphRect.top + lineHeight - textHeight);
			
			mCursorBottomPointF = new PointF();
			mCursorTopPointF = new PointF();
			
			// 在lineOffset的情况下需要转换位置
			Helper.mapPoint(bottomPt.x, bottomPt.y, root2bParagraphMatrix, mCursorBottomPointF);
			Helper.mapPoint(topPt.x, topPt.y, root2bParagraphMatrix, mCursorTopPointF);
			return;
		}
	}
	
	public void setVisiable(boolean visiable) {
		mVisiable = visiable;
	}
	
	/**
	 * Created on first show with the screen density; clear drops it so the next show builds a new
	 * one.
	 */
	private CaretDrawable mCursorDrawable;
	
	/**
	 * Chooses the next tick's action: true adds the drawable, false removes it. stopBlinkTimer
	 * sets it false, so after a restart the first tick removes the caret that showCursor just
	 * added.
	 */
	private boolean mBlink = true;
	/**
	 * The no-argument Handler is bound to the Looper of the thread that constructs the Cursor.
	 * Timer ticks therefore touch the canvas on that thread, not on the Timer thread. It uses
	 * layer 3 directly.
	 */
	Handler mBlinkHandler = new Handler(){
		public void handleMessage(Message msg) {
			if( mCursorDrawable != null){ 
				if (mBlink) {
					mInkView.getInkCanvas().addDrawable(
							3,mCursorDrawable);
				} else {
					mInkView.getInkCanvas().removeDrawable(
							3,mCursorDrawable);
				}
				mBlink = !mBlink;
			}
		};
	};
	/**
	 * The timer and task are created together and cancelled and nulled together. A cancelled
	 * TimerTask cannot be scheduled again, so a new one is made on each start.
	 */
	private Timer mBlinkTimer;
	private TimerTask mBlnkTask;

	/**
	 * 显示光标
	 */
	public void showCursor() {
		// Visibility gates only showing; it does not hide a caret that is already displayed.
		if(!mVisiable)
		{
			return;
		}
		if (mCursorTopPointF == null || mCursorBottomPointF == null) {
			return;
		}
		if(mCursorDrawable == null) {
			mCursorDrawable = new CaretDrawable(InkPaint.SCREEN_DENSITY);
		}
		final Matrix rootToViewMatrix = new Matrix();
		// Rewrites the stored points in place into view coordinates. locateCursor must therefore
		// refill them before each showCursor, and the getters return view coordinates after a
		// show.
		getInkRender().getViewTransform(rootToViewMatrix);
		Helper.mapPoint(mCursorBottomPointF.x, mCursorBottomPointF.y, rootToViewMatrix, mCursorBottomPointF);
		Helper.mapPoint(mCursorTopPointF.x, mCursorTopPointF.y, rootToViewMatrix, mCursorTopPointF);
		mCursorDrawable.setPosition(mCursorBottomPointF, mCursorTopPointF);
		// Only the first show adds the drawable and starts blinking; later calls just move it.
		if(!mShowingCursor) {
			if(mInkView != null)
				mInkView.getInkCanvas().addDrawable(InkCanvas.TOP_LAYER, mCursorDrawable);
			startBlinkTimer();
			mShowingCursor = true;
		}
	}

	/**
	 * Returns the points in whichever space the last locateCursor or showCursor left them, or
	 * null.
	 */
	public PointF getCursorTop()
	{
		return mCursorTopPointF;
	}
	
	public PointF getCursorBottom()
	{
		return mCursorBottomPointF;
	}
	
	public void hideCursor() {
		// Stops the timer first so no new ticks are posted; a message already queued can still
		// toggle the drawable once.
		stopBlinkTimer();
		if(mCursorDrawable != null){
			mInkView.getInkCanvas().removeDrawable(InkCanvas.TOP_LAYER, mCursorDrawable);
			mShowingCursor = false;
		}
	}
	
	@SuppressWarnings("unused")
	void startBlinkTimer() {
		{
			if (mBlnkTask == null) {
				mBlnkTask = new TimerTask(){

					@Override
					public void run() {
						mBlinkHandler.sendEmptyMessage(0);
					}
					
				};
			}
			if (mBlinkTimer == null) {
				mBlinkTimer = new Timer();
				mBlinkTimer.schedule(mBlnkTask, 0, TIMER_BLINK_TIME);
			}
		}
	}
	
	@SuppressWarnings("unused")
    void stopBlinkTimer() {
		mBlink = false;
		if (mBlinkTimer != null) {
			mBlinkTimer.cancel();
			mBlinkTimer = null;
		}
		if (mBlnkTask != null) {
			mBlnkTask.cancel();
			mBlnkTask = null;
		}
	}
	
	/**
	 * Hides the caret and discards the drawable; the anchor nodes are kept.
	 */
	public void clear()
	{
		hideCursor();
		mCursorDrawable = null;
	}
	
	/**
	 * True when the caret cannot be checked or lies partly outside the text block's measured
	 * bounds. The caret points are mapped by the inverse of the block's global transform into the
	 * space of its bounds.
	 */
	public boolean outOfRange()
	{
		if(mTextBlockNode == null)
		{
			return true;
		}
		
		InkRenderer inkRenderer = getInkRender();
		if (inkRenderer == null) {
			return true;
		}

		RectF rect = getBound(mTextBlockNode);
        
		if(rect == null || mCursorBottomPointF == null || mCursorTopPointF == null)
		{
			return true;
		}
		
		final Matrix root2bNodeMatrix = inkRenderer.getSelection().getNodeGlobalTransform(mTextBlockNode, false);
		final Matrix bNode2rootMatrix = new Matrix();
		root2bNodeMatrix.invert(bNode2rootMatrix);

		PointF newBottomPointF = new PointF();
		PointF newTopPointF = new PointF();
		
		Helper.mapPoint(mCursorBottomPointF.x, mCursorBottomPointF.y,bNode2rootMatrix, newBottomPointF);
		Helper.mapPoint(mCursorTopPointF.x, mCursorTopPointF.y,bNode2rootMatrix, newTopPointF);
		
		// Takes the min and max of the two x values, since a transformed caret may lean. For
		// bottom x 50 and top x 47, the span is 47 to 50.
		float _left = newBottomPointF.x > newTopPointF.x ? newTopPointF.x : newBottomPointF.x;
		float _right = newBottomPointF.x > newTopPointF.x ? newBottomPointF.x : newTopPointF.x;
		float _top = newTopPointF.y;
		float _bottom = newBottomPointF.y;
		boolean isContains = _left >= rect.left && _right <= rect.right 
				&& _top >= rect.top && _bottom <= rect.bottom;
		return !isContains;
	}
	
	/**
	 * Lowers the block's TextBlockScroll attribute on its renderer by one line height, so 0
	 * becomes -40 for a line height of 40. A missing attribute counts as 0.
	 */
	public void scrollOneLine()
	{
		if(mTextBlockNode == null)
		{
			return;
		}
		
		InkRenderer inkRenderer = getInkRender();
		if (inkRenderer == null) {
			return;
		}

		GraphicsNodeRenderer gRenderer = inkRenderer.getGraphicsNodeRenderer(mTextBlockNode);
		if(gRenderer == null)
		{
			return;
		}
		float oldScroll = 0.0f;
		TextBlockScroll textBlockScroll = gRenderer.getAttribute(TextBlockScroll.class);
		if(textBlockScroll != null)
		{
			oldScroll = textBlockScroll.getValue();
		}
		float lineHeight = getLineHeight(mTextBlockNode);
		float newScroll = oldScroll - lineHeight;
		gRenderer.setAttribute(new TextBlockScroll(newScroll));
	}

	public TextBlockNode getTextBlockNode(){
		return mTextBlockNode;
	}
	
	public ParagraphNode getParagraphNode() {
		return mParagraphNode;
	}

	/**
	 * Clearing the char gives the empty-paragraph position unless setCharNode follows.
	 */
	public void setParagraphNode(ParagraphNode paragraphNode) {
		this.mParagraphNode = paragraphNode;
		this.mCharNode = null;
	}

	public CharNode getCharNode() {
		return mCharNode;
	}

	public void setCharNode(CharNode charNode) {
		this.mCharNode = charNode;
	}

	/**
	 * Only the inverse of isEndlineOffset: true means the caret is before mCharNode, which need
	 * not be the start of a line.
	 */
	public boolean isLineBegin() {
		return !isEndlineOffset;
	}
	
	public void setLineAfter(boolean isAfter){
		isEndlineOffset = isAfter;
	}

	/************************************************ 内部方法 ************************************************************/
	/**
	 * 将点定位到段落的尾端
	 */
	private void anchorToParagraphTail() {
		// Leaves mCharNode and isEndlineOffset untouched when the paragraph has no chars.
		NodeSequence children = findChildren(mParagraphNode, CharNode.class);
		if (children != null && children.length() > 0) {
			mCharNode = (CharNode) children.nodeAt(children.length() - 1);
		}
	}

	/**
	 * 将点定位到文本块的尾端
	 */
	private void anchorToTextBlockTail() {
		NodeSequence sequence;
		// Selects chars across the whole block. The last one anchors only if its parent is a
		// ParagraphNode.
		sequence = mTextBlockNode.select(CharNode.class);
		if (sequence != null && sequence.length() > 0) {
			CharNode lastCharNode = (CharNode) sequence.nodeAt(sequence
					.length() - 1);
			GraphicsNode parent = lastCharNode.getParent();
			if (parent != null && parent instanceof ParagraphNode) {
				mParagraphNode = (ParagraphNode) parent;
				mCharNode = lastCharNode;
			}
		}

		// A block with no usable char still gets a paragraph, so locateCursor can place an
		// empty-line caret.
		if (mParagraphNode == null) { // 找第一个段落
			mParagraphNode = findFirstChild(mTextBlockNode, ParagraphNode.class);
		}
	}
	
	/**
	 * Only Flattenable nodes are searched; any other node, or an empty result, gives null.
	 */
	private <T> T findFirstChild(GraphicsNode graphicsNode, Class<T> clazz) {
		if (graphicsNode instanceof Flattenable) {
			NodeSequence sequence = ((Flattenable) graphicsNode).select(clazz);
			if (sequence != null && sequence.length() > 0) {
				return clazz.cast(sequence.nodeAt(0));
			}
		}
		
		return null;
	}
	
	/**
	 * Null for nodes that are not Flattenable; callers check for null and for an empty result
	 * before indexing.
	 */
	private NodeSequence findChildren(GraphicsNode graphicsNode, Class<?> clazz) {
		if (graphicsNode instanceof Flattenable) {
			return ((Flattenable) graphicsNode).select(clazz);
		}
		return null;
	}
	
	/************************************************ 内部方法 ************************************************************/
	/**
	 * 判断一个GraphicsNode是不是一个TextBlockNode
	 */
	private Selection.Filter mTextBlockNodeFilter = new Selection.Filter() {

		public boolean onSelect(GraphicsNode graphicsNode) {
			return graphicsNode instanceof TextBlockNode ? true : false;
		}
	};

	/**
	 * 判断一个GraphicsNode是不是一个ParagraphNode
	 */
	private Selection.Filter mParagraphNodeFilter = new Selection.Filter() {
		public boolean onSelect(GraphicsNode graphicsNode) {
			return graphicsNode instanceof ParagraphNode ? true : false;
		}
	};

	/**
	 * Like the two filters above, this one keeps only hits of one node type, here CharNode, for
	 * the char-level search.
	 */
	private Selection.Filter mCharNodeFilter = new Selection.Filter() {

		public boolean onSelect(GraphicsNode graphicsNode) {
			return graphicsNode instanceof CharNode ? true : false;
		}
	};
	
	/**
	 * Keeps the focus block and isEndlineOffset; only the current anchor nodes are cleared.
	 */
	public void resetAnchor() {
		mTextBlockNode = null;
		mParagraphNode = null;
		mCharNode = null;
	}
	/************************************************ 内部方法 ************************************************************/
	
	private float getLineHeight(TextBlockNode textBlockNode) {
		// Falls back to the density-scaled default when there is no block, renderer or layout; the
		// layout is asked for its height with argument -1.
		if (textBlockNode == null) {
			return DEFAULT_LINE_HEIGHT;
		}

		InkRenderer inkRender = getInkRender();
		if (inkRender != null) {
			LayoutInfo layoutInfo = inkRender.getLayoutInfo(textBlockNode);
			if (layoutInfo == null) {
				return DEFAULT_LINE_HEIGHT;
			} else {
				return layoutInfo.getLineHeight(-1);
			}
		} else {
			return DEFAULT_LINE_HEIGHT;
		}
	}
	
	/**
	 * Measures text height as the absolute ascent plus the absolute descent from a temporary
	 * paint. The paint's density is divided by the view's x scale, so with density 2 and scale 2
	 * the paint uses 1.
	 */
	private float getTextHeight(TextBlockNode textBlockNode) {
		if (textBlockNode == null) {
			return DEFAULT_TEXT_HEIGHT;
		}

		TextSize textSize = textBlockNode.getAttribute(TextSize.class);

		if (textSize != null) {
			InkPaint paint = new InkPaint();
			
			float v[] = new float[9];
			Matrix m = new Matrix();
			InkRenderer inkRender = getInkRender();
			if (inkRender != null) {
				getInkRender().getViewTransform(m);
				m.getValues(v);
				paint.setScreenDensity(mInkView.getWindowdensity() / v[Matrix.MSCALE_X]);
			} else {
				paint.setScreenDensity(mInkView.getWindowdensity());
			}
			
			paint.setTextSize(textSize.getValue());
			Paint.FontMetrics fm = paint.getFontMetrics();
			return Math.abs(fm.ascent) + Math.abs(fm.descent);
		} else {
			return DEFAULT_TEXT_HEIGHT;
		}
	}
	
	/**
	 * The indent is 0 for a null paragraph or one without a TextIndent attribute.
	 */
	private float getTextIndent(ParagraphNode node) {
		if (node == null) {
			return 0;
		}

		TextIndent textIndent = node.getAttribute(TextIndent.class);
		if(textIndent != null){
			return textIndent.getValue();
		}
		else{
			return 0;
		}
	}

	/**
	 * Null when no view is attached. All callers that need the renderer go through this method.
	 */
	private InkRenderer getInkRender() {
		return mInkView != null ? mInkView.getInkEditor().getInkRenderer()
				: null;
	}

	private Selection getSelection() {
		InkRenderer inkRender = getInkRender();
		return inkRender != null ? inkRender.getSelection() : null;
	}

	/**
	 * Prepares the renderer before measuring, then returns the node renderer's measured bounds, or
	 * null when no renderer exists for the node.
	 */
	private RectF getBound(GraphicsNode node) {
		InkRenderer inkRender = getInkRender();
		if (inkRender == null) {
			return null;
		}

		inkRender.prepareDraw();
		
		GraphicsNodeRenderer gnRender = inkRender.getGraphicsNodeRenderer(node);
		if (gnRender == null) {
			return null;
		}

		return gnRender.measure(true, true);
	}

}
