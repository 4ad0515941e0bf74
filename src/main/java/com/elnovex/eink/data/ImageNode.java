package com.elnovex.eink.data;

import android.graphics.Bitmap;

/**
 * <b>ImageNode</b> is a node composed with an image picture.
 */
public interface ImageNode extends GraphicsNode {
	
	/**
	 * <p>
	 * Set image content for the node. <br>
	 * 设置图片内容.
	 * </p>
	 * @param bmp
	 *          the bmp picture to be set
	 */
	public void setBitmap(Bitmap bmp);
	
	/**
	 * <p>
	 * Get image content from the node. Return null if no image content is set.
	 * <br>
	 * 读取图片内容.如果未设置图片内容，返回null.
	 * </p>
	 * @return
	 *       the bitmap data or null<br>
	 *       图片数据，或者null
	 */
	public Bitmap getBitmap();
	
    
}
