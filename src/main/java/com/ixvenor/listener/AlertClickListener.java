/*
 * Base click handler for alert buttons: the builder hands itself over through setBuilder, and
 * onClick then dismisses that alert before any subclass work runs.
 */
package com.ixvenor.listener;

import android.view.View;

import com.ixvenor.widget.MyAlert;

/**
 * 弹窗按钮点击：先关闭所属弹窗，子类在 super.onClick(v) 之后做自己的事。
 */
public class AlertClickListener implements View.OnClickListener {

    private MyAlert.Builder builder;

    /**
     * MyAlert.Builder 绑定按钮时传入自己。
     */
    public void setBuilder(MyAlert.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        if (builder != null) {
            builder.dismiss();
        }
    }
}
