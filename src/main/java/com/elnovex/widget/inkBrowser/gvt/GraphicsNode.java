/*
 * Defines the abstract base of a scene-graph node that holds an optional local transform, a
 * visibility flag, parent and root links, and a set of lazily computed caches for local bounds,
 * global transform, global bounds, global outline, pixel region and global geometry bounds. Each
 * cache is guarded by a bit in mDirtyFlags. Mutators such as setTransform and setVisible set those
 * bits through invalidateGeometryCache or invalidateGlobleCache, and each getter recomputes its
 * value and clears its own bit on the next read. Global values are built by composing transforms
 * up the parent chain, and the hit tests (contains, mostlyInArea, intersects) read those cached
 * global values. Changes are reported twice: as paired started/completed events to the root's tree
 * listeners, and as a MutationEvent to the node's own listener.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;

import com.elnovex.util.HaltingThread;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeChangeEvent;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class GraphicsNode {

	public static final boolean DEFAULT_VISIBILITY = true;
	
	public static final boolean DEFAULT_READ_ONLY = false;

	public static final int VISIBLE_PAINTED = 0;

	public static final int VISIBLE_FILL = 1;

	public static final int VISIBLE_STROKE = 2;

	public static final int VISIBLE = 3;

	public static final int PAINTED = 4;

	public static final int FILL = 5;

	public static final int STROKE = 6;

	public static final int ALL = 7;

	public static final int NONE = 8;
	
	/**
     * Unknow GraphicsNode type
     */
    public static final int TYPE_UNKNOW = -1;
    
    /**
     * Stroke GraphicsNode type
     */
    public static final int TYPE_STROKE = 0;

    /**
     * Shape GraphicsNode type
     */
    public static final int TYPE_SHAPE = 1;
	
	public static final int TYPE_TEXT_BOX = 2;
	
	public static final int TYPE_IMAGE = 3;
	
	public static final int TYPE_CANVAS = 4;
	
	public static final int TYPE_OTHER = 5;
	
	/**
     * TextLayer GraphicsNode type
     */
    public static final int TYPE_TEXT_LAYER = 6;
    
    public static final int TYPE_TEXT = 7;
    
    public static final int TYPE_SPANNED_TEXT = 8;
    
    public static final int TYPE_PAGE = 9;
	
	public static final int TYPE_ENOTE_PARAGRAPH = 100;

	public static final int TYPE_ENOTE_PARAGRAPHS = 101;
	
	public static final int STATUS_UNCHANGED = 0;
	
	public static final int STATUS_NEW = 1;
	
	public static final int STATUS_CHANGING = 2;
	
	public static final int STATUS_DELETE = 3;
	
	public static final int STATUS_DELETED = 4;
	
	/**
	 * Lifecycle state, starting as STATUS_NEW; paint draws nothing once the node reaches
	 * STATUS_DELETED.
	 */
	public int mStatus = STATUS_NEW;

	/**
     * Returns the type of this GraphicsNode.
     */
    public abstract int getNodeType();
    
    /**
     * Only an unchanged node is moved to changing; a node in any other state, such as STATUS_NEW,
     * keeps its state.
     */
    public void setModified() {
   	 if (mStatus == STATUS_UNCHANGED) {
   		 mStatus = STATUS_CHANGING;
   	 }
    }

	private boolean mEditable = true;

	public void setEditable(boolean editable) {
		// An event is fired only when the flag actually flips, so repeated calls with the same
		// value stay silent.
		if (editable != mEditable) {
			mEditable = editable;
			fireAttrChangedEvent(496);
		}
	}

	public boolean isEditable() {
		return mEditable;
	}

	private boolean bottomFlag = false;

	public void setBottomFlag(boolean flag) {
		bottomFlag = flag;
	}

	public boolean getBottomFlag() {
		return bottomFlag;
	}

	/**
	 * transform matrix
	 */
	protected Matrix mTransform;

	/**
	 * inverse transform matrix
	 */
	protected Matrix mInverseTransform;

	protected boolean mVisible = DEFAULT_VISIBILITY;

	/**
	 * Parent node.
	 */
	protected CompositeGraphicsNode mParent;

	protected RootGraphicsNode mRoot;

	protected MutationEventListener mEventListener;

	/**
	 * Base-class dirty bits sit in high bit positions so subclasses can use low bits in the same
	 * mDirtyFlags word without clashing (ImageNode uses 0x02 and 0x04). The word starts at zero,
	 * so no cache is computed until some invalidation sets its bit.
	 */
	static final int DIRTY_BOUNDS = 0x01000000;
	static final int DIRTY_GLOBAL_BOUNDS = 0x02000000;
	static final int DIRTY_GLOBAL_TRANSFORM = 0x04000000;
	static final int DIRTY_GLOBAL_OUTLINE = 0x08000000;
	static final int DIRTY_REGION = 0x10000000;
	static final int DIRTY_GLOBAL_GEOMETRY_BOUNDS = 0x20000000;

	/**
	 * Groups every cache derived from the global transform; setting this group forces all global
	 * values to be recomputed while the local bounds stay cached.
	 */
	static final int DIRTY_GLOBAL = DIRTY_GLOBAL_BOUNDS | DIRTY_GLOBAL_TRANSFORM
			| DIRTY_GLOBAL_OUTLINE | DIRTY_REGION | DIRTY_GLOBAL_GEOMETRY_BOUNDS;

	/**
	 * dirty state
	 */
	protected int mDirtyFlags;
	
	/**
	 * When false, fireAttrChangedEvent sends nothing; the started/completed tree events do not
	 * check this flag.
	 */
	protected boolean mNotifyEnable = true;

	/**
	 * bounds
	 */
	private RectF mBounds;

	private RectF mGlobalBounds;

	private RectF mGlobalGeometryBounds;

	private Matrix mGlobalTransform;

	private Path mGlobalOutline;

	private Region mRegion;

	private Xfermode xfermode;

	/**
	 * Changed Events
	 */
	protected GraphicsNodeChangeEvent mStartedChangeEvent;

	protected GraphicsNodeChangeEvent mCompletedChangeEvent;

	/**
	 * set the transform matrix, maybe null
	 */
	public void setTransform(Matrix newTransform) {
		// Returns early when the matrix is unchanged, including when both are null, so no events
		// fire and no caches are dropped.
		if (newTransform != null && newTransform.equals(mTransform)
				|| newTransform == null && mTransform == null) {
			return;
		}

		// Fire 'transform_change_started' event.
		fireGraphicsNodeChangeStarted(512);

		if (newTransform == null) {
			mTransform = null;
			mInverseTransform = null;
		} else {
			if (mTransform == null) {
				// The matrix is copied into a node-owned Matrix, so later changes to the caller's
				// object do not affect this node.
				mTransform = new Matrix(newTransform);
			} else {
				mTransform.set(newTransform);
			}
			// With the fallback below, mInverseTransform is non-null whenever mTransform is, which
			// getGlobalTransform(true) relies on.
			if (mInverseTransform == null) {
				mInverseTransform = new Matrix();
			}

			// a non-invertible matrix falls back to the matrix itself
			if (!newTransform.invert(mInverseTransform)) {
				mInverseTransform.set(newTransform);
			}
		}

		// The parent's bounds depend on where this child sits, so the parent's geometry caches are
		// dropped. In the base implementation this also walks up to every ancestor. This node only
		// needs its global caches dropped, because a transform does not change its local bounds.
		if (mParent != null)
			mParent.invalidateGeometryCache();
		invalidateGlobleCache();

		// Fire TRANSFORM attr change event.
		fireAttrChangedEvent(512);

		// Fire 'transform_change_completed' event.
		fireGraphicsNodeChangeCompleted();
	}

	public final Matrix getTransform() {
		return mTransform;
	}

	public Matrix getInverseTransform() {
		return mInverseTransform;
	}

	/**
	 * Multiplies this node's transform by every ancestor's, applied child first: a local
	 * translate(10,0) under a parent scale(2) maps the origin to (10,0) and then to (20,0). Once
	 * allocated, the cached matrix is reset to identity rather than nulled, so it stays non-null
	 * even if no transform remains. With excludeMe true, a copy is pre-multiplied by the inverse
	 * of this node's own transform, which gives the parent-to-global mapping without touching the
	 * cache.
	 */
	public Matrix getGlobalTransform(boolean excludeMe) {
		Matrix ctm = mGlobalTransform;
		if ((mDirtyFlags & DIRTY_GLOBAL_TRANSFORM) != 0) {
			if (ctm != null) {
				ctm.reset();
			}
			GraphicsNode gn = this;
			while (gn != null) {
				Matrix t = gn.getTransform();
				if (t != null) {
					if (ctm == null) {
						mGlobalTransform = ctm = new Matrix(t);
					} else {
						ctm.postConcat(t);
					}
				}
				gn = gn.getParent();
			}

			mDirtyFlags &= ~DIRTY_GLOBAL_TRANSFORM;
		}

		if (excludeMe && ctm != null) {
			if (getTransform() != null) {
				ctm = new Matrix(ctm);
				ctm.preConcat(mInverseTransform);
			}
		}
		return ctm;
	}

	/**
	 * visible operations
	 */
	public void setVisible(boolean isVisible) {
		// A visibility change affects geometry, so the node and its ancestors drop every cache,
		// and the change is bracketed by started and completed events.
		if (mVisible != isVisible) {
			// Fire 'geometry_change_started' event.
			fireGraphicsNodeChangeStarted(480);

			mVisible = isVisible;

			invalidateGeometryCache();

			// Fire attr change event.
			fireAttrChangedEvent(480);

			// Fire 'geometry_change_completed' event.
			fireGraphicsNodeChangeCompleted();
		}
	}

	public final boolean isVisible() {
		return mVisible;
	}

	/**
	 * opaque operations
	 */
	public boolean isOpaque() {
		// The base node never reports itself as opaque.
		return false;
	}

	public final CompositeGraphicsNode getParent() {
		return mParent;
	}

	public RootGraphicsNode getRoot() {
		return mRoot;
	}

	/**
	 * These setters only store the link; nothing is invalidated or announced.
	 */
	protected void setRoot(RootGraphicsNode newRoot) {
		this.mRoot = newRoot;
	}

	protected void setParent(CompositeGraphicsNode newParent) {
		this.mParent = newParent;
	}

	/**
	 * mutation event
	 */
	public void setMutationEventListener(MutationEventListener listener) {
		mEventListener = listener;
	}

	public void fireAttrChangedEvent(int attrName) {
		// Three conditions must all hold: a listener is set, the node is attached to a root, and
		// notifications are enabled. A detached node therefore changes silently.
		if ((mEventListener != null) && (mRoot != null) && mNotifyEnable) {
			MutationEvent evt = new MutationEvent();
			evt.initMutationEvent(this, MutationEvent.MODIFICATION, attrName,
					null);
			mEventListener.onMutation(evt);
		}
	}
	
	public void setNotifyEnable(boolean enable) {
		mNotifyEnable = enable;
	}

	public void invalidate() {
		invalidate(null);
	}

	/**
	 * Propagates invalidation to the parent.
	 */
	public void invalidate(RectF r) {
		// A node with no parent or no root has nowhere to report damage, so it returns at once.
		if ((mParent == null) || (mRoot == null)) {
			return;
		}

		// When no rect is given, the node's whole local bounds are used.
		if (r == null) {
			r = getBounds();
		}

		if (r != null) {
			// The rect is copied before mapping, so neither the caller's rect nor the cached
			// mBounds is modified; mapping it by mTransform converts it from local to parent
			// coordinates.
			r = new RectF(r);
			if (mTransform != null) {
				mTransform.mapRect(r);
			}

			mParent.invalidateChild(this, r);
		}
	}

	/**
	 * Paints the node.
	 */
	public void paint(Canvas canvas) {
		// Nothing is painted when there are no bounds, when the node is hidden, or when its status
		// is STATUS_DELETED.
		RectF bounds = getBounds();
		if (bounds == null)
			return;
		if (!isVisible() || mStatus == STATUS_DELETED)
			return;

		// The transform is applied inside a save/restore pair so that it affects only this node's
		// drawing.
		if (mTransform != null) {
			canvas.save();
			canvas.concat(mTransform);
		}

		// The test runs after concat, so the local bounds are checked against the clip in
		// transformed space.
		if (!canvas.quickReject(bounds, Canvas.EdgeType.BW)) {
			primitivePaint(canvas);
		}

		if (mTransform != null) {
			canvas.restore();
		}
	}

	/**
	 * Paints the node content.
	 */
	protected abstract void primitivePaint(Canvas canvas);

	/**
	 * Indicates cache for which geometry-related data must be discarded.
	 */
	protected void invalidateGeometryCache() {
		// Dirtiness propagates upward first, because each ancestor's bounds contain this node and
		// must also be recomputed.
		if (mParent != null) {
			mParent.invalidateGeometryCache();
		}
		mDirtyFlags |= (DIRTY_BOUNDS | DIRTY_GLOBAL);
	}

	/**
	 * Indicates that global transform cache for which geometry-related data
	 * must be discarded.
	 */
	protected void invalidateGlobleCache() {
		// Only caches derived from the global transform are dropped; the local bounds stay valid,
		// which suits changes that move the node without reshaping it.
		mDirtyFlags |= DIRTY_GLOBAL;
	}

	/**
	 * 获取本地边界
	 * 
	 * @return the bounds
	 */
	public RectF getBounds() {
		// Recomputes from getPrimitiveBounds only when DIRTY_BOUNDS is set. A null result empties
		// an existing cache, but a node that never had bounds keeps returning null. The returned
		// RectF is the cache itself, so callers must copy it before changing it.
		if ((mDirtyFlags & DIRTY_BOUNDS) != 0) {
			RectF bounds = getPrimitiveBounds();
			if (bounds != null) {
				if (mBounds == null) {
					mBounds = new RectF(bounds);
				} else {
					mBounds.set(bounds);
				}
			} else if (mBounds != null) {
				mBounds.setEmpty();
			}
			mDirtyFlags &= ~DIRTY_BOUNDS;

			// If the current thread has been halted, the geometry cache is marked dirty again so
			// the next call recomputes instead of reusing this result.
			if (HaltingThread.hasBeenHalted()) {
				invalidateGeometryCache();
			}
		}
		return mBounds;
	}

	/**
	 * Returns the transformed bounds of this graphic node.
	 */
	public RectF getTransformedBounds(Matrix txf) {
		return getTransformedPrimitiveBounds(txf);
	}

	/**
	 * 获取全局边界
	 * 
	 * 
	 * @return return the global x and y bounds
	 */
	public RectF getGlobalBounds() {
		// Maps the local bounds through the full global transform. Under rotation this yields the
		// axis-aligned box of the mapped corners.
		if ((mDirtyFlags & DIRTY_GLOBAL_BOUNDS) != 0) {
			RectF bounds = getBounds();
			if (bounds != null) {
				if (mGlobalBounds == null) {
					mGlobalBounds = new RectF(bounds);
				} else {
					mGlobalBounds.set(bounds);
				}
				Matrix tMatrix = getGlobalTransform(false);
				if (tMatrix != null) {
					tMatrix.mapRect(mGlobalBounds);
				}
			} else if (mGlobalBounds != null) {
				mGlobalBounds.setEmpty();
			}
			mDirtyFlags &= ~DIRTY_GLOBAL_BOUNDS;
		}
		return mGlobalBounds;
	}

	/**
	 * Returns the primitive bounds. <br>
	 * See {@link #getGeometryBounds} for the geometry bounds.
	 */
	public abstract RectF getPrimitiveBounds();

	/**
	 * Returns the transformed primitive bounds of this graphic node.
	 */
	public RectF getTransformedPrimitiveBounds(Matrix txf) {
		// Applies this node's own transform first and then txf, on a fresh copy. For example,
		// bounds (0,0,10,10) with a local scale of 2 and txf translate(5,0) give (5,0,25,20).
		RectF pBounds = getPrimitiveBounds();
		if (pBounds == null)
			return null;

		RectF tpBounds = new RectF(pBounds);
		if (mTransform != null) {
			mTransform.mapRect(tpBounds);
		}

		if (txf != null) {
			txf.mapRect(tpBounds);
		}

		return tpBounds;
	}

	public abstract RectF getGeometryBounds();

	/**
	 * Returns the transformed geometry bounds of this graphic node.
	 */
	public RectF getTransformedGeometryBounds(Matrix txf) {
		// Same order as the primitive version: own transform first, then txf, applied to a copy.
		RectF gBounds = getGeometryBounds();
		if (gBounds == null)
			return null;

		RectF tgBounds = new RectF(gBounds);
		if (mTransform != null) {
			mTransform.mapRect(tgBounds);
		}

		if (txf != null) {
			txf.mapRect(tgBounds);
		}

		return tgBounds;
	}

	public RectF getGlobalGeometryBounds() {
		if ((mDirtyFlags & DIRTY_GLOBAL_GEOMETRY_BOUNDS) != 0) {
			Matrix tMatrix = getGlobalTransform(false);
			// When the global transform keeps axis-aligned rectangles axis-aligned, mapping the
			// geometry bounds is exact. Otherwise the bounds of the transformed outline are
			// measured, which avoids the larger corner box produced under rotation or skew.
			if ((tMatrix == null) || (tMatrix.rectStaysRect())) {
				RectF bounds = getGeometryBounds();
				if (bounds != null) {
					if (mGlobalGeometryBounds == null) {
						mGlobalGeometryBounds = new RectF(bounds);
					} else {
						mGlobalGeometryBounds.set(bounds);
					}
					if (tMatrix != null) {
						tMatrix.mapRect(mGlobalGeometryBounds);
					}
				} else if (mGlobalGeometryBounds != null) {
					mGlobalGeometryBounds.setEmpty();
				}
			} else {
				// rotated or skewed: measure the transformed outline instead
				Path outline = getGlobalOutline();
				if (outline != null) {
					if (mGlobalGeometryBounds == null) {
						mGlobalGeometryBounds = new RectF();
					}
					outline.computeBounds(mGlobalGeometryBounds, true);
				} else if (mGlobalGeometryBounds != null) {
					mGlobalGeometryBounds.setEmpty();
				}
			}
			mDirtyFlags &= ~DIRTY_GLOBAL_GEOMETRY_BOUNDS;
		}
		return mGlobalGeometryBounds;
	}

	public abstract Path getOutline();

	/**
	 * Without a global transform the cache simply references the subclass's outline. With one, a
	 * separate Path is used so that transforming it never alters the subclass's Path.
	 */
	public Path getGlobalOutline() {
		if ((mDirtyFlags & DIRTY_GLOBAL_OUTLINE) != 0) {
			Path outline = getOutline();
			if (outline != null) {
				Matrix tMatrix = getGlobalTransform(false);
				if (tMatrix != null) {
					// If the cache still points at the subclass outline from an earlier
					// untransformed read, a new Path is allocated instead of calling set, for the
					// same reason.
					if (mGlobalOutline != null
							&& (mGlobalOutline != outline)) {
						mGlobalOutline.set(outline);
					} else {
						mGlobalOutline = new Path(outline);
					}
					mGlobalOutline.transform(tMatrix);
				} else {
					mGlobalOutline = outline;
				}
			} else if (mGlobalOutline != null) {
				mGlobalOutline.reset();
			}
			mDirtyFlags &= ~DIRTY_GLOBAL_OUTLINE;
		}
		return mGlobalOutline;
	}

	/**
	 * 
	 * @return region
	 */
	public Region getRegion() {
		// The region is first set to the rounded-out global bounds and then used as the clip for
		// the global outline, giving the integer pixel area the outline covers.
		if ((mDirtyFlags & DIRTY_REGION) != 0) {
			Path outline = getGlobalOutline();
			if (outline != null) {
				if (mRegion == null) {
					mRegion = new Region();
				}

				RectF bounds = getGlobalBounds();
				if (bounds != null) {
					Rect r = getTempRect();
					bounds.roundOut(r);
					mRegion.set(r);
				}

				mRegion.setPath(outline, mRegion);
			} else if (mRegion != null) {
				mRegion.setEmpty();
			}
			mDirtyFlags &= ~DIRTY_REGION;
		}
		return mRegion;
	}

	/**
	 * Tells whether the specified point is contained in the current
	 * GraphicsNode.
	 * 
	 * @param p
	 */
	public boolean contains(PointF p) {
		// Check bounds.
		RectF b = getGlobalBounds();
		// Only the global bounding box is tested, so a point in an empty corner of a rotated or
		// curved shape still counts. ImageNode overrides this with a region test.
		if (b == null || !b.contains(p.x, p.y)) {
			return false;
		}
		return true;
	}

	public boolean entirelyInArea(RectF r) {
		RectF b = getGlobalBounds();
		if (b == null) {
			return false;
		}
		// True only when the area fully encloses the node's global bounds.
		return r.contains(b);
	}

	public boolean mostlyInArea(RectF r) {
		RectF b = getGlobalBounds();
		if (b == null) {
			return false;
		}
		RectF intersectRect = getTempRectF();
		if (!intersectRect.setIntersect(r, b))
			return false;
		// True only when the overlap covers more than half of the node's area. For 10x10 bounds, a
		// 6x10 overlap gives 120 > 100 and passes, while exactly half (5x10) gives 100 > 100 and
		// fails.
		if ((intersectRect.width() * intersectRect.height()) * 2 > (b.width() * b
				.height()))
			return true;
		return false;
	}

	public boolean intersects(Region r1) {
		RectF b = getGlobalBounds();
		if ((b == null) || (r1 == null)) {
			return false;
		}

		// A cheap rectangle rejection runs before the exact region intersection. The temp rect and
		// region are per-node scratch objects reused on every call.
		Rect tmpRect = getTempRect();
		b.roundOut(tmpRect);
		if (r1.quickReject(tmpRect)) {
			return false;
		}

		Region nodeRegion = getRegion();
		if (nodeRegion != null) {
			Region tempRegion = getTempRegion();
			// op returns true only when the intersection is non-empty.
			return tempRegion.op(r1, nodeRegion, Region.Op.INTERSECT);
		}
		return false;
	}

	/**
	 * Returns the GraphicsNode which is located at the specified point.
	 * 
	 * @param p
	 *            the point
	 * @return the GraphicsNode which is located at the specified point
	 */
	public GraphicsNode getNode(PointF p) {
		return getNode(p, -1);
	}

	public GraphicsNode getNode(PointF p, int type) {
		// A type of -1 matches any node type.
		if (type != -1 && type != getNodeType())
			return null;
		return isVisible() && contains(p) ? this : null;
	}

	public GraphicsNode getNodeExceptThat(PointF p, int[] exceptTypes) {
		// The node is excluded if its type appears anywhere in exceptTypes.
		for (int i = 0; i < exceptTypes.length; i++) {
			if (exceptTypes[i] == getNodeType())
				return null;
		}
		return isVisible() && contains(p) ? this : null;
	}

	/**
	 * In this class, adds only this node, and only when its global bounds lie entirely inside
	 * rect.
	 */
	public void getNodesEntirelyInArea(RectF rect, ArrayList<GraphicsNode> result) {
		if (entirelyInArea(rect)) {
			result.add(this);
		}
	}

	public void getNodesMostlyInArea(RectF rect, ArrayList<GraphicsNode> result) {
		if (mostlyInArea(rect)) {
			result.add(this);
		}
	}

	public void getIntersectingNodes(Region r, ArrayList<GraphicsNode> result) {
		if (intersects(r))
			result.add(this);
	}

	public Xfermode getXfermode() {
		return xfermode;
	}

	public void setXfermode(Xfermode xfermode) {
		// The comparison is by identity, and a change drops only the global caches.
		if ((this.xfermode != xfermode)) {
			this.xfermode = xfermode;
			invalidateGlobleCache();
		}
	}

	protected void getAllNodes(ArrayList<GraphicsNode> result) {
		result.add(this);
	}

	/**
	 * The started event is allocated once and reused, so each call overwrites its fields. Its ID
	 * of 9800 is what fireGraphicsNodeChangeEvent uses to route it to changeStarted.
	 */
	public void fireGraphicsNodeChangeStarted(int type, int attr, GraphicsNode gn) {
		if (mStartedChangeEvent == null) {
			mStartedChangeEvent = new GraphicsNodeChangeEvent(this, 9800);
		}
		mStartedChangeEvent.setChangeSrc(gn);
		mStartedChangeEvent.setType(type);
		mStartedChangeEvent.setAttrName(attr);
		fireGraphicsNodeChangeEvent(mStartedChangeEvent);
	}

	public void fireGraphicsNodeChangeStarted(int attr) {
		// Uses type 2 and no change source.
		fireGraphicsNodeChangeStarted(2, attr, null);
	}

	public void fireGraphicsNodeChangeStarted(int type, GraphicsNode gn) {
		fireGraphicsNodeChangeStarted(type, 0, gn);
	}

	public void fireGraphicsNodeChangeEvent(GraphicsNodeChangeEvent evt) {
		// Dispatch goes through the root's tree listener list, so a node without a root fires
		// nothing.
		RootGraphicsNode rootGN = getRoot();
		if (rootGN == null) {
			return;
		}
		List<GraphicsNodeChangeListener> listeners = rootGN
				.getTreeGraphicsNodeChangeListeners();
		if (listeners == null) {
			return;
		}

		Iterator<GraphicsNodeChangeListener> i = listeners.iterator();
		// The event ID selects the callback: 9800 calls changeStarted, and any other ID calls
		// changeCompleted.
		if (evt.getID() == 9800) {
			while (i.hasNext())
				i.next().changeStarted(evt);
		} else {
			while (i.hasNext())
				i.next().changeCompleted(evt);
		}
	}

	/**
	 * Copies the source, type and attribute from the last started event, so a started call must
	 * come first. The completed event object is reused in the same way as the started one.
	 */
	public void fireGraphicsNodeChangeCompleted() {
		if (mCompletedChangeEvent == null) {
			mCompletedChangeEvent = new GraphicsNodeChangeEvent(
					this, 9801);
		}
		mCompletedChangeEvent.setChangeSrc(mStartedChangeEvent.getChangeSrc());
		mCompletedChangeEvent.setType(mStartedChangeEvent.getType());
		mCompletedChangeEvent.setAttrName(mStartedChangeEvent.getAttrName());
		fireGraphicsNodeChangeEvent(mCompletedChangeEvent);
	}

	private Rect mTempRect;

	private RectF mTempRectF;

	private Region mTempRegion;

	/**
	 * These scratch objects are created lazily and shared by this node's hit-test methods;
	 * whatever one call leaves in them is overwritten by the next.
	 */
	private Rect getTempRect() {
		if (mTempRect == null) {
			mTempRect = new Rect();
		}
		return mTempRect;
	}

	private RectF getTempRectF() {
		if (mTempRectF == null) {
			mTempRectF = new RectF();
		}
		return mTempRectF;
	}

	protected Region getTempRegion() {
		if (mTempRegion == null) {
			mTempRegion = new Region();
		}
		return mTempRegion;
	}
}
