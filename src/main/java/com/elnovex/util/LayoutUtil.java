/*
 * Text-layout helpers built around one shared Paint and FontMetrics. Line height comes from font
 * metrics with fixed spacing, and getTextSize searches for the text size whose line height matches
 * a target. The other methods build a Layout, trace its glyphs into a Path, and map Layout
 * geometry to character offsets or end points. getLineHeight and getTextSize write into the static
 * s_Paint and s_fm, so each call changes the text size and metrics they hold.
 */
package com.elnovex.util;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.Layout;
import android.text.TextPaint;

/**
 * 排版使用的工具类
 */
 public class LayoutUtil {
    public static final char DUMP_CHARACTER = '\u007f';
    public static final float DEFAULT_SPACEING_MULT = 1.3F;
    public static final float DEFAULT_SPACEING_ADD = 3F;
    public static final float TOLERATE = 0.01F;
    
    private static final float MIN_TEXT_SIZE = 1.0F; // 最小文字高度
    private static final float MAX_TEXT_SIZE = 1000.0F; // 最大文字高度
    private static final Paint s_Paint = new Paint();
    private static Paint.FontMetrics s_fm = new Paint.FontMetrics();

    static {
    	// The shared paint gets the same typeface that makeLayout applies, so heights measured
    	// here match layouts built there.
    	s_Paint.setTypeface(TypefaceUtils.getTypefaceFZKT());
    }
 
    /**
     * Sets the size on the shared s_Paint before measuring, so the paint keeps this text size
     * after the call.
     */
    public static float getLineHeight(float textSize) {
        s_Paint.setTextSize(textSize);
        return getLineHeight(s_Paint);
    }
    
    /**
     * Line height is the ascent-to-descent span times 1.3 plus 3; for example ascent -28 and
     * descent 7 give 35 * 1.3 + 3 = 48.5. The metrics are written into the shared s_fm.
     */
    public static float getLineHeight(Paint paint) {
        paint.getFontMetrics(s_fm);
        return (s_fm.descent - s_fm.ascent) * DEFAULT_SPACEING_MULT + DEFAULT_SPACEING_ADD;
    }

    /**
     * 根据给定的行高算出字体大小
     * @param lineHeight 给定的行高值
     * @return 字体大小
     */
    public static float getTextSize(float lineHeight) {
        // Bisection bounds: l starts at 1, r at the target line height, and the first guess is 30
        // whatever the target.
        float r = lineHeight;
        float l = MIN_TEXT_SIZE;
        float textSize = 30F;
        float height = 0;
        if(lineHeight > MAX_TEXT_SIZE) {
            throw new RuntimeException("to large LineHeight");
        }
        // <4 的大小没有作用, 会导致死循环
        // 应该在外部就判断这个, 这里添加这个保护功能
        if(lineHeight < 4) {
            throw new RuntimeException("to small LineHeight");
        }
        while (true) {
            s_Paint.setTextSize(textSize);
            height = getLineHeight(s_Paint);
            float des = lineHeight - height;
            // Exits when it is within ±0.01 of the target, or when the size can no longer change.
            if (des >= -TOLERATE && des <= TOLERATE) {
                break;
            }
            float prevTextSize = textSize;
            // A line that is too short makes the current size the lower bound and moves halfway
            // toward r; otherwise it becomes the upper bound and moves halfway toward l. With
            // target 20, size 30 gives a taller line, so r becomes 30 and the next guess is 15.5.
            if(des > TOLERATE) {
                l = textSize;
                textSize = (r + textSize) / 2;
            } else {
                r = textSize;
                textSize = (l + textSize) / 2;
            }
            // Once the float midpoint equals the previous guess the interval cannot shrink, so the
            // loop ends even if the tolerance was never met and returns the closest size reached.
            if (textSize == prevTextSize) {
                break;
            }
        }
        return textSize;
    }

    /**
     * Integer.MAX_VALUE as the limit means no line is left out.
     */
    public static Path getTextOutline(Layout layout, float l, float t) {
        return getTextOutline(layout, l, t, Integer.MAX_VALUE);
    }

    /**
     * 给layout生成outline
     * @param maxHeight 最大的所处理的高度值(全局坐标系)
     */
    public static Path getTextOutline(Layout layout, float l, float t, int maxHeight) {
        int nLineCount = layout.getLineCount();
        Path outlinePath = new Path();
        Path linePath = new Path();
        Paint paint = layout.getPaint();
        String text = layout.getText().toString();
        for(int i = 0; i < nLineCount; i++) {
            int height = layout.getLineBaseline(i);
            // Lines are visited top-down, so the first baseline past maxHeight ends the loop; the
            // limit is compared with the layout's own baseline, without adding t.
            if(height > maxHeight) break;
            // Each line's glyphs are placed at l plus the line's left edge and at t plus its
            // baseline, then appended to the combined path.
            paint.getTextPath(text, layout.getLineStart(i), layout.getLineEnd(i), 
                    l + layout.getLineLeft(i), t + layout.getLineBaseline(i), linePath);
            outlinePath.addPath(linePath);
        }
        return outlinePath;
    }

    /**
     * 根据给出的文字大小, 绘制最大宽度和Spacing值创建一个Layout
     * @param expand 为true时创建DynamicLayout, 否则创建StaticLayout
     */
    public static Layout makeLayout(CharSequence text, float textSize, int wrapWidth,
                                    float spacingmult, float spacingadd, boolean expand) {
        TextPaint paint = new TextPaint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(TypefaceUtils.getTypefaceFZKT());
        paint.setTextSize(textSize);
        Layout lay;
        // Both branches get the same paint, wrap width, normal alignment and spacing; expand only
        // picks the layout class.
        if (expand)
            lay = new DynamicLayout(text, paint, wrapWidth, Layout.Alignment.ALIGN_NORMAL,
                                    spacingmult, spacingadd, false).getLayout();
        else
            lay = new StaticLayout(text, paint, wrapWidth, Layout.Alignment.ALIGN_NORMAL,
                                   spacingmult, spacingadd, false).getLayout();
        return lay;
    }
    
    /**
     * 返回文本的最后的位置
     */
    public static PointF getTextEnd(Layout layout) {
        PointF p = new PointF();
        int lineCount = layout.getLineCount();
        // Reads the last line, so the layout needs at least one line; y is that line's bottom and
        // x the measured width of the text from its start to the end of the text.
        p.y = layout.getLineBottom(lineCount-1);
        int start = layout.getLineStart(lineCount-1);
        CharSequence text = layout.getText();
        p.x = Layout.getDesiredWidth(text, start, text.length(), layout.getPaint());
        return p;
    }
    
    public static int getOffset(Layout layout,
	    			float x, float y, boolean nearest) {
		if(layout == null) return -1;
		
		float lineBottom = layout.getLineBottom(layout.getLineCount() - 1);
		// Without nearest, a point below the last line gives -1; with nearest it is still mapped
		// to a line.
		if(!nearest && y > lineBottom) return -1;
		
		int line = layout.getLineForVertical((int)y);
        // endOffset is the line's last character, not the offset after it, so it is the highest
        // value returned for this line.
        int endOffset = layout.getLineEnd(line) - 1;
        int startOffset = layout.getLineStart(line);
        
        float line_width = layout.getLineWidth(line);
        float left = layout.getPrimaryHorizontal(startOffset);
        float right = left + line_width;
        if(!nearest && (right < x || left > x)) return -1;

        if(right < x) {
        	return endOffset;
        } else if(left > x) {
        	return startOffset;
        }
        if (endOffset == startOffset) {
            return startOffset;
        }
        int l = startOffset;
        int r = endOffset;
        // Finds the first character whose right edge, the position of the next offset, is at or
        // past x; the last character uses the line's right. With edges 10, 20, 30, 40 for offsets
        // 0 to 3 and x = 15, mid 1 gives 20 so r = 1, then mid 0 gives 10 so l = 1, returning 1.
        while (l < r && l < endOffset) {
            int mid = (l + r) / 2;
            float token = mid >= endOffset? right : layout.getPrimaryHorizontal(mid+1);
            if (token < x) {
            	l = mid + 1;
            } else {
            	r = mid;
            }
        }
        return l;
    }
}
