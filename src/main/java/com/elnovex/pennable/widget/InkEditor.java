/*
 * Editable ink view built on PennableLayout. Initialising it turns editing on and registers image
 * and text-box shape modules and a multi-selection manager with the canvas. Its drawing attributes
 * are the extended kind, wrapped around the base attributes from the superclass. A monitor on them
 * forwards text-size, line-height, font, padding and ascent changes to the canvas's options
 * manager. Padding, ascent, new ink and cleared ink all call updateTextLayout, which is an empty
 * hook for subclasses. Loading ink or ending an edit first clears the stroke selection.
 */
package com.elnovex.pennable.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.DrawingAttributesEx;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.InkEx;
import com.elnovex.pennable.content.ink.impl.DrawingAttributesExImpl;
import com.elnovex.pennable.content.ink.impl.DrawingAttributesImpl;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.util.NotImplementedException;
import com.elnovex.widget.inkBrowser.InkBrowser;
import com.elnovex.widget.inkBrowser.SVGBrowser;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.selection.MultiSelectionManager;
import com.elnovex.widget.inkEditor.selection.Selection;
import com.elnovex.widget.inkEditor.shapes.ImageShape;
import com.elnovex.widget.inkEditor.shapes.TextBoxShape;

public class InkEditor extends PennableLayout {

	/**
	 * Holds only DrawingAttributesExImpl objects created by getDrawingAttributes, which is what
	 * makes the cast there hold.
	 */
	private DrawingAttributes mDrawingAttributes;
	
	public InkEditor(Context context) {
		super(context);
	}

	public InkEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InkEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setInk(Ink ink) {
		// Ending the edit first empties the stroke selection, so a selection made on the previous
		// ink does not carry over to the new one.
		endEdit();
		super.setInk(ink);
	}
	
	@Override
	public InkEx getInk() {
		// Reads the ink from the browser rather than keeping a copy here.
		return mInkBrowser.getInk();
	}
	
	@Override
	public DrawingAttributesEx getDrawingAttributes() {
		if (mDrawingAttributes == null) {
			mDrawingAttributes = new DrawingAttributesExImpl();
		}
		return (DrawingAttributesEx) mDrawingAttributes;
	}
	
	/**
	 * whether is in selection Status
	 * 
	 * @return . When already choose stroke,return true. otherwise return false.
	 */
	public boolean isSelectionStatus() {
		if (mInkCanvas != null) {
			Selection sel = mInkCanvas.getSelection();
			if (sel != null) {
				// A selection object can exist with nothing chosen, so the size is checked; a
				// missing canvas or selection also counts as not selecting.
				return sel.getSelectionSize() != 0;
			}
		}
		return false;
	}

	@Override
	public void endEdit() {
		//clear selection status
		if ((mInkCanvas != null) && (mInkCanvas.getSelection() != null)){
			// With no canvas or selection yet, only the superclass step runs.
			mInkCanvas.getSelection().clearSelection();
		}
		
		super.endEdit();
	}

	/**
	 * choose all strokes.
	 * 
	 * @param selectedFlag whether all strokes become selected
	 */
	public void setStrokeSelected(boolean selectedFlag) {
		// Clearing first means a call never adds to an earlier partial selection; it starts again
		// from empty.
		if ((mInkCanvas != null) && (mInkCanvas.getSelection() != null)) {
			//first clear
			mInkCanvas.getSelection().clearSelection();
			
			//then selected all strokes
			mInkCanvas.getSelection().setStrokesSelected(selectedFlag);
		}
	}
	
	/**
	 * query the text area which(or its bound contain) matchs the text.
	 * Not implemented; always throws NotImplementedException.
	 */
	public RectF[] queryTextArea(String text) {
		throw new NotImplementedException();
	}
	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean init() {
		boolean inited = super.init();
		// Editing is switched on even if init fails, but the modules below are set up only on
		// success, since they need the canvas's context and selection.
		setEditable(true);
		if (inited) {
			InkContext context = mInkCanvas.getInkContext();
			ImageShape imageShapeModule = new ImageShape(context);
			context.registerShapeModule(imageShapeModule);
			
			TextBoxShape textBoxShapeModule = new TextBoxShape(context);
			context.registerShapeModule(textBoxShapeModule);
			
			Selection selection = mInkCanvas.getSelection();
			// The manager is built around the same selection it is attached to.
			selection.setMultiSelectionManager(new MultiSelectionManager(selection));
		}
		return inited;
	}

	@Override
	protected void onNewInk(InkObject ink) {
		// New or cleared ink can change the editor's size, so the text layout is refreshed in both
		// cases.
		updateTextLayout();
	}

	@Override
	protected void onClearInk(InkObject ink) {
		updateTextLayout();
	}
	
	protected void updateTextLayout() {
		// subclass should update text layout,
		// the editor had changed the size
	}

	@Override
	protected DrawingAttributes setupDrawingAttributes() {
		// The casts assume the superclass builds a DrawingAttributesImpl; the extended attributes
		// wrap it and are returned in its place.
		DrawingAttributesImpl attrsImpl = (DrawingAttributesImpl)super.setupDrawingAttributes();
		DrawingAttributesExImpl attrs = (DrawingAttributesExImpl) getDrawingAttributes();
		attrs.setDrawingAttributesImpl(attrsImpl);
		attrs.setMonitorEx(new DrawingAttributesExImpl.MonitorEx() {
			
			// The context is read once, when the monitor is created, so mInkCanvas must already be
			// set at that point.
			InkContext mContext = mInkCanvas.getInkContext();

			@Override
			public void onTextSizeChanged(float textSize) {
				mContext.getOptionsManager().setTextSize(textSize);
			}

			@Override
			public void onLineHeightChanged(float lineHeight) {
				mContext.getOptionsManager().setLineHeight(lineHeight);
			}

			@Override
			public void onFontFamilyName(String name) {
				mContext.getOptionsManager().setFontFamilyName(name);
			}

			@Override
			public void onPaddingChanged(float left, float top, float right,
					float bottom) {
				mContext.getOptionsManager().setPadding(left, top, right,
						bottom);
				// Padding and ascent move where text sits, so they also refresh the layout; size,
				// line height and font name only update the options.
				updateTextLayout();
			}

			@Override
			public void onFontAscent(float ascent) {
				mContext.getOptionsManager().setFontAscent(ascent);
				updateTextLayout();
			}

		});
		return attrs;
	}
	
	@Override
	protected InkBrowser createEmptyBrowser() {
		return new SVGBrowser();
	}

	public void setTextBoxEditable(boolean editable) {
		if(mInkCanvas == null){
			return;
		}
		// Does nothing until the canvas exists.
		mInkCanvas.getSelection().setTextBoxEditable(editable);
	}
}
