// Stand-in for the Xiaoneng chat SDK's listener (the interface the app implements).
package cn.xiaoneng.uiapi;

import android.view.View;

/**
 * Given the goods bar of the chat screen's head to set up.
 */
public interface XNGoodsListener {

    void setViewByIDListener(View view);
}
