/*
 * Full-screen, transparent, focusable popup for a product. Touches on the out view go to a
 * GestureDetector. An upward fling expands the popup by hiding the top view and showing and
 * filling the banner, the size list and the bottom layout, while a single tap dismisses it. The
 * content view is inflated and its listeners wired once, in the constructor.
 */
package com.ixvenor.product;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.banner.Banner;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.PdtSizeObject;
import com.ixvenor.entity.ProductObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuickShop extends PopupWindow implements View.OnTouchListener {

    private GestureDetector gesture;
    private Context context;
    private ProductObject product;//商品数据

    private TextView top,title,out;
    private Banner banner;
    private ImageView img,favorite;
    private RecyclerView recycler;
    private Button buy,add;
    private LinearLayout layout;

    /**
     * The detector is built before setContentView, so it exists before any touch can reach onTouch
     * through out.
     */
    public QuickShop(Context context,ProductObject product){
        super(context);
        this.context=context;
        this.product=product;

        gesture =new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only the vertical distance counts, not the velocity. For example, a fling from y
                // 400 to y 300 moves 100 pixels up, which is more than 50, so the popup expands;
                // downward or shorter flings do nothing.
                if(e1.getY()-e2.getY()>50){
                    isFling=true;
                    showView();
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                dismiss();
                return super.onSingleTapUp(e);
            }
        });

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));//透明
        // Focusable, so the popup takes key events such as back while it is shown.
        setFocusable(true);
        setContentView(getContentView(context));
    }

    private View getContentView(Context context){
        // Inflated without a parent; the PopupWindow sizes it through setWidth and setHeight.
        View view= LayoutInflater.from(context).inflate(R.layout.quick_shop,null);
        top= (TextView) view.findViewById(R.id.quick_shop_top);
        title= (TextView) view.findViewById(R.id.quick_shop_title);
        img= (ImageView) view.findViewById(R.id.quick_shop_img);
        //1.banner
        banner= (Banner) view.findViewById(R.id.quick_shop_banner);
        //2.recycler
        recycler= (RecyclerView) view.findViewById(R.id.quick_shop_recycler);
        //3.layout
        layout=(LinearLayout) view.findViewById(R.id.quick_shop_layout);
        favorite= (ImageView) view.findViewById(R.id.quick_shop_favorite);
        buy= (Button) view.findViewById(R.id.quick_shop_buy);
        add= (Button) view.findViewById(R.id.quick_shop_add);
        out= (TextView) view.findViewById(R.id.quick_shop_out);
        // Only out forwards touches to the gesture detector, so flings and taps elsewhere in the
        // popup are not handled by it.
        out.setOnTouchListener(this);
        onEventListeners();//监听事件
        return view;
    }

    private boolean isFling=false;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the detector's own result for each event.
        return gesture.onTouchEvent(event);
    }

    /**
     * Every fling past the threshold runs this again, rebuilding the banner and the size list each
     * time.
     */
    private void showView() {
        //1.top hide
        top.setVisibility(View.GONE);
        //2.banner show
        banner.setVisibility(View.VISIBLE);
        //3.recycler show
        recycler.setVisibility(View.VISIBLE);
        //4.layout show
        layout.setVisibility(View.VISIBLE);
        //5.set banner data
        setBanner();
        //6.set recycler data
        setRecycler();
    }

    private void setBanner() {
        List<Integer> imgs=new ArrayList<>();
        banner.setImages(imgs);
        banner.start();
    }

    private void setRecycler(){
        // This getContentView is the PopupWindow getter, which returns the view set in the
        // constructor, so this method must run after construction.
        LinearLayoutManager manager=new LinearLayoutManager(getContentView().getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(manager);

        // Each entry is a MainRecycler typed Recycler.SIZE wrapping a PdtSizeObject, which is the
        // form RecyclerAdapter receives.
        List<MainRecycler> list=new ArrayList<>();
        Random random=new Random();
        //test
        for(int i=0;i<15;i++){
            MainRecycler size=new MainRecycler();
            size.setType(Recycler.SIZE);
            PdtSizeObject pdtSize=new PdtSizeObject();
            pdtSize.setSize(String.valueOf(32+i));
            pdtSize.setEnabled(random.nextBoolean());
            size.setValue(pdtSize);
            list.add(size);
        }
        RecyclerAdapter adapter=new RecyclerAdapter(list);
        recycler.setAdapter(adapter);
    }

    private void onEventListeners() {
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

}
