/*
 * Constant names and values for a packaged handwriting document. They cover element tags for the
 * two property documents, and a namespace prefix that EoxmlUtils.getNameSpace extends with
 * application, format and version. They also hold application and format names, the date pattern
 * used by EoxmlUtils.toString and toDate, entry paths inside the archive, and two method codes.
 */
package com.elnovex.util.eoxml;

public interface EoxmlConst {
	/**
	 * STORED and AES carry the same values as ZipWriter.STORED and ZipWriter.AES.
	 */
	public static final int STORED = 0;
	
	public static final int AES = 99;
	
	/** eoxml 文件名*/
	public static final String TAG_DOCUMENT = "DocumentProperties"; 
	
	/** conf 文件名*/
	public static final String TAG_CONFIG = "ConfigProperties"; 
	
	/** 前缀*/
	public static final String TAG_PREFIX = "http://schemas.elnovex.com/handwriting/2012/05/"; 
	
	/** 应用类型*/
	public static final String APP_ENOTE = "enote";
	
	/** 应用类型*/
	public static final String APP_EDRAW = "edraw";
	
	/** 应用类型*/
	public static final String APP_ECLIP = "eclip";
	
	/** 应用类型*/
	public static final String APP_EDRAFT = "edraft";
	
	/** 文件类型*/
	public static final String FORMAT_APP = "Config"; 

	/** 文件类型*/
	public static final String FORMAT_DOCUMENT = "DocumentInfo"; 
	
	/** 应用版本*/
	public static final String VERSION = "1.0"; 
	
	/** 应用版本*/
	public static final float VERSION_NUM = 1.0f; 
	
	/** 作者*/
	public static final String AUTHOR = "Author"; 
	
	/** 标题*/
	public static final String TITLE = "Title"; 
	
	/** 创建日期*/
	public static final String DATE_CREATED = "DateCreated"; 
	
	/** 修改日期*/
	public static final String DATE_MODIFIED = "DateModified";
	
	/** 日期格式*/
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	
	/** 应用版本号*/
	public static final String APP_VERSION = "AppVersion"; 
	
	/** 闭包路径*/
	public static final String PATH_IMAGE = "ink/image/";
	
	/** 闭包路径*/
	public static final String PATH_MEDIA = "ink/media/";

	/** 闭包路径*/
	public static final String PATH_PREVIEW = "preview/";

	/** 闭包路径*/
	public static final String PATH_RECOVERY = "recovery/";
	
	/** 闭包路径*/
	public static final String FILE_MAIN = "ink/main";
	
	/** 闭包路径*/
	public static final String FILE_DOCUMENT = "document.xml";

	public static final String FILE_RECOVERY = "recovery/recovery.txt";

	public static final int MIN_EOXML_FILE_SIZE = 280;
}
