/*
 * Root element that also owns the document's shared resources: image and audio byte arrays kept in
 * lists addressed by index, and one text buffer that grows by appending. createElement builds
 * elements linked to this document, and the getters hand out the live lists and builder rather
 * than copies.
 */
package com.elnovex.dom;

import java.util.ArrayList;
import java.util.List;

/**
 * DOM文档
 * 
 */
public class Document extends Element {
	private final ArrayList<byte[]> mImages = new ArrayList<byte[]>();
	private final ArrayList<byte[]> mAudios = new ArrayList<byte[]>();
    private final StringBuilder mText = new StringBuilder(); 

	public Document() {
		super (0, null, null);
	}
    
	public Element createElement(int ns) {
		return new Element(ns, this, null);
	}
	    
    public final List<byte[]> getImages() {
    	return mImages;    	
    }

    public final List<byte[]> getAudios() {
        return mAudios;     
    }
    
    public final StringBuilder getText() {
        return mText;
    }

    /**
     * Returns the new item's index, e.g. 0 for the first image; adding the same array twice gives
     * two indexes.
     */
    public final int addImage (byte [] image) {
		mImages.add(image);
		return mImages.size() - 1;
    }
    
    public final int addAudio (byte [] audio) {
		mAudios.add(audio);
		return mAudios.size() - 1;
    }
    
    public final void addText (char [] chars) {
		mText.append (chars);
    }
    
    /**
     * Indexes outside 0..size-1 yield null rather than an exception.
     */
    public final byte[] getImage(int index) {
  		if (index >= 0 && index < mImages.size()) {
  			return mImages.get(index);
  		} else {
  			return null;
  		}
    }
}
