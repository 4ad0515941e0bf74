/*
 * Exposes the pen-drawing view under public names, forwarding nearly every call to the matching
 * InkView method, some of which are spelled differently there. Its own logic covers two things. It
 * turns the SelectMode enum into the integer that the superclass select expects. It also links to
 * the taskbar pen: showPenIconOnTaskBar asks PenUtils for the pen and registers or unregisters a
 * broadcast receiver. While registered, that receiver copies the pen's current color and width,
 * looked up by this app's package name, into the stroke settings.
 */
package com.elnovex.eink.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.elnovex.cache.Transform;
import com.elnovex.util.PenUtils;
import com.elnovex.widget.ExportData;
import com.elnovex.widget.InkView;

public class PennableLayout extends InkView {
	/**
	 * Broadcast action the receiver filters on; only intents with this action change the stroke
	 * settings.
	 */
	private static final String ACTION_PEN_SELECT = "com.elnovex.SWITCHPENFINISH";
	
	/**
	 * Each constant carries the integer code passed to select(RectF, int): INTERSECT is 0 and
	 * MOSTLY_IN is 1.
	 */
	public enum SelectMode {
	    INTERSECT(0x00),
	    MOSTLY_IN(0x01);
        SelectMode(int mode) {
            this.mode = mode;
        }
        public final int mode;
    }

	public PennableLayout(Context context) {
		super(context);
	}

	public PennableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PennableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public void setStrokeColor(int color) {
        super.setStrokeColor(color);
    }

    @Override
    public void setStrokeWidth(float width) {
        super.setStrokeWidth(width);
    }
    
    @Override
    public int getStrokeColor() {
        return super.getStrokeColor();
    }

    @Override
    public float getStrokeWidth() {
        return super.getStrokeWidth();
    }
	
	@Override
	public void clear() {
		super.clear();
	}
	
	/**
	 * Forwards to setSelectedMode; isSelectionMode reads the same flag back.
	 */
	public void setSelectionMode(boolean selectionMode) {
		super.setSelectedMode(selectionMode);
	}
	
	public final boolean isSelectionMode() {
	    return super.isSelectedMode();
	}
	
	/**
	 * Forwards to setEarseMode, the superclass name for the eraser flag.
	 */
	public void setEraserMode(boolean eraserMode) {
        super.setEarseMode(eraserMode);
	}
    
    public final boolean isEraserMode() {
        return super.isEarseMode();
    }

	@Override
	public void setSideKeyEnable(boolean sideKeyEnable){
		super.setSideKeyEnable(sideKeyEnable);
	}
	
	public final boolean isSideKeyEnabled() {
		return super.isSideKeyEnable();
	}
	
    public final boolean isDataModified() {
        return super.isDataModeifed();
    }
    
    public Object[] getData() {
        return super.getCanvasGraphicsNodeData();
    }

    public void add(Object node) {
        super.append(node);
    }
    
    public void insert(float x, float y, Bitmap image) {
        super.insertImage(x, y, image);
    }
    
    public void insertTextBox(RectF bounds) {
        super.insertTextBlock(bounds);
    }

    public void insertTextBox(RectF bounds, String text) {
        super.insertTextBlock(bounds, text);
    }
    
    @Override
    public void setTransform(Matrix transform) {
        super.setTransform(transform);
    }
    
    @Override
    public Transform getTransform() {
        return super.getTransform();
    }

    @Override
    public Rect computeBounds(Rect bounds) {
        return super.computeBounds(bounds);
    }

	public Bitmap export(int width, int height) {
		return super.exportBitmap(width, height);
	}

    public Bitmap export() {
        return super.exportBitmap();
    }

    public Bitmap export(Rect srcRect, int dstWidth, int dstHeight) {
        return super.exportBitmap(srcRect, dstWidth, dstHeight);
    }
    
    @Override
    public ExportData[] exportData(RectF bounds) {
        return super.exportData(bounds);
    }
    
    /**
     * Unwraps the enum to its mode code, so MOSTLY_IN calls select(docBounds, 1).
     */
    public Object[] select(RectF docBounds, SelectMode selectMode) {
        return select(docBounds, selectMode.mode);
    }
    
    /**
     * The PenUtils request is sent for both true and false, before the receiver is registered or
     * removed.
     */
    public void showPenIconOnTaskBar(boolean show) {
        PenUtils.requestPen(getContext(), getPackageName(), show);
        if (show) {
            registerPenChangedReceiver();
        } else {
            // Calling this with false without an earlier true makes unregisterReceiver throw
            // IllegalArgumentException, since the receiver was never registered; that is ignored.
            try {
                unregisterPenChangedReceiver();
            } catch (IllegalArgumentException e) {
                // receiver was not registered
            }
        }
    }
    
    /**
     * Package name of the hosting context, used as the key for every PenUtils lookup in this
     * class.
     */
    private String getPackageName() {
        return getContext().getPackageName();
    }
    
    private void registerPenChangedReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_PEN_SELECT);
        getContext().registerReceiver(mPenChangedReceiver, filter);
    }
    
    private void unregisterPenChangedReceiver() {
        getContext().unregisterReceiver(mPenChangedReceiver);
    }
    
    /**
     * Kept in a final field so the same instance is passed to registerReceiver and
     * unregisterReceiver; only showPenIconOnTaskBar(false) removes it.
     */
    private final BroadcastReceiver mPenChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_PEN_SELECT)) {
                // Color and width are read separately from PenUtils and applied through the
                // overridden setters, which reach InkView.
                setStrokeColor(PenUtils.getCurrentPenColor(getPackageName()));
                setStrokeWidth(PenUtils.getCurrentPenWidth(getPackageName()));
            }
        }
    };
}
