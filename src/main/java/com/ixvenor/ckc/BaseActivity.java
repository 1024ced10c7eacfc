/*
 * Base activity for the app's screens, holding the lifecycle hooks and helpers they share.
 * setContentView(int) inflates the layout and then runs initViews, initData and
 * initEventListeners, so subclasses fill in those hooks. Each resume reports the page to
 * MobclickAgent, re-binds the unread-message badge and opens a product whose link is on the
 * clipboard. Helpers cover view snapshots and blur, login gating, version strings, location and
 * phone dialing behind permission prompts, and the chat screen, whose custom order and goods cards
 * this class draws. The fields unReadMsg and client are shared: the badge must be set by
 * showUnReadMsg, and closeLocation expects a prior getLocation.
 */
package com.ixvenor.ckc;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uiapi.Ntalker;
import cn.xiaoneng.uiapi.OnCustomMsgListener;
import cn.xiaoneng.uiapi.OnPlusFunctionClickListener;
import cn.xiaoneng.uiapi.OnUnreadmsgListener;
import cn.xiaoneng.uiapi.XNGoodsListener;
import cn.xiaoneng.xpush.notification.NotifyUnReadMsg;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixvenor.bbs.BBSCommunityActivity;
import com.ixvenor.bbs.entity.UserInfoObject;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.order.OrderListActivity;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.product.ProductCustomerActivity;
import com.ixvenor.user.LoginQuickActivity;
import com.ixvenor.utils.LoadingUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.utils.UmengNameUtil;
import com.ixvenor.widget.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnCustomMsgListener so the chat screen can hand it message types 1 and 2 to render in
 * setCustomViewFromDB.
 */
public class BaseActivity extends AppCompatActivity implements OnCustomMsgListener {
    public static String TAG = "===ck===";
    public ActionBar bar;
    /**
     * Badge view last given to showUnReadMsg. While it is null, unread callbacks and
     * notifyUnReadMsg leave the UI alone.
     */
    private View unReadMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null rather than savedInstanceState means the superclass restores no saved state
        // when the activity is recreated.
        super.onCreate(null);
        // Static display metrics shared app-wide, refreshed each time any subclass is created.
        MyApplication.dm = this.getResources().getDisplayMetrics();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Hooks run only after the layout is inflated, so initViews can find its views. The other
        // setContentView overloads do not trigger init.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengNameUtil.getName(this));
        // Registers the unread listener again with this activity's badge each time it comes to the
        // foreground.
        if (unReadMsg != null)
            showUnReadMsg(unReadMsg);
        if (bar != null)
            bar.showSize();
        try {
            // 剪贴板中有商品链接时打开对应商品
            ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData data = clip.getPrimaryClip();
            // An empty clipboard, or a clip with no items, skips product opening.
            if (data != null && data.getItemCount() > 0) {
                // A clip with no text makes getText() null, and the exception is caught by the
                // handler below.
                String str = data.getItemAt(0).getText().toString();
                // For example "…/goods/content/123.html" passes both checks, is split on "/" into
                // segments, "123.html" is split on "." and id becomes "123".
                if (str.contains("goods/content/") && str.contains("html")) {
                    String[] parts = str.split("/");
                    String id = null;
                    // If several segments contain "html", the last one decides the id.
                    for (String part : parts) {
                        if (part.contains("html")) {
                            String[] goods = part.split("\\.");
                            id = goods[0];
                        }
                    }
                    NavigationObject.GoodsItem goodsItem = new NavigationObject.GoodsItem();
                    // A non-numeric id throws NumberFormatException here, which is caught below
                    // before the clip is cleared.
                    goodsItem.setId(Integer.valueOf(id));
                    goodsItem.setImageSpec("");
                    StartUtil startProduct = new StartUtil(this);
                    startProduct.setSerializable(goodsItem);
                    startProduct.startForActivity(ProductActivity.class);
                    // Replacing the clip with empty text keeps the same link from reopening the
                    // product on every later resume.
                    clip.setPrimaryClip(ClipData.newPlainText("", ""));
                }

            }
        } catch (Exception e) {
            // Any clipboard or parsing failure is only logged, so the rest of the resume is
            // unaffected.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengNameUtil.getName(this));
    }

    protected void init(){
        // Views come first so initData can fill them, and listeners are attached last, once data
        // is in place.
        initViews();
        initData();
        initEventListeners();
    }
    /**
     * Empty hooks for subclasses to override; each is called once per setContentView(int).
     */
    protected void initViews() {
    }

    protected void initData() {
    }

    protected void initEventListeners() {
    }

    /**
     * 将视图转换为位图
     * @param view 要转换为位图的视图
     * @return 转换成的位图
     */
    public Bitmap canvasView(View view){
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        // ARGB_4444 uses 2 bytes per pixel.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        view.draw(canvas);
        return bmp;
    }
    /**
     * @param bmp  要实行虚化的位图
     * @param view 应用背景的view
     */
    public void blur(Bitmap bmp,View view){
        // A new RenderScript context is made per call and destroyed at the end, so nothing is kept
        // between calls.
        RenderScript rs = RenderScript.create(this);
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, bmp);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
        blur.setInput(overlayAlloc);
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        blur.setRadius(25);
        blur.forEach(overlayAlloc);
        // The blurred pixels overwrite the caller's bitmap, which then becomes the view's
        // background.
        overlayAlloc.copyTo(bmp);
        view.setBackground(new BitmapDrawable(getResources(), bmp));
        rs.destroy();
    }

    /**
     * 输入法取消
     */
    public void keyBoardCancle() {
        // 关闭软键盘
        View view = getWindow().peekDecorView();
        // peekDecorView returns null before the window has a decor view; there is then nothing to
        // hide.
        if (null != view) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputmanger != null)
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The community screen opens only for a valid logged-in user. Otherwise checkUser has already
     * started the login screen.
     */
    public void startBBSCommunity(UserInfoObject poster) {
        if (checkUser()) {
            StartUtil start = new StartUtil(this);
            start.setSerializable(poster);
            start.startForActivity(BBSCommunityActivity.class);
        }
    }

    /**
     * flag 1 gives name and code such as "2.1 (21)", 2 only the name, 3 only the code. Any other
     * flag or a failed lookup returns "".
     */
    public String appVersion(int flag) {
        String s = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            switch (flag) {
                case 1:
                    s = pi.versionName + " (" + pi.versionCode + ")";
                    break;
                case 2:
                    s = pi.versionName;
                    break;
                case 3:
                    s = pi.versionCode + "";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns false, after launching LoginQuickActivity with request CkRequest.BBS, when not
     * logged in or the stored user is invalid. Callers only need to stop on false.
     */
    public boolean checkUser() {
        boolean flag = true;
        // Short-circuit: the stored user is checked only when loginStatus is true.
        if (!MyApplication.loginStatus || !MyApplication.getStoredUser().isValid()) {
            flag = false;
            StartUtil startUtil = new StartUtil(this);
            startUtil.setRequest(CkRequest.BBS);
            startUtil.startForActivity(LoginQuickActivity.class);
        }
        return flag;
    }

    /**
     * Set in getLocation's permission callback and stopped by closeLocation.
     */
    private LocationClient client;

    /**
     * 获取位置
     */
    public void getLocation(final BDLocationListener listener) {
        // Requests fine location, then starts a location client that keeps delivering fixes to
        // listener until closeLocation is called. onClose, onDeny and onGuarantee do nothing.
        List<PermissionItem> permissionItems = new ArrayList<>();
        permissionItems.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.p_location), R.drawable.permission_ic_location));
        HiPermission.create(this)
                .permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {
                        // This loading indicator stays up until closeLocation dismisses it.
                        LoadingUtil.getInstance().showLoading(BaseActivity.this);
                        // Each call builds a new client and replaces the field, so closeLocation
                        // stops only the latest one.
                        client = new LocationClient(BaseActivity.this);     //声明LocationClient类
                        LocationClientOption option = new LocationClientOption();
                        option.setOpenGps(true);    //打开GPS
                        option.setIsNeedAddress(true);  //需要地址
                        option.setCoorType("bd09ll");   //坐标系类型
                        // A 5000 ms span makes the client request a fix every 5 seconds rather
                        // than once.
                        option.setScanSpan(5000);   //设置发起定位请求的间隔时间 单位：ms
                        option.disableCache(true);//禁止启用缓存定位
                        client.setLocOption(option);
                        client.registerLocationListener(listener);    //注册监听函数
                        client.start();
                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }

    /**
     * Must follow a getLocation whose permission callback has run, since client is only assigned
     * there.
     */
    public void closeLocation() {
        LoadingUtil.getInstance().dismiss();
        client.stop();
    }

    /**
     * The listener reads the field when it fires, so replacing or clearing unReadMsg changes what
     * it updates without registering again. A count above 0 shows the badge, and 0 or less hides
     * it.
     */
    public void showUnReadMsg(View view) {
        unReadMsg = view;
        Ntalker.getExtendInstance().message().setOnUnreadmsgListener(new OnUnreadmsgListener() {

            @Override
            public void onUnReadMsg(String settingId, String accId, String fromId, int unReadMsgCount) {
                if (null != unReadMsg) {
                    if (unReadMsgCount > 0) {
                        unReadMsg.setVisibility(View.VISIBLE);
                    } else {
                        unReadMsg.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void removeUnReadMsgShow() {
        // The registered listener stays, but it finds null and does nothing; onResume will not
        // re-bind either.
        unReadMsg = null;
    }

    public void notifyUnReadMsg() {
        try {
            // For example {"msgCountNumber":3} shows the badge and 0 hides it. A missing key or
            // malformed JSON throws JSONException, which is logged with the badge left as it was.
            JSONObject jsonObject = new JSONObject(NotifyUnReadMsg.getUnreadMsg());
            int unMsg = jsonObject.getInt("msgCountNumber");
            if (null != unReadMsg) {
                if (unMsg > 0) {
                    unReadMsg.setVisibility(View.VISIBLE);
                } else {
                    unReadMsg.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启在线客服
     */
    public void startCustomerServiceChat() {
        // Opens chat with no extra parameters.
        startCustomerServiceChat(null);
    }

    /**
     * 带参数开启在线客服
     *
     * @param chatParams 传给客服聊天界面的参数，可为 null
     */
    public void startCustomerServiceChat(ChatParamsBody chatParams) {
        //权限
        List<PermissionItem> permissionItems = new ArrayList<>();
        // Microphone and camera are requested before the chat starts. All chat setup happens in
        // onFinish.
        permissionItems.add(new PermissionItem(Manifest.permission.RECORD_AUDIO, getString(R.string.audio), R.drawable.permission_ic_micro_phone));
        permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, getString(R.string.camera), R.drawable.permission_ic_camera));
        HiPermission.create(this)
                .permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {
                        String settingid = "YOUR_SETTING_ID";
                        Ntalker.getBaseInstance().startChat(BaseActivity.this, settingid, getString(R.string.customer_service), chatParams);
                        //扩展功能接口（设置事件监听类）
                        Ntalker.getExtendInstance().extensionArea().setOnPlusFunctionClickListener(new OnPlusFunctionClickListener() {

                            @Override
                            public void onPlusFunctionClick(String itemName) {
                                /**
                                 * itemName: 不同的item返回不同的标识
                                 * 商品：getString(R.string.customer_product)
                                 * 订单：getString(R.string.customer_order)
                                 */
                                StartUtil start = new StartUtil(BaseActivity.this);
                                // itemName is compared against localized strings, so both checks
                                // follow the current resource values. The two checks are
                                // independent ifs.
                                if (itemName.equals(getString(R.string.customer_product))) {
                                    start.startForActivity(ProductCustomerActivity.class);
                                }
                                if (itemName.equals(getString(R.string.customer_order))) {
                                    // The order list needs a logged-in user; otherwise only a
                                    // toast appears.
                                    if (MyApplication.loginStatus) {
                                        start.putExtra("isCustomer", true);
                                        start.startForActivity(OrderListActivity.class);
                                    } else {
                                        MyToast.sendToast(BaseActivity.this, getString(R.string.point_unLogin));
                                    }
                                }
                            }
                        });

                        Ntalker.getExtendInstance().chatHeadBar().setOnViewClickListener(new XNGoodsListener() {

                            @Override
                            public void setViewByIDListener(View view) {
                                // 显示发送按钮
                                TextView text = (TextView) view.findViewById(R.id.tv_sendgoods);
                                // The send-goods button in the chat header is hidden until this
                                // callback makes it visible.
                                text.setVisibility(View.VISIBLE);
                                // 发送商品卡片
                                text.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        // Sends a type-2 message as [goods URL, name, price,
                                        // image], read from the static MyApplication.chatParams at
                                        // click time, so that field must be filled first.
                                        // setCustomViewFromDB case 2 reads indexes 1 to 3 of this
                                        // array.
                                        Ntalker.getExtendInstance().message().sendCustomMsg(2, new String[]{TextUtil.getGoodsUrl(MyApplication.chatParams.itemparams.goods_image, MyApplication.chatParams.itemparams.goods_id), MyApplication.chatParams.itemparams.goods_name, MyApplication.chatParams.itemparams.goods_price, MyApplication.chatParams.itemparams.goods_image});
                                    }
                                });
                            }
                        });

                        // Binds message types 1 and 2 to their layouts, with this activity as the
                        // renderer that fills them.
                        Ntalker.getExtendInstance().message().setOnCustomMsgListener(1, R.layout.xn_customorder, BaseActivity.this);
                        Ntalker.getExtendInstance().message().setOnCustomMsgListener(2, R.layout.xn_customgoods, BaseActivity.this);
                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }

    /**
     * 加载消息自定义界面
     */
    @Override
    public void setCustomViewFromDB(View convertView, int type, String[] data) {
        // Type 1 needs at least 5 entries: order number, total, time, price and image URL. Type 2
        // needs at least 4, with index 0 unused. Other types leave the view as inflated.
        switch (type) {
            case 1:
                // 订单卡片

                // 订单图标
                ImageView orderIcon = (ImageView) convertView.findViewById(R.id.xn_order_icon);
                // 订单ID
                TextView orderSn = (TextView) convertView.findViewById(R.id.xn_order_sn);
                // 订单总额
                TextView orderSum = (TextView) convertView.findViewById(R.id.xn_order_sum);
                // 订单时间
                TextView orderTime = (TextView) convertView.findViewById(R.id.xn_order_time);
                // 订单价格
                TextView orderPrice = (TextView) convertView.findViewById(R.id.xn_order_price);
                // 设置基本内容
                orderSn.setText(data[0]);
                orderSum.setText(data[1]);
                orderTime.setText(data[2]);
                orderPrice.setText(data[3]);
                // 网络加载显示图片
                ImageLoader.getInstance().displayImage(data[4], orderIcon);
                break;
            case 2:
                // 商品卡片

                // 商品图标
                ImageView goodsIcon = (ImageView) convertView.findViewById(R.id.xn_goods_icon);
                // 商品名称
                TextView goodsName = (TextView) convertView.findViewById(R.id.xn_goods_name);
                // 商品价格
                TextView goodsPrice = (TextView) convertView.findViewById(R.id.xn_goods_price);
                // 设置基本内容
                goodsName.setText(data[1]);
                // data[0], the goods URL, is not shown on the card.
                goodsPrice.setText(data[2]);
                // 网络加载显示图片
                ImageLoader.getInstance().displayImage(data[3], goodsIcon);
                break;
            default:
                break;
        }
    }

    public boolean isInvalidContext() {
        // True once the activity is finishing or destroyed, so callers can skip UI work after
        // asynchronous results arrive.
        return isDestroyed() || isFinishing();
    }

    /**
     * Dials only when the SIM is ready, after the CALL_PHONE permission prompt. A non-ready SIM
     * shows a toast, and a null TelephonyManager does nothing.
     */
    public void callPhone(final String phone) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (null != telephonyManager) {
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                List<PermissionItem> permissionItems = new ArrayList<>();
                permissionItems.add(new PermissionItem(Manifest.permission.CALL_PHONE, getString(R.string.call_phone), R.drawable.permission_ic_phone));
                HiPermission.create(this)
                        .permissions(permissionItems)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void onFinish() {
                                Uri uri;
                                // "tel:123" is parsed as it is, while "123" becomes "tel:123".
                                if (phone.startsWith("tel:")) {
                                    uri = Uri.parse(phone);
                                } else {
                                    uri = Uri.parse("tel:" + phone);
                                }
                                // ACTION_DIAL opens the dialer with the number filled in; the user
                                // still places the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                startActivity(intent);
                            }

                            @Override
                            public void onDeny(String permission, int position) {

                            }

                            @Override
                            public void onGuarantee(String permission, int position) {

                            }
                        });
            } else {
                MyToast.sendToast(this, getString(R.string.er_call));
            }
        }
    }
}
