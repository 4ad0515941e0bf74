/*
 * Converts a LayoutRectF style's rectangle to a DOM value under local name 112 through ValueUtils,
 * and converts it back.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.RectF;

import com.elnovex.dom.Value;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.util.ValueUtils;

/**
 * 
 *  Layout rectF bridge.
 *
 */
public class LayoutRectFBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 112;
	}

	@Override
	public Value buildValue(Object attribute) {
		// A null attribute gives a null value, so nothing is written for it.
		if (attribute == null)
			return null;

		LayoutRectF width = (LayoutRectF) attribute;
		return ValueUtils.toValue(width.getValue());
	}

	@Override
	public Object buildAttribute(Value value) {
		// A missing value gives an empty RectF instead of a null attribute.
		return new LayoutRectF(value == null ? new RectF() : ValueUtils.toRectF(value));
	}

}
