/*
 * Counts strokes and images in an Ink by reading InkObject internals; any other Ink implementation
 * counts as zero.
 */
package com.elnovex.pennable.content.ink;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.widget.inkBrowser.bridge.BridgeContext;
import com.elnovex.widget.inkBrowser.gvt.CanvasGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

public abstract class InkUtil {

	public static int countStorkes(Ink ink) {
		if (ink instanceof InkObject) {
			InkObject impl = ((InkObject) ink);
			BridgeContext contenxt = impl.getBridgeContext();
			// With no bridge context the ink has no stroke nodes to count.
			if (contenxt == null) {
				return 0;
			}
			return contenxt.getAllStrokeNodes().size();
		} else {
			return 0;
		}
	}

    public static int countImages(Ink ink){
        int count = 0;
        if (ink instanceof InkObject) {
            InkObject ob = (InkObject) ink;
            CanvasGraphicsNode root = ob.getGVTTree().getSVGNode();
            // Counts only nodes returned by the root's getChildren whose type is image.
            for (GraphicsNode node : root.getChildren()) {
                if (node.getNodeType() == GraphicsNode.TYPE_IMAGE) {
                    count++;
                }
            }
            return count;
        } else {
            return 0;
        }
    }
}
