package com.ixvenor.entity;

import com.lzy.okgo.model.HttpParams;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.constant.Recycler;
import com.ixvenor.utils.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

//品类内容请求参数
public class PdtParamsObject implements Serializable {

    private int pageSize = 20;  //每页显示条数
    private int pageNumber = 0;
    private Map<String, List<String>> filters; //筛选
    private Map<String, List<PdtListObject.CategoryFilters.Option>> categoryFilters;
    private String order; //排序
    private String httpPath;

    //二级分类页面内容请求参数
    private String keyWord; //关键字
    private boolean pdtIsHead = true; //商品是否合并到主商品

    private PdtListObject pdtList;  //回传商品内容
    private List<MainRecycler> pdtItems; //回传商品内容
    private boolean hideTotal = false;


    /**
     * pdtItems is created by getPdtItems, so call this only after that.
     */
    public void clear() {
        pdtList = null;
        pdtItems.clear();
        pageNumber = 0;
        hideTotal = false;
    }

    public String getHttpPath() {
        return httpPath;
    }

    public void setHttpPath(String httpPath) {
        this.httpPath = httpPath;
    }

    /**
     * True when the goods held reach pageNumber * pageSize, meaning the last page came back full.
     * For example, page 2 of 20 needs 40 goods.
     */
    public boolean isLoading() {
        return pdtList != null && pdtList.getGoods() != null && pdtList.getGoods().size() >= getPageNumber() * getPageSize();
    }

    /**
     * Rebuilds pdtItems from scratch on every call. A search with no hits and no filters shows the
     * maybe-like goods under a search header. Otherwise a banner, if present, becomes the first
     * row.
     */
    public List<MainRecycler> getPdtItems() {

        List<PdtListObject.GoodsItem> list;
        if (pdtList != null) {
            list = pdtList.getGoods();
        } else {
            list = new ArrayList<>();
        }

        getMainRecycler(list);

        if (TextUtil.isString(keyWord)) {
            //是否显示猜你喜欢
            if (pdtItems.size() == 0 && !isFilters()) { //全部品类都没有回去猜你喜欢
                if (pdtList != null && pdtList.getMaybeLike() != null) {
                    // This replaces the empty goods rows with the maybe-like goods.
                    getMainRecycler(pdtList.getMaybeLike());
                }

                MainRecycler bean = new MainRecycler();
                bean.setType(Recycler.SEARCHNULL);
                bean.setValue(new SearchObject());
                // The header goes in last so that it stays at index 0, which getShowSize relies
                // on.
                pdtItems.add(0, bean);

                // clear() sets this back to false.
                hideTotal = true;
            }

        } else {
            if (pdtList != null && TextUtil.isString(pdtList.getBanner())) {
                if (pdtItems.size() == 0 || !(pdtItems.get(0).getValue() instanceof NavigationObject)) { //判断第一个是否为导航广告
                    NavigationObject navigationObject = new NavigationObject();
                    navigationObject.setImageUrl(pdtList.getBanner());
                    navigationObject.setWidth(pdtList.getBannerWidth());
                    navigationObject.setHeight(pdtList.getBannerHeight());
                    MainRecycler bean = new MainRecycler();
                    bean.setType(Recycler.NAVIGATIONTITLE);
                    bean.setValue(navigationObject);
                    pdtItems.add(0, bean);
                }

            }
        }
        return pdtItems;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /** Set back by one when a page request fails, so that the page is asked for again. */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * When goods are not merged, the total is the count of distinct ids in allGoods, matching the
     * rows built by getMainRecycler; without allGoods it is the server's total.
     */
    public int getTotalSize() {
        if (pdtList != null) {
            if (pdtIsHead || pdtList.getAllGoods() == null) {
                return pdtList.getTotalSize();
            } else { //判断多少个品
                List<Integer> integerArrayList = new ArrayList<>();
                for (int i = 0; i < pdtList.getAllGoods().size(); i++) {
                    PdtListObject.GoodsItem item = pdtList.getAllGoods().get(i);
                    if (!integerArrayList.contains(item.getId())) {
                        integerArrayList.add(item.getId());
                    }
                }
                return integerArrayList.size();
            }

        } else {
            return 0;
        }
    }

    /**
     * Drops the header row from the count. For example, 21 rows led by a banner or search header
     * give 20.
     */
    public int getShowSize(int size) {
        if (pdtItems != null && pdtItems.size() != 0) {
            Serializable serializable = pdtItems.get(0).getValue();
            if (serializable instanceof NavigationObject || serializable instanceof SearchObject) {
                size -= 1;
            }
        }
        return size;
    }

    public HttpParams getParams() {
        HttpParams params = new HttpParams();
        if (TextUtil.isString(getOrder()))
            params.put("orderStr", getOrder());


        // Builds "key:v1,v2;key2:v3". Each trailing separator is cut, so a key with an empty list
        // sends only the key.
        if (isFilter()) {
            Set<String> set = filters.keySet();
            String filtersT = "";
            for (String key : set) {
                List<String> list = filters.get(key);
                String filtersN = key + ":";

                for (int i = 0; i < list.size(); i++) {
                    String s = list.get(i);
                    filtersN = filtersN + s + ",";
                }
                filtersN = filtersN.substring(0, filtersN.length() - 1);
                filtersT = filtersT + filtersN + ";";
            }
            filtersT = filtersT.substring(0, filtersT.length() - 1);
            params.put("filterStr", filtersT);
        }

        // Option ids from every key are joined into one comma list. The parameter is left out when
        // no ids exist.
        if (isCategory()) {
            Set<String> set = categoryFilters.keySet();
            String sT = "";
            for (String key : set) {
                List<PdtListObject.CategoryFilters.Option> list = categoryFilters.get(key);
                for (int i = 0; i < list.size(); i++) {
                    PdtListObject.CategoryFilters.Option option = list.get(i);
                    sT = sT + option.getId() + ",";
                }
            }
            if (TextUtil.isString(sT)) {
                sT = sT.substring(0, sT.length() - 1);
                params.put("categoryIdStr", sT);
            }
        }

        if (TextUtil.isString(keyWord)) {
            params.put("keyWords", keyWord);
            // A keyword search also sends the current user's id.
            params.put("userId", MyApplication.getStoredUser().getUserId());
        }

        // Increments before sending, so the first request is page 1 and each call advances one
        // page.
        pageNumber += 1;
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);

        return params;
    }

    public PdtListObject getPdtList() {
        return pdtList;
    }

    public boolean isFilters() {
        return isFilter() || isCategory();
    }

    private boolean isFilter() {
        return filters != null && filters.size() > 0;
    }

    private boolean isCategory() {
        return categoryFilters != null && categoryFilters.size() > 0;
    }

    /**
     * Only the first page is kept whole. Later pages add just their goods, so the banner, totals,
     * allGoods and maybeLike come from page 1.
     */
    public void setPdtList(PdtListObject pdtList) {
        if (this.pdtList == null) {
            this.pdtList = pdtList;
        } else {
            this.pdtList.getGoods().addAll(pdtList.getGoods());
        }

    }

    public void setFilters(Map<String, List<String>> filters, Map<String, List<PdtListObject.CategoryFilters.Option>> categoryFilters) {
        this.filters = filters;
        this.categoryFilters = categoryFilters;
    }

    /**
     * Flattens the plain filter values and the category option values into one list.
     */
    public List<String> getUmengFilters() {
        List<String> list = new ArrayList<>();
        if (isFilter()) {
            Set<String> set = filters.keySet();
            for (String key : set) {
                list.addAll(filters.get(key));
            }
        }
        if (isCategory()) {
            Set<String> set = categoryFilters.keySet();
            for (String key : set) {
                List<PdtListObject.CategoryFilters.Option> options = categoryFilters.get(key);
                for (int i = 0; i < options.size(); i++) {
                    PdtListObject.CategoryFilters.Option option = options.get(i);
                    list.add(option.getValue());
                }
            }
        }
        return list;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * Clears and refills pdtItems. pdtList is read only inside the loops, so an empty list is fine
     * while pdtList is null.
     */
    private List<MainRecycler> getMainRecycler(List<PdtListObject.GoodsItem> list) {
        if (pdtItems == null) {
            pdtItems = new ArrayList<>();
        } else {
            pdtItems.clear();
        }
        // Merged mode gives one type 206 row per good, each carrying its own copy of allGoods.
        if (pdtIsHead) {
            for (int i = 0; i < list.size(); i++) {
                PdtListObject.GoodsItem item = list.get(i);

                MainRecycler bean = new MainRecycler();
                bean.setValue(item);
                //添加子商品
                List<Serializable> vs = new ArrayList<>();
                if (pdtList.getAllGoods() != null) {
                    vs.addAll(pdtList.getAllGoods());
                }
                bean.setValues(vs);
                bean.setType(Recycler.PRODUCT);
                pdtItems.add(bean);
            }
        } else {
            //根据商品id分组
            List<Integer> integerArrayList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                PdtListObject.GoodsItem item = list.get(i);
                if (!integerArrayList.contains(item.getId())) {
                    integerArrayList.add(item.getId());
                }
            }


            for (int j = 0; j < integerArrayList.size(); j++) {
                int id = integerArrayList.get(j);
                MainRecycler bean = new MainRecycler();
                List<Serializable> sublist = new ArrayList<>();
                for (int k = 0; k < list.size(); k++) {
                    PdtListObject.GoodsItem item = list.get(k);

                    if (item.getId() == id) {
                        MainRecycler ms = new MainRecycler();
                        ms.setValue(item);
                        //添加子商品
                        List<Serializable> vs = new ArrayList<>();
                        if (pdtList.getAllGoods() != null) {
                            vs.addAll(pdtList.getAllGoods());
                        }

                        ms.setValues(vs);

                        sublist.add(ms);
                    }

                }

                bean.setValues(sublist);
                bean.setType(Recycler.PDTMODE);
                pdtItems.add(bean);
            }


        }


        return pdtItems;
    }

    public boolean isHideTotal() {
        return hideTotal;
    }

    public void setPdtIsHead(boolean head) {
        pdtIsHead = head;
    }
}
