/*
 * Static helpers that wrap either one node or an array of nodes in a new ArrayNodeSequence.
 */
package com.elnovex.eink.data;

import com.elnovex.eink.data.impl.ArrayNodeSequence;

public class NodeSequenceFactory {
    public static NodeSequence newNodeSequence(GraphicsNode node) {
        return new ArrayNodeSequence(node);
    }
    
    public static NodeSequence newNodeSequence(GraphicsNode[] nodes) {
        return new ArrayNodeSequence(nodes);
    }
}
