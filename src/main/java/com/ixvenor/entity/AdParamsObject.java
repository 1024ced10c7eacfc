package com.ixvenor.entity;

import com.ixvenor.constant.Recycler;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

//主页广告内容请求参数
public class AdParamsObject {

    private int pageSize = 20;  //每页显示条数
    private int pageNumber = 0;

    private List<MainRecycler> list;  //回传数据

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public List<MainRecycler> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * adList must be non-null. Rows are appended as type 213 only while fewer rows are held than
     * the server total, so a total of 0 or a null ad list adds nothing.
     */
    public void setList(AdListObject adList) {
        if (list == null) {
            list = new ArrayList<>();
        }
        List<MainRecycler> value = new ArrayList<>();
        if (adList.getTotal() != 0 && list.size() < adList.getTotal() && adList.getAdList() != null) {
            for (int i = 0; i < adList.getAdList().size(); i++) {
                AdListObject.adItem item = adList.getAdList().get(i);
                MainRecycler mr = new MainRecycler();
                mr.setValue(item);
                mr.setType(Recycler.ADITEM);
                value.add(mr);
            }
        }
        list.addAll(value);
    }

    /**
     * Increments before building the request, so the first call sends page 1 and each call moves
     * on one page; build params only once per request.
     */
    public HttpParams getParams() {
        HttpParams params = new HttpParams();
        pageNumber += 1;
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        return params;
    }
}
