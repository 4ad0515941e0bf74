/*
 * Drives selection in the ink editor through three input paths: a side-key zone gesture
 * (handleSelectionZone), a tap (setSelection), and a press-and-drag made of repeated doAction
 * calls ended by validateAction. All of them update one shared set of selected nodes. A single
 * selected node is handled by its shape module from ShapeToolkit, while several nodes go to the
 * optional SelectionManager, and the set only grows past one node when that manager is set. Each
 * change of the set is announced to listeners as a copy, and refreshSelection rebuilds every
 * handle drawable from scratch after each change. The gesture state (mPressed, mAction,
 * mCurrentSelectionItem) lives only between a press and validateAction or clearSelection.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.DashPathEffect;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.eink.util.Helper;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.widget.inkBrowser.InkBrowser;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.canvas.ShapeCanvasPainter;
import com.elnovex.widget.inkEditor.shapes.AbstractShape;
import com.elnovex.widget.inkEditor.shapes.ShapeToolkit;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * The centre of the editor. It installs the touch listener of its InkCanvas, keeps the selected
 * nodes with their handles (SelectionItem, on paint layer 3), and turns pen gestures into drawing
 * actions of the current shape, zone selection, and the move, resize, rotate and delete actions of
 * the selected nodes.
 * <p>
 * Sub modes: 0 the pen draws with the drawing shape; 1 a release selects the node under it; 2
 * nodes are selected and a drag on them or on a handle acts on them.
 */
public class Selection {

	/** The 10x10 square that the dashed zone painter scales to its bounds. */
	static final Path ZONE_GHOST_SHAPE = new Path();

	/**
	 * Side of the square template. It is reused as the tap tolerance, so a drag of up to 10 units
	 * on both axes still counts as a tap.
	 */
	private static final int ZONE_GHOST_TEMPLATE_WIDTH = 10;

	static {
		// Traces the square from the origin and back to it, so setShapeBounds can stretch it over
		// any dragged rectangle.
		ZONE_GHOST_SHAPE.moveTo(0, 0);
		ZONE_GHOST_SHAPE.lineTo(0, ZONE_GHOST_TEMPLATE_WIDTH);
		ZONE_GHOST_SHAPE.lineTo(ZONE_GHOST_TEMPLATE_WIDTH, ZONE_GHOST_TEMPLATE_WIDTH);
		ZONE_GHOST_SHAPE.lineTo(ZONE_GHOST_TEMPLATE_WIDTH, 0);
		ZONE_GHOST_SHAPE.lineTo(0, 0);
	}

	/**
	 * Dashes of 5 units on and 5 off, starting at phase 0, give the zone its dashed outline.
	 */
	private static final DashPathEffect ZONE_GHOST_PATH_EFFECT = new DashPathEffect(new float[] { 5, 5 }, 0);

	/** A zone drag shorter than this on both axes is a tap. */
	private static final int SELECTION_ZONE_MIN_DISTANCE = ZONE_GHOST_TEMPLATE_WIDTH;

	// what the pen went down on in the selected sub mode
	private static final int ACTION_NONE = 0;
	/**
	 * ACTION_TRANSLATE moves the selected nodes; ACTION_ITEM acts through the pressed handle.
	 */
	private static final int ACTION_TRANSLATE = 1;
	private static final int ACTION_ITEM = 2;

	/**
	 * The canvas that supplies the ink, browser, inverse view matrix and undo stack, and on which
	 * handles and the zone box are painted. It is package-private, so other classes of the package
	 * can read it.
	 */
	final InkCanvas svgCanvas;

	/**
	 * Becomes 0 in clearSelection and 2 when handleSelection changes the set; other values come
	 * only from setSelectionSubMode. Nothing in this class reads it.
	 */
	int mSelectionSubMode = 0;

	/**
	 * Index into the handle levels of the selected shape or manager. It returns to 0 whenever the
	 * selected set changes or is cleared.
	 */
	int mSelectionLevel = 0;

	private final SelectionResource mSelectionResource = new SelectionResource();

	private final SelectionFilter mSelectionFilter;

	private final SelectionListener mSelectionListener;

	/**
	 * Optional. While it is null, at most one node can be selected and every multi-node branch
	 * does nothing.
	 */
	private SelectionManager mMultiSelectionManager;

	private final ArrayList<SelectionChangedListener> mSelectionChangedListeners = new ArrayList<SelectionChangedListener>();

	/**
	 * The selected nodes; this set holds more than one node only when a multi-selection manager is
	 * set.
	 */
	private final HashSet<GraphicsNode> mSelectedNodes = new HashSet<GraphicsNode>();

	/**
	 * The handles currently registered as paint listeners on the canvas; removeSelectionItems
	 * unregisters exactly these.
	 */
	private final HashSet<SelectionItem> mSelectionItems = new HashSet<SelectionItem>();

	/**
	 * The handle hit by the press of the current gesture. It is null when the press hit none or
	 * nothing was selected.
	 */
	private SelectionItem mCurrentSelectionItem;

	/**
	 * True from the first doAction of a gesture until validateAction, which is how doAction tells
	 * the press from a drag.
	 */
	private boolean mPressed = false;

	private int mAction = ACTION_NONE;

	private boolean mTextBoxEditable = true;

	/** where the pen went down, in view and in document coordinates */
	private final PointF mFirstScreenPoint = new PointF();
	private final PointF mFirstPoint = new PointF();

	private final ShapeCanvasPainter mSelectionZonePainter;

	/**
	 * The SelectionListener is registered on the canvas immediately, and the zone painter is given
	 * the 10 by 10 template and the dashed effect once for all later zones.
	 */
	public Selection(InkCanvas canvas) {
		svgCanvas = canvas;
		mSelectionFilter = new SelectionFilter(this);
		mSelectionListener = new SelectionListener(this);
		svgCanvas.setSelectionListener(mSelectionListener);

		mSelectionZonePainter = new ShapeCanvasPainter();
		mSelectionZonePainter.getPaint().setPathEffect(ZONE_GHOST_PATH_EFFECT);
		mSelectionZonePainter.setShape(ZONE_GHOST_SHAPE, 0, 0, ZONE_GHOST_TEMPLATE_WIDTH,
				ZONE_GHOST_TEMPLATE_WIDTH);
	}

	public SelectionFilter getSelectionFilter() {
		return mSelectionFilter;
	}

	public SelectionResource getSelectionResource() {
		return mSelectionResource;
	}

	public void setEraserMode(boolean modeEraser) {
		mSelectionListener.setEraserMode(modeEraser);
	}

	public void setSideKey(boolean sideKeyEnable) {
		mSelectionListener.setSideKey(sideKeyEnable);
	}

	public void setMultiSelectionManager(SelectionManager manager) {
		mMultiSelectionManager = manager;
	}

	public void addSelectionChangedListener(SelectionChangedListener listener) {
		// Null and an already added listener are ignored, so each listener hears each change once.
		if (listener != null && !mSelectionChangedListeners.contains(listener)) {
			mSelectionChangedListeners.add(listener);
		}
	}

	public void setSelectionSubMode(int subMode) {
		mSelectionSubMode = subMode;
	}

	/**
	 * A new drawing shape or mode ends the selection.
	 */
	public void selectionModeChanged() {
		clearSelection();
	}

	public int getSelectionSize() {
		return mSelectedNodes.size();
	}

	/**
	 * When text boxes are not editable they are not selected, so their editor does not open.
	 */
	public void setTextBoxEditable(boolean editable) {
		mTextBoxEditable = editable;
		if (!editable) {
			// Any selected text box clears the whole selection, not only that node. The break is
			// needed because clearSelection empties the set this loop is iterating.
			for (GraphicsNode node : mSelectedNodes) {
				if (node.getNodeType() == GraphicsNode.TYPE_TEXT_BOX) {
					clearSelection();
					break;
				}
			}
		}
	}

	// ----- pen input

	public boolean hoveringAction(MotionEvent evt) {
		AbstractShape shape = getDrawingShape();
		// Without a drawing shape, the hover is reported as not handled.
		return shape != null && shape.notifyHoveringAction(evt);
	}

	/**
	 * Hands the event to the current drawing shape.
	 * 
	 * @param actionId one of AbstractShape.DRAWING_*
	 */
	public boolean drawingAction(MotionEvent evt, int actionId) {
		AbstractShape shape = getDrawingShape();
		if (shape == null) {
			return false;
		}
		return shape.notifyDrawingAction(evt, actionId);
	}

	private AbstractShape getDrawingShape() {
		// The drawing shape comes from the ink context's own selection manager, not from
		// mMultiSelectionManager.
		return svgCanvas.getInkContext().getSelectionManager().getDrawingShape();
	}

	/**
	 * A zone dragged with the side key: a dashed box follows the pen and, on release, the nodes
	 * mostly inside it are selected; a tap selects the node under the pen.
	 */
	public void handleSelectionZone(float x, float y, int action, boolean multiSelection) {
		switch (action) {
		// Only the down point is stored. The zone always runs from it to the current point, in
		// view coordinates.
		case MotionEvent.ACTION_DOWN:
			mFirstScreenPoint.set(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves within the tap tolerance draw no box.
			if (!isClick(x, y)) {
				svgCanvas.addLayerPaintListener(InkCanvas.SELECTION_LAYER, mSelectionZonePainter);
				// Invalidating both before and after changing the bounds repaints the old box and
				// the new one, so no dashed trace is left behind.
				mSelectionZonePainter.invalidateSelf();
				mSelectionZonePainter.setShapeBounds(Helper.getComputedRectangle(mFirstScreenPoint.x,
						mFirstScreenPoint.y, x, y));
				mSelectionZonePainter.invalidateSelf();
			}
			break;
		case MotionEvent.ACTION_UP:
			// The painter is removed on every release, whether or not a box was drawn.
			svgCanvas.removePaintListener(mSelectionZonePainter);
			if (!isClick(x, y)) {
				InkBrowser browser = svgCanvas.getSvgBrowser();
				RectF zone = Helper.getComputedRectangle(mFirstScreenPoint.x, mFirstScreenPoint.y, x, y);
				// The zone reaches the browser in view coordinates, like mFirstScreenPoint and the
				// event points.
				handleSelection(browser.getShapeNodes(zone), multiSelection);
			} else {
				// A tap selects by point. For example, down at (100, 100) and up at (108, 95)
				// differ by 8 and 5, both within 10.
				setSelection(x, y, multiSelection);
			}
			break;
		}
	}

	private boolean isClick(float x, float y) {
		// The test is inclusive on both axes: a drag of exactly 10 along one axis is still a tap,
		// and 11 is not.
		return Math.abs(x - mFirstScreenPoint.x) <= SELECTION_ZONE_MIN_DISTANCE
				&& Math.abs(y - mFirstScreenPoint.y) <= SELECTION_ZONE_MIN_DISTANCE;
	}

	/**
	 * Selects the node under the view point; a node that is already the selection goes to its
	 * next selection level, and a point on no node clears the selection.
	 */
	public void setSelection(float x, float y, boolean multiSelection) {
		// A tap ends any press-and-drag gesture that was in progress.
		mPressed = false;
		mAction = ACTION_NONE;
		GraphicsNode node = getSelectableNode(x, y);
		if (node == null) {
			clearSelection();
		} else if (mSelectedNodes.size() == 1 && mSelectedNodes.contains(node)) {
			// Tapping the only selected node cycles its handle level instead of selecting it
			// again.
			mSelectionLevel = getNextSelectionLevel();
			refreshSelection(true);
		} else {
			// Replaces or extends the selection and notifies listeners. The handles are then
			// rebuilt even if the set did not change.
			handleSelection(node, multiSelection, true);
			refreshSelection(true);
		}
	}

	private GraphicsNode getSelectableNode(float x, float y) {
		InkBrowser browser = svgCanvas.getSvgBrowser();
		// Before the browser is ready nothing is selectable, so a tap then clears the selection.
		if (browser == null || !browser.isReady()) {
			return null;
		}
		GraphicsNode node = browser.getShapeNode(new PointF(x, y));
		return isSelectable(node) ? node : null;
	}

	/** Only nodes that a registered shape module handles can be selected. */
	private boolean isSelectable(GraphicsNode node) {
		if (node == null || !node.isVisible()) {
			return false;
		}
		if (node.getNodeType() == GraphicsNode.TYPE_TEXT_BOX && !mTextBoxEditable) {
			return false;
		}
		// A node without a shape module is skipped, since nothing could supply its handles or
		// actions.
		return ShapeToolkit.getShapeModule(svgCanvas.getInkContext(), node) != null;
	}

	/**
	 * Adds the node to the selection (with a multi-selection manager and multiSelection) or makes
	 * it the selection; the caller refreshes the handles.
	 * 
	 * @param fireEvent whether the selection listeners are told of a change
	 */
	public void handleSelection(GraphicsNode node, boolean multiSelection, boolean fireEvent) {
		// This repeats the text box rule of isSelectable because this public method also accepts
		// nodes that were never filtered.
		if (node == null || (node.getNodeType() == GraphicsNode.TYPE_TEXT_BOX && !mTextBoxEditable)) {
			return;
		}
		boolean changed;
		if (multiSelection && mMultiSelectionManager != null) {
			// Set.add returns false for a node that is already selected, so adding it again fires
			// nothing.
			changed = mSelectedNodes.add(node);
		} else if (mSelectedNodes.size() == 1 && mSelectedNodes.contains(node)) {
			// Selecting the sole selected node again is not a change, so its level is kept.
			changed = false;
		} else {
			mSelectedNodes.clear();
			mSelectedNodes.add(node);
			changed = true;
		}
		if (changed) {
			// A changed set starts again at level 0 and enters sub mode 2.
			mSelectionLevel = 0;
			mSelectionSubMode = 2;
			if (fireEvent) {
				fireSelectionChanged();
			}
		}
	}

	/**
	 * Selects the selectable nodes of the collection; without a multi-selection manager only the
	 * first of them.
	 */
	private void handleSelection(Collection<GraphicsNode> nodes, boolean multiSelection) {
		// While first is true, the next node replaces the selection instead of joining it. With a
		// manager and multiSelection false, nodes A, B and C make A the selection, then add B and
		// C. With multiSelection true, all three join the current selection. Without a manager,
		// only A is selected.
		boolean first = !multiSelection || mMultiSelectionManager == null;
		for (GraphicsNode node : nodes) {
			if (!isSelectable(node)) {
				continue;
			}
			// fireEvent is false here, so listeners hear one change for the whole batch, fired
			// below.
			handleSelection(node, !first, false);
			if (mMultiSelectionManager == null) {
				break;
			}
			first = false;
		}
		// The set can only be empty here if it was empty before and no node was selectable.
		// clearSelection then just resets the gesture state and handles, without firing.
		if (mSelectedNodes.isEmpty()) {
			clearSelection();
		} else {
			// This fires even when no node was added, for example when all of them were already
			// selected.
			fireSelectionChanged();
			refreshSelection(true);
		}
	}

	/**
	 * Selects every stroke of the ink, or clears the selection.
	 */
	public void setStrokesSelected(boolean selected) {
		Strokes all = svgCanvas.getInk() == null ? null : svgCanvas.getInk().getStrokes();
		if (!selected || all == null) {
			clearSelection();
			return;
		}
		ArrayList<GraphicsNode> strokes = new ArrayList<GraphicsNode>();
		for (Stroke stroke : all.getStrokeData()) {
			// The cast requires every stroke of the ink to also be a GraphicsNode.
			strokes.add((GraphicsNode) stroke);
		}
		// With multiSelection true, the strokes join the current selection when a manager is set;
		// without one, only the first selectable stroke is selected.
		handleSelection(strokes, true);
	}

	public void clearSelection() {
		// Gesture state and sub mode are reset first. Listeners are told only when something was
		// actually deselected, so clearing an empty selection is silent.
		mPressed = false;
		mAction = ACTION_NONE;
		mCurrentSelectionItem = null;
		mSelectionLevel = 0;
		mSelectionSubMode = 0;
		removeSelectionItems();
		if (!mSelectedNodes.isEmpty()) {
			mSelectedNodes.clear();
			fireSelectionChanged();
		}
	}

	private void fireSelectionChanged() {
		// Listeners get a copy of the set, and the loop walks a copy of the list. A listener may
		// therefore change the selection or register another listener during its call without
		// breaking this iteration.
		HashSet<GraphicsNode> nodes = new HashSet<GraphicsNode>(mSelectedNodes);
		for (SelectionChangedListener l : new ArrayList<SelectionChangedListener>(mSelectionChangedListeners)) {
			l.selectionChanged(nodes);
		}
	}

	private int getNextSelectionLevel() {
		if (mSelectedNodes.size() > 1) {
			// With several nodes, the manager decides the next level; without a manager the level
			// stays 0.
			return mMultiSelectionManager == null ? 0
					: mMultiSelectionManager.getNextSelectionLevel(mSelectedNodes);
		}
		AbstractShape shape = getSelectedShape();
		int count = shape == null ? 0 : shape.getLevelCount();
		// Cycles through the shape's levels: with 3 levels, 0 goes to 1, 1 goes to 2 and 2 goes
		// back to 0. A shape with 0 or 1 level stays at 0.
		return count > 1 ? (mSelectionLevel + 1) % count : 0;
	}

	/** The shape module of a single selected node, or null. */
	private AbstractShape getSelectedShape() {
		if (mSelectedNodes.size() != 1) {
			return null;
		}
		return ShapeToolkit.getShapeModule(svgCanvas.getInkContext(), mSelectedNodes.iterator().next());
	}

	// ----- handles

	/**
	 * Rebuilds the handles of the selected nodes, so they follow the nodes and the view transform.
	 * 
	 * @param repaint whether the area of the selected nodes is repainted too
	 */
	public void refreshSelection(boolean repaint) {
		// All handles are removed first, so each call rebuilds them for the current nodes and
		// level. An empty selection ends with no handles.
		removeSelectionItems();
		if (mSelectedNodes.isEmpty()) {
			return;
		}
		HashSet<SelectionItem> items = null;
		if (mSelectedNodes.size() > 1) {
			if (mMultiSelectionManager != null) {
				items = mMultiSelectionManager.getSelectionItems(svgCanvas, mSelectedNodes, mSelectionLevel);
			}
		} else {
			AbstractShape shape = getSelectedShape();
			if (shape != null) {
				items = shape.getSelectionItems(mSelectedNodes, mSelectionLevel);
			}
		}
		if (items != null) {
			for (SelectionItem item : items) {
				mSelectionItems.add(item);
				// Each handle drawable is painted on the top layer of the canvas and tracked in
				// mSelectionItems, so removeSelectionItems can take it off again.
				svgCanvas.addLayerPaintListener(InkCanvas.TOP_LAYER, item.getDrawable());
			}
		}
		if (repaint) {
			for (GraphicsNode node : mSelectedNodes) {
				RectF r = ShapeToolkit.getNodeBounds(node);
				// A node without bounds is not repainted. Otherwise the area passed to invalidate
				// comes from the getNodeBounds overload that takes the canvas.
				if (r != null) {
					svgCanvas.invalidate(ShapeToolkit.getNodeBounds(svgCanvas, node));
				}
			}
		}
	}

	private void removeSelectionItems() {
		for (SelectionItem item : mSelectionItems) {
			svgCanvas.removePaintListener(item.getDrawable());
		}
		mSelectionItems.clear();
	}

	/**
	 * The handle under the view point; a corner handle wins over the outline around the nodes.
	 */
	public SelectionItem getSelectionItem(float x, float y) {
		// The hash set has no order, so corner handles are preferred explicitly. The first hit
		// that is not AROUND returns at once, and an AROUND hit is kept only as a fallback.
		SelectionItem around = null;
		for (SelectionItem item : mSelectionItems) {
			if (item.intersectsItem(x, y)) {
				if (item.mPosition != SelectionItem.AROUND) {
					return item;
				}
				around = item;
			}
		}
		return around;
	}

	/** The handle the pen went down on in the current gesture, or null. */
	public SelectionItem getCurrentSelectionItem() {
		return mCurrentSelectionItem;
	}

	// ----- actions on the selected nodes

	/**
	 * Called with each press and drag of the pen in a selecting sub mode: the press picks what
	 * the gesture acts on (a handle, or the selected nodes themselves to move them), each drag
	 * shows the action.
	 */
	public void doAction(float x, float y) {
		// Every call converts the view point to document coordinates through the inverse matrix of
		// the canvas.
		PointF point = toDocument(x, y);
		// The first call of a gesture only records the press: both start points, the handle that
		// was hit and the action. It draws nothing.
		if (!mPressed) {
			mPressed = true;
			mFirstScreenPoint.set(x, y);
			mFirstPoint.set(point);
			mAction = ACTION_NONE;
			mCurrentSelectionItem = getSelectionItem(x, y);
			if (mSelectedNodes.isEmpty()) {
				// With nothing selected, a hit handle is ignored and the action stays NONE, so
				// later drags do nothing.
				mCurrentSelectionItem = null;
			} else if (mCurrentSelectionItem != null && mCurrentSelectionItem.mPosition != SelectionItem.AROUND) {
				// A handle other than the AROUND outline starts a handle action and shows as
				// pressed.
				mAction = ACTION_ITEM;
				mCurrentSelectionItem.setPressDownStatus(true);
			} else if (mCurrentSelectionItem != null || mSelectedNodes.contains(getSelectableNode(x, y))) {
				// A hit on the AROUND outline, or a press on a selected node, moves the selection.
				// A press anywhere else leaves ACTION_NONE, and contains(null) simply returns
				// false.
				mAction = ACTION_TRANSLATE;
			}
			return;
		}
		// Each drag passes the press point and the current point, both in document coordinates.
		switch (mAction) {
		case ACTION_TRANSLATE:
			if (mSelectedNodes.size() > 1) {
				if (mMultiSelectionManager != null) {
					// The manager moves several nodes; for a single node, the shape's
					// showTranslateAction does it.
					mMultiSelectionManager.doTranslateAction(mSelectedNodes, mFirstPoint, point);
				}
			} else {
				AbstractShape shape = getSelectedShape();
				if (shape != null) {
					shape.showTranslateAction(mSelectedNodes, mFirstPoint, point);
				}
			}
			break;
		case ACTION_ITEM:
			// Handles other than the transform ones do nothing while dragged.
			if (!isTransformItem(mCurrentSelectionItem)) {
				break;
			}
			if (mSelectedNodes.size() > 1) {
				if (mMultiSelectionManager != null) {
					mMultiSelectionManager.doAction(mSelectedNodes, mFirstPoint, point, mCurrentSelectionItem);
				}
			} else {
				AbstractShape shape = getSelectedShape();
				if (shape != null) {
					shape.showAction(mSelectionLevel, mSelectedNodes, mCurrentSelectionItem, mFirstPoint, point);
				}
			}
			break;
		}
	}

	/** Handles at positions 4, 5 and 6 translate, resize and rotate. */
	private static boolean isTransformItem(SelectionItem item) {
		return item.mPosition == SelectionItem.NORTH_EAST || item.mPosition == SelectionItem.SOUTH_EAST
				|| item.mPosition == SelectionItem.SOUTH_WEST;
	}

	/**
	 * Ends the gesture at the view point and commits its action as an undo step.
	 * 
	 * @return false if the gesture did not start on the selection
	 */
	public boolean validateAction(float x, float y) {
		// The state is read and reset before anything else, so even an early return leaves no
		// gesture pending.
		boolean pressed = mPressed;
		int action = mAction;
		mPressed = false;
		mAction = ACTION_NONE;
		if (!pressed || action == ACTION_NONE) {
			// A release without a press, or after a press that hit nothing of the selection, is
			// reported as unhandled.
			return false;
		}
		PointF point = toDocument(x, y);
		UndoRedoAction undoRedoAction = null;
		if (action == ACTION_TRANSLATE) {
			if (mSelectedNodes.size() > 1) {
				if (mMultiSelectionManager != null) {
					mMultiSelectionManager.validateTranslateAction(mSelectedNodes, mFirstPoint, point);
				}
			} else {
				AbstractShape shape = getSelectedShape();
				if (shape != null) {
					// Only the single-node shape path produces an UndoRedoAction for this method
					// to record.
					undoRedoAction = shape.validateTranslateAction(mSelectedNodes, mFirstPoint, point);
				}
			}
		} else {
			SelectionItem item = mCurrentSelectionItem;
			// The item is non-null here, because ACTION_ITEM is only set when a handle was hit.
			// Its pressed look is cleared even for handles that are not transform handles.
			item.setPressDownStatus(false);
			if (isTransformItem(item)) {
				if (mSelectedNodes.size() > 1) {
					if (mMultiSelectionManager != null) {
						mMultiSelectionManager.validateAction(mSelectedNodes, mFirstPoint, point, item);
					}
				} else {
					AbstractShape shape = getSelectedShape();
					if (shape != null) {
						undoRedoAction = shape.validateAction(mSelectionLevel, mSelectedNodes, item, mFirstPoint, point);
					}
				}
			}
		}
		if (undoRedoAction != null) {
			// The single action is wrapped in its own list, named after the action, so it undoes
			// as one step.
			UndoRedoActionList list = new UndoRedoActionList(undoRedoAction.getName(), false);
			list.add(undoRedoAction);
			svgCanvas.getUndoRedo().addActionList(list, false);
		}
		// Handles are rebuilt at the nodes' new place even when no undo step was recorded.
		refreshSelection(true);
		// The nodes are selected again where they now are, so a shape that edits them in place
		// (the text box editor) follows them.
		if (action == ACTION_TRANSLATE || isTransformItem(mCurrentSelectionItem)) {
			fireSelectionChanged();
		}
		return true;
	}

	/**
	 * Deletes the selected nodes as one undo step.
	 */
	public void erasingSelections() {
		if (mSelectedNodes.isEmpty()) {
			return;
		}
		// The nodes are copied before clearSelection empties the set, and both runnables keep this
		// copy for every redo and undo.
		final ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>(mSelectedNodes);
		clearSelection();
		// Nothing here deletes directly. Deleting is the execute runnable and restoring with
		// ADD_ACTION is the undo runnable, both handed to the undo step.
		Runnable executeRunnable = new Runnable() {
			public void run() {
				svgCanvas.getInk().updateShapeNodes(nodes, InkObject.DELETE_ACTION);
			}
		};
		Runnable undoRunnable = new Runnable() {
			public void run() {
				svgCanvas.getInk().updateShapeNodes(nodes, InkObject.ADD_ACTION);
			}
		};
		UndoRedoAction action = ShapeToolkit.getUndoRedoAction("", executeRunnable, undoRunnable,
				new HashSet<GraphicsNode>(nodes));
		UndoRedoActionList list = new UndoRedoActionList("", false);
		list.add(action);
		svgCanvas.getUndoRedo().addActionList(list, false);
	}

	private PointF toDocument(float x, float y) {
		// A new point is returned on each call, so callers may keep or change it; mFirstPoint
		// copies it with set.
		PointF p = new PointF(x, y);
		Helper.transform(svgCanvas.mInvertMatrix, p, p);
		return p;
	}
}
