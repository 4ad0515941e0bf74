/*
 * A popup window that holds a single full-size button and places it at the top-left corner of a
 * given rectangle in the parent view's window. The constructor builds the content layout with its
 * button and takes the parent's context. setPosition measures that content at its natural size,
 * sizes the popup to match, and then either moves the open popup or shows it. Clicks go straight
 * to whichever listener was last passed to setOnClickPasteButtonListener.
 */
package com.elnovex.widget.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class PasteButtonView extends PopupWindow {

    /**
     * Content layout that owns the button; listener and background calls are forwarded to it.
     */
    private final PasteButtonEditor mView;
    /**
     * Anchor view; showAtLocation uses it to reach the window the popup is shown in.
     */
    private final View mParent;
    
    public void setOnClickPasteButtonListener(OnClickPasteButtonListener l){
    	mView.setPasteListener(l);
    }

    /**
     * The popup is shown in the window of the given view.
     */
    public PasteButtonView(View parent) {
        super(parent.getContext());
        Context context = parent.getContext();
        mParent = parent;
        // A null background means the popup draws no frame of its own, so setBackground on the
        // button alone decides how it looks.
        setBackgroundDrawable(null);
        mView = new PasteButtonEditor(context);
        setContentView(mView);
    }

    public void setPosition(RectF rect) {
        // UNSPECIFIED specs with size 0 let the content report its natural size rather than being
        // limited by a parent.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mView.measure(widthMeasureSpec, heightMeasureSpec);

        final int w = mView.getMeasuredWidth();
        final int h = mView.getMeasuredHeight();

        // The popup's size is set to the measured content size before showing, so the window wraps
        // the button exactly.
        setWidth(w);
        setHeight(h);
        if(isShowing()) {
            // The rect's left and top are truncated to int, so 10.7 becomes 10; passing -1 for
            // width and height tells update to ignore them.
            update((int) rect.left, (int) rect.top, -1, -1);
        } else {
            // TOP|LEFT gravity makes the x and y offsets count from the top-left corner of the
            // parent's window.
            showAtLocation(mParent, Gravity.TOP | Gravity.LEFT, (int) rect.left, (int) rect.top);
        }
    }

    public void setBackground(Drawable background) {
        mView.setBackground(background);
    }
    
    static class PasteButtonEditor extends LinearLayout {

        /**
         * Fixed id 11 is given to the one button this layout creates.
         */
        private final static int PASTE_BUTTON_ID = 11;
        protected Button mPasteButton;
        OnClickPasteButtonListener mPasteListener;

        public PasteButtonEditor(Context c) {
            super(c);
            mPasteButton = null;
            // MATCH_PARENT makes the button fill the whole layout and therefore the whole popup.
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Button pastebutton = new Button(c);
            pastebutton.setId(PASTE_BUTTON_ID);
            addView(pastebutton, layoutparams);
            mPasteButton = pastebutton;
            mPasteButton.setTextColor(Color.WHITE);
            mPasteButton.setText("粘贴");
            mPasteButton.setGravity(Gravity.CENTER);
            mPasteButton.setVisibility(View.VISIBLE);
            mPasteButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The click is forwarded with no arguments; the listener must get any data it
                    // needs some other way.
                    mPasteListener.doPaste();
                }
            });
        }

        public void setBackground(Drawable background) {
            mPasteButton.setBackground(background);
        }
        
        public void setPasteListener(OnClickPasteButtonListener listener){
        	mPasteListener = listener;
        }
        
    }
    
    /**
     * Callback run when the button is clicked.
     */
    public interface OnClickPasteButtonListener{
    	void doPaste();
    }
}
