/*
 * Wraps an array of Strokes as a Value with type code 13, comparing, hashing and printing element
 * by element. The array is kept and returned as the same reference, so filling or replacing
 * elements later changes this value.
 */
package com.elnovex.dom;

import com.elnovex.epen.Strokes;

import java.util.Arrays;

public final class StrokesArrayValue extends Value {
	private final Strokes[] mValue;
    
    public StrokesArrayValue(Strokes[] v) {
        mValue = v;
    }
    public StrokesArrayValue(int w) {
		// Allocates w empty slots, all null, to be filled through getStrokesArray.
		mValue = new Strokes[w];
    }


    @Override
    public final int getType() {
        return 13;
    }
    
    @Override
    public Strokes[] getStrokesArray() {
        return mValue;
    }
    
    @Override
    public int hashCode() {
        // Each element contributes its own hashCode, with null slots counting as 0.
        return Arrays.hashCode(mValue);
    }
    
    @Override
    public boolean equals(Object ob) {
        if (ob == this) {
            return true;
        }
        if (ob instanceof StrokesArrayValue) {
            StrokesArrayValue b = (StrokesArrayValue) ob;
            // Elements are compared with their own equals, and two null slots at the same index
            // match.
            if (Arrays.equals(mValue, b.mValue))
                return true;
            return false;
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        return Arrays.toString(mValue);
    }

}
