/*
 * Declares a finished ink stroke node with the same stroke data, ISF bytes and outline accessors
 * that ShapeNode declares.
 */
package com.elnovex.eink.data;

import android.graphics.Path;

import com.elnovex.epen.Strokes;

/**
 * 此类定义笔迹数据节点的接口，笔迹即一条已经书写完成的墨水。每一条墨水由多个坐标点组成。
 * 这个接口说明其ISF数据的获取和设置方法。
 *
 */
public interface StrokesNode extends GraphicsNode {
	/** 设置笔迹的原始数据*/
	void setStrokeData(Strokes strokes);

	/** 获取笔迹的原始数据， 如果当前对象还没有笔迹原始数据，返回null*/
	Strokes getStrokeData();

	/** 设置当前笔迹的isf数据*/
	void setIsf(byte[] b);

	/** 获取当前笔迹的isf数据*/
	byte[] getIsf();

	/** 自定义笔迹的轮廓数据*/
	void setOutline(Path path);

	/** 获取笔迹的轮廓数据*/
	Path getOutline();

	/**
	 * Exposes the stroke's points as a flat float array, alongside the Strokes object and ISF byte
	 * forms.
	 */
	float[] getPoints();
}
