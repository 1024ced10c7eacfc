// Working replacement of BlurKit's BlurLayout, written from the app's callers: a plain
// FrameLayout, without the blur.
package com.wonderkiln.blurkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layout root of the marketing popup; shows its children with no blur behind them.
 */
public class BlurLayout extends FrameLayout {

    public BlurLayout(Context context) {
        super(context);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
