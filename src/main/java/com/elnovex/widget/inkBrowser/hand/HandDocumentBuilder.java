/*
 * Loads and saves an ink document as named entries of an eoxml container. Reading decodes the
 * "ink/main" entry with the shared HandBuilder, then appends "ink/image/0", "ink/image/1" and so
 * on to the document's image list until an index has no entry, and does the same for "ink/media/N"
 * into the audio list. Writing serializes the document with the same builder and then writes the
 * main, image, media and recovery-text entries in that order. Both directions number entries from
 * zero, so parse reads back what write produced.
 */
package com.elnovex.widget.inkBrowser.hand;

import com.elnovex.dom.Document;
import com.elnovex.eink.builder.dom.HandBuilder;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.inkBrowser.dom.DocumentBuilder;

import java.io.IOException;
import java.util.List;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

public class HandDocumentBuilder implements DocumentBuilder {
    public final static String TAG = "HandDocumentBuilder";
    private final static boolean DEBUG = false;
    
    /**
     * One builder instance does both the decoding in parse and the encoding in write.
     */
    private final HandBuilder mBuilder = new HandBuilder();
    
    public Document newDocument() {
        return new Document();
    }

    public Document parse(byte[] source) throws SAXException, IOException, DataFormatException {
        // A null reader is passed here, and the private overload does not read it, so only the
        // main bytes are decoded and no image or media entries are attached.
        return parse(null, source);
    }
    
    private Document parse(EoxmlReader reader, byte[] mainEntry) throws SAXException, IOException, DataFormatException {
        // A null main entry gives null rather than an exception, so a missing entry reaches the
        // caller as a null document.
        if (mainEntry == null) {
            return null;
        }
        Document document = mBuilder.load(mainEntry);
        
        return document;
    }
    
    public Document parse(EoxmlReader reader) throws SAXException, IOException, DataFormatException {
        if (reader == null) throw new IOException("reader = null");
        
        // A missing "ink/main" entry gives a null document, which the caller replaces with a
        // blank one.
        byte[] mainEntry = reader.read("ink/main");
        Document document = parse(reader, mainEntry);
        if (document == null) return null;
        
        List<byte[]> images = document.getImages();
        byte[] buffer = null;
        // Indices are read in order and the loop stops at the first missing one. With entries 0, 1
        // and 3, only 0 and 1 are added.
        for (int i = 0; ; i++) {
            buffer = reader.read("ink/image/" + i);
            if (buffer == null) {
                break;
            }
            images.add(buffer);
        }
        
        List<byte[]> medias = document.getAudios();
        buffer = null;
        for (int i = 0; ; i++) {
            buffer = reader.read("ink/media/" + i);
            if (buffer == null) {
                break;
            }
            medias.add(buffer);
        }
        
        return document;
    }

    public byte[] write(Document document) throws IOException {
        return mBuilder.save(document);
    }
    
    /**
     * An IOException from any entry write is printed and then passed on to the caller.
     */
    public void write(EoxmlWriter writer, Document document) throws IOException {
        // The document is serialized before any entry is written, so an IOException from save
        // leaves the writer untouched.
        byte[] buf = write(document);
        try {
            writer.write("ink/main", buf);
               
            writeImage(writer, document);
            writeMedia(writer, document);
            writeText(writer, document);
            
            Log.d("TAG","*****save ok****");
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    private void writeImage(EoxmlWriter writer, Document document) throws IOException {
        // The size is read once before the loop. Image i goes to "ink/image/i", the same
        // zero-based numbering the reading loop walks.
        for (int i = 0, size = document.getImages().size(); i < size; i++) {
            writer.write("ink/image/" + i, document.getImage(i));
        }
    }
    
    private void writeMedia(EoxmlWriter writer, Document document) throws IOException {
        List<byte[]> medias = document.getAudios();

        for (int i = 0, size = medias.size(); i < size; i++) {
            writer.write("ink/media/" + i, medias.get(i));
        }
    }
    
    private void writeText(EoxmlWriter writer, Document document) throws IOException {
        // An empty text writes no recovery entry. getBytes uses the platform default charset.
        if (document.getText().length() > 0) {
            writer.write("recovery/recovery.txt", document.getText().toString().getBytes());
        }
    }
    
    /**
     * Reads one image entry by index and logs the reader name first. It returns null when that
     * entry is absent.
     */
    private byte[] getImageContext(EoxmlReader reader, int nImage) throws IOException {
        Log.d(TAG, "load image (" + reader.getName() + "):" + nImage);
        byte[] nLength = reader.read("ink/image/" + Integer.toString(nImage));
        return nLength;
    }
    
    /**
     * Combines four bytes in little-endian order; masking with 0xFF stops negative bytes from
     * sign-extending. Example: {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513.
     */
    private int byte2Int(byte[] bbb, int index) {
        return bbb[index + 0] &  0xFF | (bbb[index + 1] &  0xFF) << 8
                | (bbb[index + 2] &  0xFF) << 16
                | (bbb[index + 3] &  0xFF) << 24;
    }

    /**
     * Expects a 4-byte count followed by that many 4-byte values, so the array needs at least 4 +
     * 4 × count bytes. A count of 2 reads offsets 4 and 8. A count of zero or less returns null.
     */
    private int[] getIndex(byte[] bbb) {
        int nTotal = byte2Int(bbb, 0);
        if (nTotal <= 0)
            return null;

        int index = 4;
        int[] lCutOff = new int[nTotal];
        for (int i = 0; i < nTotal; i++, index += 4) {
            lCutOff[i] = byte2Int(bbb, index);
        }
        return lCutOff;
    }
}
