// Stand-in for the Xiaoneng chat SDK's listener (the interface the app implements).
package cn.xiaoneng.uiapi;

import android.view.View;

/**
 * Fills the view of a custom chat message (a card) from its data.
 */
public interface OnCustomMsgListener {

    void setCustomViewFromDB(View convertView, int type, String[] data);
}
