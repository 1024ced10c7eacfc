/*
 * Holds the state every screen shares, in static fields set up when the process starts. onCreate
 * opens the preferences, works out a device id and restores the stored user and login flag. It
 * then clears the per-run caches and rebuilds systemInit and the home lists from what was stored
 * last, before setting up the share, WeChat and image loader libraries. Other screens write new
 * server data into shared and call setSystemInit or setMergeValues to reload it. The filter
 * methods keep a header-to-options selection for the product list, matching options by name in
 * filters and by id in categoryFilters.
 */
package com.ixvenor.ckc;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvenor.bbs.entity.BBSImageObject;
import com.ixvenor.constant.Constant;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.AreaObject;
import com.ixvenor.entity.BannerObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.MarketingObject;
import com.ixvenor.entity.MenuObject;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.entity.PdtListObject;
import com.ixvenor.entity.SystemInitObject;
import com.ixvenor.entity.UserObject;
import com.ixvenor.utils.TextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.xiaoneng.coreapi.ChatParamsBody;

/**
 * The app's state, shared by every screen: the stored user and login state, the cached server
 * data the home screen shows, and the product-list filter selection. Everything stored lives in
 * {@link #shared} under the Constant keys.
 */
public class MyApplication extends Application {
    /**
     * 微信 AppID (placeholder, like the chat setting id in BaseActivity).
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Opened in onCreate. Every static reader and writer here relies on it, so none of them can
     * run before the application has been created.
     */
    public static SharedPreferences shared;
    /**
     * True while a user with a userId and a token is stored; recomputed by setUser.
     */
    public static boolean loginStatus = false;
    public static DisplayMetrics dm;
    public static String DEVICE_ID;
    public static UMShareAPI umApi;
    public static IWXAPI wx_api;
    /**
     * 客服聊天参数; the goods fields are set when a product page opens the chat.
     */
    public static ChatParamsBody chatParams = new ChatParamsBody();
    /**
     * 发帖中的图片 (null until a post is started).
     */
    public static List<BBSImageObject> tagObjectList;
    /**
     * 地区 cache (null until first fetched).
     */
    public static AreaObject areas;
    /**
     * 营销信息 (null until fetched, once per run).
     */
    public static MarketingObject marketing;
    /**
     * 开机系统信息 (null until stored).
     */
    public static SystemInitObject systemInit;
    /**
     * 首页列表; refilled in place by setMergeValues, never replaced.
     */
    public static final List<MainRecycler> mergeValues = new ArrayList<>();
    /**
     * 首页菜单; refilled in place by setMergeValues, never replaced.
     */
    public static final List<MenuObject> menuValues = new ArrayList<>();
    /**
     * 已选筛选项: header name to option strings.
     */
    public static Map<String, List<String>> filters = new LinkedHashMap<>();
    /**
     * 已选分类: header name to options.
     */
    public static Map<String, List<PdtListObject.CategoryFilters.Option>> categoryFilters = new LinkedHashMap<>();

    private static UserObject user = new UserObject();
    private static HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        shared = getSharedPreferences(Constant.SHARED, Context.MODE_PRIVATE);
        dm = getResources().getDisplayMetrics();
        DEVICE_ID = deviceId();

        // Gson parses an empty or missing entry to null, so a new UserObject is used instead and
        // getStoredUser never returns null.
        user = new Gson().fromJson(shared.getString(Constant.USER, ""), UserObject.class);
        if (user == null) user = new UserObject();
        loginStatus = isLogin(user);

        // A new run starts without the per-run caches.
        chatParams = new ChatParamsBody();
        tagObjectList = null;
        areas = null;
        marketing = null;
        initFilters();
        // Both read only from shared, so the home screen can show the last stored data before any
        // request finishes.
        setSystemInit();
        setMergeValues();

        umApi = UMShareAPI.get(this);
        // registerApp runs right after creation, so wx_api is ready before WXPayEntryActivity
        // passes it an intent.
        wx_api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        wx_api.registerApp(WX_APP_ID);

        // Every image shown through ImageLoader is cached in memory and on disk, unless a call
        // passes its own options.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());
    }

    /**
     * ANDROID_ID, or a random id stored on first use where there is none.
     */
    private String deviceId() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID comes first. Only when TextUtil.isString rejects it is a random UUID made,
        // once, and kept under "deviceId", so later runs return the same id.
        if (TextUtil.isString(id)) return id;
        id = shared.getString("deviceId", "");
        if (!TextUtil.isString(id)) {
            id = UUID.randomUUID().toString();
            shared.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    private static boolean isLogin(UserObject user) {
        // Both userId and token must pass TextUtil.isString; a user with a userId but no token
        // counts as logged out.
        return TextUtil.isString(user.getUserId()) && TextUtil.isString(user.getToken());
    }

    /**
     * The stored user; an empty one when nobody is signed in. Never null.
     */
    public static UserObject getStoredUser() {
        return user;
    }

    /**
     * Stores the user and recomputes loginStatus. Logging out is setUser with userId and token
     * set to "".
     */
    public static void setUser(UserObject value) {
        // The field, the stored JSON and loginStatus change together, so the next onCreate
        // restores the same user and the same login state.
        user = value;
        shared.edit().putString(Constant.USER, new Gson().toJson(value)).apply();
        loginStatus = isLogin(value);
    }

    /**
     * Reads the stored system info (Constant.SYSTEM) into systemInit.
     */
    public static void setSystemInit() {
        // Each call replaces systemInit with what shared holds now, so a reader sees the last
        // stored copy, or null when nothing has been stored yet.
        systemInit = new Gson().fromJson(shared.getString(Constant.SYSTEM, ""), SystemInitObject.class);
    }

    /**
     * Refills mergeValues from the stored navigation merge (Constant.MERGE) and menuValues from
     * the stored main menu (Constant.MENU). The merge is {"rows":[{"type":name,"value":{...}}]}:
     * "blank" 200, "banner" 201 (BannerObject), "recommend" 202,
     * "navigation" 204, "title" 205, "magazine" 209 and "goodsGroup" 228 (NavigationObject).
     * Rows of other types are left out.
     */
    public static void setMergeValues() {
        Gson gson = new Gson();
        mergeValues.clear();
        String merge = shared.getString(Constant.MERGE, "");
        if (TextUtil.isString(merge)) {
            try {
                JSONArray rows = new JSONObject(merge).getJSONArray("rows");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    String type = row.getString("type");
                    // A row without a value parses from {}, which gives an object with default
                    // fields rather than null.
                    String value = row.has("value") ? row.get("value").toString() : "{}";
                    MainRecycler recycler = new MainRecycler();
                    // Blank rows carry no value, so only their type is set; banner rows parse as
                    // BannerObject, and all other rows go through navigationType.
                    if (type.equals("blank")) {
                        recycler.setType(Recycler.BLANK);
                    } else if (type.equals("banner")) {
                        recycler.setType(Recycler.BANNER);
                        recycler.setValue(gson.fromJson(value, BannerObject.class));
                    } else {
                        int t = navigationType(type);
                        // A row with an unknown type name is skipped, so the list can be shorter
                        // than rows; for example, the types blank, video and title give two
                        // entries.
                        if (t == 0) continue;
                        recycler.setType(t);
                        recycler.setValue(gson.fromJson(value, NavigationObject.class));
                    }
                    mergeValues.add(recycler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        menuValues.clear();
        String menu = shared.getString(Constant.MENU, "");
        if (TextUtil.isString(menu)) {
            // TypeToken keeps the element type, so Gson builds MenuObject items rather than
            // generic maps.
            Type type = new TypeToken<List<MenuObject>>() {
            }.getType();
            List<MenuObject> list = gson.fromJson(menu, type);
            // A stored null parses to a null list, which leaves menuValues empty.
            if (list != null) menuValues.addAll(list);
        }
    }

    /**
     * Row type of a merge row holding a NavigationObject; 0 for an unknown name.
     */
    private static int navigationType(String name) {
        switch (name) {
            case "recommend":
                return Recycler.RECOMMEND;
            case "navigation":
                return Recycler.NAVIGATION;
            case "title":
                return Recycler.NAVIGATIONTITLE;
            case "magazine":
                return Recycler.MAGAZINE;
            case "goodsGroup":
                return Recycler.GOODSLIST;
            default:
                return 0;
        }
    }

    /**
     * One video cache proxy for the whole app.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        // Created on the first call and reused after that; using the application context keeps the
        // proxy from holding on to the calling activity.
        if (proxy == null) proxy = new HttpProxyCacheServer(context.getApplicationContext());
        return proxy;
    }

    /**
     * Clears the filter selection.
     */
    public static void initFilters() {
        // New maps are installed rather than cleared, so a reference to filters or categoryFilters
        // taken before this call still holds the old selection.
        filters = new LinkedHashMap<>();
        categoryFilters = new LinkedHashMap<>();
    }

    /**
     * Selects a filter option (an option row: name = option, upName = header).
     */
    public static void setFiltersItem(PdtListObject.Filter item) {
        // Options are grouped under their header's name, and the list is created on first use; for
        // example, selecting Red and then Blue under Color gives {Color=[Red, Blue]}.
        List<String> list = filters.get(item.getUpName());
        if (list == null) {
            list = new ArrayList<>();
            filters.put(item.getUpName(), list);
        }
        // A name that is already present is not added twice.
        if (!list.contains(item.getName())) list.add(item.getName());
    }

    /**
     * Selects a category option (an option row: option, upName = header).
     */
    public static void setFiltersItem(PdtListObject.CategoryFilters item) {
        // Category options are deduplicated by id through containsFilterItem, not by equals, so
        // two Option objects with the same id count as one.
        if (containsFilterItem(item)) return;
        List<PdtListObject.CategoryFilters.Option> list = categoryFilters.get(item.getUpName());
        if (list == null) {
            list = new ArrayList<>();
            categoryFilters.put(item.getUpName(), list);
        }
        list.add(item.getOption());
    }

    /**
     * Unselects a filter option; a header left with none is dropped.
     */
    public static void removeFiltersItem(PdtListObject.Filter item) {
        List<String> list = filters.get(item.getUpName());
        if (list == null) return;
        list.remove(item.getName());
        // Dropping an emptied header keeps containsItem true only while that header has at least
        // one option; removing Red from {Color=[Red]} leaves the map empty.
        if (list.isEmpty()) filters.remove(item.getUpName());
    }

    /**
     * Unselects a category option (matched by id); a header left with none is dropped.
     */
    public static void removeFiltersItem(PdtListObject.CategoryFilters item) {
        List<PdtListObject.CategoryFilters.Option> list = categoryFilters.get(item.getUpName());
        if (list == null) return;
        // Walking backwards lets remove(i) run without skipping the element that shifts into its
        // place, so every option with the matching id is removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getId() == item.getOption().getId()) list.remove(i);
        }
        if (list.isEmpty()) categoryFilters.remove(item.getUpName());
    }

    /**
     * Whether this option row is selected.
     */
    public static boolean containsFilterItem(PdtListObject.Filter item) {
        List<String> list = filters.get(item.getUpName());
        return list != null && list.contains(item.getName());
    }

    /**
     * Whether this option row is selected (matched by option id).
     */
    public static boolean containsFilterItem(PdtListObject.CategoryFilters item) {
        List<PdtListObject.CategoryFilters.Option> list = categoryFilters.get(item.getUpName());
        if (list == null) return false;
        for (PdtListObject.CategoryFilters.Option option : list) {
            if (option.getId() == item.getOption().getId()) return true;
        }
        return false;
    }

    /**
     * Whether any option under this header is selected.
     */
    public static boolean containsItem(PdtListObject.Filter header) {
        // A header is looked up by its own name, which must equal the upName its option rows use
        // as the key.
        return filters.containsKey(header.getName());
    }

    /**
     * Whether any option under this header is selected.
     */
    public static boolean containsItem(PdtListObject.CategoryFilters header) {
        return categoryFilters.containsKey(header.getName());
    }

    /**
     * Clears every option under this header.
     */
    public static void removeFilterForType(PdtListObject.Filter header) {
        filters.remove(header.getName());
    }

    /**
     * Clears every option under this header.
     */
    public static void removeFilterForType(PdtListObject.CategoryFilters header) {
        categoryFilters.remove(header.getName());
    }
}
