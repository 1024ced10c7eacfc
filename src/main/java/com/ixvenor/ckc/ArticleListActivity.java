/*
 * Shows a list of article titles in a RecyclerView. initData sets a vertical layout and the bar
 * title, then builds a request path from the "url" extra and fetches it. Each key of the
 * response's result object becomes an article id and its value the title. The items are sorted by
 * numeric id, and only the last one is flagged as the end. A new adapter is then installed.
 */
package com.ixvenor.ckc;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.ArticleObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.widget.MyToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListActivity extends BaseActivity {
	
	private RecyclerView recycler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		bar = (ActionBar) findViewById(R.id.article_list_2_action_bar);
		recycler = (RecyclerView) findViewById(R.id.article_list_2_recycler);
	}
	
	@Override
	protected void initData() {
		super.initData();
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recycler.setLayoutManager(manager);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		bar.setTitle(title);
		// The "url" extra is passed through HttpPath.getHttpPath before the request is made.
		articleList(HttpPath.getHttpPath(url));
	}
	
	@Override
	protected void initEventListeners() {
		super.initEventListeners();
	}
	
	private void articleList(String path) {

		HttpUtils.get(path, new MyCallback(this) {

			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				if (!portal.isOK())
					MyToast.sendToast(getApplicationContext(), portal.getMsg());
				else {
					JSONObject result = portal.getResultObject();
					List<MainRecycler> list = new ArrayList<>();
					// Iteration follows the JSON object's key order, which is not the display
					// order; the sort below sets the order.
					for(Iterator<String> keys = result.keys(); keys.hasNext();) {
						MainRecycler main = new MainRecycler();
						// view type of an article list item
						main.setType(Recycler.ARTICLELIST);
						ArticleObject value = new ArticleObject();
						String key = keys.next();
						value.setUrl(key);
						try {
							// If getString throws, the item is still added with only its id set
							// and no name.
							value.setName(result.getString(key));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						main.setValue(value);
						list.add(main);
					}
					// The sort runs before the end flag is set, so the flag lands on the highest
					// id rather than on the last key read.
					Collections.sort(list, new Comparator<MainRecycler>() {
						@Override
						public int compare(MainRecycler m1, MainRecycler m2) {
							ArticleObject a1 = (ArticleObject) m1.getValue();
							ArticleObject a2 = (ArticleObject) m2.getValue();
							// Ids are compared as integers, so "9" sorts before "10" where string
							// order would reverse them; a non-numeric key makes Integer.valueOf
							// throw during the sort.
							int one = Integer.valueOf(a1.getUrl());
							int two = Integer.valueOf(a2.getUrl());
							// Returns the sign of the comparison, for example ids 3 and 7 give -1,
							// and 7 and 7 give 0, which gives ascending order.
							return one > two ? 1 : one < two ? -1 : 0;
						}
					});
					// The size check avoids get(-1) when the result object has no keys; in that
					// case the adapter gets an empty list.
					if (!list.isEmpty())
						((ArticleObject)list.get(list.size() - 1).getValue()).setEnd(true);
					// Each successful response installs a fresh adapter, replacing any earlier one
					// rather than appending to it.
					recycler.setAdapter(new RecyclerAdapter(list));
				}
        	}

    	});
	}
	
}
