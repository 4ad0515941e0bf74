/*
 * Converts a Padding style's rectangle to a DOM value under local name 128 through ValueUtils, and
 * converts it back.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.RectF;

import com.elnovex.dom.Value;
import com.elnovex.eink.style.Padding;
import com.elnovex.util.ValueUtils;

/**
 * 
 * Padding bridge.
 *
 */
public class PaddingBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 128;
	}

	@Override
	public Value buildValue(Object attribute) {
		if (attribute == null)
			return null;

		Padding padding = (Padding) attribute;
		return ValueUtils.toValue(padding.getValue());
	}

	@Override
	public Object buildAttribute(Value value) {
		// A missing value gives an empty RectF, with all four sides zero, rather than null.
		return new Padding(value == null ? new RectF() : ValueUtils.toRectF(value));
	}

}
