/*
 * Round-trips a DOM document through HandBuilder's binary save and load, and checks how load
 * refuses bad input. The main test builds a tree whose attributes cover every value type in VALUES
 * plus path, strokes and strokes-array values, saves it, and compares the reloaded tree element by
 * element. The other tests feed load truncated buffers, a foreign version byte, a null buffer and
 * a hand-made byte sequence, and check the exception type and message. Each save or load uses a
 * fresh HandBuilder, so no test relies on state left in a builder by another call.
 */
package com.elnovex.eink.builder.dom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.CharArrayValue;
import com.elnovex.dom.Document;
import com.elnovex.dom.DoubleArrayValue;
import com.elnovex.dom.DoubleValue;
import com.elnovex.dom.Element;
import com.elnovex.dom.FloatArrayValue;
import com.elnovex.dom.FloatValue;
import com.elnovex.dom.IntArrayValue;
import com.elnovex.dom.IntValue;
import com.elnovex.dom.LongArrayValue;
import com.elnovex.dom.LongValue;
import com.elnovex.dom.PathValue;
import com.elnovex.dom.ShortArrayValue;
import com.elnovex.dom.StrokesArrayValue;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;

import java.util.zip.DataFormatException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.SAXException;

@RunWith(RobolectricTestRunner.class)
public class DocumentBuilderTest {

    /**
     * One value of each scalar and primitive-array type; the main test stores entry i under
     * attribute 1792 + i, so the reloaded attribute count must equal VALUES.length and every slot
     * is compared with equals. Extremes such as Long.MIN_VALUE, 1L << 40 and a negative short
     * would show up as mismatches if the encoding narrowed them.
     */
    private static final Value[] VALUES = {
        new IntValue(-7), new LongValue(1L << 40), new FloatValue(1.5f), new DoubleValue(Math.PI),
        new ByteArrayValue(new byte[] {1, -2, 3}), new CharArrayValue("ink".toCharArray()),
        new ShortArrayValue(new short[] {-300, 4}), new IntArrayValue(new int[] {5, -6, 7}),
        new LongArrayValue(new long[] {Long.MIN_VALUE, 9}), new FloatArrayValue(new float[] {0.25f, -8f}),
        new DoubleArrayValue(new double[] {1e-9, 2}),
    };

    /**
     * A path with line, quadratic and cubic segments, a close and a second circular contour; the
     * main test calls it twice, so the saved path and the expected one are separate but equal
     * objects.
     */
    static Path path() {
        Path p = new Path();
        p.moveTo(1, 2);
        p.lineTo(30, 4);
        p.quadTo(40, 40, 10, 50);
        p.cubicTo(5, 60, 0, 30, 1, 2);
        p.close();
        p.addCircle(20, 20, 5, Path.Direction.CW);
        return p;
    }

    /**
     * A two-point stroke at height y with pressures 0.5 and 1 and event times 100 and 116;
     * different y values make strokes that differ, so swapped entries in a strokes array would
     * fail the comparison.
     */
    static Strokes strokes(float y) {
        StrokesFactory sf = new StrokesFactory();
        sf.moveTo(1, y, 0.5f, 100);
        sf.lineTo(9, y + 3, 1f, 116);
        return sf.getRenderer().getData();
    }

    /**
     * Points and pressures are compared with a delta of 0 and event times element by element, so
     * any loss in the encoding fails the test.
     */
    static void assertSame(Strokes a, Strokes b) {
        assertArrayEquals(a.getPoints(), b.getPoints(), 0f);
        assertArrayEquals(a.getPressures(), b.getPressures(), 0f);
        assertArrayEquals(a.getEventTimes(), b.getEventTimes());
    }

    /**
     * Nested elements, one attribute of each value type, strokes, a strokes array and a path,
     * saved as H8 and loaded back.
     */
    @Test
    public void saveLoadKeepsTreeAndValues() throws Exception {
        Document doc = DocumentBuilder.newDocument();
        Element svg = doc.add(doc.createElement(2048));
        Element page = svg.add(doc.createElement(2064));
        for (int i = 0; i < VALUES.length; i++) {
            page.setAttribute(1792 + i, VALUES[i]);
        }
        Element shape = page.add(doc.createElement(2384));
        shape.setAttribute(640, new PathValue(path()));
        svg.add(doc.createElement(2208));
        Strokes one = strokes(5);
        page.add(doc.createElement(32)).setAttribute(48, new StrokesValue(one));
        Strokes[] many = {strokes(20), strokes(30)};
        page.add(doc.createElement(2336)).setAttribute(65537, new StrokesArrayValue(many));

        // The first byte of saved data is the version byte that load checks; otherVersionFails
        // shows that any other value is refused.
        byte[] data = new HandBuilder().save(doc);
        assertEquals(0x01, data[0]);
        Document back = new HandBuilder().load(data);

        assertEquals(1, back.size());
        Element svg2 = back.get(0);
        assertEquals(2048, svg2.getName());
        assertEquals(2, svg2.size());
        assertEquals(2208, svg2.get(1).getName());
        Element page2 = svg2.get(0);
        assertEquals(2064, page2.getName());
        assertEquals(VALUES.length, page2.getAttributes().size());
        for (int i = 0; i < VALUES.length; i++) {
            assertEquals(VALUES[i], page2.getAttribute(1792 + i));
        }
        Element shape2 = page2.get(0);
        assertEquals(2384, shape2.getName());
        Path p = (Path) shape2.getAttribute(640).getObject();
        assertArrayEquals(path().approximate(0.1f), p.approximate(0.1f), 0f);
        RectF bounds = new RectF();
        p.computeBounds(bounds, true);
        // computeBounds here gives the extent of every coordinate passed to the path, control
        // points included: x runs from 0 (cubic control) to 40 (quadratic control) and y from 2
        // (start point) to 60 (cubic control), with the circle's 15 to 25 inside both ranges.
        assertEquals(new RectF(0, 2, 40, 60), bounds);
        assertSame(one, (Strokes) page2.get(1).getAttribute(48).getObject());
        // The strokes array keeps its order: many2[0] must match the stroke made at y 20 and
        // many2[1] the one made at y 30.
        Strokes[] many2 = page2.get(2).getAttribute(65537).getStrokesArray();
        assertEquals(2, many2.length);
        assertSame(many[0], many2[0]);
        assertSame(many[1], many2[1]);
    }

    /** A cut buffer ends in parser event 6, which the builder reports as a SAXException. */
    @Test
    public void truncatedDataFails() throws Exception {
        Document doc = DocumentBuilder.newDocument();
        doc.add(doc.createElement(2048)).setAttribute(112, VALUES[9]);
        byte[] data = new HandBuilder().save(doc);

        // Every proper prefix, from one byte up to one byte short of the whole, must fail in the
        // same way, so no cut point may yield a partial document.
        for (int cut = 1; cut < data.length; cut++) {
            byte[] part = java.util.Arrays.copyOf(data, cut);
            try {
                new HandBuilder().load(part);
                fail("loaded " + cut + " of " + data.length + " bytes");
            } catch (SAXException e) {
                assertEquals("error END_DOCUMENT", e.getMessage());
            }
        }
    }

    /** Data of another version byte is refused before any element is read. */
    @Test
    public void otherVersionFails() throws Exception {
        try {
            new HandBuilder().load(new byte[] {7, 2});
            fail();
        } catch (DataFormatException e) {
            assertEquals("data version error", e.getMessage());
        }
        // A null buffer is not an error: load returns null instead of throwing.
        assertNull(new HandBuilder().load(null));
    }

    /** End tags that don't match the open element are reported. */
    @Test
    public void unmatchedTagFails() throws Exception {
        // A hand-written buffer starting with version byte 1 whose closing tag does not match the
        // open element; only the start of the message is checked, since the rest is not fixed by
        // this test.
        byte[] data = {1, 3, 0, 8, 0, 0, 4, 16, 8, 0, 0, 2};
        try {
            new HandBuilder().load(data);
            fail();
        } catch (SAXException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unmatched tag"));
        }
    }
}
