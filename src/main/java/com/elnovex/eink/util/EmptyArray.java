/*
 * Holds shared zero-length arrays of objects, bytes and graphics nodes for callers that need an
 * empty array.
 */
package com.elnovex.eink.util;

import com.elnovex.eink.data.GraphicsNode;

public final class EmptyArray {

    /**
     * An empty array of objects.
     */
    public static final Object[] OBJECT = new Object[0];

    public static final byte[] BYTE = new byte[0];

    public static final GraphicsNode[] GRAPHICS_NODES = new GraphicsNode[0];
}
