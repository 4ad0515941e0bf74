/*
 * Base of values that wrap one object, where null is allowed. Equality and hash follow the wrapped
 * object, so two values holding equal objects match.
 */
package com.elnovex.dom;

/**
 * A value that holds an object, such as native strokes or a path.
 */
public abstract class ObjectValue extends Value {

    protected final Object mValue;

    public ObjectValue(Object v) {
        mValue = v;
    }

    @Override
    public Object getObject() {
        return mValue;
    }

    @Override
    public int hashCode() {
        return mValue == null ? 0 : mValue.hashCode();
    }

    @Override
    public boolean equals(Object ob) {
        // The check asks for the exact same class, so a PathValue and another ObjectValue subclass
        // holding the same object are never equal.
        if (ob == null || ob.getClass() != getClass()) {
            return false;
        }
        Object b = ((ObjectValue) ob).mValue;
        return mValue == null ? b == null : mValue.equals(b);
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
