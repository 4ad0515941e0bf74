/*
 * Stand-in for the device's pen service ("penmanager" under "ebenservice") that
 * com.elnovex.util.PenUtilsOld reaches through IPenManager. It keeps the pens of each package:
 * a colour and a width per pen, and which pen is current.
 */
package com.elnovex.stubs;

import com.elnovex.aidls.IPenManager;

import java.util.HashMap;
import java.util.Map;

public class PenService extends IPenManager.Stub {

    private static final int PEN_COUNT = 5;

    private static class Pens {
        int current;
        int[] colors = new int[PEN_COUNT];
        float[] widths = new float[PEN_COUNT];

        Pens() {
            for (int i = 0; i < PEN_COUNT; i++) {
                colors[i] = 0xff000000;
                widths[i] = 2.5f;
            }
        }
    }

    private final Map<String, Pens> mPens = new HashMap<String, Pens>();

    private Pens pens(String pkg) {
        Pens pens = mPens.get(pkg);
        if (pens == null) {
            pens = new Pens();
            mPens.put(pkg, pens);
        }
        return pens;
    }

    @Override
    public void requestPen(String pkg, boolean focus) {
        pens(pkg);
    }

    @Override
    public int getCurrentPen(String pkg) {
        return pens(pkg).current;
    }

    @Override
    public int getCurrentPenColor(String pkg) {
        Pens pens = pens(pkg);
        return pens.colors[pens.current];
    }

    @Override
    public float getCurrentPenWidth(String pkg) {
        Pens pens = pens(pkg);
        return pens.widths[pens.current];
    }

    @Override
    public int getPenCount(String pkg) {
        return pens(pkg).colors.length;
    }

    @Override
    public void setSinglePen(String pkg, int type, int color, float width) {
        Pens pens = pens(pkg);
        pens.colors[type] = color;
        pens.widths[type] = width;
    }

    @Override
    public void setCurrentPen(String pkg, int type, int color, float width) {
        setSinglePen(pkg, type, color, width);
        pens(pkg).current = type;
    }

    @Override
    public void setAllPen(String pkg, int[] penType, float[] penWidth) {
        Pens pens = pens(pkg);
        pens.colors = penType.clone();
        pens.widths = penWidth.clone();
    }

    @Override
    public void getAllPen(String pkg, int[] penType, float[] penWidth) {
        Pens pens = pens(pkg);
        System.arraycopy(pens.colors, 0, penType, 0, Math.min(penType.length, pens.colors.length));
        System.arraycopy(pens.widths, 0, penWidth, 0, Math.min(penWidth.length, pens.widths.length));
    }
}
