/*
 * Robolectric tests that host an InkView in a plain Activity, drive it with synthetic stylus,
 * eraser and finger MotionEvents, IME input and direct host calls, then check its node data,
 * selection bounds, undo and redo history and rendered pixels. The static helpers build events
 * (gesture, write, touch), read nodes back by class (nodes, layout), render the view onto white
 * (screen) and count dark pixels in a rectangle (dark). Each batch of events ends by idling the
 * main looper, so work the view posts runs before the assertions. setUp builds a fresh activity
 * and view before every test.
 */
package com.elnovex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Transform;
import com.elnovex.widget.ui.ConnectionOfNodeWithView;
import com.elnovex.widget.ui.painter.DefaultActionPainter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives an InkView hosted in an Activity with a stylus and the IME, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class InkViewTest {
    /**
     * Gives each test its own directory for the audio path and the saved document; nothing in the
     * tests creates the audio file itself.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private InkView view;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so a content view set later
        // is attached and can be laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = host(new InkView(activity));
    }

    /** Sets v as the activity's content at 600x800 and lays it out. */
    InkView host(InkView v) {
        // The fixed 600x800 size is what every pixel rectangle and coordinate in these tests
        // assumes, for example dark(b, 0, 400, 600, 800) as the lower half.
        activity.setContentView(v, new FrameLayout.LayoutParams(600, 800));
        // Layout runs from the main looper, so without idling, getWidth and getHeight stay 0 and
        // screen() could not make its bitmap.
        idle();
        return v;
    }

    public static void idle() {
        // Runs every task now due on the main looper, which includes layout passes and anything
        // the view posts while handling input.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One stylus (or eraser) gesture through the points, with the side key if asked. */
    static void gesture(InkView v, int tool, int buttons, float... xy) {
        // All events of one gesture share this down time, and event i is stamped 10 ms after it,
        // so times rise point by point.
        long t = SystemClock.uptimeMillis();
        // xy holds x,y pairs, so a trailing odd value is dropped; 8 values give 4 points: DOWN,
        // MOVE, MOVE, UP. A single pair would send only DOWN, and every call here passes at least
        // two pairs, so a repeated final pair acts as a tap or ends a move in place.
        int n = xy.length / 2;
        for (int i = 0; i < n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
            p.id = 0;
            p.toolType = tool;
            MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
            c.x = xy[2 * i];
            c.y = xy[2 * i + 1];
            // Pressure is fixed at 0.8 for every point; only position, tool and buttons vary.
            c.pressure = 0.8f;
            // Arguments after the coordinate arrays are meta state 0, the button state
            // (BUTTON_SECONDARY for the side key), x and y precision 1, device 0, edge flags 0,
            // source 0 and flags 0.
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, 1,
                    new MotionEvent.PointerProperties[] {p}, new MotionEvent.PointerCoords[] {c},
                    0, buttons, 1, 1, 0, 0, 0, 0);
            v.dispatchTouchEvent(e);
            // The event goes back to the pool as soon as dispatch returns.
            e.recycle();
        }
        // Idles once per gesture rather than per event, so posted work sees the gesture complete.
        idle();
    }

    public static void write(InkView v, float... xy) {
        gesture(v, MotionEvent.TOOL_TYPE_STYLUS, 0, xy);
    }

    /**
     * Keeps the nodes of getCanvasGraphicsNodeData whose runtime class is type or a subclass of
     * it, in the order the data yields them.
     */
    static List<GraphicsNode> nodes(InkView v, Class<?> type) {
        List<GraphicsNode> out = new ArrayList<GraphicsNode>();
        for (GraphicsNode n : v.getCanvasGraphicsNodeData()) {
            if (type.isInstance(n)) {
                out.add(n);
            }
        }
        return out;
    }

    static Bitmap screen(InkView v) {
        // Needs a laid-out view: a width or height of 0 makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // A white background lets dark() tell ink apart from empty canvas.
        b.eraseColor(Color.WHITE);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Counts pixels in the half-open area x in [l, r), y in [t, bottom) that are more than half
     * opaque and have red below 128; pure blue (0, 0, 255) counts and white (255, 255, 255) does
     * not.
     */
    public static int dark(Bitmap b, int l, int t, int r, int bottom) {
        int c = 0;
        for (int y = t; y < bottom; y++) {
            for (int x = l; x < r; x++) {
                int p = b.getPixel(x, y);
                if (Color.alpha(p) > 128 && Color.red(p) < 128) {
                    c++;
                }
            }
        }
        return c;
    }

    @Test
    public void writingAddsAStrokesNodeThatIsDrawn() {
        view.setStrokeWidth(4);
        view.setStrokeColor(Color.BLUE);
        write(view, 100, 200, 150, 205, 200, 210, 300, 215);
        assertEquals(1, nodes(view, StrokesNode.class).size());
        Bitmap b = screen(view);
        assertTrue(dark(b, 100, 190, 300, 225) > 50);
        // (200, 210) is one of the written points, so the stroke's centre there must be exactly
        // the set color.
        assertEquals(Color.BLUE, b.getPixel(200, 210));
        // Nothing was written below y = 400, so the whole lower half must stay free of dark
        // pixels.
        assertEquals(0, dark(b, 0, 400, 600, 800));
    }

    @Test
    public void eraserRemovesTheStroke() {
        write(view, 100, 200, 200, 200, 300, 200);
        write(view, 100, 400, 200, 400, 300, 400);
        // The eraser runs down x = 200 from y = 150 to 250; it crosses the stroke at y = 200 and
        // stays far from the one at y = 400.
        gesture(view, MotionEvent.TOOL_TYPE_ERASER, 0, 200, 150, 200, 180, 200, 220, 200, 250);
        List<GraphicsNode> left = nodes(view, StrokesNode.class);
        assertEquals(1, left.size());
        // One undo brings the erased stroke back, so the erase counts as a single step.
        view.undo();
        assertEquals(2, nodes(view, StrokesNode.class).size());
    }

    /** The eraser removes a stroke far down a tall page that is scrolled to it. */
    @Test
    public void eraserRemovesAStrokeFarDownAScrolledPage() {
        android.widget.ScrollView scroll = new android.widget.ScrollView(activity);
        InkView tall = new InkView(activity);
        // The InkView is 40000 px tall inside an 800 px viewport, so most of it is off screen.
        tall.setMinimumHeight(40000);
        scroll.addView(tall, new FrameLayout.LayoutParams(600, 40000));
        activity.setContentView(scroll, new FrameLayout.LayoutParams(600, 800));
        idle();
        // Scrolling to 37600 shows page rows 37600 to 38400, putting the stroke at y = 38000 in
        // the middle of the viewport; the events go straight to the InkView in its own
        // coordinates.
        scroll.scrollTo(0, 37600);
        idle();
        write(tall, 100, 38000, 200, 38000, 300, 38000);
        assertEquals(1, nodes(tall, StrokesNode.class).size());
        // The eraser path crosses y = 38000 at x = 200, so the stroke must be hit at the page
        // position, not at its position on screen.
        gesture(tall, MotionEvent.TOOL_TYPE_ERASER, 0, 200, 37950, 200, 37980, 200, 38020,
                200, 38050);
        assertEquals(0, nodes(tall, StrokesNode.class).size());
    }

    @Test
    public void selectModeSelectsMovesAndDeletesAStroke() {
        write(view, 200, 300, 250, 310, 300, 320);
        view.setSelectedMode(true);
        // In select mode this stylus path is the selection gesture, and the test expects it to
        // take the stroke drawn just before.
        gesture(view, MotionEvent.TOOL_TYPE_STYLUS, 0, 150, 250, 250, 300, 350, 370, 350, 370);
        GraphicsNode[] sel = view.getSelectedGraphicsNodes();
        assertEquals(1, sel.length);
        // drag inside the frame: a move
        android.graphics.Rect before = view.getSelectionBounds();
        // Starts at the centre of the selection frame and ends 100 right and 60 down, so the frame
        // should move by (100, 60), give or take 3 px.
        gesture(view, MotionEvent.TOOL_TYPE_STYLUS, 0, before.centerX(), before.centerY(),
                before.centerX() + 50, before.centerY() + 30, before.centerX() + 100,
                before.centerY() + 60);
        android.graphics.Rect after = view.getSelectionBounds();
        assertEquals(before.left + 100, after.left, 3);
        assertEquals(before.top + 60, after.top, 3);
        // The move is expected to leave a Transform attribute on the selected node.
        assertNotNull(sel[0].getAttribute(Transform.class));
        // the left top handle deletes
        gesture(view, MotionEvent.TOOL_TYPE_STYLUS, 0, after.left, after.top, after.left,
                after.top);
        assertEquals(0, nodes(view, StrokesNode.class).size());
        // undo restores each step: the delete, then the move, then the stroke
        view.undo();
        assertEquals(1, nodes(view, StrokesNode.class).size());
        view.undo();
        view.undo();
        assertEquals(0, nodes(view, StrokesNode.class).size());
        view.redo();
        assertEquals(1, nodes(view, StrokesNode.class).size());
        // another mode unloads this one, and its handles leave the canvas
        gesture(view, MotionEvent.TOOL_TYPE_STYLUS, 0, 100, 200, 300, 300, 500, 500, 500, 500);
        assertTrue(view.getInkCanvas().needPaint());
        view.setScrawlUI();
        assertFalse(view.getInkCanvas().needPaint());
    }

    /** One event: the stylus as pointer 0 at (x, y), plus a finger as pointer 1 if asked. */
    static void touch(InkView v, int action, boolean finger, float x, float y) {
        // Pointer 0 is always the stylus at (x, y); pointer 1, when asked for, is a finger held at
        // (500, 700).
        int n = finger ? 2 : 1;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            p[i].toolType = i == 0 ? MotionEvent.TOOL_TYPE_STYLUS : MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = i == 0 ? x : 500;
            c[i].y = i == 0 ? y : 700;
            c[i].pressure = 0.8f;
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the button state is 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger touching and lifting during a stylus move still makes one move, undone at once. */
    @Test
    public void aFingerDuringAMoveLeavesOneUndoStep() {
        write(view, 200, 300, 250, 310, 300, 320);
        view.setSelectedMode(true);
        gesture(view, MotionEvent.TOOL_TYPE_STYLUS, 0, 150, 250, 250, 300, 350, 370, 350, 370);
        android.graphics.Rect before = view.getSelectionBounds();
        int x = before.centerX(), y = before.centerY();
        // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP below
        // refer to the finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The stylus moves from the frame centre in steps that total (100, 60) at UP, while the
        // finger joins and leaves in the middle.
        touch(view, MotionEvent.ACTION_DOWN, false, x, y);
        touch(view, MotionEvent.ACTION_MOVE, false, x + 30, y + 20);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, true, x + 40, y + 30);
        touch(view, MotionEvent.ACTION_MOVE, true, x + 60, y + 40);
        touch(view, MotionEvent.ACTION_POINTER_UP | second, true, x + 70, y + 50);
        touch(view, MotionEvent.ACTION_MOVE, false, x + 90, y + 55);
        touch(view, MotionEvent.ACTION_UP, false, x + 100, y + 60);
        idle();
        // The frame should have moved by the stylus's full 100 px, with the finger changing
        // nothing.
        assertEquals(before.left + 100, view.getSelectionBounds().left, 3);
        view.undo();
        assertEquals(1, nodes(view, StrokesNode.class).size());
        // After one undo the stroke is back in its first rows, y 295 to 325, so the whole move was
        // one step.
        assertTrue(dark(screen(view), 200, 295, 300, 325) > 50);
    }

    @Test
    public void undoOfAFirstMoveBringsTheStrokeBack() {
        write(view, 200, 300, 250, 300, 300, 300);
        // With the side key (BUTTON_SECONDARY) held, this gesture selects without setSelectedMode.
        gesture(view, MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.BUTTON_SECONDARY,
                150, 250, 250, 300, 350, 350, 350, 350);
        android.graphics.Rect r = view.getSelectionBounds();
        // Writing from the selection centre 100 px down moves the stroke from y = 300 to about y =
        // 400.
        write(view, r.centerX(), r.centerY(), r.centerX(), r.centerY() + 50,
                r.centerX(), r.centerY() + 100);
        view.undo();
        Bitmap b = screen(view);
        // Undo must draw the stroke again at y = 300 and leave nothing at y = 400; redo swaps the
        // two.
        assertTrue(dark(b, 200, 290, 300, 310) > 50);
        assertEquals(0, dark(b, 200, 390, 300, 410));
        view.redo();
        b = screen(view);
        assertEquals(0, dark(b, 200, 290, 300, 310));
        assertTrue(dark(b, 200, 390, 300, 410) > 50);
    }

    @Test
    public void undoOfATextBlocksResizeGivesBackItsSize() {
        view.insertTextBlock(new RectF(100, 100, 300, 200), "ab");
        // Ends text editing, so the block can then be selected and resized.
        view.endEdit();
        GraphicsNode block = nodes(view, TextBlockNode.class).get(0);
        view.selectGraphicNodes(new ArrayNodeSequence(new GraphicsNode[] {block}));
        idle();
        android.graphics.Rect r = view.getSelectionBounds();
        // Dragging from the frame's bottom-right corner by (80, 60) is expected to resize the
        // block, widening it by 80 to within 1 px.
        write(view, r.right, r.bottom, r.right + 40, r.bottom + 30, r.right + 80, r.bottom + 60);
        RectF resized = layout(view);
        assertEquals(r.width() + 80, resized.width(), 1);
        view.undo();
        // RectF.equals compares all four edges, so undo must restore the exact first layout and
        // redo the exact resized one.
        assertEquals(new RectF(100, 100, 300, 200), layout(view));
        view.redo();
        assertEquals(resized, layout(view));
    }

    /** Clearing a canvas whose changes were already reported still counts as unsaved changes. */
    @Test
    public void clearKeepsTheDataModified() {
        write(view, 100, 200, 200, 205, 300, 215);
        // The method name is spelled as the view declares it.
        assertTrue(view.isDataModeifed());
        view.clear();
        assertEquals(0, nodes(view, StrokesNode.class).size());
        assertTrue(view.isDataModeifed());
    }

    static RectF layout(InkView v) {
        // Takes the LayoutRectF of the first text block; it throws if there is none.
        return nodes(v, TextBlockNode.class).get(0).getAttribute(LayoutRectF.class).getValue();
    }

    @Test
    public void undoAndRedoRestoreEachStep() {
        write(view, 100, 200, 200, 200, 300, 200);
        write(view, 100, 400, 200, 400, 300, 400);
        assertTrue(view.canUndo());
        view.undo();
        assertEquals(1, nodes(view, StrokesNode.class).size());
        view.undo();
        assertEquals(0, nodes(view, StrokesNode.class).size());
        // With both strokes undone there is nothing left to undo; after both redos there is
        // nothing left to redo.
        assertFalse(view.canUndo());
        view.redo();
        view.redo();
        assertEquals(2, nodes(view, StrokesNode.class).size());
        assertFalse(view.canRedo());
    }

    @Test
    public void textBlockTakesTextFromTheInputConnection() {
        view.insertTextBlock(new RectF(50, 50, 500, 300));
        idle();
        assertEquals(1, nodes(view, TextBlockNode.class).size());
        // The test talks to the view only through this connection, as a keyboard would.
        InputConnection ic = view.onCreateInputConnection(new EditorInfo());
        // Under the InputConnection contract, commitText replaces the composing "a" with "ab".
        ic.setComposingText("a", 1);
        ic.commitText("ab", 1);
        key(ic, KeyEvent.KEYCODE_ENTER);
        // "cdx" followed by DEL leaves "cd", so the paragraphs read back as "ab\ncd\n".
        ic.commitText("cdx", 1);
        key(ic, KeyEvent.KEYCODE_DEL);
        TextBlockNode block = (TextBlockNode) nodes(view, TextBlockNode.class).get(0);
        assertEquals("ab\ncd\n", view.getPatternString(
                ((com.elnovex.eink.data.Flattenable) block)
                        .select(com.elnovex.eink.data.draft.ParagraphNode.class)));
    }

    static void key(InputConnection ic, int code) {
        // A full key press is sent, DOWN then UP.
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void imageAndAudioAreInsertedAndTheAudioViewIsAsked() {
        final List<GraphicsNode> added = new ArrayList<GraphicsNode>();
        // The recorder shares its list with the test, so added shows each node the view handed to
        // the host.
        view.setNodeViewHandler(new RecordingNodeViews(added));
        // The audio view is loaded before insertAudio.
        view.loadAudioView();
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        // The 40x30 image at (20, 20) covers x 20 to 60 and y 20 to 50, so (40, 35) lies inside
        // it.
        view.insertImage(20, 20, image);
        view.insertAudio(new RectF(100, 500, 300, 560), new File(tmp.getRoot(), "a.amr").getPath());
        idle();
        assertEquals(1, nodes(view, ImageNode.class).size());
        assertEquals(1, nodes(view, AudioNode.class).size());
        // Only the audio node reaches the host; the image goes to the canvas but not to
        // addNodeView.
        assertEquals(1, added.size());
        assertTrue(added.get(0) instanceof AudioNode);
        Bitmap b = screen(view);
        assertEquals(Color.BLUE, b.getPixel(40, 35));
    }

    /** An audio node handed in without a selection mark doesn't stop the next one from being selected. */
    @Test
    public void audioInsertedAfterAnUnmarkedOneIsSelected() {
        view.setNodeViewHandler(new RecordingNodeViews(new ArrayList<GraphicsNode>()));
        view.loadAudioView();
        // This node gets only a layout rectangle before it is handed in, with no selection mark.
        AudioNode given = GraphicsNodeFactory.newAudioNode();
        given.setAttribute(new LayoutRectF(new RectF(100, 400, 300, 460)));
        view.insertAudio(given);
        view.insertAudio(new RectF(100, 500, 300, 560), new File(tmp.getRoot(), "a.amr").getPath());
        idle();
        // get(1) is the second inserted node, assuming the data keeps insertion order.
        assertSame(nodes(view, AudioNode.class).get(1), view.getSelectedStatusAudioNode());
    }

    @Test
    public void copyPasteAndClipboardDuplicateTheSelection() {
        write(view, 100, 200, 200, 200, 300, 200);
        view.setCopyPasteEnable(true);
        view.setSelectedMode(true);
        gesture(view, MotionEvent.TOOL_TYPE_STYLUS, 0, 50, 150, 200, 220, 350, 250, 350, 250);
        assertEquals(1, view.getSelectedGraphicsNodes().length);
        // the buttons over the selection: copy, then paste where the pen taps
        click(CopyPasteButtonIds.COPY);
        write(view, 400, 700, 400, 700);
        click(CopyPasteButtonIds.PASTE);
        assertEquals(2, nodes(view, StrokesNode.class).size());
        // the host's calls, on the pasted (selected) copy
        Uri uri = view.copy();
        assertNotNull(uri);
        view.paste(uri, new RectF(10, 500, 20, 510));
        idle();
        List<GraphicsNode> strokes = nodes(view, StrokesNode.class);
        assertEquals(3, strokes.size());
        // The third stroke must be a new object, not the first node reused.
        assertNotSame(strokes.get(0), strokes.get(2));
    }

    /** A turned selection is hit inside its outline only, wherever the view shows it. */
    @Test
    public void turnedSelectionIsHitInsideItsOutline() {
        DefaultActionPainter painter = new DefaultActionPainter();
        Matrix turn = new Matrix();
        turn.setRotate(45, 150, 150);
        // The square 100..200 turned 45 degrees about its centre (150, 150) becomes a diamond
        // whose corners lie about 70.7 px from the centre.
        painter.init(new RectF(100, 100, 200, 200), turn, 0);
        Matrix scroll = new Matrix();
        scroll.setTranslate(0, 300);
        // The view shifts everything 300 px down, so the centre shows at (150, 450).
        painter.setViewTransform(scroll);
        assertTrue(painter.contains(150, 450));
        // a corner of its box, outside the turned square
        assertFalse(painter.contains(90, 390));
    }

    /** A paste past the image limit is refused, also when the host set no handler for it. */
    @Test
    public void pastePastTheImageLimitIsRefused() {
        view.insertImage(20, 20, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        idle();
        view.selectGraphicNodes(new ArrayNodeSequence(nodes(view, ImageNode.class)));
        Uri uri = view.copy();
        // With the limit set to 1 and one image already on the page, the paste must not add a
        // second.
        view.setImageNum(1);
        view.paste(uri);
        assertEquals(1, nodes(view, ImageNode.class).size());
    }

    /** The ids CopyPasteAndExtendView gives its buttons. */
    interface CopyPasteButtonIds {
        /**
         * click() looks these ids up in the popup's content view.
         */
        int COPY = 11;
        int PASTE = 12;
    }

    static void click(int buttonId) {
        // Robolectric's application shadow returns the popup window shown most recently; the test
        // expects it to be showing before it clicks.
        android.widget.PopupWindow popup = shadowOf(
                (android.app.Application) org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void saveThenLoadGivesTheSameNodesAndExportShowsThem() throws Exception {
        write(view, 100, 200, 200, 200, 300, 200);
        view.insertTextBlock(new RectF(50, 400, 500, 600), "hi");
        view.endEdit();
        File f = new File(tmp.getRoot(), "doc.ink");
        // The document is saved before the selection is made, so both nodes come back on load.
        assertTrue(view.save(f.getPath()));
        // loading over a selection ends it, so no handle acts on the old data
        view.setSelectedMode(true);
        gesture(view, MotionEvent.TOOL_TYPE_STYLUS, 0, 50, 150, 200, 220, 350, 250, 350, 250);
        // The gesture selects the stroke and the text block, which is 2 nodes.
        assertEquals(2, view.getSelectedGraphicsNodes().length);
        assertTrue(view.load(f.getPath()));
        assertEquals(0, view.getSelectedGraphicsNodes().length);
        // After load nothing should be left to paint over the canvas, meaning no stale handles.
        assertFalse(view.getInkCanvas().needPaint());
        InkView other = host(new InkView(activity));
        assertTrue(other.load(f.getPath()));
        assertEquals(1, nodes(other, StrokesNode.class).size());
        assertEquals(1, nodes(other, TextBlockNode.class).size());
        Bitmap b = other.exportBitmap();
        // exportBitmap is expected to show the loaded stroke along y = 200 in x 100 to 300.
        assertTrue(dark(b, 100, 190, 300, 210) > 20);
        // Loading a path that was never written returns false.
        assertFalse(new InkView(activity).load(new File(tmp.getRoot(), "missing").getPath()));
    }

    /** The host's audio views: records which nodes it is asked to show. */
    static class RecordingNodeViews implements ConnectionOfNodeWithView {
        /**
         * The same list the test holds; addNodeView adds to it, removeOneView and removeAllView
         * take from it, and the other callbacks do nothing.
         */
        final List<GraphicsNode> added;

        RecordingNodeViews(List<GraphicsNode> added) {
            this.added = added;
        }

        public void initNodeView(GraphicsNode node) {}
        public void addNodeView(GraphicsNode node) { added.add(node); }
        public void onDrawViewByNode(GraphicsNode node) {}
        public void removeOneView(GraphicsNode node) { added.remove(node); }
        public void removeAllView() { added.clear(); }
        public void onDrawSelected(GraphicsNode node) {}
        public void onSetNotPlaying(GraphicsNode node) {}
        public void onSetNotRecording(GraphicsNode node) {}
        public void stopPatternAction() {}
    }
}
