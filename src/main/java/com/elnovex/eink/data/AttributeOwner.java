/*
 * Declares how arbitrary attribute objects are attached to a node, removed, and fetched back by
 * their class.
 */
package com.elnovex.eink.data;

public interface AttributeOwner {
    void setAttribute(Object attribute);
    void setAttributes(Object[] attributes);
    void replaceAttributes(Object[] attributes);
    void removeAttribute(Object attribute);
    <T> T getAttribute(Class<T> type);
    <T> T[] getAttributes(Class<T> type);
}
