package com.elnovex.eink.builder;

import java.io.Closeable;
import java.io.OutputStream;

/**
 * Output is split into streams addressed by key, matching the input side.
 */
public interface InkOutputStream extends Closeable {
    /**
     * 获取指定 key 所绑定的输出流
     * @param key key
     * @return OutputStream
     */
    OutputStream getOutputStream(String key);
}
