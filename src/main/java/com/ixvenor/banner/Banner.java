package com.ixvenor.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.banner.listener.LastPageListener;
import com.ixvenor.banner.listener.OnBannerClickListener;
import com.ixvenor.banner.loader.BannerViewLoader;
import com.ixvenor.ckc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：ViewPager 的每一页由 BannerViewLoader 生成，底部为圆点指示器，两侧为翻页箭头。
 * 每页在 R.id.banner_tag 下带有本 Banner 的 tag。setImages 之后调用 start 重新生成全部页面。
 * 点击位置从 0 开始；在最后一页继续向后滑动时调用 LastPageListener。
 */
public class Banner extends RelativeLayout {

    private ViewPager pager;
    private LinearLayout indicator;
    private TextView prev, next;

    private BannerViewLoader loader = new BannerViewLoader();
    private List<Object> images = new ArrayList<>();
    private SparseArray<View> pages = new SparseArray<>();

    private OnBannerClickListener bannerClickListener;
    private LastPageListener lastPageListener;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * 导航模式：只有此模式下显示翻页箭头（见 arrVisibility）。
     */
    private boolean isNav = false;
    private boolean showIndicator = true;
    private int arrVisibility = GONE;

    private int touchSlop;
    private float downX, downY;
    private boolean moved, onArrow, downOnLast;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams iParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iParams.addRule(ALIGN_PARENT_BOTTOM);
        iParams.addRule(CENTER_HORIZONTAL);
        iParams.bottomMargin = dp(8);
        addView(indicator, iParams);

        prev = arrow("‹", ALIGN_PARENT_LEFT);
        next = arrow("›", ALIGN_PARENT_RIGHT);
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectDot(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private TextView arrow(String text, int rule) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        tv.setPadding(dp(10), 0, dp(10), 0);
        tv.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(rule);
        params.addRule(CENTER_VERTICAL);
        addView(tv, params);
        return tv;
    }

    /**
     * 页面数据，元素类型见 BannerViewLoader.loadView。列表会被复制。
     */
    public void setImages(List<?> items) {
        images = new ArrayList<>();
        if (items != null) {
            images.addAll(items);
        }
    }

    public List<?> getImages() {
        return images;
    }

    /**
     * 按当前数据重新生成页面，回到第一页。
     */
    public void start() {
        pages.clear();
        pager.setAdapter(new BannerAdapter());
        indicator.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicator.addView(dot, params);
        }
        selectDot(0);
        updateControls();
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        bannerClickListener = listener;
    }

    public void setLastPageListener(LastPageListener listener) {
        lastPageListener = listener;
    }

    /**
     * 收到的位置即 getImages() 中的下标。
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * 翻到与 item 相等的那一页；不在列表中时不动。
     */
    public void setSelectedPosition(Object item) {
        int index = images.indexOf(item);
        if (index >= 0) {
            pager.setCurrentItem(index);
        }
    }

    public void setNav(boolean nav) {
        isNav = nav;
        updateControls();
    }

    /**
     * 导航模式下左右翻页箭头的可见性。
     */
    public void arrVisibility(int visibility) {
        arrVisibility = visibility;
        updateControls();
    }

    public void showIndicator(boolean show) {
        showIndicator = show;
        updateControls();
    }

    private void updateControls() {
        int arr = isNav ? arrVisibility : GONE;
        prev.setVisibility(arr);
        next.setVisibility(arr);
        indicator.setVisibility(showIndicator && images.size() > 1 ? VISIBLE : GONE);
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    /**
     * 页面里的视图会自己消费触摸，所以点击和最后一页的继续滑动在这里从整个手势判断。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                onArrow = isOn(prev, ev) || isOn(next, ev);
                downOnLast = images.size() > 0 && pager.getCurrentItem() == images.size() - 1;
                // 保证收到同一手势后续的事件
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                float dx = downX - ev.getX();
                if (!moved && !onArrow) {
                    click();
                } else if (downOnLast && dx > touchSlop && dx > Math.abs(ev.getY() - downY)
                        && pager.getCurrentItem() == images.size() - 1 && lastPageListener != null) {
                    lastPageListener.run(getTag());
                }
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * 限时活动页的倒计时在 Banner 离开窗口（如页面关闭）时停止，回到窗口时重新开始。
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (int i = 0; i < pages.size(); i++) {
            if (pages.valueAt(i).findViewById(R.id.item_banner_time).getTag() instanceof CountDownTimer)
                loader.loadView(images.get(pages.keyAt(i)), pages.valueAt(i));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (int i = 0; i < pages.size(); i++) {
            stopCountdown(pages.valueAt(i));
        }
    }

    /**
     * 停止页面上限时活动的倒计时（BannerViewLoader 把它存在时间视图的 tag 里）。
     */
    private static void stopCountdown(View page) {
        Object timer = page.findViewById(R.id.item_banner_time).getTag();
        if (timer instanceof CountDownTimer)
            ((CountDownTimer) timer).cancel();
    }

    private boolean isOn(View v, MotionEvent ev) {
        return v.getVisibility() == VISIBLE && ev.getX() >= v.getLeft() && ev.getX() < v.getRight()
                && ev.getY() >= v.getTop() && ev.getY() < v.getBottom();
    }

    private void click() {
        int position = pager.getCurrentItem();
        View page = pages.get(position);
        if (bannerClickListener != null && page != null) {
            bannerClickListener.OnBannerClick(page, position);
        }
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = loader.getChildView(getContext(), container);
            loader.loadView(images.get(position), page);
            page.setTag(R.id.banner_tag, Banner.this.getTag());
            container.addView(page);
            pages.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // 限时活动页的倒计时随页面停止
            stopCountdown((View) object);
            if (pages.get(position) == object) {
                pages.remove(position);
            }
        }
    }
}
