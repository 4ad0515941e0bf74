/*
 * Checks InkObject, the ink created by InkFactory.createInkEx: adding and deleting strokes with
 * listener events, saving to an eoxml file or to bytes, whole or by page rectangles, and loading
 * back, the text runs of a text layer, empty or unreadable input, and images read by
 * ImageProvider. stroke and makeInk build a known ink: strokes at y 50 and 150 from x 20 to 120, a
 * red image at 200,40-240,60 and a text box "hello" at 200,150-350,200. Pixel checks turn page
 * coordinates into bitmap coordinates by subtracting the origin of the ink's bounding box.
 */
package com.elnovex.pennable.content.ink.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.pennable.content.ink.InkEx;
import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.content.ink.InkUtil;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.StrokesEventListener;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.widget.inkBrowser.bridge.SVGUtilities;
import com.elnovex.widget.inkBrowser.gvt.SpannedText;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;
import com.elnovex.widget.inkBrowser.gvt.CanvasGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.ImageNode;
import com.elnovex.widget.inkBrowser.gvt.PageNode;
import com.elnovex.widget.inkBrowser.gvt.enote.ImageProvider;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InkObjectTest {
    /**
     * Holds the eoxml files the tests write; each test gets a fresh folder.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** A horizontal stroke made the way the pen editor makes one. */
    public static StrokeImpl stroke(float x0, float x1, float y) {
        // The factory collects the points; its outline becomes the node's shape and its strokes
        // the node's stroke data.
        StrokesFactory sf = new StrokesFactory();
        sf.setWidth(4);
        sf.moveTo(x0, y, 1f, 0);
        // Eleven points in all: the start and ten evenly spaced steps, e.g. stroke(20, 120, 50)
        // gives x 20, 30, and so on up to 120.
        for (int i = 1; i <= 10; i++) {
            sf.lineTo(x0 + (x1 - x0) * i / 10, y, 1f, i);
        }
        StrokeImpl node = new StrokeImpl(sf.getOutline());
        node.setStrokeWidth(sf.getWidth());
        node.setStrokeColor(Color.BLACK);
        // The factory's strokes are collected into a new Strokes instance for the node.
        node.setStrokeData(sf.getStrokes(new Strokes()));
        return node;
    }

    /** A small ink: two strokes, a red image and a text box. */
    public static InkObject makeInk() {
        InkObject ink = (InkObject) InkFactory.createInkEx();
        // ADD_ACTION adds the node to the ink; the two strokes lie 100 apart at y 50 and 150.
        ink.updateShapeNode(stroke(20, 120, 50), InkObject.ADD_ACTION);
        ink.updateShapeNode(stroke(20, 120, 150), InkObject.ADD_ACTION);
        Bitmap red = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The 20 by 10 red bitmap is placed at the 40 by 20 rectangle 200,40-240,60.
        ink.insertImage(red, new RectF(200, 40, 240, 60));
        ink.insertTextBox("hello", new RectF(200, 150, 350, 200));
        return ink;
    }

    @Test
    public void savesAsEoxmlAndLoadsTheSameContent() throws Exception {
        InkObject ink = makeInk();
        // The listener records each callback with its ids, so both the order and the ids can be
        // asserted.
        final List<String> events = new ArrayList<String>();
        ink.setStrokesEventListener(new StrokesEventListener() {
            public void onStrokesAdded(com.elnovex.pennable.content.ink.Strokes strokes, int[] ids) {
                events.add("added " + Arrays.toString(ids));
            }

            public void onStrokesDeleted(com.elnovex.pennable.content.ink.Strokes strokes, int[] ids) {
                events.add("deleted " + Arrays.toString(ids));
            }

            public void onStrokesModified(com.elnovex.pennable.content.ink.Strokes strokes, int[] ids) {
                events.add("modified " + Arrays.toString(ids));
            }
        });
        // A third stroke, at y 250, is added and then deleted, so only the first two are saved.
        StrokeImpl gone = stroke(20, 120, 250);
        ink.updateShapeNode(gone, InkObject.ADD_ACTION);
        // Added strokes belong to the ink and are numbered.
        assertSame(ink, gone.getInk());
        assertFalse(gone.isDeleted());
        // As the third stroke added to the ink it gets id 3.
        assertEquals(3, gone.getId());
        ink.deleteStroke(gone);
        // Deleting marks the stroke itself as deleted as well as removing it.
        assertTrue(gone.isDeleted());
        assertEquals(Arrays.asList("added [3]", "deleted [3]"), events);
        assertTrue(ink.isModified());
        // A move goes into the document as the stroke's transform.
        ink.getStrokes().getStrokeData().get(1).move(5, 10);

        File file = new File(mTmp.getRoot(), "ink.eoxml");
        EoxmlWriter writer = EoxmlFactory.getWriter(file.getPath(), "test");
        ink.save(writer);
        // Closing the writer before reading, so the reader sees the whole file.
        writer.close();

        InkEx loaded = InkFactory.createInkEx();
        EoxmlReader reader = EoxmlFactory.getReader(file.getPath());
        loaded.load(reader);
        reader.close();

        List<Stroke> before = ink.getStrokes().getStrokeData();
        List<Stroke> after = loaded.getStrokes().getStrokeData();
        assertEquals(2, after.size());
        for (int i = 0; i < 2; i++) {
            // Ids, owner, points and bounding boxes are all compared, so the move of the second
            // stroke must survive the round trip through the file.
            assertEquals(before.get(i).getId(), after.get(i).getId());
            assertSame(loaded, after.get(i).getInk());
            assertArrayEquals(((StrokeImpl) before.get(i)).getPoints(),
                    ((StrokeImpl) after.get(i)).getPoints(), 0f);
            assertEquals(before.get(i).getBoundingBox(), after.get(i).getBoundingBox());
        }
        assertEquals(1, InkUtil.countImages(loaded));
        ImageNode image = null;
        // Takes the last ImageNode among the canvas's children; the count check above allows only
        // one.
        for (GraphicsNode node : ((InkObject) loaded).getGVTTree().getSVGNode().getChildren()) {
            if (node instanceof ImageNode) {
                image = (ImageNode) node;
            }
        }
        assertEquals(Color.RED, image.getBitmap().getPixel(5, 5));
        assertEquals(new RectF(200, 40, 240, 60), image.getGlobalBounds());
        // Same bounding box and same exported text as the ink that was saved.
        assertEquals(ink.getBoundingBox(), loaded.getBoundingBox());
        assertEquals(ink.exportText(), loaded.exportText());
        assertTrue(loaded.exportText().contains("hello"));

        // The bitmap shows the strokes and the image, and nothing between them.
        RectF box = loaded.getBoundingBox();
        Bitmap bitmap = loaded.exportBitmap();
        // One pixel is added to the box width, e.g. a box 330 wide gives a bitmap 331 wide.
        assertEquals(Math.round(box.width() + 1), bitmap.getWidth());
        // (70,50) lies on the first stroke.
        assertEquals(Color.BLACK, bitmap.getPixel(Math.round(70 - box.left), Math.round(50 - box.top)));
        // The second stroke was moved by (5,10) to x 25 to 125 at y 160, so (75,160) lies on it.
        assertEquals(Color.BLACK, bitmap.getPixel(Math.round(75 - box.left), Math.round(160 - box.top)));
        // (220,50) lies inside the red image.
        assertEquals(Color.RED, bitmap.getPixel(Math.round(220 - box.left), Math.round(50 - box.top)));
        // (70,100) lies between the two strokes, where the pixel stays fully transparent.
        assertEquals(0, bitmap.getPixel(Math.round(70 - box.left), Math.round(100 - box.top)));
    }

    @Test
    public void savesByPagesAndLoadsThePages() {
        InkObject ink = makeInk();
        // Two page rectangles, the lower one listed first; the stroke at y 150 falls in the first
        // and the one at y 50 in the second.
        byte[] data = ink.saveByPages(new RectF[] {
                new RectF(0, 100, 400, 200), new RectF(0, 0, 400, 100) });

        InkObject loaded = (InkObject) InkFactory.createInkEx();
        loaded.load(data);
        CanvasGraphicsNode svg = loaded.getGVTTree().getSVGNode();
        int pages = 0;
        for (GraphicsNode node : svg.getChildren()) {
            if (node instanceof PageNode) {
                PageNode page = (PageNode) node;
                pages++;
                // Each page holds one node, a stroke whose bounds lie inside the page's rectangle.
                assertEquals(1, page.size());
                StrokeImpl stroke = (StrokeImpl) page.get(0);
                assertTrue(page.getPageRect().contains(stroke.getGlobalBounds()));
            }
        }
        assertEquals(2, pages);
        // Loaded by pages, the ink still lists both strokes.
        assertEquals(2, loaded.getStrokes().getStrokeData().size());
    }

    /** A text run as the pen layout makes one: coloured text starting at left, top. */
    private static SpannedTextNode text(String s, int left, int top) {
        // The run is created in blue with the other arguments as shown, and placed at the given
        // left and top.
        SpannedText text = SpannedText.Factory.newInstance(s, 20, Color.BLUE, null);
        text.setStartLeftTop(left, top);
        SpannedTextNode node = new SpannedTextNode();
        node.setSpanText(text);
        return node;
    }

    @Test
    public void keepsTheTextRunsOfItsTextLayer() throws Exception {
        // A document with a text layer, as a file holds it.
        Document doc = new Document();
        Element svg = doc.add(doc.createElement(2048));
        Element layer = svg.add(doc.createElement(2176));
        layer.setAttribute(944, SVGUtilities.convertFloat(400));
        layer.setAttribute(960, SVGUtilities.convertFloat(600));
        InkObject ink = (InkObject) InkFactory.createInkEx();
        // The ink works on this document, and the runs added below go into its text layer.
        ink.setDocument(doc);
        ink.updateShapeNode(text("world", 0, 100), InkObject.ADD_ACTION);
        // "hello" is added after "world" but has the smaller top.
        ink.updateShapeNode(text("hello", 0, 0), InkObject.ADD_ACTION);
        // DEL chars (127) mark deleted text, which is left out when saving.
        ink.updateShapeNode(text("ag\u007fa\u007fin", 0, 100), InkObject.ADD_ACTION);
        // Runs come out ordered by position: "hello" at top 0 before the runs at top 100, a
        // newline between the two tops, and the two runs sharing top 100 joined with nothing
        // between.
        assertEquals("hello\nworldag\u007fa\u007fin", ink.exportText());

        InkObject loaded = (InkObject) InkFactory.createInkEx();
        // Round trip through save() and the byte form of load.
        loaded.load(ink.save());
        assertEquals("hello\nworldagain", loaded.exportText());
        // The third run is "again", five chars, so one blue span from 0 to 5 covers the whole run.
        SpannedText last = ((SpannedTextNode) loaded.getTextLayerNode().get(2)).getSpannedText();
        ForegroundColorSpan[] colors = last.getSpans(0, last.length(), ForegroundColorSpan.class);
        assertEquals(1, colors.length);
        assertEquals(Color.BLUE, colors[0].getForegroundColor());
        assertEquals(5, last.getSpanEnd(colors[0]));
    }

    @Test
    public void unreadableDataGivesAnEmptyInk() {
        InkObject ink = (InkObject) InkFactory.createInkEx();
        // Three arbitrary bytes are not ink data; load does not throw, and the ink ends up ready
        // and empty.
        ink.load(new byte[] {1, 2, 3});
        assertTrue(ink.isReady());
        assertTrue(ink.isEmpty());
        // An empty ink has an all-zero bounding box.
        assertEquals(new RectF(), ink.getBoundingBox());
    }

    /** Exporting an empty ink at a given size gives a blank bitmap rather than an error. */
    @Test
    public void emptyInkExportsABlankBitmap() {
        InkObject ink = (InkObject) InkFactory.createInkEx();
        // An explicit size is given, so the result does not depend on the empty ink's zero-sized
        // bounds.
        Bitmap bitmap = ink.exportBitmap(100, 50);
        assertTrue(bitmap.getWidth() > 0 && bitmap.getHeight() > 0);
        // The corner pixel is fully transparent, as nothing was drawn.
        assertEquals(0, bitmap.getPixel(0, 0));
    }

    /** An ink file that holds no ink data loads as a blank ink. */
    @Test
    public void fileWithoutInkDataGivesAnEmptyInk() throws Exception {
        File file = new File(mTmp.getRoot(), "empty.eoxml");
        // The writer is opened and closed with nothing written, so the file holds no ink entries.
        EoxmlFactory.getWriter(file.getPath(), "test").close();
        InkObject ink = (InkObject) InkFactory.createInkEx();
        EoxmlReader reader = EoxmlFactory.getReader(file.getPath());
        ink.load(reader);
        reader.close();
        assertTrue(ink.isReady());
        assertTrue(ink.isEmpty());
    }

    /** Strokes cleared out of the ink's canvas are no longer listed as its strokes. */
    @Test
    public void clearedCanvasLeavesNoStrokes() {
        InkObject ink = makeInk();
        // The stroke list follows the canvas's children, so clearing them leaves none.
        ink.getGVTTree().getSVGNode().clear();
        assertEquals(0, ink.getStrokes().getStrokeData().size());
    }

    /** An image read from the file replaces its span on the UI thread, where the text is edited. */
    @Test
    public void loadedImageReplacesItsSpanOnTheUiThread() throws Exception {
        File file = new File(mTmp.getRoot(), "image.eoxml");
        EoxmlWriter writer = EoxmlFactory.getWriter(file.getPath(), "test");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4 by 4 PNG is written under "ink/image/a.png"; the span below names only
        // "a.png".
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        writer.write("ink/image/a.png", png.toByteArray());
        writer.close();
        ImageProvider provider = new ImageProvider();
        provider.setFilePath(file.getPath());

        SpannableStringBuilder text = new SpannableStringBuilder("x");
        SpanCollection.ETextImageSpan span = new SpanCollection.ETextImageSpan("a.png", 20, 20);
        // Links the span to the text it sits in, where the replacement span is put.
        span.setEditable(text);
        text.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final List<Thread> swapped = new ArrayList<Thread>();
        // The watcher over 0..1 sees any ETextImageSpan set on that range and records the thread
        // it was set on.
        text.setSpan(new SpanWatcher() {
            public void onSpanAdded(Spannable t, Object what, int start, int end) {
                if (what instanceof SpanCollection.ETextImageSpan) {
                    swapped.add(Thread.currentThread());
                }
            }
            public void onSpanRemoved(Spannable t, Object what, int start, int end) {
            }
            public void onSpanChanged(Spannable t, Object what, int s0, int e0, int s1, int e1) {
            }
        }, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        provider.loadImage(span);
        // Waits up to 1000 steps of 10 ms, about 10 seconds, idling the main looper each time so
        // work posted to it runs.
        for (int i = 0; i < 1000 && swapped.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one swap, made on the test's own thread, which Robolectric runs as the main
        // looper thread.
        assertEquals(Arrays.asList(Thread.currentThread()), swapped);
    }
}
