/*
 * Reads binary XML bytes into a Document tree and writes a Document back to bytes, logging each
 * tag and attribute with indentation when DEBUG is set. load picks a parser from the first byte
 * and attaches each start tag to the element left current by earlier events; save writes through
 * an H8 serializer unless another was supplied, recursing depth first. Stroke data is reshaped
 * both ways: the 48 attributes under a 2336 element become one 65537 strokes array on load, and
 * that array is split back into 48 attributes on save. Parser, serializer, log buffer and depth
 * counter are per-instance state reused across calls.
 */
package com.elnovex.eink.builder.dom;

import android.util.SparseArray;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.StrokesArrayValue;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlParser;
import com.elnovex.eink.util.binxml.BinXmlSerializer;
import com.elnovex.eink.util.binxml.hand.H5XmlParser;
import com.elnovex.eink.util.binxml.hand.H8XmlParser;
import com.elnovex.eink.util.binxml.hand.H8XmlSerializer;
import com.elnovex.epen.Strokes;
import com.elnovex.utils.latest.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

public class DocumentBuilder {
    /**
     * Debug names keyed by tag or attribute id, shared by every instance and filled by the
     * constructor; makeLog falls back to UNKNOWN for ids missing here.
     */
    private static SparseArray<String> gName = new SparseArray<String>();
    private static final String TAG = "DocumentBuilder";
    protected final static boolean DEBUG = true;
    /**
     * Both stay null unless passed to the constructor, in which case load and save create defaults
     * on first use.
     */
    private BinXmlSerializer mSerializer;
    private BinXmlParser mParser;
    private final StringBuilder sb = new StringBuilder();
    /**
     * Current nesting level, used only to indent log lines; set to 0 at the start of each load and
     * save.
     */
    private int depth = 0;

    public static Document newDocument() {
        return new Document();
    }

    /**
     * Returns null for null input; a non-null array must hold at least one byte, as data[0] is
     * read before parsing starts.
     */
    public Document load(byte[] data) throws SAXException, IOException, DataFormatException {
        if (data == null)
            return null;

        // Without a parser, a first byte of 0x01 selects H8 and any other byte selects H5; for
        // example a first byte of 0x02 gets H5.
        if (mParser == null) {
            if (data[0] == 0x01) {
                mParser = new H8XmlParser();
            } else {
                mParser = new H5XmlParser();
            }
        } else {
            // With a parser already set, only 0x01 or 0x00 can swap it, and instanceof lets a
            // subclass of the wanted parser stay; any other first byte keeps the installed parser.
            if (data[0] == 0x01 && !(mParser instanceof H8XmlParser)) {
                mParser = new H8XmlParser();
            } else if (data[0] == 0x00 && !(mParser instanceof H5XmlParser)) {
                mParser = new H5XmlParser();
            }
        }

        Document document = newDocument();
        Element current = null;
        mParser.setInput(data);
        int eType = mParser.getEventType();
        // unsupported data version
        if (eType == 9) {
            throw new DataFormatException("data version error");
        }
        if (DEBUG)
            Log.d(TAG, "###### start parse:" + data.length + " ######");
        depth = 0;
        // 2 and 6 end the document
        while (eType != 2 && eType != 6) {
            switch (eType) {
            case 3: // start tag
                int name = mParser.getName();
                if (DEBUG)
                    printStartTag(name);
                depth++;
                // With no current element the new element goes to the document's top level;
                // current then becomes what add returns, so later attributes and child tags attach
                // to it.
                Element element = (current == null) ? document : current;
                current = element.add(document.createElement(name));
                if (name == 2336) {
                    // the strokes loader has already read the following event
                    eType = loadStrokesArray(current);
                    // Skipping next() keeps the event loadStrokesArray returned, such as the 2336
                    // end tag, from being lost and causing an unmatched tag error later.
                    continue;
                }
                break;

            case 5: // attribute
                int attribute = mParser.getName();
                Value value = mParser.getValue();
                // An attribute event before any start tag has no current element to hold it.
                current.setAttribute(attribute, value);
                if (DEBUG)
                    printAttribute(attribute, value);
                break;

            case 4: // end tag
                int endTag = mParser.getName();
                int curType = current.getName();
                // An end tag must close the current element exactly; a mismatch aborts with the
                // end id in hex and the expected id in decimal.
                if (endTag == curType) {
                    try {
                        depth--;
                        if (DEBUG)
                            printEndTag(endTag);
                        // If getParent throws ClassCastException, current becomes null so the next
                        // start tag lands at the document's top level again.
                        current = current.getParent();
                    } catch (ClassCastException e) {
                        current = null;
                    }
                } else {
                    throw new SAXException("Unmatched tag " + Integer.toHexString(endTag) + "(" + curType + "expected)");
                }
                break;

            default:
                break;
            }
            eType = mParser.next();
        }
        if (eType != 2) {
            throw new SAXException("error END_DOCUMENT");
        }

        if (DEBUG)
            Log.d(TAG, "****** parse finish ******");
        // The reset is skipped whenever an exception leaves the method.
        mParser.reset();

        return document;
    }

    /**
     * With no supplied serializer an H8 one is created, so saved bytes use that format even for
     * documents read through H5.
     */
    public byte[] save(Document document) throws IOException {
        if (mSerializer == null) {
            mSerializer = new H8XmlSerializer();
        }
        mSerializer.reset();
        depth = 0;
        if (DEBUG)
            Log.d(TAG, "###### start write Docuemnt ######");
        mSerializer.startDocument();
        int count = document.size();
        for (int i = 0; i < count; i++) {
            writeNode(document.get(i));
        }
        mSerializer.endDocument();
        if (DEBUG)
            Log.d(TAG, "****** end write Docuemnt ******");
        // The buffer is taken before the closing reset, so the reset cannot affect what is fetched
        // here.
        byte[] buff = mSerializer.getBuffer();
        mSerializer.reset();
        return buff;
    }

    /**
     * Writes one element depth first: start tag, its attributes in SparseArray key order, every
     * child, then the end tag with the same, possibly remapped, id.
     */
    private void writeNode(Element node) {
        int name = node.getName();
        // T5 text elements are written as plain text elements
        if (name == 2432) {
            // Because of this remap, a saved and reloaded 2432 element comes back as 2144.
            name = 2144;
        }
        printStartTag(name);
        depth++;
        mSerializer.startTag(name);
        SparseArray<Value> attributes = node.getAttributes();
        for (int i = 0; i < attributes.size(); i++) {
            int attrname = attributes.keyAt(i);
            Value value = attributes.valueAt(i);
            // Example: a 65537 value holding three Strokes is written as three 48 attributes,
            // which loadStrokesArray folds back into one 65537 array only when they follow a 2336
            // start tag.
            if (attrname == 65537) {
                // a strokes array is written as one stroke data attribute per strokes
                Strokes[] ss = value.getStrokesArray();
                int c = ss.length;
                for (int j = 0; j < c; j++) {
                    mSerializer.attribute(48,
                            new StrokesValue(ss[j]));
                }
            } else {
                mSerializer.attribute(attrname, value);
            }
            // This logs the stored value, not the expanded 48 attributes, and returns at once when
            // DEBUG is off.
            printAttribute(attrname, value);
        }
        int count = node.size();
        for (int i = 0; i < count; i++) {
            writeNode(node.get(i));
        }
        mSerializer.endTag(name);
        depth--;
        printEndTag(name);
    }

    /**
     * Called right after a 2336 start tag; it consumes every following attribute event and returns
     * the first other event for load to handle.
     */
    protected int loadStrokesArray(Element e) {
        int eventType = mParser.next();
        ArrayList<Strokes> ss = new ArrayList<Strokes>();
        while (eventType == 5) {
            int attrname = mParser.getName();
            // Only 48 attributes may follow a 2336 start tag; any other attribute id fails with a
            // RuntimeException, and each value's object must be a Strokes.
            if (attrname != 48) {
                throw new RuntimeException("error data");
            }
            Value value = mParser.getValue();
            ss.add((Strokes) value.getObject());
            eventType = mParser.next();
        }
        // Nothing is stored when no attributes follow, so a 2336 element without strokes gets no
        // 65537 attribute. Example: 48, 48, then an end tag gives a 65537 array of two Strokes and
        // returns event type 4.
        if (ss.size() > 0) {
            Value v = new StrokesArrayValue(ss.toArray(new Strokes[ss.size()]));
            printAttribute(65537, v);
            e.setAttribute(65537, v);
        }

        return eventType;
    }

    public DocumentBuilder(BinXmlParser parser, BinXmlSerializer serializer) {
        mParser = parser;
        mSerializer = serializer;

        // The static name table is filled here, so log lines show names only once a builder has
        // been constructed.
        if (DEBUG) {
            gName.append(48, "ATTRIBUTE_STROKE_DATA");
            gName.append(64, "ATTRIBUTE_WIDTH");
            gName.append(80, "ATTRIBUTE_HEIGHT");
            gName.append(96, "ATTRIBUTE_LOCATION");
            gName.append(112, "ATTRIBUTE_RECT");
            gName.append(128, "ATTRIBUTE_PADDING");
            gName.append(192, "ATTRIBUTE_LENGTH");
            gName.append(208, "ATTRIBUTE_SIZE");
            gName.append(224, "ATTRIBUTE_COLOR");
            gName.append(240, "ATTRIBUTE_BACKGROUND");
            gName.append(256, "ATTRIBUTE_FOREGROUND");
            gName.append(272, "ATTRIBUTE_ALIGN");
            gName.append(288, "ATTRIBUTE_STYLE");
            gName.append(304, "ATTRIBUTE_ID");
            gName.append(320, "ATTRIBUTE_NAME");
            gName.append(336, "ATTRIBUTE_MARGIN_TOP");
            gName.append(352, "ATTRIBUTE_MARGIN_LEFT");
            gName.append(368, "ATTRIBUTE_MARGIN_RIGHT");
            gName.append(384, "ATTRIBUTE_MARGIN_BOTTOM");
            gName.append(400, "ATTRIBUTE_MARGIN");
            gName.append(416, "ATTRIBUTE_LINE_SPACE");
            gName.append(432, "ATTRIBUTE_TEXT_SPACE_MULT");
            gName.append(448, "ATTRIBUTE_TEXT_SPACE_ADD");
            gName.append(464, "ATTRIBUTE_TEXT_ASCENT");
            gName.append(480, "ATTRIBUTE_VISIBLE");
            gName.append(496, "ATTRIBUTE_READ_ONLY");
            gName.append(512, "ATTRIBUTE_TRANSFORM");
            gName.append(528, "ATTRIBUTE_SOURCE");
            gName.append(544, "ATTRIBUTE_IMAGE_SOURCE");
            gName.append(560, "ATTRIBUTE_AUDIO_SOURCE");
            gName.append(576, "ATTRIBUTE_TEXT_SOURCE");
            gName.append(592, "ATTRIBUTE_CANDIDATE_SOURCE");
            gName.append(608, "ATTRIBUTE_INDEX");
            gName.append(624, "ATTRIBUTE_ISF");
            gName.append(640, "ATTRIBUTE_PATH_DATA");
            gName.append(656, "ATTRIBUTE_STROKE_WIDTH");
            gName.append(672, "ATTRIBUTE_PAINT_STYLE");
            gName.append(688, "ATTRIBUTE_FONT_NAME");
            gName.append(704, "ATTRIBUTE_FONT_SIZE");
            gName.append(720, "ATTRIBUTE_FONT_STYLE");
            gName.append(736, "ATTRIBUTE_TEXT_LINES_OFFSET");
            gName.append(752, "ATTRIBUTE_TEXT_LINES_LBOTTOM");
            gName.append(768, "ATTRIBUTE_SPANNED_DATA");
            gName.append(784, "ATTRIBUTE_TEXT_PAGE_PADDING");
            gName.append(800, "ATTRIBUTE_TEXT_INDENT");
            gName.append(816, "ATTRIBUTE_TEXT_STYLE");
            gName.append(832, "ATTRIBUTE_AUDIO_STATUS");
            gName.append(848, "ATTRIBUTE_AUDIO_DURATION");
            gName.append(864, "ATTRIBUTE_AUDIO_PROGRESSBAR");

            gName.append(880,
                    "ATTRIBUTE_PARAGRAPH_STROKE_SPAN_STARTS");
            gName.append(896,
                    "ATTRIBUTE_PARAGRAPH_STROKE_SPAN_ENDS");
            gName.append(912, "ATTRIBUTE_PARAGRAPH_SPANS");
            gName.append(928,
                    "ATTRIBUTE_PARAGRAPHS_TEXT_LENGTH");
            gName.append(944, "ATTRIBUTE_TEXT_PAGE_WIDTH");
            gName.append(960, "ATTRIBUTE_TEXT_PAGE_HEIGHT");
            gName.append(976, "ATTRIBUTE_TEXT_RECT_OLD");
            gName.append(992, "ATTRIBUTE_SVG_RECT_OLD");
            gName.append(1008, "ATTRIBUTE_GUID5");
            gName.append(1024, "ATTRIBUTE_TRANSFORM_IN5");
            gName.append(1040, "ATTRIBUTE_COLOR_IN5");
            gName.append(1056, "ATTRIBUTE_VERBS_COUNT5");
            gName.append(1072, "ATTRIBUTE_FLOATS_COUNT5");
            gName.append(1088, "ATTRIBUTE_PATHDATA_COUNT5");
            gName.append(1104,
                    "ATTRIBUTE_TEXT_LAYOUT_STRATEGY");
            gName.append(1120,
                    "ATTRIBUTE_CANDIDATE_SOURCE_LENGTHS");

            gName.append(1792, "ATTRIBUTE_UNKNOWN");

            gName.append(16, "ELEMENT_RUN");
            gName.append(32, "ELEMENT_STROKE");
            gName.append(2048, "ELEMENT_SVG");
            gName.append(2064, "ELEMENT_PAGE");
            gName.append(2080, "ELEMENT_TEXT_BOX");
            gName.append(2096, "ELEMENT_TEXT_BLOCK");
            gName.append(2112, "ELEMENT_PARAGRAPH");
            gName.append(2128, "ELEMENT_CHAR");
            gName.append(2144, "ELEMENT_TEXT");
            gName.append(2160, "ELEMENT_CANDIDATE");
            gName.append(2176, "ELEMENT_TEXT_LAYER");
            gName.append(2192, "ELEMENT_IMAGE");
            gName.append(2208, "ELEMENT_GROUP");
            gName.append(2224, "ELEMENT_FONT");
            gName.append(2240, "ELEMENT_SPANNED_TEXT");
            gName.append(2256, "ELEMENT_SPANNED");
            gName.append(2272, "ELEMENT_HANDWRITINGTEXT");
            gName.append(2288, "ELEMENT_PICTGRAPHICSNODE");
            gName.append(2304, "ELEMENT_SPANTEXTNODE");
            gName.append(2320, "ELEMENT_AUDIO");
            gName.append(2336, "ELEMENT_SPAN_STROKES");
            gName.append(2352, "ELEMENT_IMAGE_SOURCE");
            gName.append(2368, "ELEMENT_TEXT_SOURCE");
            gName.append(2384, "ELEMENT_SHAPE");
            gName.append(2400, "ELEMENT_STROKES");
            gName.append(2416, "ELEMENT_PARAGRAPHS");
            gName.append(2432, "ELEMENT_T5_TEXT");

            gName.append(32512, "ELEMENT_UNKNOWN");
            gName.append(32768, "DOCUMENT");

            gName.append(65536,
                    "ATTRIBUTE_SPANNED_TEXT_CHANGED");

            gName.append(65537,
                    "ATTRIBUTE_PARAGRAPH_STROKES_ARRAY");
        }
    }
    
    /**
     * Builds the line in the shared sb: four spaces per depth level, the label, the name, then the
     * id in decimal and hex. Example: depth 1 and start tag 2048 gives "    start Tag:
     * ELEMENT_SVG(2048-->0x800)".
     */
    protected void makeLog(String info, int name) {
        sb.setLength(0);
        for (int i = 0; i < depth; i++)
            sb.append("    ");
        sb.append(info).append(' ').append(gName.get(name, "UNKNOWN")).append('(').append(name);
        sb.append("-->0x").append(Integer.toHexString(name)).append(')');
    }

    protected void printStartTag(int name) {
        if (!DEBUG)
            return;
        makeLog("start Tag:", name);
        Log.d(TAG, sb.toString());
    }

    protected void printEndTag(int name) {
        if (!DEBUG)
            return;
        
        makeLog("end Tag:", name);
        Log.d(TAG, sb.toString());
    }

    /**
     * Appends the value's toString in brackets after the common prefix, so value must not be null.
     */
    protected void printAttribute(int name, Value value) {
        if (!DEBUG)
            return;
     
        makeLog("attribute name:", name);
        sb.append(", value:[").append(value.toString()).append(']');
        Log.d(TAG, sb.toString());
    }
}
