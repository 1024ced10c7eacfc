// Working replacement of the fragment library's CompatActivity, written from its callers (the
// album 2.0.2 screens, read with javap): an AppCompatActivity that stacks NoFragments.
package com.yanzhenjie.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a stack of NoFragments in the container fragmentLayoutId(); only the top one is visible.
 * A fragment started for a result hands its result to the one below it when it finishes.
 */
public abstract class CompatActivity extends AppCompatActivity {

    private final List<NoFragment> stack = new ArrayList<>();

    /**
     * The container the fragments are shown in.
     */
    protected abstract int fragmentLayoutId();

    /**
     * Makes a fragment of the class with the arguments.
     */
    @SuppressWarnings("unchecked")
    public <T extends NoFragment> T fragment(Class<T> clazz, Bundle args) {
        return (T) Fragment.instantiate(this, clazz.getName(), args);
    }

    public <T extends NoFragment> void startFragment(T fragment) {
        show(fragment, -1);
    }

    public <T extends NoFragment> void startFragmentForResult(T fragment, int requestCode) {
        show(fragment, requestCode);
    }

    private void show(NoFragment fragment, int requestCode) {
        fragment.requestCode = requestCode;
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!stack.isEmpty()) transaction.hide(stack.get(stack.size() - 1));
        transaction.add(fragmentLayoutId(), fragment);
        transaction.commit();
        stack.add(fragment);
    }

    /**
     * Closes the top fragment if another is below it.
     *
     * @return true if a fragment was closed
     */
    public boolean onBackStackFragment() {
        if (stack.size() > 1) {
            finishFragment(stack.get(stack.size() - 1));
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!onBackStackFragment()) finish();
    }

    /**
     * Closes the fragment and shows the one below it, handing on its result if it was started
     * for one; the last fragment closes the activity.
     */
    void finishFragment(NoFragment fragment) {
        if (stack.size() <= 1) {
            finish();
            return;
        }
        stack.remove(fragment);
        NoFragment top = stack.get(stack.size() - 1);
        getSupportFragmentManager().beginTransaction().remove(fragment).show(top).commit();
        if (fragment.requestCode >= 0)
            top.onFragmentResult(fragment.requestCode, fragment.resultCode, fragment.result);
    }
}
