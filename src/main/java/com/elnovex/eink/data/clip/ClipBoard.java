/*
 * Copies nodes to and from a clipboard kept in one zip file at CLIP_FILENAME. set serializes a
 * tree of an editable root, one canvas node holding the bounds as a LayoutRectF, and clones of the
 * nodes. Each reader deserializes that file into a fresh editable root and calls getChildren,
 * which treats the root's focus node as the canvas, copies its children and reads its bounds. The
 * readers then shift the nodes, fill a caller's matrix, or report only the bounds.
 */
package com.elnovex.eink.data.clip;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import com.elnovex.eink.builder.InkBuilder;
import com.elnovex.eink.builder.InkInputStream;
import com.elnovex.eink.builder.InkOutputStream;
import com.elnovex.eink.builder.hand.HandInkBuilder;
import com.elnovex.eink.builder.impl.ZipInkInputStream;
import com.elnovex.eink.builder.impl.ZipInkOutputStream;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.utils.latest.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 基于文件的局部剪贴板，剪贴内容保存在外部存储的固定文件中。
 */
public class ClipBoard
{

    // 剪贴板文件位于外部存储
    public static final String CLIP_FILENAME = Environment.getExternalStorageDirectory().getPath() + "/ink.clip";

    public static final String MIME_TYPE = "vnd.android.item/eben_clip";

    /**
     * Writes copies of the nodes, placed on a canvas node with the given
     * bounds, into the clipboard file.
     */
    public static Uri set(GraphicsNode nodes[], Rect bounds) throws IOException
    {
        // The tree holds clones, so later edits to the caller's nodes do not reach the serialized
        // copy.
        RootGraphicsNode root = buildTree(nodes, bounds);

        InkOutputStream os = null;
        try {
            os = new ZipInkOutputStream(new File(CLIP_FILENAME), "eclip");
            // Serialize it.
            InkBuilder builder = new HandInkBuilder();
            // Any IOException from opening or serializing reaches the caller, and the finally
            // block still closes the stream.
            builder.serialize(root, os);
        } finally {
            IOUtils.closeQuietly(os);
        }
        return Uri.parse(CLIP_FILENAME);
    }

    /**
     * @param offsetX
     *            offset x for the returned nodes
     * @param offsetY
     *            offset y for the returned nodes
     */
    public static GraphicsNode[] get(Uri uri, float offsetX, float offsetY)
    {
        InkInputStream is = null;
        try {
            is = new ZipInkInputStream(new File(CLIP_FILENAME));
            InkBuilder builder = new HandInkBuilder();
            RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
            // Deserialize
            builder.buildInkData(is, root);
            Rect r = new Rect();
            // getChildren fills r with the canvas bounds truncated to ints, or leaves it all zero
            // when no LayoutRectF was stored.
            GraphicsNode[] nodea = getChildren(root, r);

            // An empty r skips the shift, and the nodes keep their saved positions.
            if (!r.isEmpty()) {
                // 将所有节点平移到指定偏移处
                Matrix matrix = new Matrix();
                // Example: stored bounds (100, 50, 300, 200) and offset (10, 20) give dx = -90 and
                // dy = -30, so the bounds' top-left lands at (10, 20).
                float dx = offsetX - r.left, dy = offsetY - r.top;
                matrix.setTranslate(dx, dy);
                // Each node that had none gets its own Transform built from this matrix, so
                // changing one later moves only that node.
                for (GraphicsNode gn : nodea) {
                    Transform t = gn.getAttribute(Transform.class);
                    if (t != null) {
                        // A node that already has a Transform gets the shift post-concatenated, so
                        // it applies after the node's own transform.
                        t.getValue().postTranslate(dx, dy);
                    } else {
                        gn.setAttribute(new Transform(new Matrix(matrix)));
                    }
                }
            }
            return nodea;
        } catch (Exception e) {
            // Any failure, such as a missing file or a focus node that is not a canvas, is
            // printed, and the method then returns null.
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
        return null;
    }

    public static StrokesRenderer[] get(Uri uri, Matrix matrix, float offsetX,
            float offsetY)
    {
        InkInputStream is = null;
        try {
            is = new ZipInkInputStream(new File(CLIP_FILENAME));
            InkBuilder builder = new HandInkBuilder();
            RootGraphicsNode root = GraphicsNodeFactory
                    .newEditableRootGraphicsNode();
            // Deserialize
            builder.buildInkData(is, root);
            Rect r = new Rect();
            GraphicsNode[] nodes = getChildren(root, r);
            if (!r.isEmpty()) {
                // The shift from the stored top-left to the offset goes only into the caller's
                // matrix. The matrix is left unchanged when r is empty, and get(nodes) below does
                // not use it.
                matrix.setTranslate(offsetX - r.left, offsetY - r.top);
            }
            return get(nodes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
        return null;
    }

    /**
     * Builds one renderer per StrokesNode, in array order, and skips every other node type; with
     * no strokes nodes the result is an empty array.
     */
    public static StrokesRenderer[] get(GraphicsNode[] nodes)
    {
        ArrayList<StrokesRenderer> ra=new ArrayList<StrokesRenderer>();
        // One factory serves every node, and setColor and setWidth run only when the node has that
        // attribute. Otherwise the factory keeps whatever the previous node set.
        StrokesFactory factory=new StrokesFactory();
        for(GraphicsNode node:nodes){
            if(node instanceof StrokesNode){
                StrokesNode s=(StrokesNode)node;
                ForegroundColor c=s.getAttribute(ForegroundColor.class);
                if(c!=null){
                    factory.setColor(c.getValue());
                }
                StrokeWidth w=s.getAttribute(StrokeWidth.class);
                if(w!=null){
                    factory.setWidth(w.getValue());
                }
                Transform t=s.getAttribute(Transform.class);
                if(t!=null){
                    // The node's Transform matrix is passed to its stroke data's transform before
                    // the renderer is built from that data.
                    s.getStrokeData().transform(t.getValue());
                }
                ra.add(factory.getRenderer(s.getStrokeData()));
            }
        }
        return ra.toArray(new StrokesRenderer[0]);
    }

    /**
     * Produces the shape getChildren reads back: an editable root with one canvas child that
     * carries the bounds, and the clones under that canvas in array order.
     */
    private static RootGraphicsNode buildTree(GraphicsNode[] nodeSet, Rect bounds)
    {
        RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
        CanvasGraphicsNode canvasNode = GraphicsNodeFactory.newCanvasGraphicsNode(); 
        GraphicsNodeFactory.addChildren(root, ArraysUtil.toList(canvasNode));
        canvasNode.setAttribute(new LayoutRectF(new RectF(bounds)));
        GraphicsNode[] clones = new GraphicsNode[nodeSet.length];

        for (int i = 0; i < nodeSet.length; i++) {
            // Clone the node for it may be reused.
            clones[i] = nodeSet[i].clone();
        }
        GraphicsNodeFactory.addChildren(canvasNode, ArraysUtil.toList(clones));
        return root;
    }

    /**
     * bounds is an output parameter, written only when the canvas has a LayoutRectF. Callers pass
     * a new Rect, so otherwise it stays all zero.
     */
    private static GraphicsNode[] getChildren(RootGraphicsNode parent, Rect bounds)
    {
        List<GraphicsNode> children = new ArrayList<GraphicsNode>();
        // The focus node is cast without a check, so a file whose root focus is another node type
        // makes this throw ClassCastException.
        CanvasGraphicsNode cn = (CanvasGraphicsNode) parent.getFocusNode();
        LayoutRectF lf = cn.getAttribute(LayoutRectF.class);
        if (lf != null) {
            RectF r = lf.getValue();
            // The int casts truncate toward zero, so a stored left of 12.7 becomes 12 and a left
            // of -3.5 becomes -3.
            bounds.set((int)r.left, (int)r.top, (int)r.right, (int)r.bottom);
        }
        for (ListIterator<GraphicsNode> iter = parent.getFocusNode().listIterator(); iter
                .hasNext();) {
            children.add(iter.next());
        }

        return children.toArray(new GraphicsNode[0]);

    }

    public static Rect getClipboardRect(Uri uri)
    {
        InkInputStream is = null;
        try {
        
            is = new ZipInkInputStream(new File(CLIP_FILENAME));
            InkBuilder builder = new HandInkBuilder();
            RootGraphicsNode root = GraphicsNodeFactory
                    .newEditableRootGraphicsNode();
            // Deserialize
            builder.buildInkData(is, root);
            Rect r = new Rect();
            getChildren(root, r);
            // Null covers both empty or missing stored bounds and any read failure caught below.
            return !r.isEmpty() ? r : null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
        return null;
    }

}
