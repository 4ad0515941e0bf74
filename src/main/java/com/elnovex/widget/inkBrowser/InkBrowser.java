package com.elnovex.widget.inkBrowser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Renderer;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.pennable.widget.PennableLayout;
import com.elnovex.eink.util.Helper;
import com.elnovex.widget.inkBrowser.cache.Cache;
import com.elnovex.widget.inkBrowser.cache.FullCache;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.io.IOException;
import java.util.ArrayList;

/**
 * InkBrowser.
 * This is core class(just like DOMImplementation in w3c),
 * mainly responsible for being managed as a ink-document source.
 */
public class InkBrowser {
    //==========================================
    //Public static fields
    //==========================================
    public static final int CACHE_ALL = 0;
    /**
     * Selects a cache that renders only the visible blocks; createCache rejects this style, so
     * only CACHE_ALL is usable.
     */
    public static final int CACHE_NEEDED_BLOCKS = 1;

    //==========================================
    //Protected fields
    //==========================================
    //Ink object
    protected InkObject mInkObject = new InkObject();
    /**
     * Scratch fields are reused across calls to avoid allocation, so methods touching them are not
     * reentrant.
     */
    protected RendererImpl mRenderer = new RendererImpl();
    protected PointF    mTempPoint = new PointF();
    protected int mViewWidth = 0;
    protected int mViewHeight = 0;
    private Rect  mViewport = new Rect();

    //EventListener
    protected InkBrowserListener mInkBrowserListener = null;
    //Some cache temp private fields for easy of using.
    private RectF mTempRectF = new RectF();
    private Region mTempRegion = new Region();
    private Path mTempPath = new Path();
    Paint mIntersetPaint = new Paint();

    /**
     * Only in Cache mode do setInk, setRenderer, setCanvasSize and setViewport create or update
     * the cache.
     */
    private PennableLayout.DrawMode mDrawMode = PennableLayout.DrawMode.Cache;
    protected Cache             mCache = null;
    private RendererImpl.Listener mTransformListener;
    private int                 mCacheStyle = CACHE_ALL;
    
    public InkBrowser(){
    	mIntersetPaint.setStyle(Paint.Style.STROKE);
    	// Any pan or zoom on the renderer notifies the listener first, then invalidates the whole
    	// view so it repaints under the new transform.
    	mRenderer.addListener(mTransformListener = new RendererImpl.Listener() {
			
			@Override
			public void onTransformChanged() {
				fireRendererModified();
				//to repaint
				flush();
			}
		});
    }

    public void setDrawMode(PennableLayout.DrawMode mDrawMode) {
		this.mDrawMode = mDrawMode;
	}

	/**
     * Get current ink object.
     * @return   current ink
     * @see #setInk
     */
    public InkObject getInk() {
        return mInkObject;
    }
    
    /**
     * Set ink object. If it is not ready, a new blank document of the view size is created.
     * @param ink an ink object, must be an {@link InkObject}
     * @see #newDocument(float, float)
     * @see #parse(byte[])
     * @see InkObject#newDocument(float, float)
     * @see InkObject#parse(byte[]) 
     */
    public void setInk(Ink ink) {
        if (mInkObject != ink) {
        	// Only InkObject carries the GVT tree and cache hooks used here; other Ink types are
        	// rejected before any state changes.
        	if(!(ink instanceof InkObject)){
        		throw new RuntimeException("Incorrect instance of Ink.");
        	}
        	
            InkObject oldObject = mInkObject;
            mInkObject = (InkObject)ink;
            
            // Listeners hear of the swap before a not-ready ink is given a blank document.
            fireInkChange(oldObject, mInkObject);
            
            // Locks the new ink so that creating its document and sizing its canvas are not
            // interleaved with other locked users of it.
            synchronized (mInkObject) {
            	if(!mInkObject.isReady()){
            		newDocument(mViewWidth, mViewHeight);
            	}
            	// Keeps the document canvas equal to the current view size, since the new ink may
            	// have been laid out for another size.
            	if (mInkObject.getGVTTree() != null) {
					mInkObject.getGVTTree().getSVGNode()
							.setCanvasRect(0f, 0f, mViewWidth, mViewHeight);
				}
			}
            
            if(mDrawMode == PennableLayout.DrawMode.Cache)
            {
            	// Creates the cache if there is none yet; an existing cache of the same style is
            	// kept and only rebound to the new ink.
            	setCacheStyle(mCacheStyle);
            	if(mCache != null){
            		mCache.setData(mInkObject);
            	}
            }
            flush();
        }
    }
    
    public float getWidth() {
        return mViewWidth;
    }
    
    public float getHeight() {
        return mViewHeight;
    }

    /**
     * Get current renderer.
     * @return   current renderer
     * @see #setRenderer
     */
    public RendererImpl getRenderer() {
        return mRenderer;
    }
    
    /**
     * Set current renderer.
     * @param renderer  The renderer to be used, must be a {@link RendererImpl}
     * @see #getRenderer
     * @see #setInk
     * @see Renderer
     */
    public void setRenderer(Renderer renderer) {
        if (mRenderer != renderer) {
        	if(!(renderer instanceof RendererImpl)){
        		throw new RuntimeException("Incorrect instance of Renderer.");
        	}
        	
            RendererImpl oldRenderer = mRenderer;
            oldRenderer.removeListener(mTransformListener);
            mRenderer = (RendererImpl)renderer;
            mRenderer.addListener(mTransformListener);
            
            fireRendererChange(oldRenderer, mRenderer);
            
            if(mDrawMode == PennableLayout.DrawMode.Cache)
            {
            	setCacheStyle(mCacheStyle);
            	if(mCache != null){
            		mCache.setRenderer(mRenderer);
            	}
            }
        }
    }

    /**
     * New a blank document. 
     * @param width    width of the document
     * @param height   height of the document.
     * @see #setInk
     * @see InkObject#newDocument
     */
    public void newDocument(float width, float height) {
        mInkObject.newDocument(width, height);
        
        // A null area invalidates the whole new document.
        mInkObject.invalidate(null);
    }
    
    /**
     * This method will send invalidate event to InkObject
     *  for the whole screen region.
     */
    public void flush(){
    	this.flush(null);
    }
    
    /**
     * Using bounds to get the screen repaint region info.
     * @param bounds region in screen(canvas) coordinate, or null for the whole view
     */
    public void flush(RectF bounds) {
    	// Null means the whole view, from 0,0 to the current view width and height.
    	if(bounds == null){
    		bounds = new RectF(0f, 0f, mViewWidth, mViewHeight);
    	}
    	
        // Screen(canvas) to document(svg) coordinate(pixel) transform
		Matrix transform = getScreen2DocTransform();
		// invalidate the document
		transform.mapRect(bounds);
		
        // The mapped bounds are in document coordinates; the caller's RectF is changed in place by
        // the mapping.
        mInkObject.invalidate(bounds);
    }
    
    /**
     * Parse the data(it may be encoded), construct the ink object.
     * @param data a encoded byte-array that represents a ready ink object. 
     * @see InkObject#parse
     */
   public void parse(byte[] data){
		mInkObject.parse(data);
		
		flush();
	}

    /**
     * Serialize the current ink into byte-array(encoed)
     * @return   the encoded byte-array
     * @see InkObject#serialize
     */
    public byte[] serialize() throws IOException {
        return mInkObject.serialize();
    }
    
    public boolean isReady(){
    	if(mInkObject == null || !mInkObject.isReady()){
    		return false;
    	}
    	return true;
    }
    
    public boolean isDocumentEmpty(){
    	// Returns false when there is no ink, so a missing document does not count as empty.
    	if(mInkObject == null || !mInkObject.isDocumentEmpty()){
    		return false;
    	}
    	return true;
    }

    /**
     * Export the ink to bitmap from the cache, only the given region is exported.
     *  
     * @param screenRect  region in screen(canvas) coordinate.
     * @return  an bitmap exported from ink, or null if there is no cache
     * @see Cache
     */
    public Bitmap getBitmap(Rect screenRect) {
    	if(mCache != null){
    		return mCache.exportBitmap(screenRect);
    	}
    	return null;
    }
    
	/**
	 * Update the doc, if set the <code>showable</code> true, it will let the doc showing the target
	 * shape node, otherwise not show it.
	 * 
	 * @param shapeNode
	 *            shapeNode will be reshown.
	 * @see #getShapeNode(PointF)
	 */
    public void showShapeNode(GraphicsNode shapeNode, boolean showable) {
    	shapeNode.setVisible(showable);
    	shapeNode.invalidate();
    }
    
    /**
     * Get the top shape node by a screen x-y coordinate.
     * If there is no shape node, it will return null.
     * 
     * @param p screen coordinate in x-y(the coordinate space of canvas)
     * @return the topmost shape node in current screen coordinate, or null
     * @see #showShapeNode
     */
    public GraphicsNode getShapeNode(PointF p) {
       PointF tempPointF = new PointF();
		// Hit testing runs in document space, so the screen point is mapped through the inverse
		// view transform first.
		Helper.transform(getScreen2DocTransform(), p, tempPointF);
		
		return mInkObject.getGVTTree().getNode(tempPointF);
    }
    
    /**
     * @param p screen coordinate
     * @param type node types to be skipped
     * @return the topmost shape node in current screen coordinate except specials
     */
    public GraphicsNode getShapeNodeExceptThat(PointF p, int[] type) {
        PointF tempPointF = new PointF();
		Helper.transform(getScreen2DocTransform(), p, tempPointF);
		
		return mInkObject.getGVTTree().getNodeExceptThat(tempPointF, type);
    }
    
    /**
     * Get nodes by a screen bounds, nodes mostly inside these bounds
     *  will be selected.
     * @param screenBounds bounds in screen(canvas) coordinate
     * @return a array list with all the selected nodes
     */
    public ArrayList<GraphicsNode> getShapeNodes(RectF screenBounds)   {
    	ArrayList<GraphicsNode> nodelist = new ArrayList<GraphicsNode>();

		RectF docBounds = new RectF(screenBounds);
		// screen(canvas) to document coordinate(pixel) transform
		Matrix transform = getScreen2DocTransform();
		transform.mapRect(docBounds);

		// Always true here, because the list was created empty just above.
		if(nodelist.isEmpty()){
			mInkObject.getGVTTree().getNodesMostlyInArea(docBounds, nodelist);
		}
		
    	return nodelist;
    }
    
    /**
     * Lasso-select is being supported by this method, it returns all nodes
     *  which intersected with the lasso path.
     * 
     * @param screenPath  path in screen(canvas) coordinate
     * @param width the diameter that be considered as the lasso path width
     * @return all leaf nodes intersecting the stroked path
     */
    public ArrayList<GraphicsNode> getIntersectingNodes(Path screenPath, float width){
    	ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>();
    	Region small = new Region();
    	RectF geopathBound = new RectF();
    	Path fillPath = new Path();
    	mIntersetPaint.setStrokeWidth(width);
    	// Turns the lasso line into a filled outline of the given width, so a thin path can still
    	// hit strokes it passes near.
    	mIntersetPaint.getFillPath(screenPath, fillPath);
    	computeRegion(small, fillPath);
    	// These screen-space bounds let whole subtrees be skipped cheaply before any exact region
    	// test.
    	screenPath.computeBounds(geopathBound, true);
    	Matrix viewMatrix = mRenderer.getDoc2ScreenTransform();
    	GraphicsNode root = mInkObject.getGVTTree();
    	intersectTrace(root, small, geopathBound, viewMatrix, nodes);
    	return nodes;
    }
    
    private void computeRegion(Region r, Path path)  {
    	RectF bounds = mTempRectF;
    	path.computeBounds(bounds, true);

    	// The region is clipped to the path's integer bounds; truncation can lose a fraction of a
    	// pixel at each edge.
    	r.set((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
    	r.setPath(path, r);
    }
    
    private void intersectTrace(GraphicsNode node, Region smallArea, RectF paintBounds, Matrix matrix, ArrayList<GraphicsNode> nodes) {
		// Nodes without bounds, and so their children, are never selected.
		if(node.getGlobalBounds() == null){
			return;
		}
    	//Bounds;
    	RectF nodeBound = mTempRectF;
    	// Reuses mTempRectF, which computeRegion also overwrites; this is fine only because
    	// nodeBound is not read after the recursion or region step.
    	matrix.mapRect(nodeBound,  node.getGlobalBounds());
    	
    	boolean intersected = false;
    	// intersect() also shrinks nodeBound; only the boolean result matters here.
    	if(nodeBound.intersect(paintBounds)){
    		intersected = true;
    	}
    	
    	if(intersected == false){
    		return;
    	}
    	
    	if(node instanceof CompositeGraphicsNode){
    		CompositeGraphicsNode compNode = (CompositeGraphicsNode) node;
    		// Composite nodes are never added themselves; only leaves that pass the exact test are
    		// returned.
    		for(GraphicsNode child : compNode.getChildren()){
    			intersectTrace(child, smallArea, paintBounds, matrix, nodes);
    		}
    	}else{
    		if(node.getGlobalOutline() == null){
    			return;
    		}
    		Path path = mTempPath;
    		path.set(node.getGlobalOutline());
    		
    		// The outline copy is moved to screen space so it matches the lasso region, which was
    		// built in screen coordinates.
    		path.transform(matrix);
    		
    		Region dest = mTempRegion;
    		computeRegion(dest, path);
    		
    		// op() returns true when the intersection is not empty, which is the hit condition.
    		boolean op = dest.op(smallArea, Region.Op.INTERSECT);
    		if(op){
    			nodes.add(node);
    		}
    	}
    	
    }


    
	public void dispose(){
		mInkBrowserListener = null;
		// Releases the cache so a later Cache-mode call builds a fresh one.
		if(mCache != null){
			mCache.dispose();
			mCache = null;
		}
	}

	public void setCacheStyle(int saveCache) {
		// Rebuilds when the style changes or no cache exists; the new cache gets the current ink,
		// renderer, size and viewport.
		if(saveCache != mCacheStyle || mCache == null){
			mCacheStyle = saveCache;
			mCache = createCache(mCacheStyle);
			mCache.setData(mInkObject);
			mCache.setRenderer(mRenderer);
			mCache.setCanvasSize(mViewWidth, mViewHeight);
			mCache.setViewport(mViewport);
		}
	}

	protected Cache createCache(int saveCache) {
    	Cache cache = null;
    	if(saveCache == CACHE_NEEDED_BLOCKS)
    	{
    		// Block caching is not available; asking for it throws before anything is built.
    		throw new IllegalArgumentException();
    	}
    	cache = new FullCache();
    	
    	// Cache repaint requests reach the listener at the time they fire, so a listener set after
    	// creation still receives them.
    	cache.setCallback(new Cache.Callback() {
			
			@Override
			public void invalidate(RectF invalidArea) {
				if(mInkBrowserListener != null){
					mInkBrowserListener.invalidate(invalidArea);
				}
			}
		});
    	
    	return cache;
	}
	
	public void setCanvasSize(int width, int height){
		// Zero or negative sizes, such as before layout, are ignored and the last valid size is
		// kept.
		if(width < 1 || height < 1){
			return;
		}

		mViewWidth = width;
		mViewHeight = height;
		
		if(mDrawMode == PennableLayout.DrawMode.Cache)
		{
			setCacheStyle(mCacheStyle);
			if(mCache != null){
				mCache.setCanvasSize(mViewWidth, mViewHeight);
			}
		}
		
		synchronized (mInkObject) {
			// A document that is not ready has no tree to size; setInk sizes it later.
			if(isReady()){
				mInkObject.getGVTTree().getSVGNode()
						.setCanvasRect(0f, 0f, mViewWidth, mViewHeight);
			}
		}
	}
	
	public void setViewport(Rect contentRect){
		mViewport.set(contentRect);

		if(mDrawMode == PennableLayout.DrawMode.Cache)
		{
			setCacheStyle(mCacheStyle);
			if(mCache != null){
				mCache.setViewport(contentRect);
			}
		}
	}
	
	public void draw(Canvas c){
		// Cached drawing comes first; without a cache the tree is painted directly under the
		// doc-to-screen transform.
		if (mInkObject.getGVTTree() != null && mCache != null) {
			mCache.draw(c);
		} else if (mInkObject.getGVTTree() != null) {
			// Saving and restoring keep the view transform from reaching whatever the caller draws
			// next on the canvas.
			c.save();
			c.concat(mRenderer.getDoc2ScreenTransform());
			mInkObject.getGVTTree().paint(c);
			c.restore();
		}
	}
	
	/**
	   * The ink layer is never treated as opaque.
	   */
	public boolean isOpaque(){
		return false;
	}

	public void setDocumentRectF(RectF docRectF) {
		synchronized (mInkObject) {
			// Assumes a ready document; with no GVT tree this throws.
			mInkObject.getGVTTree().getSVGNode().setDocumentRect(docRectF);
			mInkObject.getGVTTree().invalidate();
		}
	}

	public RectF getDocumentRectF() {
		return this.mInkObject.getGVTTree().getSVGNode().getDocumentRect();
	}

	public RectF getCanvasRectF() {
		return this.mInkObject.getGVTTree().getSVGNode().getCanvasRect();
	}

	public void copyScale(PointF scale) {
	 mRenderer.copyScale(scale);
	}
	
	public void copyViewTransform(Matrix viewTransform){
		mRenderer.getViewTransform(viewTransform);
	}
	
    /**
     * The return is from doc to screen.
     * 
     * @return  view transform
     */
	public Matrix getViewTransform() {
		return mRenderer.getDoc2ScreenTransform();
	}
	
	public Matrix getScreen2DocTransform(){
		return this.mRenderer.getScreen2DocTransform();
	}
	
	public void setInkBrowserListener(InkBrowserListener listener){
		mInkBrowserListener = listener;
	}
	
	//* Helper functions *//
	protected void fireRendererModified(){
		if(mInkBrowserListener != null){
			mInkBrowserListener.onRendererModified(this);
		}
	}
	
	protected void fireInkChange(InkObject oldInk, InkObject newInk){
		if(mInkBrowserListener != null){
			mInkBrowserListener.onInkChange(this, oldInk, newInk);
		}
	}
	
	protected void fireRendererChange(RendererImpl oldRenderer, RendererImpl newRenderer){
		if(mInkBrowserListener != null){
			mInkBrowserListener.onRendererChange(this, oldRenderer, newRenderer);
		}
	}
	
	/**
	 * Replays all events with null old values so a newly attached listener can sync to the current
	 * state.
	 */
	public void fireUpdate(){
		fireRendererModified();
		fireInkChange(null, mInkObject);
		fireRendererChange(null, mRenderer);
	}
	
}
