package com.elnovex.eink.style;

/**
 * Defines the base interface for any style.
 *
 *
 */
public interface Style {
	/**
	 * Returns {@code true} if the attribute should cause relayout. 
	 */
	public boolean isNeedLayout();
}
