// Stand-in for the Xiaoneng chat SDK's goods parameters (plain data).
package cn.xiaoneng.coreapi;

/**
 * The goods shown in a chat.
 */
public class ItemParamsBody {

    public int clientgoodsinfo_type;
    public int appgoodsinfo_type;
    public int clicktoshow_type;
    public String goods_id;
    public String goods_name;
    public String goods_price;
    public String goods_image;
}
