package com.elnovex.eink.data;

/**
 * 语音点数据节点
 *
 */
public interface AudioNode extends GraphicsNode {

    /**
     * 设置语音点的音频路径
     * @param audioName 需要设置的音频路径
     */
    void setAudioName(String audioName);

    /**
     * 返回当前语音点的音频路径
     */
    String getAudioName();

}
