package com.ixvenor.adapter;

import android.content.Context;

import java.util.List;

/**
 * 评价缘由列表：与故障现象列表相同，每行显示一条缘由，行的 tag 为该文字（点击由 ListView 的 onItemClick 读取）。
 */
public class EvaluateCauseAdapter extends RepairItemsAdapter {

    public EvaluateCauseAdapter(Context context, List<String> list) {
        super(context, list);
    }
}
