/*
 * Splits its height into one equal cell per entry of LETTERS and maps a touch's y to a cell index.
 * choose holds the highlighted cell; onTouchEvent updates it and asks for a redraw, and onDraw
 * paints that cell bold black and the others grey. The listener and the overlay hear only index
 * changes, so sliding within one cell reports once.
 */
package com.caltavio.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A column of the section letters A to Z and "#". Touching or sliding over it reports the letter
 * under the finger and shows it in the overlay TextView, which hides again on release.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * -1 means no cell is pressed. It is reset on release, so touching the same letter again
     * reports it again.
     */
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 540px-tall view gives 27 cells of 20px.
        float cell = (float) getHeight() / LETTERS.length;
        // The size is capped by 80% of a cell and by half the width; with 20px cells and a width
        // of 40px, min(16, 20) gives 16.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.5f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.BLACK : Color.GRAY);
            paint.setFakeBoldText(i == choose);
            // The baseline is the cell top plus half of cell plus text size; with a 20px cell and
            // size 16, letter 0 sits at 18, near the cell's centre.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell + paint.getTextSize()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textView != null) {
                // INVISIBLE hides the overlay but keeps its layout space.
                textView.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // With y 250 on a height of 540, 250/540*27 = 12.5, which truncates to 12, or "M". A
        // slight overshoot above the top truncates to 0; anything past the bottom fails the range
        // check.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textView != null) {
                textView.setText(LETTERS[index]);
                textView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Returning true for every event keeps the rest of the gesture coming here after the down.
        return true;
    }
}
