/*
 * Text shape node for a graphics tree. TextNode holds a TextContent with the string, a flat
 * candidate-character string with one candidate count per content character, the line layout (line
 * start offsets plus left-bottom points relative to the edit area) and the font parameters.
 * TextContent edits keep the candidate data aligned with the content and drop the cached character
 * widths, so the next geometry query re-measures each line with one shared Paint. It then maps
 * between points, offsets, rectangles and glyph paths. After the first assignment, setTextContent
 * compares the incoming content field by field and fires one attribute event per difference, while
 * the node's outline and global edit area are rebuilt lazily from dirty bits.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;

import com.elnovex.eink.util.Helper;
import com.elnovex.util.TypefaceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TextNode extends ShapeNode {
    /**
     * Dirty bits: invalidateGlobleCache sets all of DIRTY_MASK; getOutline and getGlobalEditArea
     * each clear their own bit after rebuilding.
     */
    final static int DIRTY_GLOBAL_EDIT_AREA = 1 << 0;
    private static final int DIRTY_PRIMITIVE_BOUNDS = 1 << 2;
    private static final int DIRTY_OUTLINE = 1 << 3;
    private static final int DIRTY_MASK = 
        DIRTY_GLOBAL_EDIT_AREA |
        DIRTY_PRIMITIVE_BOUNDS |
        DIRTY_OUTLINE;
    
    /**
     * setEditArea extends the edit area's right or bottom edge so neither side is smaller than
     * this.
     */
    public static final float MIN_SIZE = 16.0f;

    /**
     * Keeps mCandidateTextLength at one entry per content character, and the candidates for
     * character i start at the sum of the entries before i. replaceText, through
     * adjustCandidateData, also makes the entries sum to the candidate string's length.
     */
    public static class TextContent implements Cloneable {
        public static final float DEFAULT_FONT_SIZE = 25.0f;
        public static final int DEFAULT_FONT_STYLE = 0;
        public static final float INVALIDE_SPACING = 888.0f;
        /**
         * With the defaults, line height = 25 * 1.3 + 3 = 35.5.
         */
        public static final float DEFAULT_SPACE_MULT = 1.3f;
        public static final float DEFAULT_SPACE_ADD = 3.0f;
        public static final float DEFAULT_FONT_ASCENT = 0;
        
        public String mFontFamily;
        public float mFontSize = DEFAULT_FONT_SIZE;
        public int mFontStyle = DEFAULT_FONT_STYLE;
        public float mSpacingMult = DEFAULT_SPACE_MULT;
        public float mSpacingAdd = DEFAULT_SPACE_ADD;
        /**
         * Line starts must ascend for getLine. mLinesLeftBottom holds an x,y pair per line (index
         * 2i and 2i+1), relative to mArea's top-left, with y at the line's bottom.
         */
        public int[] mLinesStart = new int[] {};
        public float[] mLinesLeftBottom = new float[] {};
        /**
         * Added to the font size to place the glyph baseline when building outline paths.
         */
        public float mAscent = DEFAULT_FONT_ASCENT;
        
        private StringBuilder mContent;

        private StringBuilder mCandidateText = null;
        /**
         * Entry i is how many candidate characters belong to content character i; zero means it
         * has none.
         */
        private List<Byte> mCandidateTextLength = new ArrayList<Byte>();

        public RectF mArea;

        /**
         * The typeface goes onto the static Paint, so it applies to every TextContent that uses
         * getPaint.
         */
        public TextContent() {
            Typeface typeface = TypefaceUtils.getTypefaceFZKT();
            if (typeface != null) {
                s_paint.setTypeface(typeface);
            }
        }

        public String getContent() {
            if (mContent == null) {
                return null;
            }
            return mContent.toString();
        }

        public String getCandidateText() {
            if (mCandidateText == null) {
                return null;
            }
            return mCandidateText.toString();
        }

        public byte[] getCandidateTextLenghts() {
            byte[] ret = new byte[mCandidateTextLength.size()];
            for (int i = 0; i < ret.length; ++i) {
            	ret[i] = mCandidateTextLength.get(i);
            }
            return ret;
        }

        /**
         * Returns the live list, not a copy; mergeValue appends to the list of its clone through
         * this.
         */
        List<Byte> getCandidateTextLengthList() {
            return mCandidateTextLength;
        }

        /**
         * A point inside mArea is still rejected if it lies left of the first character and not
         * below the first line's bottom, or right of the end position and no higher than one line
         * height above the last line's bottom. Both left-bottom lookups return null when there is
         * no content.
         */
        public boolean contains(PointF p) {
            if (mArea.contains(p.x, p.y)) {
                PointF leftBottom = getStartCharLeftBottom();
                if ((p.x < leftBottom.x) && (p.y <= leftBottom.y)) {
                    return false;
                }
                leftBottom = getEndCharLeftBottom();
                if ((p.x > leftBottom.x) && (p.y >= leftBottom.y - getLineHeight())) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Any content change clears the width cache. A null or empty string clears the content and
         * the candidate text; otherwise the length list is padded or cut to one entry per
         * character.
         */
        public void setContent(String content, String candidates, List<Byte> lengths) {
        	mCharWidths = null;
        	
            if ((content == null) || (content.length() == 0)) {
                mContent = null;
                mCandidateText = null;
            } else {
                mContent = new StringBuilder(content);
                
                if (candidates == null) {
                	candidates = "";
                }
                // adjustLengthAt may change the caller's list in place and keeps that same list.
                List<Byte> items = adjustLengthAt(lengths, content.length());

                mCandidateText = new StringBuilder(candidates);
                mCandidateTextLength = items;
            }
        }

        /**
         * Sums the counts before offset, which gives where its candidates begin. Example: counts
         * [2,0,3], offset 2 gives 2; offset 3 gives 5. Offset must not exceed the list size.
         */
        private int getCandidateStartOffset(int offset) {
            int id = 0;
            for (int i = 0; i < offset; ++i) {
            	id += mCandidateTextLength.get(i);
            }
            return id;
        }

        /**
         * A start at or past the end turns into an append, and end is then ignored. Otherwise the
         * content range [start,end) is replaced, and so are the matching candidate characters and
         * count entries.
         */
        public void replaceText(int start, int end, String text, String candidates, List<Byte> lengths) {
        	if (start > end) {
        		return;
        	}
            int length = (mContent == null) ? 0 : mContent.length();
            if (start >= length) {
            	appendText(text, candidates, lengths);
            	return;
            }
            mContent.replace(start, end, text);
            
            if (candidates == null) {
                candidates = "";
            }
            // Both candidate offsets are read from the count list before its entries are removed
            // below; reversing the order would shift the candidate range.
            int candidateStart = getCandidateStartOffset(start);
            int candidateEnd = getCandidateStartOffset(end);
            mCandidateText.replace(candidateStart, candidateEnd, candidates);   
            
            // Removing at the same index end-start times works because each removal shifts the
            // next entry down into that index.
            for (int i = start; i < end; ++i) {
                mCandidateTextLength.remove(start);
            }
            lengths =adjustLengthAt(lengths, text.length());
            mCandidateTextLength.addAll(start, lengths);	// 将text数据对应的lengths插入到text起始位置正前方
            adjustCandidateData();
            
            mCharWidths = null;
        }

        /**
         * Trims whichever side is larger. Example: counts [2,3] sum to 5 with 3 candidate
         * characters, so r = 2; the last entry 3 is at least 2 and becomes 1, giving [2,1]. If the
         * counts sum to less than the text, the candidate characters past that sum are deleted.
         */
        private void adjustCandidateData() {
        	// 1. 计算候选字符数据的有效长度
        	int totalLen = 0;
        	for (int i = 0; i < mCandidateTextLength.size(); ++i) {
        		totalLen += mCandidateTextLength.get(i);
        	}
            int len = mCandidateText.length();
            // 2. 让候选长度表中的数据和长度总和和候选字符个数取得一致
        	if (totalLen == len) {
        	}
            else if (totalLen > len) {
            	int r = totalLen - len;
            	for (int i = mCandidateTextLength.size() - 1; i >= 0; --i) {
            		int w = mCandidateTextLength.get(i);
            		if (r <= w) {
            			mCandidateTextLength.set(i, (byte) (w - r));
            			break;
            		}
            		else {
                		mCandidateTextLength.set(i, (byte) 0);
            			r -= w;
            		}
            	}
            } else {
                mCandidateText.replace(totalLen, len, "");
            }
        }
        
        /**
         * A null list becomes len zeros. Otherwise zeros are added or tail entries removed until
         * the size is len. Example: [1,2,3] with len 1 has index 1 removed twice, giving [1].
         */
        private List<Byte> adjustLengthAt(List<Byte> items, int len) {
            if (items == null) {
                // 构造一个
            	items = new ArrayList<Byte>(len);
                for (int i = 0; i < len; ++i) {
                	items.add((byte) 0);
                }
                return items;
            }
        	
            int r = len - items.size();
            if (r > 0) {
            	for (int i = 0; i < r; ++i) {
                	items.add((byte)0);
            	}
            	return items;
            }
            else if (r < 0) {
            	r = -r;
            	for (int i = 0; i < r; ++i) {
                	items.remove(len);
            	}
            	return items;
            }
            else {
            	return items;
            }
        }
        
        /**
         * Empty text does nothing, and into empty content the append becomes setContent.
         * Candidates are only appended when non-null, but counts are always added, padded to the
         * text's length.
         */
        public void appendText(String text, String candidates, List<Byte> lengths) {
            if ((text == null) || (text.length() == 0)) {
                return;
            }
            if (mContent == null) {
                setContent(text, candidates, lengths);
                return;
            }
            mContent.append(text);
            if (candidates != null) {
	            mCandidateText.append(candidates);	
            }
            
            lengths = adjustLengthAt(lengths, text.length());
            mCandidateTextLength.addAll(lengths);
            mCharWidths = null;
        }

        /**
         * An insert is a replace of the empty range [start,start).
         */
        public void insertText(int start, String text, String candidates, List<Byte> lengths) {
            if ((text == null) || (text.length() == 0)) {
                return;
            }
        	replaceText(start, start, text, candidates, lengths);
        }

        /**
         * Builds a new TextContent, leaving this one and 'to' as they were: the clone's own count
         * list takes 'to''s counts appended, and setContent then fits it to the joined content.
         */
        public TextContent mergeValue(TextContent to) {
            TextContent tc = this.clone();

            String newValue = tc.getContent() + to.getContent();
            String newCandiateValue = tc.getCandidateText() + to.getCandidateText();

            List<Byte> newLengths = tc.getCandidateTextLengthList();
            newLengths.addAll(to.getCandidateTextLengthList());
            tc.setContent(newValue, newCandiateValue, newLengths);
            tc.mCharWidths = null;
            return tc;
        }

        /**
         * Returns a fresh array of the candidates for the character at offset, with the current
         * character swapped to index 0 if it is among them. Example: char 'b' with candidates
         * "abc" gives "bac". It returns null when the count is zero or the offset is past the
         * list.
         */
        public char[] getCandidate(int offset) {
            if ((mCandidateText == null) || (mCandidateTextLength == null)) {
                return null;
            }
        	
            if (offset < mCandidateTextLength.size()) {
                int start = getCandidateStartOffset(offset);
                if (start != -1) {
                	int len = mCandidateTextLength.get(offset);
                	if (len > 0) {
	                    String ret = mCandidateText.substring(start, start + len);
	                    char[] candidate = ret.toCharArray();
	                    
	                    char cur = mContent.charAt(offset);
	                    for (int i = 0; i < candidate.length; ++i) {
	                        if (cur == candidate[i]) {
	                            char c = candidate[i];
	                            candidate[i] = candidate[0];
	                            candidate[0] = c;
	                            break;
	                        }
	                    }
	                    return candidate;
                	}
                }
            }
            return null;
        }

        /**
         * Only the content character changes. getCandidate rebuilds its order on each call and
         * moves the current character to the front, so a selected value then comes first.
         */
        public void selectCandidate(int offset, char value) {
            mContent.setCharAt(offset, value);
            char[] cdts = getCandidate(offset);
            int index = -1;
            if (cdts != null) {
                for (int i = 0; i < cdts.length; i++) {
                    if (value == cdts[i]) {
                        index = i;
                        break;
                    }
                }
            }
            if (index != -1) {
                char c = cdts[0];
                cdts[0] = value;
                cdts[index] = c;
            }
            
            mCharWidths = null;
        }
        
        /**
         * Copies the rectangle rather than keeping the caller's, enforces MIN_SIZE on both sides,
         * and drops the cached outline path.
         */
        public void setEditArea(RectF rect) {
            if (mArea == null) {
                mArea = new RectF(rect);
            } else {
                mArea.set(rect);
            }
            if (mArea.width() < MIN_SIZE) {
                mArea.right = mArea.left + MIN_SIZE;
            }
            if (mArea.height() < MIN_SIZE) {
                mArea.bottom = mArea.top + MIN_SIZE;
            }

            mTextOutline = null;
        }

        public static float measureLineHeight(float textSize, float spcMul, float spcAdd) {
            return textSize * spcMul + spcAdd;
        }

        public static float measureLineHeight(float textSize) {
            return measureLineHeight(textSize, DEFAULT_SPACE_MULT, DEFAULT_SPACE_ADD);
        }

        /**
         * The inverse of measureLineHeight: 35.5 with the defaults gives (35.5 - 3) / 1.3 = 25.
         */
        public static float measureTextSize(float lineHeight, float spcMul, float spcAdd) {
            return (lineHeight - spcAdd) / spcMul;
        }

        public static float measureTextSize(float lineHeight) {
            return measureTextSize(lineHeight, DEFAULT_SPACE_MULT, DEFAULT_SPACE_ADD);
        }

        /**
         * A single Paint shared by all instances. getPaint sets this content's font size on it
         * each time, so the size must be set again before each measure or path call.
         */
        private static Paint s_paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        public Paint getPaint() {
            Paint paint = s_paint;
            paint.setTextSize(mFontSize);
            
            return paint;
        }
        
        public float getLineHeight() {
            return measureLineHeight(mFontSize, mSpacingMult, mSpacingAdd);
        }

        /**
         * Measures only when the width cache is null, and every edit sets it to null.
         */
        public void validateMeasaure() {
            if (mCharWidths == null) {
                measure();
            }
        }

        /**
         * Gives one width array per line, from each line start to the next, with the last line
         * running to the end. Example: length 10 and starts [0,4] give arrays of 4 and 6. With no
         * line starts the cache stays null.
         */
        public void measure() {
            int lineNum = mLinesStart.length;

            mTextOutline = null;
            if (lineNum > 0) {
                Paint paint = getPaint();

                int len = mContent.length();
                ArrayList<float []> allCharWithds = new ArrayList<float []>();
                
                int start = 0;
                for (int i = 1; i < lineNum; ++i) {
                    int num = mLinesStart[i] - start;
                    float [] charWtidhs = new float[num];
                    paint.getTextWidths(mContent, start, start + num, charWtidhs);
                    allCharWithds.add(charWtidhs);
                    start += num;
                }
                
                {
                    int num = len - start;
                    float [] charWtidhs = new float[num];
                    paint.getTextWidths(mContent, start, start + num, charWtidhs);
                    allCharWithds.add(charWtidhs);
                }
                
                mCharWidths = allCharWithds.toArray(new float[allCharWithds.size()][]);
            }
        }

        /**
         * Works in area-relative coordinates. The line is the first whose bottom lies below y, and
         * the column is the first character whose right edge, summed from the line's left x,
         * passes x. With nearest false a miss returns -1; with nearest true a point outside snaps
         * to the closest line or column.
         */
        public int getOffset(PointF docPoint, boolean nearest) {
            RectF area = mArea;
            float[] lineLeftBottom = mLinesLeftBottom;
            int[] lineStart = mLinesStart;
            
            float x = docPoint.x - area.left;
            float y = docPoint.y - area.top;

            int line = -1;
            
            if (y > 0) {
                int count = lineLeftBottom.length / 2;
                for (int i = 0; i < count; ++i) {
                    // A y below the edit area stops the scan; in nearest mode it takes the line
                    // before the one reached.
                    if (y > mArea.height()) {
                        if (nearest) {
                            line = i - 1;
                        }
                        break;
                    }
                    if (y < lineLeftBottom[2 * i + 1]) {
                        line = i;
                        break;
                    }
                }

                if (line != -1) {
                    // OK, 找到对应行了，其中line为行索引
                } else if (nearest) {
                    line = count - 1;
                } else {
                    // no hit
                }                   
            } else if (nearest) {
                line = 0;
            } else {
                // no hit
            }
            
            if (line == -1) {
                return -1;
            }
            
            int column = -1;
            
            if (x > 0) {
                validateMeasaure();
                
                float widths;
                widths = lineLeftBottom[2 * line];
                // Example: line left 0, widths [10,12], x = 15. The sum 10 does not exceed 15, but
                // 22 does, so the column is 1.
                for (int i = 0; i < mCharWidths[line].length; i++) {
                    widths += mCharWidths[line][i];
                    if (x < widths) {
                        column = i;
                        break;
                    }
                }
                if (column != -1) {
                    // OK, 找到对应行和列了，其中line为行索引，column为列索引
                } else if (nearest) {
                    column = mCharWidths[line].length - 1;
                } else {
                    // no hit
                }
            } else if (nearest) {
                column = 0;
            } else {
                // no hit
            }
            
            if (column != -1) {
                return lineStart[line] + column;
            } else {
                return -1;
            }
        }
        
        /**
         * Area-relative point at the left edge of offset, on its line's bottom: the line's left x
         * plus the widths of the earlier characters on that line. An offset equal to the content
         * length gives the point just after the last character.
         */
        private PointF getOffestLineLeftBottom(int offset) {
            validateMeasaure();
        	
            float[] leftBottoms = mLinesLeftBottom;
            
            int line = getLine(offset);
            
            float y = leftBottoms[2 * line + 1];
            
            float x = leftBottoms[2 * line];
            
            offset -= mLinesStart[line];
            for (int i = 0; i < offset; ++i) {
                x += mCharWidths[line][i];
            }

            return new PointF(x, y);
        }
        
        /**
         * The same point moved into document coordinates by adding the area's top-left.
         */
        public PointF getLineBottom(int offset) {
        	PointF p = getOffestLineLeftBottom(offset);
            
            p.x += mArea.left;
            p.y += mArea.top;

            return p;
		}
        
        public PointF getEndCharLeftBottom() {
            if ((mContent == null) || (mContent.length() < 1)) {
                return null;
            }

            PointF p = getOffestLineLeftBottom(mContent.length());
            
            p.x += mArea.left;
            p.y += mArea.top;

            return p;
        }

        /**
         * Reads the first line's stored point directly, so no measuring is needed.
         */
        public PointF getStartCharLeftBottom() {
            if ((mContent == null) || (mContent.length() < 1)) {
                return null;
            }
            
            PointF p = new PointF(mLinesLeftBottom[0], mLinesLeftBottom[1]);
            
            p.x += mArea.left;
            p.y += mArea.top;

            return p;
        }
        
        /**
         * Adds one rectangle per line for each non-overlapping match of target. Each rectangle is
         * one line height tall and ends at that line's bottom. The search resumes after a match,
         * so "aa" in "aaa" is found once.
         */
        public void collectTextArea(String target, Collection<RectF> areas) {
            int len = target.length();
            if ((mContent == null) || (len == 0)) {
                return;
            }
            
            int start = 0;
            float lineHeight = getLineHeight();
            
            validateMeasaure();
            
            do {
                start = mContent.indexOf(target, start);
                if (start < 0) {
                    break;
                }
                int end = start + len;
                
                int line = -1;
                int lm = start; // String offset
                int rm;         // String offset
                float y;
                float left;
                float right;
                
                // lm marks where the current line's part of the match began. When getLine changes,
                // the part [lm,i) on the previous line is emitted and lm moves to i.
                for (int i = start; i < end; i++) {
                    int l = getLine(i);
                    if (line == l) {
                         continue;
                    }
                    if (line == -1) {
                        line = l;
                        continue;
                    }
                    
                    // new Line
                    lm -= mLinesStart[line];    // Line offset;
                    rm = i - mLinesStart[line]; // Line offset
                    y = mLinesLeftBottom[2 * line + 1] + mArea.top;
                    left = mLinesLeftBottom[2 * line] + mArea.left;
                    
                    for (int j = 0; j < lm; ++j) {
                       left += mCharWidths[line][j];
                    }
                    right = left;
                    for (int j = lm; j < rm; ++j) {
                        right += mCharWidths[line][j];
                    }
                    
                    areas.add(new RectF(left, y - lineHeight, right, y));
                    
                    line = l;
                    lm = i;     // 新的起始偏移
                }

                // 收集最后一行面积
                if (lm < end) {
                    // Turns the string offsets into offsets within the match's last line before
                    // summing widths.
                    lm -= mLinesStart[line];
                    rm = end - mLinesStart[line];
                    
                    y = mLinesLeftBottom[2 * line + 1] + mArea.top;
                    left = mLinesLeftBottom[2 * line] + mArea.left;
                    for (int j = 0; j < lm; ++j) {
                        left += mCharWidths[line][j];
                    }
                    right = left;
                    for (int j = lm; j < rm; ++j) {
                        right += mCharWidths[line][j];
                    }
                    areas.add(new RectF(left, y - lineHeight, right, y));
                }

                start += len;
            } while (start < mContent.length());
        }

        /**
         * Rectangle of the single character at offset. It reads mCharWidths without measuring, so
         * they must already be measured; an offset before the first line start returns null.
         */
        public RectF getTextArea(int offset) {
            int line = getLine(offset);
            if (line < 0) {
            	return null;
            }
            
            offset -= mLinesStart[line];
            float y = mLinesLeftBottom[2 * line + 1] + mArea.top;
            float left = mLinesLeftBottom[2 * line] + mArea.left;
            for (int j = 0; j < offset; ++j) {
                left += mCharWidths[line][j];
            }
            
            float right = left + mCharWidths[line][offset];
            
            return new RectF(left, y - getLineHeight(), right, y);
        }

        /**
         * Cached full-text glyph path; setEditArea and measure clear it, and getTextOutline
         * returns it while it is non-null.
         */
        Path mTextOutline;

        /**
         * Draws each line's glyphs at baseline area.top - lineHeight + lineBottom + fontSize +
         * ascent. Example: lineHeight 35.5, size 25, ascent 0, bottom 35.5 puts the first baseline
         * at area.top + 25. It stops at the first line whose bottom lies below the area.
         */
        public Path getTextOutline() {
            if (mTextOutline != null) {
                return mTextOutline;
            }
            Path outlinePath = new Path();
            
            int count = mLinesStart.length;
            if (count > 0) {
            	int startIndex = 0;
                int endIndex = 0;
                int text_length = mContent.length();
                
                Path tmpPath = new Path();
                
                Paint paint = getPaint();
                String text = getContent();

                float spacing = 0;

                float left = mArea.left;
                float top = mArea.top - getLineHeight();
                spacing = mFontSize + mAscent;
                
                for (int i = 0; i < count; i++) {
                	startIndex = mLinesStart[i];
                	if (i == count - 1) {
                		endIndex = text_length;
                	} else {
                		endIndex = mLinesStart[i + 1];
                	}
                    
                    float x = mLinesLeftBottom[2 * i];
                    float y = mLinesLeftBottom[2 * i + 1];
                    
                    if (y > mArea.height()) {
                    	break;
                    }
                    
                	paint.getTextPath(text, startIndex, endIndex, x + left, y + top + spacing, tmpPath);
            		outlinePath.addPath(tmpPath);
                }
            }
            
            return outlinePath;
        }

        /**
         * Builds the glyph path of [start,end) only: each line spanned is clipped to that range.
         * Its x comes from getOffestLineLeftBottom, so a clipped first line starts at the right
         * place instead of the line's left edge.
         */
        public Path getTextOutline(int start, int end) {
            Path outlinePath = new Path();
            
            int count = mLinesStart.length;
            
            int lineStart = getLine(start);
            int lineEnd = getLine(end) + 1;
            
            
            float lineHeight = getLineHeight();
            
            if (lineEnd > lineStart) {
            	int startIndex = 0;
                int endIndex = 0;
                int text_length = mContent.length();
                
                Path tmpPath = new Path();
                
                Paint paint = getPaint();
                String text = getContent();
                
                float spacing = 0;

                float left = mArea.left;
                float top = mArea.top - lineHeight;
                spacing = mFontSize + mAscent;
                
                for (int i = lineStart; i < lineEnd; i++) {
                	startIndex = mLinesStart[i];
                	if (startIndex < start) {
                		startIndex = start;
                	}
                	
                	if (i == count - 1) {
                		endIndex = text_length;
                	} else {
                		endIndex = mLinesStart[i + 1];
                	}
                	if (endIndex > end) {
                		endIndex = end;
                	}
                    
                    PointF leftBottom = getOffestLineLeftBottom(startIndex);
                    
                    if (leftBottom.y > mArea.height()) {
                    	break;
                    }
                    
                    paint.getTextPath(text, startIndex, endIndex, leftBottom.x + left, leftBottom.y + top + spacing, tmpPath);
            		outlinePath.addPath(tmpPath);
                }
            }
            
            return outlinePath;
        }
        
        /**
         * Linear scan that returns the last line whose start is no greater than offset. Example:
         * starts [0,4,9] map offset 4 to 1 and offset 9 or more to 2. An offset below the first
         * start, or an empty array, gives -1.
         */
        public int getLine(int offset) {
        	int[] lines = mLinesStart;
            for (int i = 0; i < lines.length; i++) {
                if (offset < lines[i]) {
                    return i - 1;
                }
            }
            
            return lines.length - 1;
        }

        /**
         * super.clone copies field references. The area, the content and candidate builders and
         * the count list are then rebuilt so edits to either copy stay apart; the line arrays
         * remain shared, and setContent clears the copy's width cache.
         */
        @Override
        public TextContent clone() {
            TextContent newContent = null;
            try {
                newContent = (TextContent) super.clone();

                if (mArea != null) {
                    newContent.mArea = new RectF(mArea);
                }

                String content = (mContent == null) ? null : mContent.toString();
                String candidates = (mCandidateText == null) ? null : mCandidateText.toString();
                List<Byte> lengths = (mCandidateTextLength == null) ? null : new ArrayList<Byte>(mCandidateTextLength);
                newContent.setContent(content, candidates, lengths);
                
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return newContent;
        }
        
        /**
         * Per-line character widths from measure; null means they must be measured again.
         */
        float[][] mCharWidths;
    }

    public TextNode() {
        mStatus = STATUS_UNCHANGED;
    }

    public TextNode(Path path) {
        super(path);
        mStatus = STATUS_UNCHANGED;
    }

    @Override
    public int getNodeType() {
        return TYPE_TEXT;
    }

    /**
     * The first call stores a clone and fires no events. Later calls compare the area, font size,
     * ascent and line coordinates within 0.1, the spacing values within Float.MIN_VALUE, and the
     * strings and line starts exactly. An incoming null line-start or coordinate array counts as
     * different.
     */
    public void setTextContent(TextContent textContent) {
        if (mTextContent == null) {
            mTextContent = textContent.clone();
            
            invalidateGlobleCache();
            invalidateGeometryCache();
        } else {
            boolean contentDiffers = (((textContent.mContent == null)
                    ? (mTextContent.mContent != null)
                            : !(textContent.mContent.equals(mTextContent.mContent)) ));
            boolean areaDiffers = (((textContent.mArea == null)
                    ? (mTextContent.mArea != null)
                            : !Helper.equals(textContent.mArea, mTextContent.mArea, 1e-1f) ));
            
            boolean fontNameDiffers = (((textContent.mFontFamily == null)
                    ? (mTextContent.mFontFamily != null)
                            : !(textContent.mFontFamily.equals(mTextContent.mFontFamily)) ));
            boolean fontSizeDiffers = !Helper.equals(textContent.mFontSize, mTextContent.mFontSize, 1e-1f);
            boolean fontAscentDiffers = !Helper.equals(textContent.mAscent, mTextContent.mAscent, 1e-1f);
            boolean fontStyleDiffers = ((textContent.mFontStyle != mTextContent.mFontStyle));
            boolean spacingMultDiffers = !Helper.equals(textContent.mSpacingMult, mTextContent.mSpacingMult, Float.MIN_VALUE);
            boolean spacingAddDiffers = !Helper.equals(textContent.mSpacingAdd, mTextContent.mSpacingAdd, Float.MIN_VALUE);
            
            
            boolean linesStartDiffers = (textContent.mLinesStart == null)
                    ? true : (mTextContent.mLinesStart == null
                            || textContent.mLinesStart.length != mTextContent.mLinesStart.length);
            if (!linesStartDiffers) {
                for (int i = 0; i < textContent.mLinesStart.length; ++i) {
                    if (textContent.mLinesStart[i] != mTextContent.mLinesStart[i]) {
                        linesStartDiffers = true;
                        break;
                    }
                }
            }
            
            boolean linesLBottomDiffers = (textContent.mLinesLeftBottom == null)
                    ? true : (mTextContent.mLinesLeftBottom == null
                            || textContent.mLinesLeftBottom.length != mTextContent.mLinesLeftBottom.length);
            if (!linesLBottomDiffers) {
                for (int i = 0; i < textContent.mLinesLeftBottom.length / 2; ++i) {
                    if (!Helper.equals(textContent.mLinesLeftBottom[2 * i], mTextContent.mLinesLeftBottom[2 * i], 1e-1f)
                            || (
                                    !Helper.equals(textContent.mLinesLeftBottom[2 * i + 1], mTextContent.mLinesLeftBottom[2 * i + 1], 1e-1f)
                               )
                    ) {
                        linesLBottomDiffers = true;
                        break;
                    }
                }
            }
            
            // The clone is stored before any event fires, so listeners read the new values, and
            // the caller's object can later change without affecting this node.
            mTextContent = textContent.clone();
            invalidateGlobleCache();
            
            // Each differing field fires its own attribute code, and a content change fires two.
            if (contentDiffers) {
                fireAttrChangedEvent(576);
                
                fireAttrChangedEvent(2160);        
            }
            
            if (areaDiffers) {
                fireAttrChangedEvent(112);
            }
            if (fontNameDiffers) {
                fireAttrChangedEvent(688);
            }
            if (fontSizeDiffers) {
                fireAttrChangedEvent(704);
            }
            if (fontStyleDiffers) {
                fireAttrChangedEvent(720);
            }
            if (spacingMultDiffers) {
                fireAttrChangedEvent(432);
            }
            if (spacingAddDiffers) {
                fireAttrChangedEvent(448);
            }
            if (linesStartDiffers) {
                fireAttrChangedEvent(736);
            }
            if (linesLBottomDiffers) {
                fireAttrChangedEvent(752);
            }
            if (fontAscentDiffers) {
                fireAttrChangedEvent(464);
            }
        }
    }

    public TextContent getTextContent() {
        return mTextContent;
    }
    
    /**
     * Returns the one reused bounds object, overwritten on each call, so callers must copy it to
     * keep a value.
     */
    @Override
    public RectF getPrimitiveBounds() {
        if ((mTextContent == null) || (mTextContent.mArea == null)) {
            return null;
        }

        bounds.set(mTextContent.mArea);
        return bounds;
    }

    @Override
    public RectF getGeometryBounds() {
        return getPrimitiveBounds();
    }

    private Path mOutline;
    @Override
    public Path getOutline() {
        if (mTextContent == null) {
            return null;
        }
        
        if ((mDirtyFlags & DIRTY_OUTLINE) != 0) {
            int width = (int) mTextContent.mArea.width();
            int height = (int) mTextContent.mArea.height();
            if (mOutline == null) {
                mOutline = new Path();
            } else {
                mOutline.rewind();
            }
            mOutline.addRect(mTextContent.mArea.left,
                    mTextContent.mArea.top,
                    mTextContent.mArea.left + width,
                    mTextContent.mArea.top + height, Path.Direction.CW);
            mDirtyFlags &= ~DIRTY_OUTLINE;
        }
        return mOutline;
    }
    
    @Override
    public boolean contains(PointF p) {
        // Hit-testing uses the parent's region with coordinates cut to ints, not
        // TextContent.contains.
        Region r = super.getRegion();
        if ((r != null) && (r.contains((int) p.x, (int) p.y))) {
            return true;
        }
        return false;
    }

    private RectF mGlobalEditArea;

    /**
     * When dirty, copies the text area and maps it through the global transform. A null area
     * empties any earlier result, and the result stays null if none was ever built.
     */
    public RectF getGlobalEditArea() {
        if ((mDirtyFlags & DIRTY_GLOBAL_EDIT_AREA) != 0) {
            RectF bounds = mTextContent.mArea;
            if (bounds != null) {
                if (mGlobalEditArea == null) {
                    mGlobalEditArea = new RectF(bounds);
                } else {
                    mGlobalEditArea.set(bounds);
                }
                
                Matrix tMatrix = getGlobalTransform(false);
                if (tMatrix != null) {
                    tMatrix.mapRect(mGlobalEditArea);
                }
            } else {
                if (mGlobalEditArea != null) {
                    mGlobalEditArea.setEmpty();
                }
            }

            mDirtyFlags &= ~DIRTY_GLOBAL_EDIT_AREA;
        }

        return mGlobalEditArea;
    }

    /**
     * Fill paint shared by all nodes; primitivePaint sets its color under a lock because each draw
     * changes it.
     */
    private static Paint gPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        gPaint.setStyle(Paint.Style.FILL);
    }
    
    
    /**
     * The text color is kept as the parent's stroke color through super, because this class's own
     * setStrokeColor throws.
     */
    public void setTextColor(int textColor) {
        super.setStrokeColor(textColor);
    }
    public int getTextColor() {
        return super.getStrokeColor();
    }
    
    /**
     * Can't use this method in a TextNode except
     * Style.FILL
     */
    @Override
    public void setStyle(Paint.Style mStyle) {
        // empty
    }
    
    /**
     * 
     * @return Style.FILL only
     */
    @Override
    public Paint.Style getStyle() {
        // Text is always filled, whatever setStyle is given.
        return Paint.Style.FILL;
    }
    
    @Override
    public void setStrokeColor(int color) {
        throw new UnsupportedOperationException("Can't set stroke color for a TextNode at present");
    }
    
    @Override
    public void setStrokeWidth(float width) {
        throw new UnsupportedOperationException("Can't set stroke width for a TextNode at present");
    }

    @Override
    protected void primitivePaint(Canvas canvas) {
        // Fills the node's own mPath in the text color; the glyph paths from TextContent are not
        // drawn here.
        if (mPath != null) {
            synchronized (gPaint) {
                gPaint.setColor(mStrokeColor);
                canvas.drawPath(mPath, gPaint);
            }
        }
    }

    @Override
    protected void invalidateGlobleCache() {
        super.invalidateGlobleCache();
        // Every global invalidation also marks the outline, the primitive bounds and the global
        // edit area stale.
        mDirtyFlags |= DIRTY_MASK;
    }

    private RectF bounds = new RectF();
    private TextContent mTextContent;
}
