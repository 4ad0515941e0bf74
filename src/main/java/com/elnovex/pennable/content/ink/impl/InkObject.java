package com.elnovex.pennable.content.ink.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.Layout;

import com.elnovex.dom.Document;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.InkEx;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.StrokesEventListener;
import com.elnovex.pennable.content.ink.StrokesGroup;
import com.elnovex.eink.util.Helper;
import com.elnovex.util.LayoutUtil;
import com.elnovex.util.NotImplementedException;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.inkBrowser.bridge.BridgeContext;
import com.elnovex.widget.inkBrowser.bridge.GVTBuilder;
import com.elnovex.widget.inkBrowser.bridge.InkBridgeExtension;
import com.elnovex.widget.inkBrowser.dom.DocumentBuilder;
import com.elnovex.widget.inkBrowser.gvt.CanvasGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.ImageNode;
import com.elnovex.widget.inkBrowser.gvt.PageNode;
import com.elnovex.widget.inkBrowser.gvt.RootGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;
import com.elnovex.widget.inkBrowser.gvt.TextBoxNode;
import com.elnovex.widget.inkBrowser.gvt.TextLayerNode;
import com.elnovex.widget.inkBrowser.hand.HandDocumentBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

/**
 * Implements an Ink data semantics objects model.
 *
 */

public class InkObject implements InkEx
{
	private final static String TAG = "InkObject";
	
	 /**
     * The interface for listeners that are notified of changes to 
     * the ink structure event.
     */
	public static interface GVTSwitchListener {
		// Raise when the ink structure begin to change
		public void onSwitchStarted();
		// Raise when the ink structure change completely
		public void onSwitchCompleted();
	}
	
    /**
     * Ink Data Update Policy Interface.
     */
	public static interface Updator {
		public void addNodes(InkObject ink,Collection<GraphicsNode> nodes);
		public void removeNodes(InkObject ink,Collection<GraphicsNode> nodes);
		public void clear(InkObject ink);
		public void onLoad(InkObject ink);
	};
	
	/**
	 * Ink Data Update Implementation.
	 */
	public final Updator myUpdator = new Updator() {

		public void addNodes(InkObject ink, Collection<GraphicsNode> nodes) {
			// Default policy: apply the change to the tree at once and notify stroke listeners.
			ink.updateShapeNodes(nodes, ADD_ACTION, true);// 插入新的节点，并且触发事件
		}

		public void removeNodes(InkObject ink, Collection<GraphicsNode> nodes) {
			ink.updateShapeNodes(nodes, DELETE_ACTION, true);// 删除节点，并且触发事件
		}

		public void clear(InkObject ink) {
			ink.updateShapeNodes(null, CLEAR_ALL_ACTION, true);// 删除所有节点，并且触发事件
		}

		public void onLoad(InkObject ink) {
			
		}
    };
    
    private Updator currentUpdator = null;
    
    /**
     * Get Ink Data Update Policy Interface.
     * @hide
     */
    public Updator getUpdator() {
    	// Without a custom policy the built-in one is used.
    	if(currentUpdator == null)
    		return myUpdator;
    	return currentUpdator;
    }
    
    /**
     * Switch to new Ink Data Update Policy Interface.
     * @hide
     */
    public void setUpdator(Updator updator) {
    	synchronized (this) {
	    	currentUpdator = updator;
		}
    }
    
    /**
     * The List of the listeners that are notified of changes that 
     * affect the Ink structure.
     */
	private List<GVTSwitchListener> mTreeSwitchListeners = null;
	
	/**
	 * Indicates that the operation is "Clear All."
	 */
	public static final int CLEAR_ALL_ACTION = 0;
	
	/**
     * Indicates that the operation is "Add."
     */
	public static final int ADD_ACTION = 1;
	
	/**
     * Indicates that the operation is "Update."
     */
	public static final int MODIFIED_ACTION = 2;
	
	/**
     * Indicates that the operation is "Remove"
     */
	public static final int DELETE_ACTION = 3;
	
	private static final boolean DEBUG = false;
	
	 /**
     * Notice the listeners that the ink structure
     * begin to change.
     */
	private void onGVTSwitchStarted() {
		if(mTreeSwitchListeners != null) {
			Iterator<GVTSwitchListener> iter = mTreeSwitchListeners.iterator();
			while(iter.hasNext()) {
				iter.next().onSwitchStarted();
			}
		}
	}
	/**
     * Notice the listeners that the ink structure
     * been changes completely.
     */
	private void onGVTSwitchCompleted() {
		if (mTreeSwitchListeners != null) {
			Iterator<GVTSwitchListener> iter = mTreeSwitchListeners.iterator();
			while(iter.hasNext()) {
				iter.next().onSwitchCompleted();
			}
		}
	}
	
	/**
	 * Adds listeners to a list for notification of changes.

	 * @param l listeners to a list
	 */
	public void addGVTSwitchListener(GVTSwitchListener l) {
		if (mTreeSwitchListeners == null) {
			mTreeSwitchListeners = new ArrayList<GVTSwitchListener>();
		}
		mTreeSwitchListeners.add(l);
	}
	/**
	 * Remove listener from a list for notification of changes.
	 * @param l listeners to a list for
	 */
	public void removeGVTSwitchListener(GVTSwitchListener l) {
		if (mTreeSwitchListeners != null) {
			mTreeSwitchListeners.remove(l);
		}
	}
	
	private static int sInkCount = 0;
	
	protected GVTBuilder mBuilder;
	protected BridgeContext mBridgeContext;
	protected RootGraphicsNode mGVTTree;		//root node of the Ink structure
	protected boolean modified = false;
	
	/**
     * The Document Builder 
     */
	private DocumentBuilder mDocumentBuilder;
	
	/**
     * Indicates whether the Ink data can be saved
     */
	private boolean mStoreSupported = true;

	/**
     * The constructor for a InkObject.
     */
	public InkObject () {
		init();
	}

	/**
     *Initialize Ink Object
     */
	public void init () {
		mBuilder = new GVTBuilder();
		mBridgeContext = new BridgeContext();
		mBridgeContext.setReadOnly(false);
		mBridgeContext.setBridgeExtension(new InkBridgeExtension());
		mBridgeContext.setInk(this);
		modified = false;
		setEmptyDocument();
	}
		
	/**
	 * Returns the tree root node of Ink structure.
	 * 
	 * @return Ink structure tree root node
	 * @hide
	 */
    public RootGraphicsNode getGVTTree() {
        return mGVTTree;
    }	  

    /**
     * Returns the BridgeContext of Ink Object.
     * 
     * @hide
     */
    public BridgeContext getBridgeContext () {
    	return mBridgeContext;
    }
	
    /**
     * Retrieves a TextLayerNode object from the ink architecture
     */
	public TextLayerNode getTextLayerNode() {
		TextLayerNode textNode = null;
		if (mBridgeContext != null) {
			textNode = mBridgeContext.getTextLayerNode();
		}
		return textNode;
	}
	
	public void setTextLayerNode(TextLayerNode layerNode) {
		if (mBridgeContext != null) {
			mBridgeContext.setTextLayerNode(layerNode);
		}
	}

	/**
     * Not implemented; always throws {@link NotImplementedException}.
	 * 
     * @param strokes strokes to add.
     * @param destRect destination rectangle.
	 * @hide
     */
	public void addStrokesAtRect(Strokes strokes, RectF destRect)
	{
		throw new NotImplementedException();
	}

	
	
	@Override
	public Strokes createStrokes() {
		return new StrokesImpl(this);
	}
	
	@Override
	public Strokes createStrokes(int [] ids) {
		// Returns null once disposed; otherwise collects the strokes whose ids appear in ids, in
		// tree order, with duplicates in ids ignored.
		if(mBridgeContext == null)
			return null;
		ArrayList<Stroke> lists = new ArrayList<Stroke>();
		synchronized (this) {
			for(Stroke stk : mBridgeContext.getAllStrokeNodes()) {
				int id = stk.getId();
				for(int i=0; i< ids.length; i++) {
					if(id == ids[i]) {
						lists.add(stk);
						break;
					}
				}
			}
		}
		return new StrokesImpl(this, lists);
	}
	
	//Reusable buffer for passing single nodes to the updator.
	private final ArrayList<GraphicsNode> mBufferNodes = new ArrayList<GraphicsNode> ();

	@Override
	public void deleteStroke (Stroke stroke) {
		// Uses the shared single-node buffer, so this call is not reentrant with other buffer
		// users.
		mBufferNodes.clear();
		mBufferNodes.add((GraphicsNode)stroke);
		getUpdator().removeNodes(this, mBufferNodes);
	}
	
	/**
	 * Deletes all curves of the entire Ink data.
	 * @hide
	 */
	public void deleteStrokes () {
		Strokes strokes = getStrokes();
		if (strokes != null) {
			deleteStrokes(strokes);
		}
	}

	@Override
	public List<float[]> getAllStrokePoints() {
		ArrayList<Stroke> strokeList = mBridgeContext.getAllStrokeNodes();
		//new Strokes ArrayList,each stroke of the global coordinates of points
		ArrayList<float[]> ret = new ArrayList<float[]>();
		//get All Strokes
		for(Stroke stk : strokeList) {
			StrokeImpl impl = (StrokeImpl)stk;
			float[] points = impl.getPoints();
			// Points are mapped into global coordinates when the stroke has a transform.
			Matrix m = impl.getGlobalTransform(false);
			if(m != null)
				m.mapPoints(points);
			ret.add(points);
		}
		return ret;
	}

	@Override
	public void deleteStrokes(Strokes strokes) {
		ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>();
		for(Stroke stroke : strokes.getStrokeData()) {
			nodes.add((GraphicsNode)stroke);
		}
		getUpdator().removeNodes(this, nodes);
	}

	@Override
	public RectF getBoundingBox() {
		RectF bounds =null;
		synchronized (this) {
			if (mGVTTree != null)
				bounds = mGVTTree.getGlobalBounds();
		}
		// Never returns null; an empty tree yields an empty rectangle.
		if(bounds==null)
			bounds = new RectF();
		return bounds;
	}

	/**
	 * Releases Ink data objects.
	 */
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}
	/**
	 * Releases Ink data objects.
	 */
	@Override
	public void dispose() {
		synchronized (this) {
			if (mBridgeContext != null) {
	            mBridgeContext.reset();
	            mBridgeContext = null;
	        }
			mDocumentBuilder = null;
			mBuilder = null;
			mGVTTree = null;
			mCurrentPageNode = null;
			// Shared buffers are emptied here because they can still hold nodes of the released
			// tree.
			mBufferStrokes.getStrokeData().clear();
			mBufferNodes.clear();
			mAddInks.clear();
		}
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Sets the document to the object model Ink this parameter will be transferred to a 
	 * tree structure InkObject  hierarchy of nodes.

	 * @param doc Represents the method set model, document object hierarchy of the 
	 * 		internal structure and content.
	 * @hide
	 */
	public void setDocument(Document doc) {
		onGVTSwitchStarted();
		mGVTTree = mBuilder.build(mBridgeContext, doc);
		onGVTSwitchCompleted();
	}
	
	/**
     * Sets a Ink store sign.
	 * Designated whether to store object to the parser 
	 * during serialization, this parameter will act on each member Model.

	 * @param flag the notify-enable value applied to every graphics node.
     * @hide
	 */
	public void setStoreSupported(boolean flag) {
		mStoreSupported = flag;
		if (mBridgeContext != null) {
			Collection<GraphicsNode> nodes = mBridgeContext.getAllGraphicNodes();
			for (GraphicsNode node : nodes) {
				node.setNotifyEnable(flag);
			}
		}
	}

	/**
	 * Checks InkObject have been modified.
	 * @return TRUE-Have been modified;
	 * 		FALSE-None corresponding to modification.
	 */
	@Override
	public boolean isModified() {
		return modified;
	}
	/**
	 * Checks Ink data is empty. If it is empty,
	 * the value returned true,otherwise,it returned false.
	 * @return true  It is empty.
	 * 	false It is not empty
	 */
	@Override
	public boolean isEmpty() {
		// Empty means no tree, no SVG node, or no leaf nodes under it.
		if(mGVTTree==null || mGVTTree.getSVGNode() == null)
			return true;
		if(mGVTTree.getSVGNode().countLeafNodes() == 0)
			return true;
		return false;
	}
	/**
	 * Loads the Ink binary data of the model.
	 * @param data Ink binary data.
	 */
	@Override
	public void load(byte[] data) {
		load(data, null, null);
	}
	
	/**
	 * Binary data set to load the Ink model.
	 * @param data Ink binary data.
	 * @param imageBuffer unused.
	 * @param text unused.
	 */
	@Override
	public void load(byte[] data, byte[] imageBuffer, String text) {
		synchronized (this) {
			parse(data);
		}
		invalidate(null);
	}
	/**
	 * The binary data set to load the Ink model.
	 * @param reader EoXML stream Reader
	 */
	@Override
	public void load(EoxmlReader reader) throws IOException, SAXException, DataFormatException {
		synchronized (this) {
			parse(reader);
		}
		invalidate(null);
	}
	/**
	 * Stored Ink data model.
	 * 
	 */
	@Override
	public byte[] save() throws IOException {
		return save(1);
	}

	/**
	 * Serialize Ink node data model the binary version.
	 * 
	 * @param option
	 *            Serialization option, bit 1 must be set
	 * @return Serialized Ink node content binary array form
	 */
	@Override
	public byte[] save(int option) throws IOException {
		if(!mStoreSupported) {
			throw new RuntimeException("mStoreSupported = false, can't save.");
		}
		// Only the format with bit 1 set is supported; other options throw.
		if ((option & 1) != 1) {
			throw new NotImplementedException();
		}
		synchronized (this) {
			return serialize();
		}
	}
	
	/**
	 *Serialization Ink data objects.
	 *
	 *@param writer Serialization output stream.
	 * 
	 */
	@Override
	public void save(EoxmlWriter writer)
			throws IOException {
		save(writer, mBridgeContext.getDocument());
	}
	
	/**
	 * Serialization Ink data objects.
	 * 
	 * @param writer Serialization output stream.
	 * @param document Ink Model tree
	 * 
	 */
	@Override
	public void save(EoxmlWriter writer, Document document) throws IOException {
		synchronized (this) {
			long now1 = SystemClock.elapsedRealtime();
			getDocumentBuilder().write(writer, document);
			long now2 = SystemClock.elapsedRealtime();
			Log.v(TAG, "serialize:" + (now2-now1) + "ms");
		}
	}

	/**
	 * Outputs Ink data to SVG data.
	 * 
	 */
	@Override
	public String exportSVG() {
		throw new NotImplementedException();
	}
	
	/**
	 * Exports the entire Ink data into the corresponding bitmap.

	 * @return Corresponding Bitmap object
	 **/
	@Override
	public Bitmap exportBitmap() {
		RectF rectF = getBoundingBox();
		return exportBitmap(rectF);
	}

	/** 
	 * The pixels of the specified rectangular area by exporting the Ink data.

	 * @param area The need to Ink data rectangular area
	 * @return Export the corresponding bitmap
	 **/
	@Override
	public Bitmap exportBitmap(RectF area)
	{
		return exportBitmap(area, 1, 1);
	}

	/**
	 * Export the entire Ink data to the bitmap of specified width and height.

	 * @param width Bitmap width
	 * @param height Bitmap height
	 * @return The corresponding bitmap object
	 */
	@Override
	public Bitmap exportBitmap(int width, int height)
	{
		RectF area = getBoundingBox();
		// Scales so the whole bounding box fits width by height; an empty side keeps scale 1.
		float scaleX = area.width() > 0 ? width/area.width() : 1;
		float scaleY = area.height() > 0 ? height/area.height() : 1;
		return exportBitmap(area, scaleX, scaleY);
	}

	/**
	 * Export the pixels of the specified rectangular area to
	 * the corresponding bitmap of the specified height and width.

	 * @param area The need to Ink data rectangle region
	 * @param scaleX Horizontal Zoom
	 * @param scaleY Longitudinal scaling
	 * @return The corresponding bitmap object
	 */
	@Override
	public Bitmap exportBitmap(RectF area, float scaleX, float scaleY)
	{
		// The added 1 keeps a zero-width or zero-height area from producing a zero-sized bitmap;
		// e.g. a 99.6 x 40 area at scale 1 gives a 101 x 41 bitmap.
		int width = Math.round(area.width()*scaleX+1);
		int height = Math.round(area.height()*scaleY+1);

	    Bitmap.Config config = Bitmap.Config.ARGB_8888;
	    Bitmap bitMap = Bitmap.createBitmap(width, height, config);
	    Canvas canvas = new Canvas(bitMap);
		//Repaint the position of Ink.
	    mGVTTree.invalidate(area);

	    // Sides up to 2048 are painted straight into the result; larger ones are drawn through a
	    // smaller reusable tile bitmap and copied in place.
	    if(width > 2048 || height >2048) {
			//Paint in tiles when a side exceeds 2048; shrink the tile on out-of-memory.
	    	int paintWidth = width;
	    	int paintHeight = height;
	    	if(width>2048) {
	    		paintWidth = 1024;
	    	}
	    	if(height>2048) {
	    		paintHeight = 1024;
	    	}
	    	// Each pass allocates a tile and paints the whole area; an OutOfMemoryError halves the
	    	// longer tile side and retries, so a 1024 x 1024 tile becomes 512 x 1024, then 512 x
	    	// 512, and so on.
	    	while(true) {
	    		try{Bitmap paintBitmap = Bitmap.createBitmap(paintWidth, paintHeight, config);
	        	Canvas canvas2 = new Canvas(paintBitmap);
	     		// The tile canvas carries the same area offset and scale as the direct path, so
	     		// only the per-tile translate below differs.
	     		canvas2.translate(-area.left, -area.top);
	            canvas2.scale(scaleX, scaleY, area.left, area.top);
	            for(int i=0;i<width;i+=paintWidth) {
	            	for(int j=0;j<height;j+=paintHeight) {
	            		canvas2.save();
	            		// The tile offset i, j is in bitmap pixels, so it is divided by the scale
	            		// to become an offset in ink coordinates before painting.
	            		canvas2.translate(-i/scaleX, -j/scaleY);
		    			synchronized (this) {
			    			mGVTTree.paint(canvas2);
						}
		        		canvas2.restore();
		        		canvas.drawBitmap(paintBitmap, i, j, null);
		        		// The tile is cleared after copying so ink from one tile does not show
		        		// through in the next.
		        		canvas2.drawColor(0, PorterDuff.Mode.CLEAR);
	            	}
	            }
	    		return bitMap;
    		}	
		    catch (OutOfMemoryError oome) {
		    	if (paintWidth > paintHeight) {
		    		paintWidth = paintWidth >> 1;
		    	} else {
		    		paintHeight = paintHeight >> 1;
		    	}
		    	// The retry stops only when both sides fall below 100 pixels, then the original
		    	// error is rethrown.
		    	if (paintWidth < 100 && paintHeight < 100) {
		    		throw oome;
		    	}
		    }
	    }
	}
    // Reached only when both sides are at most 2048, so the whole area is painted in one pass.
    canvas.translate(-area.left, -area.top);
    canvas.scale(scaleX, scaleY, area.left, area.top);
    synchronized (this) {
	    mGVTTree.paint(canvas);
    }
    return bitMap;
		}

	/** 
	 * Export a collection of strokes into the corresponding bitmap or painting.
	 * 
	 * @param strokes need to be exported to the object contains the points set
	 * @param inset offset position
	 * @return The corresponding bitmap object 
	 **/
	@Override
    public Bitmap exportBitmap(Strokes strokes, int inset) {
		RectF area = strokes.getBoundingBox();
		area.left -= inset;
		area.right += inset;
		area.top -= inset;
		area.bottom += inset;
		int width = Math.round(area.width()+1);
		// The 1 is added after rounding for the height but before rounding for the width.
		int height = Math.round(area.height())+1;

	    Bitmap.Config config = Bitmap.Config.ARGB_8888;
	    Bitmap bitMap = Bitmap.createBitmap(width, height, config);
	    Canvas canvas = new Canvas(bitMap);
	    canvas.translate(-area.left, -area.top);
	    
	    List<Stroke> stks = strokes.getStrokeData();
	    for(Stroke stk : stks) {
	    	((StrokeNode)stk).paint(canvas);
	    }
	    return bitMap;
	}    

	private StrokesEventListener mStrokesEventListener;	//Strokes Event listeners

	/**
	 * Sets the Strokes event listener.
	 * 
	 * @param listener Strokes event listener to pass.
	 * @hide
	 */
	public void setStrokesEventListener(StrokesEventListener listener) {
		mStrokesEventListener = listener;
	}
	
	/**
	 * Gets the Strokes event listeners
	 * @return event listeners Strokes.
	 */
	@Override
	public StrokesEventListener getStrokesEventListener() {
		return mStrokesEventListener;
	}
	
	/**
	 * Returns a Strokes object which contains
	 * a StrokesList. StrokeList List element is Stroke.
	 * @return The returned object contains all of the Strokes point set.
	 */
	@Override
	public Strokes getStrokes() {
		if (!isReady() ) {
			return null;
		}
		ArrayList<Stroke> strokeList = mBridgeContext.getAllStrokeNodes();
		return new StrokesImpl(this, strokeList);
	}

	/**
	 * Not implemented; always throws {@link NotImplementedException}.
	 * 
	 * @hide
	 */
	@Override
	public StrokesGroup getStrokesStructure(){
		 throw new NotImplementedException();
	}	
	
	/**
	 * Exports the contains text.
	 * @return Return the Ink text
	 */
	@Override
	public String exportText() {
		StringBuffer sb=  new StringBuffer();
		 TextLayerNode tln = getTextLayerNode();
	     if (tln != null) {	
	    	PointF prePoint = null;  //end position of the previous text run
	    	float textSize = tln.getFontSize();
	    	RectF textArea = tln.getPrimitiveBounds();
	    	for (GraphicsNode gn : tln.getChildren()) {
	    		if (gn != null) {
	    			
	    			if (gn instanceof SpannedTextNode) {
	    				SpannedTextNode textNode = (SpannedTextNode) gn;
	    				PointF lsp = textNode.getTextStartLeftBottom();
	    				
	    				// Runs whose baselines differ by more than 2 units start a new line, and
	    				// spacing restarts from the text area's left edge.
	    				if (prePoint != null && !Helper.equals(prePoint.y, lsp.y, 2.0f)) {
	    					// A different baseline starts a new line
	    					sb.append('\n');	    				
	    					prePoint.x = textArea.left;
		    			}
	    				
	    				int space_num = 0; ///The number of blank. 
	    				if (prePoint != null) {
	    					// Gaps are filled with one space per font-size width; e.g. a 45-unit
	    					// gap at size 20 gives 2 spaces.
	    					space_num = (int)((lsp.x- prePoint.x) / textSize);
	    				}
	    				for (int i = 0; i< space_num; i++)
	    					sb.append(' ');
	    				
	    				sb.append(textNode.getSpannedText().toString());
	    				prePoint = textNode.getTextEndLeftBottom();
	    				// Keep the end point from falling left of the text area
	    				prePoint.x = Math.max(prePoint.x, textArea.left);
					}
	    		}
	    	}
	     }
		//Append the text of every TextBoxNode
	   CanvasGraphicsNode gNode = getGVTTree().getSVGNode();
	    List<GraphicsNode> childs = gNode.getChildren();
	    for(GraphicsNode node : childs) {
	       if(node.getNodeType() == GraphicsNode.TYPE_TEXT_BOX) {
	    	   TextBoxNode textNode = (TextBoxNode) node;
	    	   sb.append("\n\n").append(textNode.getTextContent().mContent);
	       }
	    }
		return sb.toString();
	}

	@Override
	public Ink extractStrokes(Strokes strokes, int option) {
		throw new NotImplementedException();
	}

	@Override
	public Ink extractStrokes(RectF rectF, int option) {
		throw new NotImplementedException();
	}
	
	/**
	 * Replaces the Ink tree with a new blank document of the given size.
	 * 
	 * @hide
	 */
	public void newDocument(float width, float height) {
		if (mBuilder != null) {
			synchronized (this) {
				DocumentBuilder documentBuilder = getDocumentBuilder();
				Document doc = documentBuilder.newDocument();
				onGVTSwitchStarted();
				mGVTTree = mBuilder.buildBlank(mBridgeContext, doc, width, height);
				onGVTSwitchCompleted();
			}
		}
	}
	
	/**
	 * Set a Document rectangle.
	 */
	@Override
	public void setDocumentRectF(RectF r) {
		synchronized (this) {
			if(mGVTTree != null)
				mGVTTree.getSVGNode().setDocumentRect(r);
		}
	}
	
	/**
	 * Gets a Document drawing area	
	 * @return Ink A Document rectangle
	 */
	@Override
	public RectF getDocumentRectF(){
		if(mGVTTree != null)
			return mGVTTree.getSVGNode().getDocumentRect();
		return null;
	}
	
	/**
	 * Set file format of the data.
	* @param format Data format
	 */
	@Override
	public void setDataFormat(int format) {
		// Changing format drops the cached document builder so the next one is built afresh.
		if(mDataFormat != format) {
			mDataFormat = format;
			mDocumentBuilder = null;
		}
	}
	

	private int mDataFormat = 0;


	/**
	 * Parse eoXML stream which includes Document data.
	 * @param reader eoXML stream to be parsed.
	 */
	public void parse(EoxmlReader reader) throws IOException, SAXException, DataFormatException {
		parse(reader, false);
	}
	
	/**
	 * Parse eoXML stream which includes Document data.
	 * @param reader eoXML stream to be parsed.
	 * @param exception whether a SAXException from parsing is rethrown.
	 */
	public void parse(EoxmlReader reader, boolean exception) throws IOException, SAXException, DataFormatException {
		if (reader == null) {
			throw new NullPointerException();
		}
		synchronized (this) {
			long now1 = SystemClock.elapsedRealtime();
			DocumentBuilder documentBuilder = getDocumentBuilder();
			Document doc = null;
			try {
				doc = documentBuilder.parse(reader);
			} catch (SAXException e) {
				e.printStackTrace();
				if (exception) {
					throw e;
				}
			}
			if (doc == null) {
				doc = documentBuilder.newDocument();
			}
			onGVTSwitchStarted();
			mGVTTree = mBuilder.build(mBridgeContext, doc);
			onGVTSwitchCompleted();
			if (mBridgeContext != null) {
				// Reapplies the store flag to the newly built nodes.
				setStoreSupported(mStoreSupported);
			}
			long now2 = SystemClock.elapsedRealtime();
			Log.v(TAG, "parse: " + (now2 - now1) + "ms");
		}
		// Ids are fixed up before the policy's onLoad so it sees numbered strokes.
		UpdateMaxStrokeID();
		getUpdator().onLoad(this);
	}

	/**
	 * Parses byte array which includes Document data.
	 * @param buffer Document byte array to be parsed.
	 */
	public void parse(byte[] buffer) {
		if (buffer == null) {
			throw new NullPointerException();
		}
		synchronized (this) {
			long now1 = SystemClock.elapsedRealtime();
			DocumentBuilder documentBuilder = getDocumentBuilder();
			Document doc = null;
			try {
				// Any parse, I/O or format error leaves a blank document instead of failing.
				doc = documentBuilder.parse(buffer);
			} catch (SAXException e) {
				e.printStackTrace();
				doc = documentBuilder.newDocument();
			} catch (IOException e) {
				e.printStackTrace();
				doc = documentBuilder.newDocument();
			} catch (DataFormatException e) {
				e.printStackTrace();
				doc = documentBuilder.newDocument();
			}
			onGVTSwitchStarted();
			mGVTTree = mBuilder.build(mBridgeContext, doc);
			onGVTSwitchCompleted();
			if (mBridgeContext != null) {
				setStoreSupported(mStoreSupported);
			}
			long now2 = SystemClock.elapsedRealtime();
			Log.v(TAG, "parse: " + (now2 - now1) + "ms");
		}
		UpdateMaxStrokeID();
		getUpdator().onLoad(this);
	}

	/**
	 * Serialized Ink tree model into a binary array form.
	 * 
	 * @return Array form of binary
	 */
	public byte[] serialize() throws IOException {
		long now1 = SystemClock.elapsedRealtime();
		DocumentBuilder documentBuilder = getDocumentBuilder();
		Document doc = mBridgeContext.getDocument();
		byte [] buffer = documentBuilder.write(doc);
		long now2 = SystemClock.elapsedRealtime();
		Log.v(TAG, "serialize:" + (now2-now1) + "ms");
		return buffer;
	}
	
	/**
	 * Returns true if the Ink tree and its SVG node exist.
	 */
	public boolean isReady()
	{
		if (mGVTTree == null || mGVTTree.getSVGNode() == null)
			return false;
		return true;
	}
	
	/**
	 * Check whether the Document is empty (SVGNode is empty).
	 */
	public boolean isDocumentEmpty()
	{
		return mGVTTree.getSVGNode().isEmpty();
	}
	
	/**
	 * Returns a private document builder.
	 */
	public DocumentBuilder getDocumentBuilder() {
		if (mDocumentBuilder == null) {
			mDocumentBuilder = new HandDocumentBuilder();
		}
		return mDocumentBuilder;
	}	

	/**
	 * Whether a node inside the GraphicsTree.
	 * <br/>Don't input a underlay node.
	 */
	public boolean exist(GraphicsNode node) {
		if (mBridgeContext.getElement(node) == null) {
			return false;
		} else {
			return true;
		}
	}


	/**
	 * 重绘指定部分.
	 * @param area 仅包含需刷新内容的区域. {@code null}用来刷新整个Ink内容.
	 */
	public void invalidate(RectF area) {
		if (mGVTTree != null) {
			mGVTTree.invalidate(area);
		}
	}
	
	
	/**
	 * @param notify <br/>TRUE-触发 {@link StrokesEventListener#onStrokesAdded(Strokes, int[])}事件, <br/>
	 * See {@link #fireStrokesEvent(Strokes, int)}.<br/>
	 * @hide
	 */
	public void updateShapeNode(GraphicsNode node, int action) {
		updateShapeNode(node, action, true);
	}
	public void updateShapeNode(GraphicsNode node, int action, boolean notify) {
		mBufferNodes.clear();
		mBufferNodes.add(node);
		updateShapeNodes(mBufferNodes, action, notify);
	}
	
	/**
	 * @param action (CLEAR_ALL_ACTION or ADD_ACTION or MODIFIED_ACTION or DELETE_ACTION)
	 * @hide
	 */
	public void updateShapeNodes(Collection<GraphicsNode> nodes, int action) {
		updateShapeNodes(nodes, action, true);
	}
	
	/**
	 * 更新节点.
	 * @param action (CLEAR_ALL_ACTION or ADD_ACTION or MODIFIED_ACTION or DELETE_ACTION)
	 * @param notify <br>true :触发{@link StrokesEventListener#onStrokesAdded(Strokes, int[])}事件, <br>false:不触发{@link StrokesEventListener#onStrokesAdded(Strokes, int[])}事件.<br>
	 * See {@link #fireStrokesEvent(Strokes, int)}. <br>
	 * @hide
	 */
	public void updateShapeNodes(Collection<GraphicsNode> nodes, int action, boolean notify) {
		// Nothing happens on a disposed Ink or, except for clear-all, on a null or empty
		// collection.
		if (mGVTTree == null || mBridgeContext == null)
			return;
		if (action != CLEAR_ALL_ACTION && (nodes == null || nodes.size() < 1))
			return;
		//stroke object which is deleted, or added, or modified.
		Strokes updaeStrokes = null;
		switch (action) {
		// Clear-all reads the old strokes and bounds before the document is replaced, so listeners
		// get the removed strokes and the old area is repainted.
		case CLEAR_ALL_ACTION:
			updaeStrokes = getStrokes();
			RectF dirtyRectF = getBoundingBox();
			setEmptyDocument();
			mGVTTree.invalidate(dirtyRectF);
			// Clear-all is reported to listeners as a delete of every stroke.
			action = DELETE_ACTION;
			break;

		case ADD_ACTION:
		case MODIFIED_ACTION:
		case DELETE_ACTION:
			int status = GraphicsNode.STATUS_CHANGING;
			if(action == DELETE_ACTION) {
				status = GraphicsNode.STATUS_DELETE;
			} else if(action == ADD_ACTION) {
				status = GraphicsNode.STATUS_NEW;
			}
			// The shared buffer is refilled for each call; it is only filled when notify is set,
			// so listeners see just the strokes of this call.
			mBufferStrokes.getStrokeData().clear();
			for(GraphicsNode node : nodes) {
				if(notify && node instanceof StrokeImpl)
					mBufferStrokes.getStrokeData().add((StrokeImpl)node);
				node.mStatus = status;
				updateShapeNode(node);
			}
			updaeStrokes = mBufferStrokes;
			break;
		default:
			throw new RuntimeException("update ShapeNode fail,error action = "+action);
		}
		setModified(true);
		if (notify && updaeStrokes != null) {
			fireStrokesEvent(updaeStrokes, action);
		}
	}
	
	/**
	 * Added nodes go to the current page node when one is set, otherwise text runs go to the text
	 * layer and everything else to the SVG node.
	 */
	private CompositeGraphicsNode getRelatedNode(GraphicsNode node) {
		if(mCurrentPageNode != null) {
			return mCurrentPageNode;
		}
		if(node instanceof SpannedTextNode) {
			return getTextLayerNode();
		}
		return mGVTTree.getSVGNode();
	}
	
	/**
	 * Applies the pending status of a node to the tree.
	 */
	private void updateShapeNode(GraphicsNode node) {
		if(node instanceof StrokeNode) {
			StrokeNode sk = (StrokeNode)node;
			// A stroke with id -1 has never been numbered, so it takes the next id after the
			// highest one seen, keeping ids unique within this Ink.
			if(sk.getId() == -1) {
				sk.setId(++maxStrokeId);
			}
		}
		CompositeGraphicsNode parentNode = null;
		// A new node has no parent yet, so its parent is chosen here; other statuses act on the
		// parent it already has.
		if (node.mStatus == GraphicsNode.STATUS_NEW) {
			parentNode = getRelatedNode(node);
		} else {
			parentNode = node.getParent();
		}

		switch (node.mStatus) {
		case GraphicsNode.STATUS_NEW:
			// A stroke added here belongs to this ink from now on.
			if (node instanceof StrokeImpl) {
				((StrokeImpl) node).setInk(this);
			}
			// Bottom-flagged nodes are inserted at index 0 so they paint beneath all other
			// children.
			if(node.getBottomFlag()) {
				parentNode.add(0, node);
			}else {
				parentNode.add(node);
			}

			if (node instanceof CompositeGraphicsNode) {
				((CompositeGraphicsNode)node).fireChildsStructureChange();
			}
			node.invalidate();
			node.mStatus = GraphicsNode.STATUS_UNCHANGED;
			break;
		case GraphicsNode.STATUS_CHANGING:
			// A modified bottom-flagged node is removed and reinserted at index 0 so it stays
			// under the strokes.
			if(node.getBottomFlag()) {
				parentNode.remove(node);
				parentNode.add(0, node);
			}else if(node.getNodeType() != GraphicsNode.TYPE_SPANNED_TEXT){
				parentNode.moveToBack(node);
				node.invalidate();
			}else {
				node.invalidate();
			}
			node.mStatus = GraphicsNode.STATUS_UNCHANGED;
			break;
		case GraphicsNode.STATUS_DELETE:
			// A node already detached has no parent; it is then only marked deleted.
			if(parentNode != null) {
				node.invalidate();
				parentNode.remove(node);
			}
			node.mStatus = GraphicsNode.STATUS_DELETED;
			break;
		default :
			break;
		}
	}

	/**
	 * Clears the Ink structure .
	 */
	@Override
	public void clear() {
		synchronized (this) {
			getUpdator().clear(this);
		}
	}
	
	/**
	 * 在当前Ink中插入图片,默认为可编辑图片
	 * @param bitmap 图片
	 * @param rectF 图片的显示区域
	 */
	public void insertImage(Bitmap bitmap, RectF rectF)
	{
		insertImage(bitmap, rectF, true);
	}
	
	/**
	 * 在当前Ink中插入图片, 可设置是否可编辑
	 * @param bitmap 图片
	 * @param rectF 图片的显示区域
	 * @param editable 是否可编辑
	 */
	public void insertImage(Bitmap bitmap, RectF rectF, boolean editable)
	{
		ImageNode imageNode = new ImageNode();
		imageNode.setBitmap(bitmap);
		imageNode.setPosition(rectF);
		imageNode.setEditable(editable);
		mBufferNodes.clear();mBufferNodes.add(imageNode);
		getUpdator().addNodes(this, mBufferNodes);
	}
	
	/**
	 * 在当前Ink中插入图片, 显示在笔画之下
	 * @param bitmap 图片
	 * @param rectF 图片的显示区域
	 */
	public void insertImage2Bottom(Bitmap bitmap, RectF rectF)
	{
		insertImage2Bottom(bitmap, rectF, true);
	}
	
	/**
	 * 在当前Ink中插入图片, 显示在笔画之下,可设置是否可编辑
	 * @param bitmap 图片
	 * @param rectF 图片的显示区域
	 * @param editable 是否可编辑
	 */
	public void insertImage2Bottom(Bitmap bitmap, RectF rectF, boolean editable)
	{
		ImageNode imageNode = new ImageNode();
		imageNode.setBitmap(bitmap);
		imageNode.setPosition(rectF);
		imageNode.setEditable(editable);
		imageNode.setBottomFlag(true);
		mBufferNodes.clear();mBufferNodes.add(imageNode);
		getUpdator().addNodes(this, mBufferNodes);
	}
	
	/**
	 * 在当前Ink中插入文本框
	 * @param initString 文本框初始字符串
	 * @param rect 文本框显示范围
	 */
	public void insertTextBox(String initString, RectF rect)
	{
		TextBoxNode pptTextNode = new TextBoxNode();
		TextBoxNode.TextContent textContent = new TextBoxNode.TextContent();
		textContent.mContent = initString;
		textContent.setEditArea(rect);
		pptTextNode.setTextContent(textContent);
		
		if (initString != null && initString.length() > 0) {
			Layout layout = LayoutUtil.makeLayout(initString, 20.0f, 
					(int)Math.ceil(rect.width()), 1.1f, 0, false);
			pptTextNode.setShape(LayoutUtil.getTextOutline(layout, rect.left, rect.top, 
					(int)rect.top));
		}

		mBufferNodes.clear();mBufferNodes.add(pptTextNode);
		getUpdator().addNodes(this, mBufferNodes);
	}
    
	/**
	 * Fires the event {@link StrokesEventListener#onStrokesAdded(Strokes, int[])},
	 * {@link StrokesEventListener#onStrokesDeleted(Strokes, int[])} or 
	 * {@link StrokesEventListener#onStrokesModified(Strokes, int[])} according to
	 * the situation.
	 * @param strokes the operated objects
	 * @param action ADD or DELETE or MODIFIED.
	 */
	public void fireStrokesEvent(Strokes strokes, int action) {
		if(mStrokesEventListener == null || strokes.getStrokeData().size() <= 0) {
			return;
		}
		
		List<Stroke> stks = strokes.getStrokeData();
		int [] strokeIds = new int[stks.size()];
		for (int i=0; i < strokeIds.length; i++) {
			strokeIds[i] = stks.get(i).getId();
		}
		switch (action) {
		case ADD_ACTION: 
			mStrokesEventListener.onStrokesAdded(strokes, strokeIds);
			break;
		case DELETE_ACTION:
			mStrokesEventListener.onStrokesDeleted(strokes, strokeIds);
			break;
		case MODIFIED_ACTION:
			mStrokesEventListener.onStrokesModified(strokes, strokeIds);
			break;
		}
	}
	
	private final StrokesImpl mBufferStrokes = new StrokesImpl(this);
	
	private PageNode mCurrentPageNode = null;
	
	/**
	 * Keeps the current document size for the new blank document; before a tree exists the size is
	 * 0 by 0.
	 */
	private void setEmptyDocument() {
		float width = 0;
		float height = 0;
		if(mGVTTree != null) {
			RectF r = mGVTTree.getSVGNode().getDocumentRect();
			width = r.width();
			height = r.height();
		}
		newDocument(width, height);
	}
	
	private int maxStrokeId = 0;
	
	/**
	 * Recomputes the highest stroke id after a load, then numbers every stroke still at -1 from
	 * there, marking the Ink modified when any were renumbered.
	 */
	private void UpdateMaxStrokeID() {
		ArrayList<Stroke> list = mBridgeContext.getAllStrokeNodes();
		maxStrokeId = 0;
		boolean updateOldData = false;
		for(Stroke sk : list) {
			int id = sk.getId();
			if(id > maxStrokeId) {
				maxStrokeId = id;
			}else if(id == -1){
				updateOldData = true;
				modified = true;
			}
		}
		// Assign fresh ids to strokes that have none
		if(updateOldData) {
			for(Stroke sk : list) {
				int id = sk.getId();
				if(id == -1) {
					((StrokeNode)sk).setId(++maxStrokeId);
					modified = true;
				}
			}
		}
	}
	/**
	 * 根据不同的页面矩形来保存ink数据.每个矩形表示是一页.
	 * @param pageRects [in]页面矩形数组
	 * @return the serialized data, or null on failure
	 * @hide
	 */
	public byte[] saveByPages(RectF[] pageRects){
		Hashtable<RectF,PageNode> maps = new Hashtable<RectF,PageNode>();
		List<StrokeNode> collectStrokes = new ArrayList<StrokeNode>();
		float tolerance= 3.0f;		
		// Pages are sorted with a 3-unit tolerance so the binary searches below can compare by top
		// edge.
		Arrays.sort(pageRects, Helper.getRectComparator(tolerance));
		synchronized (this) {
			CompositeGraphicsNode svgNodes = mGVTTree.getSVGNode();
			
			// Walked from the end so removing an empty page node does not shift the indices still
			// to visit.
			for(int i = svgNodes.size() - 1; i >= 0;  i--)
			{
				GraphicsNode node = (GraphicsNode) svgNodes.get(i);
				if(node instanceof PageNode){
					PageNode pn = (PageNode)node;
					RectF pRect = pn.getPageRect();
					
					if(!pn.isEmpty()){
						// Binary search for the page rectangle matching this PageNode
						int l = 0, r = pageRects.length - 1;
						while(l <= r){
							int m = (l+r)/2;
							RectF itRect = pageRects[m];
							if(Helper.equals(pRect, itRect, tolerance)){
								pn.setPageRect(pageRects[m]);
								maps.put(pageRects[m],pn);
								break;
							} else if(Helper.smaller(pRect.top, itRect.top, tolerance) )
								r = m-1;
							else
								l = m+1;
						}
					}else{
						// Deleted any empty PageNode
						svgNodes.remove(i);
					}
				}else if (node instanceof StrokeNode){
					// Strokes outside any page are assigned below
					collectStrokes.add((StrokeNode)node);
				}
			}
			
			for(StrokeNode sk : collectStrokes){
				int l = 0, r = pageRects.length - 1;
				RectF skRect = sk.getGlobalBounds();
				boolean find = false;
				while(l <= r){
					int m = (l+r)/2;
					RectF itRect = pageRects[m];					
					// A stroke joins the first page that mostly contains it; a page node is
					// created on demand for a page that had none.
					if(Helper.mostlyInArea(itRect, skRect))
					{
						find = true;
						PageNode pn = maps.get(itRect);
						if(pn == null){
							pn = new PageNode();
							pn.setPageRect(itRect);
							svgNodes.add(pn);
							maps.put(itRect,pn);
						}
						pn.add(sk);
						break;
					}
					if(Helper.smaller(skRect.top, itRect.top, tolerance) ){
						r = m-1;
					}else{
						l = m+1;
					}
				}
			}
		}
		
		// Any failure while saving, including an unsaveable Ink, is logged and returns null.
		try {
			return save();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private final ArrayList<InkEx> mAddInks = new ArrayList<InkEx>();
	/**
	 * Moves the content of another Ink into this one, offset by the given amounts.
	 *
	 * @param srcRect 当前的Ink中data拷贝的区域,null表示拷贝整个Ink
	 * @hide
	 */
	public void addContentAt(InkEx data, RectF srcRect, int xOffset,int yOffset) {
		if (data == null || data.isEmpty()) {
			return;
		}
		// The source must be an InkObject; any other InkEx fails the cast.
		InkObject destInk = (InkObject) data;
		RootGraphicsNode root = destInk.getGVTTree();
		if (root == null || root.getSVGNode() == null) {
			throw new RuntimeException("target Ink data is disposed.");
		}
		ArrayList<GraphicsNode> addNodes = new ArrayList<GraphicsNode>();
		for (GraphicsNode n : root.getSVGNode().getChildren()) {
			if (srcRect != null) {
				if (!n.mostlyInArea(srcRect)) {
					continue;
				}
			}
			// Strokes get new ids when added to this Ink
			if (n.getNodeType() == GraphicsNode.TYPE_STROKE) {
				StrokeImpl ski = (StrokeImpl)n;
				ski.setInk(null);
			}
			Matrix transfer = n.getTransform();
			// The offset is applied after any existing transform, so the node keeps its own
			// placement and is shifted by xOffset, yOffset.
			if(xOffset != 0 || yOffset != 0) {
				transfer = (transfer == null) ? new Matrix() : new Matrix(transfer);
				transfer.postTranslate(xOffset, yOffset);
				n.setTransform(transfer);
			}
			addNodes.add(n);
		}
		if (addNodes.size() > 0) {
			// Nodes are removed from the source before being added here, so each node has only one
			// parent.
			destInk.updateShapeNodes(addNodes, InkObject.DELETE_ACTION);
			for (GraphicsNode n : addNodes) {
				if (n.getNodeType() == GraphicsNode.TYPE_STROKE) {
					((StrokeImpl)n).setId(-1);
				}
			}
			updateShapeNodes(addNodes, InkObject.ADD_ACTION);
			destInk.invalidate(null);
			invalidate(null);
		}
	}
	
	@Override
	public void addContentAtRect(InkEx data, RectF destRect) {
		// Copying an Ink into itself, or into an empty destination rectangle, does nothing.
		if (data == null || data.isEmpty() || destRect == null || destRect.isEmpty() || data == this) {
			return;
		}
		InkObject destInk = (InkObject) data;
		RootGraphicsNode root = destInk.getGVTTree();
		if (root == null || root.getSVGNode() == null) {
			throw new RuntimeException("target Ink data is disposed.");
		}
		RectF area = data.getBoundingBox();
		
		Matrix fillMatrix = new Matrix();
		// FILL scales each axis on its own, so the source bounds stretch to exactly destRect and
		// the aspect ratio may change.
		fillMatrix.setRectToRect(area,destRect,Matrix.ScaleToFit.FILL);
		ArrayList<GraphicsNode> addNodes = new ArrayList<GraphicsNode>();
		for (GraphicsNode n : root.getSVGNode().getChildren()) {
			// Strokes get new ids when added to this Ink
			if (n.getNodeType() == GraphicsNode.TYPE_STROKE) {
				StrokeImpl ski = (StrokeImpl)n;
				ski.setInk(this);
				ski.setId(-1);
			}
			Matrix transfer = n.getTransform(); 
			// Nodes without a transform share the one fill matrix instance.
			if(transfer == null)
				transfer = fillMatrix;
			else {
				transfer = new Matrix(transfer);
				transfer.postConcat(fillMatrix);
			}
			n.setTransform(transfer);
			addNodes.add(n);
		}
		if (addNodes.size() > 0) {
			updateShapeNodes(addNodes, InkObject.ADD_ACTION);
		}
		// The source Ink is kept here and dropped on dispose.
		mAddInks.add(data);
		return;
	}
}
