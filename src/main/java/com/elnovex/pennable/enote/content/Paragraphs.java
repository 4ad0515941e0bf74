/*
 * Declares the ordered paragraphs of a page, addressed by index, with a view range of indexes that
 * follows the scroll offset. Edits that span paragraphs take a start and an end, each a paragraph
 * and an offset, and return a ParagraphPosition. Paragraphs can be split, combined, inserted,
 * added and removed, and a modified flag can be read and set.
 */
package com.elnovex.pennable.enote.content;

import android.text.Editable;

/**
 * The paragraphs of an enote page, scrolled through a view range.
 */
public interface Paragraphs {
	public void updateViewRange();

	public Paragraph getParagraph(int index);

	public float getHeight();

	public void insertParagraph(int index, Paragraph p);

	public boolean divideParagraph(int index, int offset);

	public Paragraph getFocusParagraph(float x, float y, float scrollY);

	public void addParagraph(Paragraph p);

	public boolean combineParagraph(Paragraph p1, Paragraph p2);

	public void setScrollOffset(float scrollY);

	public ParagraphPosition replace(Paragraph p1, int offset1, Paragraph p2, int offset2,
			Editable[] contents);

	public ParagraphPosition delete(Paragraph p1, int offset1, Paragraph p2, int offset2);

	public ParagraphPosition insert(Paragraph p, int offset, Editable[] contents);

	public int getParagraphIndex(Paragraph p);

	public int count();

	public boolean isModified();

	public void setModified(boolean flag);

	public int getViewStartIndex();

	public int getViewEndIndex();

	public void removeParagraph(int index);

	public void drawGridLineInTextMode(boolean draw);
}
