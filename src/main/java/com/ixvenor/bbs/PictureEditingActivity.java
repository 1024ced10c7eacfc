/*
 * Lets the user arrange the pictures picked for a post and choose how they are displayed before
 * going on to text editing. The AlbumFile list from the intent is mirrored into the shared
 * MyApplication.tagObjectList as BBSImageObject entries, and that list drives every view.
 * showPictureView picks a display mode from the picture count and whichever root is visible;
 * setLayoutParams then shows one of four square preview areas and rebuilds the thumbnail strip.
 * The album result handler, resetBannerView and the drag callback keep mAlbumFiles and
 * tagObjectList in the same order. Saving calls gotoNext, which starts TextEditingActivity with
 * the chosen mode.
 */
package com.ixvenor.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvenor.banner.Banner;
import com.ixvenor.banner.listener.OnBannerClickListener;
import com.ixvenor.bbs.adapter.PictureRecyclerAdapter;
import com.ixvenor.bbs.adapter.SmallPictureRecyclerAdapter;
import com.ixvenor.bbs.customview.MyRadioButton;
import com.ixvenor.bbs.entity.BBSImageObject;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.widget.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;

import java.util.ArrayList;
import java.util.List;

public class PictureEditingActivity extends BaseActivity {

    private ActionBar bar;
    private ImageView addImageView;
    private RecyclerView smallRecycler;
    private MyRadioButton singleRadio;
    private MyRadioButton multiRadio;
    private MyRadioButton horizontalRadio;
    private MyRadioButton gridRadio;
    private RelativeLayout singleRoot;
    private ImageView singleImageView;
    private Banner banner;
    private RelativeLayout horizontalRoot;
    private RecyclerView horizontalRecycler;
    private RelativeLayout gridRoot;
    private RecyclerView gridRecycler;
    private ImageView itemDelete;
    private ImageView itemReplace;
    private ImageView itemScale;

    private PictureRecyclerAdapter adapter;
    private SmallPictureRecyclerAdapter smallAdapter;
    /**
     * Current selection, passed back to the picker as its checked list. Index i matches index i of
     * MyApplication.tagObjectList after the album result handler, resetBannerView and a drag
     * reorder.
     */
    private ArrayList<AlbumFile> mAlbumFiles;
    /**
     * Created at most once, the first time the thumbnail strip is built with more than one
     * picture.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Path of the first tagObjectList entry, set when single mode is shown and read by the
     * single-image and scale listeners.
     */
    private String singlePath;
    /**
     * These values match the literal case labels 0 to 4 in setLayoutParams. SMALL_MODE only
     * rebuilds the thumbnail strip and is never stored in IMG_MODE.
     */
    public static int SINGLE_MODE = 0;   //单图模式
    public static int MULTI_MODE = 1;   //多图模式
    public static int HORIZONTAL_MODE = 2;   //横滑模式
    public static int GRID_MODE = 3;   //网格模式
    public static int SMALL_MODE = 4;   //小图预览

    /**
     * Last display mode applied by setLayoutParams. gotoNext sends it as "mode", and the single
     * radio uses it to re-check the previous radio.
     */
    private int IMG_MODE = 0;   //图片显示模式 默认为单张 0单张1多张2横滑3网格

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_editing);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) this.findViewById(R.id.picture_editing);
        singleRoot = (RelativeLayout) this.findViewById(R.id.single_root);
        horizontalRoot = (RelativeLayout) this.findViewById(R.id.hor_root);
        gridRoot = (RelativeLayout) this.findViewById(R.id.grid_root);
        smallRecycler = (RecyclerView) this.findViewById(R.id.small_picture);
        horizontalRecycler = (RecyclerView) this.findViewById(R.id.showing_image_hor);
        gridRecycler = (RecyclerView) this.findViewById(R.id.showing_image_grid);
        banner = (Banner) this.findViewById(R.id.showing_image_multi);
        singleImageView = (ImageView) this.findViewById(R.id.showing_image_single);
        addImageView = (ImageView) this.findViewById(R.id.add_picture);
        singleRadio = (MyRadioButton) this.findViewById(R.id.single_button);
        multiRadio = (MyRadioButton) this.findViewById(R.id.multi_button);
        horizontalRadio = (MyRadioButton) this.findViewById(R.id.horizontal_button);
        gridRadio = (MyRadioButton) this.findViewById(R.id.grid_button);
        itemDelete = (ImageView) this.findViewById(R.id.item_delete);
        itemReplace = (ImageView) this.findViewById(R.id.item_replace);
        itemScale = (ImageView) this.findViewById(R.id.item_scale);
    }

    @Override
    protected void initData() {
        super.initData();
        // The caller supplies the list under Constant.OBJECT. An empty list skips showPictureView,
        // so no mode is applied.
        mAlbumFiles = getIntent().getParcelableArrayListExtra(Constant.OBJECT);
        // A fresh list drops any entries and tags left from an earlier session; everything below
        // reads and writes this shared list.
        MyApplication.tagObjectList = new ArrayList<>();   //初始化，清空图片列表
        if (mAlbumFiles.size() > 0) {
            for (int i = 0; i < mAlbumFiles.size(); i++) {
                // Each entry starts with only its image path; tags are attached later in the
                // tagging screen.
                BBSImageObject tagObject = new BBSImageObject();
                tagObject.setImageUrl(mAlbumFiles.get(i).getPath());
                MyApplication.tagObjectList.add(tagObject);
            }
            showPictureView(MyApplication.tagObjectList);
        }
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        bar.setOnSaveClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true takes the image path in gotoNext, including the grid count check.
                gotoNext(true);
            }
        });
        bar.setOnBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StartUtil(PictureEditingActivity.this).setResult(RESULT_CANCELED);
            }
        });

        singleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  //单图模式时添加标签
                // Tapping the single picture opens tagging for singlePath.
                StartUtil start = new StartUtil(PictureEditingActivity.this);
                start.putExtra("currentPicture", singlePath);
                start.startForActivity(PictureAddTagActivity.class);
            }
        });

        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(View view, int position) {
                // The position indexes tagObjectList, because the MULTI_MODE case built the banner
                // images in that list's order.
                scaleBannerView(position);
            }
        });

        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nine is the cap, the same as selectCount(9) in startAlbum.
                if (MyApplication.tagObjectList.size() == 9) {
                    MyToast.sendToast(PictureEditingActivity.this, getString(R.string.picture_number_limit));
                } else {
                    startAlbum();
                }
            }
        });

        singleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the mode already shown does nothing.
                if (singleRoot.getVisibility() != View.VISIBLE) {
                    // Single mode needs exactly one picture. Otherwise the click is undone by
                    // re-checking the radio for IMG_MODE. For example, in grid mode (3) with 4
                    // pictures, gridRadio is checked again and a warning shows. There is no case 0
                    // because singleRoot would then already be visible.
                    if (MyApplication.tagObjectList.size() != 1) {    //单图模式时，如只有一张照片，进入下一步，如大于一张，点击单图模式提示需要一张图片
                        singleRadio.setChecked(false);
                        switch (IMG_MODE) {
                            case 1:multiRadio.setChecked(true);break;
                            case 2:horizontalRadio.setChecked(true);break;
                            case 3:gridRadio.setChecked(true);break;
                        }
                        MyToast.sendToast(PictureEditingActivity.this, getString(R.string.single_mode_select_warning));
                    } else {
                        setLayoutParams(SINGLE_MODE, MyApplication.tagObjectList.size());
                    }
                }
            }
        });

        multiRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banner.getVisibility() != View.VISIBLE) {
                    // Multi, horizontal and grid need at least two pictures. With one picture the
                    // screen is in single mode, so singleRadio is checked again.
                    if (MyApplication.tagObjectList.size() == 1) {
                        singleRadio.setChecked(true);
                        multiRadio.setChecked(false);
                        MyToast.sendToast(PictureEditingActivity.this, getString(R.string.need_more_picture_warning));
                    } else {
                        setLayoutParams(MULTI_MODE, MyApplication.tagObjectList.size());
                    }
                }
            }
        });

        horizontalRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (horizontalRoot.getVisibility() != View.VISIBLE) {
                    if (MyApplication.tagObjectList.size() == 1) {
                        singleRadio.setChecked(true);
                        horizontalRadio.setChecked(false);
                        MyToast.sendToast(PictureEditingActivity.this, getString(R.string.need_more_picture_warning));
                    } else {
                        setLayoutParams(HORIZONTAL_MODE, MyApplication.tagObjectList.size());
                    }
                }
            }
        });

        gridRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridRoot.getVisibility() != View.VISIBLE) {
                    // Same one-picture guard as the multi and horizontal radios.
                    if (MyApplication.tagObjectList.size() == 1) {
                        singleRadio.setChecked(true);
                        gridRadio.setChecked(false);
                        MyToast.sendToast(PictureEditingActivity.this, getString(R.string.need_more_picture_warning));
                    } else {
                        setLayoutParams(GRID_MODE, MyApplication.tagObjectList.size());
                    }
                }
            }
        });

        itemDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows a warning; deletion in the lists goes through deleteCallBack instead.
                MyToast.sendToast(PictureEditingActivity.this, getString(R.string.no_picture_warning));
            }
        });

        itemReplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        itemScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens tagging for singlePath, the same as tapping the single image.
                StartUtil start = new StartUtil(PictureEditingActivity.this);
                start.putExtra("currentPicture", singlePath);
                start.startForActivity(PictureAddTagActivity.class);
            }
        });
    }

    /**
     * Given to PictureRecyclerAdapter in horizontal and grid modes. It removes the matching
     * AlbumFile, then redraws from the size of MyApplication.tagObjectList, not from mAlbumFiles.
     */
    private View.OnClickListener deleteCallBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold the picture path.
            String path = v.getTag().toString();
            for (int i = 0; i < mAlbumFiles.size(); i++) {
                if (mAlbumFiles.get(i).getPath().equals(path)) {
                    mAlbumFiles.remove(i);
                    // Stops at the first match, so if a path appears twice only one entry is
                    // removed.
                    break;
                }
            }
            // With no pictures left, the add button returns, the strip is hidden and the main
            // adapter is dropped.
            if (MyApplication.tagObjectList.size() == 0) {
                addImageView.setVisibility(View.VISIBLE);
                smallRecycler.setVisibility(View.GONE);
                adapter = null;
            } else if (MyApplication.tagObjectList.size() == 1) {
                // One picture left: showPictureView switches to single mode.
                showPictureView(MyApplication.tagObjectList);
            } else {
                // Rebuilding the grid re-evaluates the column count; for example, 5 to 4 pictures
                // goes from 3 columns to 2. Horizontal mode is not rebuilt here.
                if (gridRoot.getVisibility() == View.VISIBLE) {
                    setLayoutParams(GRID_MODE, MyApplication.tagObjectList.size());
                }
                setLayoutParams(SMALL_MODE, MyApplication.tagObjectList.size());
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles the BBS request code set in gotoNext, and only when it returns RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == CkRequest.BBS) {
            new StartUtil(this).setResult();
        }
    }

    private void startAlbum() {
        // Multiple-choice picker with no camera, 3 columns and up to 9 items, pre-checked with the
        // current selection.
        Album.album(this)
                .multipleChoice()
                .requestCode(CkRequest.IMAGE)
                .camera(false)
                .columnCount(3)
                .selectCount(9)
                .cameraVideoQuality(1)
                .cameraVideoLimitDuration(Long.MAX_VALUE)
                .cameraVideoLimitBytes(Long.MAX_VALUE)
                .checkedList(mAlbumFiles)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        // The picker result replaces the whole selection, in the picker's order.
                        mAlbumFiles = result;
                        // If the first item is a video, text editing starts in video mode; the
                        // image list below is still rebuilt after that.
                        if (mAlbumFiles.get(0).getMediaType() == AlbumFile.TYPE_VIDEO) {
                            gotoNext(false);
                        }
                        // Rebuilds the list in the new order and reuses an existing BBSImageObject
                        // when its path matches, so its tags survive. For example, old [A(tagged),
                        // B] and result [B, C] gives [same B object, new C], and A is dropped. The
                        // inner loop doesn't break, so with duplicate paths the last match wins.
                        List<BBSImageObject> tagObjectListTemp = new ArrayList<>();
                        for (int i = 0; i < mAlbumFiles.size(); i++) {
                            BBSImageObject tagObject = new BBSImageObject();
                            tagObject.setImageUrl(mAlbumFiles.get(i).getPath());
                            for (int j = 0; j < MyApplication.tagObjectList.size(); j++) {
                                if (MyApplication.tagObjectList.get(j).getImageUrl().equals(mAlbumFiles.get(i).getPath())) {
                                    tagObject = MyApplication.tagObjectList.get(j);
                                }
                            }
                            tagObjectListTemp.add(tagObject);
                        }
                        // clear plus addAll keeps the same shared list object instead of replacing
                        // it.
                        MyApplication.tagObjectList.clear();
                        MyApplication.tagObjectList.addAll(tagObjectListTemp);
                        showPictureView(MyApplication.tagObjectList);
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {

                    }
                })
                .start();
    }

    /**
     * Removes the same index from both lists so they stay aligned. The index must be valid in
     * both.
     */
    public void resetBannerView(int index) {    //删除单个bannerItem
        MyApplication.tagObjectList.remove(index);
        mAlbumFiles.remove(index);
        showPictureView(MyApplication.tagObjectList);
    }

    /**
     * The position is an index into tagObjectList. The picture is passed under "currentPicture",
     * as the single-image listeners do.
     */
    public void scaleBannerView(int position) {
        StartUtil start = new StartUtil(PictureEditingActivity.this);
        start.putExtra("currentPicture", MyApplication.tagObjectList.get(position).getImageUrl());
        start.startForActivity(PictureAddTagActivity.class);
    }

    /**
     * Long-press drag that reorders the thumbnail strip. start holds the first from-position of
     * one gesture and end its latest to-position; isFirst is true until the gesture actually
     * moves.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        private int start;
        private int end;
        private boolean isFirst = true;

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Left and right only, since the strip is horizontal; swiping is off.
            final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
            int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
            // onMove fires once per step of a drag, so start is kept from the first step and end
            // is overwritten each time. Dragging item 0 to slot 2 calls onMove(0,1) then
            // onMove(1,2), which gives start 0 and end 2.
            if (isFirst) {
                start = fromPosition;
                isFirst = false;
            }
            end = toPosition;
            // During the drag only the strip's adapter is told about the move; the data lists
            // change in clearView.
            smallAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // clearView also runs for a long press with no movement, and then nothing is
            // reordered.
            if (isFirst) {
                // 未发生拖动，无需调整顺序
                return;
            }
            // Moves the entry by removing it and inserting it at end. For example, [A,B,C] with
            // start 0 and end 2 becomes [B,C] and then [B,C,A].
            BBSImageObject data = MyApplication.tagObjectList.get(start);
            MyApplication.tagObjectList.remove(MyApplication.tagObjectList.get(start));
            MyApplication.tagObjectList.add(end, data);

            // The same move is applied to mAlbumFiles to keep both lists aligned.
            AlbumFile mAlbum = mAlbumFiles.get(start);
            mAlbumFiles.remove(mAlbumFiles.get(start));
            mAlbumFiles.add(end, mAlbum);

            // The banner is rebuilt from the reordered list; otherwise the main adapter gets the
            // single move.
            if (banner.getVisibility() == View.VISIBLE) {
                setLayoutParams(MULTI_MODE, MyApplication.tagObjectList.size());
            } else {
                adapter.notifyItemMoved(start, end);
            }
            // Resets for the next drag gesture.
            isFirst = true;
        }


    };

    private void gotoNext(boolean isImage) {
        StartUtil start = new StartUtil(this);
        // The BBS request code routes the result of TextEditingActivity to onActivityResult.
        start.setRequest(CkRequest.BBS);
        if (isImage) {
            // Grid mode accepts only 4, 6 or 9 pictures. With 5, a toast shows and nothing starts.
            if (IMG_MODE == GRID_MODE && mAlbumFiles.size() != 4 && mAlbumFiles.size() != 6 && mAlbumFiles.size() != 9) {
                MyToast.sendToast(this, getString(R.string.picture_grid_number));
                return;
            }
            start.putExtra("mode", IMG_MODE); //0单图1多图2横滑3九宫格
            start.putExtra("type", "image");
        } else {
            start.putExtra("type", "video");
            // Video sends the AlbumFile list; images send only the mode and type extras.
            start.setSerializable(mAlbumFiles);
        }
        start.startForActivity(TextEditingActivity.class);
    }

    /**
     * With more than one picture, horizontal or grid mode is kept if its root is visible, and
     * multi mode is used otherwise. The thumbnail strip is always rebuilt afterwards.
     */
    private void showPictureView(List<BBSImageObject> tagObjects) {
        if (tagObjects.size() == 1) {
            setLayoutParams(SINGLE_MODE, tagObjects.size());
        } else {
            if (horizontalRoot.getVisibility() == View.VISIBLE) {
                setLayoutParams(HORIZONTAL_MODE, tagObjects.size());
            } else if (gridRoot.getVisibility() == View.VISIBLE) {
                setLayoutParams(GRID_MODE, tagObjects.size());
            } else {
                setLayoutParams(MULTI_MODE, tagObjects.size()); //默认为多图模式
            }
        }
        setLayoutParams(SMALL_MODE, tagObjects.size()); //设置小图预览

    }

    // 设置布局与内容
    private void setLayoutParams(int mode, int size) {
        switch (mode) {
            case 0:   //单图模式
                IMG_MODE = mode;
                banner.setVisibility(View.GONE);
                gridRoot.setVisibility(View.GONE);
                horizontalRoot.setVisibility(View.GONE);
                singleRoot.setVisibility(View.VISIBLE);
                singleRadio.setChecked(true);
                ViewGroup.LayoutParams singleParams = singleImageView.getLayoutParams();
                singleParams.width = MyApplication.dm.widthPixels;
                singleParams.height = singleParams.width;
                singleImageView.setLayoutParams(singleParams);
                singlePath = MyApplication.tagObjectList.get(0).getImageUrl();
                ImageLoader.getInstance().displayImage(("file://" + singlePath), singleImageView);
                break;
            case 1:    //多图模式
                IMG_MODE = mode;
                singleRoot.setVisibility(View.GONE);
                gridRoot.setVisibility(View.GONE);
                horizontalRoot.setVisibility(View.GONE);
                banner.setVisibility(View.VISIBLE);
                multiRadio.setChecked(true);
                ViewGroup.LayoutParams multiParams = banner.getLayoutParams();
                multiParams.width = MyApplication.dm.widthPixels;
                multiParams.height = multiParams.width;
                banner.setLayoutParams(multiParams);
                // The banner gets every entry's path in list order, which is why banner positions
                // map to list indexes.
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < MyApplication.tagObjectList.size(); i++) {
                    paths.add(MyApplication.tagObjectList.get(i).getImageUrl());
                }
                banner.setImages(paths);
                banner.start();
                break;
            case 2:    //横滑模式
                IMG_MODE = mode;
                singleRoot.setVisibility(View.GONE);
                banner.setVisibility(View.GONE);
                gridRoot.setVisibility(View.GONE);
                // A new adapter is created each time; the delete callback and mode are handed to
                // it.
                adapter = new PictureRecyclerAdapter(this, deleteCallBack, HORIZONTAL_MODE);
                horizontalRoot.setVisibility(View.VISIBLE);
                horizontalRadio.setChecked(true);
                ViewGroup.LayoutParams horiParams = horizontalRoot.getLayoutParams();
                horiParams.width = MyApplication.dm.widthPixels;
                horiParams.height = horiParams.width;
                horizontalRoot.setLayoutParams(horiParams);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                horizontalRecycler.setLayoutManager(linearLayoutManager);
                horizontalRecycler.setAdapter(adapter);
                break;
            case 3:    //网格模式
                IMG_MODE = mode;
                singleRoot.setVisibility(View.GONE);
                banner.setVisibility(View.GONE);
                horizontalRoot.setVisibility(View.GONE);
                adapter = new PictureRecyclerAdapter(this, deleteCallBack, GRID_MODE);
                gridRoot.setVisibility(View.VISIBLE);
                gridRadio.setChecked(true);
                ViewGroup.LayoutParams gridParams = gridRoot.getLayoutParams();
                gridParams.width = MyApplication.dm.widthPixels;
                gridParams.height = gridParams.width;
                gridRoot.setLayoutParams(gridParams);
                GridLayoutManager gridLayoutManager;
                // Fewer than 5 pictures give 2 columns (4 makes 2x2); otherwise 3 columns (6 makes
                // 3x2, 9 makes 3x3).
                if (size < 5) {
                    gridLayoutManager = new GridLayoutManager(this, 2);
                } else {
                    gridLayoutManager = new GridLayoutManager(this, 3);
                }
                gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                gridRecycler.setLayoutManager(gridLayoutManager);
                gridRecycler.setAdapter(adapter);
                break;
            case 4:    //小图预览
                // A new strip adapter on every call, on the same RecyclerView.
                smallAdapter = new SmallPictureRecyclerAdapter(this);
                LinearLayoutManager smallMode = new LinearLayoutManager(this);
                smallMode.setOrientation(LinearLayoutManager.HORIZONTAL);
                smallRecycler.setLayoutManager(smallMode);
                smallRecycler.setAdapter(smallAdapter);
                // The drag helper stays attached to the reused strip once created. If the first
                // build has one picture, it is attached on a later call with more.
                if (itemTouchHelper == null && size > 1) {
                    itemTouchHelper = new ItemTouchHelper(callback);
                    itemTouchHelper.attachToRecyclerView(smallRecycler);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key sets a cancelled result before the default handling runs.
            new StartUtil(this).setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }

}
