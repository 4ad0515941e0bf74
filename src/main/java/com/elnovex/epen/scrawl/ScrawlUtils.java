package com.elnovex.epen.scrawl;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.elnovex.eink.builder.dom.SimpleStrokesBuilder;
import com.elnovex.epen.StrokesRenderer;

/** @hide */
public final class ScrawlUtils {

	private static final String TAG = "ScrawlUtils";
	
    /**
     * Returns null when the input is null or empty; canvasRect receives the canvas rectangle read
     * from the data.
     */
    public static StrokesRenderer[] load(byte[] in, RectF canvasRect) {
    	StrokesRenderer[] r = null;
    	if (in != null && in.length > 0) {
			SimpleStrokesBuilder ssb = new SimpleStrokesBuilder();
			r = ssb.load(in, canvasRect);
    	}
		return r;
    }
    
    public static void load(ScrawlView v, byte[] in) {
    	StrokesRenderer[] r;
    	RectF c = new RectF();
    	boolean empty = v.isEmpty();
    	
    	r = load(in, c);
    	v.addStrokes(r, c);
    	
    	// Loading into a view that was empty leaves it unmodified, so the load does not count as a
    	// user edit; a non-empty view keeps its changed state.
    	if (empty) {
    		v.setDataChanged(false);
    	}
    }
    
    /**
     * Reuses bounds when one is given, otherwise allocates a new one. The result is the union of
     * all stroke outlines, and it stays empty for an empty array.
     */
    public static RectF computeBounds(StrokesRenderer[] strokes, RectF bounds) {
    	if (bounds == null) {
    		bounds = new RectF();
    	} else {
    		bounds.setEmpty();
    	}
    	
		RectF t = new RectF();
		for(StrokesRenderer r : strokes) {
			r.getOutline().computeBounds(t, false);
            bounds.union(t);
		}
		
		return bounds;
    }
    
	public static float getWidth(int viewWidth, int viewPaddings, RectF strokeBounds, int fit) {
		float w;
    	// Unless flag 1 is set, content already clear of the padding keeps its offset, so the
    	// width reaches to the right edge. For example, left 20, right 100 and padding 10 give
    	// 100. With flag 1, or with content overlapping the padding, the width is the content
    	// width plus padding: 80 + 10 = 90.
    	if ((fit & 1) == 0 && !(viewPaddings > strokeBounds.left)) {
    		w = strokeBounds.right;
    	} else {
    		w = strokeBounds.width() + viewPaddings;
    	}
    	
    	// A viewWidth of 0 or less means no limit.
    	if (viewWidth > 0 && w > viewWidth) {
    		w = viewWidth;
    	}
    	
    	return w;
	}
	
	public static float getHeight(int viewHeight, int viewPaddings, RectF strokeBounds, int fit) {
		float h;
		if ((fit & 1) == 0 && !(viewPaddings > strokeBounds.top)) {
			h = strokeBounds.bottom;
		} else {
			h = strokeBounds.height() + viewPaddings;
		}
		
    	if (viewHeight > 0 && h > viewHeight) {
    		h = viewHeight;
    	}
    	
    	return h;
	}

	public static float measureWidth(int widthMeasureSpec, int pads,
			RectF bounds, int fit) {
		final int modew = View.MeasureSpec.getMode(widthMeasureSpec);
		if (modew == View.MeasureSpec.AT_MOST) {
        	// AT_MOST sizes to the content, capped at the size limit it carries.
        	return getWidth(View.MeasureSpec.getSize(widthMeasureSpec), pads, bounds, fit);
        } else if (modew == View.MeasureSpec.UNSPECIFIED) {
        	return getWidth(0, pads, bounds, fit);
        } else {
        	return View.MeasureSpec.getSize(widthMeasureSpec);
        }
	}

	
	public static float measureHeight(int heightMeasureSpec, int pads,
			RectF bounds, int fit) {
		final int modeh = View.MeasureSpec.getMode(heightMeasureSpec);
        if (modeh == View.MeasureSpec.AT_MOST) {
        	return getHeight(View.MeasureSpec.getSize(heightMeasureSpec), pads, bounds, fit);
        } else if (modeh == View.MeasureSpec.UNSPECIFIED) {
        	return getHeight(0, pads, bounds, fit);
        } else {
        	return View.MeasureSpec.getSize(heightMeasureSpec);
        }
	}
	
	public static Matrix measure(int dstWidth, int dstHeight, Rect padding, RectF bounds, int fit) {
		// Fit 0 or empty bounds need no transform; null means identity.
		if (fit == 0 || bounds.isEmpty()) {
			return null;
    	}
    	
    	// Paddings
    	final int padl = (padding == null) ? 0 : padding.left;
    	final int padt = (padding == null) ? 0 : padding.top;
    	final int padr = (padding == null) ? 0 : padding.right;
    	final int padb = (padding == null) ? 0 : padding.bottom;
    	
		float dx = 0, dy = 0;// Translation
		float px = 0, py = 0;// Pivot point
    	float sx = 1, sy = 1;// Scale factor
    	
		// Flag 1: translate content to the padded start position
    	if ((fit & 1) != 0) {
    		dx = padl - bounds.left;
    		dy = padt - bounds.top;
    	} else {
    		// Without flag 1, content is shifted only far enough to clear the padding and is never
    		// pulled toward it.
    		if (padl > bounds.left) {
    			dx = padl - bounds.left;
    		}
    		
    		if (padt > bounds.top) {
    			dy = padt - bounds.top;
    		}
    	}
    	
    	// Scale factor (flag 2: fit width, flag 4: fit height)
		if ((fit & 2) != 0 && dstWidth > 0) {
			float w = bounds.width();
        	// Without flag 1, blank space to the left of the content counts toward the width that
        	// has to fit.
        	if ((fit & 1) == 0 && padl < bounds.left) {
        		w = bounds.right - padl;
        	}
        	
			if (w + padl + padr > dstWidth) {
				// Shrinks only and never enlarges. For example, dstWidth 200, padding 10+10 and w
				// 360 give sx = 180/360 = 0.5, pivoting on the left padding.
				sx = (dstWidth - padl - padr) / w;
			    px = padl;
			}
		}
		
		if ((fit & 4) != 0 && dstHeight > 0) {
        	float h = bounds.height();
            if ((fit & 1) == 0 && padt < bounds.top) {
            	h = bounds.bottom - padt;
        	}
            
        	if (h + padt + padb > dstHeight) {
        		sy = (dstHeight - padt - padb) / h;
        		py = padt;
        	}
        }
		
        // Calculate matrix for different scale factors
		Matrix matrix = null;
		if (dx != 0 || dy != 0 || sx != 1 || sy != 1) {
			matrix = new Matrix();
		    if ((fit & 8) == 0) {
		        // Maintain the aspect ratio after scaling
			    float ss = sx > sy ? sy : sx;
			    matrix.setScale(ss, ss, px, py);
		    } else {
		    	matrix.setScale(sx, sy, px, py);
		    }
		    // preTranslate makes the shift happen before the scale, in content coordinates.
		    matrix.preTranslate(dx, dy);
		}
		
		return matrix;
	}
	
	/**
	 * Applies scale & translation of specified content mode.<br>
	 * 
	 * @param strokes Strokes that need to be measured
	 * @param canvasRect Canvas rectangle the bounds are clipped to, in the same coordinate space as the strokes; may be null or empty
	 * @param viewWidth Displaying area's width
	 * @param viewHeight Displaying area's height
	 * @param padding Paddings of the displaying area, may be null
	 * @param fit Content mode flags
	 * @return The content matrix, or null if none is needed or it was applied to the strokes
	 */
	public static Matrix setContentMode(StrokesRenderer[] strokes, RectF canvasRect,
			int viewWidth, int viewHeight, Rect padding, int fit) {
		RectF b = computeBounds(strokes, null);
		if (b.isEmpty()) {
			return null;
		}
		
		if (canvasRect != null && !canvasRect.isEmpty()) {
			b.intersect(canvasRect);
		}

		// Make sure the bounds maintain int coordinates.
		b.left = (int)b.left;
		b.top = (int)b.top;
		b.right = (int)b.right + 1;
		b.bottom = (int)b.bottom + 1;
		
		Matrix m = measure(viewWidth, viewHeight, padding, b, fit);
		// Flag 0x1000: apply the transform to the strokes themselves
		if (m != null && (fit & 0x1000) != 0) {
			applyTransform(strokes, m);
			m = null;
		}
		
		return m;
	}

	public static void applyTransform(StrokesRenderer[] strokes, Matrix matrix) {
		for (StrokesRenderer r : strokes) {
			// Changes the stroke data in place.
			r.getData().transform(matrix);
		}
	}

	private ScrawlUtils() {}
}
