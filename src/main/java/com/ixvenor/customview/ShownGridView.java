/*
 * Grid that shows all its rows, leaving scrolling to an enclosing scroll view.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在可滚动的父视图中、显示全部行的 GridView。
 */
public class ShownGridView extends GridView {

    public ShownGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不受限，按全部行的高度测量
        int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting right by 2 keeps the size inside the bits MeasureSpec leaves for size, whose
        // top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, expand);
    }
}
