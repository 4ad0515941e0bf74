/*
 * A span text node that is a FlattenableNode constructed with true, adding nothing else.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.SpanTextNode;

public class SpanTextNodeImpl extends FlattenableNode implements SpanTextNode {

    public SpanTextNodeImpl() {
        super(true);
    }

}
