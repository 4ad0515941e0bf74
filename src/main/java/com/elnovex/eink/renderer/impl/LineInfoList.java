/*
 * Indexed list of line records, each holding a line's first child index, its top and its bottom y.
 * Getters and setters address a line by position, so a line must first be added with autoAddLine
 * before it is set.
 */
package com.elnovex.eink.renderer.impl;

public interface LineInfoList {
    
    public static class LineInfo {
        int mStart;
        float mTop;
        float mDescent;
    }
    
    public int getLineCount();
    
    public float getLineTop(int pos);
    
    public int getLineStart(int pos);
    
    public float getLineDescent(int pos);
    
    public void setLineTop(int pos, float y);
    
    public void setLineStart(int pos, int y);
    
    public void setLineDescent(int pos, float descent);

    public void clear();
    
    /**
     * Append an empty line info.
     */
    public void autoAddLine();
    
    public void autoAddLine(int pos);
    
    /**
     * Append copies of all lines of the given list.
     */
    public void merge(LineInfoList lineInfoList);
}
