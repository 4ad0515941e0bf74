/*
 * Stores line records in an ArrayList and passes positions straight to it, so any position outside
 * 0 to getLineCount() - 1 throws IndexOutOfBoundsException.
 */
package com.elnovex.eink.renderer.impl;

import java.util.ArrayList;

public class LineInfoListImpl implements LineInfoList{
    
    private ArrayList<LineInfo> mLineInfos;
    
    public LineInfoListImpl() {
        
        if (mLineInfos == null) {
            mLineInfos = new ArrayList<LineInfo>();
        }
    }
    
    /**
     * Keeps the given list itself, so changes made here show in the caller's list and the reverse.
     */
    public LineInfoListImpl(ArrayList<LineInfo> lineInfos) {
        mLineInfos =  lineInfos;
    }
    
    public int getLineCount() {
        return mLineInfos.size();
    }
    
    public float getLineTop(int pos) {
        return mLineInfos.get(pos).mTop;
    }
    
    public int getLineStart(int pos) {
        return mLineInfos.get(pos).mStart;
    }
    
    public float getLineDescent(int pos) {
        return mLineInfos.get(pos).mDescent;
    }
    
    public void clear() {
        mLineInfos.clear();
    }
    
    public void setLineTop(int pos, float top) {
        mLineInfos.get(pos).mTop = top;
    }
    
    public void setLineStart(int pos, int lineStart) {
        mLineInfos.get(pos).mStart = lineStart;
    }
    
    public void setLineDescent(int pos, float descent) {
        mLineInfos.get(pos).mDescent = descent;
    }

    public void autoAddLine() {
        mLineInfos.add(new LineInfo());
    }
    
    /**
     * Inserts at pos and shifts that line and every later one up by one position.
     */
    public void autoAddLine(int pos) {
        mLineInfos.add(pos, new LineInfo());
    }
    
    /**
     * Copies values into new LineInfo objects, so later edits to either list stay apart. The count
     * is read once, so merging a list into itself doubles it exactly.
     */
    public void merge(LineInfoList lineInfoList){
        int cnt = lineInfoList.getLineCount();
        LineInfo li;
        for(int i=0;i < cnt; i++){
            li = new LineInfo();
            li.mStart = lineInfoList.getLineStart(i); 
            li.mTop = lineInfoList.getLineTop(i);
            li.mDescent = lineInfoList.getLineDescent(i);
            mLineInfos.add(li);
        }
    }
}
