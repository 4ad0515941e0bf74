/*
 * Checks the ink renderer that BasicInkEditor supplies for a RootGraphicsNode: drawing a saved and
 * reloaded document, the invalidations and events raised as the document is edited through
 * Editable, and the layout of text blocks, paragraphs and handwritten words. show wires a root to
 * a renderer with caching off, recording each invalidated rectangle in mInvalidated and each event
 * type the root's listener receives in mEvents, so tests can assert counts and order. Documents
 * come from HandInkBuilderTest or are built from GraphicsNodeFactory nodes with textBlock,
 * paragraph and chars.
 */
package com.elnovex.eink.renderer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.elnovex.eink.BasicInkEditor;
import com.elnovex.eink.builder.hand.HandInkBuilderTest;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.HandwritingTextNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.EventListener;
import com.elnovex.eink.data.event.EventTarget;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.data.impl.CandidateNodeImpl;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.LayoutInfo;
import com.elnovex.eink.renderer.Layoutable;
import com.elnovex.eink.renderer.OnInvalidateListener;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.ParagraphAlignmentSpan;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.eink.style.TextSize;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.epen.Strokes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InkRenderImplTest {

    /**
     * Gives drawsTheLoadedDocument a fresh file on each run and removes it afterwards.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * One entry per onInvalidate call, in call order; the edit test reads entries by index, so
     * each edit must add exactly the number of rectangles asserted.
     */
    private final List<RectF> mInvalidated = new ArrayList<RectF>();
    /**
     * Event types the listener on the root receives, in the order they arrive.
     */
    private final List<Short> mEvents = new ArrayList<Short>();

    private InkRenderer show(RootGraphicsNode root) {
        // A new editor on each call, so each test gets its own renderer bound to its own root.
        BasicInkEditor editor = new BasicInkEditor();
        editor.setInkData(root);
        InkRenderer renderer = editor.getInkRenderer();
        renderer.setCacheEnable(false);
        renderer.setOnInvalidateListener(new OnInvalidateListener() {
            public boolean onInvalidate(RectF rect) {
                mInvalidated.add(rect);
                return true;
            }
        });
        ((EventTarget) root).addEventListener(new EventListener() {
            public void handleEvent(Event evt) {
                mEvents.add(evt.getEventType());
            }
        }, true);
        return renderer;
    }

    /**
     * Counts pixels in the half-open box from left to right and top to bottom. In blue mode a
     * pixel counts when blue is above 150 and red below 100, otherwise when all three channels are
     * below 100. Pure black counts only as dark, pure red counts as neither, and (0,0,255) counts
     * only as blue.
     */
    private static int count(Bitmap bitmap, int left, int top, int right, int bottom, boolean blueOnly) {
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int c = bitmap.getPixel(x, y);
                boolean blue = Color.blue(c) > 150 && Color.red(c) < 100;
                boolean dark = Color.red(c) < 100 && Color.green(c) < 100 && Color.blue(c) < 100;
                if (blueOnly ? blue : dark) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Puts under the root a canvas holding one text block (20,20-380,280, text size 30) of the paragraphs. */
    private static TextBlockNode textBlock(RootGraphicsNode root, int align, GraphicsNode... paragraphs) {
        CanvasGraphicsNode canvas = GraphicsNodeFactory.newCanvasGraphicsNode();
        canvas.setCanvasSize(400, 300);
        TextBlockNode block = GraphicsNodeFactory.newTextBlockNode();
        block.setAttribute(new LayoutRectF(new RectF(20, 20, 380, 280)));
        block.setAttribute(new TextSize(30));
        block.setAttribute(new ParagraphAlignmentSpan(align));
        // Nodes are attached bottom-up: paragraphs into the block, the block into the canvas, and
        // only then the canvas into the root.
        GraphicsNodeFactory.addChildren(block, Arrays.asList(paragraphs));
        GraphicsNodeFactory.addChildren(canvas, ArraysUtil.toList((GraphicsNode) block));
        GraphicsNodeFactory.addChildren(root, ArraysUtil.toList(canvas));
        return block;
    }

    private static ParagraphNode paragraph(GraphicsNode... children) {
        ParagraphNode paragraph = GraphicsNodeFactory.newParagraphNode();
        GraphicsNodeFactory.addChildren(paragraph, Arrays.asList(children));
        return paragraph;
    }

    /**
     * One node per char value, e.g. "ab" gives two nodes holding "a" and "b"; a character outside
     * the Basic Multilingual Plane would be split across two nodes.
     */
    private static CharNode[] chars(String text) {
        CharNode[] chars = new CharNode[text.length()];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = GraphicsNodeFactory.newCharNode();
            chars[i].setText(String.valueOf(text.charAt(i)));
        }
        return chars;
    }

    @Test
    public void drawsTheLoadedDocument() throws Exception {
        // The document is saved to a temporary file and loaded back, so the drawing covers the
        // loaded form.
        RootGraphicsNode loaded = HandInkBuilderTest.saveAndLoad(mTmp.newFile("doc.enote"),
                HandInkBuilderTest.newDocument());
        InkRenderer renderer = show(loaded);

        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // A white background lets the checks below tell ink from empty space.
        bitmap.eraseColor(Color.WHITE);
        renderer.draw(new Canvas(bitmap));

        // the stroke runs from (20, 20) to (180, 100), the image sits at (300, 20), the text in
        // the block from y 150
        assertTrue(count(bitmap, 20, 20, 180, 100, true) > 50);
        // (304,23) lies 4 in and 3 down from the image's corner at (300,20).
        assertEquals(Color.RED, bitmap.getPixel(304, 23));
        assertTrue(count(bitmap, 20, 150, 380, 280, false) > 20);
        // (250,120) lies between the stroke, the image and the text, where nothing is drawn.
        assertEquals(Color.WHITE, bitmap.getPixel(250, 120));
    }

    @Test
    public void editThroughEditableInvalidatesTheChangedArea() throws Exception {
        RootGraphicsNode root = HandInkBuilderTest.newDocument();
        InkRenderer renderer = show(root);
        renderer.prepareDraw();
        // The edits below go through the root's node sequence seen as Editable, and the asserts
        // track what each edit raises.
        Editable editable = (Editable) root.getNodeSequence();

        StrokesNode stroke = (StrokesNode) HandInkBuilderTest.children(root.getFocusNode()).get(0);
        StrokesNode copy = GraphicsNodeFactory.newStrokesNode();
        copy.setStrokeData(new com.elnovex.epen.Strokes(stroke.getStrokeData()));
        copy.setAttribute(new StrokeWidth(6));
        Matrix down = new Matrix();
        down.setTranslate(0, 150);
        // Translating by 150 takes the original's area at 20,20-180,100 to 20,170-180,250, which
        // the append's invalidation must contain.
        copy.setAttribute(new Transform(down));
        editable.append(copy);

        assertEquals(1, mInvalidated.size());
        RectF appended = mInvalidated.get(0);
        assertTrue(appended.toString(), appended.contains(new RectF(20, 170, 180, 250)));
        assertTrue(mEvents.contains(Event.MUTATION));
        // The renderer holds a node renderer for the appended copy.
        assertTrue(renderer.getGraphicsNodeRenderer(copy) != null);

        editable.setAttribute(new ArrayNodeSequence(stroke), new ForegroundColor(Color.RED));
        // the area is invalidated before the change and after it
        assertEquals(3, mInvalidated.size());
        assertTrue(mInvalidated.get(1).contains(new RectF(20, 20, 180, 100)));
        assertTrue(mInvalidated.get(2).contains(new RectF(20, 20, 180, 100)));
        assertTrue(mEvents.contains(Event.BEFORE_ATTRIBUTE_CHANGED));
        assertTrue(mEvents.contains(Event.ATTRIBUTE_CHANGED));

        editable.delete(copy);
        assertEquals(4, mInvalidated.size());
        // Deleting invalidates the same rectangle the append did and drops the copy's node
        // renderer.
        assertEquals(appended, mInvalidated.get(3));
        assertEquals(null, renderer.getGraphicsNodeRenderer(copy));
        // The focus node is back to the child count it had before the append.
        assertEquals(3, HandInkBuilderTest.children(root.getFocusNode()).size());
    }

    /** Appending a batch that holds a node with nothing to draw still renders the other nodes of the batch. */
    @Test
    public void appendedBatchIsRenderedPastANodeWithNothingToDraw() throws Exception {
        RootGraphicsNode root = HandInkBuilderTest.newDocument();
        InkRenderer renderer = show(root);
        renderer.prepareDraw();
        StrokesNode stroke = (StrokesNode) HandInkBuilderTest.children(root.getFocusNode()).get(0);
        StrokesNode copy = GraphicsNodeFactory.newStrokesNode();
        copy.setStrokeData(new Strokes(stroke.getStrokeData()));
        ((Editable) root.getNodeSequence()).append(
                new ArrayNodeSequence(Arrays.asList(new CandidateNodeImpl(), copy)));
        assertNotNull(renderer.getGraphicsNodeRenderer(copy));
        // The whole batch gives a single invalidation.
        assertEquals(1, mInvalidated.size());
    }

    /** A justified block spreads its full lines to the right edge, and its last line has a height. */
    @Test
    public void justifiedLinesReachTheRightEdge() throws Exception {
        RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
        // 38 chars at text size 30 in a block 360 wide wrap onto two lines, so the first line is
        // full and is spread out.
        TextBlockNode block = textBlock(root, 3, paragraph(chars("abcdefghijklmnopqrstuvwxyzabcdefghijkl")));
        InkRenderer renderer = show(root);
        renderer.prepareDraw();
        LayoutInfo info = renderer.getLayoutInfo(block);
        assertEquals(2, info.getLineCount());
        NodeSequence first = info.getLineNodes(0);
        // Measures the last char node of the first line.
        RectF last = renderer.measure(first.nodeAt(first.length() - 1), true);
        // the block's right edge
        assertEquals(380, last.right, 0.5f);
        // The second, last line still reports a positive height.
        assertTrue(info.getLineHeight(1) > 0);
    }

    /** A handwritten word read before its first draw gets its text's size, and grows with the text size. */
    @Test
    public void handwrittenWordIsMeasuredAtItsTextSize() throws Exception {
        CharNode text = GraphicsNodeFactory.newCharNode();
        text.setText("HELLO");
        StrokesNode ink = GraphicsNodeFactory.newStrokesNode();
        ink.setStrokeData(new Strokes());
        HandwritingTextNode word = GraphicsNodeFactory.newStrokesTextNode();
        // The word holds its text "HELLO" and an empty strokes node, so its size has to come from
        // the text.
        GraphicsNodeFactory.addChildren(word, Arrays.<GraphicsNode>asList(text, ink));
        RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
        TextBlockNode block = textBlock(root, 0, paragraph(word));
        InkRenderer renderer = show(root);
        renderer.measure(word, true); // read before the first draw
        renderer.prepareDraw();
        // Measured again once prepareDraw has run; at text size 30 the word is wider than 80.
        RectF bounds = renderer.measure(word, true);
        assertTrue(bounds.toString(), bounds.width() > 80);
        // Width at the block's text size of 30.
        float before = ((Layoutable) renderer.getGraphicsNodeRenderer(word)).getDesiredWidth();
        ((Editable) root.getNodeSequence()).setAttribute(new ArrayNodeSequence(block), new TextSize(60));
        renderer.prepareDraw();
        float after = ((Layoutable) renderer.getGraphicsNodeRenderer(word)).getDesiredWidth();
        // The tolerance is a quarter of the old width: a width of 100 must become between 175 and
        // 225.
        assertEquals(2 * before, after, before / 4);
    }

    /** A paragraph placed straight on a canvas, outside any text block, is laid out with the defaults. */
    @Test
    public void paragraphOutsideATextBlockIsLaidOut() throws Exception {
        CanvasGraphicsNode canvas = GraphicsNodeFactory.newCanvasGraphicsNode();
        ParagraphNode paragraph = paragraph(chars("ab"));
        // The paragraph sits straight in the canvas, with no text block and no canvas size set.
        GraphicsNodeFactory.addChildren(canvas, ArraysUtil.toList((GraphicsNode) paragraph));
        RootGraphicsNode root = GraphicsNodeFactory.newEditableRootGraphicsNode();
        GraphicsNodeFactory.addChildren(root, ArraysUtil.toList((GraphicsNode) canvas));
        InkRenderer renderer = show(root);
        // Looking up an attribute the paragraph lacks never ended, so the layout runs on a thread.
        FutureTask<Void> layout = new FutureTask<Void>(renderer::prepareDraw, null);
        Thread thread = new Thread(layout);
        // Daemon, so a layout that never returns cannot keep the JVM alive after the test.
        thread.setDaemon(true);
        thread.start();
        // get throws TimeoutException after 10 seconds, failing the test instead of hanging it.
        layout.get(10, TimeUnit.SECONDS);
        assertTrue(renderer.measure(paragraph, true).width() > 0);
    }
}
