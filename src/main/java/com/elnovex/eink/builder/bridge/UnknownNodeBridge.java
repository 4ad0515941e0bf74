/*
 * Wraps a DOM element in an UnknownNode on read and hands back that stored element on write.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.UnknownNode;

public class UnknownNodeBridge extends AbstractBridge {
    public int getLocalName() {
        return 32512;
    }

    @Override
    public GraphicsNode buildGraphicsNode(GraphicsNode dest, Element element) {
        // A node already passed in as dest is returned unchanged, and the element is used only
        // when a new node must be created.
        if (dest == null) {
            dest = new UnknownNode(element);
        }
        return dest;
    }

    public Element buildElement(Document document, GraphicsNode node) {
        // node must be an UnknownNode, or the cast throws.
        return ((UnknownNode) node).getElement();
    }
}
