/*
 * Holds three intent action names shared by the remote recognition service and its clients.
 */
package com.elnovex.recognizer.latest.impl.remote;

/**
 * 识别器远程服务接口协议，只应该由远程服务端和相应的客户端来使用，其他客户端不应该使用本类对应的类。
 */
public final class Protocol {
    public static final String INTENT_ACTION_GET_SERVICE = "elnovex.intent.action.GET_RECOGNIZER";
    public static final String INTENT_ACTION_GET_HW_SERVICE = "elnovex.intent.action.GET_HW_RECOGNIZER";
    public static final String INTENT_ACTION_GET_VO_SERVICE = "elnovex.intent.action.GET_VO_RECOGNIZER";
}
