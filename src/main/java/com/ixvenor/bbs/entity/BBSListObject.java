/*
 * Serializable holder for a list of post items, kept in postList and returned as the same
 * reference that was set.
 */
package com.ixvenor.bbs.entity;

import java.io.Serializable;
import java.util.List;

public class BBSListObject implements Serializable {
    
    public List<BBSListItemObject> getPostList() {
        return postList;
    }
    
    public void setPostList(List<BBSListItemObject> postList) {
        this.postList = postList;
    }
    
    private List<BBSListItemObject> postList;
    
}
