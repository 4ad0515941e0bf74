/*
 * Maps the TextFont style's name to a character-array DOM value under local name 688, and maps
 * that value back.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.CharArrayValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.TextFont;

/**
 * 
 * Text font bridge.
 *
 */
public class TextFontBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 688;
	}

	@Override
	public Value buildValue(Object attribute) {
		if (attribute == null)
			return null;

		TextFont font = (TextFont) attribute;
		return new CharArrayValue(font.getValue().toCharArray());
	}

	@Override
	public Object buildAttribute(Value value) {
		// A missing value falls back to a fixed font name instead of returning null.
		return new TextFont(value == null ? "DroidSansFallback.ttf" : ((CharArrayValue) value).toString());
	}

}
