package com.elnovex.eink.renderer;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.AttributeOwner;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.util.Disposable;

/**
 * The common interface of an information representation of GraphicsNode.
 * GraphicsNode provides access to node hierarchy and data, on the other hand,
 * GraphicsNodeRenderer provides draw method of a node.
 * <p>The IR could contain attributes, and the Style interface
 * retrieves them.
 */
public interface GraphicsNodeRenderer extends AttributeOwner, Disposable {	
	/**
	 * Replaces the node this renderer draws; implementations may reset cached measurement.
	 */
	public void setData(GraphicsNode data);
	/**
	 * Set the default attributes which will be used when there is no
	 * specific overrides.
	 * @param defaults The default attributes, its type is determined by the IRs.
	 */
	public void setDefaultAttributes(Object[] defaults);
	/**
	 * Set the listener who will handle invalidate events.
	 */
	public void setOnInvalidateListener(OnInvalidateListener listener);
	/**
	 * Invalidate the whole IR. Normally cause itself executes prepareDraw and
	 * draw out operations. 
	 */
	public void invalidate();
	
	/**
	 * Invalidates only the given area instead of the whole renderer.
	 */
	public void invalidate(RectF area);
	/**
	 * Tell the renderer prepare to draw. There are some preparable job,
	 * such as that the composite type IR will pass this method to its
	 * children and they do their preparing. So it's not determined whether
	 * prepareDraw is time consumed. But in normal process, one should call
	 * this before draw()
	 */
	public void prepareDraw();
	/**
	 * Draw out this node.
	 */
	public void draw(Canvas canvas);
	
	/**
	 * Returns the node's bounds; hittable and matrixed choose which extent and whether the node's
	 * own transform is applied.
	 */
	RectF measure(boolean hittable,boolean matrixed);
	/**
	 * Get the outline of the IR, which contains only the border, used to do
	 * input hitting test and window clip test efficiently.
	 */
	public Path getOutline();
	/**
	 * Get the parent of this node when this is a part of composite node.
	 */
	public CompositeGraphicsNodeRenderer getParent();
	/**
	 * A null value clears the per-node value; character renderers use it as a fallback background
	 * color.
	 */
	public void setValue(Integer value);
	
	/**
	 * Sets visibility by a direct flag rather than through the node's attributes.
	 */
	public void setVisibleNotByAttribute(int visible);
}
