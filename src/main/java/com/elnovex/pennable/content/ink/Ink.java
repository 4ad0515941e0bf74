package com.elnovex.pennable.content.ink;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.elnovex.dom.Document;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;

import java.io.IOException;
import java.util.List;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

/** 派发到cms的ink对象 */
public interface Ink {

	/**
	 * 保存时大纲使用整体
	 * 
	 * @see #save(int)
	 */
	public static final int SAVE_OUTLINE_OPTION = 0x1;
	/**
	 * Data formats for setDataFormat; YOISF has the same value as SAVE_OUTLINE_OPTION, so these
	 * constants mean different things in different calls.
	 */
	public static final int EOXML = 0x0;
	public static final int YOISF = 0x1;

	/**
	 * 在抽取时切除源笔迹
	 * 
	 * @see #extractStrokes(RectF, int)
	 * @see #extractStrokes(Strokes, int)
	 */
	public static final int FLAG_CUT = 0x0;

	/**
	 * 抽取时保持源笔迹不变
	 * 
	 * @see #extractStrokes(RectF, int)
	 * @see #extractStrokes(Strokes, int)
	 */
	public static final int FLAG_COPY = 0x1;

	/**
	 * Takes EOXML or YOISF.
	 */
	public void setDataFormat(int dataFormat);

	@Deprecated
	public void addStrokesAtRect(Strokes strokes, RectF dstBounds);

	/**
	 * @see InkObject#createStrokes()
	 */
	public Strokes createStrokes();

	/**
	 * @see InkObject#createStrokes(int[])
	 */
	public Strokes createStrokes(int[] ids);

	/**
	 * @see InkObject#deleteStroke(Stroke)
	 */
	public void deleteStroke(Stroke stroke);

	/**
	 * @see InkObject#deleteStrokes()
	 */
	public void deleteStrokes();

	/**
	 * @see InkObject#deleteStrokes(Strokes)
	 */
	public void deleteStrokes(Strokes strokes);

	/**
	 * @see InkObject#getBoundingBox()
	 */
	public RectF getBoundingBox();

	/**
	 * 释放 ink 所占用的内存
	 * 
	 */
	public void dispose();

	/**
	 * @see InkObject#setModified(boolean)
	 */
	public void setModified(boolean modified);

	/**
	 * @see InkObject#isModified()
	 */
	public boolean isModified();

	/**
	 * 判断是否为空<br>
	 * 默认规则：是否包含笔迹
	 * 
	 * @return 空
	 */
	public boolean isEmpty();

	/**
	 * eos文件格式（已废弃）
	 * 请使用 <code>load(EoxmlReader)</code>
	 * 
	 * @param data
	 */
	@Deprecated
	@SuppressWarnings({ "unused", "javadoc" })
	public void load(byte[] data);

	/**
	 * eos文件格式（已废弃）
	 * 请使用 <code>load(EoxmlReader)</code>
	 * 
	 * @param data
	 */
	@Deprecated
	@SuppressWarnings({ "javadoc" })
	public void load(byte data[], byte[] shadow, String savePath);

	/**
	 * eos文件格式
	 * 请使用 <code>save(EoxmlWriter)</code>
	 */
	public byte[] save() throws IOException;

	/**
	 * eos文件格式
	 * 
	 * @param option
	 *            {@link #SAVE_OUTLINE_OPTION}
	 */
	@SuppressWarnings("javadoc")
	public byte[] save(int option) throws IOException;

	/**
	 * 根据原点坐标分页保存得到eos文件
	 * 请使用 <code>save(EoxmlWriter)</code>
	 * 
	 * @param pages
	 *            原点坐标
	 * @return eos数据
	 */
	public byte[] saveByPages(RectF[] pages);

	/**
	 * eoxml文件格式
	 * 
	 * @param eoxmlReader
	 *            {@link EoxmlReader}
	 * @throws IOException
	 * @throws SAXException
	 * @throws DataFormatException
	 */
	public void load(EoxmlReader eoxmlReader) throws IOException,
			SAXException, DataFormatException;

	/**
	 * eoxml文件格式
	 * 
	 * @param eoxmlWriter
	 *            {@link EoxmlWriter}
	 * @throws IOException
	 */
	public void save(EoxmlWriter eoxmlWriter) throws IOException;

	/**
	 * eoxml文件格式
	 * 
	 * @param eoxmlWriter
	 *            {@link EoxmlWriter}
	 * @param document
	 *            {@link Document}
	 * @throws IOException
	 */
	public void save(EoxmlWriter eoxmlWriter, Document document)
			throws IOException;

	/**
	 * 设置分页文件中的一页的Rect坐标
	 * 
	 * @param documentRectF
	 */
	public void setDocumentRectF(RectF documentRectF);

	/**
	 * 用来获取一页的rect坐标
	 */
	public RectF getDocumentRectF();

	/**
	 * 导出svg
	 * 
	 * @return svg字符串
	 */
	@Deprecated
	public String exportSVG();

	/**
	 * 导出位图
	 * 
	 * @return bitmap
	 */
	public Bitmap exportBitmap();

	/**
	 * Exports the ink into a bitmap of the given size in pixels.
	 */
	public Bitmap exportBitmap(int width, int height);

	/**
	 * Exports only the ink inside the given rectangle.
	 */
	public Bitmap exportBitmap(RectF rect);

	/**
	 * Exports the ink inside srcBounds, scaled by scaleX and scaleY.
	 */
	public Bitmap exportBitmap(RectF srcBounds, float scaleX, float scaleY);

	/**
	 * 导出笔迹
	 */
	@SuppressWarnings("javadoc")
	public Bitmap exportBitmap(Strokes strokes, int option);

	/**
	 * Returns the listener told about stroke changes; it can be null until one is set.
	 */
	public StrokesEventListener getStrokesEventListener();

	public void setStrokesEventListener(StrokesEventListener strokesEventListener);

	/**
	 * Returns every stroke of this ink as one Strokes collection.
	 */
	Strokes getStrokes();

	/**
	 * Returns the strokes in their grouped structure instead of as a flat list.
	 */
	public StrokesGroup getStrokesStructure();

	/**
	 * Returns one float array of point data per stroke.
	 */
	public List<float[]> getAllStrokePoints();

	/**
	 * 抽取出指定矩形区域中的笔迹并返回笔迹的Ink对象。
	 * 
	 * @param bounds
	 *            矩形
	 * 
	 * @param option
	 *            可选项，其值为{@link #FLAG_COPY}或者为{@link #FLAG_CUT}。
	 *            <ul>
	 *            <li>{@link #FLAG_COPY}</li>
	 *            : 只拷贝该矩形中的笔迹，而不从原笔迹集删除。此选项适用
	 *            于用户在选定一些笔迹后需要对这些笔迹做复制修改。执行此选项后，原笔迹集保
	 *            持不变，返回的Ink中包含的笔迹为抽取的笔迹的拷贝。
	 *            <li>{@link #FLAG_CUT}: 从原笔迹集删除该矩形中的笔迹。此选项适用于用户在选定了
	 *            一些笔迹后需要把这些笔迹移动到其它地方（或者其它Ink中）。执行此选项后，原笔迹集删除了所抽出来的
	 *            笔迹，返回的Ink中包含的笔迹为抽取的源笔迹。<br>
	 *            </ul>
	 * 
	 * @return 包含所抽取的笔迹的Ink。
	 * 
	 * @see com.elnovex.pennable.content.ink.Ink#extractStrokes(android.graphics.RectF
	 *      , int)
	 */
	@Deprecated
	public Ink extractStrokes(RectF bounds, int option);

	/**
	 * 抽取一组笔迹并返回所抽笔迹的Ink对象。
	 * 
	 * @param s
	 *            要抽取的笔迹。
	 * @param option
	 *            可选项，其值为{@link #FLAG_COPY}或者为{@link #FLAG_CUT}。请参考
	 *            {@link #extractStrokes(RectF,int)}
	 * @return 包含所抽取的笔迹的Ink。
	 * 
	 * @see com.elnovex.pennable.content.ink.Ink#extractStrokes(android.graphics.RectF
	 *      , int)
	 */
	@Deprecated
	public Ink extractStrokes(Strokes s, int option);
}
