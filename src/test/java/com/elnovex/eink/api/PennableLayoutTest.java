/*
 * Checks PennableLayout on a Robolectric activity, where setUp gives each test a 600 by 800 layout
 * holding one stroke written through InkViewTest.write. The tests reach the layout's modes,
 * selection by rectangle, scaled bitmap export, and exportData, whose result they move with
 * DataUtils and compare against the document left behind. A selection is made by writing over the
 * stroke in selection mode; a later write that starts on the selected stroke drags it, which
 * movedStroke relies on. The pen test registers a pen with PenUtils and sends the PenManager
 * broadcast before reading the layout's stroke colour and width.
 */
package com.elnovex.eink.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.elnovex.dom.Document;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.style.Transform;
import com.elnovex.epen.Strokes;
import com.elnovex.penpanel.PenManager;
import com.elnovex.penpanel.PenPanel;
import com.elnovex.util.PenUtils;
import com.elnovex.widget.ExportData;
import com.elnovex.widget.InkViewTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the facade adds to InkView: its selection and eraser modes, select by mode, export, the
 * exported data moved through DataUtils, and the pen chosen on the task bar.
 */
@RunWith(RobolectricTestRunner.class)
public class PennableLayoutTest {
    private Activity activity;
    private PennableLayout layout;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new PennableLayout(activity);
        // The 600 by 800 size fixes the coordinates that the selection rectangles, the exportData
        // bounds and the halved export below all assume.
        activity.setContentView(layout, new FrameLayout.LayoutParams(600, 800));
        InkViewTest.idle();
        // Read as x,y pairs, the stroke runs through (100,200), (200,205) and (300,210), about 200
        // wide and 10 tall.
        InkViewTest.write(layout, 100, 200, 200, 205, 300, 210);
    }

    @Test
    public void selectionAndEraserModes() {
        layout.setSelectionMode(true);
        assertTrue(layout.isSelectionMode());
        // The written span from (50,150) to (350,260) covers the whole stroke; in selection mode
        // it selects the stroke instead of adding a second one.
        InkViewTest.write(layout, 50, 150, 200, 200, 350, 260, 350, 260);
        assertEquals(1, layout.getData().length);
        assertEquals(1, layout.getSelectedGraphicsNodes().length);

        layout.setEraserMode(true);
        // Turning the eraser on turns selection mode off, so the two modes are not on together.
        assertFalse(layout.isSelectionMode());
        layout.clearSelection();
        // A vertical write at x 200 from y 150 to 260 crosses the stroke near y 205 and erases it.
        InkViewTest.write(layout, 200, 150, 200, 180, 200, 230, 200, 260);
        assertEquals(0, layout.getData().length);
    }

    @Test
    public void selectByModeAndExport() {
        // the rectangle covers the left quarter of the stroke
        assertEquals(1, layout.select(new RectF(90, 190, 150, 220),
                PennableLayout.SelectMode.INTERSECT).length);
        // Only x 100 to 150 of the stroke's 100 to 300 lies inside, so MOSTLY_IN rejects what
        // INTERSECT accepted.
        assertEquals(0, layout.select(new RectF(90, 190, 150, 220),
                PennableLayout.SelectMode.MOSTLY_IN).length);
        assertEquals(1, layout.select(new RectF(90, 150, 310, 260),
                PennableLayout.SelectMode.MOSTLY_IN).length);

        // Exporting at 300 by 400 halves the view, so the stroke at x 100 to 300, y 200 to 210
        // lands near x 50 to 150, y 100 to 105, which the next check covers with a little margin.
        Bitmap half = layout.export(300, 400);
        assertEquals(300, half.getWidth());
        assertTrue(InkViewTest.dark(half, 50, 95, 150, 110) > 10);
        assertEquals(0, InkViewTest.dark(half, 0, 200, 300, 400));
    }

    @Test
    public void exportedDataMovesThroughDataUtils() {
        Object node = layout.getData()[0];
        assertEquals(DataUtils.STROKES, DataUtils.getDataType(node));
        RectF written = new RectF();
        DataUtils.getStrokes(node).getBounds(written);

        ExportData[] data = layout.exportData(new RectF(0, 0, 600, 800));
        assertEquals(1, data.length);
        // Moving by (10, 20) shifts the exported strokes, e.g. a left edge at 100 goes to 110.
        DataUtils.move(data, 10, 20);
        RectF moved = new RectF();
        ((Strokes) data[0].getData()).getBounds(moved);
        assertEquals(written.left + 10, moved.left, 0.01f);
        assertEquals(written.bottom + 20, moved.bottom, 0.01f);
        RectF outline = new RectF();
        ((Path) data[0].getRenderer()).computeBounds(outline, true);
        // The exported renderer Path moves along with the strokes, so its outline still encloses
        // their new centre.
        assertTrue(outline.contains(moved.centerX(), moved.centerY()));
        // the document keeps its strokes where they were written
        RectF kept = new RectF();
        DataUtils.getStrokes(node).getBounds(kept);
        assertEquals(written, kept);
    }

    /** The stroke written in setUp, selected and dragged down by 100. */
    private GraphicsNode movedStroke() {
        layout.setSelectionMode(true);
        InkViewTest.write(layout, 50, 150, 200, 200, 350, 260, 350, 260);
        // Starts at (200,205) on the selected stroke and ends 100 lower, dragging it down by 100.
        InkViewTest.write(layout, 200, 205, 200, 255, 200, 305);
        return (GraphicsNode) layout.getData()[0];
    }

    @Test
    public void movingTheExportOfAMovedStrokeLeavesTheDocument() {
        GraphicsNode node = movedStroke();
        // Copied so the later comparison holds the matrix as it was before the export was moved.
        Matrix moved = new Matrix(node.getAttribute(Transform.class).getValue());
        ExportData[] data = layout.exportData(new RectF(0, 0, 600, 800));
        DataUtils.move(data, 10, 20);
        assertEquals(moved, node.getAttribute(Transform.class).getValue());
        // a second move adds its own offset only
        DataUtils.move(data, 10, 20);
        RectF expected = new RectF();
        DataUtils.getStrokes(node).getBounds(expected);
        moved.mapRect(expected);
        // The expected place is the stroke data mapped through the document's move, plus two
        // export moves of (10, 20), so (20, 40) in all.
        expected.offset(20, 40);
        RectF shown = new RectF();
        ((Strokes) data[0].getData()).getBounds(shown);
        assertEquals(expected.left, shown.left, 0.01f);
        assertEquals(expected.bottom, shown.bottom, 0.01f);
    }

    /** A moved stroke written out by pages and read back keeps its move. */
    @Test
    public void movedStrokeReadBackFromPagesKeepsItsMove() {
        Matrix moved = movedStroke().getAttribute(Transform.class).getValue();
        RectF page = new RectF(0, 0, 600, 800);
        // The other DataUtils, named in full, writes the ink out as one page the size of the view
        // and gives back a Document.
        Document doc = com.elnovex.utils.DataUtils.getStrokes(layout.getInkData(), page, new RectF[] {page});
        GraphicsNode canvas = com.elnovex.utils.DataUtils.getRootGraphicsNode(doc).listIterator().next();
        // Root to its first canvas, then to that canvas's first node, the moved stroke.
        GraphicsNode back = ((CanvasGraphicsNode) canvas).listIterator().next();
        assertEquals(moved, back.getAttribute(Transform.class).getValue());
    }

    @Test
    public void penChosenOnTheTaskBarWritesTheNextStrokes() {
        // Pens are stored and chosen per package name.
        String pkg = activity.getPackageName();
        // Hiding the icon before it was ever shown is harmless.
        layout.showPenIconOnTaskBar(false);
        layout.showPenIconOnTaskBar(true);
        PenUtils.setPen(pkg, 3, new PenPanel.Pen() {
            public String getPenName() { return "brush"; }
            public int getPenColor() { return Color.RED; }
            public float getPenWidth() { return 6f; }
        });
        PenUtils.setCurrentPen(pkg, 3);
        // The layout learns of the new current pen from this broadcast; the checks follow an idle.
        PenManager.sendPenChangedBroadcast(activity);
        InkViewTest.idle();
        assertEquals(Color.RED, layout.getStrokeColor());
        // Compared with the width PenUtils reports for the current pen rather than with the
        // literal 6.
        assertEquals(PenUtils.getCurrentPenWidth(pkg), layout.getStrokeWidth(), 1e-3f);
        layout.showPenIconOnTaskBar(false);
    }
}
