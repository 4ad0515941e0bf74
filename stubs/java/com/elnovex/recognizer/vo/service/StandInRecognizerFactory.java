/*
 * Stand-in for the handwriting recognition engine, which an engine's app supplies to
 * RecognitionService and which can't be had here. It reads one character per stroke from the
 * stroke's shape (a flat stroke, a tall stroke, a dot, anything else), with a few candidates each;
 * its index is the recognised text with each stroke's last point, and its search finds a word in
 * that text.
 */
package com.elnovex.recognizer.vo.service;

import android.content.Context;

import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.HandwritingContext;
import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.SimpleRecognizer;
import com.elnovex.recognizer.latest.impl.FloatArrayHandwritingContext;
import com.elnovex.recognizer.latest.search.IndexBuilder;
import com.elnovex.recognizer.latest.search.SearchResult;
import com.elnovex.recognizer.latest.search.Searcher;
import com.elnovex.utils.latest.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInRecognizerFactory implements RecognizerFactory {

    /** Candidates of each shape, in Chinese and in English order. */
    private static final String[][] CHINESE = {{"一", "-", "_"}, {"丨", "1", "l"}, {"、", ".", ","}, {"口", "o", "0"}};
    private static final String[][] ENGLISH = {{"-", "_", "一"}, {"l", "1", "丨"}, {".", ",", "、"}, {"o", "0", "口"}};

    public void installEngine(Context context) {
    }

    public void uninstallEngine(Context context) {
    }

    public SimpleRecognizer createSimpleRecognizer() {
        return new ShapeRecognizer();
    }

    public BackgroundRecognizer createBackgroundRecognizer() {
        // the service makes only simple recognizers; the client wraps them for background work
        throw new UnsupportedOperationException();
    }

    public IndexBuilder createIndexBuilder() {
        return new ShapeIndexBuilder();
    }

    public Searcher createSearcher() {
        return new TextSearcher();
    }

    /** The candidates of one stroke given as x0, y0, x1, y1, ... */
    static String[] candidates(float[] stroke, int language) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < stroke.length; i += 2) {
            minX = Math.min(minX, stroke[i]);
            maxX = Math.max(maxX, stroke[i]);
            minY = Math.min(minY, stroke[i + 1]);
            maxY = Math.max(maxY, stroke[i + 1]);
        }
        float w = maxX - minX, h = maxY - minY;
        int shape = (w < 4 && h < 4) ? 2 : w >= 2 * h ? 0 : h >= 2 * w ? 1 : 3;
        return (language == HandwritingContext.Language.ENGLISH ? ENGLISH : CHINESE)[shape];
    }

    /** A range over strokes [start, end], from the first point of start to the last of end. */
    static InputRange range(final int start, final int end, final int endPoint) {
        return new InputRange() {
            public int getCount() { return 1; }
            public int getStartStroke(int index) { return start; }
            public int getStartPoint(int index) { return 0; }
            public int getEndStroke(int index) { return end; }
            public int getEndPoint(int index) { return endPoint; }
        };
    }

    static class ShapeRecognizer extends FloatArrayHandwritingContext implements SimpleRecognizer {
        int mLanguage = Language.ENGLISH;
        int mSentenceCandidates = 2;
        int mCharacterCandidates = 3;
        int mSession;

        public int submit() {
            return ++mSession;
        }

        public Result getResult() {
            final int n = mStrokes.size();
            final String[][] chars = new String[n][];
            final InputRange[] ranges = new InputRange[n];
            for (int i = 0; i < n; i++) {
                float[] stroke = mStrokes.get(i);
                String[] all = candidates(stroke, mLanguage);
                chars[i] = Arrays.copyOf(all, Math.min(all.length, mCharacterCandidates));
                ranges[i] = range(i, i, stroke.length / 2 - 1);
            }
            final String[] sentences = new String[n == 0 ? 0 : Math.min(mSentenceCandidates, chars[0].length)];
            for (int s = 0; s < sentences.length; s++) {
                StringBuilder sb = new StringBuilder();
                for (String[] row : chars) {
                    sb.append(row[Math.min(s, row.length - 1)]);
                }
                sentences[s] = sb.toString();
            }
            return new Result() {
                public String getBestCandidate() { return sentences.length > 0 ? sentences[0] : ""; }
                public String[] getSentenceCandidates() { return sentences; }
                public InputRange[] splitStrokesByCharacters() { return ranges; }
                public String[][] getCharCandidates() { return chars; }
            };
        }

        public void setSentenceCandidateSize(int size) {
            mSentenceCandidates = size;
        }

        public void setCharacterCandidateSize(int size) {
            mCharacterCandidates = size;
        }

        public void setInputType(int type) {
        }

        public void setLanguage(int language) {
            mLanguage = language;
        }

        public void setCharacterSet(int characterSet) {
        }

        public void dispose() {
            clear();
        }
    }

    /** The index: the recognised text, then each stroke's last point index. */
    static class ShapeIndexBuilder extends ShapeRecognizer implements IndexBuilder {

        public byte[] buildIndex() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeUTF(getResult().getBestCandidate());
                for (float[] stroke : mStrokes) {
                    out.writeInt(stroke.length / 2 - 1);
                }
                out.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        public void buildIndex(String indexFile) {
            try {
                FileOutputStream out = new FileOutputStream(indexFile);
                out.write(buildIndex());
                out.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static class TextSearcher implements Searcher {
        private byte[] mIndex = new byte[0];
        private String mQuery = "";
        private SearchResult mResult;

        public void setQuery(String word) {
            mQuery = word;
        }

        public void setIndex(InputStream in) {
            mIndex = IOUtils.readBytes(in);
        }

        public void setIndex(String filename) {
            try {
                FileInputStream in = new FileInputStream(filename);
                setIndex(in);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public void run() {
            final List<InputRange> found = new ArrayList<InputRange>();
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(mIndex));
                String text = in.readUTF();
                int[] lastPoints = new int[text.length()];
                for (int i = 0; i < lastPoints.length; i++) {
                    lastPoints[i] = in.readInt();
                }
                for (int at = text.indexOf(mQuery); mQuery.length() > 0 && at >= 0; at = text.indexOf(mQuery, at + 1)) {
                    int end = at + mQuery.length() - 1;
                    found.add(range(at, end, lastPoints[end]));
                }
            } catch (IOException e) {
                // an empty or broken index finds nothing
            }
            mResult = new SearchResult() {
                public float getGlobalScore() { return found.isEmpty() ? 0f : 1f; }
                public InputRange[] getOccurrences() { return found.toArray(new InputRange[found.size()]); }
            };
        }

        public SearchResult getResult() {
            return mResult;
        }

        public void dispose() {
        }
    }
}
