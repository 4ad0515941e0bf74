/*
 * Converts a TextSize attribute to a float DOM value and back, under the id DocumentBuilder's
 * debug table labels font size.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.FloatValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.TextSize;

public class TextSizeBridge extends AbstractBridge {
    public int getLocalName() {
        return 704;
    }

    public Value buildValue(Object attribute) {
        if (attribute == null) {
            return null;
        } else {
            TextSize size = (TextSize)attribute;
            return new FloatValue(size.getValue());
        }
    }

    public Object buildAttribute(Value value) {
        // A null value yields a size of 0 rather than null.
        return new TextSize((value == null)? 0 : value.getFloat());
    }
}
