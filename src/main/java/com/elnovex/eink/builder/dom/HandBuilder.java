/*
 * A no-argument builder that only forwards two nulls to the DocumentBuilder constructor and adds
 * no behaviour of its own.
 */
package com.elnovex.eink.builder.dom;

/**
 * The builder of hand ink documents: reads either parser format and writes H8, as
 * DocumentBuilder does with no parser or serializer given.
 */
public class HandBuilder extends DocumentBuilder {
    public HandBuilder() {
        super(null, null);
    }
}
