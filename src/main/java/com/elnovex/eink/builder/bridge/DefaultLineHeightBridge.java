/*
 * Maps the DefaultLineHeight style to a float DOM value under local name 80, and maps such a value
 * back.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.FloatValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.DefaultLineHeight;

/**
 * 
 * Default line height bridge.
 *
 */
public class DefaultLineHeightBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 80;
	}

	@Override
	public Value buildValue(Object attribute) {
		if (attribute == null)
			return null;

		DefaultLineHeight height = (DefaultLineHeight) attribute;
		return new FloatValue(height.getValue());
	}

	@Override
	public Object buildAttribute(Value value) {
		// A missing value gives height 0 rather than null, while buildValue passes a null
		// attribute through as null.
		return new DefaultLineHeight(value == null ? 0 : value.getFloat());
	}

}
