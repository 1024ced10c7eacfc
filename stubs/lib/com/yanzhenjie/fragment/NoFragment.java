// Working replacement of the fragment library's NoFragment, written from its callers (the
// album 2.0.2 screens, read with javap): a support Fragment with its own Toolbar, shown by a
// CompatActivity.
package com.yanzhenjie.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/**
 * A fragment of a CompatActivity. Its toolbar menu goes through onCreateOptionsMenu and
 * onOptionsItemSelected; the navigation icon acts as the back key.
 */
public class NoFragment extends Fragment {

    int requestCode = -1;
    int resultCode = Activity.RESULT_CANCELED;
    Bundle result;
    private Toolbar toolbar;

    /**
     * Takes the toolbar: fills its menu from onCreateOptionsMenu and sends its clicks to
     * onOptionsItemSelected.
     */
    protected void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
    }

    protected void displayHomeAsUpEnabled(Drawable icon) {
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(back);
    }

    protected void displayHomeAsUpEnabled(int iconRes) {
        toolbar.setNavigationIcon(iconRes);
        toolbar.setNavigationOnClickListener(back);
    }

    private final View.OnClickListener back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    protected void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    /**
     * The result handed to the fragment that started this one for a result.
     */
    protected void setResult(int resultCode) {
        this.resultCode = resultCode;
    }

    protected void setResult(int resultCode, Bundle result) {
        this.resultCode = resultCode;
        this.result = result;
    }

    /**
     * Closes this fragment (the last one closes the activity).
     */
    protected void finish() {
        ((CompatActivity) getActivity()).finishFragment(this);
    }

    public <T extends NoFragment> T fragment(Class<T> clazz, Bundle args) {
        return ((CompatActivity) getActivity()).fragment(clazz, args);
    }

    public <T extends NoFragment> void startFragmentForResult(T fragment, int requestCode) {
        ((CompatActivity) getActivity()).startFragmentForResult(fragment, requestCode);
    }

    /**
     * Called with the result of a fragment this one started for a result.
     */
    public void onFragmentResult(int requestCode, int resultCode, Bundle result) {
    }
}
