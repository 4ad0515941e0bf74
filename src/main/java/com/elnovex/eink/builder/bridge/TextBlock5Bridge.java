/*
 * Turns an element named 2144 into a paragraph of char nodes when it has attribute 576, or into a
 * ShapeNode outline when it has only attribute 640; with neither, dest is returned untouched.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.Path;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.ShapeNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.style.TextFont;

import java.util.ArrayList;
import java.util.List;

public class TextBlock5Bridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 2144;
	}

	@Override
	public GraphicsNode buildGraphicsNode(GraphicsNode dest, Element source) {

		// Text takes precedence, so an element that carries both attributes is built as text.
		if (source.getAttribute(576) != null) {
			// build by the charNodeText
			dest = buildTextBlockCharNodeOnce(dest, source);
		} else if (source.getAttribute(640) != null) {
			// build by the outLine of TextBlockCharNode
			dest = buildTextBlockCharNodeByPath(dest, source);
		}

		return dest;
	}

	private GraphicsNode buildTextBlockCharNodeByPath(GraphicsNode dest, Element src) {
		// The node is created before the attribute is read, so a missing 640 discards it and
		// returns null.
		if (dest == null) {
			dest = GraphicsNodeFactory.newShapeNode();
		}
		Path mPath = null;
		try {
			Value v = src.getAttribute(640);
			if (v == null)
				return null;
			// The value's object must be a Path for this cast to succeed.
			mPath = (Path) v.getObject();
			((ShapeNode) dest).setOutline(mPath);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return dest;
		}
		return dest;
	}

	private GraphicsNode buildTextBlockCharNodeOnce(GraphicsNode dest, Element src) {
		if (dest == null) {
			dest = GraphicsNodeFactory.newParagraphNode();
		}
		char[] b;
		String str;
		try {
			// A missing attribute or a null array throws here, and dest is returned with no
			// children added.
			b = src.getAttribute(576).getCharArray();
			str = new String(b, 0, b.length);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return dest;
		}
		String strChar = null;
		CharNode tempChar = null;
		List<GraphicsNode> chars = new ArrayList<GraphicsNode>();
		// For example, "hi" yields two char nodes, "h" and "i"; the font is set only when at least
		// one node exists.
		for (int i = 0; i < str.length(); i++) {
			strChar = str.substring(i, i + 1);
			tempChar = GraphicsNodeFactory.newCharNode();
			tempChar.setText(strChar);
			chars.add(tempChar);
		}

		if (chars.size() > 0) {
			// A dest passed in must be a CompositeGraphicsNode, or this cast throws.
			GraphicsNodeFactory.addChildren((CompositeGraphicsNode)dest, chars);
			dest.setAttribute(new TextFont("FZKT_GB18030.TTF"));

		}

		return dest;
	}

}
