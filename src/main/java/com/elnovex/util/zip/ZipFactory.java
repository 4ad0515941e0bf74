package com.elnovex.util.zip;

import com.elnovex.util.zip.impl.CrcFileOutputStream;
import com.elnovex.util.zip.impl.FilterReader;
import com.elnovex.util.zip.impl.FilterWriter;
import com.elnovex.util.zip.impl.ZipEntryImpl;

import java.io.File;
import java.io.IOException;

/**
 * Entry point that hides the impl classes behind the ZipReader, ZipWriter and ZipEntry interfaces.
 */
public abstract class ZipFactory{
	
	/**
	 * 获得ZipReader对象
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static final  ZipReader getReader(File file) throws IOException{
		return new FilterReader(file);
	}
	
	/**
	 * 获得ZipReader对象
	 * @param filepath
	 * @return
	 * @throws IOException
	 */
	public static final  ZipReader getReader(String filepath) throws IOException{
		return new  FilterReader(filepath);
	}
	
	/**
	 * The mode is passed on to FilterReader; ZipReader.RECOVERY is the named value for it.
	 */
	public static final ZipReader getReader(File file,int mode) throws IOException{
		return new  FilterReader(file, mode);
	}
	
	/**
	 * 获得ZipWriter对象
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static final ZipWriter getWriter(File file) throws IOException{
		// The writer sits on top of a CrcFileOutputStream, so a CRC of every byte written to the
		// file is kept.
		return new FilterWriter(new CrcFileOutputStream(file));
	}
	
	/**
	 * 获得ZipWriter对象
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static final ZipWriter getWriter(String file) throws IOException{
		return new FilterWriter(new CrcFileOutputStream(file));
	}
	 
	/**
	 * 创建一个zip Entry对象
	 * @param entryName
	 * @return
	 */
	public static final ZipEntry getZipEntry(String entryName){
		// The entry is not tied to any writer until it is passed to putNextEntry.
		return new ZipEntryImpl(entryName);
	}
}
