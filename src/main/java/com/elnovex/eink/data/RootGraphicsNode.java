/*
 * Declares the top node of a graphics tree, which can be flattened, reports an optional focus
 * node, and merges another root through a Matrix.
 */
package com.elnovex.eink.data;

import android.graphics.Matrix;

public interface RootGraphicsNode extends CompositeGraphicsNode, Flattenable {
    /**
     * 返回根节点的焦点
	 * @return 如果存在focus，则返回它; 
	 *         否则返回null
     */
    CompositeGraphicsNode getFocusNode();
    
    /** 
     * 将一个根节点合并到另一个根节点中 
     */
    void merge(RootGraphicsNode node, Matrix transform);
}
