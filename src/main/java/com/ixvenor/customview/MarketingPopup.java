/*
 * Builds a full-screen popup from the first message of a MarketingObject, showing its image as a
 * square and its buttons in a list. The close text dismisses the window and then calls the
 * optional listener. Tapping a button dismisses the window and passes the button to the static
 * onClick. That method routes by button type either to an activity or to a coupon request whose
 * result opens a share popup. The window is created only when the object has at least one message,
 * so with none, showPopup does nothing.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.account.VIPActivity;
import com.ixvenor.adapter.MarketingBtnAdapter;
import com.ixvenor.ckc.ArticleActivity;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.entity.ArticleObject;
import com.ixvenor.entity.MarketingObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.navigation.AdListActivity;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.user.LoginQuickActivity;
import com.ixvenor.utils.ShareUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.widget.MyToast;
import com.ixvenor.widget.ShareAlert;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wonderkiln.blurkit.BlurLayout;

import org.json.JSONException;

public class MarketingPopup {
    private MarketingObject object;
    private PopupWindow window;
    private Context context;
    private View parent;
    private View.OnClickListener listener;

    public MarketingPopup(Context context, MarketingObject object,
                          View parent){
        this.context=context;
        this.object=object;
        this.parent=parent;
        createPopup(null);
    }

    public MarketingPopup(Context context, MarketingObject object,
                          View parent, PopupWindow.OnDismissListener dListener){
        this.context=context;
        this.object=object;
        this.parent=parent;
        createPopup(dListener);
    }

    private void createPopup(PopupWindow.OnDismissListener dListener){
        BlurLayout view= (BlurLayout) LayoutInflater.from(context).inflate(R.layout.popu_marketing,null);
        TextView close= view.findViewById(R.id.popup_marketing_close);
        ImageView img= view.findViewById(R.id.popup_marketing_img);
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) img.getLayoutParams();
        // The image side is four fifths of the screen width less two 10dp margins, rounded to
        // pixels before doubling. For example, a width of 1080 and a density of 3 give 864 - 30*2
        // = 804.
        int size=MyApplication.dm.widthPixels*4/5-
                (int) (MyApplication.dm.density*10+0.5f)*2;
        params.width=size;
        params.height=size;
        img.setLayoutParams(params);
        ShownListView btn_list= view.findViewById(R.id.popup_marketing_btn_list);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The window is dismissed before the listener runs. The listener is read at tap
                // time, so setListener may be called any time after construction.
                window.dismiss();
                if (listener!=null){
                    listener.onClick(view);
                }
            }
        });
        // Returning here leaves window null. The close handler is already set, but the popup can
        // never be shown to reach it.
        if (object.getMessageList()==null||object.getMessageList().size()<1){
            return;
        }
        // Only the first message is used; any later messages are ignored.
        MarketingObject.MsgItems items=object.getMessageList().get(0);
        ImageLoader.getInstance().displayImage(items.getImagePath(),img);
        MarketingBtnAdapter adapter=new MarketingBtnAdapter(context,items.getButtonList());
        btn_list.setAdapter(adapter);
        btn_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                window.dismiss();
                // The cast expects each row view's tag to hold its MarketingObject.Button.
                MarketingObject.Button item= (MarketingObject.Button) view.getTag();
                onClick(context,item,parent);
            }
        });

        window=new PopupWindow(context);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOnDismissListener(dListener);
        // A fully transparent background, so only the inflated layout is drawn over the screen.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setAnimationStyle(R.style.MainPopupAnimation);
        // Focusable lets the popup take key input such as back, while taps outside it are not
        // treated as outside touches.
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setContentView(view);
    }

    public void showPopup(){
        if (window!=null){
            try {
                // The window fills the screen and is anchored at the bottom of the parent's
                // window. Any exception while showing, for example when the parent is not attached
                // yet, is printed and swallowed.
                window.showAtLocation(parent,Gravity.BOTTOM,0,0);
                window.update();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The type checks are independent ifs, and unknown types start nothing. type must be non-null,
     * and value must be non-null for "assignLink". The button is set as the serializable first;
     * the VIP-rules branch replaces it with an ArticleObject, and member info starts without it.
     */
    public static void onClick(final Context context, MarketingObject.Button item, final View parent){
        // This StartUtil carries the button as its serializable into each activity it starts
        // below.
        StartUtil start=new StartUtil(context);
        start.setSerializable(item);
        if (item.getType().equals("coupon")){
            // The button's value is sent as the coupon value; no activity is started for this
            // type.
            generateCoupon(context,item.getValue(),parent);
        }
        if (item.getType().equals("assignLink")){
            if (item.getValue().equals("appButtonMyVip")){
                start.startForActivity(VIPActivity.class);
            }
            if (item.getValue().equals("appButtonMemberInfo")){
                new StartUtil(context).startForActivity(LoginQuickActivity.class);
            }
            if (item.getValue().equals("appButtonVipRules")){
                ArticleObject article=new ArticleObject();
                article.setName(context.getString(R.string.vip_reg_title));
                article.setUrl("78");
                start.setSerializable(article);
                start.startForActivity(ArticleActivity.class);
            }
        }
        if (item.getType().equals("adPosition")){
            start.startForActivity(AdListActivity.class);
        }
        if (item.getType().equals("goodsList")){
            start.startForActivity(ProductListActivity.class);
        }
    }

    /**
     * Sends a GET with the stored user's id and the coupon value. An error result shows its
     * message as a toast. A success result reads couponUrl and opens a share alert anchored on
     * parent. The stored user must exist, and context must be a BaseActivity because of the casts.
     */
    private static void generateCoupon(final Context context, String value, final View parent){
        HttpParams params=new HttpParams();
        params.put("userId", MyApplication.getStoredUser().getUserId());
        params.put("couponValue",value);
        HttpUtils.get(HttpPath.marketingCoupon, params, new MyCallback(context){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // portal is read only after super.onSuccess has handled the response.
                if (!portal.isOK()){
                    MyToast.sendToast(context,portal.getMsg());
                }
                else {
                    try {
                        // A result without couponUrl throws JSONException, which is printed, so no
                        // share alert appears.
                        String url=portal.getResultObject().getString("couponUrl");
                        ShareUtil util=new ShareUtil((BaseActivity) context);
                        util.setType(Constant.SHARE_COUPON);
                        util.setText(url);
                        new ShareAlert((BaseActivity)context,util).showPopup(parent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
