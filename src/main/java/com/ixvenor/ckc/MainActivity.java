/*
 * Hosts the home screen and its bottom tab bar. onCreate reads the error flag and adds the home
 * fragment; the views and data hooks then find the five tabs and wire them to one TableUtils
 * listener, which switches on the tag each tab carries. The home and account fragments share
 * R.id.main_content: home is only hidden while account shows. A login started from the account tab
 * comes back through onActivityResult, which replays the tab click.
 */
package com.ixvenor.ckc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ixvenor.account.AccountFragment;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.customview.MainTabLayout;
import com.ixvenor.product.ShoppingBagActivity;
import com.ixvenor.store.StoreListActivity;
import com.ixvenor.user.LoginActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TableUtils;

/**
 * 主页面: the bottom bar of five tabs (0 home, 1 community, 2 bag, 3 account, 4 store). Home and
 * account are fragments shown here; community, bag and store open their own screens, and the
 * account tab asks for a login first when nobody is signed in.
 */
public class MainActivity extends BaseActivity {
    /**
     * Set by SplashActivity when the system info could not be loaded; MainFragment then shows its
     * error layout (when nothing is cached) instead of loading.
     */
    public boolean isErr = false;
    public TableUtils tableUtils;
    /**
     * 底部菜单栏
     */
    public View bottom;
    private MainTabLayout home, community, bag, account, store;
    private MainFragment mainFragment;
    private AccountFragment accountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before MainFragment is added, so the flag is already set when that fragment checks
        // it.
        isErr = getIntent().getBooleanExtra("isErr", false);
        setContentView(R.layout.activity_main);
        mainFragment = new MainFragment();
        // Added once here and only hidden or shown afterwards, so the home fragment keeps its
        // state while the account tab is open.
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, mainFragment).commit();
    }

    @Override
    protected void initViews() {
        super.initViews();
        bottom = findViewById(R.id.main_bottom);
        home = (MainTabLayout) findViewById(R.id.main_tab_home);
        community = (MainTabLayout) findViewById(R.id.main_tab_community);
        bag = (MainTabLayout) findViewById(R.id.main_tab_bag);
        account = (MainTabLayout) findViewById(R.id.main_tab_account);
        store = (MainTabLayout) findViewById(R.id.main_tab_store);
    }

    /**
     * Builds the tabs from MyApplication.systemInit (bundled icons while there is none). Runs
     * again when MainFragment reloads the system info; the home tab is then the selected one.
     */
    @Override
    protected void initData() {
        super.initData();
        tableUtils = new TableUtils();
        // The number given with each tab is the value the click listener switches on, so these
        // indexes and the cases below must stay in step.
        tableUtils.add(home, getString(R.string.main_tab_home), 0)
                .add(community, getString(R.string.main_tab_community), 1)
                .add(bag, getString(R.string.main_tab_bag), 2)
                .add(account, getString(R.string.main_tab_account), 3)
                .add(store, getString(R.string.main_tab_store), 4);
        tableUtils.setOnClickListener(tableUtils.new OnClickListener() {
            @Override
            public void onClick(View v) {
                StartUtil start = new StartUtil(MainActivity.this);
                switch ((int) v.getTag()) {
                    case 0:
                        setMain();
                        break;
                    case 1:
                        start.startForActivity(com.ixvenor.bbs.MainActivity.class);
                        break;
                    case 2:
                        start.setRequest(CkRequest.BAG);
                        start.startForActivity(ShoppingBagActivity.class);
                        break;
                    case 3:
                        if (MyApplication.loginStatus) {
                            // Only this branch calls the inherited onClick; the other tabs either
                            // open a separate screen or go home through setMain.
                            super.onClick(v);
                            showAccount();
                        } else {
                            // Without a login, the login screen opens with request LOGIN;
                            // onActivityResult watches for that code and clicks this tab again.
                            start.setLoginBack();
                            start.setRequest(CkRequest.LOGIN);
                            start.startForActivity(LoginActivity.class);
                        }
                        break;
                    case 4:
                        start.startForActivity(StoreListActivity.class);
                        break;
                }
            }
        });
        // Each run of initData builds a fresh TableUtils and starts on the home tab.
        tableUtils.setMain();
    }

    /**
     * 回到首页
     */
    public void setMain() {
        tableUtils.setMain();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The account fragment is removed rather than hidden, so the next account tab click always
        // builds a new one through showAccount.
        if (accountFragment != null) {
            transaction.remove(accountFragment);
            accountFragment = null;
        }
        transaction.show(mainFragment).commit();
    }

    /**
     * Shows a new account fragment, so it reads the user signed in now.
     */
    private void showAccount() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Any earlier account fragment is removed in the same transaction, so at most one sits in
        // main_content beside the hidden home fragment.
        if (accountFragment != null) transaction.remove(accountFragment);
        accountFragment = new AccountFragment();
        transaction.hide(mainFragment).add(R.id.main_content, accountFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CkRequest.LOGIN && resultCode == RESULT_OK && MyApplication.loginStatus) {
            // Replays the tab click now that loginStatus is true, which takes the logged-in branch
            // and shows the account fragment; any other result leaves the current tab alone.
            account.performClick();
        }
    }

    /**
     * 每次回到主页面时刷新购物袋数量, as BaseActivity does for the bar.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tableUtils.showSize();
    }
}
