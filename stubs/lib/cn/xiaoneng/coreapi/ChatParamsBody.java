// Stand-in for the Xiaoneng chat SDK's chat parameters (plain data).
package cn.xiaoneng.coreapi;

/**
 * Parameters handed to a chat.
 */
public class ChatParamsBody {

    public ItemParamsBody itemparams = new ItemParamsBody();
}
