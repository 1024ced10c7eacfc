/*
 * Wraps a full-screen PopupWindow that holds a WheelView, a "next" text button and an outside area
 * that closes the popup. The constructor builds the window once. Callers then fill the wheel with
 * setItems, set the button's text and click listener, and call showPopup to show it at the bottom
 * of the given parent view.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.ckc.R;

import java.util.List;

public class WheelPopup {
    private PopupWindow window;
    private WheelView wheel;
    private Context context;
    /**
     * Used only as the anchor view passed to showAtLocation.
     */
    private View parent;
    private TextView next;
    private View out;

    public WheelPopup(Context context, View parent){
        this.context = context;
        this.parent = parent;
        createPopup();
    }

    private void createPopup(){
        RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.popu_wheel,null);
        wheel = (WheelView)view.findViewById(R.id.popup_wheel_view);
        next = (TextView)view.findViewById(R.id.popup_wheel_next);
        out = view.findViewById(R.id.popup_wheel_out);
        out.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 dismiss();
            }
        });
        window = new PopupWindow(context);
        window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        window.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // The window gets a fully transparent background drawable and is made focusable and
        // outside-touchable, so a touch outside the window or the back key can close it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setAnimationStyle(R.style.PopupAnimation);
        window.setContentView(view);
    }

    public void setItems(List<?> list){
        wheel.setItems(list);
        // Every new list resets the wheel's selection to the first item.
        wheel.setSeletion(0);
    }

    public void showPopup(){
        // Shown at the bottom of the parent's window with no offset.
        window.showAtLocation(parent, Gravity.BOTTOM,0,0);
        window.update();
    }
    public void dismiss(){
        window.dismiss();
    }
    public WheelView getWheel() {
        return wheel;
    }

    public void setNextText(String str){
        next.setText(str);
    }

    /**
     * The listener goes only on the next button, so the caller has to call dismiss itself if the
     * popup should close.
     */
    public void setListener(View.OnClickListener listener){
        next.setOnClickListener(listener);
    }

    public void setDismissListener(PopupWindow.OnDismissListener dismissListener){
        window.setOnDismissListener(dismissListener);
    }

}
