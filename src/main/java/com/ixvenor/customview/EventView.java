/*
 * Renders one cart promotion event: either a picture with the gift name or a text title, a
 * subtitle, an optional countdown to the event's end date, and a condition line with a check box
 * showing whether the cart qualifies. setEvent must be called after construction. It stores the
 * event, gets the CartUtil singleton, renders the view and attaches the click handlers.
 * checkSelect recomputes qualification from the current cart selection: a "fullGift" event
 * compares its amount with CartUtil's sell sum, and any other event looks for a selected item
 * matching one of its goods. onDestroy stops the countdown.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.CartObject;
import com.ixvenor.entity.EventsObject;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.product.ProductCustomerActivity;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.utils.CartUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 活动View
 */

public class EventView extends RelativeLayout {
    /**
     * Stays null until setEvent runs, and checkSelect does nothing while it is null.
     */
    private EventsObject.Event event; //活动类
    private CartUtil util;
    private CountDownTimer timer; //倒计时

    private View line;

    private CheckBox check;
    private ImageView img;
    private TextView name;
    private LinearLayout content;
    private TextView subtitle;

    private LinearLayout condition;
    private TextView condition_txt;

    private LinearLayout link_layout;
    private TextView link_name;
    private TextView link_des;

    /**
     * Set by the timer's onFinish. Once it is true for an event with a countdown, checkSelect
     * stops changing the check state.
     */
    private boolean timeOver = false; //活动是否结束

    public EventView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.event_view, this, true);

        check = (CheckBox) findViewById(R.id.event_view_check);
        img = (ImageView) findViewById(R.id.event_view_img);
        name = (TextView) findViewById(R.id.event_view_name);
        content = (LinearLayout) findViewById(R.id.event_view_content);
        subtitle = (TextView) findViewById(R.id.event_view_subtitle);
        condition = (LinearLayout) findViewById(R.id.event_view_condition);
        condition_txt = (TextView) findViewById(R.id.event_view_condition_txt);
        link_layout = (LinearLayout) findViewById(R.id.event_view_link);
        link_name = (TextView) findViewById(R.id.event_view_link_name);
        link_des = (TextView) findViewById(R.id.event_view_link_des);
        line = findViewById(R.id.event_view_line);
    }

    /**
     * 设置活动
     *
     * @param event
     */
    public void setEvent(final EventsObject.Event event) {
        this.event = event;
        // The singleton is fetched even when the event is null, but nothing is rendered or wired
        // in that case.
        util = CartUtil.getInstance();
        if (event != null) {
            showView();

            // Tapping the picture always opens the product as a gift, whatever the event type.
            img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartUtil start = new StartUtil(getContext());
                    start.setSerializable(event);
                    start.putExtra("isGift", true);
                    start.startForActivity(ProductActivity.class);
                }
            });

            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartUtil start = new StartUtil(getContext());
                    // The cart adapter code is passed as the request code on this path only; the
                    // picture click does not set it.
                    start.setRequest(Recycler.CART);
                    start.setSerializable(event);

                    // A gift type with a fullGift condition opens the product as a gift. Otherwise
                    // the link type decides the screen: goods, goodsGroup or goodsList. Any other
                    // link type starts nothing.
                    if (event.getType().equals("gift") && "fullGift".equals(event.getConditionType())) {
                        start.putExtra("isGift", true);
                        start.startForActivity(ProductActivity.class);
                    } else {
                        if (event.getLinkType().equals("goods")) {
                            start.startForActivity(ProductActivity.class);
                        }
                        if (event.getLinkType().equals("goodsGroup")) {
                            start.startForActivity(ProductCustomerActivity.class);
                        }
                        if (event.getLinkType().equals("goodsList")) {
                            start.startForActivity(ProductListActivity.class);
                        }
                    }
                }
            });
        }
    }

    public void showLine(int visibility) {
        line.setVisibility(visibility);
    }

    /**
     * 选择活动
     */
    public void checkSelect() {
        if (event != null) {
            // A finished countdown freezes the state left by onFinish.
            if (event.isShow() && timeOver) //倒计时结束后不再更新
                return;

            if (event.getConditionType() != null && event.getConditionType().equals("fullGift")) {
                // Example: amount 300 and sum 250 gives 50 > 0, so the condition shows and the box
                // is unchecked. A sum of 300 gives 0, so the condition is hidden and the box is
                // checked.
                if (event.getAmount() - util.getSellSum(true) > 0) {
                    condition.setVisibility(VISIBLE);
                    check.setChecked(false);
                } else {
                    // INVISIBLE keeps the condition's space in the layout, so the row does not
                    // shift when the cart qualifies.
                    condition.setVisibility(INVISIBLE);
                    check.setChecked(true);
                }
                // Refreshes the remaining-amount text after the cart sum changes.
                setFull();
            } else {
                if (hasGift()) {
                    condition.setVisibility(INVISIBLE);
                    check.setChecked(true);
                } else {
                    condition.setVisibility(VISIBLE);
                    check.setChecked(false);
                }
            }
        }
    }

    /**
     * 购物车是否有赠品
     *
     * @return
     */
    private boolean hasGift() {
        // Stops at the first selected cart item that matches any event goods by goods id and by
        // its first specification entry. Each selected item therefore needs at least one
        // specification.
        boolean has = false;
        List<CartObject.goods> select = util.getSelectList();
        for (int i = 0; i < select.size(); i++) {
            CartObject.goods item = select.get(i);
            if (has) {
                break;
            }

            for (int j = 0; j < event.getGoods().size(); j++) {
                EventsObject.Event.Goods goods = event.getGoods().get(j);
                if (item.getGoodsId() == goods.getId()
                        && item.getSpecification().get(0).equals(goods.getImageSpecification())) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    /**
     * Call this when the host goes away, because a CountDownTimer keeps ticking until it is
     * cancelled.
     */
    public void onDestroy() {
        if (timer != null) {
            // Stops the countdown, then runs the finish handler directly, marking the event over
            // and showing the end text.
            timer.cancel();
            timer.onFinish();
        }
    }

    /**
     * 显示View
     */
    private void showView() {
        // A "text" event hides the picture and uses the title. Any other type loads the gift
        // picture and shows the gift name.
        if (event.getType().equals("text")) {
            img.setVisibility(GONE);
            name.setText(event.getTitle());
        } else {
            img.setVisibility(VISIBLE);
            ImageLoader.getInstance().displayImage(event.getGiftPic(), img);
            name.setText(event.getGiftName());
        }
        subtitle.setText(event.getContent());
        link_name.setText(event.getBeginText());
        link_des.setTextColor(TextUtil.getColor(event.getCountdownColor()));
        if (event.isShow()) {
            link_layout.setVisibility(VISIBLE);
            // The remaining time is in milliseconds; for example, an end 90,000 ms away gives
            // about 90 one-second ticks before onFinish. If the end has already passed, the
            // platform's CountDownTimer goes straight to onFinish.
            long t = event.getEndDate() - System.currentTimeMillis();
            timer = new CountDownTimer(t, 1000) {
                @Override
                public void onTick(long l) {
                    link_des.setText(TextUtil.formatTime(getContext(), l));
                }

                @Override
                public void onFinish() {
                    timeOver = true;
                    link_name.setText("");
                    link_des.setText(getContext().getString(R.string.point_event));
                }
            };

            timer.start();
        } else {
            link_layout.setVisibility(GONE);
        }

        // Only fullGift events show a computed remaining amount; every other event shows the fixed
        // event_spec text.
        if (event.getConditionType() != null && event.getConditionType().equals("fullGift")) {
            setFull();
        } else {
            condition_txt.setText(getContext().getString(R.string.event_spec));
        }

        // Sets the initial check box and condition visibility from the current cart.
        checkSelect();
    }

    /**
     * 设置满赠信息
     */
    private void setFull() {
        // Float subtraction fed through String.valueOf: 300 minus 250.5 gives "49.5", and 300
        // minus 250 gives "50.0".
        float result = event.getAmount() - util.getSellSum(true);
        condition_txt.setText(String.format(getContext().getString(R.string.event_full), String.valueOf(result)));
    }
}
