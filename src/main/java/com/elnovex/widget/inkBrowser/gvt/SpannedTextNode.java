/*
 * A graphics node for one SpannedText that is laid out by its parent TextLayerNode. The layer
 * supplies font size, width, spacing and the text origin, LayoutUtil builds the Layout, and the
 * node caches primitive bounds shifted by the layer's text left/top. Painting translates the
 * canvas to those bounds plus the layer's ascent, and the outline is a lazily rebuilt rectangle.
 * The node also reports start and end points, per-character rectangles and a layout of the text
 * with DEL characters removed, and compares nodes by their bounds.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

import com.elnovex.eink.util.Helper;
import com.elnovex.util.LayoutUtil;

public class SpannedTextNode extends GraphicsNode implements Comparable<SpannedTextNode> {
	private static final int DIRTY_PRIMITIVE_BOUNDS = 0x00000004;
	private static final int DIRTY_OUTLINE = 0x00000008;
	private static final int DIRTY_MASK = 0x0000000c;
	private Layout mLayout = null;
	private Path mOutline;
	private RectF mPrimitiveBounds = new RectF();
	private SpannedText mText = null;
	private float mLeftPadding = 0;
	private float mTopPadding = 0;
	
	public void setSpanText(SpannedText text) {
		mText = text;

		// The layout is rebuilt only when the parent is already a TextLayerNode; otherwise it
		// waits for updateLayout(layer).
		updateLayout();
	}

	public SpannedText getSpannedText() {
		return mText;
	}

	private void updateLayout() {
		GraphicsNode p = getParent();

		if (p instanceof TextLayerNode) {
			updateLayout((TextLayerNode)p);
		}
	}
	
	void updateLayout(TextLayerNode layer) {
		// A null layer or null text keeps the previous layout.
		if (layer != null && mText != null) {
			Layout layout = LayoutUtil.makeLayout(mText, 
					layer.getFontSize(),
					layer.getTextWidth(), 
					layer.getSpacingMult(),
					layer.getSpacingAdd(),
					false);
			setLayout(layer, layout);
		}
	}
	
	private void setLayout(TextLayerNode layer, Layout layout) {
		mLayout = layout;
		// setTextBound yields bounds relative to the text origin, which are then shifted by the
		// layer's padding.
		setTextBound(mLayout, mPrimitiveBounds); 

		mLeftPadding = layer.getTextLeft();
		mTopPadding = layer.getTextTop();
		
		float left = mLeftPadding + mPrimitiveBounds.left;
		float top = mTopPadding + mPrimitiveBounds.top;
		
		mPrimitiveBounds.set(left, top, 
				left + mPrimitiveBounds.width(),
				top + mPrimitiveBounds.height());
		// Also marks the primitive-bounds and outline bits, so getOutline rebuilds its rectangle.
		invalidateGlobleCache();
		invalidateGeometryCache();
		fireAttrChangedEvent(65536);		
	}
	

	public Layout getLayout() {
		return mLayout;
	}

	public Layout getSavingLayout() {
		if (mLayout == null) {
			return null;
		}
		
    	SpannedText saveText = mText.trim();
    	Layout saveLayout = mLayout;
    	// trim returns the same instance when there are no DEL characters, so a new layout is
    	// built only when text was removed, using the same paint, width and spacing.
    	if(saveText != mText)
    	{
    		saveLayout = new StaticLayout(saveText,
    				mLayout.getPaint(),
    				mLayout.getWidth(),
    				Layout.Alignment.ALIGN_NORMAL,
    				mLayout.getSpacingMultiplier(),
    				mLayout.getSpacingAdd(),
    				false);
    	}
		return saveLayout;
	}

	public float getLineCount() {
		return mLayout == null ? 0 : mLayout.getLineCount();
	}

	public float getLineHeight(int line) {
		return mLayout == null ? 0 : 
				mLayout.getLineBottom(line) - 
				mLayout.getLineTop(line);
	}
	
	@Override
	public int getNodeType() {
		return TYPE_SPANNED_TEXT;
	}

	public RectF getTextArea(int index) {
		if(mLayout != null){
			int line = mLayout.getLineForOffset(index);
			// The character's horizontal extent is the offset of the next position minus this one,
			// shifted by the left padding.
			float left = mLayout.getPrimaryHorizontal(index) + mLeftPadding;
			float right = mLayout.getPrimaryHorizontal(index+1) + mLeftPadding;
			
			RectF r = getPrimitiveBounds(); 
			float top = r.top + mLayout.getLineTop(line);
			float bottom = r.top + mLayout.getLineBottom(line);
			// When the next position is not to the right (for example it wraps to the next line),
			// the width falls back to the text size.
			if (left < right) {
				return new RectF(left, top, right, bottom);
			}
			else {
				return new RectF(left, top, 
						left + mLayout.getPaint().getTextSize(), bottom);
			}
		}
		return null;
	}
	
	@Override
	protected void primitivePaint(Canvas canvas) {
		if (mLayout != null) {
			// Save and restoreToCount undo the translation even when nested saves occur.
			int t = canvas.save();
			float ascent = getAscent();
			// Only the padding shifts x, because the first-line indent comes from the left/top
			// span's leading margin.
			canvas.translate(mLeftPadding, mPrimitiveBounds.top+ascent);
	
			(mLayout).draw(canvas);
			
			canvas.restoreToCount(t);
		}
	}

	public float getAscent() {
		// Assumes the parent is a TextLayerNode or null; any other parent type causes a
		// ClassCastException.
		TextLayerNode tln = (TextLayerNode)getParent();
		if (tln!=null){
			return tln.getAscent();
		}
		return 0;
	}
	
	@Override
	public RectF getPrimitiveBounds() {	
		// Null until a layout has been built.
		if (mLayout == null) {
			return null;
		}

		return mPrimitiveBounds;
	}
	
	

	@Override
	public RectF getGeometryBounds() {
		return getPrimitiveBounds();
	}

	@Override
	public Path getOutline() {
        if ((mDirtyFlags&DIRTY_OUTLINE) != 0) {
            RectF bound = getPrimitiveBounds(); 
            
            // Width and height are truncated, so a 100.7 wide bound gives a 100 wide outline.
            int width = (int)bound.width();
            int height = (int)bound.height();
            
            if (mOutline == null) {
                mOutline = new Path();
            } else {
                mOutline.rewind();
            }
            mOutline.addRect(bound.left, 
            		bound.top, 
            		bound.left + width,
            		bound.top + height, 
            		Path.Direction.CW);
            
            mDirtyFlags &= ~DIRTY_OUTLINE;
        }
        return mOutline;
	}

	@Override
	protected void invalidateGlobleCache() {
		super.invalidateGlobleCache();
		mDirtyFlags |= DIRTY_MASK;
	}

	@Override
	public int compareTo(SpannedTextNode another) {
        RectF r1 = getPrimitiveBounds(); 
        RectF r2 = another.getPrimitiveBounds(); 
        return Helper.compareTo(r1, r2, 3.1f);
	}
	
	public PointF getTextEndLeftBottom() {
		Layout layout = mLayout;

		if (layout != null) {
			PointF p = LayoutUtil.getTextEnd(layout);

			PointF leftop = getLeftTop();

			// A single line is shifted by the start left as well as the padding; on later lines
			// only the padding applies, because the indent affects the first line alone.
			int count = layout.getLineCount();
			if (count == 1) {
				p.x += leftop.x;
			}
			else {
				p.x += mLeftPadding;
			}
			p.y += leftop.y;

			return p;
		}
		return null;
	}

	public PointF getTextStartLeftBottom() {
		SpannedText text = mText;
		Layout layout = mLayout;
		if (text != null && layout != null) {
			PointF p = new PointF();

			p.x = mLeftPadding + text.getStartLeft();
			// Uses the bottom of the first line, so the point is the baseline-side corner of the
			// start.
			p.y = mTopPadding + text.getStartTop() + layout.getLineBottom(0);

			return p;
		}
		return null;
	}

	public PointF getLeftTop() {
		SpannedText text = mText;
		if (text != null) {
			PointF p = new PointF();

			p.x = mLeftPadding + text.getStartLeft();
			p.y = mTopPadding + text.getStartTop();

			return p;
		}
		return null;
	}

	public static void setTextBound(Layout layout, RectF bounds) {
		float width = layout.getWidth();
		float height = layout.getHeight();

		int lineCount = layout.getLineCount();

		float left = 0;
		float top = 0;

		// The layout's text must be a SpannedText, since its start position is read from it.
		SpannedText text = (SpannedText) layout.getText();
		top = text.getStartTop();

		// A single line starts at the start left and is only as wide as its text; wrapped text
		// starts at 0 and spans the full layout width.
		if (lineCount == 1) {
			left = text.getStartLeft();
			width = Layout.getDesiredWidth(text, layout.getPaint());
		}
		bounds.set(left, top, left + width, top + height);
	}
}
