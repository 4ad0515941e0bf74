/*
 * Maps image elements (name key 2192) to ImageNode objects and back. When reading, the base class
 * first applies transform, visibility and editability. Then attribute 544 of the first child
 * element gives an image id, which is looked up in the document's image store and decoded into the
 * node's bitmap. When writing, the base attributes are written first, then the bitmap's bytes are
 * stored in the document and a child element 2352 carrying the returned id is appended.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.Bitmap;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.util.ValueUtils;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.ImageNode;

public class ImageElementBridge extends AbstractGraphicsNodeBridge {

	@Override
	public int getLocalName() {
		return 2192;
	}

	@Override
	public int getNodeType() {
		return GraphicsNode.TYPE_IMAGE;
	}

	@Override
	protected GraphicsNode instantiateGraphicsNode() {
		return new ImageNode();
	}

	@Override
	public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
		ImageNode imageNode = (ImageNode) super.createGraphicsNode(ctx, e);

		if (imageNode != null) {
			Value value = null;
			if (e.size() > 0) {
			    Element child = e.get(0);
			    value = child.getAttribute(544);
			    if (value != null) {
			        // An id with no stored bytes clears value, so setBitmap is skipped.
			        byte[] img = mBridgeContext.document.getImage(value.getInt());
	                if (img != null) {
	                    value = new ByteArrayValue(img);
	                }
	                else {
	                    value = null;
	                }
			    }
			}

			if (value != null) {
			    imageNode.setBitmap(SVGUtilities.convertBitmap(value));
			
				// A failed decode is only logged as a stack trace; the node is still returned,
				// with a null bitmap.
				if( imageNode.getBitmap() == null ) {
					Exception ex = new Exception( "convert  byte[] to Bitmap error:ImageNode.getBitmap()=null" );
					try {
						throw ex; 
					} catch (Exception error) {
						error.printStackTrace();
					}					
			     }
			}
		}
		return imageNode;
	}
	
	@Override
	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
		super.buildElement(ctx, node, e);
		ImageNode imageNode = (ImageNode) node;
		Bitmap bitmap = imageNode.getBitmap();
		if (bitmap != null) {
		    // add image
		    Element child = mBridgeContext.getDocument().createElement(2352);
		    // The id returned by addImage is what the child records, matching the lookup by
		    // attribute 544 in createGraphicsNode.
		    int imageId = mBridgeContext.document.addImage(ValueUtils.toValue(bitmap).getByteArray());
		    child.setAttribute(544, ValueUtils.toValue(imageId));
		    e.add(child);
		}
	}
}
