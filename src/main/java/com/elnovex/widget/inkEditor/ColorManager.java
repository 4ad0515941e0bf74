/*
 * Keeps one current color for strokes, one for text and one shared by any other shape, all
 * starting as opaque black. The category comes from the ID of the shape the selection manager
 * reports as being drawn, so the current-color getter and setter follow whichever tool is active.
 */
package com.elnovex.widget.inkEditor;

import com.elnovex.widget.inkEditor.selection.SelectionInfoManager;

public class ColorManager {
    private int mStrokeColor = 0xFF000000;
    private int mTextColor = 0xFF000000;
    private int mShapeColor = 0xFF000000;

    private final static String STROKE_ID = "StrokeShape";
    private final static String TEXT_ID = "TextShape";

    private SelectionInfoManager mSelectionInfo;

    /**
     * The selection manager must already exist in the context; InkContext.init creates it before
     * this manager.
     */
    public ColorManager(InkContext editor) {
        this.mSelectionInfo = editor.getSelectionManager();
    }

    public int getCurrentColor() {
        final String shapeID = mSelectionInfo.getDrawingShape().getId();
        return getShapeColor(shapeID);
    }

    /**
     * Any ID other than the two constants falls into the shared shape color. A null ID throws from
     * equals.
     */
    public int getShapeColor(String shape) {
        if (shape.equals(STROKE_ID)) {
            return this.mStrokeColor;
        } else if(shape.equals(TEXT_ID)) {
            return this.mTextColor;
        } else {
            return this.mShapeColor;
        }
    }

    public void setCurrentColor(int currentColor) {
        final String shapeID = mSelectionInfo.getDrawingShape().getId();
        setShapeColor(shapeID, currentColor);
    }

    public void setShapeColor(String shapeID, int currentColor) {
        if (shapeID.equals(STROKE_ID)) {
            mStrokeColor = currentColor;
        } else if(shapeID.equals(TEXT_ID)) {
            mTextColor = currentColor;
        } else {
            mShapeColor = currentColor;
        }
    }
}
