/*
 * Loads and saves a flat list of pen strokes as binary XML: a top-level 2048 element holding a 112
 * canvas rect and one 32 child per stroke, with strokes data under 48, colour under 256 and width
 * under 656. The file-based methods read the "ink/main" entry of an archive or write it, while the
 * byte-based methods go through a small Document parser and a recursive serializer. The parser is
 * chosen from the first byte and kept between calls; the serializer is created as H8 on first save
 * and reused.
 */
package com.elnovex.eink.builder.dom;

import android.graphics.RectF;
import android.util.SparseArray;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlParser;
import com.elnovex.eink.util.binxml.BinXmlSerializer;
import com.elnovex.eink.util.binxml.hand.H5XmlParser;
import com.elnovex.eink.util.binxml.hand.H8XmlParser;
import com.elnovex.eink.util.binxml.hand.H8XmlSerializer;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.util.ValueUtils;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.util.zip.ZipFactory;
import com.elnovex.util.zip.ZipReader;
import com.elnovex.utils.latest.IOUtils;
import com.elnovex.utils.latest.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

public class SimpleStrokesBuilder {
    private static final String TAG = "SampleStrokesBuilder";
    private static final boolean DEBUG = false;
    private BinXmlParser mParser;
    private BinXmlSerializer mSerializer;

    /**
     * The reader is closed in finally, even when reading the entry or parsing fails.
     */
    public StrokesRenderer[] load(String file, RectF canvasRect) throws IOException {
        ZipReader zip = ZipFactory.getReader(file);
        try {
            return load(zip.read("ink/main"), canvasRect);
        } finally {
            IOUtils.close(zip);
        }
    }

    /**
     * Parse errors are printed and yield an empty array, as does a null, empty or childless
     * document; canvasRect changes in place only when the first element carries 112.
     */
    public StrokesRenderer[] load(byte[] main, RectF canvasRect) {
        try {
            Document doc = load(main);
            if (doc != null && doc.size() > 0) {
                // Only the first top-level element is read; any further top-level elements are
                // ignored.
                Element c = doc.get(0); // Svg
                Value v = c.getAttribute(112);
                if (v != null) {
                    canvasRect.set(ValueUtils.toRectF(v));
                }
                int count = c.size();
                // One factory serves all strokes, so a width or colour set for one element carries
                // over to later elements lacking it: element A with width 3 followed by element B
                // with no 656 builds B's renderer with width 3.
                StrokesFactory sf = new StrokesFactory();
                ArrayList<StrokesRenderer> ss = new ArrayList<StrokesRenderer>();
                for (int i = 0; i < count; i++) {
                    Element e = c.get(i);
                    // Children other than 32, and 32 elements without 48, are skipped; a 48 value
                    // must hold a Strokes object, or the cast throws.
                    if (e.getName() == 32) {
                        v = e.getAttribute(48);
                        if (v != null) {
                            Strokes s = (Strokes)v.getObject();
                            v = e.getAttribute(656);
                            if( v != null)
                                sf.setWidth( v.getFloat());
                            v = e.getAttribute(256);
                            if( v != null)
                                sf.setColor( v.getInt());
                            StrokesRenderer r = sf.getRenderer(s);
                            ss.add(r);
                            // Applies width and colour of the element again.
                            fill(r,e);
                        }
                    }
                }
                StrokesRenderer[] sr = new StrokesRenderer[ss.size()];
                ss.toArray(sr);
                return sr;
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (DataFormatException e) {
            e.printStackTrace();
        }
        return new StrokesRenderer[] {};
    }

    /**
     * The writer is opened with type "enote" and closed in finally, even when encoding fails.
     */
    public void save(String file, RectF canvasRect, StrokesRenderer[] strokes) throws IOException {
        EoxmlWriter ew = null;
        try {
            ew = EoxmlFactory.getWriter(file, "enote");
            ew.write("ink/main", save(canvasRect, strokes));
        } finally {
            IOUtils.close(ew);
        }
    }

    /**
     * Saves colour under 256, where load reads it.
     */
    public byte[] save(RectF canvasRect, StrokesRenderer[] strokes) throws IOException {
        Log.d(TAG, "save canvas rect =" + canvasRect.toString());
        Document doc = new Document();
        Element c = doc.createElement(2048);
        doc.add(c);
        c.setAttribute(112, ValueUtils.toValue(canvasRect));
        // Order is kept: renderer i becomes the i-th 32 child, which load turns back into the i-th
        // renderer.
        for (StrokesRenderer r : strokes) {
            Element e = doc.createElement(32);
            e.setAttribute(48, new StrokesValue(r.getData()));
            e.setAttribute(256, ValueUtils.toValue(r.getColor()));
            e.setAttribute(656,
                    ValueUtils.toValue(r.getWidth()));
            c.add(e);
        }
        return save(doc);
    }

    /**
     * A missing attribute leaves the renderer's current width or colour as it is.
     */
    private void fill(StrokesRenderer r, Element e ){
        Value v = e.getAttribute(656);
        if( v != null)
            r.setWidth( v.getFloat());
        v = e.getAttribute(256);
        if( v != null)
            r.setColor(v.getInt());
    }
    /**
     * Unlike DocumentBuilder, a leading byte other than 0x00 or 0x01 is rejected.
     */
    public Document load(byte[] main) throws SAXException, DataFormatException {
        // Null or empty input returns null instead of throwing.
        if (main == null || main.length == 0)
            return null;

        if (main[0] == 0x00) {
            // Exact class comparison replaces a parser of any subclass, unlike the instanceof test
            // in DocumentBuilder.
            if (mParser == null || mParser.getClass() != H5XmlParser.class)
                mParser = new H5XmlParser();
        } else if (main[0] == 0x01) {
            if (mParser == null || mParser.getClass() != H8XmlParser.class)
                mParser = new H8XmlParser();
        } else {
            throw new DataFormatException("format err:" + main[0]);
        }
        Document doc = new Document();
        Element current = null;
        mParser.setInput(main);
        Log.d(TAG, "#####################################################");
        Log.d(TAG, "start parse : " + " main:" + (main == null ? "null" : ("len=" + main.length)));
        // Event 9 gets no special check here, and 2336 elements are read as plain elements with
        // their attributes set one by one.
        int eType = mParser.getEventType();
        // 2 and 6 end the document
        while (eType != 2 && eType != 6) {
            switch (eType) {
            case 3: // start tag
                int name = mParser.getName();
                Element element = (current == null) ? doc : current;
                current = element.add(doc.createElement(name));
                break;

            case 5: // attribute
                int attribute = mParser.getName();
                Value value = mParser.getValue();
                current.setAttribute(attribute, value);
                break;

            case 4: // end tag
                int endTag = mParser.getName();
                int curType = current.getName();
                if (endTag == curType) {
                    try {
                        current = current.getParent();
                    } catch (ClassCastException e) {
                        current = null;
                    }
                } else {
                    throw new SAXException("Unmatched tag " + Integer.toHexString(endTag) + "("
                            + curType + "expected)");
                }
                break;

            default:
                break;
            }
            eType = mParser.next();
        }
        // As in DocumentBuilder, 6 stops the loop but is reported as a SAXException.
        if (eType != 2) {
            throw new SAXException("error END_DOCUMENT");
        }
        Log.d(TAG, "parse finish");
        return doc;
    }

    public byte[] save(Document document) throws IOException {
        if (mSerializer == null)
            mSerializer = new H8XmlSerializer();
        mSerializer.reset();
        Log.d(TAG, "#####################################################");
        Log.d(TAG, "start write Docuemnt");
        mSerializer.startDocument();
        int count = document.size();
        for (int i = 0; i < count; i++) {
            writeNode(document.get(i));
        }
        mSerializer.endDocument();
        Log.d(TAG, "end write Docuemnt");
        // Unlike DocumentBuilder, no reset follows getBuffer; the next save resets before writing.
        return mSerializer.getBuffer();
    }

    /**
     * Writes attributes exactly as stored, with no 2432 remap and no splitting of 65537 arrays.
     */
    private void writeNode(Element node) {
        int name = node.getName();
        mSerializer.startTag(name);
        SparseArray<Value> attributes = node.getAttributes();
        for (int i = 0; i < attributes.size(); i++) {
            int attrname = attributes.keyAt(i);
            Value value = attributes.valueAt(i);
            
                mSerializer.attribute(attrname, value);
        }
        int count = node.size();
        for (int i = 0; i < count; i++) {
            writeNode(node.get(i));
        }
        mSerializer.endTag(name);
    }
}
