/*
 * Wraps an android Path. Type code 14 is what the serializers switch on to write it as path data.
 */
package com.elnovex.dom;

import android.graphics.Path;

/**
 * A path value; the binary XML stores it under attribute 640.
 */
public final class PathValue extends ObjectValue {

    public PathValue(Path path) {
        super(path);
    }

    @Override
    public int getType() {
        return 14;
    }
}
