/*
 * Maps group elements (key 2208) to CompositeGraphicsNode objects whose children GVTBuilder
 * builds, because isComposite returns true. Besides the base attribute updates, onMutation mirrors
 * child changes into the bound element. An added node is built into a new element by
 * GVTBuilder.buildElement, a removed node's element is detached and unbound, and a clear unbinds
 * and drops every child element.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;

public class SVGGElementBridge extends AbstractGraphicsNodeBridge {
	@Override
	public int getLocalName(){
		return 2208;
	}

	@Override
	public int getNodeType() {
		return 0;
	}
	
	@Override
	public Bridge getInstance() {
		return new SVGGElementBridge();
	}
	
	@Override
	protected GraphicsNode instantiateGraphicsNode() {
		return new CompositeGraphicsNode();
	}
	
	@Override
	public boolean isComposite() {
		return true;
	}
	
	@Override
    public boolean onMutation(MutationEvent event) {
		if (!super.onMutation(event)) {
			GraphicsNode parentNode = event.getTargetNode();
			Element parentElement = mBridgeContext.getElement(parentNode);
			GraphicsNode node = event.getRelatedNode();
			Element e;
			int eventType = event.getEventType();
			switch (eventType) {
			case MutationEvent.ADDITION:
				mBridgeContext.getGVTBuilder().buildElement(mBridgeContext, node, parentElement);
				break;
			case MutationEvent.REMOVAL:
				e = mBridgeContext.getElement(node);
				if (e != null) {
					parentElement.remove(e);
					mBridgeContext.unbind(e);
				}
				break;
			case MutationEvent.CLEAR:
				// Type 3 unbinds and removes all child elements, as a removal does for one.
				for (int i = 0; i < parentElement.size(); i++) {
					mBridgeContext.unbind(parentElement.get(i));
				}
				parentElement.clear();
				break;
			default:
				return false;
			}
			return true;
		}
		return false;
    }
	
}
