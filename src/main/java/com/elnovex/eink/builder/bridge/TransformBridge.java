/*
 * Converts a Transform attribute wrapping an Android Matrix to a DOM value and back through
 * ValueUtils.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.Matrix;

import com.elnovex.dom.Value;
import com.elnovex.eink.style.Transform;
import com.elnovex.util.ValueUtils;

public class TransformBridge extends AbstractBridge {
    @Override
    public int getLocalName() {
        return 512;
    }

    @Override
    public Value buildValue(Object attribute) {
        if (attribute == null)
            return null;
        Transform transform = (Transform)attribute;
        Matrix mtx = transform.getValue();
        // A Transform holding no matrix is written as no value at all.
        return (mtx == null)? null : ValueUtils.toValue(mtx);
    }

    @Override
    public Transform buildAttribute(Value value) {
        Matrix mtx = ValueUtils.toTransform(value);
        // When ValueUtils yields no matrix, no Transform is built and the caller gets null rather
        // than a default transform.
        return (mtx == null)? null : new Transform(mtx);
    }

}
