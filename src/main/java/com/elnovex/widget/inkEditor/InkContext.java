/*
 * Holds the editor services for one ink canvas: toolkit, selection, options, color manager, the
 * registered shape modules and a handwriting listener. Construction installs the libraries from
 * the canvas context and then builds the services in a fixed order. The order matters because
 * ColorManager reads the selection manager from this context in its constructor. The default
 * stroke module is registered at once, so dispose reaches it along with any module added later.
 */
package com.elnovex.widget.inkEditor;

import com.elnovex.epen.Libraries;
import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.selection.SelectionInfoManager;
import com.elnovex.widget.inkEditor.shapes.AbstractShape;
import com.elnovex.widget.inkEditor.shapes.StrokeShape;

import java.util.HashSet;

public class InkContext {
   
    public AbstractShape mDefaultShapeModule;
    /**
     * A HashSet keeps a module registered twice only once, and its iteration order is unspecified.
     */
    protected HashSet<AbstractShape> shapeModules = new HashSet();
    private OptionsManager optionsManager;
    private ColorManager colorManager;
    private EditorToolkit toolkit;
    private SelectionInfoManager selectionManager;
    private final InkCanvas mInkCanvas;
    private HandwritingEventListener mHandwritingEventListener;

    
    public InkContext(InkCanvas inkCanvas) {
        mInkCanvas = inkCanvas;
        init();
    }

    private void init() {
        Libraries.install(mInkCanvas.getContext());
        
        toolkit = new EditorToolkit();
        // This must come before ColorManager, which fetches the selection manager while it is
        // being built.
        selectionManager = new SelectionInfoManager(this);
        optionsManager = new OptionsManager(this);
        colorManager = new ColorManager(this);
        mDefaultShapeModule = new StrokeShape(this);
        shapeModules.add(mDefaultShapeModule);
    }

    public void dispose() {
        // After the first call the set is null, so a second call does nothing and getShapeModules
        // returns null.
        if (shapeModules != null) {
            for (AbstractShape sm : shapeModules) {
                sm.dispose();
            }
            shapeModules = null;
        }
    }

    public InkCanvas getInkCanvas() {
        return mInkCanvas;
    }
    
    public EditorToolkit getSVGToolkit() {
        return toolkit;
    }

    public void registerShapeModule(AbstractShape shopeModule) {
        shapeModules.add(shopeModule);
    }

    public SelectionInfoManager getSelectionManager() {
        return selectionManager;
    }

    public HashSet<AbstractShape> getShapeModules() {
        return shapeModules;
    }

    public OptionsManager getOptionsManager() {
        return optionsManager;
    }
    
    public ColorManager getColorManager() {
        return colorManager;
    }
    
    public void setHandwritingEventListener(HandwritingEventListener handwritingEventListener) {
    	mHandwritingEventListener = handwritingEventListener;
    }
    
    public HandwritingEventListener getHandwritingEventListener() {
    	return mHandwritingEventListener;
    }
}
