/*
 * Pages a ViewPager over a list of menu entries, building one view per entry up front. The
 * constructor calls setLayouts, which picks a ListLayout or a TagGoodsLayout for each entry by its
 * runtime type. instantiateItem and destroyItem then add and remove those prebuilt views by
 * position, so views and entries share indexes. getPageTitle reads the title from the same entry,
 * and showAdd sets an outside view's visibility from a child entry's show flag.
 */
package com.ixvenor.bbs.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixvenor.bbs.customview.ListLayout;
import com.ixvenor.bbs.customview.TagGoodsLayout;
import com.ixvenor.bbs.entity.MenuChildObject;
import com.ixvenor.bbs.entity.MenuGoodsObject;
import com.ixvenor.bbs.entity.MenuUserObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BBSListViewAdapter extends PagerAdapter {
    private Context context;
    private List<?> values;
    private List<View> layouts;

    public BBSListViewAdapter(Context context, List<?> values) {
        super();
        this.context = context;
        this.values = values;
        setLayouts();
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Views are built once and reused, so a page that is removed and then added again gets the
        // same view object back.
        View view = layouts.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(layouts.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each entry type names its title differently: child entries use getName, while goods and
        // user entries use getTitle.
        return values.get(position) instanceof MenuChildObject ? ((MenuChildObject) values.get(position)).getName() :
                values.get(position) instanceof MenuGoodsObject ? ((MenuGoodsObject) values.get(position)).getTitle() :
                        values.get(position) instanceof MenuUserObject ? ((MenuUserObject) values.get(position)).getTitle() : null;
    }

    private void setLayouts() {
        layouts = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            // The cast requires every entry to be Serializable, because the layouts take the entry
            // in that form.
            Serializable ser = (Serializable) values.get(i);
            View view = null;
            if (ser instanceof MenuChildObject)
                view = new ListLayout(context, ser, null);
            if (ser instanceof MenuUserObject)
                view = new ListLayout(context, ser, null);
            if (ser instanceof MenuGoodsObject)
                view = new TagGoodsLayout(context, ser, null);
            layouts.add(view);
        }
    }

    public void showAdd(int position, View addLayout) {
        // Only child entries carry a show flag; for other types, or a null addLayout, the view's
        // visibility is left unchanged.
        if (values.get(position) instanceof MenuChildObject) {
            MenuChildObject childObject = (MenuChildObject) values.get(position);
            if (addLayout != null) {
                if (childObject.isShow())
                    addLayout.setVisibility(View.VISIBLE);
                else
                    addLayout.setVisibility(View.GONE);
            }
        }
    }
}
