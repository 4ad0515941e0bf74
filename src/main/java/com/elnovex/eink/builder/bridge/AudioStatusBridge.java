/*
 * Converts an AudioStatus to and from an integer value; a null attribute gives a null value.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.AudioStatus;

public class AudioStatusBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 832;
	}

	@Override
	public Value buildValue(Object attribute) {
		if (attribute == null) {
			return null;
		}
		AudioStatus audioStatus = (AudioStatus) attribute;
		return new IntValue(audioStatus.getValue());
	}

	@Override
	public Object buildAttribute(Value value) {
		// A missing value reads as status 0, so an attribute is always returned.
		return new AudioStatus(value == null ? 0:value.getInt());
	}

}
