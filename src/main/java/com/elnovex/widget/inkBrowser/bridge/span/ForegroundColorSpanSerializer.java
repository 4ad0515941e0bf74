/*
 * Stores a foreground-color span as one int holding its color and rebuilds an equal span from that
 * int, under the code SpanName.FOREGROUND_COLOR_SPAN.
 */
package com.elnovex.widget.inkBrowser.bridge.span;

import android.text.style.ForegroundColorSpan;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public  class ForegroundColorSpanSerializer extends SpanSerializer<ForegroundColorSpan>{

    public ForegroundColorSpanSerializer(){

    }

    public  int getSpanName(){
        return SpanName.FOREGROUND_COLOR_SPAN;
    }

    public  Class getSpanClass(){
        return ForegroundColorSpan.class;
    }

    @Override
    protected void writeSpan(ForegroundColorSpan span, DataOutput output) throws IOException {
        // DataOutput writes the int as four big-endian bytes, which readSpan reads back in the
        // same order.
        output.writeInt(span.getForegroundColor());
    }

    @Override
    protected ForegroundColorSpan readSpan(DataInput input) throws IOException {
        int color = input.readInt();
        return new ForegroundColorSpan(color);
    }
}
