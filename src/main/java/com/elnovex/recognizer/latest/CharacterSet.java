/*
 * Bit flags for setCharacterSet, combined with bitwise OR; each group uses its own bits, so sets
 * merge without clashing.
 */
package com.elnovex.recognizer.latest;

public class CharacterSet {
	// ASCII_CHARACTER are ASCII_NUMERIC, ASCII_LETTER_UPPER_CASE, ASCII_LETTER_LOWER_CASE

	public static final int ASCII_NUMERIC 				= 0x00001 ;
	public static final int ASCII_LETTER_UPPER_CASE 	= 0x00002 ;
	public static final int ASCII_LETTER_LOWER_CASE 	= 0x00004 ;
	/**
	 * Equals 0x1 | 0x2 | 0x4.
	 */
	public static final int ASCII_CHARACTER 			= 0x00007 ;
	public static final int ASCII_SPACE 				= 0x00008 ;
	public static final int ASCII_BACKSPACE				= 0x00010 ;
	public static final int ASCII_ENTER 				= 0x00020 ;
	public static final int ASCII_TAB 					= 0x00040 ;

	public static final int COMMON_GESTURE 				= 0x00030 ;	// ASCII_BACKSPACE | ASCII_ENTER
	
	public static final int ALL_GESTURE					= 0x00078 ;	// ASCII_BACKSPACE | ASCII_ENTER | ASCII_SPACE | ASCII_TAB;
	
	public static final int ASCII_PUNCTUATION 			= 0x00100 ;

	/**
	 * Works out to 0x107.
	 */
	public static final int ASCII = ASCII_NUMERIC | ASCII_LETTER_UPPER_CASE | ASCII_LETTER_LOWER_CASE | ASCII_PUNCTUATION ;
	
	public static final int GBK_1_CHARACTER				= 0x10000 ;
	public static final int GBK_2_CHARACTER				= 0x20000 ;
	/**
	 * GBK_1_CHARACTER | GBK_2_CHARACTER.
	 */
	public static final int GBK_COMMON_CHARACTER  		= 0x30000 ;
	public static final int GBK_3_4_5_CHARACTER 		= 0x40000 ;
	/**
	 * The three GBK bits 0x10000, 0x20000 and 0x40000 together.
	 */
	public static final int GBK_CHARACTER   			= 0x70000 ;
	
	public static final int GB18030_EXTEND_CHARACTER	= 0x100000;
	/**
	 * GBK_CHARACTER | GB18030_EXTEND_CHARACTER.
	 */
	public static final int GB18030_CHARACTER			= 0x170000;
	
	/**
	 * Works out to 0x170007.
	 */
	public static final int ALL_CHARACTER = ASCII_CHARACTER | GB18030_CHARACTER;

	public static final int GBK_PUNCTUATION 			= 0x1000000 ;
	public static final int GB18030_PUNCTUATION			= 0x2000000 ;

	public static final int ALL_PUNCTUATION 			= GBK_PUNCTUATION | GB18030_PUNCTUATION ;

	public static final int GBK_COMMON 		= GBK_PUNCTUATION | GBK_COMMON_CHARACTER;

	/**
	 * 0x1030000 | 0x107 | 0x30 gives 0x1030137.
	 */
	public static final int DEFAULT = GBK_COMMON | ASCII | COMMON_GESTURE ;
}
