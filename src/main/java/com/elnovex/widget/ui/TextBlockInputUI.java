/*
 * Edits the characters and paragraphs of a text block from pen, finger, keyboard, recognizer and
 * clipboard input. Touch points are first mapped into document space by handleSetPointTranslate. A
 * pen or finger gesture is then sent either to cursor placement (mCursor, tracked by mClicker) or
 * to word selection (mSelection as a hit-test cursor, with mWordSelection and
 * mFirstNode/mLastNode). Text changes go through the Editable sequences of paragraphs and their
 * parents, usually as UndoRedo actions, and then reLayout either scrolls through mTextScroll or
 * invalidates the block. Cursor refreshes and paste-button show/hide are queued as messages on
 * mHandler. onLoad must run before any event handling, since it creates mWordSelection and
 * mTextScroll; onUnload sets mCursor and mSelection to null.
 */
package com.elnovex.widget.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.Flattenable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.EventListener;
import com.elnovex.eink.data.event.EventTarget;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.data.impl.EditableImpl;
import com.elnovex.eink.recognizer.InkRecognizer;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.style.TextBlockStyle;
import com.elnovex.eink.undoredo.ActionHelper;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.eink.util.ClipBoardUtils;
import com.elnovex.eink.util.Helper;
import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.epen.Strokes;
import com.elnovex.widget.InkView;
import com.elnovex.widget.ui.shape.resource.ResourceManager;

import java.util.ArrayList;

/**
 * mHandler is an anonymous Handler subclass that holds a reference to this UI; the annotation
 * turns off the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class TextBlockInputUI extends FullScreenWritingUI {

    public TextBlockInputUI() {
    }

    public TextBlockInputUI(InkRecognizer recognizer) {
        super(recognizer);
    }

    /**
     * Used only as the delay, in milliseconds, of the first cursor refresh that onLoad posts.
     */
    private static final int LAYOUT_DELAY = 500;// 闪烁时间间隔

    /**
     * Follows a cursor gesture from down to up so that isClick can tell a tap from a drag;
     * onScrawlFinished also asks it whether the finished stroke was a tap.
     */
    private Clicker mClicker = new Clicker();// 光标点击处理器
    /** 文字模式下手形状态 */
    private Clicker mSelectedClicker = new Clicker();

    /**
     * Reset to false on each ACTION_DOWN and set on the first move that is no longer a click;
     * handlePenEvent forwards pen events to the painter only while it is true.
     */
    private boolean mClickFristChange;

    /**
     * The insertion point; every text edit reads its paragraph and CharNode and moves it
     * afterwards.
     */
    private Cursor mCursor = new Cursor();// 手写光标

    /**
     * A second cursor that is only anchored at pointer positions during selection drags, to find
     * the CharNode under the pointer; it never moves the insertion point.
     */
    private Cursor mSelection = new Cursor();
    /**
     * Decided again on each pen ACTION_DOWN, and it routes the rest of that gesture; setSelection
     * can also change it between gestures.
     */
    private boolean mOnSelection = false;

    /**
     * 选择的首尾字符
     */
    private CharNode mFirstNode;
    /**
     * The selection bounds; selectionStartLabel and selectionEndLabel refuse moves that would put
     * the start after the end.
     */
    private CharNode mLastNode;
    // 选择框
    private WordSelection mWordSelection;
    /**
     * Assigned in onLoad; showSoftInput and paste read it.
     */
    private InkView mInkView;
    
    ResourceManager mRm = ResourceManager.getDefault();
    /**
     * Used as the paste button's background and also as the source of its size in
     * getPasteButtonBounds.
     */
    Drawable mPasteDrawable = mRm.getDrawable("eben_paste");
    /**
     * Decides in reLayout whether a layout change turns into a scroll.
     */
    private TextBlockScrollController mTextScroll;// 纯文本滚动控制器
    /**
     * Message codes for mHandler: refresh the cursor position, show the paste button, hide it.
     */
    public static final int MSG_REFRESH_CURSOR = 100;
    public static final int MSG_SHOW_PASTE = 101;
    public static final int MSG_HIDE_PASTE = 102;

    /**
     * These match the values that getSelectionType returns: 0 when neither handle was hit, 1 for
     * the start handle, 2 for the end handle.
     */
    private static final int SELECTION_NO_LABEL = 0;
    private static final int SELECTION_START = 1;
    private static final int SELECTION_END = 2;

    /**
     * True only while mPasteButton is placed on screen; hidePasteButton checks it before
     * dismissing.
     */
    private boolean mIsShowPasteButton;
    private PasteButtonView mPasteButton;
    /**
     * Mirrors whether mCursor was last shown or hidden; showPasteButton places the button only
     * while the cursor is shown.
     */
    private boolean mIsShowCursor;
    /**
     * Called by reLayout when the scroll controller reports a scroll instead of a plain redraw.
     */
    private TextBlockScrollController.OnTextPatternScrollListener mOnTextPatternScrollListener;

    /**
     * pasteInPattern splits single-line text longer than this into chunks of this many characters.
     */
    private int mSplitStrNum = 100; //粘贴长文本时的分段字符数

    @Override
    public void onLoad(InkView view) {
        // The superclass is loaded first; the rest of this method reads the view through
        // getInkView and the renderer.
        super.onLoad(view);

        // showSoftInput reads mInkView, so the assignment has to come before the keyboard calls
        // below.
        mInkView = view;
        // Pattern 1 hides the soft keyboard; every other pattern shows it.
        if(mInkView.getCurrentPattern() == 1){
            showSoftInput(false);
        }
        else{
            showSoftInput(true);
        }
      
        // A new selection object is made on each load, bound to the current view.
        mWordSelection = new WordSelection(view);

        mTextScroll = new TextBlockScrollController(this);
        // The scroll controller is given this UI's handler so that it can post to the same message
        // queue.
        mTextScroll.setHandler(mHandler);
        
        // onUnload sets mCursor to null, so loading again needs a new cursor.
        if (mCursor == null)
            mCursor = new Cursor();
        
        mCursor.setInkView(view);
        // The cursor is anchored and then located; if it lands outside the visible range it is
        // moved back to the head of the block.
        mCursor.anchorCursor();
        mCursor.locateCursor();
        if(mCursor.outOfRange()){
            mCursor.anchorCursorToHead();
        }
        // The first refresh is delayed by LAYOUT_DELAY, so the cursor is located again half a
        // second after loading.
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_CURSOR, LAYOUT_DELAY);
        
        
        // As with mCursor, onUnload sets mSelection to null, so it is created again here.
        if (mSelection == null)
            mSelection = new Cursor();
        mSelection.setInkView(view);
        mSelection.anchorCursor();

        // Both clickers get the window density of the view.
        mClicker.setDensity(view.getWindowdensity());
        mSelectedClicker.setDensity(view.getWindowdensity());
        // A listener is added to the ink data on every load, and each data event queues a cursor
        // refresh.
        addEventListener();
    }

    

    @Override
    public void onUnload() {
        // The keyboard, selection and paste button are hidden while mWordSelection and the cursor
        // still exist; after this both cursors are null until the next onLoad.
        showSoftInput(false);
        mWordSelection.hideSelectionStatu();
        hidePasteButton();
        if (mSelection != null) {
            mSelection = null;
        }
        if (mCursor != null) {
            mCursor.clear();
            mCursor = null;
        }
        super.onUnload();
    }

    @Override
    protected boolean handleFingerEvent(MotionEvent event) {
    	
    	// The event is rewritten in place to document coordinates, so the scroll controller and
    	// cursor tracker below, and any later handler of the same event, see mapped points.
    	PointF pointF = new PointF();
        handleSetPointTranslate(event.getX(), event.getY(), pointF);
        event.setLocation(pointF.x, pointF.y);
        // Any finger touch shows the cursor and ends a word selection.
        setCursorVisiable(true);
        setWordSelectionVisiable(false);
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            mHandler.sendEmptyMessage(MSG_HIDE_PASTE);
        }
        // The non-short-circuit | makes both the scroll controller and the cursor tracker see
        // every event; onTouchTrueForCursor always returns true, so the finger event is always
        // reported as consumed.
        return mTextScroll.handleFinger(event) | onTouchTrueForCursor(event);
    }

    @Override
    protected boolean handlePenEvent(MotionEvent event) {
      	// Pen points are mapped into document space the same way as finger points.
      	PointF pointF = new PointF();
        handleSetPointTranslate(event.getX(), event.getY(), pointF);
        event.setLocation(pointF.x, pointF.y);
    
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Selection mode is chosen once per gesture, on ACTION_DOWN: the view is in selected
            // mode or the secondary button is held, and the cursor's block holds at least one
            // node.
            mOnSelection = isSelected(event) &&  haveChild();
    
            if(mOnSelection){
                setCursorVisiable(false);
            } else {
                setCursorVisiable(true);
                setWordSelectionVisiable(false);
                // Outside selection mode a pen-down shows the cursor, drops any selection and
                // hides the paste button.
                mHandler.sendEmptyMessage(MSG_HIDE_PASTE);
                
            }
        }
        
        // Move and up events follow the mode chosen at the last ACTION_DOWN.
        if(mOnSelection)
        {
            return onTouchForSelection(event);
        }
        else
        {
            onTouchForCursor(event);
            // A tap only moves the cursor; a drag reaches the painter from its first move past
            // the click threshold, which onTouchForCursor turned into ACTION_DOWN.
            return mClickFristChange ? super.handlePenEvent(event) : true;
        }
    }

    /**
     * True when the view is in selected mode or when the event's button state contains
     * BUTTON_SECONDARY.
     */
    private boolean isSelected(MotionEvent event) {
         if(getInkView().isSelectedMode()){
            return true;
        }
         if ((event.getButtonState()  & MotionEvent.BUTTON_SECONDARY) == MotionEvent.BUTTON_SECONDARY ) {
            return true;
        }
        return false ;
    
    
    }

    /**
     * True only when the cursor's text block exists and its node sequence is non-empty, so an
     * empty block never enters selection mode.
     */
    private  boolean haveChild(){
       TextBlockNode node = mCursor.getTextBlockNode();
       if(node == null)
       {
            return false;
       }
       NodeSequence seq = node.getNodeSequence();
       if(seq == null || seq.length() == 0)
       {
            return false;
       }
       return true;
    }
    /**
     * Places the cursor at the long-press point and, if the clipboard has content, queues the
     * paste button above it; always returns true.
     */
    @Override
    protected boolean handleLongClickEvent(PointF watchDogPoint) {
   
    	// pointF is the caller's object, so the caller's watchdog point is overwritten with
    	// document coordinates.
    	PointF pointF = watchDogPoint;
        handleSetPointTranslate(pointF.x, pointF.y, pointF);
    
    	mCursor.anchorCursor(pointF,true);
        mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
        if(getInkView() != null && ClipBoardUtils.isHasPasteContent(getInkView().getContext()))
        {
            mHandler.sendEmptyMessage(MSG_SHOW_PASTE);
        }
        return true;
    }
    
    @SuppressLint("NewApi")
    private PasteButtonView getPasteButton(final Context context){
        // A new button is built on every call; showPasteButton keeps the first one in mPasteButton
        // and reuses it.
        PasteButtonView paste = new PasteButtonView(getInkView());
  
        paste.setBackground(mPasteDrawable);
        paste.setOnClickPasteButtonListener(new PasteButtonView.OnClickPasteButtonListener() {
            @Override
            public void doPaste() {
                // Pasting uses the context that was captured when the button was built.
                paste(context);
            }
        });
    
        return paste;
    }

    /**
     * Pastes clipboard text at the cursor. A selected range is deleted first, so the text replaces
     * it.
     */
    public void paste(Context context) {
        if(isSelectWord()){
            deleteSelection();
        }
        hidePasteButton();
        setWordSelectionVisiable(false);
        // When the clipboard yields null, the button and selection are already hidden but nothing
        // is inserted.
        String pasteStr = ClipBoardUtils.paste(context);
        if (pasteStr == null) {
            return;
        }
        TextBlockNode textBlock = mCursor.getTextBlockNode();
        if (textBlock == null) {
            return;
        }
        // A block whose TextBlockStyle value is 2 is pasted by pasteInPattern instead.
        TextBlockStyle style = textBlock.getAttribute(TextBlockStyle.class);
        if(style != null)
        {
            if((style.getValue().intValue()) == 2){
                pasteInPattern(pasteStr);
                return; //文字模式下处理完成
            }
        }
        
        // Each line becomes its own undoable insert, with breakLine between lines. Example:
        // "ab\ncd" gives inputText("ab"), breakLine, inputText("cd"). String.split drops trailing
        // empty strings, so "ab\n" inserts "ab" and no line break.
        if (pasteStr.contains("\n")) {
            String[] splits = pasteStr.split("\n"); // 分割字符
            for (int i = 0; i <= splits.length - 1; i++) {
                inputText(splits[i], null, true, true);// 调用InputText
                if (i != splits.length - 1) {
                    breakLine();
                }
            }
        } else {
            inputText(pasteStr);
            setCursorVisiable(true);
        }
        // The view is told about the whole pasted string, not the single pieces.
        if (mInkView != null) {
            mInkView.onAgentAction(pasteStr);
        }
    }

    /**
     * Inserts clipboard text into a style-2 block, stopping at the first piece whose insert or
     * line break returns false.
     */
    private void pasteInPattern(String pasteStr) {
        if (pasteStr.contains("\n")) {
            String[] splits = pasteStr.split("\n"); // 分割字符
            for (int i = 0; i <= splits.length - 1; i++) {
                boolean isInput = inputMultiModeText(splits[i], null, true);
                if(!isInput) {
                    break;
                }
                if(i != splits.length - 1){
                    boolean isBreakLine = breakLine();
                    if(!isBreakLine){
                        break;
                    }
                }
            }
        } else {
            // The number of chunks is rounded up. Example: 250 characters with mSplitStrNum 100
            // gives num 2 plus 1 for the remainder of 50, so the chunks are [0,100), [100,200) and
            // [200,250).
            if (pasteStr.length() > mSplitStrNum){
                int num = (pasteStr.length() / mSplitStrNum);
                if (pasteStr.length() % mSplitStrNum > 0){
                    num++;
                }
                String[] splits = new String[num];
                for(int i = 0;i < num;i ++){
                    if(i != num - 1){
                        splits[i] = pasteStr.substring(i * mSplitStrNum, (i + 1) * mSplitStrNum);
                    }else{
                        splits[i] = pasteStr.substring(i * mSplitStrNum, pasteStr.length());
                    }
                }
                for(int j = 0;j <= splits.length - 1;j ++){
                    boolean isInput = inputMultiModeText(splits[j], null, true);
                    if(!isInput){
                        break;
                    }
                }
            }else{
                // Text of at most mSplitStrNum characters is inserted one character at a time.
                inputSingleText(pasteStr, null, true);
                setCursorVisiable(true);
            }
        } 
        if (mInkView != null) {
            mInkView.onAgentAction(pasteStr);
        }
    }

    public void showPasteButton(){ 

        // A button already on screen is dismissed first, so it is placed again at the current
        // cursor top.
        if(mIsShowPasteButton){
            hidePasteButton();
        }
        if(mPasteButton == null){
            mPasteButton = getPasteButton(getInkView().getContext());
        }
        // With the cursor hidden the button is built but not placed, and mIsShowPasteButton stays
        // false.
        if(mIsShowCursor){
            mPasteButton.setPosition(getPasteButtonBounds());
            mIsShowPasteButton = true;
        }
    
    }


    /**
     * The button rectangle is centred horizontally on the cursor top and sits right above it.
     * Example: top (200,300) and an 80x40 drawable give (160,260,240,300); the width is halved in
     * integer arithmetic, so 81 becomes 40.
     */
    private RectF getPasteButtonBounds() {
       PointF topPointF = mCursor.getCursorTop();
        RectF pasteUpBound = new RectF(
            topPointF.x - mPasteDrawable.getIntrinsicWidth() / 2, 
            topPointF.y - mPasteDrawable.getIntrinsicHeight(), 
            topPointF.x + mPasteDrawable.getIntrinsicWidth() / 2, 
            topPointF.y);
        return pasteUpBound;
    }
    
    public void hidePasteButton(){
        
        // Dismisses only while the flag is set, so repeated calls do nothing after the first.
        if(mIsShowPasteButton){
            mPasteButton.dismiss();
            mIsShowPasteButton = false;
        }
    }

    public void setOnTextPatternScrollListener(TextBlockScrollController.OnTextPatternScrollListener listener) {
        mOnTextPatternScrollListener = listener;
        
    }
    
    /**
     * Set on the ACTION_DOWN of a selection gesture from whether the point hits the start or end
     * handle; convertPointF and getSelectionType read them for the rest of the drag.
     */
    boolean mIsIntersectStart = false;
    boolean mIsIntersectEnd = false;
    
    /**
     * mWordSelection is created in onLoad, so this needs a loaded UI.
     */
    public void setOnWordSelectionListener(WordSelection.OnWordSelectionListener listener){
        mWordSelection.setOnWordSelectionListener(listener);
    }

    public String getSelectionString(){
        // These return null or false before onLoad has created mWordSelection.
        return  mWordSelection == null ? null : mWordSelection.getString();
    }
    /**
     * 获取带有回车换行的选择字符串
     */
    public String getSelectionStringWithBreak(){
        return  mWordSelection == null ? null : mWordSelection.getStringWithBreakLine();
    }
    public boolean isSelectWord(){
        return mWordSelection == null ? false : mWordSelection.isSelected();
    }

    /**
     * Selects the whole block that mSelection points to, from its first to its last node; the
     * casts expect those nodes to be CharNode.
     */
    public void selectionAllWord() {
        if(mWordSelection == null){
            return;
        }

        TextBlockNode textNode = mSelection.getTextBlockNode();
        if(textNode == null){
            return;
        }
        NodeSequence nodes = textNode.getNodeSequence();
        if(nodes == null || nodes.length() == 0){
            return;
        }
        mFirstNode = (CharNode)nodes.nodeAt(0);
        mLastNode = (CharNode)nodes.nodeAt(nodes.length()-1);
        mWordSelection.setStartEndNode(mFirstNode, mLastNode);
    }
    
    public WordSelection getSelection(){
        return mWordSelection;
    }
    
    /**
     * Starts a selection again at the character under mPointF: start and end are both set to that
     * character, and its index is kept as the pivot for noSelectionLabel. Returns false when no
     * text block is under the point.
     */
    private boolean reSelection(){
        // 以当前点所在的字符重新开始选择
        mWordSelection.hideSelectionStatu();

        // false is passed as the second argument here, as in every selection hit test, while
        // cursor placement passes true.
        mSelection.anchorCursor(mPointF, false);
        CharNode downChar = mSelection.getCharNode();
        TextBlockNode textNode = mSelection.getTextBlockNode();
        if (textNode == null) {
            return false; //未选到文本块时, 取消选择
        }
        NodeSequence charNodes = textNode.getNodeSequence();
        mWordSelection.setTextBlockNode(textNode);
        mFirstNode = downChar;
        mLastNode = downChar;
        mDownStartIndex = charNodes.indexOf(mFirstNode);
        mDownEndIndex = charNodes.indexOf(mLastNode);
        mWordSelection.setStartEndNode(mFirstNode, mLastNode);
        return true;
    }
    
    /**
     * Moves the selection start to the character under mSelection. It refuses the move, returning
     * false, when that is already the start or lies after mLastNode. Example: end at index 5 and
     * the pointer over index 7 leaves the start unchanged.
     */
    private boolean selectionStartLabel(TextBlockNode textNode){
        NodeSequence charNodes = textNode.getNodeSequence();
        CharNode moveChar = mSelection.getCharNode();
    
        if (((mFirstNode != null) && (mFirstNode.equals(moveChar)))
                || (charNodes.indexOf(moveChar) > charNodes.indexOf(mLastNode))) {
            return false;
        }

        mFirstNode = moveChar;
        mWordSelection.setStartEndNode(mFirstNode, mLastNode);
        return true;
    }
    
    /**
     * Mirror of selectionStartLabel for the end: it refuses the current end character and any
     * character before mFirstNode, so start never passes end.
     */
    private boolean selectionEndLabel(TextBlockNode textNode){
        NodeSequence charNodes = textNode.getNodeSequence();
        
        CharNode moveChar = mSelection.getCharNode();
    
        if (((mLastNode != null) && (mLastNode.equals(moveChar)))
                || (charNodes.indexOf(moveChar) < charNodes.indexOf(mFirstNode))) {
            return false;
        }

        mLastNode = moveChar;
        mWordSelection.setStartEndNode(mFirstNode, mLastNode);
        return true;

    }
    /**
     * The index of the character where a free drag began; -1 until reSelection sets them, and both
     * hold the same value after it.
     */
    private int mDownStartIndex = -1;
    private int mDownEndIndex = -1;
    
    /**
     * Extends a free drag from the pivot. Example: with the pivot at index 4, moving to index 9
     * makes char 9 the end, then moving to index 2 makes char 2 the start while the end keeps its
     * last value, 9.
     */
    private void noSelectionLabel(TextBlockNode textNode){
        NodeSequence charNodes = textNode.getNodeSequence();
        CharNode moveChar = mSelection.getCharNode();

        // When no selection exists yet, both ends start at the current character.
        if (mLastNode == null) {
            mLastNode = moveChar;
        }
        if (mFirstNode == null) {
            mFirstNode = moveChar;
        }
        
        int index = charNodes.indexOf(moveChar);
        
        if (index >= mDownStartIndex) {
            if (!mLastNode.equals(moveChar)) {
                    mLastNode = moveChar;
            }
        } else if (index <= mDownEndIndex) {
            if (!mFirstNode.equals(moveChar)) {
                mFirstNode = moveChar;
            }
        }
        mWordSelection.setStartEndNode(mFirstNode, mLastNode);
    }
    
    /**
     * Shifts mPointF away from the handle that is being dragged before the hit test. The start
     * handle shifts it right by the drawable width, and the end handle shifts it left by the width
     * less twice PIXEL_TOLERANCE. Both shift it up by half the drawable height for the pen and the
     * full height for a finger. Example: pen on the start handle at (100,200) with a 30x40
     * drawable gives (130,180).
     */
    private void convertPointF(boolean isPen){
        float selectionCursorWidth = mWordSelection.getCursorDrawableWidth();
        float selectionCursorHeight = mWordSelection.getCursorDrawableHeight();
        float selectionHeight = 0f;
        if (isPen) {
            selectionHeight = selectionCursorHeight / 2;
        } else {
            selectionHeight = selectionCursorHeight;
        }

        // With no handle hit, or both hit at once, the point keeps its position.
        if(!mIsIntersectStart && !mIsIntersectEnd){
            mPointF = new PointF(mPointF.x,mPointF.y);
        }
        else if(mIsIntersectEnd && !mIsIntersectStart){
            mPointF = new PointF(mPointF.x - selectionCursorWidth
                    + WordSelection.PIXEL_TOLERANCE * 2, mPointF.y - selectionHeight);
        }
        else if(!mIsIntersectEnd && mIsIntersectStart ){
            mPointF = new PointF(mPointF.x + selectionCursorWidth, mPointF.y - selectionHeight );
        }
    
    }
    
    /**
     * 1 when only the start handle was hit at down, 2 when only the end handle was hit, and 0
     * otherwise, including when both were hit.
     */
    private int getSelectionType(){
        if(!mIsIntersectStart && !mIsIntersectEnd){
            return 0;
        }
        else if(mIsIntersectEnd && !mIsIntersectStart){
            return 2;
        }
        else if(!mIsIntersectEnd && mIsIntersectStart ){
            return 1;
        }
        
        return 0;
    }
    
    /**
     * Makes Selection.getNode return only ParagraphNode hits, so isStopSelection can test whether
     * the pointer is over a paragraph.
     */
    private Selection.Filter mParagraphNodeFilter = new Selection.Filter() {
        @Override
        public boolean onSelect(GraphicsNode node) {
            boolean isSelect = node instanceof ParagraphNode ;
            return isSelect;
        }
    };
    /**
     * The latest selection pointer in document coordinates; it is replaced on every selection
     * event, possibly shifted by convertPointF, and read by reSelection and isStopSelection.
     */
    private PointF mPointF;
    /**
     * Stops updating the selection when no paragraph lies under mPointF, or when the character
     * under mSelection is not fully visible inside textNode.
     */
    private boolean isStopSelection(TextBlockNode textNode) {

        GraphicsNode intersectPara = getInkRender().getSelection()
                .getNode(mPointF, mParagraphNodeFilter);
        if (intersectPara == null) {
            return true;
        }
        
        
        CharNode moveChar = mSelection.getCharNode();
        
        boolean isVisibility = isVisibility(textNode, moveChar);
        if(!isVisibility)
        {
            return true;
        }
        return false;
    } 
    
    /**
     * Set on ACTION_DOWN and cleared after the first free move, so reSelection runs once per
     * gesture.
     */
    private boolean mFirstIntoMove = false;
    private boolean onTouchForSelection(MotionEvent evt){
        
        float x = evt.getX();
        float y = evt.getY();
    
    
        mPointF = new PointF(x, y);
    
        switch (evt.getAction()) {
        
        case MotionEvent.ACTION_DOWN: {
            mFirstIntoMove = true;
            mHandler.sendEmptyMessage(MSG_HIDE_PASTE);
            // The selected-mode clicker lets a plain tap end the selection.
            mSelectedClicker.stratTrace(x, y);
            mIsIntersectStart = mWordSelection.isIntersectStart(mPointF);
            mIsIntersectEnd = mWordSelection.isIntersectEnd(mPointF);
    
            break;
        }
        case MotionEvent.ACTION_UP: {
        
            // A tap in selection mode ends the selection and moves the cursor to the tap point.
            if(mSelectedClicker.isClick()){
                setCursorVisiable(true);
                setWordSelectionVisiable(false);
                anchorCursor(mSelectedClicker);
            }
            break;
        }
        case MotionEvent.ACTION_MOVE: {
        
            // While the gesture still counts as a click, moves only feed the clicker; the
            // selection starts changing on the first move past the click threshold.
            if(mSelectedClicker.isClick()){
                mSelectedClicker.trace(x, y);
                break;
            }

            convertPointF(true);
            mSelection.anchorCursor(mPointF, false);

            TextBlockNode textNode = mSelection.getTextBlockNode();
            // Off any text block the move is consumed and the selection is left as it was.
            if(textNode == null )
            {
                return true;
            }
            mWordSelection.setTextBlockNode(textNode);
            boolean isStopSelection = isStopSelection(textNode);
            if(isStopSelection){
                return true;
            }
            
            final int selectionType = getSelectionType();
            // Type 0 means the drag did not begin on a handle, so the first move restarts the
            // selection at the pointer and later moves extend it from the pivot.
            if(selectionType == 0){
                if(mFirstIntoMove){
                    reSelection();
                    mFirstIntoMove = false;
                }
                noSelectionLabel(textNode);
                
            }else if(selectionType == 1){
                selectionStartLabel(textNode);
                
            }else if(selectionType == 2){
                selectionEndLabel(textNode);
            }
            break;
        }
        default: {
            break;
        }
        
        }
        
        return true;
    }

    /**
     * False when the character is not in the block's sequence, or when its measured bounds are not
     * wholly inside the block's bounds; a character cut off at the block edge counts as not
     * visible.
     */
    private boolean isVisibility(TextBlockNode textNode, CharNode charNode)
    {
        if(!textNode.getNodeSequence().contains(charNode))
        {
            return false;
        }
        RectF textNodeBounds = getInkRender().measure(textNode, true);

        RectF charNodeBounds = getInkRender().measure(charNode,true);

        if(textNodeBounds.contains(charNodeBounds))
        {
            return true;
        }
        return false;
    }
    private void showSoftInput(boolean show) {
        InkView view = mInkView;
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the first focus request succeeds, the view is made focusable in touch mode and
        // focus is requested again. If showSoftInput returns false, the keyboard is toggled with
        // SHOW_FORCED from the view's window token.
        if(show){
            if(getInkView().requestFocus()){
                getInkView().setFocusableInTouchMode(true);
                getInkView().setFocusable(true);
                getInkView().requestFocus();
            }
            if(!imm.showSoftInput(view, 0)){
                imm.toggleSoftInputFromWindow(
                    view.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }   
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    /**
     * Runs the cursor tracker and reports the event as consumed.
     */
    private boolean onTouchTrueForCursor(MotionEvent evt) {
        onTouchForCursor(evt);
        return true;
    }

    /**
     * Runs the cursor tracker and reports the event as not consumed.
     */
    private boolean onTouchFalseForCursor(MotionEvent evt) {
        onTouchForCursor(evt);
        return false;
    }

    private void onTouchForCursor(MotionEvent evt) {
        float x = evt.getX();
        float y = evt.getY();
    
        switch (evt.getAction()) {
        // Each gesture starts as a click candidate.
        case MotionEvent.ACTION_DOWN:
            mClickFristChange = false;
            mClicker.stratTrace(x, y);
            break;
        case MotionEvent.ACTION_UP:
            // Only a gesture that stayed a click moves the cursor when it lifts.
            if (mClicker.isClick()) {
                anchorCursor(mClicker);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mClicker.isClick()) {
                mClicker.trace(x, y);
                break;
            }
            // The first move that is no longer a click is rewritten to ACTION_DOWN on the shared
            // event object, so the painter sees the stroke begin at that point.
            if (!mClickFristChange) {
                mClickFristChange = true;
                evt.setAction(MotionEvent.ACTION_DOWN);
            }
            break;
        default:
            break;
        }
    }
    /**
     * Shows the keyboard, anchors mCursor at the clicker's recorded point and queues a refresh.
     */
    private void anchorCursor(Clicker clicker) {
        showSoftInput(true);
        PointF pt1 = new PointF(clicker.getX(), clicker.getY());
        mCursor.anchorCursor(pt1, true);
        mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
    }

    @Override
    public int onScrawlFinished(Strokes stroke) {
        // A tap or a delete symbol returns 1 without passing the stroke to the superclass; every
        // other stroke goes to super.
        if (mClicker.isClick()) { // 判断笔划是不是单击动作
            return 1; // 是单击, 那么不解析
        }

        if (Helper.isDeleteSymbol(stroke)) {// 删除符号
            deleteText();
            return 1;
        }

        return super.onScrawlFinished(stroke);
    }

    @Override
    public void endEdit() {
        super.endEdit();
        // After editing ends, an empty block is removed with an undoable delete, but only when it
        // has a TextBlockStyle whose value is not 2; a block with no style is kept.
        if (mCursor != null) {
            mCursor.clear();

            if(mCursor.getTextBlockNode() != null) {
                NodeSequence seq = mCursor.getTextBlockNode().getNodeSequence();
                if (seq == null || seq.length() == 0) {
                    TextBlockStyle bS = mCursor
                            .getTextBlockNode().getAttribute(TextBlockStyle.class);
                    if(bS != null) {
                        if(bS.getValue().intValue() != 2){
                            removeGraphicNode(mCursor.getTextBlockNode());
                        }
                    }
                }
            }
        }
        // These run even when mCursor is null.
        showSoftInput(false);
        mWordSelection.hideSelectionStatu();
        hidePasteButton();
    }

    /**
     * Passes through to Cursor.resetAnchor, and does nothing once onUnload has cleared the cursor.
     */
    public void resetCursorNode() {
        if (mCursor != null) {
            mCursor.resetAnchor();
        }
    }

    /**
     * Removes node from the root sequence through an undoable delete action; when that sequence is
     * not Editable nothing happens.
     */
    private void removeGraphicNode(GraphicsNode node) {
        RootGraphicsNode root = getInkView().getInkData();
        NodeSequence sequence = root.getNodeSequence();
        if (sequence instanceof Editable) {
            Editable editable = (Editable) sequence;
            UndoRedo.Action action = ActionHelper.createDeleteAction(editable, node);
            addAndDoAction(action);
        }
    }

    /**
     * Null or empty text is ignored, "\n" breaks the line and "\b" deletes backward. Any other
     * text with newlines is split as in paste, and each piece becomes an undoable insert.
     */
    @Override
    protected void doRecognizerChar(String text) {
        if (text == null || text.length() == 0) {
            return;
        }

        if (text.equals("\n")) {
            breakLine();
        } else if (text.equals("\b")) {
            deleteText();
        } else {
            if (text.contains("\n")) {
                String[] splits = text.split("\n"); // 分割字符
                for (int i = 0; i <= splits.length - 1; i++) {
                    inputText(splits[i], null, true, true);// 调用InputText
                    if (i != splits.length - 1) {
                        breakLine();
                    }
                }
            } else {
                inputText(text, null, true, true);
            }
        }
    }

    /**
     * The cursor is shown only when asked and when it is not out of range after locating;
     * mIsShowCursor follows the result either way.
     */
    public void setCursorVisiable(boolean visiable) {
        if(mCursor == null){
            return;
        }

        mCursor.setVisiable(visiable);
        if(visiable && !mCursor.outOfRange()){
            mCursor.locateCursor();
            mCursor.showCursor();
            mIsShowCursor = true;
        } else {
            mCursor.hideCursor();
            mIsShowCursor = false;
        }

    }
    
    /**
     * Does nothing before onLoad has created mWordSelection.
     */
    public void setWordSelectionVisiable(boolean visiable) { 
        if(mWordSelection == null ){
            return;
        }
        if(visiable){
            mWordSelection.showSelectionStatu();
        } else {
            mWordSelection.hideSelectionStatu();
        }

    }

    /**
     * Both cursors are pointed at the same block, so hit tests during selection and text insertion
     * refer to one block.
     */
    public void focus(TextBlockNode textBlockNode) {
        mCursor.focus(textBlockNode);
        mSelection.focus(textBlockNode);
    }

    /**
     * Undoable insert that also resets the cursor on relayout.
     */
    public boolean inputText(String text) {
        return inputText(text, null, true, true);
    }

    /**
     * Inserts text after the cursor's character within the cursor's paragraph. Returns true
     * without change when the paragraph or its Editable is missing, and otherwise returns
     * reLayout's result, which is false when the layout turned into a scroll.
     */
    public boolean inputText(String text, Object[] attrs, boolean canUndo, boolean resetCursor) {
        // 1.获取当前光标位置
        ParagraphNode paragraph = mCursor.getParagraphNode();
        if (paragraph == null) {
            return true;
        }
        // 2.获取 Editable
        Editable editable = getEditable(paragraph);
        if (editable == null) {
            return true;
        }
        int where = 0;// 插入的位置
        // 3.获取当前CharNode
        CharNode charNode = mCursor.getCharNode();
        // where is paragraph-relative and defaults to just after the cursor's char. When the
        // cursor sits at a line begin, it is in front of its char, so insertion goes before it.
        // Example: in "abcd" with the cursor on 'c' at index 2 and isLineBegin true, where goes
        // from 3 to 2 and the cursor moves back onto 'b'.
        if (charNode != null) {
            where = (editable.indexOf(charNode) + 1);// 当前Char的索引为where
            if (where == 1 && mCursor.isLineBegin()) { // 光标在段落首字符之前
                where = 0; // 在段落首的前面插入
                mCursor.setLineAfter(true);
            } else if (mCursor.isLineBegin()) { // 表示是在段落的某一行的下一行的首位插入的
                mCursor.setCursorToPreCharNode();// 将光标置于前一字符之尾
                mCursor.setLineAfter(true);
                where--;// 在段落where减小
            }
        } else {
            // Without a char, the text goes to index 0 of the paragraph.
            if (mCursor.isLineBegin()) {
                mCursor.setLineAfter(true);
            }
        }
        // 4.插入文字
        if (text != null && text.length() > 0) {
            // In the undoable path the action's redo does the same insert and cursor move as the
            // direct branch below.
            NodeSequence textSequence = createCharNodeSequence(text, attrs);
            if (canUndo) {
                UndoRedo.Action action = insertTextAction(editable, where, textSequence);
                addAndDoAction(action);
            } else {
                editable.insert(where, textSequence);
                moveCursorToLastNode(textSequence);
            }
        }
        // 5.布局
        return reLayout(true, resetCursor);
    }

    //为输入一串字符分解成单个输入
    public boolean inputSingleText(String text, Object[] attrs, boolean canUndo) {
        // Inserts one character per call without a cursor reset, so "abc" makes three inserts and,
        // with canUndo, three undo actions; it stops at the first call that returns false.
        for (int i = 0; i < text.length(); i++) {
            if(!inputText(text.substring(i, i + 1), attrs, canUndo, false)){
                return false;
            }
        }
        return true;
    }
    

    /**
     * Tries the whole string first; when that returns false, it calls inputSingleText and reports
     * false to the caller.
     */
    public boolean inputMultiModeText(String text, Object[] attrs, boolean canUndo) {
        if(!inputText(text, attrs, canUndo, false)){
            inputSingleText(text, attrs, canUndo);
            return false;
        }
        return true;
    }

    // 替换之后需要修正一下Cursor
    public void replace(String text) {
        // 创建自定义Node

        NodeSequence textSequence = createCharNodeSequence(text, null);
        // 用新文字替换选择的文字
        mWordSelection.replace(textSequence);
        // The cursor ends on the last new character; empty text gives an empty sequence and the
        // cursor stays where it was.
        moveCursorToLastNode(textSequence);
    }

    /**
     * Makes one CharNode for each UTF-16 char of text, so a surrogate pair becomes two nodes;
     * attrs, when non-null, are set on every node.
     */
    public NodeSequence createCharNodeSequence(String text, Object[] atts) {
        ArrayList<GraphicsNode> newNodes = new ArrayList<GraphicsNode>(text.length());
        for (int i = 0; i < text.length(); i++) {
            CharNode node = GraphicsNodeFactory.newCharNode();
            if (atts != null) {
                node.setAttributes(atts);
            }
            node.setText(new StringBuilder(String.valueOf(text.charAt(i))).toString());
            newNodes.add(node);
        }
        return new ArrayNodeSequence(newNodes);

    }

    /**
     * Splits the cursor's paragraph at the cursor. A missing paragraph returns true with no
     * change. An empty paragraph, or a cursor on the last char or on a char not found, adds an
     * empty paragraph after it. A cursor without a char adds one before it.
     */
    public boolean breakLine() {
        // 1.获取当前光标位置Paragraph
        ParagraphNode paragraph = mCursor.getParagraphNode();
        if (paragraph == null){
            return true;
        }
        NodeSequence seq = paragraph.getNodeSequence();
        if(seq != null && seq.length() != 0) {
            // 2.获取当前CharNode
            CharNode charNode = mCursor.getCharNode();
            if(charNode == null) {
                insertParagraph(paragraph,true);
                return true;
            }
            // 3.判断是否为段落末位
            int where = seq.indexOf(charNode);
            if(where == -1 || where == (seq.length()-1)) {
                insertParagraph(paragraph,false);
                return true;
            }
            // Example: in "hello" with the cursor on 'l' at index 2, where becomes 3 and the split
            // gives "hel" and "lo"; at a line begin where stays 2 and gives "he" and "llo".
            if (!mCursor.isLineBegin()) {
                where++;
            }
            
            ParagraphNode newParagraph = paragraph.split(where);
            appendNewParagraph(paragraph, newParagraph, false);
            moveCursorToParagraphHead(newParagraph);
    
            // The split is already done here, so the action is only recorded with addAction, not
            // run again.
            UndoRedo.Action action = getSplitAction(paragraph, where, newParagraph, false, false);
            addAction(action);
            mCursor.locateCursor();
            // A cursor pushed off screen by the new paragraph scrolls by one line before the
            // relayout.
            if (mCursor.outOfRange()) {
                mCursor.scrollOneLine();
            }
    
            return reLayout(true, true);
        } else {
            insertParagraph(paragraph,false);
            return true;
        }
    }

    /**
     * With isBefore the cursor goes to the head of the original paragraph, so it stays on the text
     * it was on; otherwise it goes to the new paragraph. The index from appendNewParagraph lets
     * redo insert again at the same place.
     */
    private void insertParagraph(ParagraphNode paragraph,boolean isBefore) {
        ParagraphNode newParagraph = GraphicsNodeFactory.newParagraphNode();
        int where = appendNewParagraph(paragraph, newParagraph, isBefore);
        if(isBefore){
            moveCursorToParagraphHead(paragraph);
        } else {
            moveCursorToParagraphHead(newParagraph);
        }
        UndoRedo.Action action = getSplitAction(paragraph, where, newParagraph, true,isBefore);
        addAction(action);
        reLayout(true, true);
    }
    
    /**
     * Deletes the selected range. mWordSelection must have a start node, because it is
     * dereferenced. The cursor first moves to the start's paragraph, so that afterwards it lands
     * on the node returned by delete, or at the paragraph tail when that is null.
     */
    public void deleteSelection() {
        TextBlockNode textNode = mCursor.getTextBlockNode();
        if (textNode == null) {
            return;
        }
        CharNode startNode = mWordSelection.getStartNode();
        if(startNode.getParent() != null){
            mCursor.setCharNode(startNode);
            mCursor.setParagraphNode((ParagraphNode)startNode.getParent());
        }
        ParagraphNode paragraph = mCursor.getParagraphNode();
        if (paragraph == null) {
            return;
        }
        
        // The block's sequence, not the paragraph's, is used to find the node before the deleted
        // range.
        Editable editable = getEditable(textNode);
        if(editable == null) {
            return;
        }
        CharNode preNode = (CharNode)mWordSelection.delete();
        if(preNode == null) {
            moveCursorToParagrahTail(paragraph);
        } else {
            moveCursorToPreNode(editable, preNode);
        }
    }

    /**
     * 删除文本，需要移动光标，重新布局
     */
    public void deleteText() {

        deleteText(true);
    }
    /**
     * Deletes the char before the cursor, as backspace does. At the head of a paragraph it merges
     * that paragraph into the previous one; with no previous paragraph only the relayout runs.
     */
    public void deleteText(boolean canUndo) {
        // 1.获取光标所在Paragraph
        ParagraphNode paragraph = mCursor.getParagraphNode();
        if (paragraph == null) {
            return;
        }
        // 2.获取 Editable
        Editable editable = getEditable(paragraph);
        if (editable == null) {
            return;
        }
        // 3.获取当前所指向的 CharNode
        CharNode charNode = mCursor.getCharNode();
        // 4.判断是否是首位字符
        if(charNode == null || mCursor.isHeadCharNode()) {
            // where is the char count of the previous paragraph before the merge, so the merge
            // action's undo can cut the merged text there. Example: "ab" merged with "cd" records
            // where 2.
            ParagraphNode preParagraph = getPreParagraph(paragraph);
            if(preParagraph != null) {
                moveCursorToParagrahTail(preParagraph);
                NodeSequence chars = preParagraph.select(CharNode.class);
                int where = (chars != null) ? chars.length():0;
                mergeParagraph(preParagraph, paragraph);
                UndoRedo.Action action = getMergeAction(preParagraph, where, paragraph);
                addAction(action);
            }
        } else {
            // At a line begin the visual cursor stands before its char, so the char before it is
            // the one deleted.
            if(mCursor.isLineBegin()) {
                mCursor.setCursorToPreCharNode();
                charNode = mCursor.getCharNode();
                mCursor.setLineAfter(true);
            }
            if(canUndo){
                UndoRedo.Action action = deleteTextAction(editable, charNode);
                addAndDoAction(action);
            } else {
                // The cursor moves before the delete because moveCursorToPreNode needs the node's
                // current index.
                moveCursorToPreNode(editable, charNode);
                editable.delete(charNode);
            }
        }
        // The cursor is forced back to line-after mode on every path before the relayout.
        mCursor.setLineAfter(true);
        // 布局避免光标飞走
        reLayout(false, true);

    }
    
    /**
     * Applies attributes to the cursor's char only, through the block's EditableImpl. Afterwards
     * the node at the saved index is read again, so the cursor holds whatever node the sequence
     * now stores there.
     */
    public void changeTextAttribute(Object[] attributes) {
        CharNode charNode = mCursor.getCharNode();
    
        if (charNode == null) {
            return;
        }
        
        int cursorIndex = mCursor.getTextBlockNode()
                .getNodeSequence().indexOf(charNode);
        
        if (charNode != null) {
            ((EditableImpl) mCursor.getTextBlockNode().getNodeSequence())
                    .setAttributes(new ArrayNodeSequence(ArraysUtil.toList(charNode)), attributes);
        }
        
        if (cursorIndex != -1) {
            mCursor.setCharNode((CharNode)mCursor.getTextBlockNode()
                    .getNodeSequence().nodeAt(cursorIndex));
        }       
        reLayout(true, true);

    }

    /**
     * Builds the undo step for breakLine. A split redo deletes the chars from where to the end of
     * the paragraph and adds newParagraph again after it. An insert redo puts the empty paragraph
     * back at index where.
     */
    private UndoRedo.Action getSplitAction(final ParagraphNode paragraph, final int where,
            final ParagraphNode newParagraph, final boolean isInsertParagraph,
            final boolean isBefore) {
        UndoRedo.Action action = new UndoRedo.Action() {
            @Override
            public void redo() {
                Editable editable = getEditable(paragraph);
                if (editable == null) {
                    return;
                }
                if(mCursor != null) {
                    mCursor.setLineAfter(false);
                }
                
                if(!isInsertParagraph){
                    NodeSequence subNodes = editable.subSequence(where, editable.length());
                    editable.delete(subNodes);
                    appendNewParagraph(paragraph, newParagraph, false);
                    
                    moveCursorToParagraphHead(newParagraph);
                }else{
                    if(isBefore){
                        moveCursorToParagraphHead(paragraph);
                    }else{
                        moveCursorToParagraphHead(newParagraph);
                    }
                    
                    insertLocateParagraph(paragraph, newParagraph, where);
                }
                
               
            }

            @Override
            public void undo() {
                // Undoing a split merges newParagraph back and puts the cursor on the char at
                // where, the first char of the former second half. Undoing an insert removes the
                // empty paragraph and puts the cursor at the head or tail of paragraph, depending
                // on isBefore.
                Editable editable = getEditable(paragraph);
                
                if(!isInsertParagraph){
                    mergeParagraph(paragraph, newParagraph);
                    if(where == 0 && mCursor != null)
                    {
                        mCursor.setLineAfter(false);
                    }
                    moveCursorToIndex(editable, where);
                }else{
                    deleteLocateParagraph(paragraph,newParagraph);
                    if(isBefore){
                        if(mCursor != null){
                            mCursor.setLineAfter(false);
                        }
                        moveCursorToParagraphHead(paragraph);
                    }else{
                        if(mCursor != null){
                            mCursor.setLineAfter(true);
                        }
                        moveCursorToParagrahTail(paragraph);
                    }
                }

            }
        };
        return action;
    }

    /**
     * Builds the undo step for a backspace merge. Redo moves the cursor to the tail of the
     * previous paragraph and merges again. Undo cuts nextParagraph's length of chars at where and
     * adds nextParagraph back after it. Example: "ab"+"cd" gives "abcd", and undo deletes [2,4)
     * and restores "cd".
     */
    private UndoRedo.Action getMergeAction(final ParagraphNode preParagraph, final int where,
            final ParagraphNode nextParagraph) {
        UndoRedo.Action action = new UndoRedo.Action() {
            @Override
            public void redo() {

                if(mCursor != null) {
                    mCursor.setLineAfter(true);
                }
                
                moveCursorToParagrahTail(preParagraph);
                mergeParagraph(preParagraph, nextParagraph);

            }

            @Override
            public void undo() {
                Editable editable = getEditable(preParagraph);
                if (editable == null) {
                    return;
                }

                NodeSequence subNodes = editable.subSequence(where, where
                        + nextParagraph.getNodeSequence().length());
                editable.delete(subNodes);
                appendNewParagraph(preParagraph, nextParagraph, false);
                if(mCursor != null){
                    mCursor.setLineAfter(false);
                }
                moveCursorToParagraphHead(nextParagraph);
            }
        };
        return action;
    }

    /**
     * where and seq are captured when the action is built. Redo inserts seq and puts the cursor on
     * its last node. Undo removes seq and puts the cursor on the last char before where.
     */
    private UndoRedo.Action insertTextAction(final Editable editable, final int where,
            final NodeSequence seq) {
        UndoRedo.Action action = new UndoRedo.Action() {
            @Override
            public void redo() {
                if (editable != null) {
                    editable.insert(where, seq);
                    moveCursorToLastNode(seq);

                }
            }

            @Override
            public void undo() {
                if (editable != null) {
                    editable.delete(seq);
                    NodeSequence subNodes = editable.subSequence(0, where);
                    //光标移到插入位置之前的字符
                    moveCursorToLastNode(subNodes);
                    // At where 0 the prefix is empty and moveCursorToLastNode does nothing, so a
                    // style-2 block puts the cursor at the head of its paragraph instead.
                    if(subNodes != null && subNodes.length() == 0) {
                        if(mCursor != null){
                            TextBlockStyle bS = mCursor
                                    .getTextBlockNode().getAttribute(TextBlockStyle.class);
                            if(bS != null) {
                                if(bS.getValue().intValue() == 2){
                                    moveCursorToParagraphHead(mCursor.getParagraphNode());
                                }
                            }
                        }
                    }
                }
            }
        };
        return action;
    }

    public UndoRedo.Action deleteTextAction(final Editable editable, final GraphicsNode node) {
        // The index is read when the action is built, before redo deletes the node, so undo can
        // insert the same node object at its old position.
        final int where = editable.indexOf(node);
        UndoRedo.Action action = new UndoRedo.Action() {
            @Override
            public void redo() {
                if (editable != null) {
                    moveCursorToPreNode(editable, node);
                    editable.delete(node);
                }
            }

            @Override
            public void undo() {
                if (editable != null) {
                    editable.insert(where, node);
                    // A node put back at index 0 clears the cursor's char rather than pointing at
                    // it.
                    moveCursorToCurNode(editable, node);
                }
            }
        };
        return action;
    }

    /**
     * 添加新的段落节点
     * 
     * @param paragraph 需要拆分的段落节点
     * @param newParagraph 新添加的段落节点
     * @return 新添加段落节点的索引
     */
    private int appendNewParagraph(ParagraphNode paragraph, ParagraphNode newParagraph,boolean isBefore) {
        // The index counts only the parent's ParagraphNode children and adds 1 when inserting
        // after. It is returned even when the parent's sequence is not Editable and nothing was
        // inserted; -1 means the parent is missing or not Flattenable.
        int where = 0;
        GraphicsNode parent = paragraph.getParent();
        if (parent != null && parent instanceof Flattenable) {
            Flattenable flattenable = (Flattenable) parent;
            NodeSequence pargraphs = flattenable.select(ParagraphNode.class);

            if (pargraphs != null) {
                if(isBefore){
                    where = pargraphs.indexOf(paragraph);
                }else{
                    where = pargraphs.indexOf(paragraph) + 1;
                }
            }

            NodeSequence seq = flattenable.getNodeSequence();
            if (seq instanceof Editable) {
                Editable editable = (Editable) seq;
                editable.insert(where, newParagraph);
            }
            return where;
        }
        return -1;
    }
    /**
     * Used by split redo to put an inserted empty paragraph back at its recorded index.
     */
    private void insertLocateParagraph(ParagraphNode paragraph, ParagraphNode newParagraph,int where){
        GraphicsNode parent = paragraph.getParent();
        if (parent != null && parent instanceof Flattenable) {
            Flattenable flattenable = (Flattenable) parent;
            NodeSequence seq = flattenable.getNodeSequence();
            if (seq instanceof Editable) {
                Editable editable = (Editable) seq;
                editable.insert(where, newParagraph);
            }
        }
    }
    
    /**
     * Used by split undo to take the inserted empty paragraph out again by identity.
     */
    private void deleteLocateParagraph(ParagraphNode paragraph, ParagraphNode newParagraph){
        GraphicsNode parent = paragraph.getParent();
        if (parent != null && parent instanceof Flattenable) {
            Flattenable flattenable = (Flattenable) parent;
            NodeSequence seq = flattenable.getNodeSequence();
            if (seq instanceof Editable) {
                Editable editable = (Editable) seq;
                editable.delete(newParagraph);
            }
        }
    }

    /**
     * Nothing changes when the previous paragraph has no parent or the parent has no Editable
     * sequence; nextParagraph leaves the parent before its content is merged.
     */
    private void mergeParagraph(ParagraphNode preParagraph, ParagraphNode nextParagraph) {
        // 1.获取当前段落的父构型（TextBlockNode等）
        GraphicsNode parent = preParagraph.getParent();
        if (parent == null) {
            return;
        }
        // 2.获取父构型的Editable
        Editable editable = getEditable(parent);
        if (editable == null) {
            return;
        }
        // 3.删除paragraph
        editable.delete(nextParagraph);
        // 4.merge Paragraph
        preParagraph.merge(nextParagraph);

    }

    /**
     * Returns null for the first paragraph (index 0), for a paragraph not found (-1) and for a
     * parent that is missing or not Flattenable. Example: index 3 returns the paragraph at index
     * 2.
     */
    private ParagraphNode getPreParagraph(ParagraphNode paragraph) {
        GraphicsNode parent = paragraph.getParent();
        if (parent == null) {
            return null;
        }
        if (!(parent instanceof Flattenable)) {

            return null;
        }
        Flattenable flattenable = (Flattenable) parent;
        NodeSequence pargraphs = flattenable.select(ParagraphNode.class);
        if (pargraphs == null) {
            return null;
        }

        int where = pargraphs.indexOf(paragraph);

        if (where > 0 && where <= (pargraphs.length() - 1)) {
            return (ParagraphNode) pargraphs.nodeAt(where - 1);
        } else {
            return null;
        }
    }

    /**
     * When the scroll controller turns the layout change into a scroll, the listener gets
     * viewVisiable and false is returned with no redraw or cursor refresh. Otherwise the block's
     * rounded bounds are invalidated, a refresh is queued and true is returned.
     */
    private boolean reLayout(boolean isInsert, boolean viewVisiable) {
        getInkRender().prepareDraw();
        TextBlockNode textBlock = mCursor.getTextBlockNode();
        boolean isTextPatternScroll = mTextScroll.anchorLayoutScroll(textBlock, isInsert);
        Rect bound = getBound(textBlock);
        if(isTextPatternScroll){
            mOnTextPatternScrollListener.onTextPatternAction(viewVisiable);
            return false;
        } else {
            if (bound != null) {
                getInkView().invalidate(bound);
            } else {
                getInkView().invalidate();
            }
            
            mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
            return true;
        }
    }

    /**
     * Points the cursor at the char before node. When node is at index 0 or absent, the cursor's
     * char is cleared, which puts it at the head. A preceding node that is not a CharNode leaves
     * the cursor unchanged. Example: index 3 puts the cursor on node 2.
     */
    private void moveCursorToPreNode(NodeSequence seq, GraphicsNode node) {
        if(seq == null || mCursor  == null ) {
            return;
        }
        int where = seq.indexOf(node);
        if (where > 0 && where <= (seq.length() - 1)) {
            GraphicsNode preNode = seq.nodeAt(where - 1);
            if (preNode instanceof CharNode) {
                mCursor.setCharNode((CharNode) preNode);
                mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
            }
        } else {
            mCursor.setCharNode(null);
            mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
        }

    }

    /**
     * Uses the same index test as moveCursorToPreNode but points at node itself; index 0 or absent
     * clears the char.
     */
    private void moveCursorToCurNode(NodeSequence seq, GraphicsNode node) {
        if(seq == null || mCursor  == null ) {
            return;
        }
        int where = seq.indexOf(node);
        if (where > 0 && where <= (seq.length() - 1)) {
            GraphicsNode curNode = seq.nodeAt(where);
            if (curNode instanceof CharNode) {
                mCursor.setCharNode((CharNode) curNode);
                mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
            }
        } else {
            mCursor.setCharNode(null);
            mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
        }

    }

    /**
     * Null or empty sequences leave the cursor unchanged.
     */
    private void moveCursorToLastNode(NodeSequence seq){
        if(seq == null){
            return ;
        }
        if(seq.length() == 0){
            return;
        }
        if(mCursor  == null){
            return;
        }

        GraphicsNode node = seq.nodeAt(seq.length() - 1);
        if(node instanceof CharNode){
            mCursor.setCharNode((CharNode)node);
            mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
        }
    }
    
    /**
     * Indexes of -1 or at or past the end are ignored.
     */
    private void moveCursorToIndex(NodeSequence seq,int where){
        if(seq == null){
            return ;
        }
        if(seq.length() == 0){
            return;
        }
        if(mCursor  == null){
            return;
        }
        if(where == -1 || where >= seq.length()){
            return;
        }

        GraphicsNode node = seq.nodeAt(where);
        if(node instanceof CharNode){
            mCursor.setCharNode((CharNode)node);
            mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
        }
    }

    /**
     * Only the paragraph is set here; this method does not touch the char reference.
     */
    private void moveCursorToParagraphHead(ParagraphNode paragraph) {
        if(mCursor == null)
        {
            return;
        }
        mCursor.setParagraphNode(paragraph);

        mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
    }
    
    /**
     * The cursor goes to the last CharNode; for an empty paragraph only the paragraph is set.
     */
    private void moveCursorToParagrahTail(ParagraphNode paragraph) {
        if(mCursor == null)
        {
            return;
        }
        mCursor.setParagraphNode(paragraph);
        NodeSequence preChars = paragraph.select(CharNode.class);
        if (preChars != null && preChars.length() > 0) {
            mCursor.setCharNode((CharNode) preChars.nodeAt(preChars.length() - 1));
        }
        
        mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
    }

    /**
     * Returns null unless node is Flattenable with an Editable sequence; callers treat null as
     * nothing to change.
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
     * Null when there is no view.
     */
    private InkRenderer getInkRender() {
        InkView inkView = getInkView();
        return (inkView != null) ? inkView.getInkEditor().getInkRenderer() : null;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    // ************************计算段落Bound********************************
    private RectF getBounds(GraphicsNode node) {
        InkRenderer inkRender = getInkRender();
        return (inkRender != null) ? inkRender.measure(node, true) : null;
    }

    /**
     * The measured RectF is rounded outward, so the redraw covers partly covered pixels. Example:
     * (10.2,5.7,20.1,8.0) becomes (10,5,21,8). With no renderer an empty Rect is returned.
     */
    private Rect getBound(GraphicsNode node) {
        RectF rectF = getBounds(node);
        Rect rect = new Rect();
        if (rectF != null) {
            rectF.roundOut(rect);
        }
        return rect;
    }

    /**
     * 处理刷新光标、显示和隐藏粘贴按钮的消息
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_CURSOR:
                    if (mCursor != null) {
                        // The cursor is located again before the range test, so show or hide
                        // follows the current layout, and mIsShowCursor follows it.
                        mCursor.locateCursor();
                        if(!mCursor.outOfRange()){
                            mIsShowCursor = true;
                            mCursor.showCursor();
                        } else {
                            mIsShowCursor = false;
                            mCursor.hideCursor();
                        }
                    }
                    break;
                case MSG_SHOW_PASTE:
                    // The paste button is shown only while a cursor exists, because its position
                    // comes from the cursor top.
                    if(mCursor != null) {
                        showPasteButton();
                    }
                    break;
                case MSG_HIDE_PASTE:
                    hidePasteButton();
                    break;
                
                default:
                    break;
            }
        };
    };

    /**
     * A size change only needs the cursor located again.
     */
    @Override
    public void onViewSizeChanged(int w, int h) {
        mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
    }
    
    private void addEventListener() {
        EventListener listener = new EventListener() {
            @Override
            public void handleEvent(Event evt) {
                mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
            }
        };
        // Listens on the root ink data when it is an EventTarget; otherwise no listener is added.
        RootGraphicsNode root = getInkView().getInkData();
        if(root instanceof EventTarget){
            ((EventTarget)root).addEventListener(listener, true);
        }
    }
    
    /**
     * 坐标转化
     * @param pointX
     * @param pointY
     * @param pointF
     */
    public void handleSetPointTranslate(float pointX,float pointY,PointF pointF){
	 	Matrix viewTransform = new Matrix();
        if(getInkRender() != null)
        {
        	getInkRender().getDocTransform(viewTransform);
        }
	    if(viewTransform != null){
            Helper.mapPoint(pointX, pointY, viewTransform, pointF);
        }
    }
    
    /**
     * These getters return null once onUnload has cleared mCursor.
     */
    public CharNode getCursorCharNode() {
        if (mCursor == null) {
            return null;
        }
        CharNode charNode = mCursor.getCharNode();
        return charNode;
    }
    
    /**
     * 获取文字光标顶端
     * @return 文字光标顶端
     */
    public PointF getCursorTop(){
        if (mCursor == null) {
            return null;
        }

        return mCursor.getCursorTop();
    }
    
    /**
     * 获取文字光标底端
     * @return 文字光标底端
     */
    public PointF getCursorBottom(){
        if (mCursor == null) {
            return null;
        }
        return mCursor.getCursorBottom();
    }
    
    /**
     * Pen selection for the style-2 event path. Unlike onTouchForSelection there is no clicker, so
     * every move updates the selection and a tap does not end it.
     */
    private boolean onPenTouchForSelection(MotionEvent evt) {

        float x = evt.getX();
        float y = evt.getY();

        mPointF = new PointF(x, y);

        switch (evt.getAction()) {

        case MotionEvent.ACTION_DOWN: {
            mFirstIntoMove = true;
            mHandler.sendEmptyMessage(MSG_HIDE_PASTE);
            mIsIntersectStart = mWordSelection.isIntersectStart(mPointF);
            mIsIntersectEnd = mWordSelection.isIntersectEnd(mPointF);

            break;
        }
        case MotionEvent.ACTION_MOVE: {

            convertPointF(true);
            mSelection.anchorCursor(mPointF, false);

            TextBlockNode textNode = mSelection.getTextBlockNode();

            // Off any block the move is ignored but still reported as consumed.
            if (textNode == null) {
                break;
            }
            mWordSelection.setTextBlockNode(textNode);
            boolean isStopSelection = isStopSelection(textNode);
            if (isStopSelection) {
               return true;
            }

            final int selectionType = getSelectionType();
            if (selectionType == 0) {
                if (mFirstIntoMove) {
                    reSelection();
                    mFirstIntoMove = false;
                }
                noSelectionLabel(textNode);

            } else if (selectionType == 1) {
                selectionStartLabel(textNode);

            } else if (selectionType == 2) {
                selectionEndLabel(textNode);
            }
            break;
        }
        default: {
            break;
        }
        }
        return true;
    
    }

    /**
     * Returns false when the pen gesture is not a selection, so the caller can handle it another
     * way.
     */
    protected boolean handleTextpatternPenEvent(MotionEvent event) {
        
        PointF pointF = new PointF();
        handleSetPointTranslate(event.getX(), event.getY(), pointF);
        event.setLocation(pointF.x, pointF.y);
    
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mOnSelection = isSelected(event) && haveChild();
    
            if (mOnSelection) {
                setCursorVisiable(false);
            } else {
                setCursorVisiable(true);
                setWordSelectionVisiable(false);
                mHandler.sendEmptyMessage(MSG_HIDE_PASTE);
    
            }
        } 
    
        boolean isSelection = false;
        if (mOnSelection) {
            isSelection = onPenTouchForSelection(event);
        }

        
        return isSelection;
    }

    /**
     * A finger can only drag the selection handles. ACTION_DOWN returns true when it lands on a
     * handle; a move returns true only after updating the start or end. Other cases return false.
     */
    private boolean onFingleTouchForSelection(MotionEvent evt) {
        float x = evt.getX();
        float y = evt.getY();

        mPointF = new PointF(x, y);

        switch (evt.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                mHandler.sendEmptyMessage(MSG_HIDE_PASTE);
                mIsIntersectStart = mWordSelection.isIntersectStart(mPointF);
                mIsIntersectEnd = mWordSelection.isIntersectEnd(mPointF);
                if(mIsIntersectStart || mIsIntersectEnd){
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                convertPointF(false);
                mSelection.anchorCursor(mPointF, false);

                TextBlockNode textNode = mSelection.getTextBlockNode();

                if (textNode == null) {
                    break;
                }
                mWordSelection.setTextBlockNode(textNode);
                boolean isStopSelection = isStopSelection(textNode);
                if (isStopSelection) {
                    return  false;
                }
                
                final int selectionType = getSelectionType();
                if (selectionType == 1) {
                    selectionStartLabel(textNode);
                    return true;
                } else if (selectionType == 2) {
                    selectionEndLabel(textNode);
                    return true;
                }
                break;
            }
            default: {
                break;
            }
        }
        return false;
    
    }

    /**
     * The finger point is mapped into document space before the handle tests.
     */
    protected boolean handleFingerTouchEvent(MotionEvent event) {

        PointF pointF = new PointF();
        handleSetPointTranslate(event.getX(), event.getY(), pointF);
        event.setLocation(pointF.x, pointF.y);

        return onFingleTouchForSelection(event);
    }
    
    /**
     * 处理文字模式下事件
     * @param event
     * @return
     */
    public boolean onTextBlockEvent(MotionEvent event){
        if(event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS){
            return handleTextpatternPenEvent(event);
        }else if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER){
            return handleFingerTouchEvent(event);
        }
        return false;

    }
    
    /**
     * 选择文字时候, 是否在头和尾的范围
     * @param event
     * @return
     */
    public boolean isInStartOrEndArea(MotionEvent event){
        boolean isIntersect = false;
        boolean isIntersectStart = false;
        boolean isIntersectEnd = false;
        PointF pointF = new PointF();
        handleSetPointTranslate(event.getX(), event.getY(), pointF);
        event.setLocation(pointF.x, pointF.y);
        if(event.getAction() == MotionEvent.ACTION_DOWN){
             isIntersectStart = mWordSelection.isIntersectStart(pointF);
             isIntersectEnd = mWordSelection.isIntersectEnd(pointF);
             if((isIntersectStart || isIntersectEnd)){
                 return true;
             }
        }
        return isIntersect;
    }
    
    /**
     * pointF is overwritten with its mapped document position before the cursor is anchored there.
     */
    public void setCursor(PointF pointF){  
        if(mCursor != null && mHandler != null){
            handleSetPointTranslate(pointF.x, pointF.y, pointF);
            mCursor.anchorCursor(pointF,true);
            mHandler.sendEmptyMessage(MSG_REFRESH_CURSOR);
        }
    }
    
    /**
     * Ends the visible selection and shows the cursor again.
     */
    public void hideSelectionStatu(){
        mWordSelection.hideSelectionStatu();
        setCursorVisiable(true);
    }
    
    /**
     * Acts only when the last gesture was a selection; mOnSelection itself stays as it is.
     */
    public void cancelSelected(){
        if(mOnSelection){
            setCursorVisiable(true);
            setWordSelectionVisiable(false);
            mHandler.sendEmptyMessage(MSG_HIDE_PASTE);
        }
    }

    /**
     * Anchors the cursor at the mapped pen point and queues the paste button when the paragraph is
     * empty or the cursor is at a line end. The clipboard must have content and the button must
     * not already be shown; returns true only when the show was queued.
     */
    public boolean showPasteByPen(float xPen,float yPen) {
        PointF result = new PointF();
        if(mCursor != null && mHandler != null){
            handleSetPointTranslate(xPen, yPen,result);
            mCursor.anchorCursor(result,true);
        }
        ParagraphNode paragraph = mCursor.getParagraphNode();
        if (paragraph == null) {
            return false;
        }
        NodeSequence nodes = paragraph.getNodeSequence();
        if (nodes == null || nodes.length() == 0) {
            if (getInkView() != null && ClipBoardUtils.isHasPasteContent(getInkView().getContext())
                    && !mIsShowPasteButton) {
                hideSelectionStatu();
                mHandler.sendEmptyMessage(MSG_SHOW_PASTE);
                return true;
            }
        }
        //光标在行尾时显示粘贴按钮
        if (mCursor.isLineEnd()) {
            if (getInkView() != null
                    && ClipBoardUtils.isHasPasteContent(getInkView().getContext())
                    && !mIsShowPasteButton) {
                hideSelectionStatu();
                mHandler.sendEmptyMessage(MSG_SHOW_PASTE);
                return true;
            }
        }
        return false;
    }

    /**
     * At a line end with clipboard content only the paste button is offered. Otherwise the
     * cursor's whole paragraph is selected and the cursor is hidden. A call that would select the
     * same range again returns early. An empty paragraph offers the paste button.
     */
    public void doFingleSelection(TextBlockNode node) {
        if(mWordSelection == null || mCursor == null){
            return;
        }
        mWordSelection.setTextBlockNode(node);
        ParagraphNode paragraph = mCursor.getParagraphNode();
        if (paragraph == null) {
            return;
        }
        NodeSequence nodes = paragraph.getNodeSequence();
        if (nodes != null && nodes.length() != 0) {
            if(mCursor.isLineEnd()){
                if (getInkView() != null && ClipBoardUtils.isHasPasteContent(getInkView().getContext())) {
                    if(!mIsShowPasteButton){
                        mHandler.sendEmptyMessage(MSG_SHOW_PASTE);
                    }
                    return;
                }
            }
            mFirstNode = (CharNode) nodes.nodeAt(0);
            mLastNode = (CharNode) nodes.nodeAt(nodes.length() - 1);
            if(mFirstNode == mWordSelection.getStartNode() && mLastNode == mWordSelection.getEndNode()){
                return;
            }
            mWordSelection.setStartEndNode(mFirstNode, mLastNode);
            setCursorVisiable(false);
            hidePasteButton();
        } else {
            if (getInkView() != null && ClipBoardUtils.isHasPasteContent(getInkView().getContext())
                    && !mIsShowPasteButton) {
                mHandler.sendEmptyMessage(MSG_SHOW_PASTE);
            }
        }
    }
    
    /**
     * Returns true, since handleLongClickEvent returns true.
     */
    public boolean doHandleLongEvent(PointF pointF){
        if(handleLongClickEvent(pointF)){
            return true;
        }
        return false;
    }
    
    /**
     * Affects pen events until the next ACTION_DOWN recomputes the mode, and decides whether
     * cancelSelected does anything.
     */
    public void setSelection(boolean isSelection) {
        mOnSelection = isSelection;
    }
}
