/*
 * Checks that `Translator` converts an EOXML1 (H5) `ink/main` entry into EOXML2 (H8) and back
 * again. The test builds a small document in memory, saves it with `H5XmlSerializer` and writes it
 * into a source container beside a binary image entry. It then translates that container into a
 * second one. The translated `ink/main` is loaded and compared with the original attributes, and
 * the other entry must be copied unchanged. Finally, the byte-array form of `translate` must turn
 * the H8 bytes back into exactly the original H5 bytes.
 */
package com.elnovex.tool.translator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.FloatArrayValue;
import com.elnovex.dom.IntValue;
import com.elnovex.eink.builder.dom.DocumentBuilder;
import com.elnovex.eink.util.binxml.hand.H5XmlSerializer;
import com.elnovex.tool.translator.Translator.DataFormat;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** An EOXML1 (H5) ink/main becomes EOXML2 (H8) in the new file, other entries come along. */
    @Test
    public void translatesH5ToH8AndBack() throws Exception {
        Document doc = DocumentBuilder.newDocument();
        // The element and attribute ids are numeric; the test only needs the same ids to come back
        // after translation.
        Element svg = doc.add(doc.createElement(2048));
        svg.setAttribute(112, new FloatArrayValue(new float[] {0, 0, 600, 800}));
        svg.add(doc.createElement(2144)).setAttribute(224, new IntValue(0xff0000ff));
        byte[] h5 = new DocumentBuilder(null, new H5XmlSerializer()).save(doc);
        // The leading byte tells the formats apart: 0x00 for the H5 output here, 0x01 for the H8
        // result checked below.
        assertEquals(0x00, h5[0]);

        File src = new File(mTmp.getRoot(), "src.enote"), dest = new File(mTmp.getRoot(), "dest.enote");
        EoxmlWriter w = EoxmlFactory.getWriter(src, "enote");
        w.write("ink/main", h5);
        w.write("ink/image/0", new byte[] {1, 2, 3});
        w.close();
        EoxmlReader r = EoxmlFactory.getReader(src);
        w = EoxmlFactory.getWriter(dest, "enote");
        // Reads every entry from the source reader and writes it to the destination writer,
        // converting `ink/main` to EOXML2 on the way.
        Translator.translate(w, DataFormat.EOXML2, r);
        // The writer is closed before the reader, and the destination is only reopened after both
        // are closed.
        w.close();
        r.close();

        r = EoxmlFactory.getReader(dest);
        byte[] h8 = r.read("ink/main");
        assertArrayEquals(new byte[] {1, 2, 3}, r.read("ink/image/0"));
        r.close();
        assertEquals(0x01, h8[0]);
        // Null arguments let the builder pick the format from the bytes, which is how the H8 data
        // is read here.
        Document loaded = new DocumentBuilder(null, null).load(h8);
        Element svg2 = loaded.get(0);
        assertEquals(svg.getAttribute(112), svg2.getAttribute(112));
        assertEquals(new IntValue(0xff0000ff), svg2.get(0).getAttribute(224));

        // Translating back from EOXML2 to EOXML1 must reproduce the original bytes exactly, not
        // just an equal document.
        assertArrayEquals(h5, Translator.translate(h8, null, null, DataFormat.EOXML2, DataFormat.EOXML1));
    }
}
