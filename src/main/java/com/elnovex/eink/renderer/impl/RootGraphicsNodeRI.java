/*
 * Renderer for a root graphics node that keeps composite rendering from CompositeGraphicsNodeRI
 * but reports no parent and no outline.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Path;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.renderer.CompositeGraphicsNodeRenderer;

public class RootGraphicsNodeRI extends CompositeGraphicsNodeRI {

    RootGraphicsNodeRI() {
    }

    RootGraphicsNodeRI(GraphicsNode node) {
        super(node);
    }

    @Override
    public RootGraphicsNode getData() {
        // Throws ClassCastException if the wrapped node is not a RootGraphicsNode; the factory
        // only builds this renderer for root nodes.
        return (RootGraphicsNode) super.getData();
    }

    @Override
    public CompositeGraphicsNodeRenderer getParent() {
        return null;
    }
    
    @Override
    public Path getOutline() {
        return null;
    }

}
