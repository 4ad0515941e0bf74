/*
 * Attribute holding one nullable speech duration; it changes neither the paint nor layout, and
 * equality and hash follow the boxed value, with a null duration hashing to 0 and equal only to
 * another null.
 */
package com.elnovex.eink.style;

/**
 * class describe single speech's duration
 * */
public class AudioDuration implements MetricAffectingAttribute {
	private Integer mDuration;
	
	public AudioDuration(Integer duration) {
		this.mDuration = duration;
	}
	
	/**
	 * Boxes the int, so after this call the value is never null.
	 */
	public void setValue(int duration) {
		this.mDuration = duration;
	}
	
	public Integer getValue() {
		return mDuration;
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
		return mDuration == null ? 0 : mDuration.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if( o == null || !( o instanceof AudioDuration)) {
			return false;
		}
		
		AudioDuration style = (AudioDuration) o;
		if(getValue() == null ? style.getValue() == null : getValue().equals(style.getValue())) {
			return true;
		}else {
			return false;
		}
	}
}
