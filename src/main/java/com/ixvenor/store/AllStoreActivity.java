/*
 * Shows a list of stores sorted by the pinyin initials of their names, with a letter side bar and
 * a search box. initData picks one of three sources from the intent's OBJECT extra. A StoreObject
 * starts either a stock query or a plain store query over HTTP, while a MainRecycler supplies
 * EvaluateObject.store items directly. Each item gets its sort keys from setPinYin before it
 * enters lists, and showList filters lists into showList, sorts it with PinyinComparator and feeds
 * the single adapter. Tapping a row either hands the row back or opens StoreActivity, depending on
 * the CHECK extra.
 */
package com.ixvenor.store;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.google.gson.Gson;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.AllStoreAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.customview.SearchView;
import com.ixvenor.customview.SideBar;
import com.ixvenor.entity.EvaluateObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.StoreObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.RunSearchListener;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 所有门店界面
 */
public class AllStoreActivity extends BaseActivity {
    /**
     * Created by the first showList call and reused afterwards; it stays null until then, which
     * the side bar listener checks.
     */
    private AllStoreAdapter adapter;
    private ListView listView;
    private SideBar side;
    private SearchView search_layout;
    private LinearLayout stock_point;
    /**
     * No-result notice, shown by showList whenever the filtered list has no rows.
     */
    private LinearLayout pdt_point;
    /**
     * Full result set, empty until the stores arrive; showList holds the filtered and sorted view
     * of it.
     */
    private List<Serializable> lists = new ArrayList<>();
    /**
     * One list object for the life of the activity, so the adapter built around it always sees the
     * current rows.
     */
    private List<Serializable> showList;
    /**
     * Set from the CHECK extra; when true, a tapped store is passed back through
     * StartUtil.setResult instead of opening its detail screen.
     */
    private boolean isCheck = false;
    /**
     * Holds the product and the start coordinates; each fetched store copies the coordinates from
     * it so StoreActivity can route from them.
     */
    private StoreObject m_location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_store);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.all_store_action_bar);
        search_layout = (SearchView) findViewById(R.id.all_store_search);
        listView = (ListView) findViewById(R.id.all_store_list);
        side = (SideBar) findViewById(R.id.all_store_side_bar);
        stock_point = (LinearLayout) findViewById(R.id.all_store_stock_txt);
        pdt_point = (LinearLayout) findViewById(R.id.all_store_pdt_point);
    }

    @Override
    protected void initData() {
        super.initData();
        isCheck = getIntent().getBooleanExtra(Constant.CHECK, false);
        Serializable ser = getIntent().getSerializableExtra(Constant.OBJECT);
        // A StoreObject extra means the stores come from the server; the isStock extra picks the
        // stock query over the plain store query.
        if (ser instanceof StoreObject) {
            m_location = (StoreObject) ser;
            if (getIntent().getBooleanExtra("isStock", false)){
                stock_point.setVisibility(View.VISIBLE);
                bar.setTitle(getString(R.string.pdt_store_stock));
                selectStock();
            } else {
                searchStore();
            }
        }
        // A MainRecycler extra brings its stores along, so no request is made. Its values are cast
        // to EvaluateObject.store, and an item whose pinyin step throws gets no sort keys but
        // stays in the list.
        if (ser instanceof MainRecycler){
            bar.setTitle(getString(R.string.store_buy));
            MainRecycler m = (MainRecycler) ser;
            lists = (List<Serializable>) m.getValues();
            for (int i = 0; i < lists.size(); i++) {
                EvaluateObject.store item = (EvaluateObject.store) lists.get(i);
                try{
                  setPinYin(item);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            // An empty query shows every item.
            showList("");
        }
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        side.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // -1 means no row starts with that letter, or no list is shown yet, so the list
                // stays where it is.
                int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StartUtil start = new StartUtil(AllStoreActivity.this);
                // The tapped row view's tag is passed on as the selected store.
                start.setSerializable((Serializable) view.getTag());
                if (isCheck) {
                    start.setResult();
                } else {
                    start.startForActivity(StoreActivity.class);
                }
            }
        });
        search_layout.setOnSearchListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning false keeps the editor's default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    // The search key only hides the keyboard here; the filtering itself is done by
                    // the RunSearchListener below.
                    keyBoardCancle();
                }
                return false;
            }
        });
        search_layout.setRunSearch(new RunSearchListener() {
            @Override
            public void run(String s) {
                // Each query rebuilds the visible rows from the full lists, so both narrowing and
                // widening the text work.
                showList(s);
            }
        });
    }

    /**
     * 查询库存
     */
    private void selectStock(){
        HttpParams params = new HttpParams();
        // The query is for one product and size taken from m_location; code is sent empty and
        // itemClass as 0.
        params.put("sn", m_location.getPdt_sn());
        params.put("size", m_location.getPdtSize());
        params.put("code", "");
        params.put("itemClass", 0);
        HttpUtils.get(HttpPath.selectStock, params, new MyCallback(this){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // super.onSuccess runs before portal is read. A failed portal shows its message
                // and leaves the current list as it was.
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                    return;
                }
                // lists is replaced rather than appended to, so a repeated response never
                // duplicates stores.
                lists = new ArrayList<>();
                for (int i = 0; i < portal.getResultArray().length(); i++) {
                    Gson gson = new Gson();
                    try {
                        // An element that fails to parse or to get a pinyin key is dropped by the
                        // catch, and the rest still load.
                        StoreObject store = gson.fromJson(portal.getResultArray().get(i).toString(), StoreObject.class);
                        setPinYin(store);
                        // The start coordinates and product size are copied onto each store; a
                        // non-empty size is what puts StoreActivity into stock mode.
                        store.setM_longitude(m_location.getM_longitude());
                        store.setM_latitude(m_location.getM_latitude());
                        store.setPdtSize(m_location.getPdtSize());
                        lists.add(store);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showList("");
            }
        });
    }

    /**
     * 查询门店
     */
    private void searchStore(){
        HttpParams params = new HttpParams();
        // The plain store query sends state and city empty. Unlike selectStock it copies no
        // product size, so StoreActivity opens in store-detail mode.
        params.put("state", "");
        params.put("city", "");
        HttpUtils.get(HttpPath.searchStore, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                    return;
                }
                lists = new ArrayList<>();
                for (int i = 0; i < portal.getResultArray().length(); i++) {
                    Gson gson = new Gson();
                    try {
                        StoreObject store = gson.fromJson(portal.getResultArray().get(i).toString(), StoreObject.class);
                        setPinYin(store);
                        store.setM_longitude(m_location.getM_longitude());
                        store.setM_latitude(m_location.getM_latitude());
                        lists.add(store);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showList("");
            }
        });
    }

    private void setPinYin(EvaluateObject.store item) throws Exception{
        // Builds the sort keys from the name. The short pinyin from PinyinHelper gives initials,
        // lettersOnly drops digits, spaces and symbols, and the result is upper-cased. For
        // example, short pinyin "bjd" gives sortStr "BJD" and sort letter "B". A first letter
        // outside A to Z gets "#". If no letter remains, substring(0, 1) throws
        // StringIndexOutOfBoundsException before any key is set, and callers catch it.
        String pinyin = lettersOnly(PinyinHelper.getShortPinyin(item.getName())).toUpperCase();
        String sortString = pinyin.substring(0, 1).toUpperCase();
        item.setSortStr(pinyin);
        if (sortString.matches("[A-Z]")) {
            item.setSortLetters(sortString);
        } else {
            item.setSortLetters("#");
        }
    }

    private void setPinYin(StoreObject store) throws Exception{
        // Same keys as the overload above, but taken from the StoreObject's branch description.
        String pinyin = lettersOnly(PinyinHelper.getShortPinyin(store.getBranchDesc())).toUpperCase();
        String sortString = pinyin.substring(0, 1).toUpperCase();
        store.setSortStr(pinyin);
        if (sortString.matches("[A-Z]")) {
            store.setSortLetters(sortString);
        } else {
            store.setSortLetters("#");
        }
    }

    /**
     * 只保留字符串中的字母
     */
    private String lettersOnly(String str) {
        String string = "";
        if (str.equals("")) {
            return string;
        } else {
            // Character.isLetter also accepts letters outside A to Z, such as Chinese characters,
            // which then land in setPinYin's "#" branch; for example "a1-b" becomes "ab".
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (Character.isLetter(ch)) {
                    string += String.valueOf(ch);
                }
            }
            return string;
        }
    }

    /**
     * 显示
     */
    private void showList(String search) {
        // The list object is cleared rather than replaced because the adapter is created once
        // around it and later calls only notify it.
        if (showList == null) {
            showList = new ArrayList<>();
        } else {
            showList.clear();
        }
        // With a query, a StoreObject matches when its city or branch description contains the
        // text, and an EvaluateObject.store matches on its name. Matching is a case-sensitive
        // substring test, and other types never match.
        if (TextUtil.isString(search)) {
            for (int i = 0; i < lists.size(); i++) {
                Serializable ser = lists.get(i);
                if (ser instanceof StoreObject){
                    StoreObject item = (StoreObject) ser;
                    if (item.getCity().contains(search) || item.getBranchDesc().contains(search)) {
                        showList.add(item);
                    }
                }
                if (ser instanceof EvaluateObject.store){
                    EvaluateObject.store item = (EvaluateObject.store) ser;
                    if (item.getName().contains(search)){
                        showList.add(item);
                    }
                }
            }
        } else {
            showList.addAll(lists);
        }
        // An empty result shows the notice and hides the side bar, which would have no rows to
        // jump to.
        if (showList.size() == 0){
            pdt_point.setVisibility(View.VISIBLE);
            side.setVisibility(View.GONE);
        } else {
            pdt_point.setVisibility(View.GONE);
            side.setVisibility(View.VISIBLE);
        }
        // Sorting follows filtering, so every refresh, each search included, comes out in pinyin
        // order.
        Collections.sort(showList, new PinyinComparator());
        if (adapter == null) {
            adapter = new AllStoreAdapter(this, showList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
