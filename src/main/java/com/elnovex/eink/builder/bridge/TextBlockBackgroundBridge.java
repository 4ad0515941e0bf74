/*
 * Maps the TextBlockBackground style to an int DOM value under local name 240, and maps that int
 * back.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.TextBlockBackground;

/**
 * 
 * Text block background bridge.
 *
 */
public class TextBlockBackgroundBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 240;
	}

	@Override
	public Value buildValue(Object attribute) {
		if (attribute == null)
			return null;

		TextBlockBackground textBG = (TextBlockBackground) attribute;
		return new IntValue(textBG.getValue());
	}

	@Override
	public Object buildAttribute(Value value) {
		// A missing value gives 0 rather than null, so reading always yields an attribute.
		return new TextBlockBackground(value == null ? 0 : value.getInt());
	}

}
