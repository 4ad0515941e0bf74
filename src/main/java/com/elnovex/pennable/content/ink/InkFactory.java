/*
 * Static helpers that create ink objects and build new Stroke values from existing ones. Both
 * createInk and createInkEx return a new InkObject. subStroke and mergerStorkes cast their input
 * to StrokeImpl. Each builds the outline with a fresh StrokesFactory set to the source width and
 * copies the source width and color onto the new stroke.
 */
package com.elnovex.pennable.content.ink;

import com.elnovex.epen.StrokesFactory;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.pennable.content.ink.impl.StrokesImpl;

import java.util.ArrayList;
import java.util.List;

public abstract class InkFactory {

	public static Ink createInk() {
		return new InkObject();
	}
	
	public static InkEx createInkEx(){
		return new InkObject();
	}

	public static Strokes newStrokes(ArrayList<Stroke> stks) {
		return new StrokesImpl(null, stks);
	}

	public static Strokes newStrokes(Stroke stk) {
		ArrayList<Stroke> stks = new ArrayList<Stroke>();
		stks.add(stk);
		return new StrokesImpl(null, stks);
	}

	public static Stroke subStroke(Stroke stk, int beg) {
		// An end of -1 means up to the last point.
		return subStroke(stk, beg, -1);
	}

	public static Stroke subStroke(Stroke stk, int beg, int end) {
		StrokeImpl ski = (StrokeImpl) stk;
		com.elnovex.epen.Strokes stroke = ski.getStrokeData();
		// A negative or too large end is clamped to the point count, e.g. 10 points with end 15
		// gives end 10.
		if (end < 0 || end > stroke.getPointCount()) {
			end = stroke.getPointCount();
		}
		// Returns null for an empty range, e.g. beg 4 and end 4, or when beg is at or past the
		// last point.
		if (beg < end && beg != stroke.getPointCount()) {
			com.elnovex.epen.Strokes dst = stroke.subStrokes(beg, end);
			StrokesFactory sf = new StrokesFactory();
			sf.setWidth(ski.getStrokeWidth());
			StrokeImpl node = new StrokeImpl(sf.getOutline(dst));
			node.setStrokeWidth(ski.getStrokeWidth());
			node.setStrokeColor(ski.getStrokeColor());
			node.setStrokeData(stroke.subStrokes(beg, end));
			return node;
		} else {
			return null;
		}
	}

	public static Stroke mergerStorkes(Strokes stks) {
		List<Stroke> ls = stks.getStrokeData();
		// Two or more strokes are merged, a single stroke is returned as the same instance, and an
		// empty list gives null.
		if (ls.size() > 1) {
			StrokeImpl s0 = (StrokeImpl) ls.get(0);
			final float width = s0.getStrokeWidth();
			final int color = s0.getStrokeColor();

			// The result starts from the first stroke's data, and later strokes are merged in list
			// order; width and color come only from the first stroke.
			com.elnovex.epen.Strokes dst = new com.elnovex.epen.Strokes(s0
					.getStrokeData());

			final int c = ls.size();
			for (int i = 1; i < c; i++) {
				dst.merge(((StrokeImpl) ls.get(i)).getStrokeData());
			}
			StrokesFactory sf = new StrokesFactory();
			sf.setWidth(width);
			StrokeImpl node = new StrokeImpl(sf.getOutline(dst));
			node.setStrokeWidth(width);
			node.setStrokeColor(color);
			node.setStrokeData(dst);
			return node;
		} else if (ls.size() == 1) {
			return ls.get(0);
		} else {
			return null;
		}
	}

}
