/*
 * Shows a BBS member's profile: avatar, name, share and follower counts, a follow toggle, and two
 * tabs of their shares. initData decides whose profile this is. If no user was passed in, or the
 * passed member id equals the stored user's id, it is the own profile, so the edit button is shown
 * and the other-info row is hidden. getUserInfo fetches the profile for userId, replaces userInfo
 * with the server's copy, fills the header and rebuilds the pager. onActivityResult repeats that
 * fetch whenever the stored user is valid. All navigation goes through actStart, so every child
 * activity is started for a result with request code CkRequest.BBSUSER.
 */
package com.ixvenor.bbs;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.model.Response;
import com.ixvenor.bbs.adapter.BBSListViewAdapter;
import com.ixvenor.bbs.entity.MenuUserObject;
import com.ixvenor.bbs.entity.UserInfoObject;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.user.LoginQuickActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.widget.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 介绍:BBS个人全部分享 已分享 我的粉丝 我的关注
 */
public class BBSCommunityActivity extends BaseActivity {
    private CircleImageView circleImageView;
    private TextView userName, selectShareNumber, followersNumber, followNumber, allShareNumber;
    private LinearLayout all_share, select_share, followers, follow, other_info;
    private TextView mEditButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CheckBox setFollower;
    /**
     * Starts as the intent extra, which may be null. After each successful getUserInfo it is
     * replaced by the parsed server result, which the follow toggle and the tabs then read.
     */
    private UserInfoObject userInfo;
    /**
     * The member whose profile is fetched; it is set once in initData.
     */
    private String userId;
    private TextView look_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_community);

    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.community_set_action_bar);
        circleImageView = (CircleImageView) findViewById(R.id.user_head_portrait);
        userName = (TextView) findViewById(R.id.user_name);
        all_share = (LinearLayout) findViewById(R.id.share_number);
        select_share = (LinearLayout) findViewById(R.id.select_number);
        followers = (LinearLayout) findViewById(R.id.followers_number);
        follow = (LinearLayout) findViewById(R.id.follow_number);
        allShareNumber = (TextView) findViewById(R.id.all_share_number);
        selectShareNumber = (TextView) findViewById(R.id.select_share_number);
        followersNumber = (TextView) findViewById(R.id.followers_number_children);
        followNumber = (TextView) findViewById(R.id.follow_number_children);
        mEditButton = (TextView) findViewById(R.id.edit_info);
        tabLayout = (TabLayout) findViewById(R.id.my_community_tab);
        viewPager = (ViewPager) findViewById(R.id.my_community_viewpager);
        other_info = (LinearLayout) findViewById(R.id.other_info);
        setFollower = (CheckBox) findViewById(R.id.set_follow);
        look_info = (TextView) findViewById(R.id.look_info);
    }

    @Override
    protected void initData() {
        super.initData();
        userInfo = (UserInfoObject) getIntent().getSerializableExtra(Constant.OBJECT);
        if (userInfo == null || userInfo.getMemberId().equals(MyApplication.getStoredUser().getUserId())) {
            other_info.setVisibility(View.GONE);
            mEditButton.setVisibility(View.VISIBLE);
            userId = MyApplication.getStoredUser().getUserId();
            // With no valid login, the login screen opens instead of the fetch. When that screen
            // returns, onActivityResult fetches if the user is now valid.
            if (MyApplication.getStoredUser().isValid()) {
                getUserInfo();
            } else {
                actStart(LoginQuickActivity.class);
            }

        } else {
            other_info.setVisibility(View.VISIBLE);
            mEditButton.setVisibility(View.GONE);
            userId = userInfo.getMemberId();
            getUserInfo();

        }
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        bar.setOnSearchClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag variant of actStart is used here; no type or object is passed.
                actStart(MainActivity.class, true);
            }
        });
        all_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        select_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        followers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If userInfo is still null, actStart adds neither the type nor the object,
                // because both must be non-null.
                actStart(FollowersActivity.class, "follower", userInfo);
            }
        });

        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actStart(FollowersActivity.class, "followerList", userInfo);
            }
        });

        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actStart(LoginQuickActivity.class);
            }
        });

        setFollower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The CheckBox has already toggled itself on click, so this flips it back. The
                // shown state changes only when the server answers in follower(), and it stays
                // unchanged when checkUser returns false.
                setFollower.setChecked(!setFollower.isChecked());
                if (checkUser()) {
                    follower();
                }
            }
        });

        look_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                actStart(LoginQuickActivity.class, "look", userInfo);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for any returning child, whatever the requestCode or resultCode.
        if (MyApplication.getStoredUser().isValid()) {
            getUserInfo();
        } else {
            new StartUtil(this).setResult();        //设置父页面的result
        }
    }

    private void InitViewPager() {
        // Two tabs share the same userId and isEncrypt value: "approving" backs the all-shares tab
        // and "approved" backs the selected-shares tab. Each successful fetch builds a new adapter
        // that replaces the previous one.
        List<MenuUserObject> titleList = new ArrayList<>();
        MenuUserObject m1 = new MenuUserObject();
        m1.setTitle(getString(R.string.all_share));
        m1.setUserId(userId);
        m1.setType("approving");
        m1.setIsEncrypt(userInfo.getIsEncrypt());
        titleList.add(m1);
        MenuUserObject m2 = new MenuUserObject();
        m2.setTitle(getString(R.string.select_share));
        m2.setUserId(userId);
        m2.setType("approved");
        m2.setIsEncrypt(userInfo.getIsEncrypt());
        titleList.add(m2);
        BBSListViewAdapter adapter = new BBSListViewAdapter(this, titleList);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Posting defers the indicator change until after work already queued on the view. Any
        // reflection failure is printed and the default indicator stays.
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
    }

    /**
     * 设置利用反射设置TabLayout下划线的长度
     *
     * @param tabs 要设置的TablayOut
     * @throws Exception 抛出异常
     */
    private void setIndicator(TabLayout tabs) throws Exception {
        //拿到tabLayout的mTabStrip属性
        Field tabStrip = tabs.getClass().getDeclaredField("mTabStrip");
        // mTabStrip is a private field of the support TabLayout. If the field is absent,
        // getDeclaredField throws NoSuchFieldException, which the posted runnable catches.
        tabStrip.setAccessible(true);
        LinearLayout llTab = (LinearLayout) tabStrip.get(tabs);
        // 16dp is converted to pixels with the system display metrics and truncated. For example,
        // at density 3.0 this gives 48 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, Resources.getSystem().getDisplayMetrics());
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 splits the strip equally among the tabs. The 16dp left and
            // right margins then shrink each tab, and the underline below it, by 32dp in total.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }

    }

    /**
     * 关注取消关注 后台返回值
     * isFocus   是否关注
     */
    private void follower() {
        // Only memberId is sent. A JSONException from put is printed, and the request is still
        // sent.
        JSONObject params = new JSONObject();
        try {
            params.put("memberId", userInfo.getMemberId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String path = HttpPath.focusUser;
        // The endpoint follows the cached follow state: a member already followed gets
        // cancelFocus, and anyone else gets focusUser.
        if (userInfo.isFollower()) {
            path = HttpPath.cancelFocus;
        }
        HttpUtils.post(path, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (portal.isOK()) {
                    JSONObject resultObject = portal.getResultObject();
                    try {
                        // The new state comes from the server's isFocus, not from the toggle, and
                        // the checkbox and its label follow it. If isFocus is missing, the
                        // exception is printed and nothing changes.
                        boolean isFollower = resultObject.getBoolean("isFocus");
                        userInfo.setFollower(isFollower);
                        setFollower.setChecked(isFollower);
                        if (isFollower) {
                            setFollower.setText(getString(R.string.always_follow));
                        } else {
                            setFollower.setText(getString(R.string.add_follow));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void getUserInfo() {
        String path = HttpPath.getUserInfo(userId);
        HttpUtils.get(path, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    Gson gson = new Gson();
                    String userResult = null;
                    try {
                        // The "user" object is turned back into a JSON string so that Gson can
                        // parse it into a new UserInfoObject, which replaces the intent's object.
                        userResult = portal.getResultObject().get("user").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    userInfo = gson.fromJson(userResult, UserInfoObject.class);
                    // The header is filled before the pager is built, and InitViewPager reads
                    // isEncrypt from this freshly parsed object.
                    setUserInfoView();
                    InitViewPager();
                }
            }
        });
    }

    private void setUserInfoView() {

        // With no head URL, no load is started and the image view keeps whatever it already shows.
        if (userInfo.getHeadUrl() != null) {
            ImageLoader.getInstance().displayImage(userInfo.getHeadUrl(), circleImageView);
        }
        userName.setText(userInfo.getUserName());
        allShareNumber.setText(userInfo.getAllShares());
        selectShareNumber.setText(userInfo.getPickShares());
        followersNumber.setText(userInfo.getFollowers());
        followNumber.setText(userInfo.getFollows());
        setFollower.setChecked(userInfo.isFollower());
        if (userInfo.isFollower()) {
            setFollower.setText(getString(R.string.always_follow));
        } else {
            setFollower.setText(getString(R.string.add_follow));
        }
    }

    ////////////////////////////////   jump  ////////////////////////////////////////////

    private void actStart(Class c) {
        actStart(c, null, null);
    }

    private void actStart(Class c, boolean isTop) {
        actStart(c, null, null, isTop);
    }

    private void actStart(Class c, String type, Serializable ser) {
        actStart(c, type, ser, false);
    }

    private void actStart(Class c, String type, Serializable ser, boolean isTop) {
        // Every start uses the same request code, so each return reaches onActivityResult. The
        // type and object are added only when both are non-null, and setFlags is applied only when
        // isTop is true.
        StartUtil start = new StartUtil(this);
        start.setRequest(CkRequest.BBSUSER);
        if (type != null && ser != null) {
            start.setSerializable(ser);
            start.putExtra("type", type);
        }
        if (isTop) {
            start.setFlags();
        }
        start.startForActivity(c);
    }
}
