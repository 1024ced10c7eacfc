/*
 * Shows a two-column menu screen, filled either with the root menu fetched from the server or with
 * the left and right sub-lists of a MenuObject passed in the launching intent. Each entry becomes
 * a TextView tagged with its menu object. Tapping an entry logs an analytics event, then either
 * opens the product list or opens this same activity again for the tapped menu. When a menu is
 * shown, a row of up to four tab buttons is built from the application's stored menu values, and
 * it is visible only when isRoot is false. These tabs switch menus in place, and the menu and
 * check fields track the current menu and its disabled tab.
 */
package com.ixvenor.ckc;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.ixvenor.constant.Constant;
import com.ixvenor.entity.MenuObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SortActivity extends BaseActivity {
    private LinearLayout left;
    private LinearLayout right;
    private RelativeLayout table;
    private ImageView menu_root;
    private LinearLayout menu_layout;
    /**
     * Menu whose sub-lists are on screen; it stays null on a root screen filled from the server,
     * and tab clicks replace it.
     */
    private MenuObject menu;
    /**
     * Tab button that is disabled because it matches the current menu; holds null until a tab
     * matches.
     */
    private Button check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = findViewById(R.id.sort_actionbar);
        left = findViewById(R.id.sort_left);
        right = findViewById(R.id.sort_right);
        table = findViewById(R.id.sort_table);
        menu_root = findViewById(R.id.sort_menu);
        menu_layout = findViewById(R.id.sort_menu_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        // isRoot defaults to false. There are three cases: isRoot with no menu loads the root list
        // from the server, isRoot with a menu shows that menu with the tab row hidden, and isRoot
        // false shows the menu with the tab row visible.
        boolean isRoot = getIntent().getBooleanExtra("isRoot", false);
        menu = (MenuObject) getIntent().getSerializableExtra(Constant.OBJECT);
        if (isRoot && menu == null)
            showRoot();
        else {
            if (!isRoot)
                table.setVisibility(View.VISIBLE);
            showMenu();
        }
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        menu_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uStr = getString(R.string.menu_all);
                // Event value is the label alone, or the label, a comma and the user id when
                // logged in, for example "Shoes,1234".
                if (MyApplication.loginStatus) uStr += "," + MyApplication.getStoredUser().getUserId();
                MobclickAgent.onEvent(SortActivity.this, "menu_click_id", uStr);
                StartUtil start = new StartUtil(SortActivity.this);
                // Opens a fresh root screen with no menu object, so its initData takes the
                // server-loading branch.
                start.putExtra("isRoot", true);
                start.startForActivity(SortActivity.class);
            }
        });
    }

    private void showMenu() {
        bar.setTitle(menu.getName());
        // setTableView runs while menu is set, because it compares each tab's name with
        // menu.getName() to pick the disabled tab.
        setTableView();
        showLeft(menu.getSubLeft());
        showRight(menu.getSubRight());
    }

    private void showRoot() {
        bar.setTitle(getString(R.string.menu_all));
        // The root screen hides the tab row and, since only showLeft is called below, leaves the
        // right column empty.
        table.setVisibility(View.GONE);
        getRootMenu();
    }

    //获取跟菜单
    private void getRootMenu() {
        HttpUtils.get(HttpPath.rootMenu, new MyCallback(SortActivity.this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // The response is read through portal after super.onSuccess runs; a failed result
                // only shows its message as a toast.
                if (!portal.isOK())
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                else {
                    List<Serializable> list = new ArrayList<>();
                    for (int i = 0; i < portal.getResultArray().length(); i++) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<MenuObject>() {
                        }.getType();
                        MenuObject bean = null;
                        try {
                            // Each array element is serialized back to a string and parsed by Gson
                            // into a MenuObject; if getJSONObject throws, bean stays null.
                            bean = gson.fromJson(portal.getResultArray().getJSONObject(i).toString(), type);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A null bean is still added, and addView turns it into an entry with
                        // empty text in black.
                        list.add(bean);
                    }
                    showLeft(list);
                }
            }
        });
    }

    //初始化左侧显示
    private void showLeft(List list) {
        // Clearing first makes repeated calls from tab switches replace the column rather than
        // append to it.
        left.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            addView(left, list.get(i));
        }
    }

    //初始化右侧显示
    private void showRight(List list) {
        right.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            addView(right, list.get(i));
        }
    }

    //添加布局
    private void addView(LinearLayout bar, Object object) {
        // Inflated with attachToRoot false so layout params come from the parent; the view is
        // added at the end of this method.
        TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.sort_textview, bar, false);
        view.setTag(object);
        String name = "";
        // Fallback used when the object is neither MenuObject nor MenuObject.menuItem;
        // Color.parseColor expects a form such as "#RRGGBB".
        String color = "#000000";
        if (object instanceof MenuObject) {
            MenuObject menuObject = (MenuObject) object;
            name = menuObject.getName();
            color = menuObject.getColor();
        }
        if (object instanceof MenuObject.menuItem) {
            MenuObject.menuItem menuItem = (MenuObject.menuItem) object;
            name = menuItem.getName();
            color = menuItem.getColor();
        }
        view.setText(name);
        view.setTextColor(Color.parseColor(color));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set above identifies which entry was tapped, so one listener shape
                // serves both object types.
                Object object = v.getTag();
                StartUtil start = new StartUtil(SortActivity.this);
                if (object instanceof MenuObject) {
                    MenuObject menu = (MenuObject) object;
                    String uStr = menu.getName();
                    if (MyApplication.loginStatus) uStr += "," + MyApplication.getStoredUser().getUserId();
                    MobclickAgent.onEvent(SortActivity.this, "menu_click_id", uStr);
                    if (TextUtil.isString(menu.getUrl())) {
                        // A menu with a URL leads to the product list only when the URL contains
                        // "goods"; any other URL opens nothing.
                        if (menu.getUrl().contains("goods")) {
                            start.setSerializable(menu);
                            start.startForActivity(ProductListActivity.class);
                        }
                    } else {
                        // A menu without a URL opens a nested SortActivity with isRoot true, so
                        // its tab row stays hidden and its columns show that menu's sub-lists.
                        start.putExtra("isRoot", true);
                        start.setSerializable(menu);
                        start.startForActivity(SortActivity.class);
                    }
                }
                // Sub-items always go straight to the product list, carrying the item itself.
                if (object instanceof MenuObject.menuItem) {
                    MenuObject.menuItem item = (MenuObject.menuItem) object;
                    String uStr = item.getName();
                    if (MyApplication.loginStatus) uStr += "," + MyApplication.getStoredUser().getUserId();
                    MobclickAgent.onEvent(SortActivity.this, "menu_click_id", uStr);
                    start.setSerializable(item);
                    start.startForActivity(ProductListActivity.class);
                }
            }
        });
        bar.addView(view);
    }

    //初始化中心view
    private void setTableView() {
        // Caps the tab row at four: six stored menus give four buttons, two give two.
        int max = MyApplication.menuValues.size() > 4 ? 4 : MyApplication.menuValues.size();
        for (int i = 0; i < max; i++) {
            MenuObject object = MyApplication.menuValues.get(i);
            Button button = (Button) LayoutInflater.from(SortActivity.this).inflate(R.layout.main_menu_button, menu_layout, false);
            button.setText(object.getName());
            button.setTag(object);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces the screen's current menu with the tapped tab, so the title and
                    // columns below follow it.
                    menu = (MenuObject) v.getTag();
                    String uStr = menu.getName();
                    if (MyApplication.loginStatus) uStr += "," + MyApplication.getStoredUser().getUserId();
                    MobclickAgent.onEvent(SortActivity.this, "menu_click_id", uStr);
                    if (TextUtil.isString(menu.getUrl())) {
                        if (menu.getUrl().contains("goods")) {
                            StartUtil start = new StartUtil(SortActivity.this);
                            start.setSerializable(menu);
                            start.startForActivity(ProductListActivity.class);
                        }
                    } else {
                        // Re-enable the old tab, if the screen's menu was one, before check is
                        // reassigned; the other order would re-enable the tab just clicked. The
                        // menu field is also replaced, so later clicks compare against this tab.
                        if (check != null)
                            check.setEnabled(true);
                        v.setEnabled(false);
                        check = (Button) v;
                        // The title and both columns are refreshed in place instead of starting a
                        // new activity.
                        bar.setTitle(menu.getName());
                        showLeft(menu.getSubLeft());
                        showRight(menu.getSubRight());
                    }
                }
            });
            // The tab is matched by name; each matching tab is disabled, but check keeps only the
            // last one added.
            if (object.getName().equals(menu.getName())) {
                button.setEnabled(false);
                check = button;
            }
            menu_layout.addView(button);
        }
    }

}
