package com.ixvenor.bbs.entity;

import java.io.Serializable;

/**
 * 帖子内容块：text、image 或 video
 */
public class BBSContentObject implements Serializable {

    private String type;
    private String content;
    private BBSImageObject image;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public BBSImageObject getImage() {
        return image;
    }
}
