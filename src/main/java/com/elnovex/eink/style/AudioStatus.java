package com.elnovex.eink.style;

/**
 * class describe speech record or play state
 * */
public class AudioStatus implements MetricAffectingAttribute
{
	/**
	 * speech state is none (no record or playe action)
	 * */
	public static final int STATE_NONE = -1;
	
	/**
	 * speech record prepare state
	 * */
	public static final int STATE_RECORD_PREPARE = 0;

	/**
	 * speech recording action
	 * */
	public static final int STATE_RECORDING = 1;
	
	/**
	 * speech record pause action
	 * */
	public static final int STATE_RECORD_PAUSE = 2;
	
	/**
	 * speech play prepare action
	 * */
	public static final int STATE_PLAY_PREPARE = 3;
	
	/**
	 * speech is playing
	 * */
	public static final int STATE_PLAYING = 4;
	
	/**
	 * speech play pause action
	 * */
	public static final int STATE_PLAY_PAUSE = 5;
	
	/**
	 * Starts as STATE_NONE, but the constructor always overwrites it, possibly with null.
	 */
	private Integer mStatus = -1;
	
	public AudioStatus(Integer status) {
		this.mStatus = status;
	}
	
	public Integer getValue() {
		return mStatus;
	}
	
	public void setState(int value) {
		this.mStatus = value;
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
		if( o == null || !( o instanceof AudioStatus)) {
			return false;
		}
		
		AudioStatus style = (AudioStatus) o;
		// Compares Integer references; STATE_ constants fall within the boxed-integer cache, so
		// they compare as expected.
		if(getValue() == style.getValue()) {
			return true;
		}else {
			return false;
		}
	}
}
