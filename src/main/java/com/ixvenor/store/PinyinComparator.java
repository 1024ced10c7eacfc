/*
 * Orders StoreObject and EvaluateObject.store items by the sortStr that AllStoreActivity.setPinYin
 * writes, putting "@" first and "#" last; any other Serializable compares as an empty string.
 */
package com.ixvenor.store;

import com.ixvenor.entity.EvaluateObject;
import com.ixvenor.entity.StoreObject;

import java.io.Serializable;
import java.util.Comparator;

public class PinyinComparator implements Comparator<Serializable> {

    @Override
    public int compare(Serializable o1, Serializable o2) {
        String str_1 = getStr(o1);
        String str_2 = getStr(o2);
        // Equal values compare equal. Otherwise a value of "@" sorts first and "#" sorts last, and
        // everything else uses plain string order.
        if (str_1.equals(str_2)) {
            return 0;
        } else if (str_1.equals("@") || str_2.equals("#")) {
            return -1;
        } else if (str_1.equals("#") || str_2.equals("@")) {
            return 1;
        } else {
            // For example, "BJD" against "SH" gives a negative value, so the B store comes first.
            return str_1.compareTo(str_2);
        }
    }

    private String getStr(Serializable ser){
        String sortStr = "";
        if (ser instanceof StoreObject){
            StoreObject item = (StoreObject) ser;
            sortStr = item.getSortStr();
        }
        if (ser instanceof EvaluateObject.store){
            EvaluateObject.store item = (EvaluateObject.store) ser;
            sortStr = item.getSortStr();
        }
        return sortStr;
    }
}
