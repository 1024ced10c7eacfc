/*
 * Binds each JSON sub-category object to a row showing its name. onBindViewHolder reads the id and
 * name into the adapter fields and hands them to the holder. The holder's click listener captures
 * that id, then either has the hosting TagGoodsActivity search in place or starts TagGoodsActivity
 * with the id as an extra. The adapter stores the caller's list by reference, so changes to it
 * show after a notify call.
 */
package com.ixvenor.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvenor.bbs.TagGoodsActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.utils.StartUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists sub-categories; tapping a name searches the goods of that sub-category's id.
 */
public class CategoryChildrenRecyclerAdapter extends RecyclerView.Adapter<CategoryChildrenRecyclerAdapter.CategoryChildrenViewHolder> {
    private Context context;
    private List<JSONObject> data;
    private String categoryChildrenName;
    private int categoryChildrenId;
    /**
     * Set only on a click made inside TagGoodsActivity, where it holds the cast context.
     */
    private TagGoodsActivity tagGoodsActivity;

    public CategoryChildrenRecyclerAdapter(Context context, List<JSONObject> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public CategoryChildrenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryChildrenViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_tag_goods_children_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryChildrenViewHolder holder, int position) {
        // If either key is missing, the field is left empty rather than keeping the row bound
        // before.
        categoryChildrenId = 0;
        categoryChildrenName = "";
        try {
            // Both reads share one try, so a missing id also skips the name and leaves it empty.
            // getInt also accepts a numeric string such as "12", giving 12.
            categoryChildrenId = data.get(position).getInt("id");
            categoryChildrenName = data.get(position).getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.setView(categoryChildrenId, categoryChildrenName);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The class is non-static so its click listener can reach the adapter's context.
     */
    public class CategoryChildrenViewHolder extends RecyclerView.ViewHolder {
        private TextView name;

        public CategoryChildrenViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tag_category_children_name);
        }

        /**
         * The listener captures categoryId, so each row searches with the id it was last bound to;
         * rebinding replaces the listener.
         */
        public void setView(int categoryId, String categoryName) {
            name.setText(categoryName);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In TagGoodsActivity the search runs in place; TagGoodsSearchActivity hands
                    // the category on to TagGoodsActivity, as it does a typed query.
                    if (context instanceof TagGoodsActivity) {
                        tagGoodsActivity = (TagGoodsActivity) context;
                        tagGoodsActivity.searchGoods(2, String.valueOf(categoryId));
                    } else {
                        StartUtil start = new StartUtil(context);
                        // The id is passed as a string under the "category" key, in the same form
                        // searchGoods receives it in place.
                        start.putExtra("category", String.valueOf(categoryId));
                        start.startForActivity(TagGoodsActivity.class);
                    }
                }
            });
        }
    }
}
