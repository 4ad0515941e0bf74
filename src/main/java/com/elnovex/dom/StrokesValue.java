/*
 * Holds a single Strokes object as a Value with type code 5, storing it through ObjectValue and
 * reading it back from mValue. toString prints the point count followed by every point's
 * coordinates, pressure and, when present, event time.
 */
package com.elnovex.dom;

import com.elnovex.epen.Strokes;

public final class StrokesValue extends ObjectValue {
    
	public StrokesValue(Strokes s) {
		super (s);
	}
	
	@Override
	public int getType() {
		return 5;
	}
	
    @Override
    public String toString() {
    	// Output looks like "[1: (1.0, 2.0, 0.5), ]" for one point at (1.0, 2.0) with pressure 0.5
    	// and no event times; a null Strokes gives an empty string.
    	Strokes s = (Strokes) mValue;
    	StringBuilder sb = new StringBuilder();
    	if (s != null) {
    		int nCount = s.getPointCount();
    		float[] fpts = s.getPoints();
    		float[] fpre = s.getPressures();
    		long[] tms = s.getEventTimes();
    		
    		sb.append("[" + s.getPointCount() + ": ");
    		for (int i = 0; i < nCount; ++i) {
    			sb.append ("(");
    			// Points are interleaved x, y pairs, so point i sits at 2i and 2i + 1 while its
    			// pressure and time sit at i; the arrays must hold that many entries for
    			// getPointCount points.
    			sb.append (fpts[2 * i]);
    			sb.append (", ");
    			sb.append (fpts[2 * i + 1]);
    			sb.append (", ");
    			sb.append (fpre[i]);
    			if (tms != null && tms.length > 0) {
	    			sb.append (", ");
	    			sb.append (tms[i]);
    			}
    			sb.append ("), ");
    		}
    		sb.append ("]");
    	}
        return sb.toString();
    }
}
