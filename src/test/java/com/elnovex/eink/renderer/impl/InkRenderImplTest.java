package com.elnovex.eink.renderer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.elnovex.eink.BasicInkEditor;
import com.elnovex.eink.builder.hand.HandInkBuilderTest;
import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.EventListener;
import com.elnovex.eink.data.event.EventTarget;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.OnInvalidateListener;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.eink.style.Transform;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InkRenderImplTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private final List<RectF> mInvalidated = new ArrayList<RectF>();
    private final List<Short> mEvents = new ArrayList<Short>();

    private InkRenderer show(RootGraphicsNode root) {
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

    @Test
    public void drawsTheLoadedDocument() throws Exception {
        RootGraphicsNode loaded = HandInkBuilderTest.saveAndLoad(mTmp.newFile("doc.enote"),
                HandInkBuilderTest.newDocument());
        InkRenderer renderer = show(loaded);

        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        renderer.draw(new Canvas(bitmap));

        // the stroke runs from (20, 20) to (180, 100), the image sits at (300, 20), the text in
        // the block from y 150
        assertTrue(count(bitmap, 20, 20, 180, 100, true) > 50);
        assertEquals(Color.RED, bitmap.getPixel(304, 23));
        assertTrue(count(bitmap, 20, 150, 380, 280, false) > 20);
        assertEquals(Color.WHITE, bitmap.getPixel(250, 120));
    }

    @Test
    public void editThroughEditableInvalidatesTheChangedArea() throws Exception {
        RootGraphicsNode root = HandInkBuilderTest.newDocument();
        InkRenderer renderer = show(root);
        renderer.prepareDraw();
        Editable editable = (Editable) root.getNodeSequence();

        StrokesNode stroke = (StrokesNode) HandInkBuilderTest.children(root.getFocusNode()).get(0);
        StrokesNode copy = GraphicsNodeFactory.newStrokesNode();
        copy.setStrokeData(new com.elnovex.epen.Strokes(stroke.getStrokeData()));
        copy.setAttribute(new StrokeWidth(6));
        Matrix down = new Matrix();
        down.setTranslate(0, 150);
        copy.setAttribute(new Transform(down));
        editable.append(copy);

        assertEquals(1, mInvalidated.size());
        RectF appended = mInvalidated.get(0);
        assertTrue(appended.toString(), appended.contains(new RectF(20, 170, 180, 250)));
        assertTrue(mEvents.contains(Event.MUTATION));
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
        assertEquals(appended, mInvalidated.get(3));
        assertEquals(null, renderer.getGraphicsNodeRenderer(copy));
        assertEquals(3, HandInkBuilderTest.children(root.getFocusNode()).size());
    }
}
