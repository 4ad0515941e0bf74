/*
 * Attribute holding an audio progress value and a maximum that both start at 0; it leaves the
 * paint unchanged and asks for no layout.
 */
package com.elnovex.eink.style;

public class AudioProgressBar implements MetricAffectingAttribute
{
	private Integer mMax = 0;
	private Integer mProgressBar = 0;
		
	public AudioProgressBar(Integer progressbar) {
		// A null argument leaves progress null, replacing the 0 default.
		this.mProgressBar = progressbar;
	}
	
	public Integer getProgressValue(){
		return mProgressBar;
	}
	
	public void setProgrees(int progress){
		this.mProgressBar = progress;
	}
	
	public void setMax(int max){
		this.mMax = max;
	}
	
	public Integer getMax(){
		return mMax;
	}
	
	public boolean updateDrawState(InkPaint drawState) {
		return false;
	}
	
	public boolean isNeedLayout() {
		return false;
	}
	
	@Override
	public int hashCode() {
		// Equality and hash use only the maximum, so two bars with the same maximum and different
		// progress compare equal and hash alike.
		return mMax == null ? 0 : mMax.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if( o == null || !( o instanceof AudioProgressBar)) {
			return false;
		}
		
		AudioProgressBar style = (AudioProgressBar) o;
		if(getMax() == null ? style.getMax() == null : getMax().equals(style.getMax())) {
			return true;
		}else {
			return false;
		}
	}
}
