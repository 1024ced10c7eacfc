/*
 * A RelativeLayout subclass that adds no behaviour of its own and can be inflated from XML.
 */
package com.ixvenor.bbs.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BannerModeLayout extends RelativeLayout {
    public BannerModeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
