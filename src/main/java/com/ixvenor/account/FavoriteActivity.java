/*
 * Lists the user's favorite products in a two-column grid, loading them page by page from the
 * server and letting the user delete entries. favoriteList raises pageNumber and requests one
 * page. showView turns the response into MainRecycler rows appended to values, and showList
 * creates or refreshes the adapter and toggles the empty layout. Pull-to-refresh, returning from
 * another screen and scrolling to the bottom all drive favoriteList. mState keeps a scroll from
 * starting a second request while one is loading.
 */
package com.ixvenor.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.FooterState;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.FavoriteObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.RecyclerScrollListener;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.widget.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//我的收藏
public class FavoriteActivity extends BaseActivity{

	private RecyclerView recycler;
	private SwipeRefreshLayout swipe;
	private LinearLayout nothing_layout;
	private TextView add;
	
	private RecyclerAdapter adapter;
	private List<MainRecycler> values;

	/**
	 * mState mirrors the footer state and is pushed to the adapter's load row once that row
	 * exists.
	 */
	private int mState=FooterState.Normal;
	private int pageSize=20;
	/**
	 * Starts at 0 and is raised before every request, so the first request asks for page 1; a
	 * failed request lowers it again.
	 */
	private int pageNumber=0;//当前页码
	private FavoriteObject favorite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
	}
	
	protected void initViews() {
		super.initViews();
		bar=(ActionBar)findViewById(R.id.favorite_action_bar);
		recycler=(RecyclerView)findViewById(R.id.favorite_recycler);
		swipe=(SwipeRefreshLayout)findViewById(R.id.favorite_swipe);
		nothing_layout=(LinearLayout)findViewById(R.id.favorite_nothing_layout);
		add=(TextView)findViewById(R.id.favorite_add);
	}

	protected void initData() {
		super.initData();
		values=new ArrayList<MainRecycler>();
		recycler.setHasFixedSize(true);
		GridLayoutManager manager=new GridLayoutManager(FavoriteActivity.this, 2);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// The last adapter position takes the whole row of 2 columns; every other item
				// takes one column.
				return position==adapter.getItemCount()-1 ? manager.getSpanCount() : 1;
			}
		});
		manager.setOrientation(GridLayoutManager.VERTICAL);
		recycler.setLayoutManager(manager);
		recycler.addOnScrollListener(mOnScrollListener);//上拉加载下一页
		favoriteList(true);
	}
	
	protected void initEventListeners() {
		super.initEventListeners();
		// The bar's delete and complete buttons switch edit mode; the adapter copies bar.isSave()
		// and redraws every row.
		bar.setOnSearchClick(new View.OnClickListener() {@Override
			public void onClick(View v) {
				bar.setDelete();
				adapter.isSave=bar.isSave();
				adapter.notifyDataSetChanged();
			}
		});
		bar.setOnSaveClick(new View.OnClickListener() {@Override
			public void onClick(View v) {
				bar.setComplete();
				adapter.isSave=bar.isSave();
				adapter.notifyDataSetChanged();
			}
		});
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {@Override
			public void onRefresh() {
				// Rows are cleared and the adapter notified before the request, so the old items
				// vanish at once; false is passed as isLoad here, unlike the first load.
				pageNumber=0;
				values.clear();
				setState(FooterState.Normal);
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				favoriteList(false);
			}
		});
		add.setOnClickListener(new View.OnClickListener() {@Override
			public void onClick(View v) {
				StartUtil start=new StartUtil(FavoriteActivity.this);
				start.setSerializable(favorite);
				start.setRequest(CkRequest.BAG);
				// Whatever that screen returns, onActivityResult reloads the list from page 1.
				start.startForActivity(ProductListActivity.class);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This runs for every result code, including a cancel; the list loads again from page 1.
		pageNumber=0;
		values.clear();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		favoriteList(true);
	}
	
	/**
	 * setState can be called before the adapter or its load row exist; the state is then kept only
	 * in mState.
	 */
	protected void setState(int state){
		mState=state;
		if(adapter!=null&&adapter.load!=null){
			adapter.load.setData(state);
		}
	}
	
	//加载我的收藏列表
	private void favoriteList(boolean isLoad){
		HttpParams params=new HttpParams();
		pageNumber++;
		params.put("pageNumber", pageNumber);
		params.put("pageSize", pageSize);
		HttpUtils.get(HttpPath.favoriteList, params, new MyCallback(this, isLoad) {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				if(!portal.isOK()){
					MyToast.sendToast(getApplicationContext(),portal.getMsg());
					if(swipe.isRefreshing()){
						swipe.setRefreshing(false);
					}
					// the page was not loaded: the next scroll asks for it again
					pageNumber--;
					setState(FooterState.Normal);
				}else{
					Gson gson=new Gson();
					Type type=new TypeToken<FavoriteObject>(){}.getType();
					// favorite keeps only the latest page, and it is what the add button hands to
					// ProductListActivity.
					favorite=gson.fromJson(portal.getResultObject().toString(), type);
					setState(FooterState.Normal);
					showView(favorite);
				}
			}
			public void onError(Response<String> response) {
				super.onError(response);
				if(swipe.isRefreshing()){
					swipe.setRefreshing(false);
				}
				// A failed load also disables the bar's search button, whose handler opens delete
				// mode.
				bar.setSearchEnabled(false);
				pageNumber--;
				setState(FooterState.Normal);
			}
		});
	}
	
	//删除商品
	private void favoriteDelete(final MainRecycler m){
		JSONObject params=new JSONObject();
		try {
			params.put("ids", ((FavoriteObject.Goods)m.getValue()).getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.post(HttpPath.favoriteDelete, params, new MyCallback(this) {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				if(!portal.isOK()){
					MyToast.sendToast(getApplicationContext(),portal.getMsg());
				}else{
					// On success the deleted item is removed locally rather than by reloading, so
					// pageNumber and the other rows stay as they are.
					values.remove(m);
					showList();
				}
			}
		});
	}

	//updata showView
	private void showView(FavoriteObject favorite){
		List<MainRecycler> list=new ArrayList<MainRecycler>();
		// Rows are added only when there are pages and the returned page lies within them;
		// otherwise an empty list is appended, and showList just refreshes the empty state.
		if(favorite.getTotalPages()!=0&&favorite.getPageNumber()<=favorite.getTotalPages()&&
				favorite.getData()!=null){
			for (int i = 0; i < favorite.getData().size(); i++) {
				FavoriteObject.Goods item=favorite.getData().get(i);
				MainRecycler m=new MainRecycler();
				m.setValue(item);
				m.setType(Recycler.PRODUCT);
				list.add(m);
			}
		}
		values.addAll(list);
		showList();
		if(swipe.isRefreshing()){
			swipe.setRefreshing(false);
		}
	}
	
	//updata showList
	private void showList(){
		// The adapter is built on the first response and shares values, so later changes only need
		// notifyDataSetChanged. Its listener takes the row's MainRecycler from the clicked view's
		// tag and deletes it.
		if(adapter==null){
			adapter=new RecyclerAdapter(values);
			adapter.isLoad(getString(R.string.load_end_pdt));
			recycler.setAdapter(adapter);
			adapter.listener=new View.OnClickListener() {@Override
				public void onClick(View v) {
					MainRecycler m=(MainRecycler)v.getTag();
					favoriteDelete(m);
				}
			};
		}else{
			adapter.notifyDataSetChanged();
		}
		// An empty list hides the bar's favorite button and shows the nothing layout.
		if(values.size()>0){
			bar.setFavoriteVisible(true);
			nothing_layout.setVisibility(View.GONE);
		}else{
			bar.setFavoriteVisible(false);
			nothing_layout.setVisibility(View.VISIBLE);
		}
	}

	//是否加载下一页
	private RecyclerScrollListener mOnScrollListener=new RecyclerScrollListener() {
		public void onLoadNextPage(View view) {
			super.onLoadNextPage(view);
			if(mState!=FooterState.Loading){
				// Fewer items than full pages means the last page was short. With pageSize 20 and
				// pageNumber 2, 33 items gives 33 < 40, so the footer shows the end; 40 items asks
				// for page 3.
				if(values.size()<pageNumber*pageSize){
					setState(FooterState.TheEnd);
				}else{
					setState(FooterState.Loading);
					favoriteList(false);
				}
			}
		}
	};
}
