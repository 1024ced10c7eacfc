/*
 * Lists return reasons: the last entry appears as an editable field whose hint is that entry's
 * text, and the others appear as plain text rows. index remembers the last row touched, so a
 * rebind gives focus back to the field only when the user touched it. The editor-action listener
 * from setListener is attached to the field if one has been set, and each row is tagged with its
 * reason string.
 */
package com.ixvenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvenor.ckc.R;

import java.util.List;

public class WhyReturnAdapter extends BaseAdapter {

    private List<String> whyList;
    private Context context;
    /**
     * -1 means no row has been touched yet; Touch sets it on finger-up.
     */
    private int index = -1;

    private TextView.OnEditorActionListener listener;
    public WhyReturnAdapter(Context context, List<String> whyList){
        this.context = context;
        this.whyList = whyList;
    }
    @Override
    public int getCount() {
        return whyList.size();
    }

    @Override
    public Object getItem(int i) {
        return whyList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_why_return,viewGroup,false);
        }
        TextView textView = (TextView) view.findViewById(R.id.item_why_return);
        EditText edit = (EditText) view.findViewById(R.id.item_why_edit);

        String why = whyList.get(i);
        view.setTag(why);
        // the last row is a free-text input
        if(i == getCount()-1){
            textView.setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);

            edit.setOnTouchListener(new Touch(i));

            // Clears focus first so a recycled field does not keep it, then requests focus only
            // when the user last touched this row.
            edit.clearFocus();
            if(i==index) {
                edit.requestFocus();
            }
            edit.setHint(why);

            if(listener!=null) {
                // Attached only when a listener is set, so setListener must be called before the
                // list draws for it to take effect.
                edit.setOnEditorActionListener(listener);
            }

        }else {
            edit.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(why);
        }
        return view;
    }

    private class Touch implements View.OnTouchListener {

        private int p;
        public Touch(int p) {
            this.p = p;
        }

        @Override
        public boolean onTouch(View view, MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                index = p;
            }
            // Returning false leaves the event unconsumed, so the EditText still handles the touch
            // and gains focus normally.
            return false;
        }
    }

    public void setListener(TextView.OnEditorActionListener listener) {
        this.listener = listener;
    }
}
