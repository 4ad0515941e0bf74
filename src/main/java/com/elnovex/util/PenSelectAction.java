/*
 * Holds a pen-select flag set by callers and combines it with a side-key check to report one of
 * four PenSelectState values.
 */
package com.elnovex.util;

import android.content.ContentResolver;
import android.content.Context;

public class PenSelectAction{
	
	private Context mContext;
	ContentResolver mContentResolver;
	public final static String SP_PEN_SELECT_ENABLED = "pen_select"; 
	private boolean mPenSelectEnabled = false;

	public enum PenSelectState {
		// 其他应用的侧键无效
		PEN_SELECT_DISENABLED_ON,
		PEN_SELECT_DISENABLED_OFF,
		// 如果侧键有效，已方侧键有效，则根据启动状态直接切换这个状态的值
		PEN_SELECT_ON, PEN_SELECT_OFF 
	};

	public PenSelectAction(Context context) {
		mContext = context;
	}

	/**
	 * Returns true unconditionally, so getPenSelectState only yields PEN_SELECT_ON or
	 * PEN_SELECT_OFF.
	 */
	private boolean isSideKeyEnable() {
		return true;
	}

	public void init() {
	}

	public void dispose() {
	}

	/** set pen_select_flag */
	public void setPenSelectEnable(boolean enable) {
		// The flag is kept only in this object; nothing else is written.
		mPenSelectEnabled = enable;
	}

	/** return pen_select_flag */
	public boolean isPenSelectEnable() {
		return mPenSelectEnabled;
	}

	/** get pen select state from side key state and pen_select_flag */
	public PenSelectState getPenSelectState() {
		// Side-key state picks the pair of states, then the flag picks ON or OFF within it.
		if (isSideKeyEnable()) {
			if (mPenSelectEnabled)
				return PenSelectState.PEN_SELECT_ON;
			else
				return PenSelectState.PEN_SELECT_OFF;
		} else {
			if (mPenSelectEnabled)
				return PenSelectState.PEN_SELECT_DISENABLED_ON;
			else
				return PenSelectState.PEN_SELECT_DISENABLED_OFF;
		}
	}
}
