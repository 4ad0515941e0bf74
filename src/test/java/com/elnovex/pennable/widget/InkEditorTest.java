/*
 * Tests InkEditor by inserting content through its InkObject and driving it with pen lines from
 * PennableLayoutTest. setUp shows a fresh editor at 400 by 400 in a new activity. Every change to
 * the ink is followed by idling the main looper, so anything queued there has run before the
 * assertions. The tests check the editor's selection and its SvgTextEditor child, the node bounds
 * after a drag, and that undo restores each earlier state.
 */
package com.elnovex.pennable.widget;

import static com.elnovex.pennable.widget.PennableLayoutTest.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.ImageNode;
import com.elnovex.widget.inkBrowser.gvt.TextBoxNode;
import com.elnovex.widget.inkEditor.resource.Res;
import com.elnovex.widget.inkEditor.shapes.SvgTextEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InkEditorTest {

    private InkEditor mEditor;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mEditor = new InkEditor(activity);
        activity.setContentView(mEditor, new ViewGroup.LayoutParams(400, 400));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the view tree depth-first, checking each view before its children. It returns the
     * first view of the class, or null when there is none, and the tests use that null to tell
     * whether a text editor is open.
     */
    private static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Returns the children of the root node of the editor's current ink, where inserted nodes
     * appear at the end.
     */
    private List<GraphicsNode> nodes() {
        return ((InkObject) mEditor.getInk()).getGVTTree().getSVGNode().getChildren();
    }

    @Test
    public void textBoxIsInsertedAndEdited() {
        InkObject ink = (InkObject) mEditor.getInk();
        ink.insertTextBox("", new RectF(20, 20, 220, 120));
        shadowOf(Looper.getMainLooper()).idle();
        // The box just inserted is the last child of the root.
        TextBoxNode node = (TextBoxNode) nodes().get(nodes().size() - 1);
        // the new box is selected and its editor opens on it
        SvgTextEditor edit = find(mEditor, SvgTextEditor.class);
        assertNotNull(edit);
        assertEquals(node, edit.getShapeNode());
        edit.setText("hello");
        // Text set in the editor reaches the node's content at once, before the edit ends.
        assertEquals("hello", node.getTextContent().mContent);
        // the north-east handle moves the box, and its editor opens again there
        line(mEditor, 228, 12, 278, 72, MotionEvent.TOOL_TYPE_STYLUS, 0);
        assertEquals(new RectF(70, 80, 270, 180), node.getTextContent().mArea);
        assertEquals(node, find(mEditor, SvgTextEditor.class).getShapeNode());
        mEditor.endEdit();
        // endEdit closes the editor view but keeps the text typed into it.
        assertNull(find(mEditor, SvgTextEditor.class));
        assertEquals("hello", node.getTextContent().mContent);
        // undoing every step takes the box out again
        while (mEditor.canUndo()) {
            mEditor.undo();
        }
        assertTrue(!nodes().contains(node));
    }

    /** A text box inserted without text takes the text typed into its editor and keeps it on save. */
    @Test
    public void textBoxInsertedWithoutTextTakesItsFirstEdit() throws Exception {
        InkObject ink = (InkObject) mEditor.getInk();
        // A null text, unlike the empty string in the test above, must still let the first edit
        // set the content.
        ink.insertTextBox(null, new RectF(20, 20, 220, 120));
        shadowOf(Looper.getMainLooper()).idle();
        TextBoxNode node = (TextBoxNode) nodes().get(nodes().size() - 1);
        find(mEditor, SvgTextEditor.class).setText("hello");
        assertEquals("hello", node.getTextContent().mContent);
        mEditor.endEdit();
        InkObject loaded = (InkObject) InkFactory.createInkEx();
        // save gives bytes that load reads back, and the typed text must survive the round trip.
        loaded.load(ink.save());
        assertTrue(loaded.exportText().contains("hello"));
    }

    @Test
    public void imageIsInsertedSelectedAndMoved() {
        InkObject ink = (InkObject) mEditor.getInk();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The target rectangle has the bitmap's own 40 by 30 size, placed at (100, 100).
        ink.insertImage(bitmap, new RectF(100, 100, 140, 130));
        shadowOf(Looper.getMainLooper()).idle();
        GraphicsNode node = nodes().get(nodes().size() - 1);
        assertTrue(node instanceof ImageNode);
        // Insertion selects the image alone.
        assertEquals(1, mEditor.getInkCanvas().getSelection().getSelectionSize());
        RectF before = new RectF(node.getGlobalBounds());
        // The drag starts inside the image and moves by (50, 20), but only the left edge is
        // checked.
        line(mEditor, 120, 115, 170, 135, MotionEvent.TOOL_TYPE_STYLUS, 0);
        assertEquals(before.left + 50, node.getGlobalBounds().left, 1f);
        // One undo takes back the move and leaves the image in the ink.
        mEditor.undo();
        assertEquals(before.left, node.getGlobalBounds().left, 1f);
    }

    @Test
    public void allStrokesAreSelectedMovedTogetherAndDeletedByTheirHandle() {
        line(mEditor, 50, 50, 150, 50, MotionEvent.TOOL_TYPE_STYLUS, 0);
        line(mEditor, 50, 100, 150, 100, MotionEvent.TOOL_TYPE_STYLUS, 0);
        InkObject ink = (InkObject) mEditor.getInk();
        assertEquals(2, ink.getStrokes().getStrokeData().size());
        // Selects every stroke of the ink.
        mEditor.setStrokeSelected(true);
        assertTrue(mEditor.isSelectionStatus());
        assertEquals(2, mEditor.getInkCanvas().getSelection().getSelectionSize());

        GraphicsNode first = (GraphicsNode) ink.getStrokes().getStrokeData().get(0);
        GraphicsNode second = (GraphicsNode) ink.getStrokes().getStrokeData().get(1);
        float left = first.getGlobalBounds().left;
        float top = first.getGlobalBounds().top;
        // Drags from (100, 75), between the strokes, by (30, 30). Both strokes move by the same
        // amount and stay selected.
        line(mEditor, 100, 75, 130, 105, MotionEvent.TOOL_TYPE_STYLUS, 0);
        assertEquals(left + 30, first.getGlobalBounds().left, 1f);
        assertEquals(top + 30, first.getGlobalBounds().top, 1f);
        assertEquals(left + 30, second.getGlobalBounds().left, 1f);
        assertEquals(2, mEditor.getInkCanvas().getSelection().getSelectionSize());

        // a tap on the north-west handle, above and left of the selection, deletes it
        Drawable handle = Res.northwest_up;
        // The handle is centred on the moved selection's top-left corner, so the tap lands half
        // the drawable's size above and to the left of it. A zero-length line acts as a tap.
        float x = left + 30 - handle.getIntrinsicWidth() / 2f;
        float y = top + 30 - handle.getIntrinsicHeight() / 2f;
        line(mEditor, x, y, x, y, MotionEvent.TOOL_TYPE_STYLUS, 0);
        assertEquals(0, ink.getStrokes().getStrokeData().size());
        assertEquals(0, mEditor.getInkCanvas().getSelection().getSelectionSize());

        // The first undo brings back both strokes as they were after the move, and the second undo
        // takes back the move.
        mEditor.undo();
        assertEquals(2, ink.getStrokes().getStrokeData().size());
        mEditor.undo();
        assertEquals(left, first.getGlobalBounds().left, 1f);
        assertEquals(left, second.getGlobalBounds().left, 1f);
    }
}
