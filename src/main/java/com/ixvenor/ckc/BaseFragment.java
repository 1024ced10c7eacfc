/*
 * Calls three empty setup hooks in a fixed order once a fragment's view exists; subclasses
 * override only the hooks they need.
 */
package com.ixvenor.ckc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixvenor.customview.ActionBar;

/**
 * Base of the fragments MainActivity hosts. A subclass inflates {@link #view} in onCreateView;
 * once the view exists the hooks run in BaseActivity's order (views, data, listeners), before
 * onResume.
 */
public class BaseFragment extends Fragment {
    /**
     * Not set here. A subclass's onCreateView must store its inflated layout in this field,
     * because the view passed to onViewCreated is not saved.
     */
    protected View view;
    protected ActionBar bar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs each time the fragment gets a new view, so these hooks run again
        // whenever the view is rebuilt, not once per fragment.
        initViews();
        initData();
        initEventListeners();
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void initEventListeners() {
    }
}
