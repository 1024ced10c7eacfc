/*
 * Renders the rows of the shared RecyclerAdapter whose type is Recycler.ACMSG as message entries.
 * Each entry shows a title and HTML content, with a background that depends on whether the message
 * has been read. During a bind, the current list entry is stored in a field, and the holder reads
 * that field at once. Tapping a row opens MessageItemActivity with the message passed through
 * StartUtil. The delete button posts the message id to HttpPath.MsgDelete and, when the response
 * is OK, removes the entry from adapter.list and refreshes the list.
 */
package com.ixvenor.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.lzy.okgo.model.Response;
import com.ixvenor.account.MessageItemActivity;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.AcMsgObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.widget.MyToast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AcMsgDelegate extends AdapterDelegate<List<MainRecycler>>{

    private RecyclerAdapter adapter;
    /**
     * Holds only the entry most recently bound, so setView must run straight after the field is
     * set; the click handlers read view tags instead, because this field changes with every bind.
     */
    private MainRecycler mainRecycler;
    public AcMsgDelegate(RecyclerAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.ACMSG;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with attachToRoot false because the RecyclerView adds the row itself.
        return new AcMsgHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_acmsg,parent,false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        mainRecycler = items.get(position);
        AcMsgHolder msg = (AcMsgHolder) holder;
        msg.setView();
    }

    private class AcMsgHolder extends RecyclerView.ViewHolder{
        private TextView name,content,delete;
        private View item;

        public AcMsgHolder(View itemView) {
            super(itemView);
            item = itemView;
            name = (TextView)itemView.findViewById(R.id.ac_msg_name);
            content = (TextView)itemView.findViewById(R.id.ac_msg_content);
            delete = (TextView)itemView.findViewById(R.id.ac_msg_delete);
        }

        public void setView() {
            // The cast expects every ACMSG entry to carry an AcMsgObject.Message as its value.
            AcMsgObject.Message msg = (AcMsgObject.Message) mainRecycler.getValue();
            int rColor = item.getContext().getResources().getColor(R.color.bg_white);
            int nColor = item.getContext().getResources().getColor(R.color.bg_cut);
            // The row's tag holds the message and the delete button's tag holds the list entry, so
            // each handler acts on the row's current binding.
            item.setTag(msg);
            delete.setTag(mainRecycler);
            name.setText(msg.getTitle());
            content.setText(Html.fromHtml(msg.getContent()));
            // Read messages get the bg_white background and unread ones get bg_cut; both branches
            // set a color, so a recycled row never keeps an old one.
            if (msg.isRead()){
                item.setBackgroundColor(rColor);
            }else {
                item.setBackgroundColor(nColor);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AcMsgObject.Message msg = (AcMsgObject.Message) view.getTag();
                    StartUtil start = new StartUtil(item.getContext());
                    start.setSerializable(msg);
                    start.startForActivity(MessageItemActivity.class);
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainRecycler mainRecycler = (MainRecycler) view.getTag();
                    deleteMsg(mainRecycler);
                }
            });
        }

        // Deletes the message on the server and removes it from the list on success
        private void deleteMsg(final MainRecycler mainRecycler){
            JSONObject params = new JSONObject();
            try {
                // If putting the id fails, the exception is only printed and the request is still
                // posted.
                params.put("id",((AcMsgObject.Message)mainRecycler.getValue()).getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtils.post(HttpPath.MsgDelete, params, new MyCallback(item.getContext()){
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    // portal is checked after super.onSuccess; when it is not OK, its message is
                    // shown as a toast and the list is left unchanged.
                    if (!portal.isOK()){
                        MyToast.sendToast(item.getContext(),portal.getMsg());
                    }else{
                        // The entry is removed from adapter.list by object, and
                        // notifyDataSetChanged redraws every row instead of only the removed
                        // position.
                        adapter.list.remove(mainRecycler);
                        adapter.notifyDataSetChanged();
                    }
                }


            });
        }

    }

}
