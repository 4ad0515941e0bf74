/*
 * Declares what a storable span of a paragraph must offer: a numeric type and string values to
 * rebuild it, a value comparison and a copy. equals(ISpan) overloads rather than overrides
 * equals(Object), so collection lookups do not call it.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

/**
 * A span of enote text that can be stored: it has a type id and its data as strings, from which
 * SpanCollection.createSpan makes it again.
 */
public interface ISpan {
	public int getTypeId();

	/**
	 * The values createSpan takes back, in the order its constructors read them.
	 */
	public String[] getData();

	/**
	 * Whether span is of the same type with the same values.
	 */
	public boolean equals(ISpan span);

	public ISpan cloneSpan();

	/**
	 * A span of the text of a paragraph.
	 */
	public static interface ITextSpan extends ISpan {
	}

	/**
	 * A span of the strokes of a paragraph.
	 */
	public static interface IStrokeSpan extends ISpan {
	}
}
