/*
 * Shows a horizontal popup of up to five character buttons above or below a given area and reports
 * the character that was tapped. load fills in the inner view's buttons and measures the view
 * without constraints. It then derives a pixel rectangle from the area and the two limits and
 * gives it to the view as ScaleLayout layout params. A click maps the button's id, which equals
 * its index, back to the stored candidate and passes that character to the registered listener.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnovex.util.TypefaceUtils;
import com.elnovex.widget.inkEditor.resource.Res;

public class CandidateCharEditor extends ScaleLayout{

	

	/**
	 * The only child view; it is built once in the constructor and reused on every load call.
	 */
	private CandidateCharView mView;
	
	public CandidateCharEditor(Context context) {
		super(context);

		mView = new CandidateCharView(context);
		
		addView(mView);
	}
	
	public void load(char[] candidates, RectF area, float top_limit, float right_limit)
	{
		// The buttons must have their texts and widths before measuring, because the measured size
		// below depends on them.
		mView.initCandiateButtons(candidates);

        // UNSPECIFIED with size 0 lets the row take its natural wrap-content size, so ww and hh
        // are the popup's full width and height.
        int w = MeasureSpec.makeMeasureSpec(0,                    
                MeasureSpec.UNSPECIFIED);       
		int h = w;                                                            
		mView.measure(w, h);                        
		
		int ww = mView.getMeasuredWidth();                             
		int hh = mView.getMeasuredHeight();      
		
		// The popup goes above only when more than two popup heights of room remain over
		// top_limit. For example, with area top 300, bottom 340, hh 60 and top_limit 0, 300 > 120,
		// so the popup spans 240..300. With a top of 100 it would span 340..400 instead.
		if(area.top >  top_limit + hh *2){

			area.offset(0, -hh);			
		}else{
			area.offset(0, area.height());
		}
		
	
		// Shifts the popup left just enough for its right edge to meet right_limit. For example,
		// left 450, ww 300 and right_limit 480 give off_x -270, so left becomes 180.
		if(area.left+ww > right_limit){

			float off_x = (right_limit-ww) - area.left;
			
			
			area.offset(off_x, 0);
		}
		
		// The caller's RectF is changed in place and ends up holding the popup bounds.
		area.set(area.left, area.top, area.left + ww, area.top + hh);
		
		mView.setPosition(area);
	}
	
	public void setOnSelectedLinstener(OnSelectedLinstener l){
		mView.setOnSelectedLinstener(l);
	}
	
	private static class CandidateCharView
	extends LinearLayout
	implements  OnClickListener{
		private static final float DEFAULT_TEXT_SIZE = 20f;

		private static final float DEFAULT_BUTTON_WIDTH = 50f;

		private static final int MAX_CANDIDATE_NUMBER = 5;
		
		private static final int EXTRA_BUTTON_WIDTH = 14;

		private char[] mCandidates = null ;

		protected Button[] mButtons = new Button[MAX_CANDIDATE_NUMBER];
		
		private OnSelectedLinstener listener = null;


		public CandidateCharView(Context context) {
			super(context);

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			for (int i = 0; i < MAX_CANDIDATE_NUMBER; i++) {
				Button button = new Button(context);
				button.setId(i);
				button.setTextSize(DEFAULT_TEXT_SIZE);
				button.getPaint().setTypeface(TypefaceUtils.getTypefaceFZKT());
				addView(button, params);
				button.setOnClickListener(this);
				mButtons[i] = button;
			}
		}

		public void setPosition(RectF bounds)
		{
			ScaleLayout.LayoutParams lp = new ScaleLayout.LayoutParams((int)bounds.width(), (int)bounds.height(), (int) bounds.left, (int) bounds.top);
			
			setLayoutParams(lp);
			
			requestLayout();
		}

		public void setOnSelectedLinstener(OnSelectedLinstener l)
		{
			listener = l;
		}
		/**
		 * Does nothing if no listener is set. The id is the button index assigned in the
		 * constructor, so it indexes mCandidates directly.
		 */
		public void onClick(View v) {
			if(listener != null )
			{
				int selected = v.getId();
				char ch = mCandidates[selected];
				listener.onCandidateSelected(ch);
			}
		}

		/**
		 * Input beyond five characters is dropped. Styling and visibility are redone only when the
		 * shown count changes, so loading 3 characters and then 3 again just updates the texts.
		 * With N = 3 the buttons are 64, 50 and 64 pixels wide with left, middle and right
		 * backgrounds, and the last two buttons are hidden. An empty array hides every button.
		 */
		private void initCandiateButtons(char[] candidates) {
			boolean prepareButton = false;
			int N = candidates.length;
			if (N > MAX_CANDIDATE_NUMBER) {
				N = MAX_CANDIDATE_NUMBER;
			}
			if (mCandidates == null) {
				prepareButton = true;
			} else if (mCandidates.length != N) {
				prepareButton = true;
			}

			if (prepareButton) {
				mCandidates = new char[N];
				for (int i = 0; i < N; i++) {
					if (i == 0) {
						mButtons[i].setBackgroundDrawable(Res.button_left);
						mButtons[i].setWidth((int)(DEFAULT_BUTTON_WIDTH + EXTRA_BUTTON_WIDTH));
					} else if (i == N - 1) {
						mButtons[i].setWidth((int)(DEFAULT_BUTTON_WIDTH + EXTRA_BUTTON_WIDTH));
						mButtons[i].setBackgroundDrawable(Res.button_right);
					} else {
						mButtons[i].setWidth((int)DEFAULT_BUTTON_WIDTH);
						mButtons[i].setBackgroundDrawable(Res.button_middle);
					}
					mButtons[i].setTextColor(Color.WHITE);
					mButtons[i].setVisibility(View.VISIBLE);
				}
				for (int i = N; i < MAX_CANDIDATE_NUMBER; i++) {
					mButtons[i].setVisibility(View.INVISIBLE);
				}
			}

			for (int i = 0; i < N; i++) {
				mCandidates[i] = candidates[i];
				// setText(char[], start, len) shows the single character at index i.
				mButtons[i].setText(candidates, i, 1);
			}
		}
		
	}
	interface OnSelectedLinstener  {
		public void onCandidateSelected(char ch);
	}
}
