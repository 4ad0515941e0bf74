/*
 * Keeps one shared text-box background and gives each caller a new Drawable from its constant
 * state, so instances don't share state; it returns null until a background is set.
 */
package com.elnovex.pennable.content.ink;

import android.graphics.drawable.Drawable;

public abstract class UIResource {
    
    private static Drawable sTextBoxBackgrouond = null;
    
    /**
     * 
     * @param background 所设置的背景不能从外部修改,否则此设置会和框内背景不一致
     */
    public static void setTextBoxBackgrouond(Drawable background) {
        sTextBoxBackgrouond = background;
    }

    /**
     * Create one new TextBoxBackgrouond per invoke
     */
    public static Drawable newTextBoxBackgrouond() {
        if (sTextBoxBackgrouond != null) {
            return sTextBoxBackgrouond.getConstantState().newDrawable();
        }
        return null;
    }

}
