/*
 * Collects handwritten strokes as flat float arrays for recognizer subclasses: addStroke converts
 * each Stroke to interleaved x,y values and appends it to mStrokes. Subclasses then read mStrokes,
 * convert it to a two-dimensional array and empty it.
 */
package com.elnovex.recognizer.latest.impl;

import com.elnovex.recognizer.latest.HandwritingContext;
import com.elnovex.recognizer.latest.Stroke;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类实现了HandwritingContext的addStroke，clear等方法，可以用来派生远程识别。
 */
abstract public class FloatArrayHandwritingContext implements HandwritingContext {
    /**
     * Zero-length template for List.toArray, which then allocates a new array of exactly the
     * list's size.
     */
    private static final float[][] STROKE_ARRAY = new float[0][0];

    protected List<float[]> mStrokes;

    {
        mStrokes = new ArrayList<float[]>();
    }

    protected static float[][] convertStrokeList2Array(List<float[]> list) {
        return list.toArray(STROKE_ARRAY);
    }

    private static float[] convertStroke2FloatArray(Stroke stroke) {
        int count = stroke.getPointCount();
        // Points are interleaved, so 3 points give length 6 and point 2 sits at indexes 4 and 5.
        float[] floatArray = new float[count * 2];

        for (int i = 0; i < count; i++) {
            floatArray[i * 2] = stroke.getX(i);
            floatArray[i * 2 + 1] = stroke.getY(i);
        }
        return floatArray;
    }

    @Override
    public void addStroke(Stroke stroke) {
        float[] floatArray = convertStroke2FloatArray(stroke);
        mStrokes.add(floatArray);
    }

    @Override
    public void clear() {
        clearStrokes();
    }

    /**
     * Kept separate from clear so subclasses can drop the local strokes without running their own
     * clear override.
     */
    protected void clearStrokes() {
        mStrokes.clear();
    }
}
