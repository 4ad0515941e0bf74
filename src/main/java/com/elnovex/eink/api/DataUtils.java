package com.elnovex.eink.api;

import android.graphics.Matrix;
import android.graphics.Path;

import com.elnovex.epen.Strokes;
import com.elnovex.widget.ExportData;

/**
 * <code>DataUtils</code> is used to analyse and transform the exported data.
 * 
 */
public final class DataUtils {

    /**
     * STROKES and IMAGE are single bits, but TEXT_BOX equals STROKES | IMAGE, so test types by
     * equality, not by masking.
     */
    public static final int UNKNOWN = 0x00;
    public static final int STROKES = 0x01;
    public static final int IMAGE = 0x01 << 1;
    public static final int TEXT_BOX = 0x03;

    public static int getDataType(Object data) {
        return com.elnovex.utils.DataUtils.getDataType(data);
    }

    public static Strokes getStrokes(Object data) {
        return com.elnovex.utils.DataUtils.getStrokes(data);
    }

    /**
     * Each item's own transform is applied first and then matrix; a null matrix uses the item's
     * transform alone, and an item with neither is skipped.
     */
    public static void transform(ExportData[] data, Matrix matrix) {
        int c = data.length;
        for (int i = 0; i < c; i++) {
            Matrix m = data[i].getTransform();
            // postConcat changes the item's matrix object itself; it is reset once the data carry
            // it, so calling this again applies only the new matrix.
            if (m != null && matrix != null)
                m.postConcat(matrix);
            else if (matrix != null)
                m = matrix;
            if (m == null)
                continue;

            ((Strokes) data[i].getData()).transform(m);
            ((Path) data[i].getRenderer()).transform(m);
            if (m != matrix)
                m.reset();
        }
    }

    public static void scale(ExportData[] data, float sx, float sy) {
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy);
        transform(data, matrix);
    }

    public static void move(ExportData[] data, float dx, float dy) {
        Matrix matrix = new Matrix();
        matrix.setTranslate(dx, dy);
        transform(data, matrix);
    }

    private DataUtils() {
    }
}
