/*
 * Vertical index strip that draws the 27 entries of LETTERS in equal slots and reports the entry
 * under the finger. onTouchEvent maps the touch y to a slot index, stores it in choose and calls
 * the listener only when that index changes; onDraw highlights choose in bold black. Lifting or
 * cancelling clears the highlight without a callback.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排字母索引 A–Z 和 #（非字母开头的归入 #）。手指按下或滑到新的字母时回调该字母。
 */
public class SideBar extends View {

    /**
     * Array order is slot order from top to bottom, and the listener receives these exact strings.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 当前按住的字母下标，-1 为没有按住。
     */
    private int choose = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Content height split into LETTERS.length equal slots; padding is excluded.
        float slot = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length;
        float maxSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        // Text fills 80% of a slot but never exceeds 12sp, so a tall strip keeps small letters.
        paint.setTextSize(Math.min(slot * 0.8f, maxSize));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.BLACK : Color.GRAY);
            paint.setFakeBoldText(i == choose);
            // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs
            // vertically on the slot's midpoint.
            float y = getPaddingTop() + slot * i + slot / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            invalidate();
            return true;
        }
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: content height 540 and y 100 below the top padding give 100 / 540 * 27 = 5, the
        // letter F.
        int index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        // Touches dragged past the ends still pick the first or last entry.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // Only a change fires the listener, so resting on one letter reports it once.
        if (index != choose) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            invalidate();
        }
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
