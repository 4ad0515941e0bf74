/*
 * Declares the operations of a text-layer layout. It tracks the pen caret and lays out recognized
 * strokes with their best string and candidates. It inserts, updates, deletes whole or ranged
 * SpannedTextNodes, and erases at a point. It also shows a selection range or an insertion offset.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.PointF;

import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.widget.inkBrowser.gvt.SpannedText;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;

/**
 * How recognized handwriting is placed as text on the text layer, and how that text is edited.
 */
public interface LayoutStrategy {

	public void measurePenCaret(float x, float y);

	public void layout(Strokes strokes, String string, String[] candidates);

	public void insert(SpannedTextNode node);

	public SpannedTextNode update(SpannedTextNode node, SpannedText newText);

	public void delete(SpannedTextNode node);

	public void delete(SpannedTextNode node, int start, int end);

	public SpannedTextNode erase(float x, float y);

	public void showSelection(PointF begin, PointF end);

	public void showInsertion(SpannedTextNode node, int offset);
}
