/*
 * Reads strokes out of an ink root node and renders a root node to a bitmap. The two extractors
 * walk the root's node sequence and collect, per strokes node, either its point array or its
 * Strokes object. exportBitmap renders through a fresh editor, applying a view transform and
 * density held in static fields set by setBitmapTransform, and after a successful render resets
 * them with setDefaultSetting, so those settings are shared by all callers and consumed by the
 * next export.
 */
package com.elnovex.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.elnovex.eink.BasicInkEditor;
import com.elnovex.eink.InkEditor;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.epen.Strokes;

import java.util.ArrayList;
import java.util.List;

public class InkUtils {
    /**
     * Returns null for a null root but an empty list when the sequence is missing or empty. Any
     * exception during the walk is printed and the points gathered so far are returned, so the
     * result may be partial.
     */
    public static List<float[]> allStrokesPoints(RootGraphicsNode rootNode) {
        List<float[]> strokePoints = new ArrayList<float[]>();
        try {
            if (rootNode == null)
                return null;
            NodeSequence nodeSequence = rootNode.getNodeSequence();
            if (null != nodeSequence && nodeSequence.length() > 0) {
                int nodeLen = nodeSequence.length();
                for (int i = 0; i < nodeLen; i++) {
                    GraphicsNode node = nodeSequence.nodeAt(i);
                    if (node instanceof StrokesNode) {
                        StrokesNode strokesNode = (StrokesNode) node;
                        strokePoints.add(strokesNode.getStrokeData().getPoints());
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strokePoints;
    }
    
    /**
     * Same walk as allStrokesPoints but collecting Strokes objects; an entry is null where a
     * strokes node has no stroke data.
     */
    public static List<Strokes> getStrokes(RootGraphicsNode rootNode) {
        List<Strokes> strokeList = new ArrayList<Strokes>();
        try {
            if (rootNode == null)
                return null;
            NodeSequence nodeSequence = rootNode.getNodeSequence();
            if (null != nodeSequence && nodeSequence.length() > 0) {
                int nodeLen = nodeSequence.length();
                for (int i = 0; i < nodeLen; i++) {
                    GraphicsNode node = nodeSequence.nodeAt(i);
                    if (node instanceof StrokesNode) {
                        StrokesNode strokesNode = (StrokesNode) node;
                        strokeList.add(strokesNode.getStrokeData());
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strokeList;
    }

    /**
     * Passing -1 for width or height renders at canvas size; otherwise the canvas rectangle is
     * rendered into width by height. A null root is replaced by a new empty editable root, and the
     * root's focus node must be a CanvasGraphicsNode. Returns null when rendering runs out of
     * memory.
     */
    public static Bitmap exportBitmap(int width, int height, RootGraphicsNode rootNode) {
        Bitmap bitmap = null;
        InkRenderer inkRenderer = null;

        InkEditor inkEditor = new BasicInkEditor();
        if (rootNode == null) {
            rootNode = GraphicsNodeFactory.newEditableRootGraphicsNode();
        }
        inkEditor.setInkData(rootNode);
        inkRenderer = inkEditor.getInkRenderer();
        int docWidth = (int) ((CanvasGraphicsNode) rootNode.getFocusNode()).getCanvasWidth();
        int docHeight = (int) ((CanvasGraphicsNode) rootNode.getFocusNode()).getCanvasHeight();
        Rect rect = new Rect(0, 0, docWidth, docHeight);
        // viewTransform is initialized at declaration, so the export transform and density are
        // applied on every call: identity and 1 unless setBitmapTransform ran first.
        if (viewTransform != null) {
            inkRenderer.setExportTransform(viewTransform);
            inkRenderer.setExportDrawTransform(screenDensity);
        }
        try {
            if (width != -1 && height != -1) {
                bitmap = inkRenderer.exportBitmap(rect, width, height);
            }
            else {
                bitmap = inkRenderer.exportBitmap(rect);
            }
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        // Resets the shared settings so later exports don't reuse this caller's transform; this is
        // skipped when the out-of-memory branch returns early.
        setDefaultSetting();
        return bitmap;
    }

    /**
     * Matrix.set copies the values, so later changes to mTransform don't affect the export; call
     * this before exportBitmap.
     */
    public static void setBitmapTransform(Matrix mTransform, float mScreenDensity) {
        viewTransform.set(mTransform);
        screenDensity = mScreenDensity;
    }

    /**
     * Matrix.set(null) resets viewTransform to identity.
     */
    public static void setDefaultSetting() {
        viewTransform.set(null);
        screenDensity = 1f;
    }

    /**
     * Static state shared by every caller, set through setBitmapTransform and reset after each
     * successful export.
     */
    private static Matrix viewTransform = new Matrix();
    private static float screenDensity = 1f;

}
