/*
 * Maps the ForegroundColor style to an int DOM value under local name 256, and maps that int back
 * into a style.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.ForegroundColor;

/**
 * 
 * Foreground color bridge.
 *
 */
public class ForegroundColorBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 256;
	}

	@Override
	public Value buildValue(Object attribute) {
		if (attribute == null)
			return null;

		ForegroundColor fcolor = (ForegroundColor) attribute;
		return new IntValue(fcolor.getValue());
	}

	@Override
	public ForegroundColor buildAttribute(Value value) {
		// A missing value gives color 0 instead of a null attribute.
		return new ForegroundColor(value == null ? 0x000000 : value.getInt());
	}

}
