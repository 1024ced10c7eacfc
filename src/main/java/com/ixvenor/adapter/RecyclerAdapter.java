package com.ixvenor.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegatesManager;
import com.ixvenor.bbs.delegate.BBSCommentDelegate;
import com.ixvenor.bbs.delegate.BBSContentDelegate;
import com.ixvenor.bbs.delegate.BBSContentItemDelegate;
import com.ixvenor.bbs.delegate.BBSFollowerItemDelegate;
import com.ixvenor.bbs.delegate.BBSGoodsDelegate;
import com.ixvenor.bbs.delegate.BBSListDelegate;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.FooterState;
import com.ixvenor.constant.Recycler;
import com.ixvenor.delegate.AcMsgDelegate;
import com.ixvenor.delegate.AccountDataDelegate;
import com.ixvenor.delegate.AccountDataOldDelegate;
import com.ixvenor.delegate.AccountItemDelegate;
import com.ixvenor.delegate.AdItemDelegate;
import com.ixvenor.delegate.AdItemGoodsDelegate;
import com.ixvenor.delegate.ArticleListDelegate;
import com.ixvenor.delegate.BannerDelegate;
import com.ixvenor.delegate.BlankDelegate;
import com.ixvenor.delegate.CartDelegate;
import com.ixvenor.delegate.CouponDelegate;
import com.ixvenor.delegate.FilterDelegate;
import com.ixvenor.delegate.FilterItemDelegate;
import com.ixvenor.delegate.GoodsGroupDelegate;
import com.ixvenor.delegate.GoodsItemDelegate;
import com.ixvenor.delegate.GoodsModeDelegate;
import com.ixvenor.delegate.MagazineDelegate;
import com.ixvenor.delegate.MagazineItemDelegate;
import com.ixvenor.delegate.NavigationDelegate;
import com.ixvenor.delegate.NavigationTitleDelegate;
import com.ixvenor.delegate.OrderListDelegate;
import com.ixvenor.delegate.PayMentDelegate;
import com.ixvenor.delegate.PdtSizeDelegate;
import com.ixvenor.delegate.PdtTagDelegate;
import com.ixvenor.delegate.ReceiverItemDelegate;
import com.ixvenor.delegate.RecommendDelegate;
import com.ixvenor.delegate.RecommendItemDelegate;
import com.ixvenor.delegate.SearchNullDelegate;
import com.ixvenor.delegate.ShippingDelegate;
import com.ixvenor.delegate.SizeDelegate;
import com.ixvenor.delegate.StoreDelegate;
import com.ixvenor.entity.MainRecycler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：按 MainRecycler 的类型（constant/Recycler）把每行交给对应的 Delegate。
 * 调用 isLoad 后列表末尾多一行加载footer；调用 isMenu 后各行可左滑出菜单。
 * 下面的公开字段是各 Delegate 与页面共用的状态。
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * footer 的 viewType，不与任何行类型相同。
     */
    private static final int FOOTER = -1;

    private AdapterDelegatesManager<List<MainRecycler>> manager = new AdapterDelegatesManager<>();

    /**
     * 行数据；页面清空、填充后 notify，适配器始终使用同一个列表。
     */
    public List<MainRecycler> list;
    /**
     * 各行共用的点击回调，被点击行的数据在 v.getTag() 中。
     */
    public View.OnClickListener listener;
    /**
     * 所在的列表，onAttachedToRecyclerView 时设置。
     */
    public RecyclerView mRecycler;
    /**
     * 加载footer，创建footer之前为 null。
     */
    public LoadHolder load;
    /**
     * 左滑菜单，isMenu 后挂到列表上。
     */
    public SwipeMenuHelper itemHelper = new SwipeMenuHelper();

    /**
     * 编辑状态。
     */
    public boolean isSave = false;
    /**
     * 选择收货地址状态。
     */
    public boolean isCheck = false;
    /**
     * 当前选中的值。
     */
    public Serializable itemChecked;
    /**
     * 展开的活动广告行的位置，-1 为没有。
     */
    public int checked = -1;
    /**
     * 选中的颜色。
     */
    public String spec;
    /**
     * 尺码弹窗按钮：0 加入购物袋，1、2 结算，3 重新确认。
     */
    public int pdtSizeType;
    /**
     * 商品显示正面图（false 为背面图）。
     */
    public boolean pdtIsHead = true;
    /**
     * 二级导航页。
     */
    public boolean isNavList = false;
    /**
     * 已展开的杂志行的位置。
     */
    public List<Integer> magazines;
    /**
     * 订单列表发送给客服的模式。
     */
    public boolean isCustomer = false;
    /**
     * 自己的帖子。
     */
    public boolean isMine = false;
    /**
     * 关注列表类型："follower" / "followerList"，null 为点赞列表。
     */
    public String followType;

    private boolean hasFooter = false;
    private String endText = "";
    private int footerState = FooterState.Normal;

    public RecyclerAdapter(List<MainRecycler> list) {
        this.list = list;
        manager.addDelegate(Recycler.BLANK, new BlankDelegate())
                .addDelegate(Recycler.BANNER, new BannerDelegate())
                .addDelegate(Recycler.RECOMMEND, new RecommendDelegate())
                .addDelegate(Recycler.RECOMMENDITEM, new RecommendItemDelegate())
                .addDelegate(Recycler.NAVIGATION, new NavigationDelegate(this))
                .addDelegate(Recycler.NAVIGATIONTITLE, new NavigationTitleDelegate())
                .addDelegate(Recycler.PRODUCT, new GoodsItemDelegate(this))
                .addDelegate(Recycler.FILTER, new FilterDelegate(this))
                .addDelegate(Recycler.FILTERITEM, new FilterItemDelegate(this))
                .addDelegate(Recycler.MAGAZINE, new MagazineDelegate(this))
                .addDelegate(Recycler.MAGAZINEITEM, new MagazineItemDelegate())
                .addDelegate(Recycler.SIZE, new SizeDelegate())
                .addDelegate(Recycler.STORE, new StoreDelegate())
                .addDelegate(Recycler.ADITEM, new AdItemDelegate(this))
                .addDelegate(Recycler.ADITEMGOODS, new AdItemGoodsDelegate(this))
                .addDelegate(Recycler.ACCOUNTITEM, new AccountItemDelegate(this))
                .addDelegate(Recycler.ACCOUNTDATAV3, new AccountDataDelegate(this))
                .addDelegate(Recycler.ACCOUNTDATA, new AccountDataOldDelegate(this))
                .addDelegate(Recycler.RECEIVERITEM, new ReceiverItemDelegate(this))
                .addDelegate(Recycler.ACMSG, new AcMsgDelegate(this))
                .addDelegate(Recycler.COUPON, new CouponDelegate(this))
                .addDelegate(Recycler.PDTSIZE, new PdtSizeDelegate(this))
                .addDelegate(Recycler.CART, new CartDelegate(this))
                .addDelegate(Recycler.ORDERLIST, new OrderListDelegate(this))
                .addDelegate(Recycler.PAYMENT, new PayMentDelegate(this))
                .addDelegate(Recycler.SHIPPING, new ShippingDelegate(this))
                .addDelegate(Recycler.SEARCHNULL, new SearchNullDelegate())
                .addDelegate(Recycler.ARTICLELIST, new ArticleListDelegate())
                .addDelegate(Recycler.GOODSLIST, new GoodsGroupDelegate())
                .addDelegate(Recycler.PDTTAG, new PdtTagDelegate())
                .addDelegate(Recycler.PDTMODE, new GoodsModeDelegate())
                .addDelegate(Recycler.BBSLIST, new BBSListDelegate(this))
                .addDelegate(Recycler.BBSCONTENT, new BBSContentDelegate(this))
                .addDelegate(Recycler.BBSGOODS, new BBSGoodsDelegate(this))
                .addDelegate(Recycler.BBSCONTENTITEM, new BBSContentItemDelegate())
                .addDelegate(Recycler.BBSFOLLOWERLIST, new BBSFollowerItemDelegate(this))
                .addDelegate(Recycler.BBSCOMMENT, new BBSCommentDelegate(this));
    }

    /**
     * 打开加载footer：列表末尾多一行，显示加载状态，全部加载完时显示 endText。
     */
    public void isLoad(String endText) {
        this.endText = endText;
        if (!hasFooter) {
            hasFooter = true;
            notifyItemInserted(list.size());
        }
    }

    /**
     * 打开各行的左滑菜单（setAdapter 之后调用），并收起已打开的菜单。
     */
    public void isMenu() {
        if (mRecycler != null) {
            itemHelper.attach(mRecycler);
        }
        itemHelper.hideMenu();
    }

    /**
     * 编辑状态改变后刷新各行。
     */
    public void setSave(boolean save) {
        isSave = save;
        notifyDataSetChanged();
    }

    /**
     * 记下展开的杂志行。
     */
    public void setMagazine(int position) {
        if (magazines == null) {
            magazines = new ArrayList<>();
        }
        if (!magazines.contains(position)) {
            magazines.add(position);
        }
    }

    public void setFollowType(String followType) {
        this.followType = followType;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecycler = recyclerView;
    }

    /**
     * 某位置的行：已排出的那个；不在屏幕上的行没有视图，绑定一个新的以读取其值。
     */
    public RecyclerView.ViewHolder holderAt(int position) {
        RecyclerView.ViewHolder row = mRecycler.findViewHolderForAdapterPosition(position);
        if (row == null) {
            row = createViewHolder(mRecycler, getItemViewType(position));
            bindViewHolder(row, position);
        }
        return row;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasFooter && position == list.size()) {
            return FOOTER;
        }
        return manager.getItemViewType(list, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == FOOTER) {
            load = new LoadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_load, parent, false));
            return load;
        }
        return manager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadHolder) {
            ((LoadHolder) holder).show();
            return;
        }
        manager.onBindViewHolder(list, position, holder);
    }

    @Override
    public int getItemCount() {
        return hasFooter ? list.size() + 1 : list.size();
    }

    /**
     * 加载footer：setData 传入 constant/FooterState 中的状态。
     */
    public class LoadHolder extends RecyclerView.ViewHolder {
        private ProgressBar progress;
        private TextView text;

        public LoadHolder(View itemView) {
            super(itemView);
            progress = (ProgressBar) itemView.findViewById(R.id.load_progress);
            text = (TextView) itemView.findViewById(R.id.load_text);
        }

        public void setData(int state) {
            footerState = state;
            show();
        }

        private void show() {
            progress.setVisibility(footerState == FooterState.Loading ? View.VISIBLE : View.GONE);
            switch (footerState) {
                case FooterState.Loading:
                    text.setText(R.string.views_loading);
                    break;
                case FooterState.TheEnd:
                    text.setText(endText);
                    break;
                case FooterState.Error:
                    text.setText(R.string.views_load_error);
                    break;
                default:
                    text.setText(R.string.views_load_more);
                    break;
            }
        }
    }
}
