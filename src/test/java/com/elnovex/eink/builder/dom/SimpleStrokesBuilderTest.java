/*
 * Checks SimpleStrokesBuilder, which stores a set of StrokesRenderer objects together with a
 * canvas rect, both through a file path and through byte arrays. The file test compares colour,
 * width, points, pressures and event times of every reloaded stroke. The byte tests show that
 * unreadable or cut data gives an empty array rather than an exception, and that one builder
 * instance reads both its own output and the EOXML1 form produced by Translator, in any order.
 */
package com.elnovex.eink.builder.dom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.tool.translator.Translator;
import com.elnovex.tool.translator.Translator.DataFormat;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleStrokesBuilderTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * Colour and width are set on the shared factory before drawing, so each returned renderer
     * carries its own pair; the three points at times 1000, 1016 and 1032 are what the load test
     * counts with getPointCount() == 3.
     */
    static StrokesRenderer stroke(StrokesFactory sf, int color, float width, float y) {
        sf.setColor(color);
        sf.setWidth(width);
        sf.moveTo(10, y, 0.5f, 1000);
        sf.lineTo(20, y + 5, 0.75f, 1016);
        sf.lineTo(35, y + 1, 1f, 1032);
        return sf.getRenderer();
    }

    /** The scrawl pad's file: strokes with their colours and widths, and the canvas rect. */
    @Test
    public void saveLoadKeepsStrokesColoursAndWidths() throws Exception {
        StrokesFactory sf = new StrokesFactory();
        StrokesRenderer[] in = {
            stroke(sf, 0xff112233, 3f, 10), stroke(sf, 0xffff0000, 7.5f, 40), stroke(sf, 0xff00ff00, 3f, 70),
        };
        RectF canvas = new RectF(0, 0, 600, 800);
        File file = new File(mTmp.getRoot(), "scrawl.enote");
        new SimpleStrokesBuilder().save(file.getPath(), canvas, in);

        RectF canvas2 = new RectF();
        // load writes the saved canvas rect into the RectF passed in and returns only the strokes.
        StrokesRenderer[] out = new SimpleStrokesBuilder().load(file.getPath(), canvas2);
        assertEquals(canvas, canvas2);
        assertEquals(in.length, out.length);
        for (int i = 0; i < in.length; i++) {
            assertEquals(in[i].getColor(), out[i].getColor());
            assertEquals(in[i].getWidth(), out[i].getWidth(), 0f);
            Strokes a = in[i].getData(), b = out[i].getData();
            assertEquals(3, b.getPointCount());
            assertArrayEquals(a.getPoints(), b.getPoints(), 0f);
            assertArrayEquals(a.getPressures(), b.getPressures(), 0f);
            assertArrayEquals(a.getEventTimes(), b.getEventTimes());
        }
    }

    /** Data that is no binary XML gives no strokes. */
    @Test
    public void badDataGivesNoStrokes() throws Exception {
        StrokesRenderer[] in = {stroke(new StrokesFactory(), 0xff000000, 2f, 10)};
        byte[] data = new SimpleStrokesBuilder().save(new RectF(0, 0, 10, 10), in);
        // A two-byte buffer that is no document yields an empty array, not an exception.
        assertEquals(0, new SimpleStrokesBuilder().load(new byte[] {5, 2}, new RectF()).length);
        // Dropping the last three bytes leaves an incomplete document, which load also answers
        // with an empty array.
        assertEquals(0, new SimpleStrokesBuilder().load(java.util.Arrays.copyOf(data, data.length - 3), new RectF()).length);
    }

    /** One builder reads a file of each binary format in turn, and still refuses any other. */
    @Test
    public void oneBuilderLoadsEachFormatInTurn() throws Exception {
        StrokesRenderer[] in = {stroke(new StrokesFactory(), 0xff0000ff, 2f, 10)};
        SimpleStrokesBuilder builder = new SimpleStrokesBuilder();
        byte[] h8 = builder.save(new RectF(0, 0, 10, 10), in);
        // Converts the saved EOXML2 bytes to EOXML1; the assertion pins the converted data's first
        // byte at 0x00.
        byte[] h5 = Translator.translate(h8, null, null, DataFormat.EOXML2, DataFormat.EOXML1);
        assertEquals(0x00, h5[0]);
        // h8 comes again after h5, so a builder that stuck to the format of its previous load
        // would fail the third pass; {5, 2} checks that after both formats have been read, unknown
        // data is still refused.
        for (byte[] data : new byte[][] {h8, h5, h8, {5, 2}}) {
            // A parser of the wrong format never reaches the end, so each load gets its own thread.
            FutureTask<StrokesRenderer[]> load = new FutureTask<>(() -> builder.load(data, new RectF()));
            Thread thread = new Thread(load);
            // A daemon thread cannot keep the test JVM alive if its parser never returns.
            thread.setDaemon(true);
            thread.start();
            // A hang surfaces as a TimeoutException after ten seconds, failing the test instead of
            // blocking it.
            StrokesRenderer[] out = load.get(10, TimeUnit.SECONDS);
            // The {5, 2} buffer is the only one expected to give no strokes.
            if (data[0] == 5) {
                assertEquals(0, out.length);
                continue;
            }
            assertEquals(1, out.length);
            assertEquals(0xff0000ff, out[0].getColor());
            assertArrayEquals(in[0].getData().getPoints(), out[0].getData().getPoints(), 0f);
        }
    }
}
