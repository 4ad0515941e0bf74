/*
 * Base class for selection handles that move, resize, rotate or delete the selected graphics nodes
 * on the ink canvas. setElements stores the nodes and picks a preview painter. During a drag,
 * showAction starts the preview once, clamps the touch point through NodeBoundLimit, converts it
 * from view to document coordinates and asks the subclass for a matrix through
 * measureActionMatrix. On release, validateAction removes the preview and returns an undoable
 * Action. That action either writes new Transform or LayoutRectF attributes, or deletes the nodes
 * when the top-left handle is used. mNodes, mViewTransform and the two gesture flags are shared
 * across all these steps.
 */
package com.elnovex.widget.ui.shape;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.eink.InkEditor;
import com.elnovex.eink.R;
import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.util.Helper;
import com.elnovex.eink.util.undoredo.UndoRedo.Action;
import com.elnovex.widget.InkCanvas;
import com.elnovex.widget.InkView;
import com.elnovex.widget.ui.ItemDrawableController;
import com.elnovex.widget.ui.NodeBoundLimit;
import com.elnovex.widget.ui.ShapeUI;
import com.elnovex.widget.ui.painter.ActionPainter;
import com.elnovex.widget.ui.painter.DefaultActionPainter;
import com.elnovex.widget.ui.painter.ShapeActionPainter;
import com.elnovex.widget.ui.painter.SnapshotActionPainter;

import java.util.HashMap;
import java.util.HashSet;

public abstract class AbstractShape {
    /**
     * Set by the first showAction of a gesture so the preview is installed only once, and cleared
     * by hideActionPainter.
     */
    private boolean mHasStartAction = false;
    /**
     * Passed to fitTranslateChange. It is false on the first translate step of a gesture, then
     * true until hideActionPainter resets it.
     */
    private boolean mHasMeasure = false;

    protected ShapeUI mUI;
    protected GraphicsNode[] mNodes;
    protected ActionPainter mActionsPainter;
    protected ItemDrawableController mItemDrawableController;
    private NodeBoundLimit mBoundLimit;
    protected Rect mViewPort = new Rect();

    private Point mItemStartPoint = new Point();
    /**
     * Document-to-view matrix copied from the renderer; its inverse turns touch points into
     * document coordinates.
     */
    protected Matrix mViewTransform = new Matrix();
    protected float strokeWidth = 2.0f;
    protected int lineColor = Color.GRAY;
    protected float painterDensity;
    protected int mShowBitNum = 0x00000050;
    /**
     * Cache of the last document-space bound computed by getSelectedBound.
     */
    protected RectF selectRectF = new RectF();
    /**
     * Number of entries Matrix.getValues fills for a 3x3 matrix.
     */
    private static final int MATRIX_VALUES_SIZE = 9;

    public AbstractShape(ShapeUI ui) {
        mUI = ui;
        mItemDrawableController = new ItemDrawableController();
        mBoundLimit = new NodeBoundLimit(ui);
    }

    /**
     * Refreshes the window limits from whatever view transform was last copied in by setElements,
     * setViewMatrix or a drag start.
     */
    public void updateWindowBound() {
        if (mBoundLimit != null) {
            mBoundLimit.update(mViewTransform);
        }
    }

    public void setViewPort(Rect viewport) {
    }

    public void clearShapeBitmap() {
    }
    
    public void resetShapeBitmap() {
    }
    
    /**
     * Null or empty input is ignored, keeping the previous nodes and painter. One node gets a
     * snapshot preview and several get a blue outline preview. Stroke width and color come from
     * resources, density comes from the view, and the painter receives the current view transform.
     */
    public void setElements(GraphicsNode[] nodes) {
        if (nodes == null || nodes.length == 0) {
            return;
        }
        mNodes = nodes;
        mBoundLimit.setElements(mNodes);
        if (nodes.length == 1) {
            mActionsPainter = new SnapshotActionPainter();
        } else {
            mActionsPainter = new ShapeActionPainter();
            ((ShapeActionPainter) mActionsPainter).setColor(Color.BLUE);
        }
        painterDensity = mUI.getInkView().getWindowdensity();
        strokeWidth = mUI.getInkView().getContext().getResources()
                .getDimension(R.dimen.select_width);
        lineColor = mUI.getInkView().getContext().getResources()
                .getColor(R.color.select_color);
        InkRenderer ir = mUI.getInkView().getInkEditor().getInkRenderer();
        ir.getViewTransform(mViewTransform);
        mActionsPainter.setViewTransform(mViewTransform);
    }

    public void setMinShowSize(float minShowSize) {
        mBoundLimit.setMinShowSize(minShowSize);
    }

    public abstract HashSet<SelectionItem> getSelectionItems();

    protected abstract void initActionPainter();

    public void clear() {
        mItemDrawableController.clear();
    }

    /**
     * Unions each node's committed bound in document coordinates. Because the rect starts empty,
     * RectF.union adopts the first non-empty bound instead of stretching from the origin. Nodes
     * that measure to null are skipped, and the result is also cached in selectRectF.
     */
    protected RectF getSelectedBound() {
        InkView view = mUI.getInkView();
        if (view == null) {
            return null;
        }
        InkRenderer ir = view.getInkEditor().getInkRenderer();
        RectF rectF = new RectF();
        for (GraphicsNode node : mNodes) {
            RectF bound = ir.measure(node, true);
            if (bound != null) {
                rectF.union(bound);
            }
        }
        selectRectF.set(rectF);
        return rectF;
    }

    /**
     * Builds a handle from the drawable registered for its type and places it at the painter's
     * matching corner, mapped to view coordinates when isViewTransform is set. Types other than
     * the four corners keep the point at 0,0.
     */
    protected DrawableSelectionItem createDrawableSelectionItem(int itemType,
            DefaultActionPainter painter,
            HashMap<Integer, Drawable> resources, boolean isViewTransform) {
        DrawableSelectionItem item = new DrawableSelectionItem(itemType,
                resources.get(itemType));
        PointF tmpF = new PointF();
        switch (itemType) {
        case SelectionItem.LEFT_BOTTOM:
            painter.getLeftBottomPoint(tmpF);
            break;
        case SelectionItem.RIGHT_BOTTOM:
            painter.getRightBottomPoint(tmpF);
            break;
        case SelectionItem.LEFT_TOP:
            painter.getLeftTopPoint(tmpF);
            break;
        case SelectionItem.RIGHT_TOP:
            painter.getRightTopPoint(tmpF);
            break;
        }
        if (isViewTransform) {
            Helper.mapPoint(tmpF.x, tmpF.y, mViewTransform, tmpF);
        }
        item.setPoint(tmpF.x, tmpF.y);
        return item;
    }

    protected abstract Matrix measureActionMatrix(SelectionItem item,
            PointF firstPoint, PointF secondPoint);

    /**
     * Called for each move of a drag. While still in view coordinates, right-bottom points are
     * clamped against scale limits and right-top and bound points against translate limits. The
     * points are then converted to document coordinates, and the subclass matrix updates the
     * preview and the handle position.
     */
    public void showAction(SelectionItem item, PointF firstPoint,
            PointF currentPoint) {
        startShowActionsPainter(item);
        if (item.mPosition == SelectionItem.RIGHT_BOTTOM) {
            currentPoint = mBoundLimit.fitScaleChange(currentPoint);
        }
        if (item.mPosition == SelectionItem.RIGHT_TOP
                || item.mPosition == SelectionItem.BOUND) {
            currentPoint = mBoundLimit.fitTranslateChange(firstPoint,
                    currentPoint, mHasMeasure);
            mHasMeasure = true;
        }
        firstPoint = getDocPointF(firstPoint);
        currentPoint = getDocPointF(currentPoint);
        Matrix matrix = measureActionMatrix(item, firstPoint, currentPoint);
        showActionPainter(item, matrix, firstPoint, currentPoint);
    }

    /**
     * Maps a view point into document space with the inverse view transform. If that matrix cannot
     * be inverted, Matrix.invert leaves docMatrix as identity and the point comes back unchanged.
     */
    private PointF getDocPointF(PointF point) {
        PointF result = new PointF();
        Matrix docMatrix = new Matrix();
        mViewTransform.invert(docMatrix);
        Helper.mapPoint(point.x, point.y, docMatrix, result);
        return result;
    }

    /**
     * Overwrites mViewTransform in place rather than replacing the object.
     */
    public void setViewMatrix() {
        InkRenderer ir = mUI.getInkView().getInkEditor().getInkRenderer();
        ir.getViewTransform(mViewTransform);
    }

    /**
     * Ends the gesture, removing the preview first so the real nodes are visible again whichever
     * branch returns. Other handles repeat showAction's clamping and conversion on the final
     * point, giving a transform action or null when the subclass gives no matrix.
     * hideActionPainter has just reset mHasMeasure, so fitTranslateChange sees false here when a
     * preview was running.
     */
    public Action validateAction(SelectionItem item, PointF firstPoint,
            PointF lastPoint) {
        hideActionPainter();
        if (item.mPosition == SelectionItem.LEFT_TOP) {
            // 删除图形
            return getDeleteAction(mNodes);
        }
        if (item.mPosition == SelectionItem.RIGHT_BOTTOM) {
            lastPoint = mBoundLimit.fitScaleChange(lastPoint);
        }
        if (item.mPosition == SelectionItem.RIGHT_TOP
                || item.mPosition == SelectionItem.BOUND) {
            lastPoint = mBoundLimit.fitTranslateChange(firstPoint, lastPoint,
                    mHasMeasure);
        }
        firstPoint = getDocPointF(firstPoint);
        lastPoint = getDocPointF(lastPoint);

        Matrix matrix = measureActionMatrix(item, firstPoint, lastPoint);
        return matrix != null ? applyTransform(item, mNodes, matrix) : null;
    }

    /**
     * Runs only once per gesture and only after setElements created a painter. It reloads the view
     * transform, lets the subclass configure the painter, adds it to the draw layer and hides the
     * real nodes so only the preview shows. It also saves the handle's starting position in
     * mItemStartPoint.
     */
    private void startShowActionsPainter(SelectionItem item) {
        if (mHasStartAction || mActionsPainter == null) {
            return;
        }

        mHasStartAction = true;

        InkRenderer ir = mUI.getInkView().getInkEditor().getInkRenderer();
        ir.getViewTransform(mViewTransform);
        mActionsPainter.setViewTransform(mViewTransform);
        initActionPainter();
        InkCanvas canvas = mUI.getInkView().getInkCanvas();
        canvas.addDrawable(InkCanvas.DRAW_LAYER, mActionsPainter);
        setNodesVisible(mNodes, false);
        item.getPoint(mItemStartPoint);
    }

    /**
     * Passes whether the handle is the right-bottom one along with the matrix, then moves the
     * dragged handle to the painter's corner of the same type. Handles of other types are given
     * 0,0, which BoundSelectionItem ignores.
     */
    private void showActionPainter(SelectionItem item, Matrix matrix,
            PointF first, PointF last) {
        boolean ispreCon = item.mPosition == SelectionItem.RIGHT_BOTTOM;
        mActionsPainter.setActionTransform(item, matrix, ispreCon);

        PointF f = new PointF();
        if (item != null) {
            switch (item.mPosition) {
            case SelectionItem.RIGHT_BOTTOM:
                mActionsPainter.getRightBottomPoint(f);
                break;
            case SelectionItem.RIGHT_TOP:
                mActionsPainter.getRightTopPoint(f);
                break;
            case SelectionItem.LEFT_BOTTOM:
                mActionsPainter.getLeftBottomPoint(f);
                break;
            }
            setPosition(item, f);
        }
    }

    /**
     * Truncates toward zero; DrawableSelectionItem then rounds the already whole values unchanged.
     */
    protected void setPosition(SelectionItem item, PointF point) {
        item.setPoint((int) point.x, (int) point.y);
    }

    /**
     * Old transforms are captured before building new ones so that undo can restore them. A node
     * with no Transform starts from identity. A text block resized by its layout rectangle keeps
     * its old LayoutRectF instead.
     */
    private Action applyTransform(SelectionItem item,
            GraphicsNode[] elements, Matrix actionTransform) {
        final Object[] oldTransforms = new Object[elements.length];
        Object[] newTansforms = new Object[elements.length];
        for (int i = 0; i < elements.length; i++) {
            Transform t = elements[i].getAttribute(Transform.class);
            oldTransforms[i] = t != null ? t : new Transform(new Matrix());
        }
        // Only a lone node dragged by its right-bottom handle gets the action matrix
        // pre-concatenated, scaling in the node's own space before its existing transform. Every
        // other case post-concatenates, applying the action after the existing transform in
        // document space.
        boolean ispreCon = false;
        if (mNodes.length == 1) {
            ispreCon = item.mPosition == SelectionItem.RIGHT_BOTTOM;
        }
        for (int i = 0; i < elements.length; i++) {
            // Copies the old matrix so the captured undo value is not modified by the
            // concatenation.
            Matrix matrix = new Matrix(((Transform) oldTransforms[i]).getValue());
            if (ispreCon) {
                matrix.preConcat(actionTransform);
            } else {
                matrix.postConcat(actionTransform);
            }
            // For text blocks, both the old and new values become layout rectangles, so undo and
            // redo swap LayoutRectF attributes and the concatenated matrix is discarded.
            if (item.mPosition == SelectionItem.RIGHT_BOTTOM
                    && elements[i] instanceof TextBlockNode) {
                oldTransforms[i] = elements[i].getAttribute(LayoutRectF.class);
                newTansforms[i] = mapLayoutRectF(actionTransform,
                        (LayoutRectF) oldTransforms[i]);
            } else {
                newTansforms[i] = new Transform(matrix);
            }
        }
        return getAction(elements, oldTransforms, newTansforms);
    }

    /**
     * Wraps the batch attribute swap as an undoable step without running it. Both closures share
     * one node sequence, and each replaces mNodes with what the editor returns, so later gestures
     * act on those nodes.
     */
    private Action getAction(final GraphicsNode[] elements,
            final Object[] oldTransforms, final Object[] newTransforms) {
        InkEditor ink = mUI.getInkView().getInkEditor();
        final Editable editor = (Editable) ink.getInkData().getNodeSequence();
        final ArrayNodeSequence seq = new ArrayNodeSequence(elements);
        Action actoin = new Action() {
            @Override
            public void redo() {
                mNodes = setAttribute(editor, seq, newTransforms);
            }

            @Override
            public void undo() {
                mNodes = setAttribute(editor, seq, oldTransforms);
            }
        };
        return actoin;
    }

    /**
     * Returns null when the editor gives back no sequence or an empty one, and that null then
     * becomes mNodes.
     */
    private GraphicsNode[] setAttribute(Editable editable,
            NodeSequence sequence,
            Object[] attributes) {
        NodeSequence newSequence = editable.setBatchAttributes(sequence,
                attributes);
        if (newSequence != null && newSequence.length() > 0) {
            return newSequence.toArray();
        }
        return null;
    }

    /**
     * Redo deletes the captured nodes and undo appends them back to the document sequence; neither
     * changes mNodes.
     */
    private Action getDeleteAction(GraphicsNode[] nodes) {
        InkEditor ink = mUI.getInkView().getInkEditor();
        final Editable editor = (Editable) ink.getInkData().getNodeSequence();
        final NodeSequence seq = new ArrayNodeSequence(nodes);
        Action actoin = new Action() {
            @Override
            public void redo() {
                editor.delete(seq);
            }

            @Override
            public void undo() {
                editor.append(seq);
            }
        };
        return actoin;
    }

    /**
     * Only the scale entries of the matrix are used: setScale rebuilds newMatrix as a pure scale
     * about 0,0, and the scaled size is reattached at the original top-left. For example, origin
     * 10,20,110,70 with scale 2 by 0.5 maps to width 200 and height 25, giving 10,20,210,45.
     */
    public static LayoutRectF mapLayoutRectF(Matrix matrix,
            LayoutRectF layoutRectF) {
        RectF origin = layoutRectF.getValue();
        RectF bound = new RectF(origin);
        float[] values = new float[MATRIX_VALUES_SIZE];
        matrix.getValues(values);
        Matrix newMatrix=new Matrix(matrix);
        newMatrix.setScale(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
        newMatrix.mapRect(bound);
        bound = new RectF(origin.left, origin.top, origin.left + bound.width(),
                origin.top + bound.height());
        return new LayoutRectF(bound);
    }

    /**
     * Does nothing unless a preview was started. Otherwise it removes the preview, shows the real
     * nodes and clears both flags so the next gesture starts fresh.
     */
    private void hideActionPainter() {
        if (mHasStartAction) {
            InkCanvas canvas = mUI.getInkView().getInkCanvas();
            canvas.removeDrawable(mActionsPainter);
            setNodesVisible(mNodes, true);
            mHasStartAction = false;
            mHasMeasure = false;
        }
    }

    /**
     * Visibility reaches the renderer as 1 or 0, followed by a full invalidate. mNodes is then
     * rebuilt from the sequence made from the given nodes; with no renderer it is left untouched.
     */
    private void setNodesVisible(GraphicsNode[] nodes, boolean isVisible) {
        int flag = isVisible ? 1 : 0;
        InkEditor ink = mUI.getInkView().getInkEditor();
        InkRenderer render = ink.getInkRenderer();
        NodeSequence seq = null;

        if (render != null) {
            seq = new ArrayNodeSequence(nodes);
            render.setGraphicsNodeVisible(seq, flag);
            render.onInvalidate(null);
        }
        if (seq != null && seq.length() > 0) {
            mNodes = new GraphicsNode[seq.length()];
            int len = seq.length();
            for (int i = 0; i < len; i++) {
                mNodes[i] = seq.nodeAt(i);
            }
        }
    }

    /**
     * Returns null when the node cannot be measured, so no rotation matrix is produced.
     */
    protected Matrix getRotationTransform(GraphicsNodeRenderer element,
            PointF firstPoint,
            PointF currentPoint) {
        RectF bounds = element.measure(false, false);
        if (bounds == null) {
            return null;
        }
        return getRotationTransform(bounds, firstPoint, currentPoint);
    }

    /**
     * Rotates about the bound's center by the angle between the center-to-first and
     * center-to-current vectors; setSinCos takes the sine from sincos.x and the cosine from
     * sincos.y.
     */
    protected Matrix getRotationTransform(RectF bounds, PointF firstPoint,
            PointF currentPoint) {
        PointF centerPoint = getRotationSkewCenterPoint(bounds);
        PointF sincos = Helper.getAngleSincos(centerPoint,
                firstPoint, currentPoint);
        Matrix af = new Matrix();
        af.setSinCos(sincos.x, sincos.y, centerPoint.x, centerPoint.y);
        return af;
    }

    private PointF getRotationSkewCenterPoint(RectF bounds) {
        PointF centerPoint = new PointF();
        centerPoint.x = (bounds.left + bounds.right) / 2;
        centerPoint.y = (bounds.top + bounds.bottom) / 2;
        return centerPoint;
    }

    /**
     * Measures the node, then passes its own Transform matrix, if any, so the corners are taken
     * after the existing transform.
     */
    protected Matrix getResizeTransform(GraphicsNodeRenderer element,
            SelectionItem item, PointF firstPoint,
            PointF secondPoint) {
        // 动态维护 bounds，committed = true
        RectF bounds = element.measure(true, true);
        // 元素变换属性
        // 如果设置了该属性，在原变换的基础上做动态变化
        Transform transform = element.getAttribute(Transform.class);
        Matrix mtx = null;
        if (transform != null) {
            mtx = transform.getValue();
        }
        return getResizeTransform(bounds, mtx, firstPoint, secondPoint);
    }

    /**
     * Places the four bound corners in document space through mtx, then moves the right-bottom
     * corner by the drag delta, secondPoint minus firstPoint. The pivot passed on is the
     * untransformed top-left.
     */
    private Matrix getResizeTransform(RectF bounds, Matrix mtx,
            PointF firstPoint,
            PointF secondPoint) {
        /*
         * 左上，左下，右下，右上，四个点之间顺时针旋转 求出的矩阵，只影响图元的左上。
         */
        PointF leftTop = new PointF(bounds.left, bounds.top); // 对应于矩阵中左上
        PointF rightTop = new PointF(bounds.right, bounds.top);
        PointF leftBottm = new PointF(bounds.left, bounds.bottom);// 对应于矩阵中左下
        PointF rightBottm = new PointF(bounds.right, bounds.bottom);

        if (mtx != null) {
            // 求出对应bound列表中的坐标点
            Helper.transform(mtx, leftTop, leftTop);
            Helper.transform(mtx, rightTop, rightTop);
            Helper.transform(mtx, leftBottm, leftBottm);
            Helper.transform(mtx, rightBottm, rightBottm);
        }

        PointF to = new PointF();
        to.x = rightBottm.x + secondPoint.x - firstPoint.x;
        to.y = rightBottm.y + secondPoint.y - firstPoint.y;
        return getResizeTransform(bounds.left, bounds.top, leftTop, leftBottm,
                rightBottm,
                rightTop, to);
    }

    /**
     * Splits the diagonal from the top-left corner to the new right-bottom corner along the top
     * and left edges by the law of sines, then divides by the current edge lengths to get scale
     * factors about sx, sy. For an unrotated 100 by 50 box at 0,0 dragged to 200,100: q1 is 0, q2
     * is pi/2 and l is about 223.6. That gives dx 200 and dy 100, a 2 by 2 scale.
     */
    private Matrix getResizeTransform(float sx, float sy, PointF leftTop,
            PointF leftBottm,
            PointF rightBottm, PointF rightTop, PointF newRightBottm) {
        float dx = 0f, dy = 0f;

        // w and h are the lengths of the top and left edges, measured between the possibly rotated
        // or skewed corners.
        float w = (float) Math
                .sqrt((leftTop.x - rightTop.x) * (leftTop.x - rightTop.x)
                        + (leftTop.y - rightTop.y) * (leftTop.y - rightTop.y));
        float h = (float) Math.sqrt((leftTop.x - leftBottm.x)
                * (leftTop.x - leftBottm.x) + (leftTop.y - leftBottm.y)
                * (leftTop.y - leftBottm.y));

        double l = (newRightBottm.x - leftTop.x) * (newRightBottm.x - leftTop.x)
                + (newRightBottm.y - leftTop.y)
                * (newRightBottm.y - leftTop.y);
        l = Math.sqrt(l);
        // q, q1 and q2 are the angles of the new diagonal, the left edge and the top edge.
        double q = computeYDegree(leftTop, newRightBottm);// 得到Y轴开始的角度
        double q1 = computeYDegree(leftTop, leftBottm);
        double q2 = computeYDegree(leftTop, rightTop);
        final double margin = 0.01D * 3.141592653589793D;
        // A diagonal outside the wedge between the two edges is moved just inside the nearer edge
        // by margin, keeping qa and qb positive. When q1 is below q2, midQ bisects the opposite
        // arc, wrapped past 2 pi if needed. Otherwise the wedge crosses zero, and the middle of q2
        // to q1 decides which edge is nearer.
        if (q1 < q2) {
            if (q < q2 && q > q1) {
                // 满足条件，无需关心
            } else {
                // q 与q1，q2的位置有关系，需确定q的位置再判断
                double midQ = ((2 * 3.141592653589793D) - (q2 - q1)) / 2 + q2;
                if (midQ > (2 * 3.141592653589793D)) {
                    midQ = midQ - (2 * 3.141592653589793D);
                    if (q > midQ && q < q2) {
                        q = q1 + margin;
                    } else {
                        q = q2 - margin;
                    }

                } else {
                    if (q < midQ && q > q2) {
                        q = q2 - margin;
                    } else {
                        q = q1 + margin;
                    }
                }
            }
        } else if (q2 < q1) {
            if (q >= q2 && q <= q1) {
                // 继续判定
                double midQ = ((q1 - q2)) / 2 + q2;
                if (q > midQ) {
                    q = q1 + margin;
                } else {
                    q = q2 - margin;
                }
            }
        }
        // tmp equals sin(qa + qb), the sine of the angle between the edges, so dx and dy become
        // the side lengths along the top and left edges.
        double qa = q - q1;
        double qb = q2 - q;
        double tmp = Math.sin(qa) * Math.cos(qb) + Math.sin(qb) * Math.cos(qa);
        dx = (float) (l * Math.sin(qa) / (tmp));
        dy = (float) (l * Math.sin(qb) / (tmp));

        // A zero-width or zero-height shape is left unscaled.
        if (w == 0 || h == 0) {
            return new Matrix();
        }
        dx /= w;
        dy /= h;
        Matrix ret = new Matrix();
        ret.setScale(dx, dy, sx, sy);
        return ret;
    }

    /**
     * Angle of the vector a to b, measured from the positive y axis toward positive x, in the
     * range 0 to 2 pi. For a at 0,0: b at 1,1 gives pi/4, 1,-1 gives 3pi/4, -1,-1 gives 5pi/4 and
     * -1,1 gives 7pi/4. Equal y values divide to an infinity, giving pi/2 or 3pi/2.
     */
    private double computeYDegree(PointF a, PointF b) {
        double d = (b.x - a.x) / (b.y - a.y);
        d = Math.atan(d);
        if (d < 0) {
            if (b.y < a.y) {
                d += Math.PI;
            } else {
                d += 2 * Math.PI;
            }
        } else if (a.y > b.y) {
            d += Math.PI;
        }
        return d;
    }

    /**
     * Takes the axis-aligned box around the painter's four corners, then narrows it to a strip one
     * unit high ending at the box's top edge.
     */
    public void getSelectRectF(RectF rectF) {
        PointF mLeftTop = new PointF();
        mActionsPainter.getLeftTopPoint(mLeftTop);
        PointF mRightTop = new PointF();
        mActionsPainter.getRightTopPoint(mRightTop);
        PointF mLeftBottom = new PointF();
        mActionsPainter.getLeftBottomPoint(mLeftBottom);
        PointF mRightBottom = new PointF();
        mActionsPainter.getRightBottomPoint(mRightBottom);
        rectF.left = min(mLeftTop.x, mLeftBottom.x,
                mRightTop.x, mRightBottom.x);
        rectF.top = min(mLeftTop.y, mLeftBottom.y,
                mRightTop.y, mRightBottom.y);
        rectF.right = max(mLeftTop.x, mLeftBottom.x,
                mRightTop.x, mRightBottom.x);
        rectF.bottom = max(mLeftTop.y, mLeftBottom.y,
                mRightTop.y, mRightBottom.y);
        rectF.bottom = rectF.top;
        rectF.top = rectF.bottom - 1;
        if (mActionsPainter instanceof SnapshotActionPainter) {
            // 现实的都是－doc坐标，需要先进行转化
            if (mViewTransform != null) {
                mViewTransform.mapRect(rectF);
            }
        }
    }

    private static float min(float a, float b, float c, float d) {
        return Math.min(Math.min(a, b), Math.min(c, d));
    }

    private static float max(float a, float b, float c, float d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    /**
     * Same union as getSelectedBound, but mapped into view coordinates and not cached in
     * selectRectF.
     */
    public RectF getSelectedBoundForOut() {
        InkView view = mUI.getInkView();
        if (view == null) {
            return null;
        }
        InkRenderer ir = view.getInkEditor().getInkRenderer();
        RectF rectF = new RectF();
        for (GraphicsNode node : mNodes) {
            RectF bound = ir.measure(node, true);
            if (bound != null) {
                rectF.union(bound);
            }
        }
        if (mViewTransform != null) {
            mViewTransform.mapRect(rectF);
        }
        return rectF;
    }
}
