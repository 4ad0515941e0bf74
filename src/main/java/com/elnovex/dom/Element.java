/*
 * Elements form a tree in which each keeps its document, a parent link and an ordered child list.
 * Attributes are stored by int key in a SparseArray, so setting an existing key replaces its
 * value. The add methods set the child's parent link. getAttributes hands out the live map, so
 * edits made through it reach the element.
 */
package com.elnovex.dom;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * An element of the DOM: an int name, int-keyed attribute values and child elements.
 */
public class Element {
    private final int mName;
    private final Document mDocument;
    private Element mParent;
    private final SparseArray<Value> mAttributes = new SparseArray<Value>();
    private final ArrayList<Element> mChildren = new ArrayList<Element>();

    protected Element(int name, Document document, Element parent) {
        mName = name;
        mDocument = document;
        mParent = parent;
    }

    public final int getName() {
        return mName;
    }

    public final Document getDocument() {
        return mDocument;
    }

    public final Element getParent() {
        return mParent;
    }

    public final SparseArray<Value> getAttributes() {
        return mAttributes;
    }

    public final Value getAttribute(int name) {
        // SparseArray.get returns null for a key that was never set.
        return mAttributes.get(name);
    }

    public final void setAttribute(int name, Value value) {
        mAttributes.put(name, value);
    }

    /**
     * Appends the child and returns it.
     */
    public final Element add(Element child) {
        child.mParent = this;
        mChildren.add(child);
        return child;
    }

    /**
     * Inserts the child at index.
     */
    public final void add(int index, Element child) {
        // An index below 0 or above size() makes ArrayList throw before the next line runs, so the
        // child's parent stays as it was.
        mChildren.add(index, child);
        child.mParent = this;
    }

    public final void clear() {
        mChildren.clear();
    }

    public final Element get(int index) {
        return mChildren.get(index);
    }

    public final int size() {
        return mChildren.size();
    }

    public final boolean remove(Element child) {
        return mChildren.remove(child);
    }
}
