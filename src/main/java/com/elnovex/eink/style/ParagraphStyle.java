package com.elnovex.eink.style;

/**
 * 段落样式。
 *
 */
public interface ParagraphStyle extends Style {
   
}
