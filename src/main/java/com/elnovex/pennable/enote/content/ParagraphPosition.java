/*
 * Fixed once made; nothing checks the offset against the paragraph's length.
 */
package com.elnovex.pennable.enote.content;

/**
 * A place in the paragraphs: a paragraph and an offset in it.
 */
public class ParagraphPosition {
	public final Paragraph paragraph;
	public final int offset;

	public ParagraphPosition(Paragraph paragraph, int offset) {
		this.paragraph = paragraph;
		this.offset = offset;
	}
}
