/*
 * Hosts a ScrawlBoard as an editable handwriting View that sizes itself from its strokes, loads
 * and saves stroke files, exports bitmaps and keeps its strokes across instance-state restore.
 * Most calls are forwarded to the board; the view adds dp-to-pixel scaling of stroke and eraser
 * widths and the layout logic. onMeasure sizes the view from the stroke bounds and content-mode
 * flags and sets mNeedLayout. onDraw then lets reLayoutRender compute a content matrix once from
 * the measured size and padding before the board draws. Adding strokes or changing the content
 * mode sets the flag again, so the matrix is recomputed on the next draw.
 */
package com.elnovex.epen.scrawl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.elnovex.eink.builder.dom.SimpleStrokesBuilder;
import com.elnovex.epen.Libraries;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;

import java.io.IOException;

/**
 * Scrawl view<br/><br/>
 * 
 * Editable handwriting view with saving/loading features.<br/>
 * 
 * @see Scrawl
 * @see ScrawlBoard
 */
public class ScrawlView extends View implements Scrawl {

	private static final String TAG = ScrawlView.class.getSimpleName();

	/** Scrawl board */
    private ScrawlBoard mScrawlBoard;
    
    /** View's density */
    private float mDensity;

    
    /**
     * True when the content matrix must be recomputed at the next draw. It starts true so the
     * first draw lays out, and it is set again by measuring, content-mode changes and stroke
     * additions.
     */
    private boolean mNeedLayout = true;

	/**
	 * Constructors
	 */

    public ScrawlView(Context context) {
        super(context);
        init();
    }

    public ScrawlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrawlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    	Context context = getContext();
    	Libraries.install(context);
    	
    	// Get density
    	final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The density converts the dp widths of this view's API to the board's pixels; at density
        // 2.0, setStrokeWidth(2) stores 4 px on the board.
        mDensity = metrics.density;
        
        // Create scrawl board
        this.mScrawlBoard = new ScrawlBoard(true, 3);
        // Pen tip type 3: auto select
        mScrawlBoard.setPentip(3, ScrawlBoard.getDefaultHandPen(context));
    	// These setters go through the density conversion, so the default stroke is 2 dp.
    	setColor(Color.BLACK);
    	setStrokeWidth(2);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// Only the board's size is updated here; the content matrix is recomputed on the next draw
    	// if mNeedLayout is set.
    	mScrawlBoard.setSizeChanged(w, h);
    }
    
    /**
     * Runs at most once per request: it clears the flag, then measures the stroke bounds against
     * the measured size and padding via ScrawlUtils.measure. A null matrix (content mode 0, empty
     * bounds, or nothing to move or scale) leaves the board's current transform unchanged.
     */
    private void reLayoutRender() {
    	if (mNeedLayout) {
    		mNeedLayout = false;
        	
	    	int contentMode = mScrawlBoard.getContentMode();
			RectF b = mScrawlBoard.computeBounds(null, true);
			
			// Create content matrix from bounds & content mode.
			int specw = getMeasuredWidth();
			int spech = getMeasuredHeight();
			Rect pad = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
			Matrix matrix = ScrawlUtils.measure(specw, spech, pad, b, contentMode);

			if (matrix != null) {
				mScrawlBoard.setTransform(matrix);
				// Flag 0x1000: apply the transform to the strokes themselves
				if ((contentMode & 0x1000) != 0) {
					mScrawlBoard.applyTransform();
				}
			}
    	}
    }
    
    @SuppressLint("DrawAllocation") @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int modew = MeasureSpec.getMode(widthMeasureSpec);
        final int modeh = MeasureSpec.getMode(heightMeasureSpec);

        RectF b = mScrawlBoard.computeBounds(null, true);
        int contentMode = mScrawlBoard.getContentMode();
        
        // The view sizes itself from the content only when at least one side is not EXACTLY and
        // there are strokes; otherwise the default View measurement is used.
        if ((modew != MeasureSpec.EXACTLY || modeh != MeasureSpec.EXACTLY) && !b.isEmpty()) {
        	// Measure bounds
        	final int padw = getPaddingLeft() + getPaddingRight();
			final int padh = getPaddingTop() + getPaddingBottom();
			
			// Real suggested size
			int realw = (int)ScrawlUtils.measureWidth(widthMeasureSpec, padw, b, contentMode);
			int realh = (int)ScrawlUtils.measureHeight(heightMeasureSpec, padh, b, contentMode);
        	
			RectF sb = b;
			// With only the width exact, the height is shrunk by the ratio the width needs. For
			// example, content 400 wide in an exact 200 gives a ratio of 0.5, so a realh of 300
			// becomes 150 after the compound assignment truncates to int.
			if (modew == MeasureSpec.EXACTLY && modeh != MeasureSpec.EXACTLY) {
				float w = ScrawlUtils.getWidth(0, padw, sb, contentMode);
				if (w > realw) {
					realh *= realw / w;
				}
			} else if (modeh == MeasureSpec.EXACTLY && modew != MeasureSpec.EXACTLY) {
				float h = ScrawlUtils.getHeight(0, padh, sb, contentMode);
				if (h > realh) {
					realw *= realh / h;
				}
			} else if (modew != MeasureSpec.EXACTLY && modeh != MeasureSpec.EXACTLY && (contentMode & 8) == 0) {
				float ssx = 1, ssy = 1;
				float w = ScrawlUtils.getWidth(0, padw, sb, contentMode);
				if (w > realw) {
					ssx = realw / w;
				}
				
				float h = ScrawlUtils.getHeight(0, padh, sb, contentMode);
				if (h > realh) {
					ssy = realh / h;
				}

				if (ssx != 1 || ssy != 1) {
					float ss = ssx > ssy ? ssy : ssx;
					realw *= ss;
					realh *= ss;
				}
			}

		    setMeasuredDimension(realw, realh);
        } else {
        	// On fixed width and height mode or have nothing inside
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        	
        	if (b.isEmpty()) {
        		return;// Don't update current layout
        	}
        }
        
        // Any measurement that reaches here, including an exact one with strokes, forces the
        // content matrix to be rebuilt from the new measured size at the next draw.
        mNeedLayout = true;
    }

    @Override
    public void setContentMode(int contentMode) {
    	// The flags are read by ScrawlUtils.measure: 1 moves content to the padded origin, 2 and 4
    	// allow shrinking to width and height, 8 allows unequal scales, and 0x1000 bakes the
    	// transform into the strokes. Only a redraw is requested, so the view is not re-measured
    	// by this call.
    	mScrawlBoard.setContentMode(contentMode);
    	mNeedLayout = true;
		invalidate();
    }
    

	/**
	 * Stroke manipulation methods
	 */
	
    public void load(String filename) throws IOException {
		SimpleStrokesBuilder ssb = new SimpleStrokesBuilder();
		RectF canvasRect = new RectF();
		
		// Existing strokes are cleared first, so a load replaces content rather than appending to
		// it.
		mScrawlBoard.clear();
		StrokesRenderer[] r = ssb.load(filename, canvasRect);
		addStrokes(r, canvasRect);
		
		// The flag is reset after adding, so the load itself does not count as a change.
		mScrawlBoard.setDataChanged(false);
		invalidate();
	}
	
    public void save(String filename) throws IOException {
		SimpleStrokesBuilder ssb = new SimpleStrokesBuilder();
		// The saved canvas rectangle is the view's current pixel size, which load later passes
		// back to addStrokes.
		RectF canvasRectF = new RectF(0, 0, getWidth(), getHeight());
		ssb.save(filename, canvasRectF, getAllStrokes());
	}
	
	public int getColor() {
		return mScrawlBoard.getColor();
	}

	public void setColor(int color) {
		mScrawlBoard.setColor(color);
	}

	public float getStrokeWidth() {
		// Widths are stored on the board in pixels and reported here in dp, so the getter returns
		// what the setter was given, up to float rounding.
		return mScrawlBoard.getStrokeWidth() / mDensity;
	}

	public void setStrokeWidth(float strokeWidth) {
		mScrawlBoard.setStrokeWidth(strokeWidth * mDensity);
	}

	public HandwritingEventListener getHandwritingEventListener() {
		return mScrawlBoard.getHandwritingEventListener();
	}

	public void setHandwritingEventListener(HandwritingEventListener l) {
		mScrawlBoard.setHandwritingEventListener(l);
	}
    
	public StrokesRenderer[] getAllStrokes() {
		return mScrawlBoard.getAllStrokes();
	}
	
	/** @hide */
	public void addStrokes(StrokesRenderer[] strokes) {
		mScrawlBoard.addStrokes(strokes);
		mNeedLayout = true;
	}
	
	/** @hide */
	public void addStrokes(StrokesRenderer[] strokes, RectF canvasRect) {
		mScrawlBoard.addStrokes(strokes, canvasRect);
		mNeedLayout = true;
	}
	
	/** @hide */
	public void addStrokes(StrokesRenderer[] strokes, Matrix matrix) {
		mScrawlBoard.addStrokes(strokes, matrix);
		mNeedLayout = true;
	}
	
	public int stopCurrentStroke() {
		return mScrawlBoard.stopCurrentStroke();
	}
	
	public void clear() {
		mScrawlBoard.clear();
		invalidate();
	}
	
	public void dispose() {
		mScrawlBoard.dispose();
	}
	
	/** @hide */
	public final int getContentMode() {
		return mScrawlBoard.getContentMode();
	}
	
	/**
	 * Bitmap manipulation methods
	 */
	
	public Bitmap export(boolean cutBlankEdge) {
		Rect bounds;
		
		// With cutBlankEdge, the board's content bounds are clipped to the view; otherwise the
		// whole view area is exported.
		if (cutBlankEdge) {
			bounds = mScrawlBoard.getBounds(new Rect());
			bounds.intersect(0, 0, getWidth(), getHeight());
		} else {
			bounds = new Rect(0, 0, getWidth(), getHeight());
		}
		
		return mScrawlBoard.exportBitmap(bounds);
	}
	
	/**
	 * Drawing & Touch methods
	 */
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Layout is deferred to drawing so the matrix uses the final measured size and padding.
		if (mNeedLayout) {
			reLayoutRender();
		}
		mScrawlBoard.draw(canvas);
	}

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	// The board's return value becomes this view's touch result.
    	return mScrawlBoard.onTouch(this, event);
    }
	
	/**
	 * Persistence methods
	 */
	
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		super.dispatchRestoreInstanceState(container);
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {	
		// Width is saved in dp, so setStrokeWidth re-applies the current density. Strokes are
		// added to whatever the board already holds, and both setContentMode and addStrokes mark
		// the layout for recomputation.
		SavedState savedState = (SavedState)state;
		super.onRestoreInstanceState(savedState.getSuperState());

		setColor(savedState.mColor);
		setStrokeWidth(savedState.mWidth);
		setContentMode(savedState.mContentMode);
		addStrokes(savedState.mStrokes);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);

		// Color, dp stroke width, content mode and all strokes are saved; eraser width, pen tip
		// and the board's transform are not.
		savedState.mColor = getColor();
		savedState.mWidth = getStrokeWidth();
		savedState.mStrokes = getAllStrokes();
		savedState.mContentMode = getContentMode();
		
		return savedState;
	}

	/**
	 * writeToParcel and the Parcel constructor must keep the same order: color, width, content
	 * mode, stroke count, then each stroke. Each stroke is written by its own writeToParcel and
	 * read back by StrokesFactory.createFromParcel.
	 */
	static class SavedState extends BaseSavedState {
		
		int mColor;
		float mWidth;
		int mContentMode;
		Matrix mMatrix;
		StrokesRenderer[] mStrokes;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			
			mColor = in.readInt();
			mWidth = in.readFloat();
			mContentMode = in.readInt();
			
			int length = in.readInt();
			mStrokes = new StrokesRenderer[length];
			for (int i = 0; i < length; ++i) {
				mStrokes[i] = StrokesFactory.createFromParcel(in);
			}
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			
			out.writeInt(mColor);
			out.writeFloat(mWidth);
			out.writeInt(mContentMode);
			
			// The count goes before the strokes so the reader knows how many to create.
			out.writeInt(mStrokes.length);
			for (StrokesRenderer stroke : mStrokes) {
				stroke.writeToParcel(out, flags);
			}
		}

		@SuppressWarnings("hiding")
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	@Override
	public float getEraserWidth() {
		// This uses the same dp-to-pixel conversion as the stroke width.
		return mScrawlBoard.getEraserWidth() / mDensity;
	}

	@Override
	public void setEraserWidth(float eraserWidth) {
		mScrawlBoard.setEraserWidth(eraserWidth * mDensity);
	}

	@Override
	public int getPentip() {
		return mScrawlBoard.getPentip();
	}

	@Override
	public void setPentip(int pentip) {
		mScrawlBoard.setPentip(pentip);
	}

	@Override
	public void setPentip(int pentip, Bitmap pen) {
		mScrawlBoard.setPentip(pentip, pen);
	}

	/** Set view to be edit mode */
	public final void setReadonly(boolean readOnly) {
		// Read-only is stored as the inverse of the board's editable flag.
		mScrawlBoard.setEditable(!readOnly);
	}
	
	/** Check if view is read-only */
	public final boolean isReadOnly() {
		return !mScrawlBoard.isEditable();
	}

	/** Check if data changed */
	public final boolean isDataChanged() {
		return mScrawlBoard.isDataChanged();
	}
	
	/** Check if has no data */
	public final boolean isEmpty() {
		return mScrawlBoard.isEmpty();
	}
	
	/** How many strokes that hold */
	public final int size() {
		return mScrawlBoard.size();
	}
	
	public final void setDataChanged(boolean dataChanged) {
		// Lets callers such as ScrawlUtils.load mark freshly loaded content as unchanged.
		mScrawlBoard.setDataChanged(dataChanged);
	}
	
	public void setCacheFlags(int cacheFlags) {
		mScrawlBoard.setCacheFlags(cacheFlags);
		// A redraw is requested so the new cache flags take effect.
		invalidate();
	}

	public RectF getCanvasRectF() {
		if (mScrawlBoard != null) {
			return mScrawlBoard.getCanvasRectF();
		}
		return null;
	}
}
