/*
 * Shows a grid of up to six local image files, each with a delete button, plus a trailing add tile
 * while fewer than six paths are held. getView decides for each position whether it shows a path
 * or the add tile. showView fills the cell and tags it with the path or "add". Delete removes the
 * path from the list passed to the constructor, refreshes the grid, and then forwards the click to
 * the callback.
 */
package com.ixvenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RepairImgAdapter extends BaseAdapter {
    private Context context;
    private View.OnClickListener deleteCallBack;
    private List<String> paths;
    public RepairImgAdapter(Context context, List<String> paths, View.OnClickListener deleteCallBack){
        this.context = context;
        this.paths = paths;
        this.deleteCallBack = deleteCallBack;
    }

    @Override
    public int getCount() {
        int size = paths.size();
        // Example: 3 paths give 4 cells, and the fourth is the add tile; 6 paths give 6 cells with
        // no add tile.
        if(size < 6) {
            size++;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_repair_img,parent,false);
        }
        int size = paths.size();
        // With six paths there is no add tile, so every position maps directly to a path.
        if(size == 6) {
            String path = paths.get(position);
            showView(view,path,false);
        } else if(size == position){
            showView(view,"",true);
        } else {
            String path = paths.get(position);
            showView(view,path,false);
        }
        return view;
    }

    private void showView(View view,String path,boolean isAdd) {
        // Sizes each cell to a quarter of the screen width read from MyApplication.dm.
        TextUtil.setImageViewParams(MyApplication.dm.widthPixels / 4, view);
        ImageView img = (ImageView) view.findViewById(R.id.item_repair_img);
        ImageView delete = (ImageView) view.findViewById(R.id.item_repair_delete);
        if(isAdd) {
            // The view tag is "add" for the add tile and the file path for a photo, so code that
            // reads the tag can tell the two apart.
            view.setTag("add");
            delete.setVisibility(View.GONE);
            img.setImageResource(R.mipmap.repair_add);
        } else {
            view.setTag(path);
            delete.setTag(path);
            delete.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://" + path,img);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the path from the button's tag, and remove(Object) drops only the
                    // first equal entry, so a duplicated path loses one copy per tap.
                    String path = v.getTag().toString();
                    paths.remove(path);
                    RepairImgAdapter.this.notifyDataSetChanged();
                    // The callback runs after the grid has been refreshed and receives the delete
                    // button, whose tag still holds the removed path.
                    deleteCallBack.onClick(v);
                }
            });
        }
    }
}
