/*
 * A picture graphics node that is a FlattenableNode constructed with true and adds no members of
 * its own.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.PictGraphicsNode;

public class PictGraphicsNodeImpl extends FlattenableNode implements PictGraphicsNode {
    public PictGraphicsNodeImpl() {
        super(true);
    }
}
