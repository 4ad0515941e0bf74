/*
 * Base of the renderer tree that turns a data node into drawing: it keeps an AttributeSet built
 * from the node and derives cached values from it, namely the combined ink paint, the combined
 * transform and a rectangular outline of the bounds, each guarded by a bit in mDirtyFlags. draw
 * checks both visibility switches, calls prepareDraw, sets up the transform and calls the
 * subclass's primitivePaint unless the canvas can reject the bounds. Invalidation goes to the
 * listener first and, if unhandled, is mapped through this node's transform and passed to the
 * parent; geometry invalidation likewise climbs every ancestor.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.renderer.CompositeGraphicsNodeRenderer;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.OnInvalidateListener;
import com.elnovex.eink.style.CharacterStyle;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.style.Visibility;
import com.elnovex.eink.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The base class of all graphics node renderers.
 */

public abstract class GraphicsNodeRI implements GraphicsNodeRenderer {
    // Dirty flags of the caches
    static final int   DIRTY_BOUNDS            = 0x01000000;  // bit 24
    static final int   DIRTY_OUTLINE           = 0x02000000;  // bit 25
    static final int   DIRTY_PAINT             = 0x04000000;  // bit 26
    static final int   DIRTY_TRANSFORM         = 0x08000000;  // bit 27
    /**
     * Combined masks; e.g. invalidateAllCache ORs in DIRTY_ALL_CACHE, 0x0F000000, setting bits 24
     * to 27 at once.
     */
    static final int   DIRTY_GEOMETRY_CACHE    = DIRTY_BOUNDS | DIRTY_OUTLINE; // bit 24, 25
    static final int   DIRTY_ALL_CACHE         = DIRTY_GEOMETRY_CACHE | DIRTY_PAINT | DIRTY_TRANSFORM;   // bit 24, 25, 26, 27

    /**
     * A set bit means the matching cache is rebuilt on next access; both constructors set all four
     * bits.
     */
    protected int                mDirtyFlags = 0;

    // Parent and event listener
    protected CompositeGraphicsNodeRI mParent;
    private OnInvalidateListener mOnInvalidateListener;

    private GraphicsNode         mData;
    protected AttributeSet       mAttrSet = null;

    /**
     * Paint inherited from the parent through prepareDraw and compared by reference in
     * setDefaultInkPaint.
     */
    private InkPaint             mDefaultInkPaint;   // Set from outer
    /**
     * Either a styled copy of the default or the default object itself; see getInkPaint.
     */
    private InkPaint             mInkPaint;      // Caches combined ink paints.
    private Matrix               mTransform;     // Caches combined transform.
    private Path                 mOutline;
    /**
     * Only 1 counts as visible; any other value hides the renderer in draw, whatever its
     * Visibility attribute says.
     */
    private int mVisibilityNotByAttribute = 1;

    GraphicsNodeRI() {
        invalidateAllCache();
    }

    GraphicsNodeRI(GraphicsNode data) {
        setData(data);
    }

    /**
     * A non-null node gets a new AttributeSet built from its attributes, while null keeps the
     * previous set; in both cases all caches here are marked dirty but ancestors are not told.
     */
    @Override
    public void setData(GraphicsNode data) {
        mData = data;
        if (mData != null) {
            mAttrSet = new AttributeSet(mData.getAttributeSet());
        }
        invalidateAllCache();
    }

    public GraphicsNode getData() {
        return mData;
    }

    @Override
    public void setDefaultAttributes(Object[] a) {
    }

    @Override
    public void draw(Canvas canvas) {
        // Visibility is checked first so hidden renderers skip preparation and bounds work.
        if (!isVisible()||!isVisibleNotByAttribute()) return;

        // Prepare all things!
        prepareDraw();

        RectF bounds = getBounds();
        // Null bounds mean nothing to draw, so drawing ends before the canvas is touched.
        if (bounds == null) return; // Empty node.

        Matrix transform = getTransform();
        boolean adjustCoordinateSystem = (transform != null);

        // save and restore bracket the concat so this node's transform does not carry over to
        // siblings drawn after it.
        if (adjustCoordinateSystem) {
            canvas.save();
            canvas.concat(transform);
        }

        // Bounds are in this node's content coordinates, matching the canvas after concat, so the
        // reject test is made against the transformed clip.
        if (!canvas.quickReject(bounds, Canvas.EdgeType.BW)) {
            primitivePaint(canvas, getInkPaint());
        }

        if (adjustCoordinateSystem) {
            canvas.restore();
        }
    }

    @Override
    public RectF measure(boolean exact, boolean excludeTransform) {
        RectF pBounds = getBounds();

        if (pBounds == null) {
            return null;
        } else {
            // A new rect is returned so mapping or caller changes never touch the cached bounds;
            // with excludeTransform false the box is in the parent's coordinates.
            pBounds = new RectF(pBounds);
            if (!excludeTransform) {
                Matrix contentToSystem = getTransform();
                if (contentToSystem != null) {
                    contentToSystem.mapRect(pBounds);
                }
            }
            return pBounds;
        }
    }
    
    @Override
    public void dispose() {
        // With parent and listener cleared, later invalidations from this renderer reach no one.
        setData(null);
        mOnInvalidateListener = null;
        mParent = null;
    }

    /**
     * Sets the listener which is called when the renderer requests for
     * repainting.
     */
    @Override
    public void setOnInvalidateListener(OnInvalidateListener l) {
        mOnInvalidateListener = l;
    }

    @Override
    public void invalidate() {
        invalidate(null);
    }

    @Override
    public void invalidate(RectF dirtyRect) {
        // With no rect given, the whole current bounds are repainted.
        if (dirtyRect == null) {
            dirtyRect = new RectF(getBounds());
        }

        boolean handled = false;
        if (mOnInvalidateListener != null) {
            handled = mOnInvalidateListener.onInvalidate(dirtyRect);
        }

        // Only unhandled requests climb; the rect is mapped in place into the parent's
        // coordinates, so a rect supplied by the caller is changed.
        if (!handled && dirtyRect != null && mParent != null) {
            // Forward the invalidation request to parent.
            Matrix t = getTransform();
            if (t != null) {
                t.mapRect(dirtyRect);
            }

            mParent.invalidateChild(this, dirtyRect);
        }
    }

    @Override
    public void prepareDraw() {
    }

    @Override
    public CompositeGraphicsNodeRenderer getParent() {
        return mParent;
    }

    @Override
    public <T> T[] getAttributes(Class<T> type) {
        return mAttrSet.getAll(type);
    }

    @Override
    public <T> T getAttribute(Class<T> type) {
        return mAttrSet.get(type);
    }

    @Override
    public void setAttributes(Object[] attrs) {
        if(attrs == null)
            return;
        // filterNull only decides whether anything non-null was given; e.g. {null, null} leaves
        // the set unchanged, while the caches are still marked dirty.
        Object[] b = filterNull(attrs);
        if(b != null && b.length > 0)
            mAttrSet.set(attrs);
        invalidateAllCache();
    }

    private Object[] filterNull(Object[] a) {
        List<Object> list = new ArrayList<Object>();
        if(a != null) {
            for(int i = 0; i < a.length; i++) {
                if(a[i] != null)
                    list.add(a[i]);
            }
        }
    
        return list.toArray(new Object[0]);
    }

    @Override
    public void setAttribute(Object attr) {
        mAttrSet.set(attr);
        invalidateAllCache();
    }

    @Override
    public void replaceAttributes(Object[] values) {
        mAttrSet.replace(values);
        invalidateAllCache();
    }

    @Override
    public void removeAttribute(Object attr) {
        mAttrSet.remove(attr);
        invalidateAllCache();
    }

    protected boolean setDefaultInkPaint(InkPaint paint) {
        // Compared by reference; the return value tells callers such as the composite override
        // whether anything changed.
        if (paint != mDefaultInkPaint) {
            mDefaultInkPaint = paint;
            invalidatePaint();
            return true;
        } else {
            return false;
        }
    }

    protected InkPaint getInkPaint() {
        // Rebuilt only while DIRTY_PAINT is set: starts from a copy of the default, or a new
        // InkPaint when there is none, then applies the CharacterStyle attributes.
        if ((mDirtyFlags & DIRTY_PAINT) != 0) {
            // Prepare the final ink paint.
            if (mDefaultInkPaint == null) {
                mInkPaint = new InkPaint();
            } else {
                mInkPaint = new InkPaint(mDefaultInkPaint);
            }

            // When no style reports a change, the default object itself is cached instead of the
            // copy, so unstyled nodes share the parent's paint; with no default the new paint is
            // kept.
            if (!applyAttributes(mInkPaint)) {
                if (mDefaultInkPaint != null) {
                    mInkPaint = mDefaultInkPaint;
                }
            }

            validatePaint();
        }

        return mInkPaint;
    }

    protected boolean applyAttributes(InkPaint ip) {
        boolean changeFlag = false;
        // Apply paint styles from the bottom.
        CharacterStyle[] attributes = getAttributes(CharacterStyle.class);
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i++) {
                // updateDrawState is called before the ||, so every style is applied even after an
                // earlier one has reported a change.
                changeFlag = attributes[i].updateDrawState(ip) || changeFlag;
            }
            return changeFlag;
        }
        return changeFlag;
    }

    protected abstract RectF getBounds();

    @Override
    public Path getOutline() {
        // The outline is the bounds rectangle added clockwise, or null when bounds are null;
        // rewind clears the path but keeps its storage for reuse.
        if ((mDirtyFlags & DIRTY_OUTLINE) != 0) {
            // The outline's cache is flushed if and only if the bounds are
            // changed.
            RectF bound = getBounds();
            if (bound != null) {
                // Create a new cache only if the old one is not available.
                if (mOutline == null) {
                    mOutline = new Path();
                } else {
                    mOutline.rewind();
                }
                mOutline.addRect(bound.left, bound.top, bound.right, bound.bottom, Path.Direction.CW);
            } else {
                mOutline = null;
            }

            mDirtyFlags &= ~DIRTY_OUTLINE;
        }

        return mOutline;
    }

    /**
     * Paint actual content to the given canvas. Canvas transformation is
     * already processed outside so just add primitive drawing here. The default ink
     * paint is combined with attributes already before this method is invoked.
     * 
     * @param canvas Canvas to paint contents
     * @param paint Default ink paint combined with attributes.
     */
    protected abstract void primitivePaint(Canvas canvas, InkPaint paint);

    protected Matrix getTransform() {
        // Transform attributes are combined in order with preConcat, so for [A, B] the result is
        // A×B and points are mapped by B first, then A; the first matrix is used as getValue
        // returns it, and each later step builds a new Matrix so earlier ones are not modified.
        if ((mDirtyFlags & DIRTY_TRANSFORM) != 0) {
            Matrix transform = null;

            Transform[] attributes = getAttributes(Transform.class);
            if (attributes != null) {
                for (int i = 0; i < attributes.length; i++) {
                    Matrix t = attributes[i].getValue();
                    if (transform == null) {
                        transform = t;
                    } else {
                        transform = new Matrix(transform);
                        transform.preConcat(t);
                    }
                }
            }

            // setTransform tells the parent only when the matrix actually differs from the cached
            // one.
            setTransform(transform);

            mDirtyFlags &= ~DIRTY_TRANSFORM;
        }

        return mTransform;
    }

    /**
     * Notified when attributes of the associated node changed.
     * 
     * @param changeNode the changed node
     */
    protected void onGraphicsNodeAttributeChange(GraphicsNode changeNode) {
        // setData rebuilds attributes and marks this node's caches dirty but does not reach the
        // parent; invalidateGeometryCache adds that upward step.
        setData(changeNode);
        invalidateGeometryCache();
    }

    protected boolean isVisible() {
        // Without a Visibility attribute the node is visible; a value of 0 hides it and any other
        // value shows it.
        final Visibility v = getAttribute(Visibility.class);
        if (v != null) {
            if (v.getValue() != 0) return true;
            else return false;
        }
        return true;
    }
    protected boolean isVisibleNotByAttribute() {
        return (mVisibilityNotByAttribute == 1) ?  true :false;
    }
    @Override
    public void setVisibleNotByAttribute(int isVisibility) {
        this.mVisibilityNotByAttribute = isVisibility;
    }
    protected void invalidateGeometryCache() {
        // Walks every ancestor up to the root; the composite override on each also clears its
        // mPrepared.
        if (mParent != null) mParent.invalidateGeometryCache();
        mDirtyFlags |= (DIRTY_BOUNDS | DIRTY_OUTLINE);
    }

    protected void invalidateAllCache() {
        // Marks paint, transform, bounds and outline dirty on this node only, without telling the
        // parent.
        mDirtyFlags |= DIRTY_ALL_CACHE;
    }

    protected void invalidateTransform() {
        mDirtyFlags |= DIRTY_TRANSFORM;
    }

    protected void invalidatePaint() {
        mDirtyFlags |= DIRTY_PAINT;
    }

    private void validatePaint() {
        mDirtyFlags &= ~DIRTY_PAINT;
    }

    private void setTransform(Matrix transform) {
        // An unchanged matrix, equal by reference or by equals, causes no parent invalidation; a
        // changed one alters this node's bounds as the parent measures them.
        if (transform == mTransform || transform != null
                && transform.equals(mTransform)) { return; }
        mTransform = transform;

        if (mParent != null) {
            mParent.invalidateGeometryCache();
        }
    }
}
