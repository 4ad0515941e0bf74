/*
 * Maps page elements (key 2064) to PageNode objects, a composite group that also carries a page
 * rectangle in attribute 112. createGraphicsNode builds the group through SVGGElementBridge and
 * then sets the rectangle, and buildElement writes it back. onMutation copies the node's rectangle
 * to the element when a modification of attribute 112 is not already handled by the parent
 * classes.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.RectF;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.PageNode;

public class PageNodeElementBridge extends SVGGElementBridge {
	@Override
	public int getLocalName() {
		return 2064;
	}

	@Override
	public int getNodeType() {
		return GraphicsNode.TYPE_PAGE;
	}
	
	/**
	 * In DYNAMIC mode BridgeContext.getBridge calls this, so each page element gets its own bridge
	 * and its own mBridgeContext.
	 */
	@Override
	public Bridge getInstance() {
		return new PageNodeElementBridge();
	}
	
	@Override
	protected GraphicsNode instantiateGraphicsNode() {
		return new PageNode(0f, 0f);
	}
	
	@Override
	public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
		PageNode pageNode = (PageNode) super.createGraphicsNode(ctx, e);

		Value value = e.getAttribute(112);
        pageNode.setPageRect(SVGUtilities.convertRectF(value));
        
        return pageNode;
	}
	
	@Override
    public boolean onMutation(MutationEvent event) {
		if (!super.onMutation(event)) {
			if (event.getEventType() == MutationEvent.MODIFICATION) {
				PageNode node = (PageNode) event.getTargetNode();
				Element e = mBridgeContext.getElement(node);
				switch (event.getAttrName()) {
				case 112:
					e.setAttribute(112, SVGUtilities.convertRectF(node.getPageRect()));
					break;
				default:
					return false;
				}
				return true;
			}
		}
		return false;
    }
	
	@Override
	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
		super.buildElement(ctx, node, e);
		PageNode pageNode = (PageNode) node;
		
		RectF svgRect = pageNode.getPageRect();
		e.setAttribute(112, SVGUtilities.convertRectF(svgRect));
	}
}
