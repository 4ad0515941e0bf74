/*
 * Shows up to five candidate strings as a row of buttons in a popup placed under a given bound,
 * and reports the clicked string to the registered listener. load must run before show, because it
 * sizes the popup from the filled-in content and computes the offsets that show applies relative
 * to the anchor view.
 */
package com.elnovex.widget.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnovex.widget.ui.shape.resource.ResourceManager;

public class CandidateCharEditor extends PopupWindow {

	private final CandidateCharView mView;
	private int mLeft, mBottom;
	private View mInkView;

	public CandidateCharEditor(View view) {
		super(view.getContext());
		setBackgroundDrawable(null);
		mInkView = view;

		mView = new CandidateCharView(view.getContext());
		setContentView(mView);
	}

	public void load(String[] candidates, RectF bound, float vh, float vw) {
		mLeft = (int) bound.left;
		mBottom = (int) bound.bottom;

		mView.initCandiateButtons(candidates);

		// Size mode 0 is unspecified, so the row is measured at its natural size and the popup
		// gets exactly that width and height.
		int measureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
		mView.measure(measureSpec, measureSpec);
		int width = mView.getMeasuredWidth();
		int height = mView.getMeasuredHeight();
		setWidth(width);
		setHeight(height);

		// If dropping below the bound would pass vh, the popup's top is moved so that the popup
		// ends at bound.top instead.
		if (bound.bottom + height > vh) {
			mBottom = (int) (bound.top - height);
		}

		// Shifts left by the overflow. Example: vw 480, width 300 and left 250 give an offset of
		// -70, so the popup starts at 180 and ends at 480.
		if (bound.left + width > vw) {
			float offset = vw - width - bound.left;
			mLeft = (int) (mLeft + offset);
		}
	}

	public void show( ) {
		if (isShowing( )){
			// Drop-down placement starts at the anchor's bottom, so subtracting the anchor's
			// height measures mBottom from the anchor's top. A popup that is already open is moved
			// rather than shown again.
			update(mInkView, mLeft, mBottom - mInkView.getHeight( ), -1, -1);
		} else {
			showAsDropDown(mInkView, mLeft, mBottom - mInkView.getHeight( ));
		}
	}

	public void setOnSelectedLinstener(OnSelectedLinstener ls) {
		mView.setOnSelectedLinstener(ls);
	}

	public interface OnSelectedLinstener {
		void onCandidateSelected(String text);
	}

	private static class CandidateCharView extends LinearLayout implements View.OnClickListener {

		private static final float DEFAULT_TEXT_SIZE = 20.0f;
		private static final float DEFAULT_BUTTON_WIDTH = 50.0f;
		private static final int EXTRA_BUTTON_WIDTH = 14;
		private static final int MAX_CANDIDATE_NUMBER = 5;

		private String[] mCandidates = null;
		protected Button[] mButtons = new Button[MAX_CANDIDATE_NUMBER];
		protected Drawable[] mDrawables = new Drawable[MAX_CANDIDATE_NUMBER];

		private OnSelectedLinstener mListener = null;

		public CandidateCharView(Context context) {
			super(context);

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < MAX_CANDIDATE_NUMBER; i++) {
				Button btn = new Button(context);
				btn.setId(i);
				btn.setTextSize(DEFAULT_TEXT_SIZE);
				addView(btn, params);
				btn.setOnClickListener(this);
				mButtons[i] = btn;
			}
		}

		public void setOnSelectedLinstener(OnSelectedLinstener ls) {
			mListener = ls;
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				// The constructor set each button's id to its index, 0 to 4, so the id picks the
				// candidate at the same position.
				int index = v.getId( );
				String candidate = mCandidates[index];
				mListener.onCandidateSelected(candidate);
			}
		}

		private void initCandiateButtons(String[] candidates) {

			// Candidates beyond five are dropped. Styling is redone only when the count changes.
			// With three, button 0 gets the left image and width 64, button 1 the middle image and
			// 50, button 2 the right image and 64, and buttons 3 and 4 are hidden. With one, only
			// the left image is used.
			int length = candidates.length > MAX_CANDIDATE_NUMBER ? MAX_CANDIDATE_NUMBER : candidates.length;
			boolean prepareButton = (mCandidates == null) ? true : (mCandidates.length != length);
			if (prepareButton) {
				mCandidates = new String[length];

				ResourceManager rm = ResourceManager.getDefault( );
				for (int i = 0; i < length; i++) {
					if (i == 0) {
						mButtons[i].setWidth((int)DEFAULT_BUTTON_WIDTH + EXTRA_BUTTON_WIDTH);
						mDrawables[i] = rm.getDrawable("eben_candidate_button_left");
					} else if (i == length - 1) {
						mButtons[i].setWidth((int)DEFAULT_BUTTON_WIDTH+ EXTRA_BUTTON_WIDTH);
						mDrawables[i] = rm.getDrawable("eben_candidate_button_right");
					} else {
						mButtons[i].setWidth((int)DEFAULT_BUTTON_WIDTH);
						mDrawables[i] = rm.getDrawable("eben_candidate_button_middle");
					}
					mButtons[i].setBackgroundDrawable(mDrawables[i]);
					mButtons[i].setTextColor(Color.WHITE);
					mButtons[i].setVisibility(View.VISIBLE);
				}
				for (int i = length; i < MAX_CANDIDATE_NUMBER; i++) {
					mButtons[i].setVisibility(View.INVISIBLE);
				}
			}

			for (int i = 0; i < length; i++) {
				mCandidates[i] = candidates[i];
				mButtons[i].setText(candidates[i]);
			}
		}
	}
}
