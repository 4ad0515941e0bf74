/*
 * Extends GraphicsNodeImpl with a candidate string array that the setter stores and the getter
 * returns as the same reference.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.CandidateNode;

public class CandidateNodeImpl extends GraphicsNodeImpl implements CandidateNode {
    protected String[] mCandidate;

    @Override
	public String[] getCandidate() {
        return mCandidate;
    }

    @Override
	public void setCandidate(String[] candidate) {
        mCandidate = candidate;
    }
}
