/*
 * Builds and describes the styling spans of an ink note: each concrete class is a standard Android
 * span that also implements ISpan with a numeric type id, a string-array form of its settings, and
 * a span-to-span equality test. createSpan turns a type id plus the strings that getData produced
 * back into a new span. Every cloneSpan goes through that round trip in getClone. Most settings
 * come as a text and a stroke variant that share one abstract base and differ only in type id and
 * marker interface. The typeface, style, bold and italic bases rewrite the Paint's typeface
 * themselves, falling back to fake bold and text skew when the resolved font lacks the wanted
 * style.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import com.elnovex.util.TypefaceUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Holds the type-id constants, the factory that rebuilds spans from stored strings, the concrete
 * text and stroke span classes, and the abstract bases that do the actual paint work.
 */
public class SpanCollection {
    private static final String TAG = "SpanCollection";
    
    //  span type. text 100, stroke 200
    public static final int SPANTYPE_TEXT_TYPEFACE = 0x65;
    public static final int SPANTYPE_TEXT_STYLESPAN = 0x66;
    public static final int SPANTYPE_TEXT_ABSOLUTESIZE = 0x68;
    public static final int SPANTYPE_TEXT_FOREGROUND = 0x69;
    public static final int SPANTYPE_TEXT_BACKGROUND = 0x6a;
    public static final int SPANTYPE_TEXT_PARAALIGN = 0x6b;
    public static final int SPANTYPE_TEXT_PARAINDENT = 0x6c;
    public static final int SPANTYPE_TEXT_IMAGESPAN = 0x6d;
    
    /**
     * Bold, italic and underline get their own ids, separate from the combined style-span id
     * above, so each flag can be stored and compared on its own.
     */
    public static final int SPANTYPE_TEXT_BOLD = 0x6f;
    public static final int SPANTYPE_TEXT_ITALIC = 0x70;
    public static final int SPANTYPE_TEXT_UNDERLINE = 0x71;
    
    /**
     * Each stroke id is the matching text id plus 100. For example, 0x69 (105) and 0xcd (205) both
     * mean foreground color, so text ids fall in the 100s and stroke ids in the 200s, as the note
     * above says.
     */
    public static final int SPANTYPE_STROKE_TYPEFACE = 0xc9;
    public static final int SPANTYPE_STROKE_STYLESPAN = 0xca;
    public static final int SPANTYPE_STROKE_ABSOLUTESIZE = 0xcc;
    public static final int SPANTYPE_STROKE_FOREGROUND = 0xcd;
    public static final int SPANTYPE_STROKE_BACKGROUND = 0xce;
    public static final int SPANTYPE_STROKE_PARAALIGN = 0xcf;
    public static final int SPANTYPE_STROKE_PARAINDENT = 0xd0;
    public static final int SPANTYPE_STROKE_IMAGESPAN = 0xd1;
    /**
     * Stroke color has no text counterpart; its id 0xd2 (210) is only handled by the stroke branch
     * of createSpan.
     */
    public static final int SPANTYPE_STROKE_STROKECOLOR = 0xd2;
    
    public static final int SPANTYPE_STROKE_BOLD = 0xd3;
    public static final int SPANTYPE_STROKE_ITALIC = 0xd4;
    public static final int SPANTYPE_STROKE_UNDERLINE = 0xd5;
    
    /**
     * Rebuilds a span from its type id and the array returned by that span's getData, so the
     * element order here must match each getData. Returns null for a null array, an unknown id, or
     * any parsing or indexing failure; callers must be ready for null.
     */
    public static ISpan createSpan(int spanTypeId, String[] spanData) {
    	// A null array is rejected up front, but an empty array is not: for most ids, spanData[0]
    	// then throws and is caught below, yielding null.
    	if (spanData == null) {
    		return null;
    	}
    	
    	try {
    	
	        // Stays null when the id hits the default branch, so an unknown id also returns null
	        // after logging.
	        ISpan span = null;
	        switch (spanTypeId) {
	            // text span
	            case SPANTYPE_TEXT_TYPEFACE:
	                span = new ETextTypefaceSpan(spanData[0]);
	                break;
	            case SPANTYPE_TEXT_STYLESPAN:
	            	// Integer.valueOf throws NumberFormatException on non-numeric text such as
	            	// "bold"; the catch below turns that into a null result instead of
	            	// propagating.
	            	span = new ETextStyleSpan(Integer.valueOf(spanData[0]));
	            	break;
	            case SPANTYPE_TEXT_ABSOLUTESIZE:
	                span = new ETextAbsoluteSizeSpan(Integer.valueOf(spanData[0]));
	                break;
	            case SPANTYPE_TEXT_FOREGROUND:
	            	span = new ETextForegroundColorSpan(Integer.valueOf(spanData[0]));
	            	break;
	            case SPANTYPE_TEXT_BACKGROUND:
	            	span = new ETextBackgroundColorSpan(Integer.valueOf(spanData[0]));
	            	break;
	            case SPANTYPE_TEXT_PARAALIGN:
	            	span = new ETextParaAlignSpan(Integer.valueOf(spanData[0]));
	            	break;
	            case SPANTYPE_TEXT_PARAINDENT:
	            	span = new ETextParaIndentSpan(Integer.valueOf(spanData[0]));
	            	break;
	            case SPANTYPE_TEXT_IMAGESPAN:
	        	    // An empty array selects the no-argument image span, whose name is null and
	        	    // size 40 by 40. Any non-empty array must hold name, width and height in that
	        	    // order, or index 1 or 2 throws and the result is null.
	        	    if (spanData.length==0)
	        	        span = new ETextImageSpan();
	        	    else
	        	        span = new ETextImageSpan(spanData[0], Integer.valueOf(spanData[1]), Integer.valueOf(spanData[2]));
	        	    break;
	            case SPANTYPE_TEXT_BOLD:
	        		// Boolean.valueOf yields true only for "true" in any letter case; every other
	        		// string, including "1" or "yes", becomes false without an error.
	        		span = new ETextBoldSpan(Boolean.valueOf(spanData[0]));
	        		break;
	            case SPANTYPE_TEXT_ITALIC:
	        		span = new ETextItalicSpan(Boolean.valueOf(spanData[0]));
	        		break;
	            case SPANTYPE_TEXT_UNDERLINE:
	        		span = new ETextUnderlineSpan(Boolean.valueOf(spanData[0]));
	        		break;
	            // stroke span
	            case SPANTYPE_STROKE_TYPEFACE:
	            	span = new EStrokeTypefaceSpan(spanData[0]);
	            	break;
	            case SPANTYPE_STROKE_STYLESPAN:
	            	span = new EStrokeStyleSpan(Integer.valueOf(spanData[0]));
	            	break;
	            case SPANTYPE_STROKE_ABSOLUTESIZE:
	            	span = new EStrokeAbsoluteSizeSpan(Integer.valueOf(spanData[0]));
	            	break;
	            case SPANTYPE_STROKE_FOREGROUND:
	            	span = new EStrokeForegroundColorSpan(Integer.valueOf(spanData[0]));
	            	break;
	            case SPANTYPE_STROKE_BACKGROUND:
	            	span = new EStrokeBackgroundColorSpan(Integer.valueOf(spanData[0]));
	            	break;
	            case SPANTYPE_STROKE_PARAALIGN:
	            	span = new EStrokeParaAlignSpan(Integer.valueOf(spanData[0]));
	            	break;
	            case SPANTYPE_STROKE_PARAINDENT:
	            	span = new EStrokeParaIndentSpan(Integer.valueOf(spanData[0]));
	            	break;
	            case SPANTYPE_STROKE_IMAGESPAN:
	        	    if (spanData.length==0)
	        	        span = new EStrokeImageSpan();
	        	    else
	        	        span = new EStrokeImageSpan(spanData[0], Integer.valueOf(spanData[1]), Integer.valueOf(spanData[2]));
	        	    break;
	            case SPANTYPE_STROKE_STROKECOLOR:
	            	span = new EStrokeColorSpan(Integer.valueOf(spanData[0]));
	            	break;
	            case SPANTYPE_STROKE_BOLD:
	        		span = new EStrokeBoldSpan(Boolean.valueOf(spanData[0]));
	        		break;
	            case SPANTYPE_STROKE_ITALIC:
	        		span = new EStrokeItalicSpan(Boolean.valueOf(spanData[0]));
	        		break;
	            case SPANTYPE_STROKE_UNDERLINE:
	        		span = new EStrokeUnderlineSpan(Boolean.valueOf(spanData[0]));
	        		break;
	    	    // Reached for ids outside the constants above, such as 0x67; nothing is thrown,
	    	    // the id is only logged.
	    	    default:
	    	    	Log.e(TAG, "[createSpan] spanTypeId:"+spanTypeId+"  can not be created!" );
	        }
	        return span;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
    /**
     * Carries a stroke color value only; because its base extends no Android span, attaching it to
     * text changes nothing in drawing by itself.
     */
    public static class EStrokeColorSpan extends AbsStrokeColorSpan implements ISpan.IStrokeSpan {
        public EStrokeColorSpan(int color) {
        	super(color);
        }
        
        @Override
		public String[] getData() {
			// Serialised as one decimal string, which createSpan parses back with Integer.valueOf,
			// so negative ARGB ints such as opaque colors round-trip as negative numbers.
			return new String[] {String.valueOf(getStrokeColor())};
		}
        
        @Override
        public boolean equals(ISpan span) {
            if (getTypeId() != span.getTypeId()) {
                return false;
            }
            // The cast relies on a matching type id meaning the argument is also an
            // EStrokeColorSpan; span must be non-null, since getTypeId is called on it first.
            if (((EStrokeColorSpan) span).getStrokeColor() != getStrokeColor()) {
                return false;
            }
            return true;
        }
    	
    	@Override
    	public int getTypeId() {
    		return SPANTYPE_STROKE_STROKECOLOR;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		// Clones through getData and createSpan, so the copy is a new instance built from the
    		// serialised color, not a field-by-field copy.
    		return getClone(this);
    	}
    }
   
    
    /**
     * Changes the typeface family information.
     */
    public static class ETextTypefaceSpan extends AbsTypefaceSpan implements ISpan.ITextSpan {
    	/**
    	 * family is handed to AbsTypefaceSpan, whose apply treats it as a font file path rather
    	 * than a system family name.
    	 */
    	public ETextTypefaceSpan(String family) {
			super(family);
		}

		@Override
    	public int getTypeId() {
    		// This is the id that createSpan switches on and that every equals compares first, so
    		// it must stay unique among all span classes here.
    		return SPANTYPE_TEXT_TYPEFACE;
    	}
		
		@Override
		public ISpan cloneSpan() {
			// If the round trip through createSpan fails, getClone returns this same instance
			// rather than a copy.
			return getClone(this);
		}
    }
    
    /**
     * Changes the typeface family information.
     */
    public static class EStrokeTypefaceSpan extends AbsTypefaceSpan implements ISpan.IStrokeSpan {
        public EStrokeTypefaceSpan(String family) {
			super(family);
		}

		@Override
    	public int getTypeId() {
    		return SPANTYPE_STROKE_TYPEFACE;
    	}
		
		@Override
		public ISpan cloneSpan() {
			return getClone(this);
		}
    }
    
    /**
     * style is a bit set read by AbsStyleSpan: 1 bold, 2 italic, 4 underline, so 5 means bold plus
     * underline.
     */
    @Deprecated
    public static class ETextStyleSpan extends AbsStyleSpan implements ISpan.ITextSpan {
        public ETextStyleSpan(int style) {
        	super(style);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_TEXT_STYLESPAN;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    @Deprecated
    public static class EStrokeStyleSpan extends AbsStyleSpan implements ISpan.IStrokeSpan {
        public EStrokeStyleSpan(int style) {
        	super(style);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_STROKE_STYLESPAN;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    /**
     * Stores an explicit bold flag, so a false value actively removes bold from the inherited
     * typeface instead of leaving it unchanged.
     */
    public static class ETextBoldSpan extends AbsBoldSpan implements ISpan.ITextSpan {
        public ETextBoldSpan(boolean isBold) {
        	super(isBold);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_TEXT_BOLD;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    /**
     * Stroke counterpart of the bold text span; the same AbsBoldSpan logic applies, only the id
     * and marker interface differ.
     */
    public static class EStrokeBoldSpan extends AbsBoldSpan implements ISpan.IStrokeSpan {
        public EStrokeBoldSpan(boolean isBold) {
        	super(isBold);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_STROKE_BOLD;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    /**
     * Stores an explicit italic flag; false clears italic from the inherited typeface style.
     */
    public static class ETextItalicSpan extends AbsItalicSpan implements ISpan.ITextSpan {
        public ETextItalicSpan(boolean isItalic) {
        	super(isItalic);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_TEXT_ITALIC;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    public static class EStrokeItalicSpan extends AbsItalicSpan implements ISpan.IStrokeSpan {
        public EStrokeItalicSpan(boolean isItalic) {
        	super(isItalic);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_STROKE_ITALIC;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    
    /**
     * Sets the text size, scaled by the display density.
     */
    public static class ETextAbsoluteSizeSpan extends AbsAbsoluteSizeSpan implements ISpan.ITextSpan {
        /**
         * size is stored unscaled and multiplied by the display density in AbsAbsoluteSizeSpan
         * each time the paint is updated.
         */
        public ETextAbsoluteSizeSpan(int size) {
        	super(size);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_TEXT_ABSOLUTESIZE;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    /**
     * Sets the text size, scaled by the display density.
     */
    public static class EStrokeAbsoluteSizeSpan extends AbsAbsoluteSizeSpan implements ISpan.IStrokeSpan {
        /**
         * Same density-scaled size as the text variant, identified by the stroke size id.
         */
        public EStrokeAbsoluteSizeSpan(int size) {
        	super(size);
        }
        
        @Override
        public int getSize() {
        	return super.getSize();
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_STROKE_ABSOLUTESIZE;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    /**
     * Changes the foreground color of text.
     */
    public static class ETextForegroundColorSpan extends AbsForegroundColorSpan implements ISpan.ITextSpan {
        /**
         * Drawing comes from the framework foreground color span; this class adds only the id and
         * the clone.
         */
        public ETextForegroundColorSpan(int color) {
        	super(color);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_TEXT_FOREGROUND;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    /**
     * Changes the foreground color of text.
     */
    public static class EStrokeForegroundColorSpan extends AbsForegroundColorSpan implements ISpan.IStrokeSpan {
        public EStrokeForegroundColorSpan(int color) {
        	super(color);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_STROKE_FOREGROUND;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    /**
     * Changes the background color of text.
     */
    public static class ETextBackgroundColorSpan extends AbsBackgroundColorSpan implements ISpan.ITextSpan {
        /**
         * Drawing comes from the framework background color span; this class adds only the id and
         * the clone.
         */
        public ETextBackgroundColorSpan(int color) {
        	super(color);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_TEXT_BACKGROUND;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    /**
     * Changes the background color of text.
     */
    public static class EStrokeBackgroundColorSpan extends AbsBackgroundColorSpan implements ISpan.IStrokeSpan {
        public EStrokeBackgroundColorSpan(int color) {
        	super(color);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_STROKE_BACKGROUND;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    /**
     * index is 0, 1 or 2 for normal, center or right; any other value falls back to normal in
     * AbsParaAlignSpan.
     */
    public static class ETextParaAlignSpan extends AbsParaAlignSpan implements ISpan.ITextSpan {
        public ETextParaAlignSpan(int index) {
        	super(index);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_TEXT_PARAALIGN;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    public static class EStrokeParaAlignSpan extends AbsParaAlignSpan implements ISpan.IStrokeSpan {
        public EStrokeParaAlignSpan(int index) {
        	super(index);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_STROKE_PARAALIGN;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    /**
     * indentDp is passed on unchanged as the first-line leading margin; no density scaling happens
     * here.
     */
    public static class ETextParaIndentSpan extends AbsParaIndentSpan implements ISpan.ITextSpan {
        public ETextParaIndentSpan(int indentDp) {
        	super(indentDp);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_TEXT_PARAINDENT;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    public static class EStrokeParaIndentSpan extends AbsParaIndentSpan implements ISpan.IStrokeSpan {
        public EStrokeParaIndentSpan(int indentDp) {
        	super(indentDp);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_STROKE_PARAINDENT;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    /**
     * Stores an explicit underline flag; false turns underline off on the paint rather than
     * leaving it as it was.
     */
    public static class ETextUnderlineSpan extends AbsUnderlineSpan implements ISpan.ITextSpan {
        public ETextUnderlineSpan(boolean isUnderline) {
        	super(isUnderline);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_TEXT_UNDERLINE;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    public static class EStrokeUnderlineSpan extends AbsUnderlineSpan implements ISpan.IStrokeSpan {
        public EStrokeUnderlineSpan(boolean isUnderline) {
        	super(isUnderline);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_STROKE_UNDERLINE;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
   
    /**
     * The no-argument form matches the empty-array case of createSpan; the three-argument form
     * matches name, width, height.
     */
    public static class ETextImageSpan extends AbsImageSpan implements ISpan.ITextSpan {
        public ETextImageSpan() {
        	super();
        }
        public ETextImageSpan(String picName, int width, int height) {
            super(picName,width, height);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_TEXT_IMAGESPAN;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }
    
    /**
     * Stroke counterpart of the image span; the image itself is loaded by ImageProvider through
     * AbsImageSpan.getDrawable.
     */
    public static class EStrokeImageSpan extends AbsImageSpan implements ISpan.IStrokeSpan {
        public EStrokeImageSpan() {
        	super();
        }
        public EStrokeImageSpan(String imgName, int width, int height) {
            super(imgName, width, height);
        }
        
        @Override
    	public int getTypeId() {
    		return SPANTYPE_STROKE_IMAGESPAN;
    	}
    	
    	@Override
    	public ISpan cloneSpan() {
    		return getClone(this);
    	}
    }

    /**
     * Plain value holder implementing ISpan directly; unlike the other bases it has no paint
     * behaviour, and being private it is only reachable through EStrokeColorSpan.
     */
    private static abstract class AbsStrokeColorSpan implements ISpan {
    	private int color;
    	public AbsStrokeColorSpan(int color) {
    		this.color = color;
    	}
    	
    	public int getStrokeColor() {
    		return color;
    	}
    }
    
    /**
     * Replaces the framework's family lookup by overriding both paint updates, so drawing and
     * measuring load the same font file.
     */
    public static abstract class AbsTypefaceSpan extends TypefaceSpan implements ISpan {
    	public AbsTypefaceSpan(String family) {
    		super(family);
    	} 
    	
    	@Override
        public String[] getData() {
            return new String[] {getFamily()};
        }
    	
    	@Override
    	public void updateDrawState(TextPaint ds) {
    		// Both draw and measure states go through apply so that line widths are computed with
    		// the same font that is drawn.
    		apply(ds, getFamily());
    	}
    	
    	@Override
    	public void updateMeasureState(TextPaint paint) {
    		apply(paint, getFamily());
    	}
    	
    	/**
    	 * Swaps in the font at the family path while keeping the look of the previous typeface's
    	 * bold and italic bits. Leaves the paint untouched when the font cannot be found or
    	 * loaded.
    	 */
    	private static void apply(Paint paint, String family) {
            int oldStyle;
            // A paint with no typeface counts as plain style 0, so no fake bold or skew is added
            // for it.
            Typeface old = paint.getTypeface();
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }
            
            // Continues only if TypefaceUtils already reports the family as created or a file
            // exists at that path; otherwise the previous typeface stays in effect with no error.
            if( !TypefaceUtils.hasCreatedTypeFont(family) && !new File(family).exists() ) {
            	return;
            }
            
            Typeface tf = TypefaceUtils.createFromFile(family);
            
            // A failed load is reported by printing a FileNotFoundException trace without
            // throwing, and the paint keeps its earlier typeface.
            if( tf == null ) {
            	new FileNotFoundException(family).printStackTrace();
            	return;
            }
            
            // fake holds the style bits the old typeface had but the new font lacks. For example,
            // old bold italic (3) with a plain new font (0) gives fake 3, so both fake bold and
            // skew are applied.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }
            if ((fake & Typeface.ITALIC) != 0) {
                // A skew of -0.25 slants glyphs to the right to imitate italic when the font has
                // no italic face.
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(tf);
        }

    	@Override
    	public boolean equals(ISpan span) {
            if (getTypeId() != span.getTypeId()) {
                return false;
            }
            // Families are compared as strings, so two paths naming the same file in different
            // ways are not equal.
            if (!((AbsTypefaceSpan) span).getFamily().equals(getFamily())) {
                return false;
            }
            return true;
        }
    }
    
    /**
     * Applies one combined style bit set for bold, italic and underline through a single span,
     * instead of the separate bold, italic and underline spans.
     */
    @Deprecated
    public static abstract class AbsStyleSpan extends StyleSpan implements ISpan {
    	/**
    	 * Bold and italic values match Typeface.BOLD and Typeface.ITALIC, which lets apply merge
    	 * them with typeface styles directly; UNDERLINE is a private extra bit.
    	 */
    	private static final int BOLD = 0x01;
        private static final int ITALIC = 0x02;
        private static final int UNDERLINE = 0x04;
        
        /**
         * Builds the bit set from three flags, for example true, false, true gives 1 | 4 = 5.
         */
        public AbsStyleSpan(boolean isBold, boolean isItalic, boolean isUnderline) {
            this(getStyle(isBold, isItalic, isUnderline));
        }
    	
    	public AbsStyleSpan(int style) {
    		super(style);
    	}
    	
    	@Override
    	public int getStyle() {
    		return super.getStyle();
    	}
    	
    	@Override
        public String[] getData() {
            return new String[] {String.valueOf(getStyle())};
        }
    	
    	@Override
        public boolean equals(ISpan span) {
            if (getTypeId() != span.getTypeId()) {
                return false;
            }
            if (((AbsStyleSpan) span).getStyle() != getStyle()) {
                return false;
            }
            return true;
        }
    	
    	@Override
    	public void updateDrawState(TextPaint ds) {
    		apply(ds, getStyle());
    	}
    	
    	@Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint, getStyle());
        }
    	
    	/**
    	 * Adds the span's bold and italic bits to those the paint already has, then sets underline
    	 * from bit 4.
    	 */
    	private static void apply(Paint paint, int style) {
            int oldStyle;
            Typeface old = paint.getTypeface();
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            // Bits are only added, never removed: a style of 0 keeps an inherited bold or italic.
            int want = oldStyle | style;

            // keep only the typeface bits (bold, italic)
            want &= 3;
            Typeface tf;
            
            // Without an existing typeface the default family in the wanted style is used;
            // otherwise the same family is restyled.
            if (old == null) {
                tf = Typeface.defaultFromStyle(want);
            } else {
                tf = Typeface.create(old, want);
            }

            // Bits wanted but not provided by the resolved font are simulated on the paint below.
            int fake = want & ~tf.getStyle();

            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
            
            // Underline is always written, so a style without bit 4 turns off underline set by an
            // earlier span on the same paint.
            if ((style & UNDERLINE) != 0) {
            	paint.setUnderlineText(true);
            } else {
            	paint.setUnderlineText(false);
            }
        }
    	
    	/**
    	 * Combines the flags with the private bit values; the result is what the int constructor
    	 * and getData carry.
    	 */
    	private static int getStyle(boolean isBold, boolean isItalic, boolean isUnderline) {
            int style = 0;
            style|=(isBold?BOLD:0);
            style|=(isItalic?ITALIC:0);
            style|=(isUnderline?UNDERLINE:0);
            return style;
        }
    }
    
    
    /**
     * Sets or clears only the bold bit of the paint's current typeface style, keeping its italic
     * bit.
     */
    public static abstract class AbsBoldSpan extends MetricAffectingSpan implements ISpan {
    	/**
    	 * Value 1, the same as Typeface.BOLD, so it can be OR-ed into a typeface style.
    	 */
    	private static int BOLD = 0x01;
        
        private boolean mBold;
    	public AbsBoldSpan(boolean isBold) {
    		mBold = isBold;
    	}
    	
    	public boolean isBold() {
    	    return mBold;
        }
    	
    	@Override
        public String[] getData() {
            return new String[] {String.valueOf(isBold())};
        }
    	
    	@Override
        public boolean equals(ISpan span) {
            if (getTypeId() != span.getTypeId()) {
                return false;
            }
            if (((AbsBoldSpan) span).isBold() != isBold()) {
                return false;
            }
            return true;
        }
    	
    	@Override
    	public void updateDrawState(TextPaint ds) {
    		apply(ds, mBold);
    	}
    	
    	@Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint, mBold);
        }
    	
    	/**
    	 * Starts from the current style, flips the bold bit to the stored flag, and resolves a
    	 * typeface in that style.
    	 */
    	private static void apply(Paint paint, boolean bold) {
            int want = 0;
            Typeface old = paint.getTypeface();
            // A null typeface starts from style 0, so a false flag then yields the plain default
            // typeface.
            if (old != null) {
                want =old.getStyle();
            }

            if (bold) {
                want |= BOLD;
            } else {
                want &= ~BOLD;
            }

            Typeface tf;
            if (old == null) {
                tf = Typeface.defaultFromStyle(want);
            } else {
                tf = Typeface.create(old, want);
            }

            // Example: a plain paint with bold true wants 1; if the family has no bold face,
            // tf.getStyle() is 0, fake is 1, and fake bold is switched on.
            int fake = want & ~tf.getStyle();

            // Fake bold is only ever switched on here; with bold false the paint's existing
            // fake-bold flag is left as it is.
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }
            
            paint.setTypeface(tf);
        }
    }
    
    /**
     * Sets or clears only the italic bit of the paint's current typeface style, keeping its bold
     * bit.
     */
    public static abstract class AbsItalicSpan extends MetricAffectingSpan implements ISpan {
    	private static int ITALIC = Typeface.ITALIC;
    	
    	private boolean mItalic;
    	public AbsItalicSpan(boolean isItalic) {
    		mItalic = isItalic;
    	}
    	
    	public boolean isItalic() {
    	    return mItalic;
        }
    	
    	@Override
        public String[] getData() {
            return new String[] {String.valueOf(isItalic())};
        }
    	
    	@Override
        public boolean equals(ISpan span) {
            if (getTypeId() != span.getTypeId()) {
                return false;
            }
            if (((AbsItalicSpan) span).isItalic() != isItalic()) {
                return false;
            }
            return true;
        }
    	
    	@Override
    	public void updateDrawState(TextPaint ds) {
    		apply(ds, mItalic);
    	}
    	
    	@Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint, mItalic);
        }
    	
    	/**
    	 * Same flow as the bold variant, with the italic bit and text skew instead of fake bold.
    	 */
    	private static void apply(Paint paint, boolean italic) {
            int want = 0;
            Typeface old = paint.getTypeface();
            if (old != null) {
                want =old.getStyle();
            }

            // Clearing uses the inverse mask, so an inherited bold italic (3) with italic false
            // becomes bold (1).
            if (italic) {
                want |= ITALIC;
            } else {
                want &= ~ITALIC;
            }

            Typeface tf;
            if (old == null) {
                tf = Typeface.defaultFromStyle(want);
            } else {
                tf = Typeface.create(old, want);
            }

            // Skew is only set when italic is wanted and the font has no italic face; it is never
            // reset to 0 here.
            int fake = want & ~tf.getStyle();

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
            
            paint.setTypeface(tf);
        }
    }
    
    
    
    /**
     * Uses the stored flag to write underline on or off, rather than the framework span's
     * always-on underline.
     */
    public static abstract class AbsUnderlineSpan extends UnderlineSpan implements ISpan {
    	private boolean mUnderline;
    	public AbsUnderlineSpan(boolean isUnderline) {
    		mUnderline = isUnderline;
    	}
    	
    	@Override
        public String[] getData() {
            return new String[] {String.valueOf(mUnderline)};
        }
    	
    	public boolean isUnderline() {
    		return mUnderline;
    	}
    	
    	@Override
        public boolean equals(ISpan span) {
            if (getTypeId() != span.getTypeId()) {
                return false;
            }
            if (((AbsUnderlineSpan) span).isUnderline() != isUnderline()) {
                return false;
            }
            return true;
        }
        
        @Override
        public void updateDrawState(TextPaint ds) {
        	// Writing the flag in both cases means a false span removes underline applied by an
        	// earlier span.
        	ds.setUnderlineText(mUnderline);
        }
    }
    
    /**
     * Keeps the raw size for serialisation and equality; only the paint sees the density-scaled
     * value.
     */
    public static abstract class AbsAbsoluteSizeSpan extends AbsoluteSizeSpan implements ISpan {
    	public AbsAbsoluteSizeSpan(int size) {
    		super(size);
    	}
    	
    	/**
    	 * Serialises the unscaled size, so a stored 16 stays 16 regardless of the device's
    	 * density.
    	 */
    	@Override
        public String[] getData() {
            return new String[] {String.valueOf(getSize())};
        }
    	
    	/**
    	 * Compares stored sizes, not scaled pixel sizes.
    	 */
    	@Override
        public boolean equals(ISpan span) {
            if (getTypeId() != span.getTypeId()) {
                return false;
            }
            if (((AbsAbsoluteSizeSpan) span).getSize() != getSize()) {
                return false;
            }
            return true;
        }
    	
    	@Override
        public void updateDrawState(TextPaint ds) {
            // The stored size is scaled by the display density before being set on the paint
            ds.setTextSize(getSize() * Resources.getSystem().getDisplayMetrics().density);
        }

        @Override
        public void updateMeasureState(TextPaint ds) {
            // The stored size is scaled by the display density before being set on the paint
            ds.setTextSize(getSize() * Resources.getSystem().getDisplayMetrics().density);
        }
    }
    
    /**
     * Only adds serialisation and equality; the color is applied to the paint by the framework
     * span.
     */
    public static abstract class AbsForegroundColorSpan extends ForegroundColorSpan implements ISpan {
    	public AbsForegroundColorSpan(int color) {
    		super(color);
    	}
    	
    	@Override
        public String[] getData() {
    		return new String[] {String.valueOf(getForegroundColor())};
    	}
    	
        @Override
        public boolean equals(ISpan span) {
            if (getTypeId() != span.getTypeId()) {
                return false;
            }
            if (((AbsForegroundColorSpan) span).getForegroundColor() != getForegroundColor()) {
                return false;
            }
            return true;
        }
    }
    
    /**
     * Only adds serialisation and equality; the background is drawn by the framework span.
     */
    public static abstract class AbsBackgroundColorSpan extends BackgroundColorSpan implements ISpan {
    	public AbsBackgroundColorSpan(int color) {
    		super(color);
    	}
    	
    	@Override
        public String[] getData() {
    		return new String[] {String.valueOf(getBackgroundColor())};
    	}
    	
        @Override
        public boolean equals(ISpan span) {
            if (getTypeId() != span.getTypeId()) {
                return false;
            }
            if (((AbsBackgroundColorSpan) span).getBackgroundColor() != getBackgroundColor()) {
                return false;
            }
            return true;
        }
    }
    
    /**
     * Translates the stored index to a Layout.Alignment for the framework span and back for
     * serialisation.
     */
    public static abstract class AbsParaAlignSpan extends AlignmentSpan.Standard implements ISpan {
    	public AbsParaAlignSpan(int index) {
    		// The index is mapped before the super constructor runs, which is why getAlignment
    		// must be static.
    		super(getAlignment(index));
    	}
    	
    	public int getAlignmentIndex() {
    		return getIndex(getAlignment());
    	}
    	
    	@Override
        public String[] getData() {
    		// Goes through getIndex, so an out-of-range index given at construction is stored back
    		// as 0.
    		return new String[] {String.valueOf(getIndex(getAlignment()))};
    	}
    	
        @Override
        public boolean equals(ISpan span) {
            if (getTypeId() != span.getTypeId()) {
                return false;
            }
            // Compares the resolved alignments, so spans built from index 0 and from index 9 are
            // equal, since both map to normal.
            if (((AbsParaAlignSpan) span).getAlignment() != getAlignment()) {
                return false;
            }
            return true;
        }
        
        /**
         * 0 normal, 1 center, 2 right; anything else, including negative values, becomes normal.
         */
        private static Layout.Alignment getAlignment(int index) {
            Layout.Alignment alignment;
            switch (index) {
                case 0:
                    alignment=Layout.Alignment.ALIGN_NORMAL;
                    break;
                case 1:
                    alignment=Layout.Alignment.ALIGN_CENTER;
                    break;
                case 2:
                    alignment=Layout.Alignment.ALIGN_RIGHT;
                    break;
                default:
                    alignment=Layout.Alignment.ALIGN_NORMAL;
            }
            return alignment;
        }
        
        /**
         * Inverse of getAlignment for the three values it produces; any other alignment reads back
         * as 0.
         */
        private static int getIndex(Layout.Alignment alignment) {
            int align;
            switch (alignment) {
                case ALIGN_NORMAL:
                    align=0;
                    break;
                case ALIGN_CENTER:
                    align=1;
                    break;
                case ALIGN_RIGHT:
                    align=2;
                    break;
                default:
                    align=0;
            }
            return align;
        }
    
    }
    
    /**
     * Indents only the first line of a paragraph, and can suppress that indent through mEnable
     * without changing the stored margin.
     */
    public static abstract class AbsParaIndentSpan extends LeadingMarginSpan.Standard implements ISpan {
    	/**
    	 * Starts enabled, so the one-argument constructor gives an active indent.
    	 */
    	private boolean mEnable = true;
    	
		public AbsParaIndentSpan(int indentDp) {
            // Rest margin 0 means lines after the first are not indented.
            super(indentDp, 0);
        }
    	
    	/**
    	 * The field initializer has already run when this body executes, so the passed flag
    	 * overrides the default.
    	 */
    	public AbsParaIndentSpan(int indentDp, boolean isEnable) {
    		this(indentDp);
    		mEnable = isEnable;
    	}
    	
    	/**
    	 * Reads the stored margin through super, so it reports an indent even while the span is
    	 * disabled.
    	 */
    	public boolean isIndentFirstLine() {
    		return (super.getLeadingMargin(true) != 0);
    	}
    	
    	public void setEnable(boolean isEnable) {
    		mEnable = isEnable;
    	}

    	public boolean isEnable() {
   		    return mEnable;
    	}
    	
    	@Override
    	public int getLeadingMargin(boolean first) {
    		// Only the first line is affected by disabling; other lines already have margin 0.
    		if (first && !mEnable) return 0;
    		return super.getLeadingMargin(first);
    	}
    	
    	@Override
        public String[] getData() {
    		// Uses the enabled-aware margin, so a disabled span serialises as "0" and its clone is
    		// an enabled span with no indent.
    		return new String[] {String.valueOf(getLeadingMargin(true))};
    	}
        
        @Override
        public boolean equals(ISpan span) {
            if (getTypeId() != span.getTypeId()) {
                return false;
            }
            // Compares effective first-line margins, so a disabled span equals a zero-indent span
            // with the same id.
            if (((AbsParaIndentSpan) span).getLeadingMargin(true) != getLeadingMargin(true)) {
                return false;
            }
            return true;
        }
    }
    
    /**
     * Shows an image identified by name and size, fetched through ImageProvider when the framework
     * asks for the drawable.
     */
    public static abstract class AbsImageSpan extends DynamicDrawableSpan implements ISpan {
        private String mPicName;
        /**
         * 40 by 40 is the size used when a span is built without arguments.
         */
        private int mWidth = 40;
        private int mHeight = 40;

        /**
         * The framework's no-argument constructor uses bottom alignment, while the three-argument
         * one below uses baseline.
         */
        public AbsImageSpan() {
            super();
        }
        
        private Editable mEditable;
        public void setEditable(Editable editable) {
            mEditable = editable;
        }
        
        public Editable getEditable() {
            return mEditable;
        }

        public AbsImageSpan(String picName, int width, int height) {
            super(DynamicDrawableSpan.ALIGN_BASELINE);
            mPicName = picName;
            mWidth = width;
            mHeight = height;
        }
        
        /**
         * Changes only the stored size; getData then serialises the new values.
         */
        public void setWidthHeight(int width, int height) {
            mWidth = width;
            mHeight = height;
        }
        
        public String getName() {
            return mPicName;
        }
        
        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
        
        @Override
        public String[] getData() {
            // A span built without arguments serialises a null name, so its clone goes through the
            // three-argument constructor and gets baseline alignment.
            return new String[] {mPicName,String.valueOf(mWidth),String.valueOf(mHeight)};
        }
        
        @Override
        public boolean equals(ISpan span) {
        	// The super call resolves to Object.equals, so two image spans are equal only when
        	// they are the same instance, even with identical data.
        	return super.equals(span);
        }
        
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                float x, int top, int y, int bottom, Paint paint) {
        	super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
        
        @Override
        public Drawable getDrawable() {
            Drawable drawable;
            // Passes this span itself, so the provider can read its name and size.
            drawable = ImageProvider.getInstance().loadImage(this);
            
            return drawable;
        }
    }
    
    /**
     * Copies a span by serialising it and rebuilding it with createSpan; if that returns null, the
     * original instance is returned, so callers may receive a shared object.
     */
    private static ISpan getClone(ISpan span) {
        ISpan cloneSpan = createSpan(span.getTypeId(), span.getData());
        if (cloneSpan == null) {
            return span;
        }
        return cloneSpan;
    }
}
