/*
 * Builds ink documents from graphics nodes, saves them through the editor's InkBuilder into an
 * enote zip archive and reads them back, checking that nodes, text, stroke data, bitmaps and style
 * attributes survive. newDocument, children and saveAndLoad are public static so the renderer
 * tests reuse the same document and round trip. The tests also cover writing and reading a
 * fragment of nodes rather than a whole root, a picture node keeping its class, an archive with no
 * ink entry, and a paragraph of twenty thousand characters.
 */
package com.elnovex.eink.builder.hand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.elnovex.eink.BasicInkEditor;
import com.elnovex.eink.builder.InkBuilder;
import com.elnovex.eink.builder.impl.ZipInkInputStream;
import com.elnovex.eink.builder.impl.ZipInkOutputStream;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.ParagraphAlignmentSpan;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.eink.style.TextIndent;
import com.elnovex.eink.style.TextSize;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

@RunWith(RobolectricTestRunner.class)
public class HandInkBuilderTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** A root holding a canvas with a stroke, an image and a text block of two paragraphs. */
    public static RootGraphicsNode newDocument() {
        // Layout the renderer tests depend on: a 400 by 300 canvas; a blue stroke of width 6 whose
        // 21 points step by (8, 4) from (20, 20), so the point for i = 20 lands at (180, 100); an
        // 8 by 6 red bitmap moved to (300, 20); and a block from (20, 150) to (380, 280) at text
        // size 30, centred, holding "ab" with indent 0 and "xyz" with indent 12.
        RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
        CanvasGraphicsNode canvas = GraphicsNodeFactory.newCanvasGraphicsNode();
        canvas.setCanvasSize(400, 300);

        StrokesFactory factory = new StrokesFactory();
        // Pressure stays at 0.5 and event times run from 1 to 21, so the round-trip test can
        // compare pressures as well as points.
        factory.moveTo(20, 20, 0.5f, 1);
        for (int i = 1; i <= 20; i++) {
            factory.lineTo(20 + 8 * i, 20 + 4 * i, 0.5f, 1 + i);
        }
        StrokesNode strokes = GraphicsNodeFactory.newStrokesNode();
        strokes.setStrokeData(factory.getStrokes(new Strokes()));
        strokes.setAttribute(new StrokeWidth(6));
        strokes.setAttribute(new ForegroundColor(Color.BLUE));

        ImageNode image = GraphicsNodeFactory.newImageNode();
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        image.setBitmap(bitmap);
        Matrix at = new Matrix();
        at.setTranslate(300, 20);
        image.setAttribute(new Transform(at));

        TextBlockNode block = GraphicsNodeFactory.newTextBlockNode();
        block.setAttribute(new LayoutRectF(new RectF(20, 150, 380, 280)));
        block.setAttribute(new TextSize(30));
        block.setAttribute(new ParagraphAlignmentSpan(ParagraphAlignmentSpan.ALIGN_CENTER));
        GraphicsNodeFactory.addChildren(block, Arrays.asList(paragraph("ab", 0), paragraph("xyz", 12)));

        GraphicsNodeFactory.addChildren(canvas, Arrays.asList(strokes, image, block));
        // Tests read the canvas back through root.getFocusNode().
        GraphicsNodeFactory.addChildren(root, ArraysUtil.toList(canvas));
        return root;
    }

    /**
     * One CharNode per character, with the indent as a TextIndent attribute; text() reverses this
     * by joining the char nodes' texts.
     */
    private static GraphicsNode paragraph(String text, float indent) {
        ParagraphNode paragraph = GraphicsNodeFactory.newParagraphNode();
        paragraph.setAttribute(new TextIndent(indent));
        List<GraphicsNode> chars = new ArrayList<GraphicsNode>();
        for (char c : text.toCharArray()) {
            CharNode ch = GraphicsNodeFactory.newCharNode();
            ch.setText(String.valueOf(c));
            chars.add(ch);
        }
        GraphicsNodeFactory.addChildren(paragraph, chars);
        return paragraph;
    }

    /**
     * Copies a node's children into a list by walking its list iterator; a node that is not a
     * CompositeGraphicsNode fails with ClassCastException.
     */
    public static List<GraphicsNode> children(GraphicsNode node) {
        List<GraphicsNode> list = new ArrayList<GraphicsNode>();
        ListIterator<GraphicsNode> it = ((com.elnovex.eink.data.CompositeGraphicsNode) node).listIterator();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    /**
     * Rebuilds a paragraph's string by joining the text of each child, so every child must be a
     * CharNode.
     */
    private static String text(GraphicsNode paragraph) {
        StringBuilder sb = new StringBuilder();
        for (GraphicsNode ch : children(paragraph)) {
            sb.append(((CharNode) ch).getText());
        }
        return sb.toString();
    }

    /**
     * Writes root into file as an "enote" archive and reads it back into a fresh root with the
     * same builder, so the caller gets a tree that went fully through the file.
     */
    public static RootGraphicsNode saveAndLoad(File file, RootGraphicsNode root) throws Exception {
        BasicInkEditor editor = new BasicInkEditor();
        InkBuilder builder = editor.newInkBuilder();
        ZipInkOutputStream out = new ZipInkOutputStream(file, "enote");
        builder.serialize(root, out);
        out.close();

        RootGraphicsNode loaded = editor.newRootGraphicsNode();
        ZipInkInputStream in = new ZipInkInputStream(file);
        // The input is closed in finally, so a failing build does not leave the file open.
        try {
            builder.buildInkData(in, loaded);
        } finally {
            in.close();
        }
        return loaded;
    }

    @Test
    public void savedDocumentLoadsWithTheSameNodesTextStrokesAndAttributes() throws Exception {
        RootGraphicsNode root = newDocument();
        File file = mTmp.newFile("doc.enote");
        RootGraphicsNode loaded = saveAndLoad(file, root);

        ZipInkInputStream in = new ZipInkInputStream(file);
        // The item list is copied before the stream is closed, so the check that follows uses a
        // list held apart from the archive.
        List<String> items = new ArrayList<String>(in.getItemList());
        in.close();
        // The archive must hold the document, the main ink entry, one image entry for the single
        // bitmap and a recovery text; containsAll allows further items.
        assertTrue(items.toString(), items.containsAll(Arrays.asList(
                "document.xml", "ink/main", "ink/image/0", "recovery/recovery.txt")));

        CanvasGraphicsNode canvas = (CanvasGraphicsNode) loaded.getFocusNode();
        assertEquals(400, canvas.getCanvasWidth(), 0);
        assertEquals(300, canvas.getCanvasHeight(), 0);
        List<GraphicsNode> nodes = children(canvas);
        assertEquals(3, nodes.size());

        List<GraphicsNode> original = children(root.getFocusNode());
        StrokesNode strokes = (StrokesNode) nodes.get(0);
        Strokes saved = ((StrokesNode) original.get(0)).getStrokeData();
        // More than two points must be present, so the array comparison below covers interior
        // points and not just the endpoints.
        assertTrue(saved.getPointCount() > 2);
        assertArrayEquals(saved.getPoints(), strokes.getStrokeData().getPoints(), 0);
        assertArrayEquals(saved.getPressures(), strokes.getStrokeData().getPressures(), 0);
        assertEquals(6, strokes.getAttribute(StrokeWidth.class).getValue(), 0);
        assertEquals(Color.BLUE, strokes.getAttribute(ForegroundColor.class).getValue());

        ImageNode image = (ImageNode) nodes.get(1);
        assertNotNull(image.getBitmap());
        assertEquals(8, image.getBitmap().getWidth());
        // (4, 3) lies in the middle of the 8 by 6 bitmap, so the check reads image content rather
        // than an edge pixel.
        assertEquals(Color.RED, image.getBitmap().getPixel(4, 3));
        float[] values = new float[9];
        image.getAttribute(Transform.class).getValue().getValues(values);
        // Only the translation is checked, since the saved matrix held no scale or rotation.
        assertEquals(300, values[Matrix.MTRANS_X], 0);
        assertEquals(20, values[Matrix.MTRANS_Y], 0);

        TextBlockNode block = (TextBlockNode) nodes.get(2);
        assertEquals(new RectF(20, 150, 380, 280), block.getAttribute(LayoutRectF.class).getValue());
        assertEquals(30, block.getAttribute(TextSize.class).getValue(), 0);
        List<GraphicsNode> paragraphs = children(block);
        assertEquals(2, paragraphs.size());
        assertEquals("ab", text(paragraphs.get(0)));
        assertEquals("xyz", text(paragraphs.get(1)));
        // The indent 12 was set on the second paragraph only, so this also shows the paragraphs
        // kept their order.
        assertEquals(12, paragraphs.get(1).getAttribute(TextIndent.class).getValue(), 0);
        assertEquals(ParagraphAlignmentSpan.ALIGN_CENTER,
                block.getAttribute(ParagraphAlignmentSpan.class).getValue());
    }

    @Test
    public void fragmentComesBackWithEveryNode() throws Exception {
        List<GraphicsNode> original = children(newDocument().getFocusNode());
        StrokesNode strokes = (StrokesNode) original.get(0);
        File file = mTmp.newFile("fragment.enote");
        InkBuilder builder = new BasicInkEditor().newInkBuilder();
        ZipInkOutputStream out = new ZipInkOutputStream(file, "enote");
        // The sequence holds a stroke, its clone and the text block; the checks look at the clone
        // at index 1, so a copied node's points and colour must survive as well.
        builder.serialize(new ArrayNodeSequence(new GraphicsNode[] {strokes,
                strokes.clone(), original.get(2)}), out);
        out.close();
        ZipInkInputStream in = new ZipInkInputStream(file);
        // buildFragment returns the nodes themselves rather than filling a root.
        GraphicsNode[] nodes = builder.buildFragment(in).toArray();
        in.close();
        assertEquals(3, nodes.length);
        assertArrayEquals(strokes.getStrokeData().getPoints(),
                ((StrokesNode) nodes[1]).getStrokeData().getPoints(), 0);
        assertEquals(Color.BLUE, nodes[1].getAttribute(ForegroundColor.class).getValue());
        // The block's second paragraph still reads "xyz", so nested children come back inside the
        // fragment.
        assertEquals("xyz", text(children(nodes[2]).get(1)));
    }

    @Test
    public void pictureGroupLoadsBackAsPictureGroup() throws Exception {
        RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
        CanvasGraphicsNode canvas = GraphicsNodeFactory.newCanvasGraphicsNode();
        // A canvas holding one empty picture node; the test checks only that the loaded child
        // still has the PictGraphicsNode class.
        GraphicsNodeFactory.addChildren(canvas, ArraysUtil.toList(GraphicsNodeFactory.newPictGraphicsNode()));
        GraphicsNodeFactory.addChildren(root, ArraysUtil.toList(canvas));

        RootGraphicsNode loaded = saveAndLoad(mTmp.newFile("pict.enote"), root);
        GraphicsNode node = children(loaded.getFocusNode()).get(0);
        assertTrue(node.getClass().getName(), node instanceof com.elnovex.eink.data.PictGraphicsNode);
    }

    @Test
    public void fileWithoutInkEntryLeavesTheRootEmpty() throws Exception {
        File file = mTmp.newFile("empty.enote");
        // Closing a fresh ZipInkOutputStream straight away leaves an archive with no ink entries.
        new ZipInkOutputStream(file, "enote").close();

        RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
        ZipInkInputStream in = new ZipInkInputStream(file);
        // buildInkData returns without throwing and adds nothing, so the root ends with no focus
        // node.
        HandInkBuilder.create().buildInkData(in, root);
        in.close();
        assertEquals(null, root.getFocusNode());
    }

    @Test
    public void longTextIsSavedWhole() throws Exception {
        RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
        CanvasGraphicsNode canvas = GraphicsNodeFactory.newCanvasGraphicsNode();
        TextBlockNode block = GraphicsNodeFactory.newTextBlockNode();
        // Twenty thousand characters in one paragraph; comparing the whole reloaded string shows
        // the text comes back complete.
        char[] text = new char[20000];
        Arrays.fill(text, 'w');
        GraphicsNodeFactory.addChildren(block, ArraysUtil.toList(paragraph(new String(text), 0)));
        GraphicsNodeFactory.addChildren(canvas, ArraysUtil.toList(block));
        GraphicsNodeFactory.addChildren(root, ArraysUtil.toList(canvas));

        RootGraphicsNode loaded = saveAndLoad(mTmp.newFile("long.enote"), root);
        GraphicsNode paragraph = children(children(loaded.getFocusNode()).get(0)).get(0);
        assertEquals(new String(text), text(paragraph));
    }
}
