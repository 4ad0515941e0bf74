package com.elnovex.widget.inkBrowser;

import com.elnovex.util.NotImplementedException;
import com.elnovex.widget.inkBrowser.hand.HandDocumentBuilder;

/**
 * Sub class of {@link InkBrowser} that accepts extra image and text data when parsing;
 *  only plain ink data is supported so far.
 * 
 * @see InkBrowser
 */
public class SVGBrowser extends InkBrowser {
	
	public void parse(byte[] inkdata, byte[] imagedata, String textdata){
		HandDocumentBuilder builder = (HandDocumentBuilder)this.getInk().getDocumentBuilder();
		
		// Any non-empty image or text data throws, so callers can pass only ink data for now.
		if(imagedata != null && imagedata.length > 0){
			throw new NotImplementedException();
		}
		
		if(textdata != null && textdata.length() > 0){
			throw new NotImplementedException();
		}
		// Falls through to the inherited parse, which also repaints the whole view.
		parse(inkdata);
	}
}
