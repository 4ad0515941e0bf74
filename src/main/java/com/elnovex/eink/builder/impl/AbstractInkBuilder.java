package com.elnovex.eink.builder.impl;

import android.util.SparseArray;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.builder.InkBuilder;
import com.elnovex.eink.builder.bridge.Bridge;
import com.elnovex.eink.builder.bridge.BridgeContext;
import com.elnovex.eink.builder.bridge.SpanText5Bridge;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.impl.GraphicsNodeImpl;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Converts between DOM elements and graphics nodes through bridges looked up by element name, by
 * node, or by attribute.
 */
public abstract class AbstractInkBuilder implements InkBuilder {
    protected final BridgeContext mBridgeContext;
    
    private SpanText5Bridge mSpanText5Bridge = new SpanText5Bridge();

    public AbstractInkBuilder(BridgeContext bridgeContext) {
        mBridgeContext = bridgeContext;
    }
    
    /**
     * Margins apply only to span text built from elements with name 2176.
     */
    public void setMargins (int left, int top, int right, int bottom){
        
        mSpanText5Bridge.setMargins(left, top, right, bottom);
        
    }

    /**
     * Returns null for an element that has no bridge, and that element's whole subtree is dropped.
     * Non-composite nodes keep no children.
     */
    protected GraphicsNode buildGvtChildren(Element element) {
        if (!(element instanceof Element)) {
            return null;
        }

        GraphicsNode parent = buildGraphicsNodeOnce(element);
        if (parent == null || !(parent instanceof CompositeGraphicsNode)) {
            return parent;
        }

        ArrayList<GraphicsNode> list = new ArrayList<GraphicsNode>();
        for (int i = 0, count = element.size(); i < count; i++) {
            Element node = element.get(i);
            
            // span text elements are built directly into the parent node
            if (node.getName() == 2176){
                mSpanText5Bridge.buildSpanTextNode(parent, node);
            }
            else{
                GraphicsNode gn = buildGvtChildren(node);
                if (gn != null) {
                    list.add(gn);
                }
            }
        }

        // All children are added together after the loop, in element order.
        GraphicsNodeFactory.addChildren((CompositeGraphicsNode) parent, list);
        return parent;
    }

    private GraphicsNode buildGraphicsNodeOnce(Element element) {
        Bridge bridge = mBridgeContext.getBridge(element.getName());
        return bridge == null ? null : buildGraphicsNodeAttributes(bridge.buildGraphicsNode(null, element), element);
    }

    /**
     * Attributes whose key has no registered bridge are skipped without notice.
     */
    protected GraphicsNode buildGraphicsNodeAttributes(GraphicsNode dst, Element src) {
        if (dst == null || !(src instanceof Element)) {
            return dst;
        }

        SparseArray<Value> attrs = src.getAttributes();
        for (int i = 0; i < attrs.size(); i++) {
            Bridge bridge = mBridgeContext.getBridge(attrs.keyAt(i));
            if (bridge != null) {
                dst.setAttribute(bridge.buildAttribute(attrs.valueAt(i)));
            }
        }
        return dst;
    }

    /**
     * A node with no bridge is skipped along with all of its descendants. Children are cast to
     * GraphicsNodeImpl, so any other implementation throws ClassCastException.
     */
    protected void buildDomChildren(Document doc, Element parent, GraphicsNode src) {
        Element element = buildDomOnce(doc, src);
        if (element == null) {
            return;
        }
        // The element is added before its children are built, so it is already in the tree when
        // they are attached.
        parent.add(element);
        if (!(src instanceof CompositeGraphicsNode)) {
            return;
        }
        ListIterator<GraphicsNode> iterator = ((CompositeGraphicsNode) src).listIterator();
        while (iterator.hasNext()) {
            buildDomChildren(doc, element, (GraphicsNodeImpl) iterator.next());
        }
    }

    private Element buildDomOnce(Document doc, GraphicsNode src) {
        Bridge bridge = mBridgeContext.getBridge(src);
        return bridge == null ? null : buildDomAttributes(
                bridge.buildElement(doc, src), src);
    }

    protected Element buildDomAttributes(Element dst, GraphicsNode src) {
        if (dst == null || src == null) {
            return dst;
        }

        Object[] attrs = src.getAttributes(Object.class);
        if (attrs == null) {
            return dst;
        }

        for (Object obj : attrs) {
            Bridge bridge = mBridgeContext.getBridge(obj);

            if (bridge != null) {
                dst.setAttribute(bridge.getLocalName(), bridge.buildValue(obj));
            }
        }

        return dst;
    }

    public <T> void registerBridge(Class<T> type, Bridge bridge) {
        mBridgeContext.registerBridge(type, bridge);
    }
}
