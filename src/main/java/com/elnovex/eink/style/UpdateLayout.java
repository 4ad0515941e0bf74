package com.elnovex.eink.style;

/**
 * A tag interface for attributes that affect layout.  Attributes marked with
 * this interface will cause all affected spans to have
 * their layout updated.
 */

public interface UpdateLayout extends UpdateAppearance {
}
