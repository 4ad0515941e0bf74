/*
 * Moves images between an element named 2192 and an ImageNode. The element's attribute 544 holds
 * an index into the document's list of image bytes. Reading decodes those bytes to a Bitmap and
 * keeps them on the node, so writing can store them again without re-encoding the bitmap.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.Bitmap;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.impl.ImageNodeImpl;
import com.elnovex.util.ValueUtils;

import java.util.List;

/**
 * 
 * Image bridge.
 * 
 */
public class ImageNodeBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 2192;
	}

	@Override
	public GraphicsNode buildGraphicsNode(GraphicsNode dest, Element source) {
		Value value = source.getAttribute(544);
		if (value != null) {
			List<byte[]> imgs = source.getDocument().getImages();
			int index = value.getInt();
			// An index outside the list, such as 3 when there are three images, leaves dest as it
			// was passed, possibly null.
			if (index >= 0 && index < imgs.size()) {
				value = new ByteArrayValue(imgs.get(index));
				Bitmap bitmap = ValueUtils.toBitmap(value);
				if (dest == null)
					dest = GraphicsNodeFactory.newImageNode();

				((ImageNode) dest).setBitmap(bitmap);
				((ImageNodeImpl) dest).mValue = value;
			}
		}
		return dest;
	}

	@Override
	public Element buildElement(Document doc, GraphicsNode source) {
		Element element = doc.createElement(getLocalName());
		Value v = ((ImageNodeImpl) source).mValue;
		
		// A node that was never read from a document has no stored bytes, so its bitmap is
		// converted through toValue instead.
		if (v == null) {
			Bitmap b = ((ImageNode) source).getBitmap();
			v = toValue(doc, b);
		} else {
			//put bytes to doc and get the bytes index of doc
			v = new IntValue(doc.addImage(v.getByteArray()));
		}

		element.setAttribute(544, v);
		return element;
	}

}
