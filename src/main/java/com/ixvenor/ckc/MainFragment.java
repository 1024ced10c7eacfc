/*
 * Drives the home screen. A request chain loads the main menu, then the merged navigation data,
 * then the cart and, for logged-in users, the marketing data, with each step started from the
 * previous step's success callback. The results are persisted to shared preferences and to static
 * fields on MyApplication, and are rendered as a recycler list plus up to four menu buttons.
 * Pull-to-refresh, the error layout and initData all enter the chain, and the error layout first
 * re-runs system init. Scroll callbacks auto-play the first visible video item and slide the
 * activity's bottom bar in or out, with isAnimRun preventing overlapping animations.
 */
package com.ixvenor.ckc;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.customview.MarketingPopup;
import com.ixvenor.customview.MyRecyclerView;
import com.ixvenor.delegate.NavigationDelegate;
import com.ixvenor.entity.MarketingObject;
import com.ixvenor.entity.MenuObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.AlertClickListener;
import com.ixvenor.listener.MyOnClickListener;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.utils.CartUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyAlert;
import com.ixvenor.widget.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

public class MainFragment extends BaseFragment {

    /**
     * Host activity, set in onCreateView and used by every callback for dialogs, toasts,
     * navigation and the bottom bar.
     */
    private MainActivity context;
    private SwipeRefreshLayout swipe;
    private MyRecyclerView recycler;
    private RecyclerAdapter adapter;
    private LinearLayoutManager manager;
    private ImageView menu_root;
    private TextView service;
    private View service_status;
    private ImageView status;
    private LinearLayout menu_layout;
    private LinearLayout err_layout;
    private LinearLayout status_layout;
    /**
     * True while a bottom-bar slide animation is running, so onScrolled cannot start a second one;
     * each animation's onAnimationEnd resets it.
     */
    private boolean isAnimRun = false;
    /**
     * Video item most recently started when scrolling stopped. It is cleared once its controller
     * is hidden on the next drag or settle.
     */
    private NavigationDelegate.NavigationHolder videoHolder;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main, container, false);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        context = (MainActivity) getActivity();
        return view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) view.findViewById(R.id.main_actionbar);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.main_swipe);
        recycler = (MyRecyclerView) view.findViewById(R.id.main_recycler);
        menu_layout = (LinearLayout) view.findViewById(R.id.main_menu_layout);
        menu_root = (ImageView) view.findViewById(R.id.main_menu_home);
        service = (TextView) view.findViewById(R.id.main_service);
        service_status = view.findViewById(R.id.main_service_status);
        status = (ImageView) view.findViewById(R.id.main_status);
        err_layout = (LinearLayout) view.findViewById(R.id.main_err_layout);
        status_layout = (LinearLayout) view.findViewById(R.id.main_status_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        // Kept hidden until the timer in setView reveals it, so the list does not appear
        // half-laid-out.
        recycler.setVisibility(View.GONE);
        ((DefaultItemAnimator) recycler.getItemAnimator()).setSupportsChangeAnimations(false);

        // Cached merge data from an earlier load is shown at once, before any network response
        // arrives.
        if (MyApplication.mergeValues.size() > 0) setView();
        // When the activity has already flagged an error, no request is made and the error layout
        // appears only if there is nothing cached to show. Otherwise the spinner starts and the
        // menu chain begins.
        if (context.isErr) {
            if (MyApplication.mergeValues.size() == 0)
                err_layout.setVisibility(View.VISIBLE);
        } else {
            swipe.setRefreshing(true);
            getMainMenu(false);
        }
        // Binds the unread-message dot next to the service button; onDestroyView undoes this with
        // removeUnReadMsgShow.
        context.showUnReadMsg(service_status);
        context.notifyUnReadMsg();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts the whole chain with isLoad false, and the same flag
                // is passed to every later request.
                getMainMenu(false);
            }
        });

        //跳转到全系
        menu_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics label is the menu name, with ",<userId>" appended when logged in, for
                // example "<name>,42" for user 42.
                String uStr = getString(R.string.menu_all);
                if (MyApplication.loginStatus) {
                    uStr += ("," + MyApplication.getStoredUser().getUserId());
                }
                MobclickAgent.onEvent(context, "menu_click_id", uStr);
                StartUtil start = new StartUtil(context);
                start.putExtra("isRoot", true);
                start.startForActivity(SortActivity.class);
            }
        });

        //跳转到搜索
        bar.setOnSearchClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartUtil start = new StartUtil(context);
                start.startForActivity(SearchActivity.class);
            }
        });

        //跳转到客服中心
        service.setOnClickListener(new MyOnClickListener() {
            @Override
            public void ndClick(View view) {
                context.startCustomerServiceChat();
            }
        });

        //其他跳转
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the first marketing button, placed there by showStatus. A "coupon"
                // button asks for confirmation in an alert before running, while any other type
                // runs directly.
                final MarketingObject.Button item = (MarketingObject.Button) view.getTag();
                if (item.getType().equals("coupon")) {
                    new MyAlert.Builder(context).setMsg(getString(R.string.share))
                            .setLeft(null)
                            .setRight(getString(R.string.coupon), new AlertClickListener() {
                                @Override
                                public void onClick(View view) {
                                    super.onClick(view);
                                    MarketingPopup.onClick(context, item, status);
                                }
                            }).show();
                } else MarketingPopup.onClick(context, item, status);
            }
        });

        //根据位置自动播放视频
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // The scan covers positions first through last inclusive, so count + 1
                        // items are checked; for example, first 3 and last 6 gives count 3 and
                        // positions 3, 4, 5 and 6.
                        int first = manager.findFirstVisibleItemPosition();
                        int count = manager.findLastVisibleItemPosition() - first;
                        for (int i = 0; i <= count; i++) {
                            View view = manager.findViewByPosition(first + i);
                            if (view == null) break;
                            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                            if (holder instanceof NavigationDelegate.NavigationHolder) {
                                NavigationDelegate.NavigationHolder item = (NavigationDelegate.NavigationHolder) holder;
                                // Only the first video holder found is started, and the loop stops
                                // there, so at most one video plays.
                                if (item.isVideo) {
                                    item.startVideo();
                                    videoHolder = item;
                                    break;
                                }
                            }
                        }
                        break;
                    // As soon as the user drags or a fling settles, the playing video's controller
                    // is hidden and the holder is forgotten, so the next idle state picks a video
                    // again.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (videoHolder != null) {
                            videoHolder.hideController();
                            videoHolder = null;
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (videoHolder != null) {
                            videoHolder.hideController();
                            videoHolder = null;
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any non-zero vertical movement counts. A positive dy, where content moves up,
                // hides the bottom bar, and a negative dy shows it.
                boolean isSignificantDelta = Math.abs(dy) > 0;
                if (isSignificantDelta && !isAnimRun) {
                    if (dy > 0) {//向上滑动
                        animOut();
                    } else {//向下滑动
                        animIn();
                    }
                }
            }
        });

        //刷新界面
        err_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike pull-to-refresh, this path reloads the system configuration first, and
                // only then the menu.
                swipe.setRefreshing(true);
                systemInit();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.removeUnReadMsgShow();
    }

    /**
     * On success it stores the config, rebuilds MyApplication.systemInit and re-runs the
     * activity's initData. If the site is enabled it then loads the menu; otherwise it shows the
     * close message, converted from HTML to plain text, in an alert whose single button finishes
     * the activity. A non-OK result shows a toast and stops the spinner.
     */
    private void systemInit() {
        HttpUtils.get(HttpPath.systemInit, new MyCallback(context, true) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(context, getString(R.string.er_sys));
                    swipe.setRefreshing(false);
                } else {
                    MyApplication.shared.edit().putString(Constant.SYSTEM, portal.getResultObject().toString()).apply();
                    MyApplication.setSystemInit();

                    context.initData();

                    if (MyApplication.systemInit.isSiteEnabled()) {
                        getMainMenu(false);
                    } else {
                        String msg = Html.fromHtml(MyApplication.systemInit.getSiteCloseMessage()).toString();
                        new MyAlert.Builder(context).setMsg(msg).hideLeft()
                                .setRight(new AlertClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        super.onClick(view);
                                        context.finish();
                                    }
                                }).show();
                    }
                }
            }
        });
    }

    /**
     * First link of the load chain. On a network error it falls back to any cached merge data, so
     * the screen still fills after a failed refresh.
     */
    private void getMainMenu(final boolean isLoad) {
        HttpUtils.get(HttpPath.mainMenu, new MyCallback(context, isLoad) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(context, portal.getMsg());
                    swipe.setRefreshing(false);
                } else {
                    // A successful menu response clears the activity's error flag, so later
                    // initData calls take the network path again.
                    context.isErr = false;
                    MyApplication.shared.edit().putString(Constant.MENU, portal.getResultArray().toString()).apply();
                    getNavigationMerge(isLoad);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                swipe.setRefreshing(false);
                if (MyApplication.mergeValues.size() > 0)
                    setView();
            }
        });
    }

    /**
     * Rebuilds the button row from scratch and shows at most four entries, so six menu entries
     * yield four buttons. Each button's text color comes from Color.parseColor, which throws
     * IllegalArgumentException for a color string it cannot parse.
     */
    private void setMenuView() {
        menu_layout.removeAllViews();
        int size = MyApplication.menuValues.size();
        if (size > 4) size = 4;
        for (int i = 0; i < size; i++) {
            final MenuObject menu = MyApplication.menuValues.get(i);
            Button view = (Button) LayoutInflater.from(context).inflate(R.layout.main_menu_button, menu_layout, false);
            view.setText(menu.getName());
            view.setTag(menu);
            view.setTextColor(Color.parseColor(menu.getColor()));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MenuObject menu = (MenuObject) view.getTag();
                    String uStr = menu.getName();
                    if (MyApplication.loginStatus) {
                        uStr += ("," + MyApplication.getStoredUser().getUserId());
                    }
                    MobclickAgent.onEvent(context, "menu_click_id", uStr);
                    StartUtil start = new StartUtil(context);
                    start.setSerializable(menu);
                    // An entry with no URL opens SortActivity, and a URL containing "goods" opens
                    // ProductListActivity. Any other URL only logs the analytics event.
                    if (!TextUtil.isString(menu.getUrl())) {
                        start.startForActivity(SortActivity.class);
                    } else {
                        if (menu.getUrl().contains("goods")) {
                            start.startForActivity(ProductListActivity.class);
                        }
                    }
                }
            });
            menu_layout.addView(view);
        }
    }

    /**
     * Requests with goodsId fixed at 1. On success it persists the result, rebuilds
     * MyApplication.mergeValues, starts the cart load and renders the view; the cart request runs
     * asynchronously, so setView does not wait for it.
     */
    private void getNavigationMerge(final boolean isLoad) {
        HttpParams params = new HttpParams();
        params.put("goodsId", 1);
        HttpUtils.get(HttpPath.navigationMerge, params, new MyCallback(context, isLoad) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(context, portal.getMsg());
                    swipe.setRefreshing(false);
                } else {
                    MyApplication.shared.edit().putString(Constant.MERGE, portal.getResultObject().toString()).apply();
                    MyApplication.setMergeValues();
                    cartList(isLoad);
                    setView();
                }
            }
        });
    }

    /**
     * Logged-in users get their cart from the server, while others go through the no-argument
     * setCart. Both branches end in showSize.
     */
    private void cartList(final boolean isLoad) {
        if (MyApplication.loginStatus) {
            HttpUtils.get(HttpPath.cartList, new MyCallback(context, isLoad) {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if (!portal.isOK()) {
                        MyToast.sendToast(context, portal.getMsg());
                    } else {
                        CartUtil.getInstance().setCart(portal.getResultObject().toString());
                        showSize(isLoad);
                    }
                }
            });
        } else {
            CartUtil.getInstance().setCart();
            showSize(isLoad);
        }
    }

    /**
     * Updates the cart badge through the activity's tableUtils. Marketing data is requested only
     * while MyApplication.marketing is null, so after the first success only the status button is
     * refreshed.
     */
    private void showSize(boolean isLoad) {
        context.tableUtils.showSize();
        if (MyApplication.loginStatus) {
            if (MyApplication.marketing == null) marketingIndex(isLoad);
            else showStatus();
        }
    }

    /**
     * Sends the stored user's id with ids 0 and position "index". The response is parsed with Gson
     * into a MarketingObject, kept on MyApplication and then shown.
     */
    public void marketingIndex(final boolean isLoad) {
        HttpParams params = new HttpParams();
        params.put("userId", MyApplication.getStoredUser().getUserId());
        params.put("ids", 0);
        params.put("position", "index");
        HttpUtils.get(HttpPath.marketingIndex, params, new MyCallback(context, isLoad) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(context, portal.getMsg());
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<MarketingObject>() {
                    }.getType();
                    MyApplication.marketing = gson.fromJson(portal.getResultObject().toString(), type);
                    showMarketingPopup();
                }
            }
        });
    }

    /**
     * Shows the menu row and status area and hides the error layout. The first call creates an
     * adapter over MyApplication.mergeValues, and later calls only notify it of changes.
     */
    private void setView() {

        setMenuView();
        status_layout.setVisibility(View.VISIBLE);
        err_layout.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new RecyclerAdapter(MyApplication.mergeValues);
            recycler.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // A 300 ms one-shot delay with 100 ms ticks that do nothing; only onFinish matters, and it
        // reveals the list.
        new CountDownTimer(300, 100) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                recycler.setVisibility(View.VISIBLE);
            }
        }.start();

        // Stops any spinner started by initData, pull-to-refresh or the error layout.
        if (swipe.isRefreshing()) swipe.setRefreshing(false);
    }

    /**
     * The status button is always updated, while the popup, anchored on the action bar, opens only
     * for a non-null, non-empty message list.
     */
    private void showMarketingPopup() {
        showStatus();
        if (MyApplication.marketing.getMessageList() != null && MyApplication.marketing.getMessageList().size() != 0) {
            new MarketingPopup(context, MyApplication.marketing, bar).showPopup();
        }
    }

    /**
     * Only the first entry of the button list is used. Its button object goes into the tag that
     * the status click listener reads, and its icon is loaded into the view.
     */
    private void showStatus() {
        if (MyApplication.marketing.getButtonList() != null && MyApplication.marketing.getButtonList().size() > 0) {
            status.setVisibility(View.VISIBLE);
            MarketingObject.Items items = MyApplication.marketing.getButtonList().get(0);
            status.setTag(items.getButton());
            ImageLoader.getInstance().displayImage(items.getIconImagePath(), status);
        }
    }

    /**
     * Runs only when the bar is visible and idle. The bar becomes GONE only after the animation
     * ends, so it stays drawn while it slides out.
     */
    private void animOut() {
        if (context.bottom.getVisibility() == View.VISIBLE && !isAnimRun) {
            Animation out = AnimationUtils.loadAnimation(context, R.anim.out_down);
            context.bottom.startAnimation(out);
            isAnimRun = true;
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimRun = false;
                    context.bottom.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * The bar is made VISIBLE right away, unlike in animOut, so the slide-in can be seen; the end
     * callback only clears the running flag.
     */
    private void animIn() {
        if (context.bottom.getVisibility() == View.GONE && !isAnimRun) {
            Animation in = AnimationUtils.loadAnimation(context, R.anim.in_down);
            context.bottom.startAnimation(in);
            isAnimRun = true;
            context.bottom.setVisibility(View.VISIBLE);
            in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimRun = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }
}
