/*
 * Maps an audio node to an element that carries its audio name as a string under attribute 560,
 * and maps such an element back to a node.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.impl.AudioNodeImpl;
import com.elnovex.util.ValueUtils;

public class AudioNodeBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 2320;
	}

	@Override
	public GraphicsNode buildGraphicsNode(GraphicsNode dest, Element source) {
		Value value = source.getAttribute(560);
		// Without attribute 560 the given dest comes back untouched, and it may be null.
		if (value != null) {
			String audio = ValueUtils.toString(value);

			// When dest is supplied it must be an AudioNodeImpl, because the raw value is also
			// written into its mValue field alongside the decoded name.
			if (dest == null) {
				dest = GraphicsNodeFactory.newAudioNode();
			}
			((AudioNode) dest).setAudioName(audio);
			((AudioNodeImpl)dest).mValue = value;
		}
		return dest;
	}

	@Override
	public Element buildElement(Document doc, GraphicsNode source) {
		AudioNode audioNode = (AudioNode) source;
		String audioName = audioNode.getAudioName();
		
		Element element = doc.createElement(getLocalName());
		element.setAttribute(560, ValueUtils.toValue(audioName));
		return element;
	}
}
