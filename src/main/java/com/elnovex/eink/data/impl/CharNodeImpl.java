/*
 * Graphics node holding text. setText throws on null, ignores an equal string, and otherwise
 * stores the text and clears the attributes with setAttributes(null).
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.draft.CharNode;

public class CharNodeImpl extends GraphicsNodeImpl implements CharNode {
    protected String mText;

    @Override
	public String getText() {
        return mText;
    }

    @Override
	public void setText(String text) {
        if (text.equals(mText)) {
            return;
        }
        mText = text;
        setAttributes(null);
    }
}
