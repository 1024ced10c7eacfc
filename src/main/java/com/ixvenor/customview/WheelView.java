/*
 * Vertical picker that lays out OFFSET blank rows, one TextView per item and OFFSET more blank
 * rows inside a ScrollView sized to exactly 2 * OFFSET + 1 rows, so scroll offset index *
 * itemHeight puts item index in the middle row. onScrollChanged turns every scroll position into
 * the nearest index and recolours the rows. After a finger lifts, snap waits until scrolling stops
 * and then scrolls smoothly onto that row; draw adds two lines around the middle row.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：每行显示一项的 toString()，中间一行为选中项，停止滚动后对齐到最近的一行。
 */
public class WheelView extends ScrollView {

    /**
     * 选中行上下各显示的行数。
     */
    private static final int OFFSET = 2;

    private LinearLayout views;
    private List<?> items = new ArrayList<>();
    /**
     * Row height in pixels; every row and the view's own height derive from it.
     */
    private int itemHeight;
    /**
     * Index into items, not into child views; the matching child is selectedIndex + OFFSET.
     */
    private int selectedIndex = 0;
    private Paint paint = new Paint();

    private Runnable snap = new Runnable() {
        // Scroll position seen on the previous run; -1 means no poll is pending.
        private int lastY = -1;

        @Override
        public void run() {
            // 滚动停止后再对齐
            if (lastY != getScrollY()) {
                // Still moving since the last sample, so it samples again in 50 ms; two equal
                // samples end the fling and trigger the snap.
                lastY = getScrollY();
                postDelayed(this, 50);
            } else {
                lastY = -1;
                smoothScrollTo(0, selectedIndex * itemHeight);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Adding 0.5 rounds 40dp to the nearest pixel instead of truncating.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * 设置全部选项，每项显示其 toString()。
     */
    public void setItems(List<?> list) {
        items = list;
        views.removeAllViews();
        for (int i = 0; i < OFFSET; i++) {
            // Leading blank rows let the first item reach the middle row.
            views.addView(createView(""));
        }
        for (Object item : list) {
            views.addView(createView(item.toString()));
        }
        for (int i = 0; i < OFFSET; i++) {
            // Trailing blank rows let the last item reach the middle row.
            views.addView(createView(""));
        }
        selectedIndex = 0;
        refreshColors();
    }

    /**
     * 选中第 position 项并滚动到该行。
     */
    public void setSeletion(final int position) {
        selectedIndex = position;
        refreshColors();
        // Posted so the scroll runs after the pending layout, once the rows have height and the
        // offset is reachable.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * itemHeight);
            }
        });
    }

    /**
     * 当前选中的项（setItems 列表中的对象）。
     */
    public Object getSeletedItem() {
        // Returns the object from the list passed to setItems, not the displayed text.
        return items.get(selectedIndex);
    }

    private TextView createView(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);
        return tv;
    }

    private void refreshColors() {
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            // Child index is shifted by OFFSET because of the leading blank rows.
            tv.setTextColor(i == selectedIndex + OFFSET ? Color.BLACK : Color.GRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With OFFSET 2 the view is exactly 5 rows, 200dp high, whatever the parent offers.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Example: itemHeight 100 and scrollY 260 round to index 3; the result is then clamped to
        // the last item.
        int index = Math.round((float) t / itemHeight);
        index = Math.max(0, Math.min(items.size() - 1, index));
        if (index != selectedIndex) {
            selectedIndex = index;
            refreshColors();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Drops any earlier pending snap so only one polling chain runs.
            removeCallbacks(snap);
            postDelayed(snap, 50);
        }
        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // 选中行上下两条分隔线
        float top = getScrollY() + itemHeight * OFFSET;
        // The canvas is in scrolled content coordinates, so scrollY is added to keep the lines
        // fixed around the middle row.
        canvas.drawLine(0, top, getWidth(), top, paint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, paint);
    }
}
