/*
 * Maps the StrokeWidth style to a float DOM value under local name 656, and maps that value back.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.FloatValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.StrokeWidth;

/**
 * 
 * Strokes width bridge.
 *
 */
public class StrokesWidthBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 656;
	}

	@Override
	public Value buildValue(Object attribute) {
		if (attribute == null)
			return null;

		StrokeWidth width = (StrokeWidth) attribute;
		return new FloatValue(width.getValue());
	}

	@Override
	public Object buildAttribute(Value value) {
		// A missing value gives width 0, while buildValue turns a null attribute into a null
		// value.
		return new StrokeWidth(value == null ? 0 : value.getFloat());
	}

}
