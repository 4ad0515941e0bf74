/*
 * Plain holder with two public, mutable fields and no checks; both start null.
 */
package com.elnovex.pennable.enote.content;

import com.elnovex.pennable.content.ink.Strokes;

/**
 * A written word: its recognised text and the strokes it was written with.
 */
public class Word {
	public String penText;
	public Strokes penContent;
}
