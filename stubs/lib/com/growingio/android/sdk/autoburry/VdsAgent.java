// Stand-in for the GrowingIO analytics agent: the calls are observers only and record nothing.
package com.growingio.android.sdk.autoburry;

import android.view.View;

/**
 * Observer hooks left in the code by the analytics tool; they do nothing here.
 */
public class VdsAgent {

    public static void onClick(Object listener, View view) {
    }

    public static void onSetViewVisibility(View view, int visibility) {
    }
}
