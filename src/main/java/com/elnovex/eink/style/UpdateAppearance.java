/*
 * Empty marker interface with no members; UpdateLayout extends it, so layout-affecting attributes
 * also count as appearance attributes.
 */
package com.elnovex.eink.style;

public interface UpdateAppearance {
}
