/*
 * Immutable pair of an int attribute name and its Value, kept for an attribute the attribute list
 * does not recognize.
 */
package com.elnovex.eink.style;

import com.elnovex.dom.Value;

/**
 * Unknown attribute in attributelist
 *
 */
public final class UnknownAttribute {

	private final Value mValue;
	private final int mName;
	
	public UnknownAttribute(int name,Value value){
		mValue = value;
		mName = name;
	}
	
	public int getName(){
		return mName;
	}

	public Value getValue() {
		return mValue;
	}
}
