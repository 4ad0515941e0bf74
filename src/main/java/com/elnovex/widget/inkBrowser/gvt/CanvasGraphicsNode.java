package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.elnovex.util.HaltingThread;

/**
 * Root-like node that paints children in three passes and keeps both a document rect and a canvas
 * rect.
 */
public class CanvasGraphicsNode extends CompositeGraphicsNode
{
    /**
     * Constructs a new empty <code>CanvasGraphicsNode</code> with default initialization.
     * 
     */
    public CanvasGraphicsNode()
    {
        this(0, 0);
    }
    
    public CanvasGraphicsNode(float w, float h)
    {
        mDocumentRect = new RectF(0, 0, w, h);
        mCanvasRect.set(mDocumentRect);
    }

    // Nodes of type 6 are painted last, on top of the others
    private boolean paintOnTop(GraphicsNode node)
    {
        if (node.getNodeType() == TYPE_TEXT_LAYER) return true;
        return false;
    }

    private boolean paintOnBottom(GraphicsNode node)
    {
        return false;
    }

    /**
     * Paints the children of this node in three passes: bottom, regular, then top.
     * 
     * @param canvas the canvas to use for painting this node
     */
    @Override
    public void primitivePaint(Canvas canvas)
    {
        // Stops when halted, so a paint may end partway through.
        if (count == 0)
            return;

        /*
         * Front to Back traversal
         */
        int start = 0, end = count;
        
        // First pass: nodes painted below the rest
        for (int i = start; i < end; i++)
        {
            if (HaltingThread.hasBeenHalted())
                return;
            
            GraphicsNode node = children[i];
            if (node != null && paintOnBottom(node))
                node.paint(canvas);
        }

        // Second pass: regular nodes
        for (int i = start; i < end; i++)
        {
            if (HaltingThread.hasBeenHalted())
                return;
            
            GraphicsNode node = children[i];
            if (node != null 
                && !paintOnTop(node) 
                && !paintOnBottom(node))
                node.paint(canvas);
        }
        
        // Last pass: nodes painted on top
        for (int i = start; i < end; i++)
        {
            if (HaltingThread.hasBeenHalted())
                return;
            
            GraphicsNode node = children[i];
            if (node != null && paintOnTop(node))
                node.paint(canvas);
        }
    }

    public RectF getCanvasRect()
    {
        return mCanvasRect;
    }

    public void setCanvasRect(RectF r)
    {
        setCanvasRect(r.left, r.top, r.right, r.bottom);
    }

    public void setCanvasRect(float left, float top, float right,
            float bottom)
    {
        mCanvasRect.set(left, top, right, bottom);
        // The document rect follows the canvas rect only while it is absent or smaller than 1x1.
        if (mDocumentRect == null || mDocumentRect.width() < 1 || mDocumentRect.height() < 1)
            setDocumentRect(new RectF(left, top, right, bottom));
    }
    
    @Override
    public int getNodeType()
    {
        return TYPE_CANVAS;
    }

    /** The existed rectangle of the canvas document */
    private RectF mDocumentRect;

    public RectF getDocumentRect()
    {
        return mDocumentRect;
    }

    public void setDocumentRect(RectF docRect)
    {
        if (docRect == null)
            mDocumentRect = null;
        else
        {
            if (mDocumentRect == null)
                mDocumentRect = new RectF(docRect);
            else
                mDocumentRect.set(docRect);
            // Setting a document rect also resets the canvas rect to it; a null one leaves the
            // canvas rect unchanged.
            mCanvasRect.set(docRect);
        }
        
        fireAttrChangedEvent(112);
    }

    private RectF mCanvasRect = new RectF();
}
