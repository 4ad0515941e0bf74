/*
 * Provides a pen-settings panel that floats in its own application window and implements PenPanel.
 * The user picks one of five pens, a palette colour and a stroke width, and a preview image shows
 * sample strokes in that style. Every setting is written to a SharedPreferences file named after
 * the package name given to the constructor. initControl rebuilds the pen buttons, palette, width
 * bar and preview from those preferences, so each rebuild starts from the stored values rather
 * than from the views. A change from the palette or the width bar redraws the preview, persists
 * the pen and is reported to the OnPenChangedListener when one is set, otherwise to the Callback
 * handed over in onAdded; show and hide attach and detach the view through WindowManager.
 */
package com.elnovex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnovex.eink.R;
import com.elnovex.epen.Libraries;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.penpanel.PenManager;
import com.elnovex.penpanel.PenPanel;
import com.elnovex.penpanel.PenPanelOld;

import java.io.ByteArrayOutputStream;

/**
 * mNowPenIdex and mLastView together mark the selected pen. The pen click handler and setFristPen
 * update both, and the live mPen object reads through them, so code that changes one of them
 * without the other leaves the reported pen inconsistent.
 */
public class PenPickerView extends LinearLayout implements PenPanel {
    /**
     * Registering a listener diverts change reports away from the Callback. initShowFont and
     * initShowColor notify only one of the two and prefer this listener, so once it is set,
     * sendPenChanged is no longer reached from either.
     */
    public void setOnPenChangedListener(OnPenChangedListener l) {
        mOnPenChangedListener = l;
    }

    /**
     * Libraries.install runs before any layout is inflated. The inflated layout has no parent at
     * inflate time and is added as this view's child. initColorSize must come before initControl,
     * because initAdapter positions the palette cells from the scaled swatch sizes.
     */
    @SuppressLint("InflateParams")
    public PenPickerView(Context context, final String packageName) {
        super(context, null);
        mContext = context;
        mPackageName = packageName;
        Libraries.install(context);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.elnovex_penset, null, false);
        addView(contentView);
        initColorSize(context);
        initControl();
    }

    /**
     * Converts the width and height columns of every palette row to pixels; the colour column is
     * left alone. For example, 42 at density 2.0 becomes 84. It runs only from the constructor, so
     * the sizes are scaled once even though initControl can run many times. The loop bound is
     * penColorPen's row count of 12, which all five palettes share.
     */
    private void initColorSize(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < penColorPen.length; i++) {
            penColorPencil[i][1] *= density;
            penColorPencil[i][2] *= density;
            penColorPen[i][1] *= density;
            penColorPen[i][2] *= density;
            penColorOilpen[i][1] *= density;
            penColorOilpen[i][2] *= density;
            penColorWritingbrush[i][1] *= density;
            penColorWritingbrush[i][2] *= density;
            penColorWatercolorPen[i][1] *= density;
            penColorWatercolorPen[i][2] *= density;
        }
    }

    /**
     * The order of these calls matters. initPen and setFristPen fix the selected index before
     * initAdapter picks a palette for it, and initFont needs the mNowPenWidth and mNowPenColor
     * that setFristPen loads. Because every step reloads from preferences, callers that write
     * preferences call this afterwards to refresh the whole panel.
     */
    private void initControl() {
        initPen();
        initColor();
        setFristPen();
        initAdapter();
        initFont();
        initView(mContext);
    }

    /**
     * Builds the window parameters that show uses. The panel is measured first so the window takes
     * the panel's measured size. The offsets centre it horizontally and shift it by the screen
     * height minus its own height: a 600 by 800 panel on a 1080 by 1920 screen gets x = 240 and y
     * = -1120. FLAG_WATCH_OUTSIDE_TOUCH asks for touches outside the window to be reported too.
     */
    @SuppressLint("NewApi")
    private void initView(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int w = LayoutParams.WRAP_CONTENT;
        int h = LayoutParams.WRAP_CONTENT;
        measure(w, h);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(getMeasuredWidth(), getMeasuredHeight(),
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        lp.setTitle("PenPanel");
        lp.windowAnimations = android.R.style.Animation_Dialog;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        mLayoutParams = lp;
        Point size = new Point();
        mWindowManager.getDefaultDisplay().getRealSize(size);

        mLayoutParams.x = (size.x - mLayoutParams.width) / 2;
        mLayoutParams.y = -(size.y - mLayoutParams.height);

    }

    /**
     * Consumes every key event, so none reaches other handlers while this view receives keys. Any
     * action other than ACTION_DOWN, such as the release of a key, closes the panel.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            hide(mContext);
        }
        return true;
    }

    /**
     * initialization font
     */

    private void initFont() {
        mImageFont = (ImageView) findViewById(R.id.ebenap_penset_font_show_image);
        initPenWidthSeekBar();
        // initShowFont must run before initShowColor, because initShowColor draws the mPath that
        // initShowFont builds; the width bar is set up first so its range matches the selected
        // pen.
        initShowFont(mNowPenWidth);
        initShowColor(mNowPenColor);
    }

    /**
     * Container for the palette swatch cells; initAdapter clears and refills it for the selected
     * pen.
     */
    RelativeLayout mColorPanel;
    SeekBar mWidthBar;

    /**
     * Swatch cells of the current palette, indexed row * 6 + column. Each initAdapter call
     * replaces the array, and palette clicks walk it to clear highlights.
     */
    View[] mViewRecColor;
    View[] mViewCustomColor;
    int mButtonIndex = 0;
    private final Context mContext;
    /**
     * One view per pen in the order pencil, pen, oil pen, brush, mark, as bound in initPen. The
     * array position doubles as the pen index used in the preference keys.
     */
    private final PenImageView[] mViewPen = new PenImageView[PEN_COUNT];
    private PenImageView mLastView;
    private ImageView mImageFont;

    /**
     * Index of the selected pen, 0 to 4. It picks the palette, the width range, the preview
     * strokes and the per-pen preference keys that saveChange writes.
     */
    private int mNowPenIdex = 0;
    private int mNowPenColor = 0;
    /**
     * Width of the selected pen as loaded by setFristPen or a pen click; initPenWidthSeekBar
     * derives the bar's starting progress from it.
     */
    private float mNowPenWidth = 0;
    private float density;
    private static final int PEN_COUNT = 5;
    // default pen index
    private static final int DEFAULT_PEN_INDEX = 1;

    /**
     * initialize the pen
     */

    private void initPen() {

        // The layout ids bind array slots 0 to 4 to pencil, pen, oil pen, brush and mark. Each
        // slot then gets its index, its name from PenPanelOld.DEF_PEN_NAME and its stored colour
        // and width, falling back to the package's defaults.
        mViewPen[0] = (PenImageView) findViewById(R.id.ebenap_penset_penname_pencil);
        mViewPen[1] = (PenImageView) findViewById(R.id.ebenap_penset_penname_pen);
        mViewPen[2] = (PenImageView) findViewById(R.id.ebenap_penset_penname_oilpen);
        mViewPen[3] = (PenImageView) findViewById(R.id.ebenap_penset_penname_brush);
        mViewPen[4] = (PenImageView) findViewById(R.id.ebenap_penset_penname_mark);

        for (int i = 0; i < PEN_COUNT; i++) {
            mViewPen[i].setPenIndex(i);
            mViewPen[i].setPenName(PenPanelOld.DEF_PEN_NAME[i]);
            mViewPen[i].setPenColor(getIntPreference(mContext,
                    "PenColor" + i,
                    getDefaultColor()[i]));
            mViewPen[i].setPenWidth(getFloatPreference(mContext,
                    "PenWidth" + i,
                    getDefaultWidth()[i]));
            // A click on the pen that is already selected does nothing. Otherwise the selection
            // images swap, the palette is rebuilt for the new pen and the width bar is reset to
            // that pen's range. initShowFont then redraws the preview with the new pen's width and
            // colour, which also saves the pen as current and reports it.
            mViewPen[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    PenImageView penEx = (PenImageView) v;
                    if (mNowPenIdex != penEx.getPenIndex()) {
                        mCustomColorCount[mNowPenIdex] = 0;
                        mButtonIndex = 0;
                        mNowPenIdex = penEx.getPenIndex();
                        selectPen(mLastView, false);
                        selectPen(penEx, true);
                        mLastView = penEx;
                        initAdapter();
                        mNowPenWidth = penEx.getPenWidth();
                        initPenWidthSeekBar();
                        initShowFont(penEx.getPenWidth());
                    }
                }
            });
        }
    }

    /**
     * find the color panel
     */
    private void initColor() {
        mColorPanel = (RelativeLayout) findViewById(R.id.ebenap_penset_regulate_color_panel);
    }

    /**
     * Width SeekBar
     */
    private void initPenWidthSeekBar() {
        mWidthBar = (SeekBar) findViewById(R.id.ebenap_penset_seekbar_width);
        // Progress counts tenths of a width, offset by the pen's minimum. For pen 1 the range {15,
        // 45} gives a bar maximum of 30, and progress p means width (p + 15) / 10, so 0 is 1.5 and
        // 30 is 4.5.
        float sMax = penWidthRange[mNowPenIdex][1] - penWidthRange[mNowPenIdex][0];
        mWidthBar.setMax((int) sMax);
        mWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int prose, boolean arg2) {
                float sWidth = (prose + penWidthRange[mNowPenIdex][0]) / 10f;
                mViewPen[mNowPenIdex].setPenWidth(sWidth);
                TextView widthText = (TextView) findViewById(R.id.ebenap_penset_text_width);
                widthText.setText(String.valueOf(sWidth));
                initShowFont(sWidth);
            }
        });
        // Inverse of the mapping in onProgressChanged: a stored width of 2.0 on pen 1 gives
        // progress 20 - 15 = 5. The int cast truncates, so a width of 2.05 also lands on 5.
        mWidthBar.setProgress((int) (10 * mNowPenWidth - penWidthRange[mNowPenIdex][0]));
    }

    /**
     * Restores the selection from the "PenIndex" preference, defaulting to pen 1, and reapplies
     * every pen's stored colour and width. All pens are first shown with their off image, and then
     * only the selected pen gets its on image.
     */
    private void setFristPen() {
        mNowPenIdex = getIntPreference(mContext, "PenIndex", DEFAULT_PEN_INDEX);
        for (int i = 0; i < PEN_COUNT; i++) {
            int colorInt = getIntPreference(mContext, "PenColor" + i, getDefaultColor()[i]);
            mViewPen[i].setPenColor(colorInt);
            float widthInt = getFloatPreference(mContext, "PenWidth" + i, getDefaultWidth()[i]);
            mViewPen[i].setPenWidth(widthInt);
            selectPen(mViewPen[i], false);
        }
        selectPen(mViewPen[mNowPenIdex], true);
        mLastView = mViewPen[mNowPenIdex];
        // These values seed initFont: the colour drives the first preview, and the width sets the
        // width bar's starting progress.
        mNowPenColor = mLastView.getPenColor();
        mNowPenWidth = mLastView.getPenWidth();
    }

    /**
     * A touch whose coordinates fall outside the rectangle from getX(), getY() to those values
     * plus the view's width and height hides the panel. The event is still passed on to the
     * superclass either way.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (x < getX() || x >= getX() + getWidth() || y < getY()
                || y >= getY() + getHeight()) {
            hide(mContext);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Reads the index from the highlighted pen view rather than from mNowPenIdex.
     */
    @Override
    public int getCurrentPenIndex() {
        return mLastView.getPenIndex();
    }

    /**
     * Matches by pen name with equals and returns the first match. A name found on no pen yields
     * 0, the same as the pencil, so a caller cannot tell a miss from index 0.
     */
    @Override
    public int indexOfPen(Pen pen) {
        int c = mViewPen.length;
        for (int i = 0; i < c; i++) {
            if (mViewPen[i].getPenName().equals(pen.getPenName())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The panel's name is the package name, which also names its preference file.
     */
    @Override
    public String getPenPanelName() {
        return mPackageName;
    }

    /**
     * There is no range check, so an index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public Pen getPen(int index) {
        return mViewPen[index];
    }

    /**
     * Returns the panel's own array, not a copy, so writes into it replace this panel's pen views.
     */
    @Override
    public Pen[] getAll() {
        return mViewPen;
    }

    @Override
    public boolean isCustomUi() {
        return false;
    }

    /**
     * Does nothing until onAdded has stored a callback. It reports the live mPen object, so the
     * receiver sees the values that hold when it reads them.
     */
    private void sendPenChanged() {
        if (mCallback != null) {
            mCallback.sendPenChanged(mContext, getCurrentPen());
        }
    }

    /**
     * Only keeps the callback for sendPenChanged; the manager is not stored and the result is
     * false.
     */
    @Override
    public boolean onAdded(PenManager manager, Callback callback) {
        mCallback = callback;
        return false;
    }

    /**
     * Pen changes from outside are ignored here, and false is returned.
     */
    @Override
    public boolean onPenChanged(Context context, Pen pen) {
        return false;
    }

    /**
     * Switches to the pen at index with its stored colour and width, or with the package defaults
     * when none are stored; the whole panel is rebuilt as a result.
     */
    @Override
    public void setCurrentPen(int index) {
        int c = getIntPreference(mContext, "PenColor" + index, getDefaultColor()[index]);
        float w = getFloatPreference(mContext, "PenWidth" + index, getDefaultWidth()[index]);
        setCurrentPen(index, c, w);
    }

    /**
     * For the selected pen the values take effect at once through setCurrentPen. For any other pen
     * they are only stored, and they appear the next time that pen is loaded.
     */
    @Override
    public void setPen(int index, Pen pen) {
        if (index == mNowPenIdex) {
            setCurrentPen(index, pen.getPenColor(), pen.getPenWidth());
        } else {
            setIntPreference(mContext, "PenColor" + index, pen.getPenColor());
            setFloatPreference(mContext, "PenWidth" + index, pen.getPenWidth());
        }
    }

    /**
     * Applies pen only when no colour is stored for index yet. For index 1 alone, a stored entry
     * is also replaced, but only while its colour and width both still equal this package's
     * defaults. For example, on a device other than b8g, a writing package storing black at width
     * 2 counts as unchanged and is overwritten.
     */
    @Override
    public void setDefault(int index, Pen pen) {
        SharedPreferences settings = mContext.getSharedPreferences(mPackageName,
                Context.MODE_PRIVATE);
        if (!settings.contains("PenColor" + index)) {
            setPen(index, pen);
        } else if (index == 1) {
            int dc = getDefaultColor()[1];
            int c = getIntPreference(mContext, "PenColor" + index, dc);
            float dw = getDefaultWidth()[1];
            float w = getFloatPreference(mContext, "PenWidth" + index, dw);
            if (dc == c && dw == w) {
                setPen(index, pen);
            }
        }
    }

    /**
     * Adds the panel as a window only when it has no parent, so repeated calls do not add it
     * twice; both arguments are unused.
     */
    @Override
    public void show(Context context, Intent intent) {
        if (getParent() == null) {
            mWindowManager.addView(this, mLayoutParams);
        }
    }

    /**
     * Removes the window only while it is attached, so hiding an already hidden panel has no
     * effect.
     */
    @Override
    public void hide(Context context) {
        if (getParent() != null) {
            mWindowManager.removeView(this);
        }
    }

    /**
     * Created in initView, which builds new layout parameters each time initControl runs.
     */
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Outline of the preview strokes. initShowFont builds it and initShowColor reuses it, so
     * initShowColor needs initShowFont to have run at least once.
     */
    private Path mPath;
    private final String mPackageName;

    /**
     * Live view of the selected pen: each getter reads the current views when it is called instead
     * of copying values. The width is multiplied by density, so a stored 2.0 is reported as 4.0 on
     * a density-2 screen, while the pen views keep the unscaled value.
     */
    private final Pen mPen = new Pen() {

        @Override
        public float getPenWidth() {
            return mLastView.getPenWidth() * density;
        }

        @Override
        public String getPenName() {
            return mViewPen[mNowPenIdex].getPenName();
        }

        @Override
        public int getPenColor() {
            return mLastView.getPenColor();
        }
    };
    /**
     * Set in onAdded; sendPenChanged skips reporting while it is null.
     */
    private Callback mCallback;


    @Override
    public Pen getCurrentPen() {
        return mPen;
    }

    @Override
    public int getPenCount() {
        return mViewPen.length;
    }

    /**
     * Stores one pen's colour and width, then rebuilds. The selected index stays the same because
     * setFristPen reads it back from the "PenIndex" preference.
     */
    public void setSinglePen(int index, int color, float width) {
        setIntPreference(mContext, "PenColor" + index, color);
        setFloatPreference(mContext, "PenWidth" + index, width);
        initControl();
    }

    /**
     * The index is set before saveChange so the values are written under that pen's keys and as
     * "PenIndex". initControl then reloads everything, including this index, from those
     * preferences.
     */
    public void setCurrentPen(int index, int color, float width) {
        mNowPenIdex = index;
        saveChange(color, width);
        initControl();
    }

    /**
     * Each index is written inside its own try block. A short or null array therefore logs an
     * exception for each affected index, and the other indexes are still written before the
     * rebuild. With arrays of length 3, for example, pens 0 to 2 are stored and failures are
     * logged for 3 and 4.
     */
    public void setAllPen(int[] colors, float[] widths) {
        for (int i = 0; i < mViewPen.length; i++) {
            try {
                setIntPreference(mContext, "PenColor" + i, colors[i]);
                setFloatPreference(mContext, "PenWidth" + i, widths[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initControl();
    }

    /**
     * Fills the caller's arrays from the preferences. Widths are returned as stored, so 1.7 stays
     * 1.7.
     */
    public void getAllPen(int[] colors, float[] widths) {
        // The caller's arrays need at least five entries; an index beyond their length logs an
        // exception and is left out.
        for (int i = 0; i < mViewPen.length; i++) {
            try {
                colors[i] = getIntPreference(mContext, "PenColor" + i, getDefaultColor()[i]);
                widths[i] = getFloatPreference(mContext, "PenWidth" + i, getDefaultWidth()[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Per-pen counter that is set to 0 whenever that pen's palette is rebuilt or the pen is left.
     */
    int[] mCustomColorCount = new int[5];

    /**
     * initialize ColorAdapter
     */
    @SuppressLint("InflateParams")
    private void initAdapter() {
        int[][] color = null;
        mCustomColorCount[mNowPenIdex] = 0;
        // Each pen index has its own palette table, with rows of {colour, width, height} whose
        // sizes were already scaled to pixels in the constructor.
        switch (mNowPenIdex) {
            case 0:
                color = penColorPencil;
                break;
            case 1:
                color = penColorPen;
                break;
            case 2:
                color = penColorOilpen;
                break;
            case 3:
                color = penColorWritingbrush;
                break;
            case 4:
                color = penColorWatercolorPen;
                break;
        }
        // Old cells are removed first, so repeated calls rebuild the palette instead of stacking
        // swatches.
        mColorPanel.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        mViewRecColor = new View[color.length];
        int row = color.length <= 6 ? 1 : 2; // six colors per row; more than six uses two rows
        int j;
        // Gap between cells of 5 pixels per unit of density, for example 10 pixels at density 2.
        int space = (int) (5 * density);
        for (j = 0; j < row; j++) {
            // With the 12-entry palettes, row 0 fills cells 0 to 5 and row 1 fills cells 6 to 11,
            // addressed as j * 6 + i. The i != color.length check stops a row early when a palette
            // has fewer than six entries.
            for (int i = 0; i < 6 && i != color.length; i++) {
                mViewRecColor[j * 6 + i] = mInflater.inflate(R.layout.elnovex_penset_gridview_item,
                        null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        color[i][1], color[i][2]);
                // Cells are placed by absolute margins: cell i starts after i + 1 gaps, i swatch
                // widths and 2 pixels per earlier cell. At density 1, cell 2 gets 5*3 + 42*2 + 4 =
                // 103 pixels. Each row drops by one swatch height plus one gap, so row 1 gets a
                // top margin of 5 + 42 + 5 = 52 pixels.
                params.leftMargin = i == 0 ? space : (space * (i + 1)
                        + color[i - 1][1] * i + 2 * i);
                params.topMargin = (space + color[i][2] * j + j * space);
                // OR-ing in 0xff000000 makes the cell background fully opaque, so the translucent
                // watercolour entries still show as solid swatches. The swatch's pen colour, set a
                // few lines below, keeps the original alpha.
                mViewRecColor[j * 6 + i].setBackgroundColor(color[j * 6 + i][0] | 0xff000000);
                PenImageView image = (PenImageView) mViewRecColor[j * 6 + i]
                        .findViewById(R.id.ebenap_penset_color_choose_item);
                image.setLayoutParams(new RelativeLayout.LayoutParams(
                        color[i][1], color[i][2]));
                image.setPenColor(color[j * 6 + i][0]);
                // The swatch whose colour, alpha included, equals the selected pen's colour starts
                // highlighted; when none matches, none is highlighted.
                if (image.getPenColor() == mViewPen[mNowPenIdex].getPenColor()) {
                    image.setBackgroundResource(R.drawable.ebenap_penset_color_press);
                } else {
                    image.setBackgroundResource(R.drawable.ebenap_penset_color_normal);
                }
                // Clearing every highlight before marking the tapped swatch keeps at most one
                // swatch highlighted. initShowColor then applies, saves and reports the colour.
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PenImageView image;
                        for (int t = 0; t < mViewRecColor.length; t++) {
                            image = (PenImageView) mViewRecColor[t]
                                    .findViewById(R.id.ebenap_penset_color_choose_item);
                            image.setBackgroundResource(R.drawable.ebenap_penset_color_normal);
                        }
                        PenImageView penColorEx = (PenImageView) v;
                        penColorEx.setBackgroundResource(R.drawable.ebenap_penset_color_press);
                        initShowColor(penColorEx.getPenColor());
                    }
                });
                mColorPanel.addView(mViewRecColor[j * 6 + i], params);
            }
        }
    }

    int transtrProsse = 255;

    /**
     * getDefaultColor and getDefaultWidth test this joined string with contains, which is a
     * substring match. A package name therefore matches wherever it appears in the string, not
     * only as a whole entry.
     */
    private static final String DRAW_PACKAGE = "com.elnovex.email," +
            "com.android.exchange," +
            "com.elnovex.enote.clipcom.android.settings";

    /**
     * Renders the preview for the selected pen and commits strokeWidth to it. Four sample strokes
     * are outlined by StrokesFactory at strokeWidth and filled into a 135 by 135 ARGB bitmap in
     * the pen's current colour.
     */
    private void initShowFont(float strokeWidth) {
        Bitmap sImage = Bitmap.createBitmap(135, 135, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sImage);
        Paint paint = new Paint();
        canvas.setBitmap(sImage);
        mPath = new Path();
        mPath.setFillType(Path.FillType.WINDING);
        // Index 0 draws the mCioPenPath sets, 1 the mOilPenPath sets, 2 the mPenPath sets, 3 the
        // mMaoPenPath sets and 4 the mMarkPenPath sets; each call to this method replaces mPath.
        switch (mNowPenIdex) {
            case 0:
                mPath.addPath(getPath(mCioPenPathPoint1, mCioPenPathPress1, strokeWidth));
                mPath.addPath(getPath(mCioPenPathPoint2, mCioPenPathPress2, strokeWidth));
                mPath.addPath(getPath(mCioPenPathPoint3, mCioPenPathPress3, strokeWidth));
                mPath.addPath(getPath(mCioPenPathPoint4, mCioPenPathPress4, strokeWidth));
                break;
            case 1:
                mPath.addPath(getPath(mOilPenPathPoint1, mOilPenPathPress1, strokeWidth));
                mPath.addPath(getPath(mOilPenPathPoint2, mOilPenPathPress2, strokeWidth));
                mPath.addPath(getPath(mOilPenPathPoint3, mOilPenPathPress3, strokeWidth));
                mPath.addPath(getPath(mOilPenPathPoint4, mOilPenPathPress4, strokeWidth));
                break;
            case 2:
                mPath.addPath(getPath(mPenPathPoint1, mPenPathPress1, strokeWidth));
                mPath.addPath(getPath(mPenPathPoint2, mPenPathPress2, strokeWidth));
                mPath.addPath(getPath(mPenPathPoint3, mPenPathPress3, strokeWidth));
                mPath.addPath(getPath(mPenPathPoint4, mPenPathPress4, strokeWidth));
                break;
            case 3:
                mPath.addPath(getPath(mMaoPenPathPoint1, mMaoPenPathPress1, strokeWidth));
                mPath.addPath(getPath(mMaoPenPathPoint2, mMaoPenPathPress2, strokeWidth));
                mPath.addPath(getPath(mMaoPenPathPoint3, mMaoPenPathPress3, strokeWidth));
                mPath.addPath(getPath(mMaoPenPathPoint4, mMaoPenPathPress4, strokeWidth));
                break;
            case 4:
                mPath.addPath(getPath(mMarkPenPathPoint1, mMarkPenPathPress1, strokeWidth));
                mPath.addPath(getPath(mMarkPenPathPoint2, mMarkPenPathPress2, strokeWidth));
                mPath.addPath(getPath(mMarkPenPathPoint3, mMarkPenPathPress3, strokeWidth));
                mPath.addPath(getPath(mMarkPenPathPoint4, mMarkPenPathPress4, strokeWidth));
                break;
        }
        paint.setColor(mViewPen[mNowPenIdex].getPenColor());
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawPath(mPath, paint);
        mImageFont.setImageResource(android.R.color.white);
        // Round-tripping through PNG gives the ImageView a separately decoded bitmap, so sImage
        // can be recycled below without affecting what is shown.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        sImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] data = baos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        mImageFont.setImageBitmap(bitmap);
        // Saving here means every preview redraw persists the pen as current, including the
        // redraws from a pen switch, a width bar step or a rebuild.
        mViewPen[mNowPenIdex].setPenWidth(strokeWidth);
        saveChange(mViewPen[mNowPenIdex].getPenColor(),
                mViewPen[mNowPenIdex].getPenWidth());
        sImage.recycle();

        // Both notification sites in this class pass 0 as the type. When a listener is set, the
        // Callback is not notified.
        if (mOnPenChangedListener != null) {
            mOnPenChangedListener.onPenChanged(0, mViewPen[mNowPenIdex].getPenColor(), strokeWidth);
        } else {
            sendPenChanged();
        }
    }

    /**
     * Uses the shared StrokesFactory instance and sets its width before each outline, so the width
     * in effect is the one this call just set. The WINDING fill makes regions where a stroke's
     * outline overlaps itself fill rather than cancel out.
     */
    private Path getPath(float[] points, float[] press, float strokeWidth) {
        StrokesFactory sf = StrokesFactory.getInstance();
        sf.setWidth(strokeWidth);
        Path outline = sf.getOutline(points, press, null);
        outline.setFillType(Path.FillType.WINDING);
        return outline;
    }

    /**
     * Redraws the existing mPath in colorInt without rebuilding the strokes. It then commits the
     * colour to the selected pen, saves it and reports it, leaving the width as it is.
     */
    private void initShowColor(int colorInt) {

        Bitmap sImage = Bitmap.createBitmap(135, 135, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sImage);
        Paint sPaint = new Paint();
        sPaint.setColor(colorInt);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawPath(mPath, sPaint);
        mImageFont.setImageResource(android.R.color.white);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        sImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] data = baos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        mImageFont.setImageBitmap(bitmap);
        mViewPen[mNowPenIdex].setPenColor(colorInt);
        saveChange(mViewPen[mNowPenIdex].getPenColor(),
                mViewPen[mNowPenIdex].getPenWidth());
        sImage.recycle();

        if (mOnPenChangedListener != null) {
            mOnPenChangedListener.onPenChanged(0, colorInt, mViewPen[mNowPenIdex].getPenWidth());
        } else {
            sendPenChanged();
        }
    }

    /**
     * Chooses the on or off image by the view's layout id; a view with any other id is left
     * unchanged.
     */
    private void selectPen(View view, boolean selected) {
        ImageView pen = (ImageView) view;
        int id = pen.getId();
        if (id == R.id.ebenap_penset_penname_pencil) {
            pen.setImageResource(selected ? R.drawable.ebenap_penset_pencil : R.drawable.ebenap_penset_pencil_off);
        } else if (id == R.id.ebenap_penset_penname_pen) {
            pen.setImageResource(selected ? R.drawable.ebenap_penset_pen : R.drawable.ebenap_penset_pen_off);
        } else if (id == R.id.ebenap_penset_penname_brush) {
            pen.setImageResource(selected ? R.drawable.ebenap_penset_brush : R.drawable.ebenap_penset_brush_off);
        } else if (id == R.id.ebenap_penset_penname_mark) {
            pen.setImageResource(selected ? R.drawable.ebenap_penset_mark : R.drawable.ebenap_penset_mark_off);
        } else if (id == R.id.ebenap_penset_penname_oilpen) {
            pen.setImageResource(selected ? R.drawable.ebenap_penset_oilpen : R.drawable.ebenap_penset_oilpen_off);
        }
    }

    /**
     * Remembers the selected pen's colour in up to five per-pen slots with keys of the form
     * "Pen<index>CustomColor<slot>". Nothing is stored when that colour already appears in the
     * palette checked here or in the slots.
     */
    public void saveCustomColor() {
        int[][] color = null;
        switch (mNowPenIdex) {
            case 0:
                color = penColorPencil;
                break;
            case 1:
                color = penColorOilpen;
                break;
            case 2:
                color = penColorPen;
                break;
            case 3:
                color = penColorWritingbrush;
                break;
            case 4:
                color = penColorWatercolorPen;
                break;
        }
        boolean sHave = true;
        for (int i = 0; i < color.length; i++) {
            if (mViewPen[mNowPenIdex].getPenColor() == color[i][0]) {
                sHave = false;
                break;
            }
        }
        // The five stored slots are checked too; a missing key reads as 0.
        for (int i = 0; i < 5; i++) {
            if (mViewPen[mNowPenIdex].getPenColor() == getIntPreference(
                    mContext, "Pen" + mNowPenIdex + "CustomColor" + i, 0)) {
                sHave = false;
                break;
            }
        }
        if (sHave) {
            int[] sReadColor = new int[5];
            boolean sT = true;
            int i = 0;
            // A slot value of 0 counts as empty, so reading stops at the first empty slot, leaving
            // i pointing at it. For example, slots [A, B, 0, 0, 0] give i = 2 and become [A, B,
            // new, 0, 0].
            for (i = 0; i < 5; i++) {
                sReadColor[i] = getIntPreference(mContext, "Pen" + mNowPenIdex + "CustomColor" + i, 0);
                if (sReadColor[i] == 0) {
                    sT = false;
                    break;
                }
            }
            // When all five slots are full, they shift down by one and drop slot 0. The shift loop
            // leaves i at 4, which is where the new colour goes, so [A, B, C, D, E] becomes [B, C,
            // D, E, new].
            if (sT) {
                for (i = 0; i < 4; i++) {
                    sReadColor[i] = sReadColor[i + 1];
                    setIntPreference(mContext, "Pen" + mNowPenIdex + "CustomColor" + i, sReadColor[i]);
                }
                setIntPreference(mContext, "Pen" + mNowPenIdex + "CustomColor" + i,
                        mViewPen[mNowPenIdex].getPenColor());
            } else {
                setIntPreference(mContext, "Pen" + mNowPenIdex + "CustomColor" + i,
                        mViewPen[mNowPenIdex].getPenColor());
            }
            // The palette is rebuilt once a colour has been stored.
            initAdapter();
        }
    }

    /**
     * Writes the values twice. The pen-independent "PenColor", "PenWidth" and "PenIndex" keys
     * describe the current pen, and the per-pen keys of mNowPenIdex are what setFristPen and
     * initPen read back. Callers must set mNowPenIdex before calling.
     */
    private void saveChange(int color, float width) {
        setIntPreference(mContext, "PenColor", color);
        setFloatPreference(mContext, "PenWidth", width);
        setIntPreference(mContext, "PenIndex", mNowPenIdex);
        setIntPreference(mContext, "PenColor" + mNowPenIdex, color);
        setFloatPreference(mContext, "PenWidth" + mNowPenIdex, width);
    }

    /**
     * Each write uses commit, which writes synchronously, and every value goes into the one
     * preference file named by mPackageName.
     */
    private void setIntPreference(Context context, String name, int value) {
        SharedPreferences settings = context.getSharedPreferences(
                mPackageName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    private void setFloatPreference(Context context, String name, float value) {
        SharedPreferences settings = context.getSharedPreferences(
                mPackageName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(name, value);
        editor.commit();
    }

    /**
     * Returns the stored colour for the pen index, or the package's default colour for that index.
     */
    private int getColor(int index) {
        return getIntPreference(mContext, "PenColor" + index,
                getDefaultColor()[index]);
    }

    /**
     * A missing key returns defaultValue. The preference file is looked up by mPackageName on each
     * call.
     */
    private int getIntPreference(Context context, String name, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(
                mPackageName,
                Context.MODE_PRIVATE);
        return settings.getInt(name, defaultValue);
    }

    private float getFloatPreference(Context context, String name,
                                     float defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(
                mPackageName,
                Context.MODE_PRIVATE);
        return settings.getFloat(name, defaultValue);
    }

    /**
     * Packages matched by DRAW_PACKAGE get the DRAW_COLOR defaults, and all others get
     * WRITE_COLOR.
     */
    private int[] getDefaultColor() {
        if (DRAW_PACKAGE.contains(mPackageName)) {
            return DRAW_COLOR;
        } else {
            return WRITE_COLOR;
        }
    }

    /**
     * On a device whose Build.DEVICE is "b8g", both branches return WRITE_WIDTH_B8G, so the
     * package makes a difference only on other devices: DRAW_WIDTH for drawing packages and
     * WRITE_WIDTH otherwise.
     */
    private float[] getDefaultWidth() {
        if (DRAW_PACKAGE.contains(mPackageName)) {
            if (Build.DEVICE.equals("b8g")) {
                return WRITE_WIDTH_B8G;
            }
            return DRAW_WIDTH;
        } else {
            if (Build.DEVICE.equals("b8g")) {
                return WRITE_WIDTH_B8G;
            }
            return WRITE_WIDTH;
        }
    }

    /**
     * Default colours by pen index. The last entry has alpha 0x88, so the mark pen starts
     * translucent, and the two tables differ only at index 2.
     */
    private static final int[] WRITE_COLOR = {0xff6e6e6e, 0xff000000,
            0xff001e59, 0xff991900, 0x88aaff00};
    private static final int[] DRAW_COLOR = {0xff6e6e6e, 0xff000000,
            0xff1677d9, 0xff991900, 0x88aaff00};

    /**
     * Default widths by pen index, in the units shown by the width text. For example, 30 for pen 4
     * starts that pen's bar at progress 300 - 10 = 290.
     */
    private static final float[] WRITE_WIDTH = {
            1, 2, 2, 8, 30
    };

    private static final float[] WRITE_WIDTH_B8G = {
            1.7f, 3.5f, 4.2f, 8, 30
    };
    private static final float[] DRAW_WIDTH = {
            1, 2, 3, 8, 30
    };

    /**
     * Receives the colour and width after each preview redraw; this class passes 0 as type.
     */
    public interface OnPenChangedListener {

        void onPenChanged(int type, int color, float width);
    }

    private OnPenChangedListener mOnPenChangedListener;

    /**
     * Palette rows hold {ARGB colour, swatch width, swatch height}. The sizes are multiplied by
     * density in the constructor, and the rows fill the panel in order, six per row.
     */
    private final int[][] penColorPencil = {
            {0xff000000, 42, 42}, {0xff6e6e6e, 42, 42}, {0xfff6f6f6, 42, 42},
            {0xff1677d9, 42, 42}, {0xff001e59, 42, 42},

            {0xff5a2680, 42, 42}, {0xff991900, 42, 42}, {0xffcc4400, 42, 42},
            {0xffe6a117, 42, 42}, {0xffffff00, 42, 42},

            {0xffaaff00, 42, 42}, {0xff00994d, 42, 42}
    };

    private final int[][] penColorOilpen = {
            {0xff000000, 42, 42}, {0xff6e6e6e, 42, 42}, {0xfff6f6f6, 42, 42},
            {0xff1677d9, 42, 42}, {0xff001e59, 42, 42},

            {0xff5a2680, 42, 42}, {0xff991900, 42, 42}, {0xffcc4400, 42, 42},
            {0xffe6a117, 42, 42}, {0xffffff00, 42, 42},

            {0xffaaff00, 42, 42}, {0xff00994d, 42, 42}
    };

    private final int[][] penColorPen = {
            {0xff000000, 42, 42}, {0xff6e6e6e, 42, 42}, {0xfff6f6f6, 42, 42},
            {0xff1677d9, 42, 42}, {0xff001e59, 42, 42},

            {0xff5a2680, 42, 42}, {0xff991900, 42, 42}, {0xffcc4400, 42, 42},
            {0xffe6a117, 42, 42}, {0xffffff00, 42, 42},

            {0xffaaff00, 42, 42}, {0xff00994d, 42, 42}
    };

    private final int[][] penColorWritingbrush = {
            {0xff000000, 42, 42}, {0xff6e6e6e, 42, 42}, {0xfff6f6f6, 42, 42},
            {0xff1677d9, 42, 42}, {0xff001e59, 42, 42},

            {0xff5a2680, 42, 42}, {0xff991900, 42, 42}, {0xffcc4400, 42, 42},
            {0xffe6a117, 42, 42}, {0xffffff00, 42, 42},

            {0xffaaff00, 42, 42}, {0xff00994d, 42, 42}
    };

    /**
     * Uses the same colours as the other palettes but with alpha 0x88, so colours picked from it
     * are translucent.
     */
    private final int[][] penColorWatercolorPen = {
            {0x88000000, 42, 42}, {0x886e6e6e, 42, 42}, {0x88f6f6f6, 42, 42},
            {0x881677d9, 42, 42}, {0x88001e59, 42, 42},

            {0x885a2680, 42, 42}, {0x88991900, 42, 42}, {0x88cc4400, 42, 42},
            {0x88e6a117, 42, 42}, {0x88ffff00, 42, 42},

            {0x88aaff00, 42, 42}, {0x8800994d, 42, 42}
    };

    /**
     * Per-pen {minimum, maximum} for the width bar, in tenths of a width. Pen 4's {10, 600} allows
     * widths from 1.0 to 60.0 and gives a bar maximum of 590.
     */
    private final float[][] penWidthRange = {
            {5f, 30f}, {15f, 45f}, {20f, 90f}, {80f, 240f},
            {10f, 600f}
    };

    /**
     * Preview stroke data for pen 2. The coordinate arrays hold x, y pairs that lie inside the
     * 135-pixel preview, and each press array holds one value between 0 and 1 per point; these 26
     * coordinates pair with the 13 values in mPenPathPress1.
     */
    float[] mPenPathPoint1 = {
            64.5f, 24.875f, 66f, 24.75f,
            67.3125f, 24.5625f, 68.4375f, 24.5f,
            69.9375f, 24f, 71.0625f, 24f,
            72.4375f, 23.75f, 73.4375f, 23.875f,
            74.4375f, 24f, 75.75f, 24.375f,
            77.125f, 25.5f, 76.4375f, 26.8125f,
            75.25f, 28.1875f
    };

    /**
     * Pressure for mPenPathPoint1, one value per point, falling to its smallest at the end of the
     * stroke.
     */
    float[] mPenPathPress1 = {
            0.0546875f, 0.3359375f,
            0.59375f, 0.68359375f,
            0.76953125f, 0.84375f,
            0.89453125f, 0.921875f,
            0.9453125f, 0.94921875f,
            0.921875f, 0.375f, 0.00390625f
    };

    /**
     * Second of pen 2's four sample strokes; all four are added to one mPath.
     */
    float[] mPenPathPoint2 = {
            60.25f, 42.9375f, 59.6875f, 44.1875f,
            61.75f, 42.875f, 63.625f, 42.3125f,
            65.375f, 41.4375f, 67.375f, 40.9375f,
            68.875f, 40.4375f, 70.3125f, 40.3125f,
            71.5625f, 40.375f, 73.1875f, 42.0625f,
            73.5625f, 43.75f, 73.6875f, 46.25f,
            73.625f, 49.375f, 73.625f, 53.3125f,
            73.5625f, 58.125f, 73.4375f, 63.8125f,
            73.5f, 69.9375f, 73.5625f, 76.4375f,
            73.75f, 83.0625f, 74f, 89.375f,
            74.1875f, 95.25f, 74.3125f, 100.4375f,
            74.375f, 104.75f, 74.375f, 108f,
            74.25f, 110.3125f, 73.875f, 111.5625f,
            72.4375f, 111.8125f, 71.25f, 110.9375f,
            68f, 107.3125f, 62.875f, 102f,
            59.75f, 99.1875f, 56.4375f, 96f,
            53.0625f, 92.5625f
    };

    float[] mPenPathPress2 = {
            0.06640625f, 0.30859375f, 0.578125f, 0.64453125f,
            0.68359375f, 0.7109375f, 0.73828125f, 0.75390625f,
            0.78125f, 0.8125f, 0.828125f, 0.83203125f,
            0.83984375f, 0.83984375f, 0.83984375f, 0.83203125f,
            0.8125f, 0.79296875f, 0.76953125f, 0.75390625f,
            0.734375f, 0.71875f, 0.703125f, 0.6953125f,
            0.6953125f, 0.6953125f, 0.69921875f, 0.703125f,
            0.703125f, 0.578125f, 0.42578125f, 0.171875f, 0.00390625f
    };

    /**
     * Third sample stroke for pen 2.
     */
    float[] mPenPathPoint3 = {
            34.375f, 76.25f, 36.5f, 73.5625f,
            40.6875f, 70.625f, 43.25f, 69.25f,
            46.0625f, 67.6875f, 48.875f, 66.3125f,
            51.5f, 65.125f, 55.5625f, 63.875f,
            56.5f, 67.125f, 53.875f, 71.3125f,
            52.0625f, 74.125f, 50f, 77.3125f,
            48f, 80.8125f, 46f, 84.3125f,
            44.1875f, 87.6875f, 42.625f, 90.8125f,
            41.4375f, 93.4375f, 40.5625f, 96.25f,
            44.875f, 91.3125f
    };

    float[] mPenPathPress3 = {
            0.44921875f, 0.5703125f, 0.7421875f, 0.80078125f,
            0.83984375f, 0.859375f, 0.875f, 0.875f,
            0.86328125f, 0.84375f, 0.83203125f, 0.83984375f,
            0.83203125f, 0.83984375f, 0.83984375f, 0.83984375f,
            0.83984375f, 0.78125f, 0.00390625f
    };

    /**
     * Fourth sample stroke for pen 2.
     */
    float[] mPenPathPoint4 = {
            90.75f, 56.4375f, 91.4375f, 57.6875f,
            90.625f, 59.1875f, 88.375f, 60.6875f,
            86.8125f, 61.5f, 84.875f, 62.625f,
            83f, 63.875f, 81f, 65.3125f,
            78.9375f, 66.9375f, 76.875f, 68.6875f,
            75.125f, 70.25f, 73.625f, 71.75f,
            72.5f, 73.0625f, 71.625f, 74.0625f,
            73.375f, 75.1875f, 74.875f, 75.625f,
            76.9375f, 76.3125f, 79.625f, 76.9375f,
            82.875f, 77.75f, 86.9375f, 78.5f,
            91.5f, 79.1875f, 96.875f, 79.6875f,
            102.5625f, 80f, 108.3125f, 79.9375f,
            114.8125f, 79.3125f, 120.875f, 78.6875f,
            126.8125f, 77.5f, 132.5f, 76.125f
    };

    float[] mPenPathPress4 = {
            0.20703125f, 0.4765625f, 0.69921875f, 0.828125f,
            0.87109375f, 0.90234375f, 0.921875f, 0.93359375f,
            0.9453125f, 0.94921875f, 0.95703125f, 0.9609375f,
            0.9609375f, 0.96484375f, 0.984375f, 0.99609375f,
            0.99609375f, 0.99609375f, 0.99609375f, 0.99609375f,
            0.99609375f, 0.99609375f, 0.99609375f, 0.98828125f,
            0.8359375f, 0.52734375f, 0.21875f, 0.00390625f
    };

    /**
     * Sample strokes for pen 0 start here: four point and pressure pairs that initShowFont adds
     * together into mPath.
     */
    float[] mCioPenPathPoint1 = {
            63f, 21.375f, 64.4375f, 21.125f,
            66.6875f, 20.75f, 68.3125f, 21f,
            69.75f, 20.9375f, 71.375f, 21.3125f,
            72.8125f, 21.4375f, 74.0625f, 21.75f,
            75.125f, 22f, 76.6875f, 22.75f,
            77.3125f, 24.8125f, 76.625f, 25.875f,
            75f, 27.3125f
    };

    /**
     * Pressure for mCioPenPathPoint1, one value per point.
     */
    float[] mCioPenPathPress1 = {
            0.17578125f, 0.42578125f, 0.66796875f, 0.75f,
            0.8203125f, 0.8515625f, 0.8828125f, 0.8984375f,
            0.91015625f, 0.9140625f, 0.8359375f, 0.4375f, 0.00390625f
    };

    float[] mCioPenPathPoint2 = {
            60.0625f, 43.9375f, 61.6875f, 43.5625f,
            63f, 43.0625f, 64.5625f, 42.25f,
            66.5f, 41.9375f, 68.25f, 41.625f,
            69.875f, 41.6875f, 71.25f, 42f,
            72.25f, 42.875f, 73f, 44.125f,
            73.4375f, 45.9375f, 73.625f, 48.375f,
            73.625f, 51.5625f, 73.625f, 55.5625f,
            73.5625f, 60.3125f, 73.4375f, 65.6875f,
            73.375f, 71.4375f, 73.4375f, 77.1875f,
            73.5625f, 82.9375f, 73.75f, 88.0625f,
            73.875f, 92.75f, 74f, 96.5f,
            74f, 99.5f, 74.0625f, 101.5f,
            73.9375f, 102.875f, 73f, 104f,
            70.75f, 103.375f, 66.8125f, 101.25f,
            64.25f, 99.8125f, 61.4375f, 98.0625f,
            58.375f, 96f
    };

    float[] mCioPenPathPress2 = {
            0.125f, 0.375f, 0.609375f, 0.6484375f,
            0.6640625f, 0.67578125f, 0.68359375f, 0.69140625f,
            0.7109375f, 0.7265625f, 0.73828125f, 0.74609375f,
            0.75f, 0.75390625f, 0.7578125f, 0.7578125f,
            0.7578125f, 0.75390625f, 0.74609375f, 0.74609375f,
            0.74609375f, 0.74609375f, 0.7421875f, 0.7421875f,
            0.74609375f, 0.7421875f, 0.6953125f, 0.53125f,
            0.34375f, 0.078125f, 0.00390625f
    };

    float[] mCioPenPathPoint3 = {
            38.625f, 78.625f, 38.125f, 75.8125f,
            39.9375f, 73.1875f, 43.5f, 70.1875f,
            48.25f, 66.5625f, 50.8125f, 64.8125f,
            55.5f, 61.625f, 58.8125f, 60f,
            59.6875f, 63.5f, 57.8125f, 68.25f,
            56.375f, 71f, 54.75f, 74.25f,
            53.0625f, 77.5f, 51.3125f, 80.875f,
            49.5f, 84.0625f, 47.875f, 87.0625f,
            46.3125f, 89.8125f, 43.875f, 94.125f,
            47.0625f, 91f, 49.375f, 88.125f,
            52.0625f, 84.875f
    };

    float[] mCioPenPathPress3 = {
            0.21484375f, 0.43359375f, 0.71875f, 0.859375f,
            0.94140625f, 0.96484375f, 0.9765625f,
            0.96484375f, 0.91796875f, 0.9296875f,
            0.94140625f, 0.953125f, 0.96484375f,
            0.9765625f, 0.984375f, 0.99609375f, 0.99609375f,
            0.99609375f, 0.4765625f, 0.1875f, 0.00390625f
    };

    float[] mCioPenPathPoint4 = {
            83.6875f, 57.5f, 87.625f, 56.0625f,
            89.4375f, 56.25f, 88.625f, 58.1875f,
            86.3125f, 60.125f, 84.625f, 61.375f,
            82.8125f, 62.875f, 80.9375f, 64.5f,
            78.9375f, 66.25f, 76.8125f, 68f,
            74.8125f, 69.75f, 72.9375f, 71.375f,
            71.1875f, 72.875f, 69.875f, 74.0625f,
            68.625f, 75.0625f, 67.0625f, 76.125f,
            68.1875f, 75.625f, 70.3125f, 75.0625f,
            71.5f, 74.875f, 72.9375f, 74.8125f,
            74.6875f, 74.875f, 76.5625f, 75.1875f,
            78.875f, 75.875f, 81.375f, 76.75f,
            84.4375f, 77.625f, 87.6875f, 78.6875f,
            91.875f, 79.625f, 96.375f, 80.375f,
            101.25f, 80.8125f, 106.375f, 80.6875f,
            111.5625f, 80.25f, 117.0625f, 78.875f,
            122.25f, 77.5f, 127.375f, 75.8125f,
            131.875f, 73.9375f
    };

    float[] mCioPenPathPress4 = {
            0.23828125f, 0.484375f, 0.68359375f, 0.8515625f,
            0.91796875f, 0.9453125f, 0.9609375f, 0.9765625f,
            0.984375f, 0.99609375f, 0.99609375f, 0.99609375f,
            0.99609375f, 0.99609375f, 0.99609375f, 0.99609375f,
            0.99609375f, 0.99609375f, 0.99609375f, 0.99609375f,
            0.99609375f, 0.99609375f, 0.99609375f, 0.99609375f,
            0.99609375f, 0.99609375f, 0.99609375f, 0.99609375f,
            0.99609375f, 0.99609375f, 0.9609375f, 0.67578125f, 0.36328125f, 0.05078125f, 0.00390625f
    };

    /**
     * Sample strokes for pen 1 start here, used in the same way as the other pens' sets.
     */
    float[] mOilPenPathPoint1 = {
            59f, 25.4375f, 59.375f, 23.3125f,
            61.5625f, 22.25f, 63.1875f, 22.1875f,
            65f, 21.6875f, 66.9375f, 21.75f,
            68.625f, 21.6875f, 70.125f, 21.9375f,
            71.6875f, 22.125f, 73.0625f, 22.4375f,
            74.125f, 22.8125f, 75.5f, 24.125f,
            75.4375f, 25.5625f, 75.3125f, 26.8125f,
            74.5625f, 27.9375f
    };

    /**
     * Pressure for mOilPenPathPoint1, one value per point.
     */
    float[] mOilPenPathPress1 = {
            0.1015625f, 0.359375f, 0.63671875f, 0.734375f,
            0.8125f, 0.859375f, 0.90234375f, 0.9140625f,
            0.9296875f, 0.9375f, 0.94140625f, 0.92578125f,
            0.85546875f, 0.49609375f, 0.00390625f
    };

    float[] mOilPenPathPoint2 = {
            60f, 42.625f, 59.125f, 45.25f,
            60.125f, 45.0625f, 61.3125f, 44.5f,
            63.0625f, 44.125f, 64.5625f, 43.5625f,
            66.3125f, 43.1875f, 67.625f, 42.8125f,
            68.9375f, 42.8125f, 69.9375f, 43f,
            71.125f, 44.5625f, 71.25f, 46.0625f,
            71.1875f, 48.125f, 71.0625f, 50.875f,
            70.9375f, 54.375f, 70.8125f, 58.6875f,
            70.625f, 63.9375f, 70.5625f, 69.75f,
            70.5f, 76f, 70.5625f, 82.25f,
            70.6875f, 88.1875f, 70.8125f, 93.6875f,
            70.8125f, 98.5625f, 70.8125f, 102.5f,
            70.8125f, 105.3125f, 70.6875f, 107.375f,
            70.375f, 108.5625f, 69f, 109.375f,
            67.9375f, 109.0625f, 64.75f, 106.9375f,
            59.9375f, 102.875f, 57.4375f, 100.3125f,
            54.5625f, 97.3125f, 51.6875f, 93.875f
    };

    float[] mOilPenPathPress2 = {
            0.02734375f, 0.2578125f, 0.484375f, 0.5234375f,
            0.5625f, 0.59375f, 0.62109375f, 0.640625f,
            0.65234375f, 0.67578125f, 0.71484375f, 0.73046875f,
            0.7421875f, 0.75f, 0.7578125f, 0.75390625f,
            0.73828125f, 0.71484375f, 0.69140625f, 0.66796875f,
            0.6484375f, 0.6328125f, 0.6171875f, 0.609375f,
            0.6171875f, 0.625f, 0.6328125f, 0.640625f,
            0.64453125f, 0.64453125f, 0.50390625f, 0.2734375f,
            0.01171875f, 0.00390625f
    };

    float[] mOilPenPathPoint3 = {
            36.5625f, 74f, 37.3125f, 70.9375f,
            40.0625f, 68.6875f, 44.25f, 65.5625f,
            46.8125f, 64f, 51.6875f, 61.875f,
            55.6875f, 61.125f, 57.9375f, 64.0625f,
            56.625f, 68.4375f, 55.1875f, 71.0625f,
            53.4375f, 74.1875f, 51.5f, 77.375f,
            49.375f, 80.6875f, 47.375f, 84f,
            45.5f, 87.0625f, 43.75f, 89.8125f,
            41.5625f, 93.75f, 43.625f, 91f,
            45.6875f, 88.4375f, 48.1875f, 85.375f,
            50.9375f, 81.8125f
    };

    float[] mOilPenPathPress3 = {
            0.25f, 0.54296875f, 0.77734375f, 0.875f,
            0.89453125f, 0.9140625f, 0.921875f,
            0.94140625f, 0.94140625f, 0.94921875f,
            0.9375f, 0.9453125f, 0.93359375f,
            0.94140625f, 0.9296875f, 0.93359375f,
            0.9296875f, 0.6328125f, 0.359375f,
            0.08984375f, 0.00390625f
    };

    float[] mOilPenPathPoint4 = {
            83.0625f, 56.3125f, 87.9375f, 54.5f,
            89.875f, 54f, 91.0625f, 53.625f,
            92.125f, 53.5625f, 92.75f, 54.75f,
            92.3125f, 55.75f, 91.5625f, 56.875f,
            90.375f, 58.25f, 88.75f, 59.75f,
            86.8125f, 61.4375f, 84.5f, 63.25f,
            82.1875f, 65.0625f, 79.875f, 67f,
            77.5625f, 68.875f, 75.3125f, 70.5625f,
            73.25f, 72.1875f, 71.3125f, 73.75f,
            69.75f, 75f, 68.625f, 76f, 67.625f,
            76.6875f, 67.75f, 77.75f, 68.9375f,
            77.875f, 70.3125f, 78.125f, 72.25f,
            78.5625f, 74.75f, 79.1875f, 77.75f,
            80.0625f, 81.25f, 81.0625f, 85.375f,
            82.125f, 90.125f, 83.0625f, 95.5f,
            83.5625f, 101.625f, 83.625f, 107.875f,
            83.375f, 114.8125f, 82.3125f, 121.3125f,
            81f, 127.8125f, 79.25f, 133.9375f, 77.375f
    };

    float[] mOilPenPathPress4 = {
            0.03125f, 0.30078125f, 0.578125f, 0.66796875f,
            0.75f, 0.8203125f, 0.83984375f, 0.8515625f, 0.86328125f,
            0.875f, 0.87890625f, 0.88671875f, 0.8984375f, 0.90625f,
            0.91015625f, 0.91796875f, 0.92578125f, 0.92578125f,
            0.9296875f, 0.9296875f, 0.9296875f, 0.94921875f,
            0.9609375f, 0.97265625f, 0.98828125f,
            0.99609375f, 0.99609375f, 0.99609375f,
            0.99609375f, 0.99609375f, 0.97265625f,
            0.93359375f, 0.87109375f, 0.70703125f, 0.41015625f,
            0.11328125f, 0.00390625f
    };

    /**
     * Sample strokes for pen 3 start here; this first stroke has 8 points, matched by 8 pressure
     * values.
     */
    float[] mMaoPenPathPoint1 = {
            62f, 23.875f, 66.3125f, 21.8125f,
            67.5625f, 22.0625f, 68.6875f, 22.5f,
            70f, 23.0625f, 71.0625f, 23.5625f,
            72.625f, 24.4375f, 71.4375f, 26.1875f
    };

    /**
     * Pressure for mMaoPenPathPoint1, one value per point.
     */
    float[] mMaoPenPathPress1 = {
            0.9140625f, 0.94140625f, 0.9609375f, 0.96875f,
            0.96875f, 0.96484375f, 0.953125f, 0.046875f
    };

    float[] mMaoPenPathPoint2 = {
            57.4375f, 45.8125f, 61.375f, 44.8125f,
            63.375f, 44.4375f, 65.1875f, 43.9375f,
            67.125f, 43.75f, 68.4375f, 43.6875f,
            69.625f, 44.1875f, 71.0f, 46.375f,
            71.1875f, 48.375f, 71.1875f, 51f,
            71.0625f, 54.125f, 70.875f, 58f,
            70.625f, 62.4375f, 70.375f, 67.4375f,
            70.125f, 72.9375f, 70.0f, 78.6875f,
            69.9375f, 84.5f, 69.9375f, 89.875f,
            69.875f, 94.9375f, 69.875f, 99.25f,
            69.75f, 103.0625f, 69.75f, 105.8125f,
            69.6875f, 107.9375f, 69.4375f, 109.1875f,
            67.8125f, 109.625f, 63.875f, 107f,
            59.3125f, 103.625f, 56.6875f, 101.625f,
            53.8125f, 99.3125f, 51.125f, 96.5625f,
            48.125f, 93.625f
    };

    float[] mMaoPenPathPress2 = {
            0.60546875f, 0.6484375f, 0.671875f, 0.6953125f,
            0.7109375f, 0.72265625f, 0.734375f, 0.75390625f,
            0.7578125f, 0.7578125f, 0.7578125f, 0.75390625f,
            0.75f, 0.7265625f, 0.6953125f, 0.65625f,
            0.62109375f, 0.5859375f, 0.55078125f, 0.515625f,
            0.48828125f, 0.47265625f, 0.46484375f, 0.46484375f,
            0.46875f, 0.5078125f, 0.45703125f, 0.34375f,
            0.109375f, 0.00390625f, 0.00390625f
    };

    float[] mMaoPenPathPoint3 = {
            31.6875f, 75.375f, 34.0625f, 71.1875f,
            38f, 67.75f, 42.9375f, 64.4375f,
            47.625f, 62.375f, 51.1875f, 62.1875f,
            52.4375f, 66.0625f, 51.0625f, 71f,
            49.8125f, 74.125f, 48.4375f, 77.5625f,
            47f, 81.1875f, 45.5f, 84.9375f,
            44.0625f, 88.625f, 42.8125f, 92.125f,
            41.75f, 95.3125f, 41.0625f, 97.9375f,
            40.4375f, 100.875f, 43.875f, 96.625f,
            48.125f, 91.1875f, 51.0625f, 87.6875f,
            54.5f, 84.1875f
    };

    float[] mMaoPenPathPress3 = {
            0.453125f, 0.5703125f, 0.72265625f, 0.78515625f,
            0.8046875f, 0.8046875f, 0.8125f, 0.8203125f, 0.82421875f,
            0.828125f, 0.828125f, 0.828125f, 0.83203125f,
            0.83203125f, 0.83203125f, 0.828125f, 0.82421875f,
            0.64453125f, 0.20703125f, 0.00390625f, 0.00390625f
    };

    float[] mMaoPenPathPoint4 = {
            82.6875f, 61.8125f, 88.75f, 57.6875f,
            91f, 56.5f, 92.875f, 55.1875f,
            94.4375f, 54.3125f, 92.8125f, 56.1875f,
            91.625f, 57.375f, 90.0625f, 58.9375f,
            88.125f, 60.6875f, 86f, 62.8125f,
            83.8125f, 64.8125f, 81.5f, 67f,
            79.1875f, 69.3125f, 76.875f, 71.5f,
            74.75f, 73.5625f, 72.875f, 75.375f,
            71.1875f, 76.9375f, 70.0f, 78.125f,
            69f, 79.0625f, 70.3125f, 79.4375f,
            71.5f, 79.4375f, 73.1875f, 79.6875f,
            75.375f, 80.125f, 78f, 80.875f,
            81.125f, 81.6875f, 84.875f, 82.6875f,
            89.1875f, 83.6875f, 93.9375f, 84.75f,
            99.375f, 85.625f, 105.0625f, 86.375f,
            110.8125f, 87.0625f, 116.75f, 87f,
            122.6875f, 86.9375f, 128.6875f, 86.375f,
            134.25f, 85.5f
    };

    float[] mMaoPenPathPress4 = {
            0.2421875f, 0.44140625f, 0.5703125f, 0.65234375f,
            0.7578125f, 0.8515625f, 0.8671875f, 0.8828125f, 0.890625f,
            0.8984375f, 0.91015625f, 0.91796875f, 0.92578125f,
            0.9296875f, 0.9375f, 0.94140625f, 0.94140625f,
            0.94140625f, 0.94140625f, 0.94140625f, 0.9453125f,
            0.953125f, 0.95703125f, 0.9609375f, 0.96484375f, 0.9609375f,
            0.9609375f, 0.953125f, 0.93359375f, 0.89453125f,
            0.828125f, 0.53125f, 0.234375f, 0.00390625f, 0.00390625f
    };

    /**
     * Sample strokes for pen 4 start here; it is the last case in initShowFont's switch.
     */
    float[] mMarkPenPathPoint1 = {
            63.375f, 19.0625f, 68.6875f, 19.5f,
            70f, 20.0625f, 71.125f, 20.9375f,
            72.1875f, 21.8125f, 73.25f, 22.8125f,
            74.5625f, 24.375f, 75.125f, 25.8125f
    };

    float[] mMarkPenPathPress1 = {
            0.58984375f, 0.6328125f, 0.66796875f, 0.6875f,
            0.6953125f, 0.68359375f, 0.5625f, 0.0625f
    };

    float[] mMarkPenPathPoint2 = {
            51.3125f, 46.1875f, 57.4375f, 43.9375f,
            59.6875f, 43.8125f, 61.8125f, 43.6875f,
            64f, 43.9375f, 65.8125f, 44.5f,
            67.5f, 45.5f, 68.625f, 46.8125f,
            69.375f, 48.6875f, 69.875f, 51.1875f,
            70.125f, 54.1875f, 70.25f, 57.875f,
            70.1875f, 62.0625f, 70f, 66.75f,
            69.75f, 71.9375f, 69.5f, 77.3125f,
            69.375f, 82.8125f, 69.25f, 88.1875f,
            69.1875f, 93.3125f, 69f, 97.9375f,
            68.8125f, 101.9375f, 68.6875f, 105.1875f,
            68.5625f, 107.8125f, 68.3125f, 109.875f,
            68.0625f, 111.125f, 66.375f, 111.5f,
            63.375f, 108.1875f, 59.5625f, 104.5f,
            55.125f, 100.5f
    };

    float[] mMarkPenPathPress2 = {
            0.64453125f, 0.703125f, 0.73046875f, 0.75390625f,
            0.76171875f, 0.7578125f, 0.75f, 0.7421875f, 0.7265625f,
            0.71484375f, 0.71484375f, 0.71484375f, 0.71484375f,
            0.7109375f, 0.70703125f, 0.69921875f, 0.6953125f, 0.69140625f,
            0.6875f, 0.6875f, 0.68359375f,
            0.68359375f, 0.68359375f, 0.6796875f, 0.67578125f,
            0.64453125f, 0.61328125f, 0.48046875f, 0.00390625f
    };

    /**
     * Third stroke for pen 4, with 14 points paired with the 14 values of mMarkPenPathPress3.
     */
    float[] mMarkPenPathPoint3 = {
            30.8125f, 76.75f, 37.5625f, 71.1875f,
            42.0625f, 68.875f, 45.6875f, 67.5625f,
            47.1875f, 70.3125f, 45.3125f, 74.1875f,
            44.125f, 76.8125f, 43.0625f, 79.8125f,
            42f, 82.8125f, 41.0625f, 86f,
            40.1875f, 88.9375f, 39.4375f, 91.6875f,
            38.375f, 96f, 37.6875f, 98.6875f
    };

    float[] mMarkPenPathPress3 = {
            0.67578125f, 0.70703125f, 0.73828125f, 0.7421875f,
            0.75f, 0.76171875f, 0.76171875f, 0.765625f,
            0.765625f, 0.765625f, 0.76953125f, 0.76953125f,
            0.75390625f, 0.5859375f
    };

    /**
     * Fourth stroke for pen 4.
     */
    float[] mMarkPenPathPoint4 = {
            87.5625f, 60.375f, 90.1875f, 59.1875f,
            92.375f, 58.1875f, 93.6875f, 57.6875f,
            94.6875f, 58.875f, 92.875f, 60.5f,
            91.5625f, 61.5625f, 89.6875f, 63f,
            87.75f, 64.5625f, 85.5f, 66.3125f,
            83.3125f, 68.1875f, 81f, 70.0625f,
            78.75f, 71.9375f, 76.4375f, 73.75f,
            74.375f, 75.375f, 72.5f, 76.6875f,
            71f, 77.75f, 70f, 78.5625f, 71.875f,
            78.75f, 73.4375f, 78.75f, 75.25f,
            78.9375f, 77.4375f, 79.4375f, 80.1875f,
            80.375f, 83.25f, 81.5625f, 87f,
            83f, 91.375f, 84.625f, 96.8125f,
            86.125f, 102.375f, 87.4375f, 108.875f,
            88.25f, 115.375f, 88.75f, 121.9375f,
            88.6875f, 128.6875f, 87.9375f
    };

    /**
     * Pressure for mMarkPenPathPoint4, rising from near 0 and falling back to near 0 at the
     * stroke's end.
     */
    float[] mMarkPenPathPress4 = {
            0.00390625f, 0.00390625f, 0.17578125f, 0.4140625f, 0.5f,
            0.57421875f, 0.6171875f, 0.6484375f, 0.671875f, 0.6875f,
            0.69921875f, 0.70703125f, 0.71484375f, 0.71875f, 0.72265625f,
            0.7265625f, 0.7265625f, 0.73046875f, 0.7421875f, 0.75390625f,
            0.765625f, 0.7734375f, 0.78125f, 0.78515625f,
            0.78125f, 0.76953125f, 0.74609375f, 0.6875f, 0.55859375f,
            0.28515625f, 0.0078125f, 0.00390625f
    };
}
