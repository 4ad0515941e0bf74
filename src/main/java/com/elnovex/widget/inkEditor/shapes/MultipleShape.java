/*
 * Multi-node shape module with id "ManyShape"; it reports no element type as supported, and
 * dispose releases nothing.
 */
package com.elnovex.widget.inkEditor.shapes;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;

public class MultipleShape extends MultiAbstractShape  {
	
	public MultipleShape(InkContext context) {
		super(context);
		
		shapeModuleId = "ManyShape";
	}
	
	public boolean isElementTypeSupported(GraphicsNode element) {
        return false;
    }



	public void dispose() {
		
	}

}
