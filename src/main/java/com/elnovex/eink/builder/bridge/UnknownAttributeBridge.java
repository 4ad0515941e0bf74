/*
 * Passes a DOM value through unchanged, wrapping it in an UnknownAttribute on read and unwrapping
 * it on write.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Value;
import com.elnovex.eink.style.UnknownAttribute;

public class UnknownAttributeBridge extends AbstractBridge {
    public int getLocalName() {
        return 1792;
    }

    public Value buildValue(Object attribute) {
        // A null attribute gives a null value; otherwise the stored value is returned as is.
        return attribute == null ? null : ((UnknownAttribute) attribute).getValue();
    }

    public UnknownAttribute buildAttribute(Value value) {
        // The rebuilt attribute carries the id it was read under.
        return new UnknownAttribute(getLocalName(), value);
    }
}
