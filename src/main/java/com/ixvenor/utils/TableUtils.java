/*
 * Keeps the main tab views in the order they were added, with exactly one selected. A click or
 * setMain selects and disables the tab whose tag matches and re-enables the rest. Other methods
 * reach tabs by fixed position, so the order of add calls matters.
 */
package com.ixvenor.utils;

import android.view.View;

import com.ixvenor.customview.MainTabLayout;

import java.util.ArrayList;
import java.util.List;

public class TableUtils {

    private List<MainTabLayout> list;

    public TableUtils() {
        list = new ArrayList<MainTabLayout>();
    }

    public TableUtils add(MainTabLayout table, String value, int tag) {
        table.setValue(value, tag);
        list.add(table);
        return this;
    }

    public void setOnClickListener(TableUtils.OnClickListener listener) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setOnClickListener(listener);
        }
    }

    private void setTab(View view) {
        for (int i = 0; i < list.size(); i++) {
            MainTabLayout layout = list.get(i);
            // Tags are compared by their string form, so both each tab and the clicked view need a
            // non-null tag.
            if (layout.getTag().toString().equals(view.getTag().toString())) {
                layout.setIconSelect(true);
                layout.setEnabled(false);
            } else {
                layout.setIconSelect(false);
                layout.setEnabled(true);
            }
        }
    }

    public void setMain() {
        setTab(list.get(0));
    }

    public void showStatus(boolean flag) {
        // Index 3 requires at least four added tabs; showSize below likewise reads index 2.
        list.get(3).showStatus(flag);
    }

    public void showSize() {
        list.get(2).showSize(CartUtil.getInstance().getCartSize());
    }

    public abstract class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setTab(v);
        }
    }

}
