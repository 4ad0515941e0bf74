/*
 * Holds the int code SpanParser writes ahead of each foreground-color span record.
 */
package com.elnovex.widget.inkBrowser.bridge.span;

import java.io.DataOutput;

public abstract class SpanName {
    public static int FOREGROUND_COLOR_SPAN = 10;


    public static void writeSpan(Object ob, int start,int end ,DataOutput output){
    }
}
