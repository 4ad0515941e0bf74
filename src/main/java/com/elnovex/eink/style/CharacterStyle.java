package com.elnovex.eink.style;

/**
 * 字符样式。
 *
 */
public interface CharacterStyle extends Style {
	/**
	 * 修改给出的 {@code paint} 使其拥有想要的属性。
	 *
	 * @param ds 画笔。
	 * @return {@code true} 表示画笔发生修改
     */
	boolean updateDrawState(InkPaint ds);
	
	@Override
	public boolean isNeedLayout();
}
