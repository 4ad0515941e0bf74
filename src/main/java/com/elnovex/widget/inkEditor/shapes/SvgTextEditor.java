/*
 * An EditText that edits the text of a TextBoxNode placed by ScaleLayout coordinates, and tracks
 * whether the edit changed anything. setShapeNode and setTextContent load a node's color, text and
 * area. reposition and transform move and size the view through its ScaleLayout.LayoutParams.
 * getTextContent writes back the text, area, per-line starts and positions, and font data read
 * from the laid-out text. Any text change or real move sets the modified flag, and a node whose
 * status is new always counts as modified.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elnovex.util.LayoutUtil;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.TextBoxNode;

public class SvgTextEditor extends EditText {
	public static final String TAG = "SvgTextEditor";
	private String mFontName;
	private boolean mModified;

	private TextBoxNode mTextNode;
	private RectF mTempRectF = new RectF();
	private Rect mTempRect = new Rect();
	public SvgTextEditor(Context context) {
		super(context, null);
	}

	public SvgTextEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SvgTextEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onTextChanged(CharSequence text, int start, int before,
			int after) {
		// setText inside setTextContent also lands here; that method clears the flag afterwards,
		// so loading content does not count as an edit.
		setModified(true);
	}
	
	
	public void setModified(boolean modified) {
		mModified = modified;
	}

	public boolean isModified() {
		return mModified || (mTextNode != null && mTextNode.mStatus == GraphicsNode.STATUS_NEW);
	}

	public void setShapeNode(TextBoxNode node) {
		// Content is loaded only for a different non-null node; passing the current node or null
		// just stores it.
		if ((node != null) && (node != mTextNode)) {
			setTextColor(node.getTextColor());
			setTextContent(node.getTextContent());
			mTextNode = node;
		}else{
			mTextNode = node;
		}
	}

	public TextBoxNode getShapeNode() {
		return mTextNode;
	}

	public void reposition(RectF rect) {
		Rect strokeBounds = mTempRect;
		rect.round(strokeBounds);
		ScaleLayout.LayoutParams param = (ScaleLayout.LayoutParams) getLayoutParams();
		// The update is skipped when there are no params or when the rounded rectangle already
		// matches, so the same rectangle never marks the editor modified.
		if ((param != null) && ((param.x != strokeBounds.left)
				|| (param.y != strokeBounds.top)
				|| (param.width != strokeBounds.width())
				|| (param.height != strokeBounds.height()))) {
			param.x = strokeBounds.left;
			param.y = strokeBounds.top;
			param.width = strokeBounds.width();
			param.height = strokeBounds.height();
			setLayoutParams(param);
			setModified(true);
		}
	}

	public void transform(Matrix matrix) {
		if(matrix != null && mTextNode != null){
			RectF bounds = mTextNode.getTextContent().mArea;
			// Maps the node's stored area through the matrix; for example, a 2x scale doubles the
			// view's placement and size.
			matrix.mapRect(mTempRectF, bounds);
			reposition(mTempRectF);
		}
	}

	public void getTextContent(TextBoxNode.TextContent content) {
		// The edit area comes from the ScaleLayout params, so the view must already have them.
		ScaleLayout.LayoutParams param = (ScaleLayout.LayoutParams) getLayoutParams();
		RectF textArea = new RectF(param.x, param.y, param.x + param.width,
				param.y + param.height);
		content.setEditArea(textArea);
		Layout layout = getLayout();
		if (layout == null) {
			Log.w(TAG,"getTextContent(): getLayout() return null,");
			if (layout == null) {
				return;
			}
		}
		content.mContent = layout.getText().toString();
		content.mSpacingMult = layout.getSpacingMultiplier();
		content.mSpacingAdd = layout.getSpacingAdd();

		int lines = layout.getLineCount();
		int[] lineStarts = new int[lines];
		float[] lineLeftBotoms = new float[lines * 2];
		content.mLinesStart = lineStarts;
		content.mLinesLeftBottom = lineLeftBotoms ;

		// For empty text, the line arrays stay zero-filled and the font fields keep their previous
		// values.
		if (content.mContent.length() == 0) {
			return;
		}

		// Line left and baseline are relative to the layout; adding the param offsets stores x at
		// index 2i and baseline y at 2i+1, in the same space as the edit area.
		float dx = param.x;
		float dy = param.y;
		for (int i = 0; i < lines; i++) {
			lineStarts[i] = layout.getLineStart(i);
			lineLeftBotoms[2 * i] = dx + layout.getLineLeft(i);
			lineLeftBotoms[2 * i + 1] = dy + layout.getLineBaseline(i);
		}
		content.mFontFamily = mFontName;
		content.mFontSize = (int) getTextSize();
		int style = 0;
		
		Typeface font = getTypeface();
		if (font!=null) {
			style = getTypeface().getStyle();
		}
		
		TextPaint paint = getPaint();
		// fake bold and skew stand for bold and italic styles
		if (paint.isFakeBoldText()){
			style |= 1;
		}
		if (paint.getTextSkewX()!=0) {
			style |= 2;
		}
		content.mFontStyle = style;
	}

	public Path getTextOutline() {
		Layout l = getLayout();
		String pureText = l.getText().toString();
		pureText = pureText.replaceAll("\n", "\r");
		ScaleLayout.LayoutParams param = (ScaleLayout.LayoutParams) getLayoutParams();
		float x = param.x;
		float y = param.y;
		float height = getHeight() - 20.0F + 8.0F;
		int h = (int) height;
		return LayoutUtil.getTextOutline(l, x, y, h);
	}

	public void setTextContent(TextBoxNode.TextContent content) {
		// The area is placed before the text is set, and the flag is cleared last so that loading
		// leaves the editor unmodified.
		reposition(content.mArea);
		this.setText(content.mContent);
		setModified(false);
	}
}
