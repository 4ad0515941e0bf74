/*
 * Checks PennableLayout as it receives synthetic pen events: writing, erasing, selecting, moving
 * and resizing strokes, undo and redo, ink loaded from a file, a handwriting listener, drawing
 * attributes, and ink saved and restored with the view hierarchy state. pen builds single-pointer
 * MotionEvents with a chosen tool type and button state; line sends a down, ten moves and an up,
 * then idles the main looper so posted work finishes before the asserts. strokes reads the ink's
 * stroke list and drawn renders the view to a 400 by 400 bitmap to find where ink shows.
 */
package com.elnovex.pennable.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.impl.DrawingAttributesImpl;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PennableLayoutTest {

    /**
     * Reassigned by setUp, which inkComesBackAfterTheActivityIsRecreated also calls a second time.
     */
    private PennableLayout mLayout;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mLayout = new PennableLayout(activity);
        activity.setContentView(mLayout, new ViewGroup.LayoutParams(400, 400));
        // Idles the main looper so work posted while the layout was attached runs before the test
        // writes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * down is both the down time and the base of the event time, so all the events of one line
     * share the same times; pressure is fixed at 0.5.
     */
    static MotionEvent pen(long down, int action, float x, float y, int toolType, int buttons) {
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
        props[0].id = 0;
        props[0].toolType = toolType;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
        coords[0].x = x;
        coords[0].y = y;
        coords[0].pressure = 0.5f;
        // Arguments after the coordinates: meta state 0, the given button state, x and y precision
        // 1, then device id, edge flags, source and flags all 0.
        return MotionEvent.obtain(down, down + 10, action, 1, props, coords, 0, buttons, 1f, 1f, 0, 0, 0, 0);
    }

    /** A pen line from (x0, y0) to (x1, y1) in 10 steps. */
    static void line(View v, float x0, float y0, float x1, float y1, int toolType, int buttons) {
        // Every event of a line uses the same base time, 1000.
        long t = 1000;
        v.dispatchTouchEvent(pen(t, MotionEvent.ACTION_DOWN, x0, y0, toolType, buttons));
        for (int i = 1; i <= 10; i++) {
            // Each step moves a tenth of the way, e.g. 50 to 150 gives x 60, 70, and so on up to
            // 150; when both ends are equal this is a tap of twelve events at one point.
            v.dispatchTouchEvent(pen(t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, toolType, buttons));
        }
        v.dispatchTouchEvent(pen(t, MotionEvent.ACTION_UP, x1, y1, toolType, buttons));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Stroke> strokes() {
        return ((InkObject) mLayout.getInk()).getStrokes().getStrokeData();
    }

    /** The highest alpha the view draws on the column x between y0 and y1. */
    static int drawn(View v, int x, int y0, int y1) {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        int alpha = 0;
        // Rows y0 through y1 are both included.
        for (int y = y0; y <= y1; y++) {
            alpha = Math.max(alpha, Color.alpha(bitmap.getPixel(x, y)));
        }
        return alpha;
    }

    @Test
    public void writingAddsAStrokeAndTheEraserRemovesIt() {
        // The line from (50,50) to (150,120) passes x 100 at y 85, inside the 80 to 90 band
        // checked next.
        line(mLayout, 50, 50, 150, 120, MotionEvent.TOOL_TYPE_STYLUS, 0);
        assertEquals(1, strokes().size());
        assertTrue(drawn(mLayout, 100, 80, 90) > 0);
        // a short tap is no stroke
        line(mLayout, 300, 300, 300, 300, MotionEvent.TOOL_TYPE_STYLUS, 0);
        assertEquals(1, strokes().size());
        // a finger does not write
        line(mLayout, 50, 200, 150, 250, MotionEvent.TOOL_TYPE_FINGER, 0);
        assertEquals(1, strokes().size());

        // A vertical eraser line at x 100 from y 20 to 200 crosses the stroke.
        line(mLayout, 100, 20, 100, 200, MotionEvent.TOOL_TYPE_ERASER, 0);
        assertEquals(0, strokes().size());
        assertEquals(0, drawn(mLayout, 100, 80, 90));
        mLayout.undo();
        // Undo brings the erased stroke back.
        assertEquals(1, strokes().size());

        // the eraser mode makes the stylus erase
        mLayout.setEraserMode(true);
        line(mLayout, 100, 20, 100, 200, MotionEvent.TOOL_TYPE_STYLUS, 0);
        assertEquals(0, strokes().size());
    }

    @Test
    public void selectedStrokeIsMovedAndUndoRedoRestoreEachStep() {
        mLayout.setEditable(true);
        line(mLayout, 50, 50, 150, 120, MotionEvent.TOOL_TYPE_STYLUS, 0);
        GraphicsNode node =
                (GraphicsNode) strokes().get(0);
        // Copied before the move so the old position stays available for comparison.
        RectF before = new RectF(node.getGlobalBounds());
        // the side key draws a zone around the stroke and selects it
        line(mLayout, 30, 30, 170, 140, MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.BUTTON_SECONDARY);
        assertEquals(1, mLayout.getInkCanvas().getSelection().getSelectionSize());
        // dragging the stroke moves it by the drag
        line(mLayout, 100, 85, 160, 185, MotionEvent.TOOL_TYPE_STYLUS, 0);
        RectF after = node.getGlobalBounds();
        assertEquals(before.left + 60, after.left, 1f);
        assertEquals(before.top + 100, after.top, 1f);
        assertEquals(1, strokes().size());
        // The stroke's point at (100,85) now shows near (160,185), and its old place is empty.
        assertTrue(drawn(mLayout, 160, 180, 190) > 0);
        assertEquals(0, drawn(mLayout, 100, 80, 90));

        // Undo reverses the move first, then the write; after both there is nothing left to undo.
        mLayout.undo();
        assertEquals(before.left, node.getGlobalBounds().left, 1f);
        assertEquals(before.top, node.getGlobalBounds().top, 1f);
        mLayout.undo();
        assertEquals(0, strokes().size());
        assertFalse(mLayout.canUndo());
        // Redo replays the write first, then the move; after both there is nothing left to redo.
        mLayout.redo();
        assertEquals(1, strokes().size());
        mLayout.redo();
        assertEquals(before.left + 60, node.getGlobalBounds().left, 1f);
        assertFalse(mLayout.canRedo());
        assertTrue(mLayout.canUndo());
    }

    @Test
    public void setInkWithALoadedFileShowsItsStrokes() throws Exception {
        line(mLayout, 50, 100, 250, 100, MotionEvent.TOOL_TYPE_STYLUS, 0);
        File file = File.createTempFile("ink", ".eoxml");
        file.deleteOnExit();
        // The ink's save() bytes go through a real file before being loaded.
        Files.write(file.toPath(), ((InkObject) mLayout.getInk()).save());

        InkObject loaded = (InkObject) InkFactory.createInkEx();
        loaded.load(Files.readAllBytes(file.toPath()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PennableLayout other = new PennableLayout(activity);
        activity.setContentView(other, new ViewGroup.LayoutParams(400, 400));
        shadowOf(Looper.getMainLooper()).idle();
        // The loaded ink is set on a second layout in another activity, then the looper is idled
        // before checking.
        other.setInk(loaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((InkObject) other.getInk()).getStrokes().getStrokeData().size());

        // The horizontal line at y 100 shows at x 150, and the row 100 below stays empty.
        assertTrue(drawn(other, 150, 95, 105) > 0);
        assertEquals(0, drawn(other, 150, 195, 205));
    }

    @Test
    public void handwritingListenerDecidesOnEachStrokeAndWritingCanBeTurnedOff() {
        // A one-element array, so the anonymous listener reads the value the test changes later.
        final int[] result = { 2 };
        final List<Integer> pending = new ArrayList<Integer>();
        mLayout.setHandwritingEventListener(new AbstractHandwritingEventListener() {
            @Override
            public int onStrokeEnd(PendingStrokes pendingStrokes) {
                pending.add(pendingStrokes.size());
                return result[0];
            }
        });
        // 2 keeps the strokes pending, out of the ink
        line(mLayout, 50, 50, 150, 120, MotionEvent.TOOL_TYPE_STYLUS, 0);
        line(mLayout, 50, 150, 150, 220, MotionEvent.TOOL_TYPE_STYLUS, 0);
        // Each stroke end calls the listener with the pending count, here 1 and then 2.
        assertEquals(Arrays.asList(1, 2), pending);
        assertEquals(0, strokes().size());
        // 0 leaves the pending strokes to the editor, which inserts them
        result[0] = 0;
        line(mLayout, 50, 250, 150, 320, MotionEvent.TOOL_TYPE_STYLUS, 0);
        // The two held strokes are inserted together with the new one, three in all.
        assertEquals(3, strokes().size());

        // With writing turned off a stylus line adds no stroke.
        mLayout.enableWritting(false);
        line(mLayout, 200, 50, 300, 120, MotionEvent.TOOL_TYPE_STYLUS, 0);
        assertEquals(3, strokes().size());
    }

    @Test
    public void theSouthEastHandleResizesTheSelectedStroke() {
        mLayout.setEditable(true);
        line(mLayout, 50, 50, 150, 120, MotionEvent.TOOL_TYPE_STYLUS, 0);
        GraphicsNode node =
                (GraphicsNode) strokes().get(0);
        RectF before = new RectF(node.getGlobalBounds());
        // a side-key tap on the stroke selects it
        line(mLayout, 100, 85, 100, 85, MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.BUTTON_SECONDARY);
        assertEquals(1, mLayout.getInkCanvas().getSelection().getSelectionSize());
        // The drag starts 5 beyond the bottom-right corner and moves by (100,70).
        line(mLayout, before.right + 5, before.bottom + 5, before.right + 105, before.bottom + 75, MotionEvent.TOOL_TYPE_STYLUS, 0);
        RectF after = node.getGlobalBounds();
        // the corner follows the drag, the opposite corner stays
        assertEquals(before.left, after.left, 1f);
        assertEquals(before.top, after.top, 1f);
        assertEquals(before.right + 100, after.right, 1f);
        assertEquals(before.bottom + 70, after.bottom, 1f);
    }

    @Test
    public void drawingAttributesGiveTheColourAndWidthOfNewStrokes() {
        DrawingAttributesImpl attrs =
                new DrawingAttributesImpl();
        attrs.setColor(Color.RED);
        attrs.setWidth(4f);
        // Width 4 and red become the attributes of the next strokes.
        mLayout.setDrawingAttributes(attrs);
        line(mLayout, 50, 50, 150, 120, MotionEvent.TOOL_TYPE_STYLUS, 0);
        StrokeImpl stroke =
                (StrokeImpl) strokes().get(0);
        assertEquals(Color.RED, stroke.getStrokeColor());
        assertEquals(4f, stroke.getStrokeWidth(), 0f);
        // a later change reaches the next stroke
        mLayout.getDrawingAttributes().setColor(Color.BLUE);
        line(mLayout, 50, 250, 150, 320, MotionEvent.TOOL_TYPE_STYLUS, 0);
        assertEquals(Color.BLUE,
                ((StrokeImpl) strokes().get(1)).getStrokeColor());
    }

    /** Drawing attributes given before the view is shown colour and size the strokes written on it. */
    @Test
    public void drawingAttributesSetBeforeTheViewIsShownApplyToItsStrokes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PennableLayout layout = new PennableLayout(activity);
        DrawingAttributesImpl attrs = new DrawingAttributesImpl();
        attrs.setColor(Color.RED);
        attrs.setWidth(4f);
        // Set before setContentView, while the layout is not yet shown.
        layout.setDrawingAttributes(attrs);
        activity.setContentView(layout, new ViewGroup.LayoutParams(400, 400));
        shadowOf(Looper.getMainLooper()).idle();
        line(layout, 50, 50, 150, 120, MotionEvent.TOOL_TYPE_STYLUS, 0);
        StrokeImpl stroke = (StrokeImpl) ((InkObject) layout.getInk()).getStrokes().getStrokeData().get(0);
        assertEquals(Color.RED, stroke.getStrokeColor());
        assertEquals(4f, stroke.getStrokeWidth(), 0f);
    }

    /** The ink written on a layout comes back on the layout that replaces it when the activity is recreated. */
    @Test
    public void inkComesBackAfterTheActivityIsRecreated() {
        line(mLayout, 50, 50, 150, 120, MotionEvent.TOOL_TYPE_STYLUS, 0);
        // Hierarchy state is kept only for views with an id, so the layout needs one before
        // saving.
        mLayout.setId(1);
        SparseArray<Parcelable> states = new SparseArray<Parcelable>();
        mLayout.saveHierarchyState(states);
        // Writing the saved state to a Parcel and reading it back with the layout's class loader
        // checks that it survives parcelling.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(states.get(1), 0);
        parcel.setDataPosition(0);
        states.put(1, parcel.readParcelable(PennableLayout.class.getClassLoader()));

        // Builds a new activity and a new layout in mLayout, as after recreation.
        setUp();
        // The same id is given so the restore finds the saved state.
        mLayout.setId(1);
        mLayout.restoreHierarchyState(states);
        assertEquals(1, strokes().size());
        assertTrue(drawn(mLayout, 100, 80, 90) > 0);
    }
}
