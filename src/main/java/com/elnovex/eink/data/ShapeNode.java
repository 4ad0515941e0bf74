/*
 * Declares a shape node that carries pen stroke data, its ISF bytes and a custom outline path.
 */
package com.elnovex.eink.data;

import android.graphics.Path;

import com.elnovex.epen.Strokes;

/**
 * 图形数据节点
 * 
 *
 */
public interface ShapeNode extends GraphicsNode {
	/** 设置笔锋数据*/
	void setStrokeData(Strokes strokes);

	/** 获取笔锋数据*/
	Strokes getStrokeData();

	/** 设置笔锋ISF数据*/
	void setIsf(byte[] isf);

	/** 获取笔锋的ISF数据*/
	byte[] getIsf();

	/** 设置图形外形*/
	void setOutline(Path path);

	/** 获取图形的外形*/
	Path getOutline();

	/**
	 * Returns the shape's point data as a flat float array.
	 */
	float[] getPoints();
}
