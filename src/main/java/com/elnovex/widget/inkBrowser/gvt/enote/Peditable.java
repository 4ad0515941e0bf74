/*
 * Extends Editable with a content-change callback, an integer mode, insertion of Word lists at an
 * offset, and bulk access to its spans and to their starts and ends as arrays.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.text.Editable;

import com.elnovex.pennable.enote.content.Word;

import java.util.List;

public interface Peditable extends Editable {

    public interface ContentListener {

        void onTextModified();
    }

    /**
     * Each factory method returns a new ParagraphEditable, built empty, from text, or from text
     * with a start and end.
     */
    abstract class Factory {

        public static Peditable newInstance() {
            return new ParagraphEditable();
        }

        public static Peditable newInstance(CharSequence text) {
            return new ParagraphEditable(text);
        }

        public static Peditable newInstance(CharSequence text, int start, int end) {
            return new ParagraphEditable(text, start, end);
        }
    }

    void setContentListener(ContentListener listener);

    void setMode(int mode);

    int getMode();

    int addWords(int offset, List<Word> words, boolean useOffset);

    Object[] getAllSpans();

    int[] getAllSpansStarts();

    int[] getAllSpansEnds();
}
