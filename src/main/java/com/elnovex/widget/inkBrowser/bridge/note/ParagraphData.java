/*
 * A mutable holder with public fields and no checks. Nothing here keeps strokeData, wordSpanStart
 * and wordSpanEnd the same length.
 */
package com.elnovex.widget.inkBrowser.bridge.note;

import com.elnovex.epen.Strokes;

/**
 * The content of one paragraph element: its text, the strokes of its words with their text
 * ranges, and its serialized spans.
 */
public class ParagraphData {
    public String text;
    public Strokes[] strokeData;
    public int[] wordSpanStart;
    public int[] wordSpanEnd;
    public byte[] spans;
}
