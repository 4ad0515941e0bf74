/*
 * Binds a binary-XML parser and serializer into a DocumentBuilder by handing both to the parent
 * constructor unchanged.
 */
package com.elnovex.eink.builder.hand;

import com.elnovex.eink.builder.dom.DocumentBuilder;
import com.elnovex.eink.util.binxml.BinXmlParser;
import com.elnovex.eink.util.binxml.BinXmlSerializer;

public class HandDocumentBuilder extends DocumentBuilder {
	public HandDocumentBuilder(BinXmlParser parser,BinXmlSerializer serializer)
	{
		super(parser, serializer);
	}
}
