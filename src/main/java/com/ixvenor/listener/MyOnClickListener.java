/*
 * Throttles clicks: onClick passes a click on to the subclass's ndClick only when more than 1000
 * ms have gone by since the last click that was passed on.
 */
package com.ixvenor.listener;

import android.view.View;

import java.util.Calendar;

/**
 * @function        防止快速双击事件
 */

public abstract class MyOnClickListener implements View.OnClickListener{
    private long lastTime = 0;
    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastTime > 1000){
            lastTime = currentTime;
            ndClick(v);
        }
    }
    public abstract void ndClick(View v);
}
