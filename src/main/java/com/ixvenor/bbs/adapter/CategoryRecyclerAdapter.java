/*
 * Shows top-level categories from JSON objects, each row holding a name and its own vertical list
 * of sub-categories. onBindViewHolder pulls the id, the name and the "children" array into adapter
 * fields. The holder then turns that array into a list of JSON objects for a new
 * CategoryChildrenRecyclerAdapter that shares this adapter's context. The id is stored as the name
 * view's tag.
 */
package com.ixvenor.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvenor.ckc.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.CategoryViewHolder> {
    private Context context;
    private List<JSONObject> data;
    /**
     * These fields are scratch values for the row being bound and are reset at the start of each
     * bind.
     */
    private int categoryId;
    private String categoryName;
    /**
     * Empty for a row that lacks "children", so no child rows are shown.
     */
    private JSONArray categoryChildren = new JSONArray();

    public CategoryRecyclerAdapter(Context context, List<JSONObject> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_tag_goods_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // On a missing key, the field is left empty rather than keeping the previous row's value.
        categoryId = 0;
        categoryName = "";
        categoryChildren = new JSONArray();
        try {
            // The three reads share one try. A missing id leaves the name and children at their
            // empty defaults, while a missing "children" key empties only the children.
            categoryId = data.get(position).getInt("id");
            categoryName = data.get(position).getString("name");
            categoryChildren = data.get(position).getJSONArray("children");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.setView(categoryId, categoryName, categoryChildren);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private RecyclerView recycler;
        private JSONObject child;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tag_category_name);
            recycler = (RecyclerView) itemView.findViewById(R.id.tag_category_view);
            // The nested list gets its layout manager once per holder; rebinding only swaps its
            // adapter.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(linearLayoutManager);
        }

        public void setView(int id, String text, JSONArray children) {
            name.setText(text);
            // The id is stored on the tag as a boxed Integer.
            name.setTag(id);

            List<JSONObject> childrenData = new ArrayList<>();
            for (int i = 0; i < children.length(); i++) {
                try {
                    // Each element must be a JSON object; any other type fails the cast, which
                    // this catch does not handle.
                    this.child = (JSONObject) children.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                childrenData.add(this.child);
            }
            // A new child adapter is built on every bind, so the child rows always come from this
            // row's array.
            CategoryChildrenRecyclerAdapter childrenRecyclerAdapter = new CategoryChildrenRecyclerAdapter(context, childrenData);
            recycler.setAdapter(childrenRecyclerAdapter);
        }
    }
}
