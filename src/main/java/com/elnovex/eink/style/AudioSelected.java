/*
 * Attribute holding a selection state, STATE_NONE or STATE_SELECTED, defaulting to STATE_NONE; it
 * leaves the paint unchanged and asks for no layout.
 */
package com.elnovex.eink.style;

public class AudioSelected implements MetricAffectingAttribute
{
	public static final int STATE_NONE = 0;
	
	public static final int STATE_SELECTED = 1;
	
	private Integer mStatus = 0;
	
	public AudioSelected(Integer status) {
		// Stores any Integer, including null or values other than the two constants, without
		// checking.
		this.mStatus = status;
	}
	
	public void setSelected(int value) {
		this.mStatus = value;
	}
	
	public Integer getValue() {
		return mStatus;
	}
	
	@Override
	public boolean updateDrawState(InkPaint drawState) {
		return false;
	}

	@Override
	public boolean isNeedLayout() {
		return false;
	}
	
	@Override
	public int hashCode() {
		return mStatus == null ? 0 : mStatus.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if( o == null || !( o instanceof AudioSelected)) {
			return false;
		}
		
		AudioSelected style = (AudioSelected) o;
		if(getValue() == style.getValue()) {
			return true;
		}else {
			return false;
		}
	}
}
