/*
 * Extends GraphicsNodeImpl with an audio name that is stored and returned unchanged, plus a public
 * Value field.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.dom.Value;
import com.elnovex.eink.data.AudioNode;

public class AudioNodeImpl extends GraphicsNodeImpl implements AudioNode {

    private String mAudioName;
    
    public Value mValue;

    @Override
	public void setAudioName(String audioName) {
        mAudioName = audioName;
    }

    @Override
	public String getAudioName() {
        return mAudioName;
    }
}
