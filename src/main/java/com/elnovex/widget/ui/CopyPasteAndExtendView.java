/*
 * Shows a floating popup with a horizontal row of style, copy, paste and cut buttons, placed just
 * above a given rectangle. The inner LinearLayout builds the buttons and sizes them from
 * drawables. It chooses which buttons are visible from a mode value and from whether the clipboard
 * yields content, and it routes clicks by view id to an OnClickButtonListener. Call setShowButton
 * before setPosition, because setPosition measures the row and GONE buttons take no width. The
 * listener must be set before any copy, paste or cut click reaches the handler, since the handler
 * calls it without a null check.
 */
package com.elnovex.widget.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnovex.eink.R;
import com.elnovex.eink.util.ClipBoardUtils;

public class CopyPasteAndExtendView extends PopupWindow {

    /**
     * Mode values compared by equality in showCopyPasteExtend, not tested as bit flags; any other
     * value leaves every button hidden.
     */
    public static int STYLES_COPY_AND_CUT_ATTRS = 0x1;
    public static int STYLES_COPY_AND_CUT_PASTE_ATTRS = 0x2;
    public static int COPY_AND_CUT_ATTRS = 0x3;
    public static int PASTE_ATTRS  = 0x4;

    private final CopyPasteButtonEditor mView;
    private final View mParent;

    /**
     * The 60 is only a starting value, because the inner view's constructor replaces it with the
     * drawable height plus BUTTON_DISTANCE. It is the vertical offset of the popup above the
     * target rectangle.
     */
    private int BUTTON_HEIGHT = 60;
    private int BUTTON_DISTANCE = 30;

    /**
     * This is the popup's last placement, and only its left and top are read. It is kept between
     * calls, so a null rect in setPosition reuses the previous spot, which is the origin before
     * any rect is given.
     */
    private RectF viewRectF = new RectF();
    private Rect selectNodeRect = new Rect();

    public void setOnClickButtonListener(OnClickButtonListener clickListener) {
        mView.setPasteListener(clickListener);
    }

    /**
     * The popup is shown in the window of the given view.
     */
    public CopyPasteAndExtendView(View parent) {
        super(parent.getContext());
        Context context = parent.getContext();
        mParent = parent;
        setBackgroundDrawable(null);
        // Building the editor overwrites BUTTON_HEIGHT, so getButtonHeight is only meaningful once
        // this line has run.
        mView = new CopyPasteButtonEditor(context);
        setContentView(mView);
    }

    /**
     * The popup is resized to the content's natural size, then moved up by BUTTON_HEIGHT and
     * centred over the rectangle when the rectangle is wider. For example, a rect of left 100, top
     * 500 and right 400, with a content width of 200 and a BUTTON_HEIGHT of 90, gives top 410 and
     * left 100 + (300 − 200) / 2 = 150.
     */
    public void setPosition(final RectF rect) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mView.measure(widthSpec, heightSpec);

        int width = mView.getMeasuredWidth();
        int height = mView.getMeasuredHeight();

        if (this.getWidth() != width) {
            this.setWidth(width);
        }
        if (this.getHeight() != height) {
            this.setHeight(height);
        }

        // Only the left shift is applied and right keeps rect.right, so viewRectF.width() no
        // longer equals the popup width afterwards. A rect narrower than the content keeps its own
        // left edge.
        if (rect != null) {
            // Store the position information of parents view.
            viewRectF.set(rect);
            viewRectF.top = rect.top - BUTTON_HEIGHT;
            if (viewRectF.width() > width) {
                viewRectF.left += (viewRectF.width() - width) / 2;
            }
        }

        // An open popup is moved in place. Otherwise it is shown with TOP|LEFT gravity, so the
        // coordinates are offsets from the parent window's top-left corner.
        if (this.isShowing()) {
            update((int)viewRectF.left, (int)viewRectF.top, width, height);
        } else {
            showAtLocation(mParent, Gravity.TOP | Gravity.LEFT, (int)viewRectF.left, (int)viewRectF.top);
        }
    }

    /**
     * This affects only the paste button. A later setShowButton in modes 1, 2 or 4 replaces that
     * background with a selector resource.
     */
    public void setBackground(Drawable background) {
        mView.setBackground(background);
    }

    public void setShowButton(int attrs_value) {
        mView.showCopyPasteExtend(attrs_value);
    }

    public interface OnClickButtonListener {
        public void doPaste();

        public void doCopy();

        public void doCut();
    }

    /**
     * Returns the internal RectF itself, so changes made by the caller move the stored position
     * used by the next setPosition.
     */
    public RectF getPasteRectF() {
        return viewRectF;
    }

    /**
     * Copies the values into this object's own Rect, so later edits to the argument do not affect
     * it.
     */
    public void setSelectNodeRect(Rect rect) {
        selectNodeRect.set(rect);
    }

    public Rect getSelectNodeRect() {
        return selectNodeRect;
    }

    public int getButtonHeight() {
        return BUTTON_HEIGHT;
    }

    /**
     * The buttons are always added in the order style, copy, paste, cut. Hiding one with GONE
     * collapses its space, which keeps the visible ones adjacent.
     */
    private class CopyPasteButtonEditor extends LinearLayout {
        private static final int STYLES_BUTTON_ID = 10;
        private static final int COPY_BUTTON_ID = 11;
        private static final int PASTE_BUTTON_ID = 12;
        private static final int CUT_BUTTON_ID = 13;

        private boolean isVisibleStyle = false;
        private boolean isVisibleCopy = false;
        private boolean isVisiblePaste = false;
        private boolean isVisibleCut = false;

        protected Button mPasteButton = null;
        protected Button mStyleButton = null;
        protected Button mCopyButton = null;
        protected Button mCutButton = null;

        private OnClickButtonListener mClickListener;

        public CopyPasteButtonEditor(Context context) {
            super(context);
            Drawable bgDrawable;
            int buttonHeight;
            int buttonWidth;
            LayoutParams params;
            LayoutParams cenParams;

            // Measure the button drawables
            bgDrawable = context.getResources().getDrawable(R.drawable.btn_left_press);
            buttonHeight = bgDrawable.getIntrinsicHeight();
            buttonWidth = bgDrawable.getIntrinsicWidth();

            BUTTON_HEIGHT = buttonHeight +  BUTTON_DISTANCE;

            Drawable cenBgDrawable = context.getResources()
                    .getDrawable(R.drawable.btn_center_press);
            int centerWidth = cenBgDrawable.getIntrinsicWidth();

            params = new LayoutParams(buttonWidth, buttonHeight);
            cenParams = new LayoutParams(centerWidth, buttonHeight);

            // Add Style Button
            Button style = new Button(context);
            style.setId(STYLES_BUTTON_ID);
            addView(style, params);
            mStyleButton = style;
            mStyleButton.setTextColor(0xffffffff);
            mStyleButton.setText("样式");
            mStyleButton.setVisibility(View.VISIBLE);
            mStyleButton.setOnClickListener(clickListener);

            // Add Copy Button
            Button copy = new Button(context);
            copy.setId(COPY_BUTTON_ID);
            addView(copy, params);
            mCopyButton = copy;
            mCopyButton.setTextColor(0xffffffff);
            mCopyButton.setText("复制");
            mCopyButton.setVisibility(View.VISIBLE);
            mCopyButton.setOnClickListener(clickListener);

            // Add Paste Button
            Button pasteBtn = new Button(context);
            pasteBtn.setId(PASTE_BUTTON_ID);
            addView(pasteBtn, cenParams);
            mPasteButton = pasteBtn;
            mPasteButton.setTextColor(0xffffffff);
            mPasteButton.setText("粘贴");
            mPasteButton.setVisibility(View.VISIBLE);
            mPasteButton.setOnClickListener(clickListener);

            // Add Cut Button
            Button cu = new Button(context);
            cu.setId(CUT_BUTTON_ID);
            addView(cu, params);
            mCutButton = cu;
            mCutButton.setTextColor(0xffffffff);
            mCutButton.setText("剪切");
            mCutButton.setVisibility(View.VISIBLE);
            mCutButton.setOnClickListener(clickListener);
        }

        /**
         * A single handler serves all buttons and dispatches on the ids set in the constructor.
         * The style button's id has no case, so its clicks do nothing.
         */
        private final OnClickListener clickListener = new OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case PASTE_BUTTON_ID:
                        mClickListener.doPaste();
                        break;
                    case COPY_BUTTON_ID:
                        mClickListener.doCopy();
                        break;
                    case CUT_BUTTON_ID:
                        mClickListener.doCut();
                        break;
                }
            }
        };

        public void setBackground(Drawable background) {
            mPasteButton.setBackground(background);
        }

        public void setPasteListener(OnClickButtonListener clickListener) {
            this.mClickListener = clickListener;
        }

        /**
         * Every flag is reset first, so each call fully replaces the previous visibility state
         * rather than adding to it.
         */
        public void showCopyPasteExtend(int attrs_value) {

            isVisibleStyle = false;
            isVisibleCopy = false;
            isVisibleCut = false;
            isVisiblePaste = false;

            // Styles Copy Cut
            if (attrs_value == STYLES_COPY_AND_CUT_ATTRS) {
                isVisibleCopy = true;
                isVisibleCut = true;
                mCopyButton.setBackgroundResource(R.drawable.btn_left_selector);
                mCutButton.setBackgroundResource(R.drawable.btn_right_selector);

                // In this mode paste is shown only when the clipboard lookup returns non-null, and
                // it takes the center background so it sits between copy and cut.
                if (ClipBoardUtils.paste(this.getContext(), 0) != null) {
                    isVisiblePaste = true;
                    mPasteButton.setBackgroundResource(R.drawable.btn_center_selector);
                }

            } else if (attrs_value == STYLES_COPY_AND_CUT_PASTE_ATTRS) {
                // Styles Copy Cut Paste
                isVisibleCopy = true;
                isVisibleCut = true;
                isVisiblePaste = true;
                mCopyButton.setBackgroundResource(R.drawable.btn_left_selector);
                mCutButton.setBackgroundResource(R.drawable.btn_right_selector);
                mPasteButton.setBackgroundResource(R.drawable.btn_center_selector);

            } else if (attrs_value == COPY_AND_CUT_ATTRS) {
                // Copy Cut
                isVisibleCopy = true;
                isVisibleCut = true;
                mCopyButton.setBackgroundResource(R.drawable.btn_left_selector);
                mCutButton.setBackgroundResource(R.drawable.btn_right_selector);

            } else if (attrs_value == PASTE_ATTRS) {
                // Shown alone, paste uses the standalone selector instead of the center one.
                isVisiblePaste = true;
                mPasteButton.setBackgroundResource(R.drawable.btn_only_selector);
            }

            // This check runs for every mode, so even mode 2 or mode 4 hides paste when the
            // clipboard lookup returns null.
            if (ClipBoardUtils.paste(this.getContext(), 0) == null) {
                isVisiblePaste = false;
            }

            // No branch above sets isVisibleStyle, so the style button ends up GONE after this
            // method.
            if (isVisibleStyle) {
                mStyleButton.setVisibility(View.VISIBLE);
            } else {
                mStyleButton.setVisibility(View.GONE);
            }

            if (isVisibleCopy) {
                mCopyButton.setVisibility(View.VISIBLE);
            } else {
                mCopyButton.setVisibility(View.GONE);
            }

            if (isVisibleCut) {
                mCutButton.setVisibility(View.VISIBLE);
            } else {
                mCutButton.setVisibility(View.GONE);
            }

            if (isVisiblePaste) {
                mPasteButton.setVisibility(View.VISIBLE);
            } else {
                mPasteButton.setVisibility(View.GONE);
            }
        }
    }
}
