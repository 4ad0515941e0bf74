/*
 * Provides the text-box tool for the ink canvas. When the selection becomes exactly one text-box
 * node, an SvgTextEditor inside a ScaleLayout is placed over that node, the node itself is hidden,
 * and the soft keyboard is shown. Each text change, and the end of a move or resize gesture,
 * builds an undo/redo action: its execute runnable writes the new outline and content onto the
 * node, and its undo runnable restores what was captured beforehand. During a gesture only the
 * editor view is transformed. Hiding the editor commits pending edits and deletes a node left with
 * empty content; mShowTextEdit tracks whether the container is attached to the canvas.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.util.TypefaceUtils;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.TextBoxNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.canvas.ShapeCanvasPainter;
import com.elnovex.widget.inkEditor.resource.Res;
import com.elnovex.widget.inkEditor.selection.Selection;
import com.elnovex.widget.inkEditor.selection.SelectionChangedListener;
import com.elnovex.widget.inkEditor.selection.SelectionItem;
import com.elnovex.widget.inkEditor.selection.SelectionResource;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.HashSet;

/**
 * The editor view is built lazily on first show and then reused for every text node this shape
 * edits.
 */
public class TextBoxShape extends AbstractShape {
    protected ShapeCanvasPainter ghostCanvasPainter;
    private SelectionChangedListener mSelectionChangedListener;
    private ScaleLayout mTextEditContainer;
    private SvgTextEditor mTextEdit;
    private boolean mShowTextEdit = false;
    /**
     * Reused for move translations so showAction allocates no Matrix per motion event.
     */
    private Matrix mTempMatrix = new Matrix(); 
    /**
     * Cursor position saved at the end of a gesture and restored on the next show; -1 means none,
     * and showTextEditor clamps it to the current text length.
     */
    private int mSaveCursorIndex = -1;
    
    protected float firstPointX;
    protected float firstPointY;
    
    public TextBoxShape(InkContext editor) {
        super(editor);
        shapeModuleId = "TextShape";
        // Called from the constructor, so mInkCanvas must already be set by the super constructor
        // or getSelection would fail.
        installSelectionChangedListener();
    }
    
    private void installSelectionChangedListener() {
        if (mSelectionChangedListener == null) {
            mSelectionChangedListener = new SelectionChangedListener() {
                @Override
                public void selectionChanged(HashSet<GraphicsNode> selectedElements) {
                    // Editing starts only for a single supported node; a multi-node selection or a
                    // non-text node just hides the editor.
                    boolean bEdit = selectedElements.size() == 1 && isElementTypeSupported(selectedElements.iterator().next());
                    if( bEdit) {
                        // Hiding first commits the previous node's pending edit and removes it if
                        // empty; because this sets mShowTextEdit false, reselecting the same node
                        // detaches and reattaches the editor.
                        hideTextEditor();  
                        showTextEditor(selectedElements.iterator().next());
                    }else
                        hideTextEditor();
                }
            };
        }
        
        Selection selection = mInkCanvas.getSelection();
        selection.addSelectionChangedListener(mSelectionChangedListener);
    } 
        
    public void initSvgTextEditor() {
        mTextEdit = null;
        mTextEditContainer = null;
        mTextEditContainer = new ScaleLayout(mInkCanvas.getContext());
        mTextEdit = new SvgTextEditor(mInkCanvas.getContext());
        mTextEdit.setGravity(Gravity.LEFT | Gravity.TOP);
        mTextEdit.setHint("请输入文本");
        mTextEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
        mTextEdit.setMaxLines(50);
        mTextEdit.setBackgroundDrawable(Res.text_box_bg);
        mTextEdit.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        mTextEdit.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // The editor fills the container, and the container carries the element and view
        // transforms set in showTextEditor.
        mTextEditContainer.addView(mTextEdit, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        
        mTextEdit.setTextSize(20);
        mTextEdit.setLineSpacing(0.0f, 1.1f);
        mTextEdit.setTypeface(TypefaceUtils.getTypefaceFZKT());
        mTextEdit.setPadding(12, 6, 0, 0);
        
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke records its own undo entry for the node the editor holds; while
                // detached that node is null and updateTextChange returns early.
                updateTextChange(mTextEdit.getShapeNode());   
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        };
        mTextEdit.addTextChangedListener(watcher);
  
        // The container is not attached yet; showTextEditor adds it to the canvas.
        mShowTextEdit = false;
    }

    
    @Override
    public boolean isElementTypeSupported(GraphicsNode node) {
        if(node != null)
            if (node.getNodeType() == GraphicsNode.TYPE_TEXT_BOX) 
                return true;
        return false;
    }

    /**
     * Records creation of a text node as one undo/redo entry: execute clears the selection, marks
     * the node new and sets its content, and undo marks it deleted. Returns the same node, or null
     * when textElement is null.
     */
    protected TextBoxNode insertTextElement(final InkCanvas canvas, 
            final TextBoxNode textElement, final TextBoxNode.TextContent textContent) {     
        if (textElement != null) {
            Runnable executeRunnable = new Runnable() {
                @Override
                public void run() {
                    canvas.getSelection().clearSelection();
                    
                    textElement.mStatus = GraphicsNode.STATUS_NEW;
                    textElement.setTextContent(textContent);
                }
            };

            Runnable undoRunnable = new Runnable() {
                @Override
                public void run() {
                    textElement.mStatus = GraphicsNode.STATUS_DELETE; 
                }
            };
            HashSet<GraphicsNode> elements = new HashSet<GraphicsNode>();
            elements.add(textElement);
            UndoRedoAction undoRedoAction = ShapeToolkit.getUndoRedoAction(mCreateUndoRedoLabel, executeRunnable, undoRunnable, elements);
            UndoRedoActionList actionlist = new UndoRedoActionList(mCreateUndoRedoLabel, false);
            actionlist.add(undoRedoAction);
            canvas.getUndoRedo().addActionList(actionlist, false);
            
            return textElement;
        }

        return null;
    }
    
    @Override
    public boolean notifyDrawingAction(MotionEvent event, int type) {
        // Every drawing event is reported as handled without drawing anything.
        return true;
    }
    
    @Override
    public boolean notifyHoveringAction(MotionEvent event) {
        return false;
    }
   
    // Shape actions start
    @Override
    public int getLevelCount() {
        return 3;
    }
    @Override
    public void showAction(int level, HashSet<GraphicsNode> elements, SelectionItem item, PointF firstPoint, PointF currentPoint) {
        // Only the first element is used, so elements must not be empty.
        GraphicsNode element = elements.iterator().next();
        if(item == null) {
            // Move
            Matrix matrix = mTempMatrix;
            // The translation is set, not accumulated, so each event is relative to the gesture
            // start: first (100,50) and current (130,40) give a shift of (30,-10).
            matrix.setTranslate(currentPoint.x-firstPoint.x , currentPoint.y-firstPoint.y);
            mTextEdit.transform(matrix);          
        }else{
            //Draw the action shape by selection item position
            switch (item.mPosition) {
            // This handle moves the editor exactly like a drag with no handle.
            case SelectionItem.NORTH_EAST: { // move
                Matrix matrix = mTempMatrix;
                matrix.setTranslate(currentPoint.x-firstPoint.x , currentPoint.y-firstPoint.y);
                mTextEdit.transform(matrix);
            
            }
                break;
            case SelectionItem.SOUTH_EAST:
            case SelectionItem.SOUTH_WEST: { // resize
                // The two bottom corners resize using the transform computed by the base class.
                Matrix matrix = getResizeTransform(element, item, firstPoint, currentPoint);
                mTextEdit.transform(matrix);
            }
                break;
            // Other handles leave the editor where it is.
            default:
                break;
            }
        }

    }

    @Override
    public void showTranslateAction(HashSet<GraphicsNode> elements, PointF firstPoint, PointF currentPoint) {
        showAction(0, elements, null, firstPoint, currentPoint);
    }

    @Override
    public UndoRedoAction validateAction(int level, HashSet<GraphicsNode> elements, SelectionItem item, PointF firstPoint, PointF lastPoint) {
        // The cursor is saved before the editor is detached so the next showTextEditor can put it
        // back.
        mSaveCursorIndex = mTextEdit.getSelectionStart();
        TextBoxNode element = (TextBoxNode)elements.iterator().next();
        RectF area = element.getGeometryBounds(); 
        // Remove the actions shape
        mInkCanvas.invalidate(area);
        // If a preview painter was active, it is removed and the hidden node is shown again.
        if( mInActionMovie ) {
            mInActionMovie = false;
            mInkCanvas.removePaintListener(mActionsPainter);
            mActionsPainter.setShape(null);
            mInkCanvas.getSvgBrowser().showShapeNode(element, true);
        }      
        // Detaches the editor without going through onHideTextEditor; the editor text is still
        // read below, so the change is captured by the returned action instead.
        if( mTextEdit != null && mShowTextEdit) {
            mTextEdit.setShapeNode(null);
            mInkCanvas.removeView(mTextEditContainer);
            mTextEdit.clearFocus();
            mShowTextEdit = false;
        }      
        // The action is handed back to the caller and is not added to the undo list here.
        return validateTextChange(element);
    }

    @Override
    public UndoRedoAction validateTranslateAction(HashSet<GraphicsNode> elements, PointF firstPoint, PointF currentPoint) {
        return validateAction(0, elements, null, firstPoint, currentPoint);
    }
    
    @Override
    public void resetEdit(){
        // Commits any pending edit and shows the node again, but leaves the editor attached.
        onHideTextEditor();
    }
    // Shape actions end  
    @Override
    protected boolean isOriginalShapeVisible(SelectionItem actionsItem) {
        return false;
    }
    
    private void showTextEditor(GraphicsNode element ) {
        if( mTextEdit == null ) {
            initSvgTextEditor();
        }else{
            // The same node is already being edited, so nothing changes.
            if( mShowTextEdit && mTextEdit.getShapeNode() == element )
                return;
        }

        if( ! mShowTextEdit ) {
            mInkCanvas.addView(mTextEditContainer);
            mShowTextEdit = true;
        }else{
            // The editor is attached to another node: that node is shown again and its pending
            // edit committed before switching.
            onHideTextEditor();
        }
        
        // The node is hidden so only the editor's rendering of the text is visible.
        mInkCanvas.getSvgBrowser().showShapeNode(element, false);
        // Combining the node's global transform with the canvas view matrix lines the editor up
        // with the node on screen.
        mTextEditContainer.setElementTransform(element.getGlobalTransform(false));
        mTextEditContainer.setViewTransform(mInkCanvas.mViewMatrix);
        
        mTextEdit.setShapeNode((TextBoxNode)element);
        mTextEdit.requestFocus();  
        Editable text = mTextEdit.getText();
        // A saved index beyond the text is clamped: saved 12 with 5 characters gives 5; -1 or 0
        // leaves the cursor where setShapeNode put it.
        if( text.length() < mSaveCursorIndex ) {
            mSaveCursorIndex = text.length();
        }
        if( mSaveCursorIndex > 0 )
            mTextEdit.setSelection(mSaveCursorIndex);
        InputMethodManager imm = (InputMethodManager) mInkCanvas.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If showSoftInput reports failure, toggling the input method is used as a fallback.
        if( ! imm.showSoftInput(mTextEdit,0) ) {
            imm.toggleSoftInputFromWindow(mTextEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS, 0);
        }
            
    }
    
    private void onHideTextEditor() {
        // A detached editor has no node to show again or to update.
        if( mTextEdit.getShapeNode() == null ) {
            return;
        }
        mInkCanvas.getSvgBrowser().showShapeNode(mTextEdit.getShapeNode(), true);    
        // Only a modified editor records an update, so showing and hiding without typing adds no
        // undo entry.
        if( mTextEdit.isModified() ) {
            updateTextChange(mTextEdit.getShapeNode());
        } 
    }
    
    private void hideTextEditor(){
        if (mTextEdit != null && mShowTextEdit) {
            onHideTextEditor();   
            InputMethodManager imm = (InputMethodManager) mInkCanvas.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTextEdit.getWindowToken(), 0); 
            // The node is kept before it is cleared from the editor so the empty-content check
            // below can still use it.
            TextBoxNode node = mTextEdit.getShapeNode();
            mTextEdit.setShapeNode(null);
            mInkCanvas.removeView(mTextEditContainer);
            mTextEdit.clearFocus();
            mShowTextEdit = false;  
            mSaveCursorIndex = -1;
                
            // an empty text box is removed
            TextBoxNode.TextContent cotent = node.getTextContent();
            // A null or zero-length content deletes the node from the ink with DELETE_ACTION.
            if( cotent.mContent == null || cotent.mContent.length() == 0) {
                mInkCanvas.getInk().updateShapeNode(node, InkObject.DELETE_ACTION);  
            }          
        }
    }
    
    private UndoRedoAction validateTextChange(final TextBoxNode node) {
        final TextBoxNode.TextContent originalContent = node.getTextContent();
        // The editor fills a fresh content object, so the new and original content stay separate
        // objects.
        final TextBoxNode.TextContent newContent = new TextBoxNode.TextContent();
        mTextEdit.getTextContent(newContent);
        // Clearing the flag stops onHideTextEditor from recording the same change a second time.
        mTextEdit.setModified(false);
 
        Path oldShape = node.getShape();
        // The old path is copied so that later changes to the node's path do not change what undo
        // restores.
        if( oldShape != null )
            oldShape = new Path(oldShape);
        final Path originalOutline = oldShape;
        final Path newOutline = mTextEdit.getTextOutline();
        
        Runnable executeRunnable = new Runnable() {
            @Override
            public void run() {
                // Invalidates the node's current bounds, grown 10 pixels above and below, before
                // the shape changes; a 40-pixel-high box repaints 60 pixels.
                RectF bound = node.getGlobalBounds();
                bound.set(node.getGlobalBounds());             
                bound.inset(0, -10);
                mInkCanvas.invalidate(bound);

                node.setShape(newOutline);
                node.setTextContent(newContent); 
                mInkCanvas.getInk().updateShapeNode(node, InkObject.MODIFIED_ACTION);                
            }
        };

        Runnable undoRunnable = new Runnable() {
            @Override
            public void run() {
                RectF bound = node.getGlobalBounds();
                bound.set(node.getGlobalBounds());
                bound.inset(0, -10);
                mInkCanvas.invalidate(bound);
                
                // With no original outline, undo restores only the content and keeps the current
                // shape.
                if( originalOutline != null)
                    node.setShape(originalOutline);
                node.setTextContent(originalContent);
                mInkCanvas.getInk().updateShapeNode(node, InkObject.MODIFIED_ACTION);  
            }
        };
        HashSet<GraphicsNode> elements = new HashSet<GraphicsNode>();
        elements.add(node);
        // The action is returned unregistered; updateTextChange or the gesture caller decides
        // where it goes.
        UndoRedoAction undoRedoAction = ShapeToolkit.getUndoRedoAction(mCreateUndoRedoLabel, executeRunnable, undoRunnable, elements);
        return undoRedoAction;
    }

    private void updateTextChange(TextBoxNode node) {
        if( node == null || mInkCanvas == null)
            return;
        UndoRedoAction undoRedoAction = validateTextChange(node);
        // Each update is its own one-entry list, so every change is a separate undo step.
        UndoRedoActionList actionlist = new UndoRedoActionList(mCreateUndoRedoLabel, false);
        actionlist.add(undoRedoAction);   
        mInkCanvas.getUndoRedo().addActionList(actionlist, false);
    }
    
    /**
     * Nothing is released here, and the selection listener is not removed.
     */
    @Override
    public void dispose() {
    }
    
    //Shape Selection related
    @Override
    public HashSet<SelectionItem> getSelectionItems(HashSet<GraphicsNode> elements, int level) {
        // Handles come from the selection resource, placed around the first element's geometry
        // bounds.
        GraphicsNode element = elements.iterator().next();
        RectF bounds = ShapeToolkit.getNodeGeometryBounds(mInkCanvas, element);
        SelectionResource resouces = mInkCanvas.getSelection().getSelectionResource();
        return resouces.getTextBoxSelectionItems(mInkCanvas, element, bounds);
    }

}
