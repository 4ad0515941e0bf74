/*
 * Static helpers that pick elements out of an Object array by runtime type, and that copy
 * GraphicsNode values from a single node, an array or a NodeSequence into a new ArrayList;
 * AttributeSet uses the two type-filter methods for its lookups.
 */
package com.elnovex.eink.util;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class ArraysUtil {

	/**
	 * Returns the first element for which clazz.isInstance is true; null elements never match, and
	 * null comes back when nothing matches or either argument is null.
	 */
	public static <T> T getObject(Object[] array,Class<T> clazz) {
		if(clazz == null || array == null) {
			return null;
		}
		
		for(int i = 0 ; i < array.length ; i++) {
			if(clazz.isInstance(array[i])) {
				return (T) array[i];
			}
		}
		
		return null;
	}
	
	public static <T> T[] getArrays(Object[] array,Class<T> clazz) {
		if(clazz == null || array == null) {
			return null;
		}

		ArrayList<Object> constraints = new ArrayList<Object>();
		for(int i = 0 ; i < array.length ; i++) {
			if(clazz.isInstance(array[i])) {
				constraints.add(array[i]);
			}
		}
		
		// Array.newInstance gives the result the runtime type clazz[], so the unchecked cast holds
		// for callers; with no match the result is an empty array, not null.
		T[] constraint = (T[])Array.newInstance(clazz, constraints.size());
		for(int i = 0;i<constraint.length;i++){
			constraint[i] = (T) constraints.get(i);
		}

		return constraint;
	}
	
	
	/**
	 * 将单个GraphicsNode转化为List<GraphicsNode>
	 * @param node
	 * @return
	 */
	public static List<GraphicsNode> toList(GraphicsNode node){
		ArrayList<GraphicsNode> list = new ArrayList<GraphicsNode>(1);
		list.add(node);

		return list;
	}
	
	public static List<GraphicsNode> toList(GraphicsNode[] nodes){

		ArrayList<GraphicsNode> list = new ArrayList<GraphicsNode>();
		for(int i = 0 ; i < nodes.length ; i++) {
			list.add(nodes[i]);
		}
		return list;
	}
	
	public static List<GraphicsNode> toList(NodeSequence ns){
		ArrayList<GraphicsNode> ret = new ArrayList<GraphicsNode>(ns.length());
		for(int i = 0 ; i < ns.length(); i++){
			ret.add(ns.nodeAt(i));
		}
		return ret;
	}
}
