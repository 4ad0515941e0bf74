/*
 * Converts a TextIndent attribute to a float DOM value and back, under the id DocumentBuilder's
 * debug table labels text indent.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.FloatValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.TextIndent;

public class TextIndentBridge extends AbstractBridge {

    public int getLocalName() {
        return 800;
    }

    public Value buildValue(Object attribute) {
        if (attribute == null) {
            return null;
        } else {
            TextIndent indent = (TextIndent)attribute;
            return new FloatValue(indent.getValue());
        }
    }

    public Object buildAttribute(Value value) {
        // A null value yields an indent of 0 rather than null, while buildValue maps a null
        // attribute to a null value.
        return new TextIndent((value == null)? 0 : value.getFloat());
    }    
}
