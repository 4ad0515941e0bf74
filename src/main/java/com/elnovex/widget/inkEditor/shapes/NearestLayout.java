/*
 * Places recognized handwriting as text nodes on a text layer, at the spot nearest to where the
 * pen hovers. measurePenCaret maps the pen point into layer coordinates and feeds it to the
 * HoverAI buffer. measureCaretPostion then snaps a caret to the line grid or to the end of a
 * nearby node, and remembers that node in toUpdateNode. layout either inserts a new node at the
 * caret or appends to toUpdateNode, and insert and update both fold following nodes on the same
 * line into the changed node through adjustTextNodeChange. Insert, update and delete each register
 * an undo/redo action list whose runnables push add, modify or delete actions to the canvas ink.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;

import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.eink.util.Helper;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.RootGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.Span;
import com.elnovex.widget.inkBrowser.gvt.SpannedText;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;
import com.elnovex.widget.inkBrowser.gvt.TextLayerNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NearestLayout extends AbstractLayout{

	/**
	 * Node that the next layout call appends to; measureCaretPostion sets it when the caret lands
	 * at a node's text end, and it stays null when a new node must be created.
	 */
	private SpannedTextNode toUpdateNode = null;
	/**
	 * Scratch point shared by measurePenCaret, measureCaretPostion and erase, so these must not
	 * run interleaved.
	 */
	private PointF mTmpPointF = new PointF();
	private HoverAI ai = new HoverAI();
	public NearestLayout(InkCanvas canvas) {
		super(canvas);
	}
	
	/**
	 * Tolerance in layer units used by the Helper comparisons, and also the leftward shift applied
	 * to every hover x before analysis.
	 */
	private static final float TOLERATE = 8f;
	
	/**
	 * Keeps a ring buffer of recent hover points and a short-lived preferred area to the right of
	 * the last laid-out text, so that writing continued there appends to that node.
	 */
	public class HoverAI{
		/**
		 * Index into points of the next x slot; it advances by 2 per sample, so token / 2 is the
		 * matching slot in timeMillies.
		 */
		int token = 0;
		long layoutMill = 0;
		
		private RectF preferArea = new RectF();
		private SpannedTextNode attachNode = null;
		
		public SpannedTextNode getAttachNode(){
			return attachNode;
		}
		/**
		 * Records the node just written and builds the preferred area: from one unit left of the
		 * node's text end to four font sizes past the stroke's right edge, spanning the stroke's
		 * vertical extent. The timestamp starts the window checked by getPreferArea.
		 */
		public void traceLayoutStrokes(SpannedTextNode attachNode,Strokes trace){
			if(attachNode == null || trace == null){
				return;
			}
			
			this.attachNode = attachNode;
			RectF r = trace.getBoundingBox();
			PointF leftBottom = attachNode.getTextEndLeftBottom();
			RectF preferRectF = preferArea;
			preferRectF.left = leftBottom.x - 1f;
			preferRectF.right = r.right + getTextLayerNode().getFontSize() * 4;
			preferRectF.top = r.top;
			preferRectF.bottom = r.bottom;
			
			preferArea = preferRectF;
			layoutMill = SystemClock.elapsedRealtime();
		}
		
		public RectF getPreferArea(){
			// The area expires THINKING_APPEND_STROKE_TIME (3000 ms) after the last layout; null
			// tells the caller not to prefer appending.
			if(SystemClock.elapsedRealtime() - layoutMill > THINKING_APPEND_STROKE_TIME){
				return null;
			}
			return preferArea;
		}
		
		boolean full = false;
		float[] points = new float[BUFFER_SIZE * 2];
		long[] timeMillies = new long[BUFFER_SIZE];

		public void reset(){
			full = false;
			token = 0;
		}

		/**
		 * Stores one sample and wraps token to 0 when the 50 pairs are used. From then on full
		 * makes getTokenCount report 50, and the oldest samples are overwritten.
		 */
		public void traceHover(float x,float y){
			timeMillies[token / 2] = SystemClock.elapsedRealtime();
			points[token] = x;
			points[token + 1] = y;
			token += 2;
			if(token >= points.length){
				token = 0;full = true;
			}
		}
		
		/**
		 * Averages the x of the newest count samples, walking backward from token - 2. For
		 * example, with token = 0 and full set, k starts at -2 and wraps to 98, the last x slot.
		 */
		private float getAverageHoverX(int count){
			float result = 0f;
			// Clamping to the stored count keeps the walk within written slots; a zero count here
			// would divide by zero, which getHoverPoint avoids by returning early on an empty
			// buffer.
			count = Math.min(count, getTokenCount());
			int q = count;
			int k = token - 2;
			while(q > 0){
				if(k < 0){
					k += points.length; 
				}
				result += points[k];
				q--;
				k -= 2;
			}
			return result / count;
		}
		float lastHoverY = Float.POSITIVE_INFINITY;
		private int getTokenCount(){
			return full ? BUFFER_SIZE : token / 2;
		}
		/**
		 * Same backward walk as getAverageHoverX, but reading the y that follows each x.
		 */
		private float getAverageHoverY(int count){
			float result = 0f;
			count = Math.min(count, getTokenCount());
			int q = count;
			int k = token - 2;
			while(q > 0){
				if(k < 0){
					k += points.length;
				}
				result += points[k + 1];
				q--;
				k -= 2;
			}
			result /= count;
			return result;
		}
		/**
		 * Leaves p untouched when nothing has been traced. Otherwise x is the newest sample, and y
		 * is the larger of the 10-sample and 30-sample y averages, so the result leans toward the
		 * lower hover positions.
		 */
		public void getHoverPoint(PointF p){
			if(!full && token == 0){
				return;
			}

			float x,y;
			x = getAverageHoverX(1);
			y = getAverageHoverY(10);
			float ymax = getAverageHoverY(30);

			if(y < ymax){
				y = ymax;
			}

			p.x = x;
			p.y = y;
		}

		private static final int BUFFER_SIZE = 50;

		private static final long THINKING_APPEND_STROKE_TIME = 3000;
		
	}
	
	/**
	 * Snaps y, nudged down by 4, to the baseline of the line it falls in. Anything above bound
	 * maps to the first baseline, bound + lineHeight. For example, bound 100, lineHeight 40 and y
	 * 156 give floor(60 / 40 + 1) = 2, so the result is 180.
	 */
	private float adjustBottom(float bound,float lineHeight,float y){
		y = y + 4f;
		if(y < bound){
			return bound + lineHeight;
		}
		return (float) (Math.floor(((y - bound) / lineHeight) + 1) * lineHeight) + bound;
		
	}
	
	/**
	 * Keeps the caret from starting left of the layer's left edge.
	 */
	private float adjustLeft(float bound,float lineHeight,float x){
		return x > bound ? x : bound;
	}
	@Override
	public void measurePenCaret(float x, float y) {
		PointF p = mTmpPointF;
		p.x = x;
		p.y = y;
		// Hover coordinates arrive in view space; the inverse canvas matrix maps them into layer
		// space before any comparison with node positions.
		Helper.transform(mCanvas.mInvertMatrix,p,p);
		// Resetting first means the buffer holds exactly this one sample, so getHoverPoint returns
		// this point itself.
		ai.reset();
		ai.traceHover(p.x - TOLERATE, p.y);
		measureCaretPostion();
	}

	/**
	 * Positions the caret by walking the layer's nodes, which the loop assumes are ordered top to
	 * bottom. A node whose bounds are not yet known aborts without touching caret visibility, and
	 * a hover over the body of a node hides the caret.
	 */
	private void measureCaretPostion(){
		PointF p = mTmpPointF;
		ai.getHoverPoint(p);
		float bottom = adjustBottom(getTop(), getLineHeight(), p.y);
		float left = adjustLeft(getLeft(), getLineHeight(), p.x - 10);
		toUpdateNode = null;
		List<GraphicsNode> nodes = getTextLayerNode().getChildren();
		boolean hasUpdateTextNode = false;
		int insertPos = -1;

		for(int i=0;i<nodes.size();i++){
			SpannedTextNode textNode = (SpannedTextNode) nodes.get(i);
			PointF leftTop = textNode.getLeftTop();
			if(leftTop == null){
				return;
			}
			// Nodes starting below the caret's line cannot affect it, and by the ordering neither
			// can any later node.
			if(Helper.smaller(bottom, leftTop.y, TOLERATE)){
				break;
			}
			PointF rightBottom = textNode.getTextEndLeftBottom();

			if(rightBottom == null){
				return;
			}
			// The caret is below this node's last line, so the node is passed over.
			if(Helper.larger(bottom, rightBottom.y, TOLERATE)){
				continue;
			}

			float lineHeight = textNode.getLineHeight(0);
			// Caret on the node's first line but left of its start: snap to that baseline unless
			// an append target was already found, and remember the first such node as the one the
			// caret must stop before.
			if(Helper.equals(bottom, leftTop.y + lineHeight, TOLERATE)
					&& Helper.smaller(p.x, leftTop.x, TOLERATE)){
				if(toUpdateNode == null){
					bottom = leftTop.y + lineHeight;
				}
				if(!hasUpdateTextNode){
					insertPos = i;
					hasUpdateTextNode = true;
				}
				continue;
			}

			// Hover within about one and a half line heights above the node's end baseline and
			// right of its text end (less half a line): move to that baseline. If the hover is
			// within one line height past the end, the caret joins the node for appending.
			if(p.y > rightBottom.y - lineHeight - lineHeight / 2f
					&& Helper.larger(p.x, rightBottom.x - lineHeight / 2f, TOLERATE)){
				bottom = rightBottom.y;
				if(rightBottom.x + lineHeight > p.x){
					toUpdateNode = textNode;
					left = rightBottom.x;
				}
				insertPos = i + 1;
				continue;
			}

			// Any other overlap means the hover sits inside existing text, where no caret is
			// shown.
			if(!Helper.equals(bottom, leftTop.y, TOLERATE)){
				caret.setVisible(false);
				return;
			}
		}

		// A still-valid preferred area overrides the loop's choice, so strokes written just after
		// a previous one keep appending to the same node.
		SpannedTextNode attachNode = ai.getAttachNode();
		if(attachNode != null){
			RectF area = ai.getPreferArea();
			if(area != null){
				if(area.contains(p.x,p.y)){
					PointF pos = attachNode.getTextEndLeftBottom();
					toUpdateNode = attachNode;
					left = pos.x;bottom = pos.y;
				}
			}
		}

		caret.setPosition(left, bottom,false);
		
		// When a node follows on the caret's line, the caret end is compared with that node's
		// first baseline. If it reaches past that node, it is set again as a span from (left,
		// bottom) to the node's left-top point lowered by one line.
		if(insertPos != -1 && insertPos < nodes.size()){
			SpannedTextNode nextNode = (SpannedTextNode) nodes.get(insertPos);
			PointF pf1 = caret.getEndPointF();
			PointF pf2 = nextNode.getLeftTop();
			float lineHeight = nextNode.getLineHeight(0);
			pf2.y += lineHeight;
			if(Helper.larger(pf1.y, pf2.y, TOLERATE) ||
					Helper.equals(pf1.y, pf2.y, TOLERATE) && 
					Helper.larger(pf1.x, pf2.x, 0.1f)){
				pf1.x = left ; pf1.y = bottom;
				caret.setPosition(pf1, pf2,false);
			}
		}
		
		caret.setVisible(true);
	}

	/**
	 * 这里计算插入 Node 的位置，主要是由于在插入点位置上方或下方，
	 * 存在一个已有的文字节点时，需要精准的求得 x 左边的位置
	 * 
	 * @param p 需要校正位置的点
	 */
	private void adjustInsertPoisition(PointF p){
		// Aligns p.x to a node's start x when p lies one line below the node's end baseline or one
		// line above its start baseline and is within half a line of that start. This keeps
		// stacked lines left-aligned.
		float lineHeight = getLineHeight();
		List<GraphicsNode> listNodes = getTextLayerNode().getChildren();
		if(listNodes == null){
			return;
		}
		for(int i=0;i<listNodes.size();i++){
			SpannedTextNode node = (SpannedTextNode) listNodes.get(i);
			PointF end = node.getTextEndLeftBottom();
			PointF start = node.getTextStartLeftBottom();
			if((Helper.equals(p.y,end.y + lineHeight,3f) || Helper.equals(p.y + lineHeight,start.y,3f)) && 
					Helper.equals(p.x,start.x,lineHeight / 2f)){
				p.x = start.x;
			}
		}
	}
	
	@Override
	public void layout(Strokes strokes, String string, String[] candidates) {
		// A hidden caret means measureCaretPostion found no place for text, so the recognized
		// result is dropped.
		if(!caret.isVisible()){
			return;
		}
		// create new node when there has no node to update
		if(toUpdateNode == null){
			SpannedText mergeText = SpannedText.Factory.newInstance(string, getFontSize(),getFontColor(), getFontFamily());
			PointF pos = caret.getPoistion(false);
			adjustInsertPoisition(pos);
			int len = string.length();

			// Candidates are indexed per character, so the array must hold at least
			// string.length() entries; empty or null entries get no CandidateSpan.
			for(int i=0;i<len;i++){
				String s = candidates[i];
				if(s != null && s.length() > 0){
					Span.CandidateSpan span = new Span.CandidateSpan(s.toCharArray());
					mergeText.setSpan(span, i, i + 1, 33);
				}
			}
			
			// Node positions are stored relative to the layer origin, and the top is one caret
			// line above the caret's baseline.
			int left = (int) (pos.x - getLeft());
			int top = (int) (pos.y - caret.getLineHeight() - getTop());
			mergeText.setStartLeftTop(left, top);
			
			final SpannedTextNode node = new SpannedTextNode();
			node.setSpanText(mergeText);
			insert(node);
			// Starts the preferred-append window for the node just created.
			ai.traceLayoutStrokes(node, strokes);
			
		}else{
			// update the node
			SpannedText origin = toUpdateNode.getSpannedText().clone();
			// Candidate spans are offset by the original length so that they cover only the
			// appended characters of the clone.
			int start = origin.length();			
			SpannedText mergeText = SpannedText.Factory.newInstance(string, getFontSize(),getFontColor(), getFontFamily());
			origin.append(mergeText);
			int len = origin.length();
			for(int i = start;i < len;i++){
				String s = candidates[i - start];
				if(s != null && s.length() > 0){
					Span.CandidateSpan span = new Span.CandidateSpan(s.toCharArray());
					origin.setSpan(span, i, i + 1, 33);
				}
			}
			update(toUpdateNode,origin);
			ai.traceLayoutStrokes(toUpdateNode,strokes);
		}
		// Hiding the caret forces a new measurePenCaret before the next layout, so a stale
		// position or toUpdateNode is not reused.
		caret.setVisible(false);
	}
	

	/**
	 * adjust the text in one line adding or removing changed
	 * when change node changes [a] -> [b],<br/>
	 * <br/>
	 * [b] may need to combine with other text nodes which at the same y-position<br/>
	 * <br/>
	 * a following node is merged into the change node when its start lies above the
	 * change node's text end, or on the same line with a gap no wider than RELETE_SPAN<br/>
	 * 
	 * @param startNode the changed node
	 * @param removePassedNodes as a return value in a method parameter 
	 */
	private void adjustTextNodeChange(SpannedTextNode startNode,List<GraphicsNode> removePassedNodes) {
		TextLayerNode textLayer = getTextLayerNode();
		List<GraphicsNode> nodes = textLayer.getChildren();
		// The merge checks need the node's text end, so a layout is measured first for nodes not
		// yet placed.
		if(startNode.getLayout() == null){
			textLayer.measureLayout(startNode);
		}

		int i = 0;
		// A node not yet in the layer has no index, so the scan finds the first child that
		// compares greater than it, the position it would take in the ordering.
		if(startNode.getParent() != textLayer){
			for(;i < nodes.size();i++){
				SpannedTextNode tmp = (SpannedTextNode) nodes.get(i);
				if(startNode.compareTo(tmp) >= 0){
					continue;
				}else{
					break;
				}
			}
		}else{
			// the startNode is alive in the textlayer
			i = textLayer.indexOf(startNode) + 1;
		}

		SpannedText mergetText = startNode.getSpannedText();
		// Merging stops at the first node that fails the test. For example, an end of (200, 300)
		// merges a node starting at (230, 300) because 200 + 40 >= 230, but stops at one starting
		// at (250, 300).
		for (; i < nodes.size(); i++) {
			PointF end = startNode.getTextEndLeftBottom();
			SpannedTextNode node =(SpannedTextNode) nodes.get(i);
			PointF start = node.getTextStartLeftBottom();
			// 该处定义了两个文字节点是否会发生合并的逻辑
			if(Helper.smaller(start.y,end.y,TOLERATE)
					|| Helper.equals(start.y, end.y, TOLERATE)
					&& end.x + RELETE_SPAN >= start.x){
				removePassedNodes.add(node);
				mergetText.append(node.getSpannedText());
			}else{
				break;
			}
		}
		
		// The merged text is set again and remeasured so that the node's bounds cover the absorbed
		// text.
		startNode.setSpanText(mergetText);
		textLayer.measureLayout(startNode);
	}
	
	private static final float RELETE_SPAN = 40;
	@Override
	public void insert(final SpannedTextNode node) {
		SpannedText text = node.getSpannedText();
		// Empty text creates no node and no undo entry.
		if(text == null || text.length() == 0){
			return;
		}

		final List<GraphicsNode> removeNodes = new ArrayList<GraphicsNode>();
		// Must run before the runnables are built, since they capture removeNodes as filled here.
		adjustTextNodeChange(node, removeNodes);

		Runnable executeRunnable = new Runnable() {
			public void run() {
				mCanvas.getInk().updateShapeNode(node, InkObject.ADD_ACTION);
				mCanvas.getInk().updateShapeNodes(removeNodes, InkObject.DELETE_ACTION);				
			}
		};
		Runnable undoRunnable = new Runnable() {
			public void run() {
				mCanvas.getInk().updateShapeNode(node, InkObject.DELETE_ACTION);
				mCanvas.getInk().updateShapeNodes(removeNodes, InkObject.ADD_ACTION);				
			}
		};
		// The element set lists every node the action touches: the new node and each node merged
		// into it.
		HashSet<GraphicsNode> elements = new HashSet<GraphicsNode>();
		elements.add(node);
		elements.addAll(removeNodes);
		UndoRedoAction uAction = ShapeToolkit.getUndoRedoAction("",executeRunnable, undoRunnable,elements);
		UndoRedoActionList actionList =
			new UndoRedoActionList("", false);
		actionList.add(uAction);
		mCanvas.getUndoRedo().addActionList(actionList, false);
	}
	
	@Override
	public SpannedTextNode update(final SpannedTextNode node, final SpannedText newText) {
		SpannedText text = node.getSpannedText();
		// Text that trims to nothing turns the update into a deletion of the whole node.
		if(text == null || newText.trim().length() == 0){
			delete(node, 0, text.length());
			return node;
		}
		// The old bounds are copied and invalidated now, because the node's bounds change once the
		// new text is set.
		final RectF dirtyArea = new RectF(node.getGlobalBounds());
		mCanvas.invalidate(dirtyArea);
		
		// The trimmed old text is kept for undo, which restores it in place of the new text.
		final SpannedText oldText = node.getSpannedText().trim();
		node.setSpanText(newText);
		
		// 如果有与当前 Text  合并的情况!就需要进行事件的 undo redo 追踪
		final List<GraphicsNode> removeNodes = new ArrayList<GraphicsNode>();
		adjustTextNodeChange(node, removeNodes);

		// Ascent is captured once so that undo and redo pad their repaint area above and below by
		// the same amount.
		final float ascent = getAscent();
		
		Runnable executeRunnable = new Runnable() {
			public void run() {
				RootGraphicsNode root = node.getRoot();
				// Execute applies the change only while the node is still attached to a root.
				if(root != null){
					root.invalidate(dirtyArea);
					mCanvas.getInk().updateShapeNode(node, InkObject.MODIFIED_ACTION);
					mCanvas.getInk().updateShapeNodes(removeNodes, InkObject.DELETE_ACTION);
				}
			}
		};
		
		Runnable undoRunnable = new Runnable() {
			public void run() {
				node.setSpanText(oldText);
				RectF dirty = node.getGeometryBounds();
				mCanvas.invalidate(dirty.left, dirty.top - ascent, dirty.right, dirty.bottom + ascent);
				mCanvas.getInk().updateShapeNode(node, InkObject.MODIFIED_ACTION);
				mCanvas.getInk().updateShapeNodes(removeNodes, InkObject.ADD_ACTION);
				
				// Clears the caret position after undo, since the text it was placed against has
				// changed.
				getPenInputCaret().setNullPostion();
			}
		};
		
		Runnable redoRunnable = new Runnable() {
			public void run() {
				SpannedText trimText = newText.trim();
				node.setSpanText(trimText);
				RectF dirty = node.getGeometryBounds();
				mCanvas.invalidate(dirty.left, dirty.top - ascent, dirty.right, dirty.bottom + ascent);
				mCanvas.getInk().updateShapeNode(node, InkObject.MODIFIED_ACTION);
				mCanvas.getInk().updateShapeNodes(removeNodes, InkObject.DELETE_ACTION);

				getPenInputCaret().setNullPostion();
			}
		};
		HashSet<GraphicsNode> elements = new HashSet<GraphicsNode>();
		elements.add(node);
		elements.addAll(removeNodes);
		UndoRedoAction uAction = ShapeToolkit.getUndoRedoAction("",
				executeRunnable, undoRunnable, redoRunnable,elements);
		UndoRedoActionList actionList =
			new UndoRedoActionList("", false);
		actionList.add(uAction);
		mCanvas.getUndoRedo().addActionList(actionList, false);
		
		return node;
	}
	
	@Override
	public void delete(final SpannedTextNode node) {
		SpannedText text = node.getSpannedText();
		final RectF dirty = node.getGeometryBounds();
		node.invalidate();
		mCanvas.invalidate(dirty);
		
		// Trimmed text is set on the node before the delete action, so undo brings back the
		// trimmed version.
		final SpannedText trimText = text.trim();
		
		if(trimText != text){
			node.setSpanText(trimText);
		}
		// delete node , actually hide the node
		
		Runnable executeRunnable = new Runnable() {
			public void run() {
				mCanvas.getInk().updateShapeNode(node, InkObject.DELETE_ACTION);	
			}
		};
		
		Runnable undoRunnable = new Runnable() {
			public void run() {
				mCanvas.getInk().updateShapeNode(node, InkObject.ADD_ACTION);
			}
		};
		HashSet<GraphicsNode> elements = new HashSet<GraphicsNode>();
		elements.add(node);
		UndoRedoAction uAction = ShapeToolkit.getUndoRedoAction("",
				executeRunnable, undoRunnable,elements);
		UndoRedoActionList actionList =
			new UndoRedoActionList("", false);
		actionList.add(uAction);
		mCanvas.getUndoRedo().addActionList(actionList, false);
	}
	
	@Override 
	public void delete(final SpannedTextNode node, int start, int end) {
		SpannedText text = node.getSpannedText();
		int len = text.length();
		if(end <= 0 || (start <= 0 && end >= len)){
			delete(node);
		}else if(start < end){
			SpannedText newText = node.getSpannedText().clone();
			for(int i = start;i < end;i++){
				// Characters already marked keep their existing span.
				if(newText.charAt(i) != '\u007f'){
					newText.replace(i, i + 1, "\u007f");
					Span.DumpSpan dump = new Span.DumpSpan(node.getAscent());
					newText.setSpan(dump, i, i + 1, 33);
				}
			}
			update(node, newText);
		}
	}

	@Override
	public SpannedTextNode erase(float x, float y) {
		mTmpPointF.x = x;
		mTmpPointF.y = y;

		SpannedTextNode node = getSpannedTextNode(mTmpPointF); 
		if(node != null){
			int i = getOffset(node, mTmpPointF, false);
			if(i > -1){
				SpannedText text = node.getSpannedText();
				char c = text.charAt(i);
				if(c != '\u007f'){
					text = text.clone();
					text.replace(i, i + 1, "\u007f");
					Span.DumpSpan dump = new Span.DumpSpan(node.getAscent());
					text.setSpan(dump, i, i + 1, 33);
					return update(node, text);
				}
			}
		}
		return null;
	}

	@Override
	public void showSelection(PointF begin, PointF end) {
		
		
	}

	@Override
	public void showInsertion(SpannedTextNode node, int offset) {
		
		
	}

}
