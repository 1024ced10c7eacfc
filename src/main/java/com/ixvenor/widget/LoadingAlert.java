/*
 * A non-cancellable loading dialog, built and driven only through its Builder. The Builder
 * inflates the layout, keeps its progress TextView, and passes show, dismiss and isShowing on to
 * the dialog. setSize fills that text and makes it visible.
 */
package com.ixvenor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvenor.ckc.R;

/**
 * 加载中 (the overlay utils/LoadingUtil shows while a request runs).
 */
public class LoadingAlert extends Dialog {

    public LoadingAlert(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private LoadingAlert dialog;
        private TextView size;

        public Builder(Context context) {
            View layout = LayoutInflater.from(context).inflate(R.layout.alert_loading, null);
            // Kept so setSize can update the text later without another lookup.
            size = (TextView) layout.findViewById(R.id.alert_loading_size);
            dialog = new LoadingAlert(context, R.style.Dialog);
            // Only LoadingUtil closes it, when the requests are done.
            dialog.setCancelable(false);
            dialog.setContentView(layout);
        }

        public void show() {
            dialog.show();
        }

        public void dismiss() {
            dialog.dismiss();
        }

        public boolean isShowing() {
            return dialog.isShowing();
        }

        /**
         * Shows a progress text (e.g. "45%") under the spinner.
         */
        public void setSize(String str) {
            size.setText(str);
            // Nothing hides the text again, so once shown it stays until the dialog is dismissed.
            size.setVisibility(View.VISIBLE);
        }
    }
}
