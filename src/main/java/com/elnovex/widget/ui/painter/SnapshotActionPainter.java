/*
 * Previews a group of graphics nodes during a move or resize by cloning them into a private ink
 * editor and drawing them with that editor's renderer under the view matrix. setElements builds a
 * fresh editor, appends one clone of each element to it and keeps a second clone as a snapshot of
 * the original attributes. setActionTransform then recomputes each editor node's attribute from
 * its snapshot's original Transform, or its LayoutRectF for text blocks resized by the
 * bottom-right handle, combined with the action matrix, so repeated calls do not accumulate.
 * Viewport and density must be set before setElements, because only setElements passes them to the
 * renderer.
 */
package com.elnovex.widget.ui.painter;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;

import com.elnovex.eink.BasicInkEditor;
import com.elnovex.eink.InkEditor;
import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.data.impl.GraphicsNodeImpl;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.util.GraphicNodeUtil;
import com.elnovex.widget.ui.shape.AbstractShape;
import com.elnovex.widget.ui.shape.SelectionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * @hide
 * 通过图片来显示的ActionPainter，目前只用作显示组合体的移动和伸缩。暂时由于旋转没有与view分开，所以就暂时不用这种快照形式来做了
 */
public class SnapshotActionPainter extends ActionPainter {
    /**
     * Replaced by a new editor on every setElements call.
     */
    private InkEditor mInkEditor = new BasicInkEditor();
    private Editable mEditable = (Editable) mInkEditor.getInkData().getNodeSequence();
    private GraphicsNode[] mSnapShots;
    private float mPaintDensityTransform = 1f;
    private Rect mViewport = new Rect();
    
    /**
     * 设置要生成显示的组合体图像。【外部】
     * @param elements
     */
    public void setElements(GraphicsNode[] elements) {
    	// A new editor discards any previously set elements.
    	mInkEditor = new BasicInkEditor();
    	mEditable = (Editable) mInkEditor.getInkData().getNodeSequence();
    	mSnapShots = new GraphicsNode[elements.length]; 
    	// The viewport and density are read only here, so later calls to setSingleViewport or
    	// setPaintDensity take effect at the next setElements.
    	mInkEditor.getInkRenderer().setViewPort(mViewport);
    	mInkEditor.getInkRenderer().setScreenDensity(mPaintDensityTransform);
    	for(int i = 0;i < elements.length; i++){
    		try {
    			// One clone goes into the editor and a second keeps the pre-action attributes;
    			// getOriginAttribute matches the two by id. An element whose cloning throws is
    			// skipped after its stack trace is printed.
    			GraphicsNode n = GraphicNodeUtil.clone(elements[i]);
    			mEditable.append(new ArrayNodeSequence(n));
    			mSnapShots[i] = ((GraphicsNodeImpl)n).clone();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    public void setPaintDensity(float transform) {
    	mPaintDensityTransform = transform;
    }
    
    public void setSingleViewport(Rect viewport){
    	if(viewport != null){
    		mViewport.set(viewport);
    	}
    }
    
	@Override
	public void setActionTransform(SelectionItem item, Matrix actionMatrix, boolean isPreconcat) {
		// Nodes are read from the focus node of the editor's ink data, which holds the clones
		// appended in setElements.
		GraphicsNode[] children = getChildren(mInkEditor.getInkData());
		for(int i = 0 ; i < children.length; i++){
			GraphicsNode cGNode = children[i];
			Transform oldTransform = getOriginAttribute(cGNode, Transform.class);
			android.graphics.Matrix m = new android.graphics.Matrix();
			// A node without an original Transform starts from identity.
			if(oldTransform != null){
				m = new android.graphics.Matrix(oldTransform.getValue());
			}
			if(actionMatrix != null){
				// Preconcat applies the action in the node's local coordinates before its old
				// transform; postconcat applies it after.
				if(isPreconcat){
					m.preConcat(actionMatrix);
				}else{
					m.postConcat(actionMatrix);
				}
			}
			if(item.mPosition == SelectionItem.RIGHT_BOTTOM &&
					cGNode instanceof TextBlockNode){
				//对于文本的照样做平移操作（应该是对于所有标注性的图元，都要这样处理）
				LayoutRectF rc = getOriginAttribute(cGNode, LayoutRectF.class);
				// Here the snapshot's original layout rect is mapped by the action matrix, and the
				// matrix m computed above is not applied.
				LayoutRectF newLayout = AbstractShape.mapLayoutRectF(actionMatrix, rc);
				mEditable.setAttribute(new ArrayNodeSequence(cGNode),newLayout);
			}else{
				mEditable.setAttribute(new ArrayNodeSequence(cGNode),new Transform(m));
			}
		}
		super.setActionTransform(item, actionMatrix, isPreconcat);
	}

	/**
	 * Empty because the renderer draws each node from its own attributes, which setActionTransform
	 * has already updated.
	 */
	@Override
	protected void updateDrawable(android.graphics.Matrix totalMatrx) {  
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		// The view matrix maps node coordinates into view space for the renderer.
		canvas.concat(mViewMatrix);
		mInkEditor.getInkRenderer().draw(canvas);
		canvas.restore();
	}

	/**
	 * Alpha and color filter have no effect on this painter.
	 */
	public void setAlpha(int alpha) {
	}

	public void setColorFilter(ColorFilter cf) {
	}

	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	//====以下为几个内部方法 ======
	private static GraphicsNode[] getChildren(RootGraphicsNode parent) {
        List<GraphicsNode> children = new ArrayList<GraphicsNode>();
        ListIterator<GraphicsNode> itr = parent.getFocusNode().listIterator();
        while (itr.hasNext()) {
            children.add(itr.next());
        }
        return children.toArray(new GraphicsNode[0]);
    }
    
	private <T> T getOriginAttribute(GraphicsNode graphic, Class<T> type) {
		// Returns null when setElements has not run or no snapshot has the node's id; otherwise it
		// returns the attribute of the first snapshot with a matching id.
		if(mSnapShots == null) return null;
		for(int i = 0 ; i < mSnapShots.length; i++){ 
			if(mSnapShots[i].getId() == graphic.getId()){ 
				return mSnapShots[i].getAttribute(type);
			}
		} 
		return null;
	}
}
