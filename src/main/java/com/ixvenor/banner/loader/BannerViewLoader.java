/*
 * Binds one banner page to a data object of one of several types. getChildView inflates the page
 * layout, and loadView checks the object's runtime type to decide what to show. Each matching
 * branch passes an image address to the TagLayout's media view. A limited-offer item also colours
 * three texts and runs a one-second countdown, which is stored on the time view's tag. The type
 * checks are separate ifs, so an object that matches none of them leaves the view as it was.
 */
package com.ixvenor.banner.loader;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvenor.bbs.customview.TagLayout;
import com.ixvenor.bbs.entity.BBSImageObject;
import com.ixvenor.ckc.R;
import com.ixvenor.entity.BannerObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.entity.PdtListObject;
import com.ixvenor.entity.ProductObject;
import com.ixvenor.utils.TextUtil;

public class BannerViewLoader {
    public View getChildView(Context context, ViewGroup container) {
        // Passing attachToRoot false means the container only supplies layout params, and the
        // caller adds the returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.item_banner_view, container, false);
    }

    public void loadView(Object o, View view) {
        TagLayout layout = (TagLayout) view.findViewById(R.id.item_banner_layout);
        final TextView title = (TextView) view.findViewById(R.id.item_banner_title);
        final TextView txt = (TextView) view.findViewById(R.id.item_banner_txt);
        final TextView time = (TextView) view.findViewById(R.id.item_banner_time);

        // These are independent ifs rather than else-if, so an object of another type, such as an
        // Integer, sets nothing on the view.
        if (o instanceof BBSImageObject) {
            BBSImageObject item = (BBSImageObject) o;
            layout.media.showGifImage(item.getImageUrl());
        }
        if (o instanceof BannerObject.BannerItem) {
            final BannerObject.BannerItem item = (BannerObject.BannerItem) o;
            layout.media.showGifImage(item.getPath());
        }

        if (o instanceof NavigationObject.ImageItem) {
            final NavigationObject.ImageItem item = (NavigationObject.ImageItem) o;
            layout.media.showGifImage(item.getSource());
        }

        if (o instanceof ProductObject.productImage) {
            final ProductObject.productImage item = (ProductObject.productImage) o;
            // The source is used when TextUtil.isString accepts it and it contains "gif" anywhere;
            // otherwise the large image is used. For example, "x.gif" shows the source and "x.jpg"
            // shows the large image.
            if (TextUtil.isString(item.getSource()) && item.getSource().contains("gif")) {
                layout.media.showPinch(item.getSource());
            } else {
                layout.media.showPinch(item.getLarge());
            }
        }

        if (o instanceof MainRecycler) {
            final MainRecycler item = (MainRecycler) o;
            // The value must be a GoodsItem; any other type makes this cast throw
            // ClassCastException.
            PdtListObject.GoodsItem goodsItem = (PdtListObject.GoodsItem) item.getValue();
            layout.media.showGifImage(goodsItem.getTailImage());
        }

        if (o instanceof BannerObject.LimitedItem) {
            final BannerObject.LimitedItem item = (BannerObject.LimitedItem) o;
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
            // stops the rest of this branch.
            int color = Color.parseColor(item.getDateColor());
            title.setText(item.getTitle());
            title.setTextColor(color);
            txt.setText(item.getText());
            txt.setTextColor(color);
            time.setTextColor(color);
            // This is the remaining time in milliseconds. For example, endDate 1,090,000 and now
            // 1,000,000 give 90,000 ms, which is about 90 one-second ticks. When t is 0 or less,
            // no timer starts and the time text is not touched. The timer is kept in the time
            // view's tag until it ends, so binding the view again, Banner dropping the page or
            // leaving the window stops it.
            long t = item.getEndDate() - item.getNow();
            // A reused view may still hold the previous item's timer. Without this cancel, two
            // timers would write into the same text.
            if (time.getTag() instanceof CountDownTimer)
                ((CountDownTimer) time.getTag()).cancel();
            if (t > 0) {
                // The timer ticks every 1000 ms and calls back on the looper of the thread that
                // created it. Each tick writes the remaining milliseconds as text formatted by
                // TextUtil.formatTime.
                time.setTag(new CountDownTimer(t, 1000) {
                    public void onTick(long millisUntilFinished) {
                        time.setText(TextUtil.formatTime(time.getContext(), millisUntilFinished));
                    }

                    public void onFinish() {
                        // Clearing the tag means a later bind finds no finished timer to cancel.
                        time.setText("");
                        time.setTag(null);
                    }
                }.start());
            }

            layout.media.showGifImage(item.getImageUrl());
        }

        if (o instanceof String) {
            layout.media.showImage("file://" + o.toString());
        }
    }
}
