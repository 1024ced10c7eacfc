/*
 * A single bottom-menu tab with an icon, a label, a cart-count badge and a status dot. setValue
 * chooses the icon config. It takes the server's bottom-icon list at index tag when
 * MyApplication.systemInit exists, and otherwise builds a local mipmap pair. It then looks up the
 * child views, stores the tag and draws the unselected state. setValue must run before showStatus,
 * showSize or setIconSelect, because those use the views it finds. setIconSelect always applies
 * the local resource, and for server icons it then loads the image from a URL.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.entity.SystemInitObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 主页底部菜单
 */

public class MainTabLayout extends RelativeLayout {
    private SystemInitObject.Icon icon; //图片
    private ImageView img; //图标图片
    private TextView name; //名称字体
    private TextView size; //购物车数量
    private View status; //消息状态

    public MainTabLayout(Context context) {
        super(context);
    }

    public MainTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(String str, int tag) {
        if (MyApplication.systemInit != null) {
            // The tag doubles as the list index, so the server list needs an entry for every tag
            // in use.
            icon = MyApplication.systemInit.getBottomIcon().get(tag);
        } else {
            icon = getIcon(tag);
        }
        // Children are looked up here, not in the constructors, so they must already be attached,
        // for example from XML, before setValue is called.
        img = (ImageView) findViewById(R.id.main_table_img);
        name = (TextView) findViewById(R.id.main_table_name);
        size = (TextView) findViewById(R.id.main_table_size);
        status = findViewById(R.id.main_table_status);
        name.setText(str);
        setTag(tag);

        setIconSelect(false);
    }

    private SystemInitObject.Icon getIcon(int tag) {
        SystemInitObject.Icon item = new SystemInitObject.Icon();
        item.setDefault(true);
        // Tags 0 to 4 get local icon pairs. Any other tag returns an Icon marked default with its
        // paths left unset.
        switch (tag) {
            case 0:
                // 首页
                item.setDefaultPath(R.mipmap.tabbar_home_normal);
                item.setDefaultPathClicked(R.mipmap.tabbar_home_selected);
                break;
            case 1:
                // 社区
                item.setDefaultPath(R.mipmap.tabbar_community_normal);
                item.setDefaultPathClicked(R.mipmap.tabbar_community_selected);
                break;
            case 2:
                // 购物车
                item.setDefaultPath(R.mipmap.tabbar_cart_normal);
                item.setDefaultPathClicked(R.mipmap.tabbar_cart_selected);
                break;
            case 3:
                // 我的账户
                item.setDefaultPath(R.mipmap.tabbar_account_normal);
                item.setDefaultPathClicked(R.mipmap.tabbar_account_selected);
                break;
            case 4:
                // 商店
                item.setDefaultPath(R.mipmap.tabbar_store_normal);
                item.setDefaultPathClicked(R.mipmap.tabbar_store_selected);
                break;
        }

        return item;
    }

    /**
     * 显示转态
     *
     * @param isShow
     */
    public void showStatus(boolean isShow) {
        if (isShow) {
            status.setVisibility(VISIBLE);
        } else {
            status.setVisibility(GONE);
        }
    }

    /**
     * 显示购物车数量
     */
    public void showSize(int s) {
        // Makes the badge visible on every call, including a count of 0.
        size.setVisibility(MainTabLayout.VISIBLE);
        size.setText(String.valueOf(s));
    }

    /**
     * 是否选择
     *
     * @param select
     */
    public void setIconSelect(boolean select) {
        int iconId = icon.getDefaultPath();
        if (select)
            iconId = icon.getDefaultPathClicked();
        // The local resource is drawn first. For server icons, the downloaded image then replaces
        // it.
        img.setImageResource(iconId);

        if (!icon.isDefault()) { //服务器下载
            String url = icon.getPath();
            if (select)
                url = icon.getPathClicked();
            // Disk and memory caching let repeated select toggles reuse the downloaded images.
            // RGB_565 drops alpha to use two bytes per pixel.
            DisplayImageOptions display = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .considerExifParams(false)
                    .build();

            ImageLoader.getInstance().displayImage(url, img, display);
        }
    }

    /**
     * Returns the tag from setValue as text, for example tag 2 gives "2". Calling it before
     * setValue throws, because the tag is still null.
     */
    public String getString() {
        return this.getTag().toString();
    }
}
