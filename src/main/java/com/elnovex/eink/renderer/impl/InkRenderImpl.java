/*
 * Renders a tree of graphics nodes onto an Android Canvas by pairing each node with a renderer,
 * kept in a node-to-renderer map that is built from the root whenever new data is set. A listener
 * on the node tree receives change events and updates the matching renderers. It then measures the
 * affected area in view coordinates and passes that area to a cache, or to an invalidate listener
 * when there is no cache. A view matrix maps document coordinates to the view; move, rotate and
 * scale change it and invalidate the whole view. Bitmap export draws the same renderer tree into
 * an offscreen canvas, and setExportDrawTransform can arm a one-shot export with its own matrix
 * and paint.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.cache.Cache;
import com.elnovex.cache.impl.CacheFactory;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.event.AttributeEvent;
import com.elnovex.eink.data.event.BeforeChangedEvent;
import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.EventListener;
import com.elnovex.eink.data.event.EventTarget;
import com.elnovex.eink.data.event.MutationEvent;
import com.elnovex.eink.data.impl.CanvasGraphicsNodeImpl;
import com.elnovex.eink.data.impl.event.MutationEventImpl;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.LayoutInfo;
import com.elnovex.eink.renderer.OnInvalidateListener;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.util.NotImplementedException;
import com.elnovex.utils.latest.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class InkRenderImpl implements InkRenderer {

	/**
	 * Document tree being rendered; the tree listener is attached to it while it is set.
	 */
	protected RootGraphicsNode mNodeTree;
	
    /**
     * Root renderer built from mNodeTree; it stays null until setInkData receives non-null data,
     * and every draw path checks for that.
     */
    private RootGraphicsNodeRI mRendererTree;
	
	/**
	 * Map from each node to its renderer, handed to the root renderer so child renderers can be
	 * registered into it; cleared on new data and on dispose.
	 */
	private HashMap<GraphicsNode, GraphicsNodeRenderer> mRenderElements = 
		new HashMap<GraphicsNode, GraphicsNodeRenderer>();

	/**
	 * Default paint given to the renderer tree on every prepareDraw; during an armed export it is
	 * swapped with mExportDrawPaint, and mExportInkPaint holds the regular paint until the swap is
	 * undone.
	 */
	private InkPaint mDrawPaint = new InkPaint(Paint.ANTI_ALIAS_FLAG);
	private InkPaint mExportDrawPaint = new InkPaint(Paint.ANTI_ALIAS_FLAG);
	private InkPaint mExportInkPaint;
	
	private Selection mSelection;

	/**
	 * The view transform maps document to view coordinates; mDocTransform caches its inverse, and
	 * mExportViewTransform is scratch space for whichever matrix an export uses.
	 */
	private Matrix mViewTransform = new Matrix();
	private Matrix mDocTransform = new Matrix();
	private Matrix mExportTransform = new Matrix();
	private Matrix mExportViewTransform = new Matrix();

    
    /**
     * Set by setCacheSize; onInvalidate(null) uses them to invalidate the whole view.
     */
    private int mViewWidth = 0;
    private int mViewHeight = 0;

	/**
	 * Armed by setExportDrawTransform and cleared by the next exportBitmap, so it affects exactly
	 * one export.
	 */
	private boolean isExportBitmap = false;
	
	/**
	 * Export paint density saved before setExportDrawTransform overrides it, and restored after
	 * the export.
	 */
	private float mPaintDensity = 1.0f;
	
	private Cache mCache;
	
    /**
     * 设置Cache
     */
	@Override
	public void setCache(Cache cache) {
	    // A null argument is ignored, so the current cache is kept.
	    if (cache != null) {
	        mCache = cache;
	    }
	}
	
	/**
	 * Creates a cache or empties the existing one, then points it at this renderer so that its
	 * redraws go through drawRenderer and its invalidations reach the listener.
	 */
	private void initCache() {
        if (mCache == null) {
            mCache = CacheFactory.getInstance(0);
        } else {
            mCache.clear();
        }
        
        mCache.setTransform(this);
        mCache.setCallback(new Cache.Callback() {
            
            @Override
            public void onDraw(Canvas canvas) {
                drawRenderer(canvas);
            }

            @Override
            public void onInvalidate(RectF rect) {
                if (mInvlidateListener != null) {
                    mInvlidateListener.onInvalidate(rect);
                }
            }
        });
	}

	/**
	 * Unions each node renderer's own bounds into selectionBounds without resetting it first;
	 * nodes with no renderer are skipped.
	 */
	private void getNodesBounds (RectF selectionBounds,NodeSequence nodesList){
		if(selectionBounds==null||nodesList==null) return ;
		int size = nodesList.length();
		for (int i=0;i<size;i++){
			GraphicsNode node = nodesList.nodeAt(i);
			GraphicsNodeRenderer ele = getGraphicsNodeRenderer(node);
			if(ele==null) continue;
			RectF tmpRectF = ele.measure(true, false);
			if(tmpRectF!=null){
				selectionBounds.union(tmpRectF);
			}
		}
    }
    
    /**
     * For each node, first pushes the new attributes into its renderer and runs prepareDraw, then
     * measures the parent in view coordinates. The node itself is measured instead when it has no
     * parent or its parent is a canvas node.
     */
    private void getNodesBatchBounds (RectF selectionBounds,NodeSequence nodesList){
        if(selectionBounds==null||nodesList==null) return ;
        int size = nodesList.length();
        for (int i=0;i<size;i++){
            GraphicsNode node = nodesList.nodeAt(i);
            GraphicsNodeRenderer ele = getGraphicsNodeRenderer(node);
            if(ele==null) continue;
            ((GraphicsNodeRI)ele).onGraphicsNodeAttributeChange(node);
            prepareDraw();
            GraphicsNode nodeTmp = node.getParent();
            if(nodeTmp==null||nodeTmp instanceof CanvasGraphicsNodeImpl){
                nodeTmp = node;
            }
            RectF tmpRectF = measure(nodeTmp,true);
            if(tmpRectF!=null){
                selectionBounds.union(tmpRectF);
            }
        }
    }

	/**
	 * Each event gets a fresh rectangle that the handler grows; an event type with no case leaves
	 * it empty, so nothing is invalidated. Type 5 is handled as a batch of attribute changes.
	 */
	private EventListener mNodeTreeListener = new EventListener(){
		@Override
		public void handleEvent(Event evt) {
		    RectF rectf = new RectF();
			switch (evt.getEventType()) {
            case Event.ATTRIBUTE_CHANGED:
                AttributeEvent attributeEvent = (AttributeEvent)evt;
                    handleAttributeEvent(attributeEvent,rectf);
                break;
            case Event.MUTATION:
                MutationEvent muEvent = (MutationEvent)evt;
                    handleMutationEvent(muEvent,rectf);
                break;
            case Event.BEFORE_ATTRIBUTE_CHANGED:
                BeforeChangedEvent bcEvent = (BeforeChangedEvent) evt;
                    handleBeforeChangedEvent(bcEvent,rectf);
                break;
            case 5:
                AttributeEvent attributeBatchEvent = (AttributeEvent)evt;
                    handleBacthAttributeEvent(attributeBatchEvent,rectf);
                break;
            }
			Log.print("refresh", "Start-- InkRenderer handleEvent event.getType = " + evt.getEventType() + ", rect = " + rectf.toString());
			if(!rectf.isEmpty()){
			    onInvalidate(rectf);
			}
		}
	};
	
    /**
     * Runs before the change is applied, so the bounds collected here cover the area the nodes
     * occupy now. Under a canvas parent only the changing nodes are measured; otherwise the whole
     * parent is measured.
     */
    private void handleBeforeChangedEvent(BeforeChangedEvent bcEvent,RectF rectf) {

        GraphicsNode parent = bcEvent.getParent();
        
        if (parent instanceof CanvasGraphicsNodeImpl) {
            NodeSequence bcNodes = bcEvent.getChangingNodes();
            getNodesBounds(rectf, bcNodes);
            return;
        }
        RectF tempRectF = measure(parent,true);
        if (tempRectF != null) {
            rectf.union(tempRectF);
        }
    
    }
    
    /**
     * A null node list adds nothing to the dirty area.
     */
    private void handleBacthAttributeEvent(AttributeEvent attributeEvent,RectF rectf) {
        
        NodeSequence changingNodes = attributeEvent.getChangingNodes();
        if(changingNodes==null) return ;
        getNodesBatchBounds(rectf,changingNodes);
        
    }
    
	
    /**
     * The renderer is updated and prepareDraw runs before measuring, so the bounds reflect the new
     * attributes; the parent is measured unless it is missing or a canvas node.
     */
    private void handleAttributeEvent(AttributeEvent attributeEvent,RectF rectf) {
        GraphicsNode changeNode = attributeEvent.getChangeNode();
        if(changeNode==null) return ;
        
        GraphicsNodeRenderer ele = getGraphicsNodeRenderer(changeNode);
        ((GraphicsNodeRI)ele).onGraphicsNodeAttributeChange(changeNode);
        prepareDraw();
        GraphicsNode nodeTmp = changeNode.getParent();
        if(nodeTmp==null||nodeTmp instanceof CanvasGraphicsNodeImpl){
            nodeTmp = changeNode;
        }
        RectF tmpRectF = measure(nodeTmp,true);
        if(tmpRectF!=null){
            rectf.union(tmpRectF);
        }
    }
    
	/**
	 * The change types map to the append, insert, remove, replace and move renderer calls. For
	 * remove, the bounds are taken before the renderer drops the nodes, because the nodes can
	 * still be measured at that point. For replace, both old and new bounds are taken. A parent
	 * without a composite renderer yields no dirty area.
	 */
	private void handleMutationEvent(MutationEvent muEvent,RectF rectf) {
        NodeSequence newChildrenChanged = muEvent.getNewChildrenChanged();
        NodeSequence oldChildrenChanged = muEvent.getOldChildrenChanged();
        GraphicsNode parentNode = muEvent.getParent();
        CompositeGraphicsNodeRI parentRenderer = getParentRenderer(muEvent);
        switch (muEvent.getChangedType()) {
        case 1:
            if (parentRenderer == null) {
                break;
            }
            parentRenderer.onGraphicsNodeAppend(newChildrenChanged);
            prepareDraw();
            calRefreshBounds(parentNode,parentRenderer,newChildrenChanged,rectf);
            break;
        case 2:
            GraphicsNode referNode = muEvent.getReferenceNode();
            if (parentRenderer == null) {
                break;
            }
            parentRenderer.onGraphicsNodeInsert(referNode, newChildrenChanged);
            prepareDraw();
            calRefreshBounds(parentNode,parentRenderer,newChildrenChanged,rectf);
            break;
        case 3:
            if (parentRenderer == null) {
                break;
            }
            calRefreshBounds(parentNode,parentRenderer,oldChildrenChanged,rectf);
            parentRenderer.onGraphicsNodeRemove(oldChildrenChanged);
            prepareDraw();
            break;
        case 4:
            if (parentRenderer == null) {
                break;
            }    
            calRefreshBounds(parentNode,parentRenderer,oldChildrenChanged,rectf);
            parentRenderer.onGraphicsNodeReplace(oldChildrenChanged, newChildrenChanged);
            prepareDraw();
            calRefreshBounds(parentNode,parentRenderer,newChildrenChanged,rectf);
            break;
        case 5:
            if (parentRenderer == null) {
                break;
            }
            HashMap<Integer, GraphicsNode> hashNodes = muEvent.getHashNodes();
            parentRenderer.onGraphicsNodeMove(newChildrenChanged, hashNodes);
            prepareDraw();
            calRefreshBounds(parentNode,parentRenderer,newChildrenChanged,rectf);
            break;
        }
	    
	}

    /**
     * Returns null when the parent has no renderer or its renderer is not composite.
     */
    private CompositeGraphicsNodeRI getParentRenderer(MutationEvent muEvent) {
        CompositeGraphicsNode parent = ((MutationEventImpl) muEvent).getParent();
        GraphicsNodeRenderer parentRender = getGraphicsNodeRenderer(parent);
        if(parentRender instanceof  CompositeGraphicsNodeRI){
            return (CompositeGraphicsNodeRI) parentRender;
        }else{
            return null;
        }
    }
    /**
     * Replaces the contents of bounds rather than unioning them; the renderer's local bounds go
     * through its global transform and then the view transform.
     */
    private void getParentBounds(RectF bounds,GraphicsNodeRenderer parentRender){
          Matrix matrix = getSelection().getNodeGlobalTransform(parentRender, false);
          matrix.postConcat(mViewTransform);
          RectF nodeRect = parentRender.measure(true, true);
          RectF pBounds = new RectF();
          if (nodeRect != null) {
              pBounds.set(nodeRect);
          }
          if (matrix != null) {
              matrix.mapRect(pBounds);
          }
          bounds.set(pBounds);
       
    }
    
    /**
     * Under a non-canvas parent the whole parent area is repainted, moving up one renderer when
     * the parent is a ParagraphNode. Under a canvas parent only the changed nodes are repainted.
     */
    private void calRefreshBounds(GraphicsNode parentNode,
            GraphicsNodeRenderer parentRenderer,NodeSequence changeNodes,RectF rectf) {
        if(!(parentNode instanceof CanvasGraphicsNode)){
            if(parentNode instanceof ParagraphNode){
                parentRenderer = parentRenderer.getParent();
            } 
            getParentBounds(rectf,parentRenderer);
        }else{
            if(changeNodes==null) return ;
            getNodesBounds(rectf,changeNodes);
        }
      
    }
	/**
	 * Reset the tree structure of the specified Ink document
	 */
	@Override
	public void setInkData(final RootGraphicsNode data) {
	    // Setting the same tree again does nothing, and the cache is not reset. Otherwise the old
	    // listener is removed so events from the old tree stop arriving, and the map is cleared so
	    // that its stale renderers are dropped.
	    if (data != mNodeTree) {
            if (mNodeTree != null) {
                ((EventTarget) mNodeTree).removeEventListener(mNodeTreeListener);
            }
            mRenderElements.clear();
            mNodeTree = data;
            buildRenderer();

            if (mNodeTree != null) {
                EventTarget target = (EventTarget) mNodeTree;
                target.addEventListener(mNodeTreeListener, true);
            }
            
            // The cache is reset after the rebuild so that its callback draws the new renderer
            // tree.
            if (mCacheEnable) {
                initCache();
            }
        }
	}

	@Override
	public void setViewPort(Rect object) {
		// Going through RectF and roundOut gives a new Rect equal to the integer input, e.g.
		// (1,2,30,40) stays (1,2,30,40).
		RectF rectF = new RectF(object);
		Rect rect = new Rect();
		rectF.roundOut(rect);
		
		if (mCache != null) mCache.setViewport(rect);
	}

	@Override
	public void setDefaultAttributes(Object[] attrs) {
		// Needs a built renderer tree, so setInkData with non-null data must come first.
		mRendererTree.setAttributes(attrs);
	}

	@Override
	public void setCacheSize(int w, int h) {
	    // The sizes are always stored, but the cache is only sized once a non-empty window bound
	    // has been set. Its max size is the longer window side, e.g. 1200x1600 gives 1600.
	    mViewWidth = w;
		mViewHeight = h;
		if (mCache != null) {
		    if (!mWindowBound.isEmpty()) {
		        int height = mWindowBound.height();
		        int width = mWindowBound.width();
		        int maxsize = height > width ? height : width;
		        mCache.setMaxSize(maxsize);
		        Log.print("test", "InkRendererImpl setCacheSize(): width = " + w + " ,height = " + h + " ,windowBound = " + mWindowBound.toString() + " ,maxSize = " + maxsize);
		        mCache.setCanvasSize(w, h);
		    }
		}
	}
	
	/**
	 * Resizes the focus node only when it is a canvas node; mNodeTree must be set.
	 */
	public void setDocSize(int w, int h) {
		GraphicsNode root = mNodeTree.getFocusNode();
		if (root instanceof CanvasGraphicsNode) {
			CanvasGraphicsNode canvasNode = (CanvasGraphicsNode) root;
			canvasNode.setCanvasSize(w, h);
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		// With a cache, drawing is delegated to it. Without one, the view transform is applied
		// inside save/restore so the caller's canvas matrix is left unchanged.
		if (mCache != null) {
			mCache.draw (canvas);
		} else if (mRendererTree != null) {
			canvas.save();
			canvas.concat(mViewTransform);
			drawRenderer(canvas);
			canvas.restore();
		}
	}
	
	private void drawRenderer(Canvas canvas) {
		// Refreshes the default paint and the renderer state before each draw.
		prepareDraw();
		mRendererTree.draw (canvas);
	}

	/**
	 * Specifies the size needs to be calculated within the view graphics node
	 * @param node
	 * @return return the size of the specified GraphicsNode
	 */
	public RectF measure(GraphicsNode node, boolean mappedBounds) {
		// Result is in view coordinates: local bounds, then the node's global transform, then the
		// view transform. Returns null when the node has no renderer, and an empty rectangle when
		// the renderer reports no bounds.
		GraphicsNodeRenderer nodeRenderer = mRenderElements.get(node);
		if (nodeRenderer == null) return null;
		
		
		Matrix matrix = getSelection().getNodeGlobalTransform(nodeRenderer, false);
		
		RectF nodeRect = nodeRenderer.measure(true, true);

		RectF pBounds = new RectF();
		if (nodeRect != null) {
			pBounds.set(nodeRect);
		}

		if (matrix != null) {
			matrix.mapRect(pBounds);
		}
		
		if (mViewTransform != null) {
		    mViewTransform.mapRect(pBounds);
		}
		return pBounds;
	}

	public Selection getSelection() {
		// Created lazily on first use, with this renderer passed in.
		if (mSelection == null) {
			mSelection = new SelectionImpl(this);
		}
		return mSelection;
	}

	public void setObjectTransform(Matrix mat) {
	}

	public void getObjectTransform(Matrix mat) {
		throw new NotImplementedException();
	}

	public void getViewTransform(Matrix mat) {
		mat.set(mViewTransform);
	}

	public void getDocTransform(Matrix docTransform) {
		// The inverse is recomputed on each call so that it follows the latest view transform.
		mViewTransform.invert(mDocTransform);
		docTransform.set(mDocTransform);
	}

	public void setViewTransform(Matrix mat) {
		mViewTransform.set(mat);
		// Every change to the view transform clears the selection state.
		if (mSelection != null) {
	        ((SelectionImpl)mSelection).clear();
		}
		Log.print("refresh", "setViewTransform() viewTransform = " + mat.toString());
	}
	
	public void setExportTransform(Matrix mat) {
		mExportTransform.set(mat);
		Log.print("refresh", "setExportTransform() viewTransform = " + mat.toString());
	}

	public void move(float dx, float dy) {
		Log.v("InkView", "InkRenderImpl.........move...offsetX = " + dx + ", offsetY = " + dy);
		// A zero offset skips invalidation. postTranslate applies the shift in view pixels after
		// the existing transform, e.g. dx=10 moves the content 10 pixels right whatever the zoom.
		if (dx != 0 || dy != 0) {
			mViewTransform.postTranslate(dx, dy);
			setViewTransform(mViewTransform);
			Log.v("InkView", "InkRenderImpl.........move...onInvalidate");
			onInvalidate(null);
		}
	}

	public void rotate(float degrees, float px, float py) {
		if (degrees != 0) {
			// The pivot is in view coordinates, because the rotation is post-applied.
			mViewTransform.postRotate(degrees, px, py);
			setViewTransform(mViewTransform);
			onInvalidate(null);
		}
	}

	public void scale(float sx, float sy) {
		scale(sx, sy, true);
	}
	
	@Override
	public void scale(float sx, float sy, boolean applyOnPenWidth) {
	    // preScale scales in document space before the existing transform; when applyOnPenWidth is
	    // false the call changes nothing.
	    if (applyOnPenWidth) {
	        mViewTransform.preScale(sx, sy);
	        setViewTransform(mViewTransform);
	        onInvalidate(null);
	    }
	}

	public void dispose() {	
		// Detaches from the tree and disposes the cache; later draws fall back to the direct path.
		if (mNodeTree != null) {
			((EventTarget) mNodeTree).removeEventListener(mNodeTreeListener);
		}
		mRenderElements.clear();
		mNodeTree = null;
		if (mCache != null) {
			mCache.dispose();
			mCache = null;
		}
	}
	
    private OnInvalidateListener mInvlidateListener;

	@Override
	public void setOnInvalidateListener(OnInvalidateListener l) {
		this.mInvlidateListener = l;
	}

	/**
	 * Reapplies mDrawPaint before preparing, so a swapped export paint takes effect on the next
	 * draw.
	 */
	public void prepareDraw() {
		if (mRendererTree != null) {
			mRendererTree.setDefaultInkPaint(mDrawPaint);
			mRendererTree.prepareDraw();
		}
	}
	
	@Override
	public Path getOutline(GraphicsNode node) {
		GraphicsNodeRenderer nodeRenderer = mRenderElements.get(node);
		if (nodeRenderer == null) return null;
		
		Matrix matrix = getSelection().getNodeGlobalTransform(nodeRenderer, false);
		
		Path path = nodeRenderer.getOutline();
		Path dest = new Path();
		// With no global transform, the path is mapped by the view transform alone.
		if (matrix == null) {
			path.transform(mViewTransform, dest);
			return dest;
		}

		if (path == null) {
			return null;
		}
		
		// Global transform first, then view transform, the same order that measure uses.
		path.transform(matrix, dest);
		dest.transform(mViewTransform);
		return dest;
	}

	public GraphicsNodeRenderer newGraphicsNodeRenderer(GraphicsNode node) {
		return RendererFactory.newNodeRenderer(node);
	}
	
	RootGraphicsNodeRI getRendererTree() {
	    return mRendererTree;
	}

	protected void buildRenderer() {
        if (mNodeTree != null) {
            // The root renderer is registered before buildChildRenderer so that the shared map
            // already holds the root when its children are added.
            GraphicsNodeRenderer ele = newGraphicsNodeRenderer(mNodeTree);
            mRenderElements.put(mNodeTree, ele);
            mRendererTree = (RootGraphicsNodeRI) ele;
            mRendererTree.setHashMap(mRenderElements);
            mRendererTree.buildChildRenderer();
        }
    }
	
	@Override
	public GraphicsNodeRenderer getGraphicsNodeRenderer(GraphicsNode node) {
		return mRenderElements.get(node);
	}

	@Override
	public void setGraphicsNodeValue(final GraphicsNode parentNode,
		NodeSequence nodelist, Integer eventType) {
		// Both value and visibility changes are forwarded to the root renderer, which must exist.
		mRendererTree.onGraphicsNodeSetValue(parentNode,nodelist,eventType);
	}

	public void setGraphicsNodeVisible (NodeSequence nodelist, final Integer changeValue) {
		mRendererTree.onGraphicsNodeSetVisible(nodelist,changeValue);
	}
	
	/**
	 * Export the Render rectF
	 * @param rectF Rendered rectangular area
	 * @return Bitmap Return screenshots of the rectangular area
	 */
	public Bitmap exportBitmap(Rect rectF) {
		// Exports at 1:1, with the bitmap size equal to the rectangle size.
		return exportBitmap (rectF, rectF.width(), rectF.height());
	}
	
	/**
	 * Export the rectangular area of the bitmap can be stretched
	 * @param rectF Rendered rectangular area
	 * @return Bitmap Return screenshots of the rectangular area
	 */
	public Bitmap exportBitmap(Rect rectF, int width, int height) {
	    // An empty or inverted rectangle yields null before any bitmap is allocated.
	    if (rectF == null || rectF.isEmpty()) {
	        return null;
	    }
	    
		int left = rectF.left;
		int right = rectF.right;
		int top = rectF.top;
		int bottom = rectF.bottom;
		
		if (right <= left || bottom <= top) {
			return null;
		}
		
		// Scale fits the rectangle to the bitmap. Example: rect (10,20,110,70) with width 200 and
		// height 100 gives a scale of 2,2. After the translate and the scale about (left,top),
		// corner (10,20) lands on (0,0) and (110,70) lands on (200,100).
		float scaleX = (float) width / (right - left);
		float scaleY = (float) height / (bottom - top);

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The filter forces anti-aliasing and bitmap filtering on for every paint used in this
		// export.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.translate(-left, -top);
		canvas.scale(scaleX, scaleY, left, top);
		
		// When armed, the export matrix replaces the view transform and the export paint replaces
		// the draw paint for this one drawing.
		if (isExportBitmap) {
			mExportViewTransform.set(mExportTransform);
			mExportInkPaint = mDrawPaint;
			mDrawPaint = mExportDrawPaint;
		} else {
			mExportViewTransform.set(mViewTransform);
		}
		
		if (mRendererTree != null) {
	        canvas.save();
	        canvas.concat(mExportViewTransform);
	        drawRenderer(canvas);
	        canvas.restore();
		}
		// Disarms the export, restores the export paint's saved density and swaps the regular
		// paint back. The tree still holds the export paint from drawRenderer, so it is reset
		// explicitly.
		if (isExportBitmap) {
			isExportBitmap = false;
			mExportDrawPaint.setScreenDensity(mPaintDensity);
			mDrawPaint = mExportInkPaint;
			if (mRendererTree != null) {
				mRendererTree.setDefaultInkPaint(mDrawPaint);
			}
		}
		
		return bitmap;
	}
	
	public boolean exportBitmapToFile(Rect rect, int width, int height, File toFile) {
	    if (rect == null || rect.isEmpty()) {
	        return false;
	    }
	    
		int left = rect.left;
		int right = rect.right;
		int top = rect.top;
		int bottom = rect.bottom;
		
		if (right <= left || bottom <= top) {
			return false;
		}
		
		float scaleX = (float) width / (right - left);
		float scaleY = (float) height / (bottom - top);
		
		Bitmap bitmap = null;
		boolean ret = false;
		
		OutputStream out = null;
        try {
            // RGB_565 has no alpha, so the canvas is filled white first; unlike an armed
            // exportBitmap, this export always uses the view transform.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.translate(-left, -top);
            canvas.scale(scaleX, scaleY, left, top);
            
            if (mRendererTree != null) {
    	        canvas.save();
    	        canvas.concat(mViewTransform);
    	        drawRenderer(canvas);
    	        canvas.restore();
            }
            
            out = new BufferedOutputStream(new FileOutputStream(toFile));
            // PNG is lossless, so the quality value has no effect. Any exception yields false, and
            // the finally block closes the stream and recycles the bitmap in every case.
            ret = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = false;
        } finally {
            
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
		return ret;
	}

	@Override
    public LayoutInfo getLayoutInfo(TextBlockNode textBlockNode) {
        GraphicsNodeRenderer nodeRenderer = getGraphicsNodeRenderer(textBlockNode);
        
        if (nodeRenderer == null) {
            return null;
        }
        
        // The renderer itself is returned as the layout info.
        return (LayoutInfo) nodeRenderer;
    }
	
	/**
	 * When the view area or sub-region of the view has changed to trigger this function
	 * @param invalidRect
	 */
	@Override
	public void onInvalidate(RectF invalidRect) {
	    // A null rectangle means the whole view: the view size is mapped into document coordinates
	    // through the inverse view transform. For example, 800x600 at view scale 2 gives
	    // (0,0,400,300).
	    if (invalidRect == null) {
	        invalidRect = new RectF(0, 0, mViewWidth, mViewHeight);
	        getDocTransform(mDocTransform);
	        mDocTransform.mapRect(invalidRect);
	    }
	    
	    if (mCache != null) {
	        mCache.invalidate(invalidRect);
	    } else {
	        mInvlidateListener.onInvalidate(invalidRect);
	    }
	}
	
	/**
	 * Kept by reference, so later changes to the caller's Rect affect setCacheSize.
	 */
	private Rect mWindowBound = new Rect();
	@Override
	public void setWindowBound (Rect bound) {
	    mWindowBound = bound;
	}
	
	/**
	 * Enabled by default, so setInkData creates a cache.
	 */
	private boolean mCacheEnable = true;
	
	public void setCacheEnable(boolean cacheEnable) {
	    mCacheEnable = cacheEnable;
	    // Disabling disposes the cache, so draw and onInvalidate take the non-cache paths;
	    // enabling creates or clears one.
	    if (!mCacheEnable) {
	        if (mCache!= null)
	            mCache.dispose();
	        mCache = null;
	    } else {
	        initCache();
	    }
	}
	
	@Override
	public void setScreenDensity(float screenDensity) {
	    float[] values = new float[9];
        mViewTransform.getValues(values);
        // compensate for the current view scale
        screenDensity = screenDensity / values[Matrix.MSCALE_X];
        mDrawPaint.setScreenDensity(screenDensity);
	}

	@Override
	public void setExportDrawTransform(float screenDensity) {
	    float[] values = new float[9];
        mExportTransform.getValues(values);
        // The export paint's current density is saved for restoration after the export, and the
        // next exportBitmap is armed.
        screenDensity = screenDensity / values[Matrix.MSCALE_X];
        mPaintDensity = mExportDrawPaint.getScreenDensity();
		mExportDrawPaint.setScreenDensity(screenDensity);
		isExportBitmap = true;
	}
}
