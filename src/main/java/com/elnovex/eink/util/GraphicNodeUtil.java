/*
 * Deep-copies graphics nodes through a shared HandInkBuilder held behind a SoftReference, and
 * tells whether a node is a non-atomic composite.
 */
package com.elnovex.eink.util;

import com.elnovex.eink.builder.hand.HandInkBuilder;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.impl.GraphicsNodeImpl;

import java.io.IOException;
import java.lang.ref.SoftReference;

public abstract class GraphicNodeUtil {

    /**
     * gn must be a GraphicsNodeImpl or the cast throws ClassCastException; its own clone is
     * deep-cloned by the builder, and the result must keep gn's exact class, otherwise an
     * IOException is thrown.
     */
    public static GraphicsNode clone(GraphicsNode gn) throws Exception {
        GraphicsNodeImpl gn_impl = (GraphicsNodeImpl) gn;
        Class<? extends GraphicsNode> clazz_gn = gn.getClass();
        HandInkBuilder builder = getHandInkBuilder();
        GraphicsNode gd_clone = builder.deepClone(gn_impl.clone());
        Class<? extends GraphicsNode> clazz_gd = gd_clone.getClass();
        if (!clazz_gn.equals(clazz_gd)) {
            throw new IOException("clone error.");
        }
        return gd_clone;

    }

    private static SoftReference<HandInkBuilder> gHandInkBuilderRef = null;

    /**
     * Creates a new builder when none is cached or the garbage collector has cleared the soft
     * reference, then caches it again.
     */
    private static HandInkBuilder getHandInkBuilder() {
        HandInkBuilder ret = (gHandInkBuilderRef != null) ? gHandInkBuilderRef.get() : null;
        if (ret == null) {
            ret = HandInkBuilder.create();
            gHandInkBuilderRef = new SoftReference<HandInkBuilder>(ret);
        }

        return ret;
    }

    public static boolean isRecursiveNode(GraphicsNode node) {
        if (node instanceof CompositeGraphicsNode && (!node.isAtomicNode()))
            return true;
        else
            return false;

    }
}
