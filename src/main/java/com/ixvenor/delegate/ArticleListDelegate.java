/*
 * Lists ARTICLELIST rows as article names. The divider line is hidden after the item marked as the
 * end. Tapping a name opens ArticleActivity with the ArticleObject, but only when its URL passes
 * TextUtil.isString; otherwise the tap does nothing.
 */
package com.ixvenor.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.ckc.ArticleActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.ArticleObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;

import java.util.List;

public class ArticleListDelegate extends AdapterDelegate<List<MainRecycler>> {

    /**
     * Shared by all holders; set just before showView reads it.
     */
    private MainRecycler mainRecycler;

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.ARTICLELIST;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ArticleListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_article_list, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // Must precede showView, which reads this field.
        mainRecycler = items.get(position);

        ArticleListHolder articleHolder = (ArticleListHolder) holder;
        articleHolder.showView();
    }

    private class ArticleListHolder extends RecyclerView.ViewHolder{

        private Context context;

        private TextView name;
        private View line;

        public ArticleListHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();

            name = (TextView) itemView.findViewById(R.id.holder_article_name);
            line = itemView.findViewById(R.id.holder_article_line);
        }

        public void showView(){
            ArticleObject item = (ArticleObject) mainRecycler.getValue();
            name.setText(item.getName());
            // The tag lets the click handler find the article without capturing the bound item.
            name.setTag(item);

            // Each bind sets visibility both ways, so a recycled holder does not keep a stale
            // divider state.
            if(item.isEnd()){
                line.setVisibility(View.GONE);
            }else{
                line.setVisibility(View.VISIBLE);
            }

            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArticleObject item = (ArticleObject) view.getTag();
                    // The StartUtil is built and given the item even when the URL check then skips
                    // starting the activity.
                    StartUtil start = new StartUtil(context);
                    start.setSerializable(item);
                    if(TextUtil.isString( item.getUrl() )){
                        start.startForActivity(ArticleActivity.class);
                    }
                }
            });
        }
    }
}
