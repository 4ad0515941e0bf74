/*
 * Base output stream for an entry encoder. Every hook is a no-op and writes pass unchanged to the
 * wrapped stream. AESOutputStream overrides these hooks to add a password, a header, encrypted
 * writes and a footer.
 */
package com.elnovex.util.zip.impl;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 加密输出流
 */
public class Encoding extends FilterOutputStream{

	public Encoding(OutputStream out) {
		super(out);
	}

	/**
	 * 写数据头信息
	 * @throws IOException
	 */
	public void writeHeader() throws IOException{};

	/**
	 * 写数据尾信息
	 * @return
	 * @throws IOException
	 */
	public int writeFooter() throws IOException{return 0;};
	
	/**
	 * 必须在init前调用，将密码保存
	 * @param password
	 */
	public void setPassword(String password){};
	
	String getPassword()  { return null;}

	public void setLevel(int level){};
	
	public void init(Object entry) throws IOException{};

}
