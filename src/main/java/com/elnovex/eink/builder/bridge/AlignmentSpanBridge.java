/*
 * Converts a ParagraphAlignmentSpan to and from an integer value under local name 272.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.ParagraphAlignmentSpan;

public class AlignmentSpanBridge extends AbstractBridge {

	@Override
	public int getLocalName() {
		return 272;
	}

	@Override
	public Value buildValue(Object attribute) {
		if (attribute == null) {
			return null;
		}
		ParagraphAlignmentSpan span = (ParagraphAlignmentSpan) attribute;
		return new IntValue(span.getValue());
	}

	@Override
	public Object buildAttribute(Value value) {
	    // A missing value becomes alignment 0, so buildAttribute never returns null, unlike
	    // buildValue for a null span.
	    int align = value != null ? value.getInt() : 0;
		return new ParagraphAlignmentSpan(align);
	}

}
