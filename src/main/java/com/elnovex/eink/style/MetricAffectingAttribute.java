package com.elnovex.eink.style;

/**
 * A character style that also updates the layout.
 */
public interface MetricAffectingAttribute extends CharacterStyle, UpdateLayout {
}
