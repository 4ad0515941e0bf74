/*
 * Base for bridges that convert between document elements or values and graphics nodes or
 * attributes. Each of the four conversions throws NotImplementedException unless a subclass
 * overrides it. The helpers store bitmaps in the document's image list and refer to them by index.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.Bitmap;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.util.NotImplementedException;
import com.elnovex.util.ValueUtils;

import java.util.List;

public abstract class AbstractBridge implements Bridge {

	public GraphicsNode buildGraphicsNode(GraphicsNode dest, Element source) {
		throw new NotImplementedException();
	}

	public Element buildElement(Document doc, GraphicsNode source) {
		throw new NotImplementedException();
	}

	public Value buildValue(Object attribute) {
		throw new NotImplementedException();
	}

	public Object buildAttribute(Value value) {
		throw new NotImplementedException();
	}

	// Stores the bitmap in the document and returns its image index
	protected Value toValue(Document doc, Bitmap bitmap) {
		// The bitmap is encoded to bytes and appended through addImage, and the int that addImage
		// returns is what gets stored.
		return new IntValue(doc.addImage(ValueUtils.toValue(bitmap)
				.getByteArray()));
	}
	
	// Looks up the document image by the index held in the value
	protected Bitmap toBitmap(Element e, Value v) {
		List<byte[]> imgs = e.getDocument().getImages();
		int index = v.getInt();
		// A negative or too-large index yields null instead of an exception.
		if (index >= 0 && index < imgs.size()) {
			return ValueUtils.toBitmap(new ByteArrayValue(imgs.get(index)));
		}
		return null;
	}
}
