/*
 * Builds a dialog that cannot be cancelled, from the my_alert layout, with one message and two
 * clickable labels. The Builder inflates the layout and creates the dialog in its constructor, so
 * each setter changes views that already belong to that dialog. Each setter returns the builder,
 * so calls can be chained. Click listeners get the builder through setBuilder before they are
 * attached, and show and dismiss act on the same dialog.
 */
package com.ixvenor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvenor.ckc.R;
import com.ixvenor.listener.AlertClickListener;
import com.ixvenor.utils.TextUtil;

/**
 * Builder is the only place in this code that creates one, using the Dialog style.
 */
public class MyAlert extends Dialog{

    public MyAlert(Context context) {
        super(context);
    }

    public MyAlert(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private View layout;
        private TextView msg;
        private TextView left;
        private TextView right;
        /**
         * Created once per builder; every setter and both show and dismiss work on this one
         * instance.
         */
        private MyAlert dialog;
        
        public Builder(Context context) {
            this.context = context;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.my_alert, null);
            msg = (TextView) layout.findViewById(R.id.my_alert_msg);
            left = (TextView) layout.findViewById(R.id.my_alert_left);
            right = (TextView) layout.findViewById(R.id.my_alert_right);
            dialog = new MyAlert(context, R.style.Dialog);
            // The back key and outside touches cannot close it, so it closes only through dismiss
            // or code in the click listeners.
            dialog.setCancelable(false);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
        }
        
        public Builder setMsg(String mStr){
            msg.setText(mStr);
            return this;
        }
        public Builder hideLeft(){
            left.setVisibility(View.GONE);
            return this;
        }
        public Builder setLeft(String name, AlertClickListener listener){
            // The label text changes only when TextUtil.isString accepts the name; otherwise the
            // layout's own text stays.
            if(TextUtil.isString(name)){
                left.setText(name);
            }
            // A null listener is replaced by a plain AlertClickListener, so the label still gets a
            // handler tied to this builder.
            if(listener == null){
                listener = new AlertClickListener(){
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                    }};
            }
            // Gives the listener this builder, so its click code can call back into the builder.
            listener.setBuilder(this);
            left.setOnClickListener(listener);
            return this;
        }
        public Builder setLeft(AlertClickListener listener){
            // Passes an empty name, so the label keeps its layout text unless isString accepts
            // that value.
            return setLeft("", listener);
        }
        public Builder setRight(String name, AlertClickListener listener){
            if(TextUtil.isString(name)){
                right.setText(name);
            }
            if(listener == null){
                listener = new AlertClickListener(){
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                    }};
            }
            listener.setBuilder(this);
            right.setOnClickListener(listener);
            return this;
        }
        public Builder setRight(AlertClickListener listener){
            return setRight("", listener);
        }
        public void show() {
            if(dialog != null){
                // Skips the call when the dialog is already showing, so calling show again does
                // nothing.
                if(!dialog.isShowing()){
                    dialog.show();
                }
            }
        }
        public void dismiss(){
            dialog.dismiss();
        }
    }
}
