/*
 * Shows a clear icon at the right edge of an EditText only while the field holds text, and empties
 * the field when a touch is released over that icon. The constructor takes the field's existing
 * right drawable or a fallback resource, then calls onTextChanged with empty text so the icon
 * starts hidden. The class only listens for touches, so the owner must pass text changes to
 * onTextChanged for the icon to reappear.
 */
package com.caltavio.app.ui.widget;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.caltavio.app.R;

public class OnClearTextListener implements View.OnTouchListener {

	private EditText editText;
	private Drawable clearDrawable;

	public OnClearTextListener(EditText editText) {
		this(editText, R.drawable.icn_nav_clear);
	}

	public OnClearTextListener(EditText editText, int drawableRight) {
		this.editText = editText;
		// Index 2 of the compound drawables is the right-hand one, in left, top, right, bottom
		// order.
		clearDrawable = editText.getCompoundDrawables()[2];
		if (clearDrawable == null)
			clearDrawable = editText.getResources().getDrawable(drawableRight);
		// setCompoundDrawables uses each drawable's own bounds, so they must be set here or the
		// icon draws with zero size.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		onTextChanged("", 0, 0, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// For example, a width of 400, right padding 10 and icon width 40 count any x above 350 as
		// a hit; with the icon hidden nothing counts.
		boolean touched = (editText.getCompoundDrawables()[2] != null) && (event.getX() > editText.getWidth() - editText.getPaddingRight() - clearDrawable.getIntrinsicWidth());
		if (touched) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				editText.setText("");
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
			}
		}
		// Returning true consumes touches on the icon, while other touches reach the EditText.
		return touched;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Drawable[] drawables = editText.getCompoundDrawables();
		if (s.length() == 0) {
			editText.setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
		} else {
			editText.setCompoundDrawables(drawables[0], drawables[1], clearDrawable, drawables[3]);
		}
	}

}
