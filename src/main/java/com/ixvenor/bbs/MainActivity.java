/*
 * Builds a forum home screen from two server requests started in initData: one fills a single-row
 * banner list, the other fills a three-button menu bar. Picking a menu rebuilds a tabbed ViewPager
 * of that menu's child sections, and the title texts and the add button follow the selected page.
 * FunctionClick replaces the fields children and adapter on each menu switch, and the page-change
 * listener reads both, so page selection relies on FunctionClick having run after menuRoot
 * succeeds. The add button opens a media picker and passes the chosen files to an editing screen;
 * search and add act only when checkUser passes.
 */
package com.ixvenor.bbs;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.bbs.adapter.BBSListViewAdapter;
import com.ixvenor.bbs.entity.MenuChildObject;
import com.ixvenor.bbs.entity.MenuObject;
import com.ixvenor.bbs.entity.MenusObject;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.SortFunctionBar;
import com.ixvenor.entity.BannerObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.widget.MyToast;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity{

    /* 轮播图 */
    private RecyclerView banner;

    /* 三标签条 */
    private SortFunctionBar functionBar;

    /* cardView */
    private List<MenuChildObject> children;
    /**
     * Recreated on every menu switch and used by the page listener to toggle the add button for
     * the current page.
     */
    private BBSListViewAdapter adapter;
    private TextView name, subtitle;

    /* tab */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private LinearLayout add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_bbs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // bar is not declared in this class, so it is inherited from BaseActivity and only
        // assigned here.
        bar = findViewById(R.id.bbs_main_action_bar);
        banner = findViewById(R.id.bbs_main_banner);
        functionBar = findViewById(R.id.bbs_main_function);
        name = findViewById(R.id.bbs_main_name);
        subtitle = findViewById(R.id.bbs_main_subtitle);
        tabLayout = findViewById(R.id.bbs_main_tab);
        viewPager = findViewById(R.id.bbs_main_viewpager);
        add = findViewById(R.id.bbs_main_add);
    }

    @Override
    protected void initData() {
        super.initData();
        // Both requests are asynchronous and update separate views, so neither depends on which
        // callback arrives first.
        menuRoot();
        bannerList();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        bar.setOnSearchClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUser()) {
                    StartUtil start = new StartUtil(MainActivity.this);
                    start.setFlags();
                    start.startForActivity(BBSCommunityActivity.class);
                }
            }
        });

        //NavigationBar
        functionBar.setOnFirstClick(functionBar.new OnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                FunctionClick((MenuObject) v.getTag());
            }
        });

        functionBar.setOnSecondClick(functionBar.new OnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                FunctionClick((MenuObject) v.getTag());
            }
        });

        functionBar.setOnThirdClick(functionBar.new OnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                FunctionClick((MenuObject) v.getTag());
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position indexes the same children list that was handed to the adapter, so the
                // tab index and the list index always match.
                adapter.showAdd(position, add);
                showTitle(children.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUser()) {
                    startAlbum();
                }
            }
        });
    }

    private void startAlbum() {
        // Allows picking up to nine items in a three-column grid with the camera entry turned off;
        // the video limits are set to Long.MAX_VALUE so no duration or size cap is applied.
        Album.album(this)
                .multipleChoice()
                .requestCode(CkRequest.IMAGE)
                .camera(false)
                .columnCount(3)
                .selectCount(9)
                .cameraVideoQuality(1)
                .cameraVideoLimitDuration(Long.MAX_VALUE)
                .cameraVideoLimitBytes(Long.MAX_VALUE)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        StartUtil startUtil = new StartUtil(MainActivity.this);
                        startUtil.setSerializable(result);
                        // Only the first item's media type decides the target screen: if the first
                        // pick is a video, the whole list goes to TextEditingActivity with type
                        // "video", otherwise to PictureEditingActivity.
                        if (result.get(0).getMediaType() == AlbumFile.TYPE_VIDEO) {
                            startUtil.putExtra("type", "video");
                            startUtil.startActivity(TextEditingActivity.class);
                        } else {
                            startUtil.startActivity(PictureEditingActivity.class);
                        }

                    }
                })
                .onCancel(new Action<String>() {
                    // Cancelling the picker leaves the user on this screen with nothing changed.
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {

                    }
                })
                .start();
    }


    /**
     * 菜单根目录
     */
    private void menuRoot() {
        HttpUtils.get(HttpPath.menuRoot, new MyCallback(this){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // portal is inherited from MyCallback and is read only after super.onSuccess has
                // run; a failed result shows the server message and leaves the menu bar empty.
                if(!portal.isOK()){
                    MyToast.sendToast(MainActivity.this,portal.getMsg());
                }else{
                    Gson gson = new Gson();
                    Type type = new TypeToken<MenusObject>(){}.getType();
                    MenusObject menus = gson.fromJson(portal.getResultObject().toString(),type);

                    functionBar.setArrow(false);
                    // The response must hold at least three menus, because indexes 0 to 2 are read
                    // directly.
                    functionBar.setTags(menus.getMenus().get(0),menus.getMenus().get(1),menus.getMenus().get(2));
                    functionBar.setDefault();
                    // Loads the default menu's sections right away, so tabs appear without the
                    // user clicking a button.
                    FunctionClick((MenuObject) functionBar.getDefaultTag());
                }
            }
        });
    }

    /**
     * 轮播图
     */
    private void bannerList(){
        HttpUtils.get(HttpPath.bbsBanner, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // A failed banner request is ignored silently, unlike menuRoot, which shows a
                // toast.
                if (portal.isOK()) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BannerObject>() {
                    }.getType();

                    BannerObject bObject = gson.fromJson(portal.getResultObject().toString(), type);

                    // The banner data is wrapped in one MainRecycler of type BANNER inside a
                    // one-item list, so RecyclerAdapter renders a single banner row.
                    MainRecycler main = new MainRecycler();
                    main.setType(Recycler.BANNER);
                    main.setValue(bObject);

                    List<MainRecycler> list = new ArrayList<>();
                    list.add(main);

                    LinearLayoutManager manager = new LinearLayoutManager(MainActivity.this);
                    manager.setOrientation(LinearLayoutManager.VERTICAL);
                    banner.setLayoutManager(manager);

                    RecyclerAdapter adapter = new RecyclerAdapter(list);
                    banner.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * 切换菜单，重建子栏目页
     */
    private void FunctionClick(MenuObject menu) {
        // Each child section is stamped with its parent menu's id, so the pages built from it know
        // which menu they belong to.
        children = menu.getChildren();
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setParentId(menu.getId());
        }

        // Old pages are cleared before the new adapter is attached, so sections from the previous
        // menu do not remain.
        viewPager.removeAllViews();
        adapter = new BBSListViewAdapter(this, children);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Deferred with post until the tabs exist; any reflection failure is only printed, leaving
        // the library's default tab layout.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    setIndicator(tabLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Requires at least one child section; an empty list throws here.
        adapter.showAdd(0, add);
        showTitle(children.get(0));
    }

    private void showTitle(MenuChildObject item) {
        name.setText(item.getName());
        subtitle.setText(item.getSubTitle());
    }

    /**
     * 设置自定义落标
     */
    private void setIndicator(TabLayout tabs) throws Exception {
        // Reads TabLayout's private mTabStrip field by reflection; if the field is absent, the
        // exception reaches the caller's catch.
        Field tabStrip = tabs.getClass().getDeclaredField("mTabStrip");
        tabStrip.setAccessible(true);
        LinearLayout llTab = (LinearLayout) tabStrip.get(tabs);
        // Converts 16dp to pixels with the system display metrics; for example, at density 3.0
        // this gives 48 px per side.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Zero width with weight 1 gives every tab an equal share of the strip, and the
            // margins then inset each tab by the same amount on both sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

}
