/*
 * Read-only per-line text layout queries: the line count, plus the height, width, local rectangle
 * and nodes of each line; it can be disposed of when no longer needed.
 */
package com.elnovex.eink.renderer;

import android.graphics.RectF;

import com.elnovex.eink.data.NodeSequence;
import com.elnovex.util.Disposable;

/**
 * 文字的排版信息
 */
public interface LayoutInfo extends Disposable {
	int DEFAULT_HEIGHT = -1;
	
	int getLineCount();
	/**
	 * 获取行高
	 */
	float getLineHeight(int lineNumber);
	
	float getLineWidth(int lineNumber);
	/**
	 * 此方法返回的坐标采用局部坐标
	 */
	RectF getLineRectF(int lineNumber);
	/**
	 * 获取某一行的字列表
	 */
	NodeSequence getLineNodes(int lineNumber);
	/**
	 * 获取行间间距
	 */
	float getChildsHeight();
}
