/*
 * Converts an AudioProgressBar to and from one integer, its maximum; nothing else of the bar is
 * stored.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.AudioProgressBar;

public class AudioProgressBarBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 864;
	}

	@Override
	public Value buildValue(Object attribute) {
		if (attribute == null) {
			return null;
		}
		AudioProgressBar audioProgressBar = (AudioProgressBar) attribute;
		return new IntValue(audioProgressBar.getMax());
	}

	@Override
	public Object buildAttribute(Value value) {
		// A missing value creates a bar with maximum 0.
		return new AudioProgressBar(value == null ? 0:value.getInt());
	}

}
