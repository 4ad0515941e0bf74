/*
 * Turns pen input on a fixed 768 by 976 page into recognized handwriting characters and lets the
 * pen edit them. Each group of characters sits under a span text node that holds one paragraph.
 * Hover and stylus-down place a caret on a grid of lines mParagraphSpace tall. A recognition
 * result either fills a gap, starts a new span at the last stylus-down point, or joins the nearest
 * span, after which touching spans are merged. A delete stroke or the eraser tool replaces
 * characters with blank placeholder nodes and an insert stroke adds one; placeholders live in
 * mPlaceHolders under a single parent, get one caret per contiguous run, and keep mIsErasing set
 * while pending. Document changes go through Editable and are recorded as undo/redo Actions, and
 * onLoad must run first because it sets the canvas, renderer, selection, editable and caret that
 * every other path uses.
 */
package com.elnovex.widget.ui;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.Flattenable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.HandwritingTextNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.SpanTextNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.data.impl.CompositeGraphicsNodeImpl;
import com.elnovex.eink.data.impl.EditableImpl;
import com.elnovex.eink.recognizer.InkRecognizer;
import com.elnovex.eink.recognizer.InkRecognizer.InkInputRange;
import com.elnovex.eink.recognizer.InkRecognizer.InkResult;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.LayoutInfo;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.renderer.Selection.Filter;
import com.elnovex.eink.renderer.impl.HandwritingWordNodeRI;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.LineSpacing;
import com.elnovex.eink.style.LineSpacingType;
import com.elnovex.eink.style.TextFont;
import com.elnovex.eink.style.TextIndent;
import com.elnovex.eink.style.TextIndentType;
import com.elnovex.eink.style.TextSize;
import com.elnovex.eink.undoredo.ActionHelper;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.eink.util.Helper;
import com.elnovex.eink.util.undoredo.UndoRedo.Action;
import com.elnovex.eink.util.undoredo.UndoRedo.ActionList;
import com.elnovex.epen.Strokes;
import com.elnovex.widget.InkCanvas;
import com.elnovex.widget.InkView;
import com.elnovex.widget.ui.painter.PenInputCaret;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the touch, hover, stroke and recognition callbacks of FullScreenWritingUI and receives
 * candidate choices from CandidateCharEditor through onCandidateSelected.
 */
public class SpanTextUI extends FullScreenWritingUI implements CandidateCharEditor.OnSelectedLinstener{
	/** 笔画的颜色 */
	private static final int DEFAULT_STROKE_COLOR = Color.BLACK;
	/** 容差范围 */
	private static final float TOLERANCE = 10;
	/** 段落间隔 */
	private float mParagraphSpace = 50;
	/** 搜索范围宽、高 */
	private static final float DEFAULT_INTERSECT_RANGE = 55;
	/**
	 * Half-width of the horizontal search window around a point or a character centre, 55 pixels
	 * by default.
	 */
	private float mIntersectRange = DEFAULT_INTERSECT_RANGE;
	/** 手写输出文字的大小 */
	private float mTextSize = 30;
	/** 屏幕的宽高 */
	private static final float SCREEN_WIDTH = 768f;
	/**
	 * The page is taken as this fixed size for the caret box, the span layout rectangle and every
	 * horizontal clamp, whatever the view's real size.
	 */
	private static final float SCREEN_HEIGHT = 976f;
	/** 是否悬停 */
	private boolean mIsHover = false;
	/**
	 * Set in onLoad; the carets and the candidate editor are created against it.
	 */
	private InkCanvas mInkCanvas;
	/** 光标 */
	private PenInputCaret mInputCaret;
	/** 间隔 */
	private float mMarginLeft = 0;
	/**
	 * Margins shrink the caret box and the span layout rectangle and shift the line grid;
	 * setMargin also updates the caret once loaded.
	 */
	private float mMarginTop = 0;
	private float mMarginRight = 0;
	private float mMarginBottom = 0;
	/**
	 * When null, new spans get no TextFont attribute.
	 */
	private String mTextFont = null;
	/**
	 * Does all hit-testing by point or rectangle, using the node filters at the end of the class.
	 */
	private Selection mSelection;
	/**
	 * Measures node bounds and supplies span layout lines and the view transform.
	 */
	private InkRenderer mInkRenderer;
	/**
	 * Root node sequence of the ink data; new spans are appended to it.
	 */
	private Editable mEditable;
	
	/**
	 * Field initializers run before this body, so mEarsePaint already exists; the stroke width set
	 * here decides how wide the eraser path becomes in getIntersectingNodes.
	 */
	public SpanTextUI() {
		mEarsePaint.setStrokeWidth(DEFAULT_ERASER_WIDTH);
		mEarsePaint.setStyle(Style.STROKE);
		mIsErasing = false;
		mIsInserting = false;
		mInsertAfterNode = null;
		mPlaceHolders = new ArrayList<GraphicsNode>();
		mPlaceHolderCarets = new ArrayList<PenInputCaret>();
		mIsShowCandidateEditor = false;
	}
	
	/**
	 * Same setup as the no-argument constructor, with the recognizer handed to FullScreenWritingUI
	 * for getRecognizer.
	 */
	public SpanTextUI(InkRecognizer recognizer) {
		super(recognizer);
		mEarsePaint.setStrokeWidth(DEFAULT_ERASER_WIDTH);
		mEarsePaint.setStyle(Style.STROKE);
		mIsErasing = false;
		mIsInserting = false;
		mInsertAfterNode = null;
		mPlaceHolders = new ArrayList<GraphicsNode>();
		mPlaceHolderCarets = new ArrayList<PenInputCaret>();
		mIsShowCandidateEditor = false;
	}
	
	/**
	 * The caret box equals the page minus the current margins, and mCaretBounds keeps what the
	 * caret reports as that box for isOutBounds. Both clickers get TOLERANCE and the window
	 * density so isClick can judge whether the pen moved. super.onLoad is called only after these
	 * fields are set.
	 */
	@Override
	public void onLoad(InkView inkView) {
		mInkCanvas = inkView.getInkCanvas();
		mInkRenderer = inkView.getInkEditor().getInkRenderer();
		mSelection = inkView.getInkEditor().getInkRenderer().getSelection();		
		mEditable = (Editable) inkView.getInkData().getNodeSequence();

		mInputCaret = new PenInputCaret(mInkCanvas);
		mInputCaret.setBoundingBox(mMarginLeft, mMarginTop, SCREEN_WIDTH - mMarginRight, SCREEN_HEIGHT - mMarginBottom);
		mCaretBounds = mInputCaret.getBoundingBox();
		mInputCaret.setLineHeight(mParagraphSpace);
		
		mClicker.setTolearte(TOLERANCE);
		mClicker.setDensity(inkView.getWindowdensity());
		mHoverClicker.setTolearte(TOLERANCE);
		mHoverClicker.setDensity(inkView.getWindowdensity());
		
		super.onLoad(inkView);
	}
	
	/**
	 * mInputCaret is null until onLoad, hence the check.
	 */
	@Override
	public void onUnload() {
		super.onUnload();
		//清除光标
		if(mInputCaret != null){
			mInputCaret.setVisible(false);
		}
	}

	/**
	 * Removes placeholder nodes from the document and drops both gap flags before the superclass
	 * ends editing, so no blank characters remain afterwards.
	 */
	@Override
	public void endEdit() {
		hideCandidateEditor();
		//清除占位符
		clearPlaceHolders();
		//是否在擦除或插入
		mIsErasing = false;
		mIsInserting = false;
		//清除光标
		if(mInputCaret != null){
			mInputCaret.setVisible(false);
		}
		super.endEdit();
	}
	
	/**
	 * Every down and move feeds mClicker so onScrawlFinished can tell a tap from a stroke. A
	 * stylus down after recognition either resolves gap mode or moves the caret, and eraser-tool
	 * events go to dealEraseEvent after the superclass and are always reported as handled.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		//判断点位置的紧邻性
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Starts a new tap trace; any down while candidates are shown closes them.
			mClicker.stratTrace(x, y);//记录点击事情
			if(mIsShowCandidateEditor)
				hideCandidateEditor();
			break;
		case MotionEvent.ACTION_MOVE:
			mClicker.trace(x, y);
			break;
		default:
			break;
		}
		if(event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS && event.getAction() == MotionEvent.ACTION_DOWN){
			//查找当前点位置是否有插入的空白手写节点，并修改状态
			if(mIsFinishReco){//识别后
				// In gap mode a down on a placeholder arms insertion at that run; a down anywhere
				// else with no insertion armed leaves gap mode, deletes the placeholders and
				// returns without calling the superclass, so that down does not start a stroke.
				if(mIsErasing){
					GraphicsNode node = getPlaceHolder(x, y);
					if(node != null){
						mIsInserting = true;
						mInsertAfterNode = node;
					}
					if(!mIsInserting){
						clearPlaceHolders();
						mIsErasing = false;
						return true;
					}
				}else{
					// The down point is kept only outside gap mode; it later fixes the line and
					// indent of a new span and the search window for the next recognition result.
					mDownPointF.x = x;
					mDownPointF.y = y;
					//获得光标位置
					if(isCursorRectF(event))
						anchorCursor(x, y);				
				}
			}
			
		}
		boolean result = super.onTouch(v, event);
		if(event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER){
			dealEraseEvent(event);
			result = true;
		}
		return result;
	}

	/**
	 * Gestures are tried in a fixed order, tap on a character, delete stroke, insert stroke, and
	 * returning 1 ends handling; anything else falls through to the superclass for recognition.
	 */
	@Override
	public int onScrawlFinished(Strokes stroke) {
		//判断是否识别了候选字，若识别了则不能做其他手势
		if(mClicker.isClick()){
			int pointCount = stroke.getPointCount();
			// subStrokes over the last index yields one point, so flt holds its x and y; the tap
			// is judged where the pen lifted.
			float[] flt = stroke.subStrokes(pointCount - 1, pointCount).getPoints();
			mPosPointF.x = flt[0];
			mPosPointF.y = flt[1];
			if (doSelectCandidteGesture(mPosPointF)) {
				return 1;
			}
		}
		//判断是否为删除手势
		if(Helper.isDeleteSymbol(stroke)){
			//向左划线
			RectF bound = new RectF();
			stroke.getBounds(bound);
			// Characters whose bounds meet the stroke's bounding box are deleted, but placeholders
			// are filtered out first; if nothing real remains, the stroke is tested as an insert
			// gesture next.
			NodeSequence nodes = mSelection.getIntersectingNodes(bound, mHandwritingWordNodeFilter);
			nodes = filterPlaceHolder(nodes);
			if(nodes == null || nodes.length() == 0)
				;
			else{
				//删除选中节点
				erasing(nodes);
				return 1;
			}
		}
		//判断是否为插入手势
		PointF pt = Helper.isInsertSymbol(stroke);
		// A non-null point marks an insert gesture. The probe is a 10-pixel slice of that point's
		// line, and nothing happens if it hits no character or already touches a placeholder.
		if(pt != null){
			//以插入位置为轴心设置一个矩形范围
			RectF intersect = getProbeRectF(pt);
			// The span under the gesture point may be null, which checkAndMergeSpanNodeAfter
			// accepts.
			SpanTextNode spanNode = (SpanTextNode) mSelection.getNode(pt, mSpanNodeFilter);
			NodeSequence nodes = mSelection.getIntersectingNodes(intersect, mHandwritingWordNodeFilter);
			if(nodes == null || nodes.length() == 0)
				;
			else if(!noPlaceHolder(nodes))
				;
			else{
				//在选中节点所在位置插入占位符
				GraphicsNode node = nodes.nodeAt(0);
				// The placeholder goes after the first hit node unless the probe starts at or left
				// of the left margin; with margin 0 and x 3 the probe's left is 0, so it goes
				// before.
				insertPlaceHolder(node, intersect.left > mMarginLeft);
				//检查是否有需要合并的span节点
				checkAndMergeSpanNodeAfter(spanNode);
				return 1;
			}
		}
		//默认识别笔迹
		return super.onScrawlFinished(stroke);
	}
	
	/**
	 * True from showCandidateEditor until hideCandidateEditor; while set, hover events are
	 * swallowed.
	 */
	private boolean mIsShowCandidateEditor ;
	/**
	 * The caret follows the hovering pen only after recognition, outside gap mode and inside the
	 * margins, and every hover event is consumed.
	 */
	@Override
	public boolean onHover(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if(mIsShowCandidateEditor)
			return true;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_HOVER_ENTER:
			//记录悬停事情
			mHoverClicker.stratTrace(x, y);
			//记录悬停状态							 
			mIsHover = true;
			//获得光标位置
			if(isCursorRectF(event)){							  
				//识别后
				if(mIsFinishReco){
					//没有插入或删除状态
					if(!mIsErasing){
						anchorCursor(x, y);
					}
				}				
			}
			break;
		case MotionEvent.ACTION_HOVER_MOVE:
			//判断点位置的紧邻性
			mHoverClicker.trace(x, y);
			//记录悬停状态
			mIsHover = true;
			//识别后，没有插入或删除状态，且笔已移开原位置
			if(isCursorRectF(event) && mIsFinishReco && !mIsErasing && !mHoverClicker.isClick()){
				// A move re-anchors only once the pen has left mHoverClicker's tolerance, then
				// restarts the trace at the new spot, so small tremors do not shift the caret.
				anchorCursor(x, y);
				mHoverClicker.stratTrace(x, y);
			}
			break;
		// Leaving hover hides the caret unless gap mode owns the display.
		case MotionEvent.ACTION_HOVER_EXIT:
			//记录悬停状态
			mIsHover = false;
			//识别后
			if(mIsFinishReco)
				//没有插入或删除状态
				if(!mIsErasing){
					mInputCaret.setVisible(false);
					getInkView().invalidate();
				}
			break;
		default:
			break;
		}
		return true;
	}	

	//锚定光标
	private void anchorCursor(float x, float y) {
		// Over a character the caret is hidden. Otherwise a window on the same line, from 55
		// pixels left of the point to the caret length right of it, decides between placing the
		// caret in a gap between characters and placing it freely at the pointer.
		PointF hoverPointF = new PointF(x, y);
		GraphicsNode node = mSelection.getNode(hoverPointF, mHandwritingWordNodeFilter);
		if(node != null){
			//若是光标在识别字的范围内，则不显示光标
			mInputCaret.setVisible(false);
		}else{
			//查找搜索范围内是否有识别字
			RectF intersect = getIntersectingRectF(hoverPointF, 0);
			NodeSequence handNodes = mSelection.getIntersectingNodes(intersect, mHandwritingWordNodeFilter);
			if(handNodes.length() != 0)
				//根据空格位置锚定光标
				anchorCursorByNode(handNodes,hoverPointF);
			else{
				//根据坐标，要求光标位置靠左
				anchorCursorByHover(hoverPointF);
			}
		}		
	}

	private void anchorCursorByHover(PointF hoverPointF) {
		//获得行数
		int lineNum = getLine(hoverPointF);
		float locationY = (lineNum + 1) * mParagraphSpace + mMarginTop;
		//改变光标位置
		mInputCaret.setPosition(new PointF(hoverPointF.x, locationY), true);
		mInputCaret.setVisible(true);
	}

	//根据空隙位置决定光标插入字符位置
	private void anchorCursorByNode(NodeSequence nodes, PointF pointF) {
		// Finds the character whose horizontal centre is nearest on each side of the pointer; a
		// centre exactly at the pointer's x counts for neither side. Both distances start at the
		// page width, so only characters closer than that can be picked.
		if(nodes == null || nodes.length() == 0)
			return;
		//获得行数
		int lineNum = getLine(pointF);
		float locationY = (lineNum + 1) * mParagraphSpace + mMarginTop;
		
		//初始通过坐标与锚定字符之间的距离，决定字符所在的位置
		float leftDistance = SCREEN_WIDTH;
		float rightDistance = SCREEN_WIDTH;
		int leftRecentlyIndex = -1;
		int rightRecentlyIndex = -1;
		boolean leftHave = false;
		boolean rightHave = false;
		//遍历手写字，决定插入位置
		for(int i = 0; i < nodes.length(); i++){
			float tmp = getMid(nodes.nodeAt(i));
			float distance = getDistance(nodes.nodeAt(i),pointF);
			if( tmp < pointF.x){
				if(leftDistance > distance){
					leftDistance = distance;
					leftHave = true;
					leftRecentlyIndex = i;
				}
			}else if(tmp > pointF.x){
				if(rightDistance > distance){
					rightDistance = distance;
					rightHave = true;
					rightRecentlyIndex = i;
				}
			}
		}
		//左右都有字符，通过坐标与双方距离最近的字符，决定
		if(leftHave && rightHave){
			// With both sides found, the caret spans the gap from the left character's right edge
			// to the right character's left edge. For centres at 100 and 160 and pointer x 140,
			// the left pick is 40 away, the right 20, and the caret covers the space between them.
			RectF leftRectF = mInkRenderer.measure(nodes.nodeAt(leftRecentlyIndex), true);
			RectF rightRectF = mInkRenderer.measure(nodes.nodeAt(rightRecentlyIndex), true);
			mInputCaret.setPosition(new PointF(leftRectF.right, locationY), new PointF(rightRectF.left, locationY), true);
		}
		//左边有字符，光标插入该字符后
		else if(leftHave){
			// Only a left neighbour: the caret is a point right after it.
			RectF leftRectF = mInkRenderer.measure(nodes.nodeAt(leftRecentlyIndex), true);
			mInputCaret.setPosition(leftRectF.right, locationY, true);
		}
		//右边有字符
		else if(rightHave){
			//根据坐标X轴，决定字符插入位置
			RectF rightRectF = mInkRenderer.measure(nodes.nodeAt(rightRecentlyIndex), true);
			// Only a right neighbour: the caret runs from the pointer to that character's left
			// edge.
			mInputCaret.setPosition(new PointF(pointF.x, locationY), new PointF(rightRectF.left, locationY), true);		
		}
		//显示光标
		mInputCaret.setVisible(true);
	}

	//触屏范围除去边缘
	private boolean isCursorRectF(MotionEvent event) {
		// Points exactly on a margin edge still count as inside.
		float x = event.getX();
		float y = event.getY();
		if((x < mMarginLeft) || (x > SCREEN_WIDTH - mMarginRight)
				|| (y < mMarginTop) || (y > SCREEN_HEIGHT - mMarginBottom))
			return false;
		else
			return true;
	}

	//获得行数
	private int getLine(PointF point) {
		return (int) ((point.y - mMarginTop) / mParagraphSpace);
	}

	/**
	 * Last stylus-down position outside gap mode; it drives the line, indent and search window of
	 * the next recognition result.
	 */
	private PointF mDownPointF = new PointF();
	/**
	 * The box the caret was bounded by; nodes not fully inside it count as out of bounds.
	 */
	private RectF mCaretBounds;//光标活动区域
	//搜索范围
	private RectF getIntersectingRectF(PointF downPointF, int textCount) {
		//获取上下边框
		int lineNum = getLine(downPointF);
		float top = lineNum * mParagraphSpace + mMarginTop + TOLERANCE ;//上边
		float bottom = ((lineNum + 1) * mParagraphSpace + mMarginTop - TOLERANCE);//下边
		float left =  0 ;//左边
		if(downPointF.x - mIntersectRange < 0)
			left =  0 ;
		else
			left =  downPointF.x - mIntersectRange;
		float textLength = textCount * mTextSize;//字长
		float tmpRigth = downPointF.x + textLength + mInputCaret.getCaretLength();//右边
		float right;
		if(tmpRigth > SCREEN_WIDTH)
			right = SCREEN_WIDTH;
		else
			right = tmpRigth;
		
		return new RectF(left, top, right, bottom); 
	}

	//计算点到手写字中间的距离
	private float getDistance(GraphicsNode node, PointF pointF) {
		// Horizontal distance only; the vertical side is handled by the line-limited search
		// windows.
		return Math.abs(pointF.x - getMid(node));
	}

	//计算手写字中间x坐标
	private float getMid(GraphicsNode node) {
		// Returns -1 when the renderer gives no bounds, which puts such a node left of any on-page
		// pointer.
		RectF rectF = mInkRenderer.measure(node, true);
		if(rectF == null)
			return -1;
		return (rectF.right + rectF.left) / 2; 
	}
	
	/**
	 * The span, its paragraph and the characters are assembled before anything is attached to the
	 * document, so one append action adds the whole subtree and undo removes it in one step. The
	 * new span is then checked for neighbours to merge.
	 */
	private void createSpanTextNode(NodeSequence handNodes) {
		SpanTextNode spanTextNode = newSpanTextNode();
		ParagraphNode paragraphNode = newParagraphNode();
		//把段落加入到span中
		GraphicsNodeFactory.addChildren(spanTextNode, ArraysUtil.toList(paragraphNode));
		//把手写字加到段落
		GraphicsNodeFactory.addChildren(paragraphNode, ArraysUtil.toList(handNodes));
		//添加到页面
		Action action = ActionHelper.createAppendAction(mEditable, spanTextNode);
		addAndDoAction(action);
		//判断是否需要合并span节点
		checkAndMergeSpanNodeAfter(spanTextNode);
	}
	
	private SpanTextNode newSpanTextNode(){
		SpanTextNode spanTextNode = GraphicsNodeFactory.newSpanTextNode();
		//添加布局
		int startLine = getLine(mDownPointF);
		RectF layoutRect = new RectF(mMarginLeft, mMarginTop + startLine * mParagraphSpace, SCREEN_WIDTH - mMarginRight, SCREEN_HEIGHT - mMarginBottom);
		spanTextNode.setAttribute(new LayoutRectF(layoutRect));
		//添加字大小
		spanTextNode.setAttribute(new TextSize(mTextSize));
		//添加字体
		if(mTextFont != null){
			spanTextNode.setAttribute(new TextFont(mTextFont));
		}
		return spanTextNode;
	}
	
	/**
	 * The first-line indent is the down x minus the left margin, never below 0, so the first
	 * character lands where the pen went down; line spacing equals the grid height so layout lines
	 * line up with getLine.
	 */
	private ParagraphNode newParagraphNode(){
		ParagraphNode paragraphNode = GraphicsNodeFactory.newParagraphNode();
		//添段首空格
		paragraphNode.setAttribute(new TextIndentType(1));
		float indent = mDownPointF.x - mMarginLeft > 0 ? mDownPointF.x - mMarginLeft : 0;
		paragraphNode.setAttribute(new TextIndent(indent));
		//添加行间距
		paragraphNode.setAttribute(new LineSpacingType(2));
		paragraphNode.setAttribute(new LineSpacing(mParagraphSpace));
		return paragraphNode;
	}
	
	/**
	 * The character node carries the text and the strokes node the ink; the colour comes from the
	 * view attribute KEY_STROKE_COLOR, falling back to black.
	 */
	private HandwritingTextNode getHandwritingTextNode(String text, Strokes strokes){
		CharNode charNode = GraphicsNodeFactory.newCharNode();
		charNode.setText(text);
		StrokesNode strokesNode = GraphicsNodeFactory.newStrokesNode();
		strokesNode.setStrokeData(strokes);
		//手写字
		HandwritingTextNode handNode = GraphicsNodeFactory.newStrokesTextNode();
		GraphicsNodeFactory.addChildren(handNode, ArraysUtil.toList(charNode));
		GraphicsNodeFactory.addChildren(handNode, ArraysUtil.toList(strokesNode));
		//添加填充颜色
		int color = getInkView().getAttributes().getInt("KEY_STROKE_COLOR", DEFAULT_STROKE_COLOR);
		handNode.setAttribute(new ForegroundColor(color));
		return handNode;
	}
	
	/**
	 * A placeholder is a handwriting node with whitespace text and no ink; it is told apart from
	 * real characters only by membership in mPlaceHolders.
	 */
	private HandwritingTextNode getEmptyHandwritingTextNode(){
		return getHandwritingTextNode("    ", new Strokes());
	}
	
	/**
	 * Wrapped in a sequence so it can be inserted and registered like recognized nodes.
	 */
	private NodeSequence getEmptyHandwritingTextNodes(){
		HandwritingTextNode handNode = getEmptyHandwritingTextNode();
		return new ArrayNodeSequence(ArraysUtil.toList(handNode));
	}
	
	/**
	 * 由识别内容生成手写字
	 */
	private NodeSequence getHandwritingTextNodes(InkResult result, List<Strokes> strokesList){
		// One node per character range from the recognizer: its ink is cut out of the input
		// strokes by stroke and point range, merged into a single Strokes, and labelled with the
		// first candidate for that character index.
		List<GraphicsNode> handNodes = new ArrayList<GraphicsNode>();
		InkInputRange[] inputRanges = result.splitStrokesByCharacters();
		for(int i = 0; i < inputRanges.length; i++){
			InkInputRange inputRange = inputRanges[i];
			int startStroke = inputRange.getStartStroke();
			int endStroke = inputRange.getEndStroke();
			int startPoint = inputRange.getStartPoint();
			int endPoint = inputRange.getEndPoint();
			//判断截取笔迹
			List<Strokes> segmentStrokes = getSegmentStrokes(startStroke,endStroke, startPoint,endPoint,strokesList);
			//-----------------仅用于测试------------------------------------------
			List<float[]> segmentPoints = new ArrayList<float[]>();
			for (int j = 0; j < segmentStrokes.size(); j++) {
				segmentPoints.add(segmentStrokes.get(j).getPoints());
			}
			//-----------------仅用于测试------------------------------------------
			Strokes strokes = mergeStrokes(segmentStrokes);
			//手写字
			HandwritingTextNode handNode = getHandwritingTextNode(result.getCharCandidates(i)[0], strokes);
			handNodes.add(handNode);
		}
		return new ArrayNodeSequence(handNodes);
	}

	/**
	 * The range is inclusive at both ends: the first stroke is cut from startPoint, strokes in
	 * between are taken whole, and the last is cut up to and including endPoint. For startStroke 1
	 * point 4 and endStroke 2 point 6 the result is points 4 onward of stroke 1 and points 0 to 6
	 * of stroke 2; an end stroke past the list is clamped to the whole last stroke.
	 */
	private List<Strokes> getSegmentStrokes(int startStroke, int endStroke,
			int startPoint, int endPoint, List<Strokes> strokesList) {
		//若结束笔画超过实际笔画数，设定结束笔画 = 实际笔画数 - 1、结束点 = (结束笔画点总数 - 1)
		if(endStroke >= strokesList.size()){
			endStroke = strokesList.size() - 1;
			endPoint = strokesList.get(endStroke).getPointCount() - 1;
		}
		//处理第一笔
		Strokes strokes;
		int index = startStroke;
		List<Strokes> segmentStrokes = new ArrayList<Strokes>();
		int startPointIndex = startPoint;
		int endPointIndex = endPoint;
		while(index < endStroke){
			strokes = strokesList.get(index);
			// The start index applies only to the first stroke; later strokes begin at 0.
			segmentStrokes.add(strokes.subStrokes(startPointIndex, strokes.getPointCount()));
			index++;
			startPointIndex = 0;
		}
		strokes = strokesList.get(index);
		// endPoint is inclusive, so the exclusive bound is one more.
		segmentStrokes.add(strokes.subStrokes(startPointIndex, endPointIndex + 1));
		return segmentStrokes;
	}

	/*判断合并的类*/
	//获取所在行最左节点
	private float getSpanNodeCurrentLineLeft(SpanTextNode spanNode) {
		//获取布局信息
		LayoutInfo layoutInfo = mInkRenderer.getLayoutInfo(spanNode);
		//当前点行数
		int pointLine = getLine(mDownPointF);
		LayoutRectF spanBounds = spanNode.getAttribute(LayoutRectF.class);
		if(spanBounds == null)
			return -1;
		RectF spanRectF = (spanBounds.getValue());
		//span开始时行号
		int spanTextStartLine = (int) ((spanRectF.top + mParagraphSpace/3 - mMarginTop) / mParagraphSpace);
		//当前行 - span开始行号 = span当前行
		int currentLineInSpan = pointLine - spanTextStartLine;
		//若span当前行小于0，行数不合法
		if(currentLineInSpan < 0)
			return -1;
		//获取span span当前行节点
		NodeSequence spanCurrentLineNode = layoutInfo.getLineNodes(currentLineInSpan);
		if(spanCurrentLineNode == null || spanCurrentLineNode.length() == 0)
			return -1;
		//处理第一个字符
		GraphicsNode currentLineFirstNode = spanCurrentLineNode.nodeAt(0);
		return mInkRenderer.measure(currentLineFirstNode, false).left;
	}
	
	//获取首行最左节点
	private float getSpanNodeFirstLineLeft(SpanTextNode spanNode) {
		//获取布局信息
		LayoutInfo layoutInfo = mInkRenderer.getLayoutInfo(spanNode);
		
		//获取span首行节点
		NodeSequence spanCurrentLineNode = layoutInfo.getLineNodes(0);
		// Left edge of the span's first laid-out node, or -1 if the first line is empty.
		if(spanCurrentLineNode == null || spanCurrentLineNode.length() == 0)
			return -1;
		//处理第一个字符
		GraphicsNode currentLineFirstNode = spanCurrentLineNode.nodeAt(0);
		return mInkRenderer.measure(currentLineFirstNode, false).left;
	}
	
	/**
	 * Uses the first ParagraphNode found under the span; null when there is none.
	 */
	private ParagraphNode getParagraphNode(SpanTextNode spanTextNode) {
		//查找span节点中的段落节点
		NodeSequence nodes = spanTextNode.select(ParagraphNode.class);
		if(nodes.length() <= 0)
			return null;
		ParagraphNode paragraphNode = (ParagraphNode) nodes.nodeAt(0);
		return paragraphNode;
	}
	
	/*合并需要合并的span；与自身合并得到null，跳过；有合并时才加入撤销栈*/
	private void mergeSpanTextNodes(SpanTextNode beforeNode, NodeSequence spanNodes){
		// Each mergeSpanTextNode call has already changed the document, so the list only records
		// the merges for undo and is added only when at least one happened.
		ActionList actionList = new ActionList();
		boolean merged = false;
		for(int i = 0; i < spanNodes.length(); i++){
			Action action = mergeSpanTextNode(beforeNode, (SpanTextNode) spanNodes.nodeAt(i));
			if(action != null){
				actionList.addAction(action);
				merged = true;
			}
		}
		if(merged)
			addAction(actionList);
	}

	/**
	 * The merge happens here, not in the returned action: afterNode's node sequence is appended to
	 * beforeNode's paragraph and afterNode is removed from the root. The action only repeats or
	 * reverses those steps, reinserting afterNode at the index recorded before deletion. Merging a
	 * span into itself returns null.
	 */
	private Action mergeSpanTextNode(SpanTextNode beforeNode,
			final SpanTextNode afterNode) {
		//合并span节点
		//查找需要合并的关联点段落节点
		//同一节点，不用合并
		if(beforeNode.equals(afterNode))
			return null;
		final ParagraphNode beforeParaNode = getParagraphNode(beforeNode);
		if(beforeParaNode == null)
			return null;
		final Editable beforeEditable = (Editable) beforeParaNode.getNodeSequence();
		
		//下一段落
		final NodeSequence handTextNodes = afterNode.getNodeSequence();
		beforeEditable.append(handTextNodes);
		
		RootGraphicsNode root = getInkView().getInkData();
		final Editable editable = new EditableImpl((CompositeGraphicsNodeImpl) root);
		// Read before the delete, while afterNode is still in the root.
		final int where = indexOf(root, afterNode);
		editable.delete(afterNode);
		Action action = new Action() {

			@Override
			public void undo() {
				beforeEditable.delete(handTextNodes);
				editable.insert(where, afterNode);
			}

			@Override
			public void redo() {
				beforeEditable.append(handTextNodes);
				editable.delete(afterNode);
			}
		};
		return action;
	}
	
	/**
	 * Position among the parent's nodes of the same class as returned by select, or -1 when select
	 * yields null.
	 */
	private int indexOf(Flattenable parent, GraphicsNode node) {
		NodeSequence nodes = parent.select(node.getClass());
		return nodes != null ? nodes.indexOf(node) : -1;
	}
	
	//获取span节点
	private SpanTextNode getSpanNode(NodeSequence nodes, boolean isBefore){
		//若搜索范围内无span或3个以上span，则不合法
		if(nodes.length() == 0 || nodes.length() >= 3)
			return null;
		else if(nodes.length() == 1)
			return (SpanTextNode) nodes.nodeAt(0);
		
		//若有两个span
		//处理第一个span的左边点
		SpanTextNode node1 = (SpanTextNode) nodes.nodeAt(0);
		//处理第二个span的左边点
		SpanTextNode node2 = (SpanTextNode) nodes.nodeAt(1);
		
		// With exactly two spans, the one whose first node on the down point's line starts further
		// left is the before span and the other the after span; ties make node1 before and node2
		// after. With lefts 300 and 40, node2 is before. Zero, three or more spans give null, and
		// a single span is returned for either side.
		float node1Left = getSpanNodeCurrentLineLeft(node1);
		float node2Left = getSpanNodeCurrentLineLeft(node2);
		//找到所在行最左span
		if(isBefore)
			return	node1Left > node2Left ? node2 : node1;
		else
			return	node1Left > node2Left ? node1 : node2;
	}

	//当前点是否为首行
	private boolean isFirstLine(SpanTextNode spanNode) {
		//当前点行数
		int pointLine = getLine(mDownPointF);
		//获取布局
		LayoutRectF spanBounds = spanNode.getAttribute(LayoutRectF.class);
		// Same rounded start-line rule as getSpanNodeCurrentLineLeft; false when the span has no
		// layout rectangle.
		if(spanBounds == null)
			return false;
		RectF spanRectF = (spanBounds.getValue());
		//span开始行号
		int spanTextStartLine = (int) ((spanRectF.top + mParagraphSpace/3 - mMarginTop) / mParagraphSpace);
		if(pointLine == spanTextStartLine)
			return true;
		return false;
	}
	
	//span上添加手写字
	private void appendInSpanTextNode(NodeSequence spanTextNodes, NodeSequence handNodes) {
		// Changes below are applied at once and recorded together as one undo step, with the
		// placeholder-clearing action queued first.
		ActionList actions = new ActionList();
		//清除占位符
		actions.addAction(createClearPlaceHolderAction());
		//处理段落
		SpanTextNode beforeSpanNode = getSpanNode(spanTextNodes, true);
		// No usable span, or one whose first line is empty, falls back to a new span at the down
		// point.
		if(beforeSpanNode == null){
			createSpanTextNode(handNodes);
			return;
		}
		//获得左边距
		float spanFirstLineLeft = getSpanNodeFirstLineLeft(beforeSpanNode);
		
		//若首行无字符，新建span节点
		if(spanFirstLineLeft == -1){
			createSpanTextNode(handNodes);
			return;
		}
		final ParagraphNode beforeParaNode = getParagraphNode(beforeSpanNode);
		if(beforeParaNode == null)
			return;
		final Editable beforeEditable = (Editable) beforeParaNode.getNodeSequence();
		//添加字符、修改间距
		//若是首行且远离首行的字符
		if(mDownPointF.x <= spanFirstLineLeft && isFirstLine(beforeSpanNode)){
			//修改首字前的空隙
			float indent = mDownPointF.x - mMarginLeft > 0 ? mDownPointF.x - mMarginLeft : 0;
			beforeParaNode.setAttribute(new TextIndent(indent));
			//向段落添加字符
			beforeEditable.insert(0, handNodes);
			//回退、重做:
			Action action = ActionHelper.createSetAttributeAction(beforeParaNode, 
					new TextIndent(spanFirstLineLeft - mMarginLeft), new TextIndent(mDownPointF.x - mMarginLeft));
			// Undo restores the indent the old first character implied; the new value is not
			// clamped at 0 here.
			actions.addAction(action);
			action = ActionHelper.createInsertAction(beforeEditable, 0, handNodes);
			actions.addAction(action);
		}else{
			//在span尾部加入handpaint图
			beforeEditable.append(handNodes);
			//回退、重做
			Action action = ActionHelper.createAppendAction(beforeEditable, handNodes);
			actions.addAction(action);
		}
		//若之间有span则合并
		if(spanTextNodes.length() > 1){
			// With two spans in reach, the after span is folded in too; that merge is already
			// applied and only its action is queued.
			SpanTextNode afterSpanNode = getSpanNode(spanTextNodes, false);
			Action action = mergeSpanTextNode(beforeSpanNode, afterSpanNode);
			actions.addAction(action);
		}
		
		//添加一个Action
		addAction(actions);
		// Runs after the undo step is recorded, and any merges it triggers form their own steps.
		checkAndMergeSpanNodeAfter(beforeSpanNode);
	}

	/**
	 * Merges into spanNode any other span overlapping one of its nodes, then any span found just
	 * right of its last node; nodes that left the caret box are removed only when such a span on
	 * the right is found.
	 */
	private void checkAndMergeSpanNodeAfter(SpanTextNode spanNode) {
		if(spanNode == null)
			return;
		NodeSequence handNodes = spanNode.getNodeSequence();
		//文档无字符
		if(handNodes == null || handNodes.length() == 0)
			return;
		//同行后的span与span头相接，不需要此判断。因此只需计算span尾节点
		//同行前的span尾与span的头相连
		for(int i = 0; i < handNodes.length(); i++){
			GraphicsNode handNode = handNodes.nodeAt(i);
			RectF nodeRect = mInkRenderer.measure(handNode, true);
			// mergeSpanTextNodes skips spanNode itself, so its own nodes in the hit result cause
			// no merge.
			NodeSequence intersectSpan = getIntersectingSpanNodes(nodeRect);
			//重叠的span为空字符，过滤
			if(intersectSpan == null || intersectSpan.length() == 0)
				;
			else//需要合并
				mergeSpanTextNodes(spanNode, intersectSpan);
		}
		//判断尾节点
		GraphicsNode lastHandNode = handNodes.nodeAt(handNodes.length() - 1);
		// A window from the last node's centre to 55 pixels right of it, inset vertically by
		// TOLERANCE.
		RectF intersectRect = getCheckRectF(lastHandNode, false);
		if(intersectRect == null || intersectRect.isEmpty())
			return ;
		NodeSequence beforeSpanNode = getIntersectingSpanNodes(intersectRect);
		if(beforeSpanNode == null || beforeSpanNode.length() == 0)
			return;
		mergeSpanTextNodes(spanNode, beforeSpanNode);
		//如果span的Bounds大于CaretBounds
		if(isOutBounds(spanNode)){
			checkNodesOutBounds(spanNode.getNodeSequence());
		}
			
	}
	
	//节点是否超出光标活动区域
	private boolean isOutBounds(GraphicsNode node) {
		// True unless the node's measured bounds lie fully inside mCaretBounds.
		RectF bounds = mInkRenderer.measure(node, true);
		if(! mCaretBounds.contains(bounds))
			return true;
		return false;
	}

	//检查手写节点是否超出边界
	private void checkNodesOutBounds(NodeSequence handNodes) {
		//点是不是在光标活动区域
		for(int i = 0; i < handNodes.length(); i++){
			// Each handwriting node's parent is taken to be a paragraph whose sequence is
			// editable.
			GraphicsNode handNode = handNodes.nodeAt(i);
			if(isOutBounds(handNode)){
				ParagraphNode parent = (ParagraphNode) handNode.getParent();
				Editable tmpEditable = (Editable) parent.getNodeSequence();
				tmpEditable.delete(handNode);
			}				
		}
	}

	//获取节点
	private RectF getCheckRectF(GraphicsNode node, boolean before) {
		// With before set, the window spans from 55 left of the centre, clamped at 0, to the
		// centre; otherwise from the centre to 55 right, clamped at the page width, so a centre at
		// 740 gives 740 to 768. Vertically it is the node's height inset by TOLERANCE on each
		// side, so a node 20 pixels tall or less yields an empty rectangle.
		RectF nodeRect = mInkRenderer.measure(node, true);
		float nodeMid = getMid(node);
		RectF rect = new RectF();
		//xy
		float left = 0;
		float right = 0;
		if(before){
			if(nodeMid - mIntersectRange < 0)
				left = 0;
			else
				left = nodeMid - mIntersectRange;
			right = nodeMid;
		}else{
			left = nodeMid;
			float tmp = nodeMid + mIntersectRange;
			if(tmp > SCREEN_WIDTH)
				right = SCREEN_WIDTH;
			else
				right = tmp;
		}
		//上下边界
		rect.set(left, nodeRect.top + TOLERANCE, right, nodeRect.bottom - TOLERANCE);
		return rect;
	}

	//插空
	private void insertOnPlaceHolder(NodeSequence handNodes) {
		// The new characters go in front of the placeholder run holding mInsertAfterNode, filling
		// the gap from its start; the placeholders stay in the document and their carets move
		// right.
		GraphicsNode parent = mInsertAfterNode.getParent();
		ActionList actions = new ActionList();
		actions.addAction(createClearPlaceHolderAction());
		Editable editable = getEditable(parent);
		if (editable != null) {
			int where = editable.indexOf(mInsertAfterNode);
			//找到前一个占位字的节点，分情况:
			for(int i = where; i >= 0; i--){
				// Walks back to the last real node: in [A, P1, P2, B] with mInsertAfterNode P2, A
				// at 0 stops the walk and the text goes in at 1. A run at the very start, as in
				// [P1, A], gives 0.
				GraphicsNode node = editable.nodeAt(i);
				if(mPlaceHolders.indexOf(node) == -1){
					//找到，且其非第一个节点
					where = i + 1;
					break;
				}else if(i == 0){
					//找到，但为第一个节点
					where = 0;
					break;
				}
				//其他情况在继续查询
			}
			editable.insert(where, handNodes);
			Action action = createInsertOnPlaceHolderAction(editable, where, handNodes);
			actions.addAction(action);
		}
		// The renderer is prepared before the carets are rebuilt, since they measure the
		// placeholders' positions.
		getInkView().getInkEditor().getInkRenderer().prepareDraw();
		refreshPlaceHolderCarets();
		addAction(actions);
	}
	
	/**
	 * Joins the segments in list order into one new Strokes.
	 */
	private Strokes mergeStrokes(List<Strokes> strokesList){
		Strokes stroke = new Strokes();  
		for(Strokes s : strokesList){
			stroke.merge(s);
		}
		return stroke;
	}

	/**
	 * The caret is hidden unless the pen is still hovering. The search window is the down point's
	 * line, wide enough for the recognized text; in insert mode the text fills the armed gap
	 * instead, after which insertion is disarmed while gap mode stays on.
	 */
	@Override
	protected void doRecognizerResult(InkResult result, List<Strokes> strokes) {
		if(!mIsHover)
			mInputCaret.setVisible(false);
		NodeSequence handNodes = getHandwritingTextNodes(result, strokes);
		//由手写字建手写字节点，并查找附近span节点
		RectF intersect = getIntersectingRectF(mDownPointF, handNodes.length());
		NodeSequence spanTextNodes = getIntersectingSpanNodes(intersect);

		//插入手写字
		if(mIsInserting){
			insertOnPlaceHolder(handNodes);
			mIsInserting = false;
			return;
		}
		
		if(spanTextNodes == null || spanTextNodes.length() == 0){
			createSpanTextNode(handNodes);
		}else{
			appendInSpanTextNode(spanTextNodes, handNodes);
		}
	}
	
	//手写字节点向上找span
	private SpanTextNode getParentSpanTextNode(GraphicsNode handNode){
		// Starts with the node itself, so a span passed in is returned as it is.
		while(handNode != null){
			if(handNode instanceof SpanTextNode)
				return (SpanTextNode) handNode;
			handNode = handNode.getParent();
		}
		return null;
	}
	
	//获取附近的span节点
	private NodeSequence getIntersectingSpanNodes(RectF intersect){
		// Returns null rather than an empty sequence when no character is hit; otherwise each
		// distinct enclosing span once, in the order its first character was hit.
		NodeSequence handwritingNodes = mSelection.getIntersectingNodes(intersect, mHandwritingWordNodeFilter);
		NodeSequence spanTextNodes = null;
		if (handwritingNodes == null || handwritingNodes.length() == 0)
			;//返回null
		else {
			List<GraphicsNode> nodeList = new ArrayList<GraphicsNode>();
			for (int i = 0; i < handwritingNodes.length(); i++) {
				SpanTextNode spanNode = getParentSpanTextNode(handwritingNodes
						.nodeAt(i));
				if (spanNode != null && !nodeList.contains(spanNode))
					nodeList.add(spanNode);
			}
			spanTextNodes = new ArrayNodeSequence(nodeList);
		}
		return spanTextNodes;
	}

	/**
	 * Eraser samples within 3 pixels of the last accepted point on both axes are dropped. The
	 * eraser path, its last point, the gap flags, the armed placeholder and the placeholder and
	 * caret lists declared below are shared by touch handling, erasing and recognition.
	 */
	private static final float ERASE_MIN_MOVE = 3;
	/** 设置橡皮的大小 */
	private static final int DEFAULT_ERASER_WIDTH = 5;
	//橡皮路径
	private Path mErasePath = new Path();
	//橡皮笔画页自轴
	private PointF mErasePoint = new PointF();
	//橡皮画笔
	private Paint mEarsePaint = new Paint();
	//是否在擦除
	private boolean mIsErasing ;
	//是否在插入
	private boolean mIsInserting;
	//插入点位置
	private GraphicsNode mInsertAfterNode;
	//插入文字占位符
	private List<GraphicsNode> mPlaceHolders ;
	//插入光标
	private List<PenInputCaret> mPlaceHolderCarets ;
	//处理事件
	private void dealEraseEvent(MotionEvent event) {
		// Down starts the eraser path; each move adds the historical samples and then the current
		// one. If any were accepted, characters under the widened path are deleted and the path
		// restarts at the last point, so the next test covers only new movement.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mErasePoint.set(event.getX(), event.getY());
			mErasePath.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			mErasePath.rewind();
			break;
		case MotionEvent.ACTION_MOVE:
			int size = event.getHistorySize();
			boolean moved = false;
			for (int i = 0; i < size; i++) {
				moved = addErasePoint(event.getHistoricalX(i), event.getHistoricalY(i)) || moved;
			}
			moved = addErasePoint(event.getX(), event.getY()) || moved;
			if (moved) {
				// 拿到节点
				NodeSequence seq = getIntersectingNodes(mErasePath);
				seq = filterPlaceHolder(seq);
				// 删除节点
				if (seq.length() > 0) {
					erasing(seq);
				}

				mErasePath.rewind();
				mErasePath.moveTo(mErasePoint.x, mErasePoint.y);
			}
			break;
		}
	}

	/**
	 * The bounds are strict, so an offset of exactly 3 counts as movement: (2, -2.5) is dropped
	 * and (3, 0) is kept.
	 */
	private boolean addErasePoint(float x, float y) {
		float offsetX = x - mErasePoint.x;
		float offsetY = y - mErasePoint.y;
		if ((offsetX < ERASE_MIN_MOVE && offsetX > -ERASE_MIN_MOVE) && (offsetY < ERASE_MIN_MOVE && offsetY > -ERASE_MIN_MOVE)) {
			return false;
		} else {
			mErasePath.lineTo(x, y);
			mErasePoint.set(x, y);
			return true;
		}

	}
	   
	/**
	 * Each deleted character is swapped for a placeholder at the same index. If the paragraph then
	 * holds only placeholders, gap mode ends and they are removed; otherwise gap mode starts and
	 * the main caret is hidden. One undo step collects the clearing action and one erase action
	 * per node.
	 */
	private void erasing(NodeSequence seq) {
		ActionList actions = new ActionList();
		//清除占位符
		actions.addAction(createClearPlaceHolderAction());
		int length = seq.length();
		for (int i = 0; i < length; i++) {
			GraphicsNode node = seq.nodeAt(i);
			GraphicsNode parent = node.getParent();

			Editable editable = getEditable(parent);
			if (editable != null) {
				// Created before the delete because it looks up the nearest real node in front of
				// the current position.
				Action action = createEraseAction(editable, node);
				actions.addAction(action);
				// 读取下来
				int where = editable.indexOf(node);
				editable.delete(node);
				//置入空白字
				NodeSequence placeHolders = getEmptyHandwritingTextNodes();
				editable.insert(where, placeHolders);
				// Notifies the screen view that the ink strokes should be
				// re-drawed.
				getInkView().getInkEditor().getInkRenderer().prepareDraw();
				
				// Registered after prepareDraw, so the placeholder carets measure the updated
				// layout.
				addToPlaceHolders(placeHolders);
				if(noText(editable)){
					mIsErasing = false;
					clearPlaceHolders();
				}else{
					mIsErasing = true;
					mInputCaret.setVisible(false);
				}
			}
		}
		addAction(actions);
	}
	
	private void insertPlaceHolder(GraphicsNode node, boolean after){
		GraphicsNode parent = node.getParent();

		Editable editable = getEditable(parent);
		if (editable != null) {
			// With after set the placeholder goes right behind node; otherwise it takes node's
			// place and pushes node one step right.
			int where = after ? editable.indexOf(node) + 1 : editable.indexOf(node);
			//置入空白字
			NodeSequence placeHolders = getEmptyHandwritingTextNodes();
			editable.insert(where, placeHolders);
			// 立刻重绘
			getInkView().getInkEditor().getInkRenderer().prepareDraw();
			addToPlaceHolders(placeHolders);
			mIsErasing = true;
			mInputCaret.setVisible(false);
		}
	}
	
	/**
	 * Placeholders must share one parent; if the new ones live elsewhere, the old ones are removed
	 * first. The new nodes are slotted in by document order and the carets rebuilt.
	 */
	private void addToPlaceHolders(NodeSequence seq){
		if(seq == null || seq.length() == 0)
			return;
		//有没有内容发生变化
		GraphicsNode node = seq.nodeAt(0);
		//变了
		if(mPlaceHolders.size() > 0){
			GraphicsNode parent = mPlaceHolders.get(0).getParent();
			if(parent != null && !parent.equals(node.getParent()))
				clearPlaceHolders();	
		}
		
		//按顺序放置
		int where = getInsertPosition(node);
		mPlaceHolders.addAll(where, ArraysUtil.toList(seq));
		refreshPlaceHolderCarets();
	}
	
	/**
	 * Index of the first tracked placeholder that sits later in the parent than node, or the list
	 * end. With placeholders at document indexes 2 and 5 and node at 4, it returns 1.
	 */
	private int getInsertPosition(GraphicsNode node){
		GraphicsNode parent = node.getParent();
		NodeSequence seq = getNodeSequence(parent);
		if(seq == null)
			return mPlaceHolders.size();
		int index = seq.indexOf(node);
		int size = mPlaceHolders.size();
		for(int pos = 0; pos < size; pos++){
			GraphicsNode curNode = mPlaceHolders.get(pos);
			if(seq.indexOf(curNode) > index)
				return pos;
		}
		return size;
	}
	
	/**
	 * Deletes through the first placeholder's parent, which works because all share it; the list
	 * and carets are cleared even when that parent is not editable.
	 */
	private void clearPlaceHolders(){
		if(mPlaceHolders.size() == 0)
			return;
		GraphicsNode parent = mPlaceHolders.get(0).getParent();
		Editable editable = getEditable(parent);
		if(editable != null)
			editable.delete(new ArrayNodeSequence(mPlaceHolders));
		mPlaceHolders.clear();
		clearPlaceHolderCarets();
	}
	
	/**
	 * Each run of placeholders at consecutive document indexes gets one caret from its first
	 * node's left edge to its last node's right edge along their bottoms. Placeholders at indexes
	 * 3, 4 and 7 make two carets.
	 */
	private void refreshPlaceHolderCarets(){
		clearPlaceHolderCarets();
		if(mPlaceHolders.size() == 0)
			return;
		GraphicsNode parent = mPlaceHolders.get(0).getParent();
		NodeSequence seq = getNodeSequence(parent);
		if(seq == null)
			return;
		int start = 0;
		int end = 0;
		do{
			end = getSequentialPlaceHolder(seq, start);
			GraphicsNode statrtNode = mPlaceHolders.get(start);
			RectF startRect = mInkRenderer.measure(statrtNode, false);
			GraphicsNode endNode = mPlaceHolders.get(end);
			RectF endRect = mInkRenderer.measure(endNode, false);
			PenInputCaret caret = new PenInputCaret(mInkCanvas);
			caret.setBoundingBox(mMarginLeft, mMarginTop, SCREEN_WIDTH - mMarginRight, SCREEN_HEIGHT - mMarginBottom);
			caret.setLineHeight(mParagraphSpace);
			caret.setPosition(new PointF(startRect.left, startRect.bottom), new PointF(endRect.right, endRect.bottom), true);
			caret.setVisible(true);
			mPlaceHolderCarets.add(caret);
			start = end + 1;
		}while(end != mPlaceHolders.size() - 1);
	}
	
	/**
	 * Returns the list index where the run beginning at start ends, stepping while document
	 * indexes grow by exactly 1.
	 */
	private int getSequentialPlaceHolder(NodeSequence seq, int start){
		int index = seq.indexOf(mPlaceHolders.get(start));
		for(int i = start; i < mPlaceHolders.size(); i++){
			if(i == mPlaceHolders.size() - 1)
				return i;
			GraphicsNode nextNode = mPlaceHolders.get(i + 1);
			int nextIndex = seq.indexOf(nextNode);
			if(nextIndex - index != 1)
				return i;
			index = nextIndex;
		}
		return start;
	}
	
	/**
	 * Hides each caret before dropping the list.
	 */
	private void clearPlaceHolderCarets(){
		for(int i = 0; i < mPlaceHolderCarets.size(); i++){
			mPlaceHolderCarets.get(i).setVisible(false);
		}
		mPlaceHolderCarets.clear();
	}
	
	//获取节点
	private GraphicsNode getPlaceHolder(float x, float y) {
		// First tracked placeholder under a 10-pixel probe on the pen's line, or null.
		RectF intersect = getProbeRectF(new PointF(x, y));
		NodeSequence nodes = mSelection.getIntersectingNodes(intersect, mHandwritingWordNodeFilter);
		if(nodes == null || nodes.length() == 0)
			return null;
		for(int i = 0; i < nodes.length(); i++){
			GraphicsNode node = nodes.nodeAt(i);
			if(mPlaceHolders.indexOf(node) != -1)
				return node;
		}
		return null;
	}
	
	/**
	 * Covers the whole line vertically and 10 pixels horizontally starting 5 left of the point,
	 * clamped at 0; if that start is left of the left margin, the right edge is the margin plus
	 * 10. With margin 20, x 12 gives 7 to 30, and x 100 gives 95 to 105.
	 */
	private RectF getProbeRectF(PointF pt){
		float range = 5;
		int lineNum = getLine(pt);
		float top = lineNum * mParagraphSpace + mMarginTop ;//上边
		float bottom = (lineNum + 1) * mParagraphSpace + mMarginTop ;//下边
		float left =  pt.x - range < 0 ? 0 : pt.x - range;
		float right =  left < mMarginLeft ? range * 2 + mMarginLeft : left + range * 2;
		return new RectF(left, top, right, bottom); 
	}
	
	/**
	 * Returns a new sequence without tracked placeholders; seq must not be null.
	 */
	private NodeSequence filterPlaceHolder(NodeSequence seq){
		List<GraphicsNode> list = new ArrayList<GraphicsNode>();
		int length = seq.length();
		for (int i = 0; i < length; i++) {
			GraphicsNode node = seq.nodeAt(i);
			if(mPlaceHolders.indexOf(node) == -1)
				list.add(node);
		}
		return new ArrayNodeSequence(list);
	}
	
	/**
	 * True for a null or empty sequence or one holding only placeholders.
	 */
	private boolean noText(NodeSequence seq){
		if(seq == null || seq.length() == 0)
			return true;
		int length = seq.length();
		for (int i = 0; i < length; i++) {
			GraphicsNode node = seq.nodeAt(i);
			if(mPlaceHolders.indexOf(node) == -1)
				return false;
		}
		return true;
	}
	
	/**
	 * True for a null or empty sequence or one holding no placeholders.
	 */
	private boolean noPlaceHolder(NodeSequence seq){
		if(seq == null || seq.length() == 0)
			return true;
		int length = seq.length();
		for (int i = 0; i < length; i++) {
			GraphicsNode node = seq.nodeAt(i);
			if(mPlaceHolders.indexOf(node) != -1)
				return false;
		}
		return true;		
	}
	
	/**
	 * The eraser paint widens the path by its stroke width into a filled outline; its bounds make
	 * the coarse query and its region the exact per-character test, which only HandwritingTextNode
	 * can pass.
	 */
	private NodeSequence getIntersectingNodes(Path path) {
		RectF bounds = new RectF();
		Path fillPath = new Path();
		mEarsePaint.getFillPath(path, fillPath);
		fillPath.computeBounds(bounds, true);
		final Region region = new Region();
		computeRegion(region, fillPath);
		
		NodeSequence intersectNode = mSelection
				.getIntersectingNodes(bounds, new Filter() {
					@Override
					public boolean onSelect(GraphicsNode node) {
						if(! (node instanceof HandwritingTextNode))
							return false;
						if (!mSelection.isNodeIntersecting(node, region, mViewTransform))
							return false;
						return true;
					}
				});
		return intersectNode;
	}
	
	/**
	 * Refilled from the renderer on each region computation and passed to the selection's
	 * intersection test.
	 */
	private Matrix mViewTransform = new Matrix();
	
	/**
	 * Loads the renderer's view transform. When the visible rect's bottom reaches 32767, the
	 * transform is replaced by a vertical shift and the rect moved by the same distance; with top
	 * 40000 and bottom 41000 the distance is 40000 - 8233 - 3000 = 28767.
	 */
	private void getMatrixRect(Rect nodeRect){
		//可视区域
		Rect viewRect = new Rect();
		getInkView().getLocalVisibleRect(viewRect);
		//矩阵
		getInkView().getInkEditor().getInkRenderer().getViewTransform(mViewTransform);
		//如果超限矩阵平移
		if(viewRect.bottom >= 32767){
			int distanceMatrix = 0;
			int disCap = 3000;
			distanceMatrix = viewRect.top - (viewRect.bottom - 32767) - disCap;
			if(mViewTransform != null)
				mViewTransform.setTranslate(0, -distanceMatrix);
			//如果矩阵平移则成绩内容优点变化
			nodeRect.bottom -= distanceMatrix;
			nodeRect.top -= distanceMatrix;
		}
	}

	/**
	 * Rounds the path bounds out to integers and shifts them as getMatrixRect requires, to clip
	 * the region; the path itself is transformed in place, so the caller's path is changed.
	 */
	private void computeRegion(Region region, Path path) {
		RectF bound = new RectF();
		Rect tmpRect = new Rect();
		path.computeBounds(bound, true);
		bound.roundOut(tmpRect);
		//如果超限矩阵平移
		getMatrixRect(tmpRect);
		region.set(tmpRect);
		//如果有矩阵则进行变化
		if(mViewTransform != null)
			path.transform(mViewTransform);
		// Sets the region to the path's area clipped to the rect already stored in it.
		region.setPath(path, region);
	}

	/**
	 * Null for a node that is not Flattenable.
	 */
	private NodeSequence getNodeSequence(GraphicsNode node) {
		if (node instanceof Flattenable) {
			return ((Flattenable) node).getNodeSequence();
		} else {
			return null;
		}
	}
	/**
	 * Null unless the node's child sequence is editable.
	 */
	private Editable getEditable(GraphicsNode node) {
		if (node instanceof Flattenable) {
			NodeSequence seq = ((Flattenable) node).getNodeSequence();
			if (seq instanceof Editable) {
				return (Editable) seq;
			}
		}
		return null;
	}

	/**
	 * Both directions only remove whatever placeholders are pending, so replaying history never
	 * brings a gap back.
	 */
	private Action createClearPlaceHolderAction() {
		Action action = new Action() {

			@Override
			public void undo() {
				clearPlaceHolders();
			}

			@Override
			public void redo() {
				clearPlaceHolders();
			}

		};
		return action;
	}
	/**
	 * Undo puts the node back right after the nearest real node that preceded it when the action
	 * was made, or at the start if there was none or it is no longer found.
	 */
	private Action createEraseAction(final Editable editable, final GraphicsNode node) {
		final GraphicsNode referNode = getReferNode(editable, node);
		Action action = new Action() {

			@Override
			public void undo() {
				int where = 0;
				if (referNode != null) {
					int index = editable.indexOf(referNode);
					where = index >= 0 ? index + 1 : 0;
				}
				editable.insert(where, node); // 放回去
			}

			@Override
			public void redo() {
				editable.delete(node);// 删除
			}

		};
		return action;
	}

	/**
	 * In [A, P, X], deleting X skips the placeholder P and returns A; in [P, X] it returns null.
	 */
	private GraphicsNode getReferNode(Editable editable, GraphicsNode node) {
		int referIndex = editable.indexOf(node) - 1;
		if(referIndex >= 0){
			//判断是否为空字符
			for(int i = referIndex; i >= 0; i--){
				GraphicsNode item = editable.nodeAt(i);
				if(mPlaceHolders.indexOf(item) == -1){
					referIndex = i;
					break;
				}else if(i == 0){
					referIndex = -1;
					break;
				}
			}
		}
		return referIndex >= 0 ? editable.nodeAt(referIndex) : null;
	}
	
	/**
	 * Called after the insert, so the editable's length already counts the new nodes. The node
	 * before where is kept as the redo anchor; where 0, or at or past the length, leaves no anchor
	 * and redo inserts at 0.
	 */
	private Action createInsertOnPlaceHolderAction(final Editable editable, final int where, final NodeSequence seq){
		final GraphicsNode referNode = (where <= 0 || where >= editable.length()) ? null : editable.nodeAt(where - 1);
		final Action action = new Action() {

			@Override
			public void undo() {
				editable.delete(seq);
			}

			@Override
			public void redo() {
				int pos = 0;
				if (referNode != null) {
					int index = editable.indexOf(referNode);
					pos = index >= 0 ? index + 1 : 0;
				}
				editable.insert(pos, seq); // 放回去
			}

		};
		return action;		
	}
	
	/**
	 * Character whose candidates are shown; onCandidateSelected replaces its text.
	 */
	private HandwritingTextNode mHandwritingTextNode = null;
	/**
	 * Reused to hold the lift point of a tap.
	 */
	private PointF mPosPointF = new PointF();
	
	/**
	 * Only a character with a strokes node that is drawn by HandwritingWordNodeRI opens the
	 * editor; doing so also drops any placeholders and both gap flags.
	 */
	private boolean doSelectCandidteGesture(PointF downPointF) {
		
		mHandwritingTextNode = getCandidateCharEditorHandwritingTextNode(downPointF);
		if(mHandwritingTextNode != null){
			StrokesNode strokesNode = mHandwritingTextNode.getStrokesNode();
			if(strokesNode == null)
				return false;
			Strokes strokes = strokesNode.getStrokeData();
			
			GraphicsNodeRenderer graphicsNodeRenderer = mInkRenderer.getGraphicsNodeRenderer(mHandwritingTextNode);
			if(graphicsNodeRenderer instanceof HandwritingWordNodeRI){
				//获得范围
				RectF rectF = mInkRenderer.measure(mHandwritingTextNode, true);
				//弹出边/编辑界面
				recognizerStrokes(strokes, rectF);
				clearPlaceHolders();
				mIsErasing = false;
				mIsInserting = false;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 显示识别候选框界面
	 * @param strokes
	 * @param rectF
	 */
	public void recognizerStrokes(Strokes strokes,RectF rectF) {
		if (strokes == null || strokes.isEmpty()) {
			return;
		}
		// The character's ink is split back into separate strokes and recognized synchronously;
		// only the first character's candidates are offered, placed next to the character's
		// bounds.
		InkRecognizer.InkResult result = getRecognizer().recognizeSynchronous(detachStrokes(strokes));
		showCandidateEditor(dealWithCandidteEditorResult(result),rectF);
	}
	
	/*
	 * 截取字符笔画
	 */
	private List<float[]> detachStrokes(Strokes strokes) {
		// Null or empty input gives null.
		if (strokes == null || strokes.isEmpty()) {
			return null;
		}
		List<float[]> strokesFltList = new ArrayList<float[]>();
		float[] points = strokes.getPoints();
		float[] pressures = strokes.getPressures();
		int pressuresLen = pressures.length;
		int start = 0;
		for (int end = 0; end < pressuresLen; end++) {
			// A stroke ends where the next pressure is 0 or the points run out, so a zero pressure
			// marks the first point of a stroke. Pressures [0.5, 0.6, 0, 0.4] split into points 0
			// to 1 and 2 to 3; points hold x and y pairs, hence the doubled indexes.
			if ((end + 1 < pressuresLen && pressures[end + 1] == 0) || end == (pressuresLen - 1)) {
				int lenght = 2 * (end - start + 1);
				float[] strokeFlt = new float[lenght];
				for (int i = 0; i < lenght; i++) {
					strokeFlt[i] = points[start * 2 + i];
				}
				strokesFltList.add(strokeFlt);
				start = end + 1;
			}
		}
		return strokesFltList;
	}
	
	// 处理后的字符
	public String[] dealWithCandidteEditorResult(InkResult result) {
		// Candidates for the first character, or null when there is no result.
		if (result == null) {
			return null;
		}
		return result.getCharCandidates(0);
	}

	/**
	 * mClicker tracks contact from down through moves, mHoverClicker the hovering pen since the
	 * caret was last anchored.
	 */
	private final Clicker mClicker = new Clicker();// 开始的落点
	private final Clicker mHoverClicker = new Clicker();// 悬浮
	private CandidateCharEditor mCandidateEditor = null;
	
	/**
	 * Null when no handwriting node is under the point.
	 */
	private HandwritingTextNode getCandidateCharEditorHandwritingTextNode(PointF point) {// 获得当前的笔迹
		GraphicsNode node = mSelection.getNode(point, mHandwritingWordNodeFilter);
		if (node == null || !(node instanceof HandwritingTextNode)) {
			return null;//返回null
		}
		return (HandwritingTextNode) node;
	}

	/**
	 * The editor is created once and reused; an open one is closed before it is reloaded with new
	 * candidates placed against the area and the view's bottom and right edges.
	 */
	private void showCandidateEditor(String[] candidates, RectF area) {
		if (candidates == null || candidates.length == 0) {
			return;
		}
		if (mCandidateEditor == null) {// 初始化
			mCandidateEditor = new CandidateCharEditor(mInkCanvas.getInkView());
			mCandidateEditor.setOnSelectedLinstener(this);
		}
		if (mIsShowCandidateEditor)
			hideCandidateEditor();
		mCandidateEditor.load(candidates, area, mInkCanvas.getInkView().getBottom(),mInkCanvas.getInkView().getRight());
		mCandidateEditor.show();
		mIsShowCandidateEditor = true;
	}

	/**
	 * Does nothing when the editor is not showing.
	 */
	private void hideCandidateEditor() {
		if (mIsShowCandidateEditor) {
			mCandidateEditor.dismiss();
			mIsShowCandidateEditor = false;
		}
	}

	/**
	 * Replaces only the character node; the ink stays as written.
	 */
	@Override
	public void onCandidateSelected(String selectedChar) {
		hideCandidateEditor();
		if (mHandwritingTextNode != null) {
			CharNode newCharNode = GraphicsNodeFactory.newCharNode();
			newCharNode.setText(selectedChar);// 返回点击的字符
			mHandwritingTextNode.setCharNode(newCharNode);
		}
	}
	
	//过滤span类
	private Filter mHandwritingWordNodeFilter = new Selection.Filter() {
		// Passes handwriting character nodes, placeholders included.
		@Override
		public boolean onSelect(GraphicsNode node) {
			return node instanceof HandwritingTextNode;
		}
	};
	
	/**
	 * Passes span nodes only; used to find the span under an insert gesture.
	 */
	private Filter mSpanNodeFilter = new Selection.Filter() {
		@Override
		public boolean onSelect(GraphicsNode node) {
			return node instanceof SpanTextNode;
		}
	};
	
	/*设置属性*/
	public void setLineHeight(float lineHeight){
		// Changes the grid for getLine, the search windows and new paragraphs; the main caret's
		// own line height is set only in onLoad.
		mParagraphSpace = lineHeight;
	}
	
	/**
	 * Applies to spans created afterwards.
	 */
	public void setTextFont(String textFont){
		mTextFont = textFont;
	}
	
	/**
	 * Also widens the recognition search window by this much per character.
	 */
	public void setTextSize(int textSize){
		mTextSize = textSize;
	}
		
	/**
	 * Stored for later layout; once loaded, the caret box and mCaretBounds are updated as well.
	 */
	public void setMargin(float left, float top, float right, float bottom){
		mMarginRight = right;
		mMarginBottom = bottom;
		mMarginLeft = left;
		mMarginTop = top;
		if(mInputCaret != null){
			mInputCaret.setBoundingBox(left, top, SCREEN_WIDTH - right, SCREEN_HEIGHT - bottom);
			mCaretBounds = mInputCaret.getBoundingBox();
		}
	}
}
