/*
 * Builds an ACTION_SEND intent from fields set beforehand through the setters and opens the system
 * chooser with it. Callers such as ShareAlert's listeners set the type and its content, then the
 * platform, then call share(). The platform only picks the chooser title through getTitle and does
 * not choose the receiving app. For a message, the bitmap is first written to the cache and passed
 * as a FileProvider content uri. Fields keep their values between calls, so one instance can be
 * shared again with a different platform.
 */
package com.ixvenor.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.entity.AdListObject;
import com.ixvenor.entity.AdParamsObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.ProductObject;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享. What is shared depends on the type (Constant.SHARE_*): a product (text: code + link), a
 * message picture, the links of an ad list, or a coupon link. It is handed to the system share
 * sheet, titled with the platform picked.
 */
public class ShareUtil {

    private BaseActivity context;
    /**
     * Product sharing is the default, so share() reads product unless setType is called first.
     */
    private int type = Constant.SHARE_PDT;
    /**
     * Null until a pick is made, which gives the generic share title.
     */
    private SHARE_MEDIA platform;

    private AdParamsObject adParams;
    private Bitmap msgBit;
    private String text;
    private String url;
    private ProductObject product;
    private String spec;

    public ShareUtil(BaseActivity context) {
        this.context = context;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAdParams(AdParamsObject adParams) {
        this.adParams = adParams;
    }

    public void setMsgBit(Bitmap msgBit) {
        this.msgBit = msgBit;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProduct(ProductObject product) {
        this.product = product;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public void setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    /**
     * Each type reads its own fields: SHARE_PDT dereferences product, SHARE_MSG compresses msgBit
     * and SHARE_AD iterates adParams, so a null in the field for the chosen type throws. A type
     * matching no case sends an intent with no extras.
     */
    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        // Stays text/plain unless the message picture was written; if saveImage fails, the message
        // intent goes out with no content.
        send.setType("text/plain");
        switch (type) {
            case Constant.SHARE_PDT:
                String subject = product.getGoodsName();
                // The spec follows the name after a space, e.g. name "Shirt" and spec "Red" give
                // the subject "Shirt Red".
                if (TextUtil.isString(spec)) {
                    subject += " " + spec;
                }
                send.putExtra(Intent.EXTRA_SUBJECT, subject);
                // The share text wins over the link; the link is sent only when the text is null
                // or empty.
                send.putExtra(Intent.EXTRA_TEXT, TextUtil.isString(text) ? text : url);
                break;
            case Constant.SHARE_MSG:
                Uri image = saveImage(msgBit);
                if (image != null) {
                    send.setType("image/*");
                    send.putExtra(Intent.EXTRA_STREAM, image);
                    // The receiving app cannot open a FileProvider uri without this read grant.
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                break;
            case Constant.SHARE_AD:
                StringBuilder links = new StringBuilder();
                for (MainRecycler row : adParams.getList()) {
                    // Every row's value must be an AdListObject.adItem; any other value throws
                    // ClassCastException here.
                    AdListObject.adItem item = (AdListObject.adItem) row.getValue();
                    if (TextUtil.isString(item.getUrl())) {
                        // A newline goes only between links and rows with empty urls are skipped,
                        // so urls "a", "" and "b" give "a\nb".
                        if (links.length() > 0) {
                            links.append("\n");
                        }
                        links.append(item.getUrl());
                    }
                }
                send.putExtra(Intent.EXTRA_TEXT, links.toString());
                break;
            case Constant.SHARE_COUPON:
                send.putExtra(Intent.EXTRA_TEXT, text);
                break;
        }
        context.startActivity(Intent.createChooser(send, getTitle()));
    }

    /**
     * Writes the picture to the cache (share/) and returns its FileProvider uri, or null.
     */
    private Uri saveImage(Bitmap bmp) {
        // The file name is fixed, so each message share overwrites the previous picture.
        File file = new File(new File(context.getCacheDir(), "share"), "message.png");
        // If the directory cannot be made, the FileOutputStream below throws
        // FileNotFoundException, an IOException, and null is returned.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The authority is the package name plus ".fileprovider"; getUriForFile throws
        // IllegalArgumentException when no provider with that authority covers this cache path.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * WeChat, Moments and QQ get their own titles; any other platform, including null, gets the
     * generic one.
     */
    private String getTitle() {
        if (platform == SHARE_MEDIA.WEIXIN) {
            return context.getString(R.string.share_wx);
        }
        if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            return context.getString(R.string.share_pyq);
        }
        if (platform == SHARE_MEDIA.QQ) {
            return context.getString(R.string.share_qq);
        }
        return context.getString(R.string.share);
    }
}
