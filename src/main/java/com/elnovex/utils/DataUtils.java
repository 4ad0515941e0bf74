/*
 * Converts between a DOM Document tree and ink graphics node trees, and classifies data objects by
 * their node type. getRootGraphicsNode builds an editable root with a canvas node and fills it
 * with strokes nodes read from the page elements of the document's first child. getStrokes(root,
 * area, pages) goes the other way: it groups the first canvas's strokes by the page rectangle each
 * mostly covers, then writes one element per stroke under a per-page element. Both directions use
 * the same attribute keys for stroke data, outline, width, color and transform.
 */
package com.elnovex.utils;

import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.PathValue;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.eink.style.Transform;
import com.elnovex.epen.Strokes;
import com.elnovex.util.ValueUtils;

import java.util.ArrayList;
import java.util.ListIterator;

public final class DataUtils {

    private DataUtils() {
    }

    public static final int UNKNOWN = 0;

    public static final int STROKES = 1;

    public static final int IMAGE = 2;

    public static final int TEXT_BOX = 3;

    /**
     * Maps a data object to one of the constants above by its runtime class, so subclasses match
     * too; null or any other type gives UNKNOWN.
     */
    public static int getDataType(Object data) {
        if (data instanceof StrokesNode) {
            return STROKES;
        }
        else if (data instanceof ImageNode) {
            return IMAGE;
        }
        else if (data instanceof TextBlockNode) {
            return TEXT_BOX;
        }
        else {
            return UNKNOWN;
        }
    }

    /**
     * The canvas is added before the empty-document check, so even a null or empty document yields
     * a root holding the canvas node. Only the document's first top-level element is read; each of
     * its children is treated as a page whose rectangle is four floats under attribute 112.
     */
    public static RootGraphicsNode getRootGraphicsNode(Document doc) {
        RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
        CanvasGraphicsNode canvasNode = GraphicsNodeFactory.newCanvasGraphicsNode();
        ArrayList<GraphicsNode> lst = new ArrayList<GraphicsNode>();
        lst.add(canvasNode);
        GraphicsNodeFactory.addChildren(root, lst);
        if (doc == null || doc.size() <= 0) {
            return root;
        }
        Element svg = doc.get(0);
        // One RectF and one list are reused across all pages, so strokes from every page end up in
        // a single flat list.
        RectF pageRect = new RectF();
        ArrayList<StrokesNode> ss = new ArrayList<StrokesNode>();
        for (int i = 0, count = svg.size(); i < count; i++) {
            Element page = svg.get(i);
            // page rectangle
            float[] f = page.getAttribute(112).getFloatArray();
            pageRect.set(f[0], f[1], f[2], f[3]);
            getStrokes(ss, page, pageRect);
        }
        // Strokes from all pages are attached together as canvas children, in page order and then
        // element order.
        if (ss.size() > 0) {
            GraphicsNodeFactory.addChildren(canvasNode, ss);
        }
        return root;
    }

    /**
     * Turns each child element of a page into a strokes node and appends it to ss. An element with
     * stroke data under 48 uses it and ignores any outline under 640; otherwise the outline is
     * used; an element with neither is skipped. Width, color and transform are optional and set
     * only when present.
     */
    private static void getStrokes(ArrayList<StrokesNode> ss, Element page, RectF rect) {
        for (int i = 0, count = page.size(); i < count; i++) {
            Element e = page.get(i);
            Value v = e.getAttribute(48);
            StrokesNode s;
            if (v != null) {
                s = GraphicsNodeFactory.newStrokesNode();
                s.setStrokeData((Strokes)v.getObject());
            } else {
                v = e.getAttribute(640);
                if (v == null) {
                    continue;
                }
                s = GraphicsNodeFactory.newStrokesNode();
                s.setOutline((Path)v.getObject());
            }

            // stroke width
            v = e.getAttribute(656);
            if (v != null) {
                s.setAttribute(new StrokeWidth(v.getFloat()));
            }
            // foreground color
            v = e.getAttribute(256);
            if (v != null) {
                s.setAttribute(new ForegroundColor(v.getInt()));
            }
            // transform
            v = e.getAttribute(512);
            if (v != null) {
                s.setAttribute(new Transform(ValueUtils.toTransform(v)));
            }

            ss.add(s);
        }
    }

    /**
     * Returns the stroke data of a strokes node, or null for any other object, including null.
     */
    public static Strokes getStrokes(Object data) {
        if (data instanceof StrokesNode) {
            return ((StrokesNode)data).getStrokeData();
        }
        return null;
    }

    /**
     * Builds a document with one top-level element holding per-page children, each holding one
     * element per stroke. Only the first child of dataRoot is processed, since the loop breaks
     * after one pass, and it must be a CanvasGraphicsNode or the cast throws. An empty root yields
     * an empty document.
     */
    public static Document getStrokes(RootGraphicsNode dataRoot, RectF writableArea, RectF[] pages) {
        Document doc = new Document();

        for (ListIterator<GraphicsNode> it = dataRoot.listIterator(); it.hasNext();) {
            Element ce = doc.createElement(2048);
            // first node should be canvas node
            ce.setAttribute(112, ValueUtils.toValue(writableArea));
            doc.add(ce);
            CanvasGraphicsNode cs = (CanvasGraphicsNode)it.next();
            // ss is null when pages is null or empty or the canvas has no children; count is then
            // 0 and the top element gets no page children. Index i in ss matches pages[i], so each
            // page element gets its own rectangle.
            ArrayList<ArrayList<StrokesNode>> ss = getLists(cs, pages);
            for (int i = 0, count = ss != null ? ss.size() : 0; i < count; i++) {
                ArrayList<StrokesNode> ass = ss.get(i);
                // Pages with no strokes get no element, so page elements in the output are not
                // positionally aligned with the pages array.
                if (ass.size() == 0) {
                    continue;
                }
                Element pe = doc.createElement(2064);
                pe.setAttribute(112, ValueUtils.toValue(pages[i]));
                ce.add(pe);

                // Each optional part is written only when present; the ISF bytes under 624 are
                // written here but not read back by getRootGraphicsNode.
                for (StrokesNode sn : ass) {
                    Element se = doc.createElement(32);
                    if (sn.getStrokeData() != null) {
                        se.setAttribute(48, new StrokesValue(sn.getStrokeData()));
                    }
                    if (sn.getOutline() != null) {
                        se.setAttribute(640, new PathValue(sn.getOutline()));
                    }
                    if (sn.getIsf() != null) {
                        se.setAttribute(624, new ByteArrayValue(sn.getIsf()));
                    }
                    StrokeWidth w = sn.getAttribute(StrokeWidth.class);
                    if (w != null) {
                        se.setAttribute(656, ValueUtils.toValue(w.getValue()));
                    }
                    ForegroundColor c = sn.getAttribute(ForegroundColor.class);
                    if (c != null) {
                        se.setAttribute(256, ValueUtils.toValue(c.getValue()));
                    }
                    Transform t = sn.getAttribute(Transform.class);
                    if (t != null) {
                        se.setAttribute(512, ValueUtils.toValue(t.getValue()));
                    }

                    pe.add(se);
                }
            }
            break;
        }

        return doc;
    }

    /**
     * Returns one list per page, in the same order as pages. A stroke goes into every page that
     * covers more than half of its bounds, so overlapping pages can share a stroke and one split
     * evenly across pages may land in none. Non-stroke children are ignored.
     */
    private static ArrayList<ArrayList<StrokesNode>> getLists(CanvasGraphicsNode cs, RectF[] pages) {
        ListIterator<GraphicsNode> iterator = cs.listIterator(); // canvas data, containing all strokes
        if (pages == null || pages.length == 0 || !iterator.hasNext()) {
            return null;
        }

        int count = pages.length;
        ArrayList<ArrayList<StrokesNode>> ss = new ArrayList<ArrayList<StrokesNode>>(count);
        for (int i = 0; i < count; i++) {
            ss.add(new ArrayList<StrokesNode>());
        }

        RectF src = new RectF();
        RectF tmp = new RectF();
        while (iterator.hasNext()) {
            GraphicsNode gn = iterator.next();
            if (gn instanceof StrokesNode) {
                StrokesNode sn = (StrokesNode)gn;
                // Uses the stroke data bounds, or the outline bounds for a node holding only an
                // outline.
                if (sn.getStrokeData() != null) {
                    sn.getStrokeData().getBounds(src);
                } else {
                    sn.getOutline().computeBounds(src, true);
                }
                // Mapping the bounds through the node's transform makes the transformed position,
                // not the raw stroke coordinates, decide the page.
                Transform t = sn.getAttribute(Transform.class);
                if (t != null) {
                    t.getValue().mapRect(src);
                }
                for (int i = 0; i < count; i++) {
                    if (mostlyInArea(pages[i], src, tmp)) {
                        ss.get(i).add(sn);
                    }
                }
            }
        }
        return ss;
    }

    /**
     * True when the overlap of area and src is more than half of src's area; tmp receives the
     * intersection. Example: a 10 by 10 src (area 100) overlapping by 6 by 10 gives 60 times 2 =
     * 120, above 100, so true; a 5 by 10 overlap gives exactly 100 and is false. No intersection
     * returns false at once.
     */
    private static boolean mostlyInArea(RectF area, RectF src, RectF tmp) {
        if (!tmp.setIntersect(area, src)) {
            return false;
        }
        if (tmp.width() * tmp.height() * 2 > src.width() * src.height()) {
            return true;
        }
        return false;
    }

}
