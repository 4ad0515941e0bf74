/*
 * Converts flat property sets to and from small XML documents, and builds or splits the namespace
 * strings those documents carry. The toXml pair writes a root element whose xmlns comes from the
 * entry keyed by the root tag, and turns every other entry into a child element holding its text.
 * The fromXml pair reads such a document back; when the root is TAG_CONFIG or TAG_DOCUMENT, its
 * namespace is stored under the root tag, so a round trip keeps the same keys. Namespace helpers
 * index '/'-separated segments from the end.
 */
package com.elnovex.util.eoxml;

import android.content.ContentValues;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class EoxmlUtils implements EoxmlConst {
	/**
	 * Only the starting capacity of the output buffer; ByteArrayOutputStream grows past it for
	 * larger documents.
	 */
	private static final int MAX_BUFFER_LEN  = 2048;
	/**
	 * Positions counted from the end of the namespace split on '/': for a namespace ending in
	 * .../enote/DocumentInfo/1.0, index 3 gives enote, 2 gives DocumentInfo and 1 gives 1.0.
	 */
	private static final int INDEX_APP_NAME  = 3;
	private static final int INDEX_APP_FORMAT = 2;
	private static final int INDEX_VERSION = 1;

	/**
	 * 把map<String, String>对象转为xml
	 * @param xmlnsTag  xmlns节点名称
	 * @param xmlSet    数据
	 * @return xml数据流
	 * @throws IOException
	 */
	public static byte[] toXml(String xmlnsTag, Map<String, String> xmlSet) throws IOException {
		// Null or empty input is rejected with IOException instead of producing a document with
		// only a root.
		if (xmlSet == null || xmlSet.size() <= 0)
			throw new IOException("xmlSet = null or size = 0");
		XmlSerializer s = Xml.newSerializer();
		ByteArrayOutputStream bout = new ByteArrayOutputStream(MAX_BUFFER_LEN);
		s.setOutput(bout, "utf-8");
		s.startDocument("utf-8", true);
		s.startTag("", xmlnsTag);
		// The namespace URI is taken from the entry whose key is the root tag name itself; that
		// entry is then skipped in the loop below.
		s.attribute("", "xmlns", xmlSet.get(xmlnsTag));

		String name = null;
		String value = null;
		Map.Entry<String, String> e ;
		for (Iterator<Map.Entry<String, String>> iterator = xmlSet.entrySet().iterator(); iterator.hasNext();){
			e = iterator.next();
			name = e.getKey();
			value = e.getValue();
			// The reference test skips the root key cheaply, and equals catches an equal but
			// distinct string. A null value yields an empty element.
			if(name != xmlnsTag && (name == null || !name.equals(xmlnsTag))){
				s.startTag("", name);
				if(value!= null) s.text(value);
				s.endTag("", name);
			}
		}

		// endDocument closes the still-open root tag and flushes the serializer, so the buffer is
		// complete before toByteArray.
		s.endDocument();
		return bout.toByteArray();
	}
	
	/**
	 * 把ContentValues对象转为xml
	 * @param xmlnsTag       xmlns节点名称
	 * @param contentValues  数据
	 * @return xml数据流
	 * @throws IOException
	 */
	public static byte[] toXml(String xmlnsTag, ContentValues contentValues) throws IOException {
		if (contentValues == null || contentValues.size() <= 0)
			throw new IOException("contentValues = null or size = 0");
		XmlSerializer s = Xml.newSerializer();
		ByteArrayOutputStream bout = new ByteArrayOutputStream(MAX_BUFFER_LEN);
		s.setOutput(bout, "utf-8");
		s.startDocument("utf-8", true);
		s.startTag("", xmlnsTag);
		// Same layout as the Map version; getAsString turns non-string values into their string
		// form.
		s.attribute("", "xmlns", contentValues.getAsString(xmlnsTag));

		String name = null;
		String value = null;
		for (Iterator<String> iterator = contentValues.keySet().iterator(); iterator.hasNext();){
			name  = iterator.next();
			value = contentValues.getAsString(name);
			if(name != xmlnsTag && (name == null || !name.equals(xmlnsTag))){
				s.startTag("", name);
				if(value!= null) s.text(value);
				s.endTag("", name);
			}
		}
		s.endDocument();
		return bout.toByteArray();
	}
	
	/**
	 * 把xml形式的数据 转入 ContentValues对象
	 * @param xmlbytes       xml数据流
	 * @param contentValues  数据
	 * @return 数据
	 * @throws IOException
	 */
	public static ContentValues fromXml(byte[] xmlbytes, ContentValues contentValues) throws IOException {
		// Null bytes fail here with IOException, while empty bytes reach getXmlPullParser and fail
		// with IllegalArgumentException.
		if(xmlbytes == null)
			throw new IOException("xmlbytes = null");
		XmlPullParser xml = getXmlPullParser(xmlbytes);
		// A passed container is cleared and refilled, so its earlier contents are lost; null gets
		// a new one.
		if(contentValues == null)
			contentValues = new ContentValues();
		else contentValues.clear();
		String name = null, value = null;
		try {
			for (int eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()){
				if(eventType == XmlPullParser.START_TAG){
					name = xml.getName();
					// Elements named TAG_CONFIG or TAG_DOCUMENT store their namespace, the xmlns
					// that toXml wrote. Any other element's text is read with nextText, which
					// expects text-only content, so a nested element fails the parse. A repeated
					// name keeps the last value.
					if(name.equals(TAG_CONFIG) || name .equals(TAG_DOCUMENT))
						value = xml.getNamespace();
					else value = xml.nextText();
					contentValues.put(name, value);
					// For child elements nextText has already moved the parser to the end tag,
					// where getAttributeCount returns -1, so only the TAG_CONFIG or TAG_DOCUMENT
					// element's attributes are copied. They overwrite keys of the same name.
					int count = xml.getAttributeCount();
					if (count > 0){
						for (int i = 0; i < count; i++)
							contentValues.put(xml.getAttributeName(i), xml.getAttributeValue(i));
					}
				}
			}
		} catch (XmlPullParserException e) {
			// Parse failures reach the caller as IOException after the stack trace is printed.
			e.printStackTrace();
			throw new IOException("xml parse contentValues error");
		}
		return contentValues;
	}
	
	/**
	 * 把xml形式的数据 转入 Map<String, String>对象
	 * @param xmlbytes    xml数据流
	 * @param xmlSet      数据
	 * @return 数据
	 * @throws IOException
	 */
	public static Map<String, String> fromXml(byte[] xmlbytes, Map<String, String> xmlSet) throws IOException {
		if(xmlbytes == null)
			throw new IOException("xmlbytes = null");
		XmlPullParser xml = getXmlPullParser(xmlbytes);
		if(xmlSet == null)
			xmlSet = new HashMap<String,String>();
		else xmlSet.clear();
		String name = null, value = null;
		try {
			// Same walk as the ContentValues version, including attribute handling.
			for (int eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()){
				if(eventType == XmlPullParser.START_TAG){
					name = xml.getName();
					if(name.equals(TAG_CONFIG) || name .equals(TAG_DOCUMENT))
						value = xml.getNamespace();
					else value = xml.nextText();
					xmlSet.put(name, value);
					
					int count = xml.getAttributeCount();
					if (count > 0){
						for (int i = 0; i < count; i++)
							xmlSet.put(xml.getAttributeName(i), xml.getAttributeValue(i));
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new IOException("xml parse xmlSet error");
		}
		return xmlSet;
	}
	
	/**
	 * 创建xml解析器
	 * @param xmlbytes
	 * @return
	 * @throws IOException
	 */
	private static XmlPullParser getXmlPullParser(byte[] xmlbytes) throws IOException{
		if (xmlbytes == null || xmlbytes.length <= 0)
			throw new IllegalArgumentException("xmlbytes = null or xmlbytes.len <= 0");
		XmlPullParser xml = Xml.newPullParser();
		InputStream in = new ByteArrayInputStream(xmlbytes);
		try {
			xml.setInput(in, "utf-8");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new IOException("xml setInput error");
		}
		return xml;
	}
	
	/**
	 * Date->String
	 * @param date
	 * @return
	 * 2010-07-31T12:00:00
	 */
	public static String toString(Date date){
		if(date == null)
			throw new IllegalArgumentException("toString date = null");	
		// A new formatter per call avoids sharing SimpleDateFormat's mutable state across callers.
		// The pattern has no zone field, so the default time zone applies.
		SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT);
		return fmt.format(date);
	}
	
	/**
	 * String->Date
	 * @param date
	 * @return
	 * 2010-07-31T12:00:00
	 */
	public static Date toDate(String date){
		if (date == null)
			throw new IllegalArgumentException("toDate date = null");	
		SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT);
		Date retDate = null;
		try {
			// Unparsable text prints a stack trace and returns null, so callers must check the
			// result.
			retDate = fmt.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return retDate;
	}
	
	/**
	 * 根据应用名称和格式名称获取xml的xmlns数据
	 * @param appName       应用名称
	 * @param formatName    格式名称
	 * @param version       版本号
	 * @return xmlns数据
	 */
	public static String getNameSpace(String appName, String formatName, String version){
		// Null format and version default to FORMAT_APP and VERSION, so (APP_ENOTE, null, null)
		// yields the prefix followed by enote/Config/1.0.
		if (formatName == null)
			formatName = FORMAT_APP;
		if (version == null)
			version = VERSION;
		return TAG_PREFIX + appName + "/" +  formatName + "/" + version;
	}
	
	/**
	 * 从xmlns中获取应用名称
	 * @param nameSpace 包含命名空间的字符串
	 * @return 应用名称
	 */
	public static String getAppName(String nameSpace){
		// The namespace must be non-null and hold at least three '/'-separated segments, or the
		// index falls out of bounds.
		String[] names = nameSpace.split("/");
		return names[names.length - INDEX_APP_NAME];
	}
	
	/**
	 * 从xmlns中获取格式名称
	 * @param nameSpace 包含命名空间的字符串
	 * @return 格式名称
	 */
	public static String getFormatName(String nameSpace){
		String[] names = nameSpace.split("/");
		return names[names.length - INDEX_APP_FORMAT];
	}
	
	/**
	 * 从xmlns中获取版本号
	 * @param nameSpace 包含版本号的字符串
	 * @return 版本号
	 */
	public static String getVersion(String nameSpace){
		String[] names = nameSpace.split("/");
		return names[names.length - INDEX_VERSION];
	}
}
