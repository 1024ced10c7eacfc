/*
 * Renders a home-list row of type RECOMMEND as a titled horizontal strip of goods. The strip is a
 * nested RecyclerView fed by a new RecyclerAdapter on each bind. onBindViewHolder stores the bound
 * item in the delegate's mainRecycler field and then calls the holder's setView, which reads that
 * field, so the two must run in that order on every bind. The strip's entries are the row's goods
 * wrapped as RECOMMENDITEM items. Tapping the more label, or swiping left once the strip is at its
 * right end, opens ProductListActivity with the row's NavigationObject.
 */
package com.ixvenor.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendDelegate extends AdapterDelegate<List<MainRecycler>> {


    /**
     * Item of the most recent bind, shared by every holder of this delegate. It is only valid
     * inside setView and setOnClickListener, which run right after it is set, so the touch and
     * click handlers read view tags instead.
     */
    private MainRecycler mainRecycler;

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.RECOMMEND;

    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecommendHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_recommend, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        mainRecycler = items.get(position);
        RecommendHolder recommend = (RecommendHolder) holder;
        recommend.setView();
    }

    private class RecommendHolder extends RecyclerView.ViewHolder {

        public TextView more;
        public RecyclerView recycler;
        private Context context;
        public TextView title;

        /**
         * X of the first move event seen once the strip can't scroll further right. 0 means none
         * is recorded yet, and every release or cancel resets it to 0.
         */
        float start = 0;

        public RecommendHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            title = itemView.findViewById(R.id.gallery_title);
            more = itemView.findViewById(R.id.gallery_more);
            recycler = itemView.findViewById(R.id.gallery_recycler);
            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recycler.setLayoutManager(manager);

            // Minimum strip height is a third of the screen width, capped at 360 px. For example,
            // 1080 px wide gives 360 and 720 px wide gives 240; RecommendItemDelegate sizes its
            // images with the same formula.
            int num = MyApplication.dm.widthPixels / 3;
            if (num > 360) num = 360;
            recycler.setMinimumHeight(num);

        }

        public void setView() {
            NavigationObject object = (NavigationObject) mainRecycler.getValue();
            List<MainRecycler> list = getList(object.getGoodsList());
            RecyclerAdapter adapter = new RecyclerAdapter(list);
            // The row's NavigationObject is kept as the strip's tag, so the touch listener opens
            // the object bound at that time rather than whatever mainRecycler holds later.
            recycler.setTag(object);
            recycler.setAdapter(adapter);
            recycler.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent ev) {
                    // A left swipe past the end of the list opens the full product list
                    if (!view.canScrollHorizontally(1)) {
                        // canScrollHorizontally(1) is false only at the right end. The first move
                        // there records start; on release, leftward travel of more than 200 px
                        // opens the list. For example, start 800 and end 550 gives 250, which
                        // opens it.
                        switch (ev.getAction()) {
                            case MotionEvent.ACTION_MOVE:
                                if (start == 0) start = ev.getX();
                                break;
                            case MotionEvent.ACTION_UP:
                                float end = ev.getX();
                                if (start - end > 200) {
                                    NavigationObject object = (NavigationObject) view.getTag();
                                    setOnClick(object);
                                }
                                start = 0;
                                break;
                        }
                    }
                    // A release anywhere or a cancel (the outer list taking the gesture) ends it.
                    if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        start = 0;
                    }

                    // Returning false leaves the event unconsumed, so the strip still scrolls
                    // normally.
                    return false;
                }
            });
            // The name is preferred; when TextUtil.isString rejects it, the title is shown
            // instead.
            String tStr = object.getName();
            if (!TextUtil.isString(tStr))
                tStr = object.getTitle();
            title.setText(tStr);
            setOnClickListener();
        }

        private void setOnClickListener() {
            // The tag is read from mainRecycler now, during the bind, so a later tap opens this
            // row's object.
            more.setTag(mainRecycler.getValue());
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationObject object = (NavigationObject) v.getTag();
                    setOnClick(object);
                }
            });
        }

        private void setOnClick( NavigationObject object) {
            StartUtil start = new StartUtil(context);
            start.setSerializable(object);
            start.startForActivity(ProductListActivity.class);
        }

        /**
         * Each GoodsItem becomes a MainRecycler of type RECOMMENDITEM, the type
         * RecommendItemDelegate claims. An empty goods list gives an empty strip.
         */
        private List<MainRecycler> getList(List<NavigationObject.GoodsItem> values) {
            List<MainRecycler> list = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                MainRecycler recycler = new MainRecycler();
                recycler.setType(Recycler.RECOMMENDITEM);
                recycler.setValue(values.get(i));
                list.add(recycler);
            }
            return list;
        }

        private boolean isVisBottom(RecyclerView recyclerView) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int state = recyclerView.getScrollState();
            return visibleItemCount > 0
                    && lastVisibleItemPosition == totalItemCount - 2
                    && state == RecyclerView.SCROLL_STATE_IDLE;
        }
    }
}
