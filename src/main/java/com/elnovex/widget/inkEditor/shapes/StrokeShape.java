/*
 * Turns pen motion events into ink strokes on an InkCanvas, and erases stroke nodes that the
 * eraser path crosses. On a drawing down event, a HandwritingEventListener from the InkContext
 * decides whether the live StrokePainter records and shows the stroke. When that listener is
 * absent or returns 0, the overridable onStrokeStart, onPenMove and onStrokeEnd hooks decide
 * instead. On up, the points gathered in the shared StrokesFactory become a StrokeImpl mapped back
 * through the canvas inverse matrix. That stroke is either inserted at once or held in
 * PendingStrokes and drawn on the top layer. Erasing deletes intersecting stroke nodes through an
 * undoable action list.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.pennable.content.ink.impl.StrokesImpl;
import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.ColorManager;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.OptionsManager;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.selection.SelectionItem;
import com.elnovex.widget.inkEditor.selection.SelectionResource;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.ArrayList;
import java.util.HashSet;

public class StrokeShape extends AbstractShape {
	public static final String ID = "StrokeShape";
	/**
	 * Shared by StrokePainter, which collects and draws points, and by the up branch, which reads
	 * its outline, width and stroke data; only StrokePainter.reset rewinds it.
	 */
	protected StrokesFactory sf = new StrokesFactory();
	protected int mColor;
	protected float mStrokeWidth;

	protected ColorManager mColorManager;
	protected OptionsManager mOptionsManager;

	/**
	 * True from a drawing down event until up; resetEdit uses it to finish an open stroke before
	 * dropping pending strokes.
	 */
	protected boolean onWritting = false;
	protected PendingStrokes mPendingStrokes = new PendingStrokes();
	
	protected StrokePainter mStrokePainter;
	
	/**
	 * Whether pen moves are still forwarded to dispatchPenMove; it is taken from bit 0x10 of the
	 * start result and then of each move result, so once a result lacks that bit no further moves
	 * of the gesture are dispatched.
	 */
	protected boolean mTrace = false;
	
	private RectF mTempRectF = new RectF();

	public StrokeShape(InkContext inkContext) {
		super(inkContext);		
		shapeModuleId = ID;
		mColorManager = inkContext.getColorManager();
		mOptionsManager = inkContext.getOptionsManager();
		
		sf.getPaint().setStyle(Paint.Style.FILL);
	}

	/*
	 * @see
	 * com.elnovex.widget.inkEditor.shapes.AbstractShape#isElementTypeSupported(
	 * com.elnovex.widget.inkBrowser.gvt.GraphicsNode)
	 */
	@Override
	public boolean isElementTypeSupported(GraphicsNode element) {
		// A null element, or any node that is not of stroke type, yields false.
		if ((element != null) && (element.getNodeType() == GraphicsNode.TYPE_STROKE)) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * @see
	 * com.elnovex.widget.inkEditor.shapes.AbstractShape#getLevelCount()
	 */
	@Override
	public int getLevelCount() {
		return 0;
	}

	/*
	 * @see
	 * com.elnovex.widget.inkEditor.shapes.AbstractShape#getSelectionItems(java
	 * .util.HashSet, int)
	 */
	@Override
	public HashSet<SelectionItem> getSelectionItems(
			HashSet<GraphicsNode> elements, int level) {
		// Only the first element of the set is used; an empty set makes next() throw
		// NoSuchElementException.
		GraphicsNode element = elements.iterator().next();
		RectF bounds = ShapeToolkit.getNodeGeometryBounds(mInkCanvas, element);
		SelectionResource resouces = mInkCanvas.getSelection()
				.getSelectionResource();
		return resouces.getSelectionItems(mInkCanvas, element, bounds);
	}

	/*
	 * @see
	 * com.elnovex.widget.inkEditor.shapes.AbstractShape#notifyDrawingAction(android
	 * .view.MotionEvent, int)
	 */
	
	@Override
	public boolean notifyDrawingAction(MotionEvent event, int action) {
		// Local copy of the painter; the down branch may create it lazily and store it back so
		// later moves see the same instance.
		StrokePainter painter = mStrokePainter;

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			onWritting = true;
			float x = event.getX();
			float y = event.getY();
			// A start result of exactly 1 leaves the painter untouched for this gesture; any other
			// value, such as the default 2, starts a new stroke at the down point.
			int originRet = dispatchStrokeStart(new PointF(x, y));
			if (originRet != 1) {
				if (painter == null) {
					painter = new StrokePainter();
					mStrokePainter = painter;
				}
				painter.init();
				painter.addPoint(x, y, event.getPressure(), event.getEventTime(), true);
			}
			// For example, a start result of 2 turns move tracing off, while 0x12 keeps it on.
			mTrace = (originRet & 0x10) != 0;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (painter != null && painter.mValid) {
				// Without tracing, 2 stands in as the move result; its 0x20 bit is clear, so the
				// painter stays visible.
				int originRet = 2;
				if (mTrace) {
					originRet = dispatchPenMove(event);
					mTrace = (originRet & 0x10) != 0;
				}
				// Historical samples batched into this event are added oldest first, before the
				// current sample, so the path follows the pen in time order.
				int n = event.getHistorySize();
				for (int i=0; i<n; i++) {
					painter.addPoint(event.getHistoricalX(i), event.getHistoricalY(i),
							event.getHistoricalPressure(i), event.getHistoricalEventTime(i), false);
				}
				painter.addPoint(event.getX(), event.getY(), event.getPressure(), event.getEventTime(),
						false);
				// Bit 0x20 of the move result hides the live stroke without repainting; otherwise
				// the painter is shown and only its dirty rectangle is invalidated.
				if ((originRet & 0x20) != 0) {
					painter.setVisible(false, false);
				} else {
					painter.setVisible(true, false);
					mInkCanvas.getPennableLayout().invalidate(painter.getDirtyRegion());
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			mTrace = false;
			onWritting = false;
			if (painter != null && painter.mValid) {
				
				sf.getOutlineInternal().computeBounds(mTempRectF, false);

				// Outlines with empty bounds, or covering at most one square pixel (for example 1
				// by 1), count as no stroke; handleNewStroke(null) still runs so the end hooks see
				// the pending strokes.
				if (!mTempRectF.isEmpty() && mTempRectF.width() * mTempRectF.height() > 1) {
					StrokeImpl node = new StrokeImpl(sf.getOutline());
					// Points were captured in view coordinates; the inverse matrix maps the node
					// into document space.
					node.setTransform(mInkCanvas.mInvertMatrix);
					node.setStrokeWidth(sf.getWidth());
					node.setStrokeColor(mColor);
					node.setStrokeData(sf.getStrokes(new Strokes()));
					handleNewStroke(node);
				} else {
					handleNewStroke(null);
				}

				// Rewinds the factory and detaches the painter from the draw layer, returning
				// true.
				return painter.reset();
			}
			break;
		}
		// Action code 6 sends the event to the eraser, which reads the event's own action to tell
		// down, move and up apart.
		case 6: {
			erasingStroke(event);
			break;
		}
		}
		return true;
	}

	
	/**
	 * Eraser path in view coordinates; erasePoint is the last accepted point and the restart point
	 * after each deletion pass.
	 */
	private Path mErasePath = new Path();
	private PointF erasePoint = new PointF();
	static final float ERASE_MIN_MOVE = 3f;
	
	/**
	 * erasing stroke by event
	 * @param evt
	 */
	protected void erasingStroke(MotionEvent evt) {
		Path path = mErasePath;
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float x = evt.getX();
			float y = evt.getY();
			path.moveTo(x, y);
			erasePoint.set(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			boolean autoErase = false;
			
			int n = evt.getHistorySize();
			for (int i=0; i<n; i++) {
				// The add call comes before || so that every sample is appended even after the
				// flag is set; the flag is true if any sample moved far enough.
				autoErase = addErasePoint(evt.getHistoricalX(i), evt.getHistoricalY(i)) || autoErase;
			}
			autoErase = addErasePoint(evt.getX(), evt.getY()) || autoErase;
			if (autoErase) {
				// The path is tested with the argument 5 as given, and the hits are filtered to
				// stroke nodes only.
				ArrayList <GraphicsNode> nodes = mInkCanvas.getSvgBrowser().getIntersectingNodes(path, 5);
				ArrayList <GraphicsNode> removeNodes = new ArrayList<GraphicsNode>();
				for (GraphicsNode shapeNode: nodes) {
					if (shapeNode.getNodeType() == GraphicsNode.TYPE_STROKE) {
						removeNodes.add(shapeNode);
					}
				}
				deleteShapeNodes(removeNodes);
				// The path is cut back to the latest point, so the next pass tests only new
				// movement and not the segments already erased.
				path.rewind();
				path.moveTo(erasePoint.x, erasePoint.y);
			}

			break;

		case MotionEvent.ACTION_UP:	
			path.rewind();			
			break;
		}
	}
	
	private boolean addErasePoint (float x , float y) {
		// Samples within ERASE_MIN_MOVE of the last point on both axes are dropped: a move of (2,
		// -2.5) returns false, while (3, 0) is added because 3 is not below 3.
		float xMove = x - erasePoint.x;
		float yMove = y - erasePoint.y;
		if (xMove < ERASE_MIN_MOVE && xMove > -ERASE_MIN_MOVE
				&& yMove < ERASE_MIN_MOVE && yMove > -ERASE_MIN_MOVE) {
			return false;
		}
		mErasePath.lineTo(x, y);
		erasePoint.set(x, y);
		return true;
	}

	private void deleteShapeNodes(ArrayList<GraphicsNode> nodes){
		// Null or empty lists return before anything is recorded, so no empty undo entry appears.
		if (nodes == null || nodes.size()==0)
			return;
		// The execute and undo runnables act on the same captured list: execute deletes the nodes,
		// and undo adds them back.
		Runnable executeRunnable = new Runnable() {
			public void run() {
				mInkCanvas.getInk().updateShapeNodes(nodes, InkObject.DELETE_ACTION);
			}
		};
		Runnable undoRunnable = new Runnable() {
			public void run() {
				mInkCanvas.getInk().updateShapeNodes(nodes, InkObject.ADD_ACTION);
			}
		};
		HashSet<GraphicsNode> elements = new HashSet<GraphicsNode>();
		elements.addAll(nodes);
		UndoRedoAction undoRedoAction = ShapeToolkit.getUndoRedoAction("", executeRunnable, undoRunnable, elements);
		UndoRedoActionList actionlist = new UndoRedoActionList("", false);
		actionlist.add(undoRedoAction);
		mInkCanvas.getUndoRedo().addActionList(actionlist, true);

	} 


	/*
	 * @see
	 * com.elnovex.widget.inkEditor.shapes.AbstractShape#notifyHoveringAction(android
	 * .view.MotionEvent)
	 */
	public boolean notifyHoveringAction(MotionEvent event) {
		return false;
	}
	
	public void resetEdit() {
		if (onWritting) {
			// The up branch never reads the event, so null is passed to close a stroke in
			// progress.
			notifyDrawingAction(null, MotionEvent.ACTION_UP);
		}
		mPendingStrokes.clear();
	}

	private int dispatchStrokeStart(PointF startPoint) {
		HandwritingEventListener l = mInkContext.getHandwritingEventListener();
		// The listener gets the first say; a result of 0 from it, or no listener, falls back to
		// the overridable hook.
		int originRet = 0;
		if (l != null) {
			originRet = l.onStrokeStart(mPendingStrokes, startPoint);
		}
		if (originRet == 0) {
			originRet = onStrokeStart(startPoint);
		}
		return originRet;
	}

	private int dispatchPenMove(MotionEvent event) {
		HandwritingEventListener l = mInkContext.getHandwritingEventListener();
		int originRet = 0;
		if (l != null) {
			originRet = l.onPenMove(event);
		}
		if (originRet == 0) {
			originRet = onPenMove(event);
		}
		return originRet;
	}

	private void handleNewStroke(StrokeImpl stroke) {
		if (stroke != null) {
			mPendingStrokes.addStroke(stroke);
		}

		HandwritingEventListener l = mInkContext.getHandwritingEventListener();
		int originRet = 0;
		if (l != null) {
			originRet = l.onStrokeEnd(mPendingStrokes);
		}
		if (originRet == 0) {
			originRet = onStrokeEnd(mPendingStrokes.getStrokes());
		}

		// A result of 2 keeps the pending strokes and shows them on the top layer; any other
		// result, such as 1 from the default onStrokeEnd, clears them and hides the overlay.
		if (originRet == 2) {
			mPendingStrokes.show();
		} else {
			mPendingStrokes.clear();
		}
	}

	protected int onStrokeStart(PointF startPoint) {
		// The default result starts the painter but leaves bit 0x10 clear, so moves are not
		// traced.
		return 2;
	}

	protected int onPenMove(MotionEvent event) {
		return 2;
	}

	protected int onStrokeEnd(com.elnovex.pennable.content.ink.Strokes strokes) {
		// Inserts every pending stroke as a shape element, casting each one to StrokeImpl, and
		// returns 1 so that handleNewStroke clears the pending set.
		for (Stroke stroke : strokes.getStrokeData()) {
			insertShapeElement((StrokeImpl) stroke);
		}
		return 1;
	}

	/**
	 * Holds strokes after a gesture and draws them on the canvas top layer while onShowCanvas is
	 * true; add and remove repaint only while the strokes are shown.
	 */
	protected class PendingStrokes implements HandwritingEventListener.PendingStrokes {
		private com.elnovex.pennable.content.ink.Strokes mStrokes = new StrokesImpl();
		private boolean onShowCanvas = false;

		public PendingStrokes() {
		}

		public void addStroke(Stroke stroke) {
			mStrokes.getStrokeData().add(stroke);
			if (onShowCanvas) {
				invalidaeItself();
			}
		}
		
		public void remove(com.elnovex.pennable.content.ink.Strokes remove) {
			mStrokes.getStrokeData().removeAll(remove.getStrokeData());
			if (onShowCanvas) {
				invalidaeItself();
			}
		}

		public void clear() {
			mStrokes.getStrokeData().clear();
			hide();
		}

		public com.elnovex.pennable.content.ink.Strokes getStrokes() {
			return mStrokes;
		}
		
		public int size() {
			return mStrokes.getStrokeData().size();
		}

		public void show() {
			if (!onShowCanvas) {
				mInkCanvas.addLayerPaintListener(InkCanvas.TOP_LAYER, mDrawable);
				onShowCanvas = true;
				invalidaeItself();
			}
		}

		public void hide() {
			if (onShowCanvas) {
				mInkCanvas.removePaintListener(InkCanvas.TOP_LAYER, mDrawable);
				onShowCanvas = false;
				invalidaeItself();
			}
		}

		private void invalidaeItself() {
			// The bounding box is in document space, so it is mapped through the view matrix
			// before its screen area is invalidated.
			RectF area = mStrokes.getBoundingBox();
			mInkCanvas.mViewMatrix.mapRect(area);
			mInkCanvas.invalidate(area);
		}

		private Drawable mDrawable = new Drawable() {
			public void draw(Canvas canvas) {
				for (Stroke stroke : mStrokes.getStrokeData()) {
					((StrokeImpl) stroke).viewPaint(canvas);
				}
			}
			public void setAlpha(int alpha) {
			}
			public void setColorFilter(ColorFilter cf) {
			}
			public int getOpacity() {
				return PixelFormat.TRANSLUCENT;
			}
		};
	}
	
	/**
	 * Live drawable on the draw layer; mValid marks an active stroke between init and reset, and
	 * mEmpty stays true until the factory reports a non-empty path.
	 */
	private final class StrokePainter extends Drawable {
		private boolean mValid = false;
		private boolean mEmpty = true;
		private RectF mDirtyRegion = new RectF();
		private Rect mTempRect = new Rect();
		static final float MIN_MOVE = 1f;
		private float lastX, lastY;
		
		public void init() {
			final InkCanvas inkCanvas = mInkCanvas;
			final int color = mColorManager.getCurrentColor();
			mColor = color;
			sf.getPaint().setColor(color);
			sf.setColor(color);
			mStrokeWidth = mOptionsManager.getSrokeWidth();
			// Width is scaled by the geometric mean of the axis scales: width 2 at scaleX 4 and
			// scaleY 1 renders at 2 times sqrt(4), which is 4.
			float renderStrokeWidth = (float) (mStrokeWidth * Math.sqrt(inkCanvas.mScaleX * inkCanvas.mScaleY));
		
			sf.setWidth(renderStrokeWidth);
			mValid = true;
			inkCanvas.addLayerPaintListener(InkCanvas.DRAW_LAYER, this);
		}
		
		public boolean reset() {
			mValid = false;
			sf.rewind();
			mInkCanvas.removePaintListener(InkCanvas.DRAW_LAYER, this);
			setBounds(0, 0, 0, 0);
			return true;
		}
		
		public void addPoint(float x, float y, float p, long t, boolean newStroke) {
			if (newStroke) {
				mDirtyRegion.set(x, y, x, y);
				sf.moveTo(x, y, p, t);
				mEmpty = true;
			} else {
				// Once the path is non-empty, points closer than MIN_MOVE to the last kept point
				// on both axes are skipped; while it is empty, every point is passed on.
				if (!mEmpty) {
					float xMove = x - lastX;
					float yMove = y - lastY;
					if (xMove < MIN_MOVE && xMove > -MIN_MOVE
							&& yMove < MIN_MOVE && yMove > -MIN_MOVE) {
						return;
					}
				}
				mDirtyRegion.union(x, y);
				sf.lineTo(x, y, p, t);
				// lastX and lastY are left unchanged while the factory still reports an empty
				// path.
				if (mEmpty) {
					mEmpty = sf.isEmpty();
					if (mEmpty) {
						return;
					}
				}
			}
			lastX = x;
			lastY = y;
		}
		
		public Rect getDirtyRegion() {
			// The factory writes its dirty area into mDirtyRegion, which is then rounded outward
			// to whole pixels.
			sf.getDirty(mDirtyRegion);
			mDirtyRegion.roundOut(mTempRect);
			return mTempRect;
		}
		
		public void draw(Canvas canvas) {
			if (isVisible()) {
				sf.draw(canvas);
			}
		}

		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		public void setAlpha(int alpha) {
			sf.getPaint().setAlpha(alpha);
		}

		public void setColorFilter(ColorFilter cf) {
			sf.getPaint().setColorFilter(cf);
		}
	}

	/*
	 * @see com.elnovex.widget.inkEditor.shapes.AbstractShape#dispose()
	 */
	@Override
	public void dispose() {
	}

	/*
	 * @see
	 * com.elnovex.widget.inkEditor.shapes.AbstractShape#getOutline(com.elnovex
	 * .widget.inkBrowser.gvt.GraphicsNode)
	 */
	@Override
	public Path getOutline(GraphicsNode element) {
		return null;
	}
	
}
