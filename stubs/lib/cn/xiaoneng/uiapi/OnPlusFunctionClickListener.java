// Stand-in for the Xiaoneng chat SDK's listener (the interface the app implements).
package cn.xiaoneng.uiapi;

/**
 * Told which item of the chat screen's "+" area was clicked.
 */
public interface OnPlusFunctionClickListener {

    void onPlusFunctionClick(String itemName);
}
