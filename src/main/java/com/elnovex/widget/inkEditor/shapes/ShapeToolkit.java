/*
 * Static helpers for shape code: finding the shape module that handles a graphics node, the sine
 * and cosine of the angle between two vectors, building undo/redo actions, mapping points through
 * a Matrix, and reading node bounds or outlines, optionally mapped through an InkCanvas view
 * matrix. getAngleSincos and mapPoint write to shared static buffers, so they must be called from
 * one thread at a time. The PointF that getAngleSincos returns is overwritten by its next call.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.FloatMath;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;

import java.util.HashSet;
import java.util.Iterator;

/**
 * 
 * 对{@link AbstractShape}的辅助打工工具
 * 
 */
public class ShapeToolkit {

	/**
	 * 点坐标缓存对象
	 */
	static final PointF TMP_POINTF = new PointF();
	
	static final float[] TMP_POINT = new float[2];

	public static AbstractShape getShapeModule(InkContext inkContext, GraphicsNode gn) {
		if (gn == null)
			return null;
		// HashSet iteration order is unspecified, so when several modules support the node, which
		// one is returned is not fixed.
		HashSet<AbstractShape> Shapes = inkContext.getShapeModules();
		Iterator<AbstractShape> iter = Shapes.iterator();
		while (iter.hasNext()) {
			AbstractShape item = iter.next();
			if (item.isElementTypeSupported(gn)) {
				return item;
			}
		}
		return null;
	}

	public static PointF getAngleSincos(PointF stationPointF, PointF x, PointF y) {
		float x0 = stationPointF.x;
		float y0 = stationPointF.y;
		float x1 = x.x;
		float y1 = x.y;
		float x2 = y.x;
		float y2 = y.y;
		float dis1x = x1 - x0;
		float dis1y = y1 - y0;
		float dis2x = x2 - x0;
		float dis2y = y2 - y0;
		float distance1 = dis1x * dis1x + dis1y * dis1y;
		float distance2 = dis2x * dis2x + dis2y * dis2y;
		// This is the product of the squared lengths, and its root is |a|·|b|. Example: station
		// (0,0), x (1,0) and y (0,1) give dis3 1, cos 0 and sin 1, so the result is (1, 0), with
		// sin in x and cos in y. If either vector has length 0, the numerators and dis3 are 0 and
		// both results are NaN.
		float dis3Square = distance1 * distance2;
		float dis3 = FloatMath.sqrt(dis3Square);
		float cos = dis1x * dis2x + dis1y * dis2y;
		float sin = dis1x * dis2y - dis1y * dis2x;
		TMP_POINTF.x = sin / dis3; // sin = (X1Y2-Y1X2)/ (dis1 * dis2)
		TMP_POINTF.y = cos / dis3; // cos = (X1X2+Y1Y2)/ (dis1 * dis2)
		return TMP_POINTF;
	}

	public static UndoRedoAction getUndoRedoAction(String command, Runnable execute,
			Runnable undo, HashSet<GraphicsNode> elements) {
		// Passes execute as the redo action too.
		UndoRedoAction ua = new UndoRedoAction(command, execute, undo, execute, elements);
		return ua;
	}

	public static UndoRedoAction getUndoRedoAction(String command, Runnable execute,
			Runnable undo, Runnable redo, HashSet<GraphicsNode> elements) {
		UndoRedoAction ua = new UndoRedoAction(command, execute, undo, redo, elements);
		return ua;
	}

	public static void mapPoint(float x, float y, Matrix matrix, PointF result) {
		TMP_POINT[0] = x;
		TMP_POINT[1] = y;

		matrix.mapPoints(TMP_POINT);
		result.set(TMP_POINT[0], TMP_POINT[1]);
	}

	public static RectF getNodeBounds(InkCanvas svgCanvas, GraphicsNode shape) {
	    // Copied so that mapping into view coordinates does not change the rectangle the node
	    // returned.
	    RectF bounds = new RectF(ShapeToolkit.getNodeBounds(shape));
		svgCanvas.mViewMatrix.mapRect(bounds);
		return bounds;
	}

	public static RectF getNodeBounds(GraphicsNode shape) {
        RectF bounds = shape.getGlobalBounds();
        return bounds;
    }
	
	public static RectF getNodeGeometryBounds(InkCanvas svgCanvas, GraphicsNode node) {
		RectF orgBoundsF = ShapeToolkit.getNodeGeometryBounds(node);
        // Null when the node is null or has no geometry bounds; the mapping step is then skipped.
        if (orgBoundsF != null) {
            RectF bounds = new RectF(ShapeToolkit.getNodeGeometryBounds(node));
            svgCanvas.mViewMatrix.mapRect(bounds);
            return bounds;
        }
        return null;
    }
	
	public static RectF getNodeGeometryBounds(GraphicsNode shape) {
        RectF bounds = null;
        if (shape != null) {
            bounds = shape.getGlobalGeometryBounds();
        }
        return bounds;
    }
	
	public static Path getNodeOutline(GraphicsNode shape) {
	    Path bounds = null;
        if (shape != null) {
            bounds = shape.getGlobalOutline();
        }
        return bounds;
    }
}
