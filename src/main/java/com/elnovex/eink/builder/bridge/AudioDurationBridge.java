/*
 * Converts an AudioDuration to and from an integer value; a null attribute gives a null value.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.AudioDuration;

public class AudioDurationBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 848;
	}

	@Override
	public Value buildValue(Object attribute) {
		if (attribute == null) {
			return null;
		}
		AudioDuration audioDuration = (AudioDuration) attribute;
		return new IntValue(audioDuration.getValue());
	}

	@Override
	public Object buildAttribute(Value value) {
		// A missing value reads as duration 0, so an attribute is always created.
		return new AudioDuration(value == null ? 0:value.getInt());
	}

}
