/*
 * Holds paragraph layout settings: text paint, line spacing, layout size, baseline shift, input
 * baselines and stroke width. makeLayout applies them to build a dynamic or static layout, first
 * pushing shift and input attributes into a ParagraphEditable. Line height is measured lazily from
 * a one-space layout and cached until text size, typeface or spacing changes.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.elnovex.pennable.enote.content.EnoteAttributes;
import com.elnovex.util.DynamicLayout;

public class ParagraphsAttributes implements EnoteAttributes {
	/**
	 * A static one-space editable shared by all instances and used only to measure line height.
	 */
	private static final ParagraphEditable CONST_PEDITABLE = new ParagraphEditable(" ");
	
	public static final float DEFAULT_STROKE_WIDTH = 3.0f;
	
	float mSpaceAdd = 0f;
	float mSpaceMul = 1f;
	int mLinebaseShift = 0;
	int mLayoutWidth = 0;
	int mLayoutHeight = 0;
	float mInputTopBaseline = 0;
	float mInputBottomBaseline = 0;
	float mStrokeWidth = DEFAULT_STROKE_WIDTH; 
	
	/**
	 * The constructor sets the text size to 30.
	 */
	TextPaint mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
	
	private float lineHeight = 0;
	/**
	 * True means lineHeight is stale. Only the text size, typeface and spacing setters set it, so
	 * changing the shift or layout width alone keeps the cached value.
	 */
	private boolean lineHeightChange = true;
	
	public ParagraphsAttributes() {
		mTextPaint.setTextSize(30);
	}
	
	public TextPaint getTextPaint() {
		return mTextPaint;
	}
	
	public float getLineHeight() {
		if (lineHeightChange) {
			CONST_PEDITABLE.setLinebaseShift(mLinebaseShift);
			Layout layout = new StaticLayout(CONST_PEDITABLE, 
					mTextPaint, 
					mLayoutWidth, 
					Layout.Alignment.ALIGN_NORMAL, 
					mSpaceMul, 
					mSpaceAdd, 
					true);
			lineHeight = layout.getLineBottom(0);
			lineHeightChange = false;
		}
		
		return lineHeight;
	}
	
	/**
	 * Copies the paint's settings into this instance's own TextPaint instead of sharing the
	 * object. It also copies the cached line height and its flag, but not mStrokeWidth.
	 */
	public void set(ParagraphsAttributes attr) {
		mSpaceAdd = attr.mSpaceAdd;
		mSpaceMul = attr.mSpaceMul;
		mLinebaseShift = attr.mLinebaseShift;
		mLayoutWidth = attr.mLayoutWidth;
		mLayoutHeight = attr.mLayoutHeight;
		mInputTopBaseline = attr.mInputTopBaseline;
		mInputBottomBaseline = attr.mInputBottomBaseline;
		mTextPaint.set(attr.mTextPaint);
		lineHeight = attr.lineHeight;
		lineHeightChange = attr.lineHeightChange;
	}
	

	@Override
	public void setLayoutSize(int width, int height) {
		mLayoutWidth = width;
		mLayoutHeight = height;
	}

	@Override
	public int getLayoutWidth() {
		return mLayoutWidth;
	}

	@Override
	public int getLayoutHeight() {
		return mLayoutHeight;
	}

	@Override
	public void setDefaultTextSize(float textSize) {
		mTextPaint.setTextSize(textSize);
		
		lineHeightChange = true;
	}

	@Override
	public float getDefaultTextSize() {
		return mTextPaint.getTextSize();
	}

	@Override
	public void setTypeface(Typeface tf) {
		mTextPaint.setTypeface(tf);
		
		lineHeightChange = true;
	}

	@Override
	public Typeface getTypeface() {
		return mTextPaint.getTypeface();
	}

	@Override
	public void setLineSpaceing(float mul, float add) {
		mSpaceAdd = add;
		mSpaceMul = mul;
		
		lineHeightChange = true;
	}

	@Override
	public float getLineSpaceingMul() {
		return mSpaceMul;
	}

	@Override
	public float getLineSpaceingAdd() {
		return mSpaceAdd;
	}

	@Override
	public void setLinebaseShift(int shift) {
		mLinebaseShift = shift;
	}
	
	@Override
	public float getLineBaseShift() {
		return mLinebaseShift;
	}

	@Override
	public void setInputBaseline(float topBaseLine, float bottomBaseLine) {
		mInputTopBaseline = topBaseLine;
		mInputBottomBaseline = bottomBaseLine;
	}
	
	public float getInputTopBaseline() {
		return mInputTopBaseline;
	}
	
	public float getInputBottomBaseline() {
		return mInputBottomBaseline;
	}
	
	public float getStrokeWidth(){
		return mStrokeWidth;
	}
	
	public void setStrokeWidth(float width){
		this.mStrokeWidth = width;
	}

	/**
	 * Returns null while the layout width is not positive. For a ParagraphEditable it first pushes
	 * the shift, input baselines, current line height and stroke width. dynamic chooses the
	 * DynamicLayout wrapper, otherwise the util StaticLayout wrapper, and both use ALIGN_NORMAL
	 * with include-padding on.
	 */
	Layout makeLayout(CharSequence editable, boolean dynamic, int mode) {
		if (mLayoutWidth <= 0) {
			return null;
		}
		
		if (editable  instanceof ParagraphEditable) {
			ParagraphEditable pe = ((ParagraphEditable) editable);
			pe.setLinebaseShift(mLinebaseShift);
			pe.setInputAttribute(mInputTopBaseline, mInputBottomBaseline, 
					getLineHeight(),mStrokeWidth);
		}
		if (dynamic) {
			return new DynamicLayout(editable, 
					mTextPaint, 
					mLayoutWidth, 
					Layout.Alignment.ALIGN_NORMAL, 
					mSpaceMul, 
					mSpaceAdd, 
					true).getLayout();
		} else {
			return new com.elnovex.util.StaticLayout(editable, 
					mTextPaint, 
					mLayoutWidth, 
					Layout.Alignment.ALIGN_NORMAL, 
					mSpaceMul, 
					mSpaceAdd, 
					true).getLayout();
		}
	}
	
}
