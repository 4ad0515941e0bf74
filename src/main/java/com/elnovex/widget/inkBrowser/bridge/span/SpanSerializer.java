/*
 * Base for per-type span codecs: writeObject and readObject adapt untyped callers to the typed
 * writeSpan and readSpan a subclass implements.
 */
package com.elnovex.widget.inkBrowser.bridge.span;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class SpanSerializer<T> {
    public void writeObject(Object ob, DataOutput output) throws IOException {
        // The cast is unchecked, so a wrong type only surfaces when the subclass method receives
        // it.
        T s = (T)ob;
        writeSpan(s, output);
    }

    public Object readObject(DataInput input) throws IOException {
        return readSpan(input);
    }

    public abstract int getSpanName();

    public abstract Class getSpanClass();

    protected abstract void writeSpan(T span, DataOutput output) throws IOException;

    protected abstract T readSpan(DataInput input) throws IOException;
}
