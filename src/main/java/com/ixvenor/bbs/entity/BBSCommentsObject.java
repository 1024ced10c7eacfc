/*
 * Serializable holder for a list of comment items, held in content and returned as the same list
 * reference that was set.
 */
package com.ixvenor.bbs.entity;

import java.io.Serializable;
import java.util.List;

public class BBSCommentsObject implements Serializable {
    
    /**
     * Stays null until setContent is called; nothing here creates an empty list.
     */
    private List<BBSCommentItemObject> content;
    
    public List<BBSCommentItemObject> getContent() {
        return content;
    }
    
    public void setContent(List<BBSCommentItemObject> content) {
        this.content = content;
    }
    
}
