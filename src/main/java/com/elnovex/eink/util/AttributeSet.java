/*
 * Holds a small, type-keyed set of attribute objects in one array, which set and remove replace
 * with a new array instead of editing it. An attribute's slot is found by runtime type, and
 * UnknownAttribute entries are also keyed by name, so setting an object of a type already present
 * overwrites that entry and anything else is appended. clone rebuilds each attribute through a
 * Bridge round trip to a Value and back, and equals compares contents regardless of order.
 */
package com.elnovex.eink.util;

import com.elnovex.dom.Value;
import com.elnovex.eink.builder.bridge.Bridge;
import com.elnovex.eink.builder.bridge.BridgeContext;
import com.elnovex.eink.style.UnknownAttribute;

public class AttributeSet implements Cloneable{
	/**
	 * Backing array; getAll hands it out directly, so callers see the same array until the next
	 * set, remove, replace or clear swaps it.
	 */
	private Object[] mAttributes;
	/**
	 * One-slot scratch array that set(Object) reuses instead of allocating; its slot is nulled
	 * after each use.
	 */
	private Object[] mTempAttribute;
	
	public AttributeSet(){
		mAttributes = EmptyArray.OBJECT;
	}
	
	/**
	 * Shares init's array; set and remove build new arrays, so later edits don't write through.
	 */
	public AttributeSet(AttributeSet init){
		mAttributes = init.mAttributes;
	}
	
	public AttributeSet(Object[] init){
		mAttributes = EmptyArray.OBJECT;
		if(init != null && init.length > 0){
			mAttributes = init;
		}
	}
	
	public Object clone() throws CloneNotSupportedException{
		AttributeSet clone = (AttributeSet)super.clone();
		// A fresh BridgeContext picks a Bridge for each attribute, and converting to a Value and
		// back yields a separate attribute object for the copy.
		BridgeContext context = new BridgeContext();

		clone.mAttributes = new Object[mAttributes.length];
		for(int i=0;i<mAttributes.length;i++){
			Object attribute = mAttributes[i];
			Bridge bridge = context.getBridge(attribute);
			if(bridge != null){
				Value value = bridge.buildValue(attribute);
				Object newAttribute = bridge.buildAttribute(value);
				clone.mAttributes[i] = newAttribute;
			}
		}
		return clone;
	}
	
	/**
	 * set attribute set
	 * */
	public void set(Object[] attributes){
		
		if(attributes == null || attributes.length == 0){
			return ;
		}
		
		int oldLength = mAttributes.length;
		int incLength = 0;

		int length = attributes.length;
		// position[i] is the slot incoming attribute i will take: the index of a stored entry of
		// the same type, or the next free slot past the old end. For example, stored [A1,B1] and
		// incoming [B2,C] give positions [1,2] and the result [A1,B2,C], of length 3.
		int[] position = new int[length];
		for(int i=0;i<length;i++){
			int index = indexOf(attributes[i]);
			if(index != -1){
				position[i] = index ;
			}else{
				position[i] = oldLength + incLength ;
				incLength++;
			}
		}

		Object[] newAttributes = new Object[oldLength + incLength];
		
		// insert
		for(int i=0;i<newAttributes.length;i++){
			boolean replace = false;
			// The inner loop does not stop at a hit, so when two incoming attributes map to the
			// same slot, the later one wins.
			for(int j=0;j<length;j++){
				if(position[j] == i){
					newAttributes[i] = attributes[j];
					replace = true;
				}
			}
			if(!replace){
				newAttributes[i] = mAttributes[i];
			}
		}
		
		mAttributes = newAttributes;
	}
	
	public void set(Object attribute){
		if(attribute == null){
			return ;
		}else{
			Object[] tempArray = getSingleObjectArray();
			tempArray[0] = attribute;
			set(tempArray);
			tempArray[0] = null;
		}
		
	}
	
	public void replace(Object[] attributes){
		if(attributes != null && attributes.length > 0){
			mAttributes = attributes ;
		}else{
			mAttributes = EmptyArray.OBJECT;
		}
	}
	
	public void clear(){
		mAttributes = EmptyArray.OBJECT;
	}
	
	/**
	 * remove attribute set
	 * */
	public void remove(Object attribute){
		if(attribute == null){
			return ;
		}else{
			// Matching is by type through indexOf, so any attribute of the stored type (with the
			// same name, for UnknownAttribute) removes the stored entry, even when the two are not
			// equal.
			int find = indexOf(attribute);
			if(find != -1){
				if(mAttributes.length == 1){
					mAttributes = EmptyArray.OBJECT;
				}else{
					int newSize = mAttributes.length - 1;
					Object[] newAttrs = new Object[newSize];
					System.arraycopy(mAttributes, 0, newAttrs, 0, find);
					System.arraycopy(mAttributes, find+1, newAttrs, find, mAttributes.length-find-1);
					mAttributes = newAttrs;
				}
			}
		}
	}
	public <T> T[] getAll(Class<T> clazz){
		return ArraysUtil.getArrays(mAttributes, clazz);
	}
	
	public <T> T get(Class<T> clazz){
		return ArraysUtil.getObject(mAttributes, clazz);
	}
	
	public Object[] getAll(){
		return mAttributes;
	}
	
	
	private int indexOf(Object attribute){
		int index = -1;
		Class<? extends Object> type = attribute.getClass();
		
		for(int index1 = 0;index1<mAttributes.length;index1++){
		
			// isInstance means that a stored object whose class is a subclass of the argument's
			// type also matches; the first match wins.
			if(type.isInstance(mAttributes[index1])){

				// unknown attributes only match when their names are the same
				if(attribute instanceof UnknownAttribute){
					UnknownAttribute unknown = (UnknownAttribute)attribute;
					if(unknown.getName() == ((UnknownAttribute)mAttributes[index1]).getName()){
						index = index1;
						break;
					}
				}else{
					index = index1;
					break;
				}
			}
			
		}
		return index;
	}
	
	private Object[] getSingleObjectArray() {
		
		if(mTempAttribute == null) {
			mTempAttribute = new Object[1];
		}
		
		return mTempAttribute;
	}
	
	public int hashCode() {
		return super.hashCode();
	}
	
	public boolean equals(Object attributeSet) {
	
		if (attributeSet == null || !(attributeSet instanceof AttributeSet)) {
			return false;
		}
		
		Object[] attributes = ((AttributeSet) attributeSet).getAll();
		int length = attributes.length;
		
		// 按数目判断
		if(length != mAttributes.length) {
			return false;
		}
		
		if(length == 0) {
			return true;
		}
		// 逐个匹配目标Attributes，不改变两者的顺序
		boolean[] matched = new boolean[length];
		
		// Each stored attribute must claim a distinct, not yet matched, equal element of the other
		// set, so [A,B] equals [B,A], but [A,A] does not equal [A,B].
		for(int i = 0 ; i < length ; i++) {
			
			Object sourceAttribute = mAttributes[i];
			boolean found = false;
			
			for(int j = 0 ; j < length ; j++) {
				Object targetAttribute = attributes[j];
				if(!matched[j] && targetAttribute.equals(sourceAttribute)) {
					matched[j] = true;
					found = true;
					break;
				}
			}
			
			if(!found) {
				return false;
			}
		}
		
		
		return true;
	}
}
