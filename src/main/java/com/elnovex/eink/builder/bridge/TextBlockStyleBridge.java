/*
 * Maps the TextBlockStyle style to an int DOM value under local name 816, and maps that int back.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.TextBlockStyle;

/**
 * 
 * Text block style bridge.
 *
 */
public class TextBlockStyleBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 816;
	}

	@Override
	public Value buildValue(Object attribute) {
		if (attribute == null)
			return null;

		TextBlockStyle textBT = (TextBlockStyle) attribute;
		return new IntValue(textBT.getValue());
	}

	@Override
	public Object buildAttribute(Value value) {
		// A missing value gives style 0 instead of a null attribute.
		return new TextBlockStyle(value == null ? 0 : value.getInt());
	}

}
