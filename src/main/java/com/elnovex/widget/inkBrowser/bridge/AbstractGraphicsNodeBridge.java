package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.Matrix;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.MutationEventListener;

/**
 * Base bridge that maps an element's transform, visibility and editability attributes onto a
 * GraphicsNode and back, and mirrors node mutations into the element once dynamic support is on.
 */
public abstract class AbstractGraphicsNodeBridge
		implements GraphicsNodeBridge, MutationEventListener {

	protected BridgeContext mBridgeContext;

	@Override
	public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
		// Stored here as well because subclasses read mBridgeContext while creating the node,
		// before buildGraphicsNode runs.
		mBridgeContext = ctx;

		GraphicsNode node = instantiateGraphicsNode();
		Value value = e.getAttribute(512);
		if (value != null) {
			node.setTransform(SVGUtilities.convertTransform(value));
		}

		value = e.getAttribute(480);
		if (value != null) {
			node.setVisible(SVGUtilities.convertBoolean(value, true));
		}

		value = e.getAttribute(496);
		if (value != null) {
		    // The attribute holds the inverse of editability: true in the element means the node
		    // is not editable, and a missing value means editable.
		    node.setEditable(!SVGUtilities.convertBoolean(value, false));
		}

		return node;
	}

	/**
	 * Opposed to createGraphicsNode which returns a completely
	 * initialized GraphicsNode this is responsible for just
	 * creating a GraphicsNode with out attempting any configuration.
	 * Configuration is performed by buildGraphicsNode.
	 *
	 * @return uninitialized GraphicsNodes specific to the classes implementation.
	 */
	protected abstract GraphicsNode instantiateGraphicsNode();

	/**
	 * Finishes the configuration of a GraphicsNode created for an Element.
	 * Child nodes are not handled here; the GVTBuilder takes care of them.
	 */
	@Override
	public void buildGraphicsNode(BridgeContext ctx,
			Element e,
			GraphicsNode node) {
		// When we build the GraphicsNode, if we are dynamic
		// then enable listening for GVT changes. Which in turn
		// reflect the changes in the DOM. To accomplish this
		// we need to preserve a referance to the BridgeContext.
		initializeDynamicSupport(ctx, e, node);
	}

	protected void initializeDynamicSupport(BridgeContext ctx,
			Element e,
			GraphicsNode node) {
		// Setup is skipped only when the context is both static and read-only; any other
		// combination binds the element to the node.
		if (!ctx.isInteractive()) {
		    if (ctx.isReadOnly()) {
		        return;   // no need do anything
		    }
		}

		// Register the bridge
		ctx.bind(e, node);
		mBridgeContext = ctx;
		// Binding happens in every non-skipped case, but node changes are written back to the
		// element only in edit mode.
		if (!ctx.isReadOnly()) {
		    node.setMutationEventListener(this);
		}
	}

	/**
	 * Returns whether the current presentation attributes indicate
	 * that this element should be displayable.
	 */
	@Override
	public boolean getDisplay(Element e) {
		return true;
	}

	/**
	 * Indicates if the bridge represents a composite GraphicsNode.
	 * If this returns true then when the builder is configuring a GraphicsNode
	 * it will perform processing on the children. If this is false the builder
	 * will assume that there are no relevant child GraphicsNode which are not handled
	 * completely by the modifyGraphicsNode method.
	 *
	 * The default implementation says false because not all subclasses
	 * support child nodes.
	 */
	@Override
	public boolean isComposite() {
		return false;
	}

	@Override
	public Bridge getInstance() {
		return this;
	}

	@Override
	public boolean onMutation(MutationEvent event) {
		// Only type 2 (attribute change) is handled here; subclasses handle the other types when
		// this returns false.
		if (event.getEventType() == MutationEvent.MODIFICATION) {
			int attrName = event.getAttrName();
			GraphicsNode node = event.getTargetNode();
			Element e = mBridgeContext.getElement(node);
			// Nodes that were never bound have no element to update, so the event is left
			// unhandled.
			if (e == null) {
				return false;
			}
			GraphicsNode sonNode = event.getRelatedNode();
			// Removing and re-adding the related child's element moves it to the end of the
			// parent's element list.
			if (sonNode != null) {
			    Element son = mBridgeContext.getElement(sonNode);
			    e.remove(son);
			    e.add(son);
			}
			switch (event.getAttrName()) {
			case 512:
				e.setAttribute(attrName, SVGUtilities.convertTransform(node.getTransform()));
				break;
			case 480:
				e.setAttribute(attrName, SVGUtilities.convertBoolean(node.isVisible()));
				break;
			case 496:
                e.setAttribute(attrName, SVGUtilities.convertBoolean(!node.isEditable()));
                break;
			default:
				return false;
			}
			return true;
		}
		
		return false;
	}

	@Override
	public Element createElement(BridgeContext ctx, GraphicsNode node) {
		return ctx.getDocument().createElement(getLocalName());
	}

	@Override
	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
		Matrix transform = node.getTransform();
		// Identity and null transforms are left out, so the element carries a transform only when
		// it changes something.
		if (transform != null && !transform.isIdentity()) {
			e.setAttribute(512, SVGUtilities.convertTransform(transform));
		}

		// Only non-default values are written; createGraphicsNode treats a missing attribute as
		// visible and editable.
		if (!node.isVisible()) {
		    e.setAttribute(480, SVGUtilities.convertBoolean(false));
		}

		if (!node.isEditable()) {
		    e.setAttribute(496, SVGUtilities.convertBoolean(true));
		}

		// Runs last so the element is fully filled in before it is bound to the node.
		initializeDynamicSupport(ctx, e, node);
	}
}
