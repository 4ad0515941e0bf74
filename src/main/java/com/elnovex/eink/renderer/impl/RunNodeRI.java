/*
 * Layoutable renderer that reports zero width and height and ignores measure and layout, so flow
 * places it without taking space; it still passes layout requests up when its children change.
 */
package com.elnovex.eink.renderer.impl;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.renderer.Layoutable;

public class RunNodeRI extends LayoutGraphicNodeRenderer implements Layoutable {

    protected RunNodeRI(GraphicsNode node) {
        super(node);
    }

    @Override
    public float getDesiredHeight() {
        return 0;
    }

    @Override
    public float getDesiredWidth() {
        return 0;
    }

    @Override
    public void measure() {
        // do nothing
    }

    @Override
    public void layout(float left, float top) {
        // do nothing
    }

}
