/*
 * A RelativeLayout that holds an image, a pinch-zoom image, a GIF view and a video view, and shows
 * whichever one a show method asks for. showPinch sends GIF paths to the GIF view. That view
 * decodes the animated file from the image loader's disk cache once the still frame has loaded,
 * using its tag to find the URL. setTag is redirected to the GIF and pinch children. The pinch
 * listener setters fall back to the GIF view when the pinch view is hidden, so they should be
 * called after showPinch.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvenor.ckc.R;
import com.ixvenor.entity.AdListObject;
import com.ixvenor.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MediaView extends RelativeLayout{
    private ImageView image;
    private PinchImageView pinch;
    private GifImageView gif;
    private VideoView video;
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.media_view,this,true);
        pinch= (PinchImageView) findViewById(R.id.media_view_pinch);
        gif= (GifImageView) findViewById(R.id.media_view_gif);
        video= (VideoView) findViewById(R.id.media_view_video);
        image= (ImageView) findViewById(R.id.share_banner_picture);
    }

    public void showImage(String path) {
        // Only this child is made visible; the other children keep whatever visibility they had.
        image.setVisibility(VISIBLE);
        ImageLoader.getInstance().displayImage(path, image);
    }
    public void showPinch(String path) {
        // This is a substring test anywhere in the path, so "a/b.gif" and "gifts/x.png" both go to
        // the GIF view.
        if (path.contains("gif")){
            showGifImage(path);
        }
        else {
            pinch.setVisibility(VISIBLE);
            ImageLoader.getInstance().displayImage(path, pinch);
        }
    }
    public void showGifImage(String path){
        gif.setVisibility(VISIBLE);
        // A path tag follows each call; an item a caller set as the tag is kept, and the animated
        // file then comes from that item.
        if (gif.getTag()==null || gif.getTag() instanceof String){
            gif.setTag(path);
        }
        ImageLoader.getInstance().displayImage(path, gif, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            // The loader puts a still bitmap in the view. Here the cached file is decoded into a
            // GifDrawable so it animates. If the file is not in the disk cache, the exception is
            // caught and the still frame stays.
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                String url=null;
                if (view.getTag() instanceof String){
                    url= (String) view.getTag();
                }
                // An adItem tag is checked second, so its URL is the one used when the tag is an
                // adItem.
                if (view.getTag() instanceof AdListObject.adItem){
                    AdListObject.adItem item= (AdListObject.adItem) view.getTag();
                    url = item.getUrl();
                }
                if (TextUtil.isString(url)&&url.contains("gif")){
                    try {
                        GifDrawable drawable=new GifDrawable(ImageLoader.getInstance().getDiskCache().get(url).getPath());
                        ((GifImageView)view).setImageDrawable(drawable);
                        drawable.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }
    public void showVideo(String vPath, String iPath) {
        video.setVisibility(VISIBLE);
        // Both paths are handed to the custom VideoView.
        video.setVideoPath(vPath,iPath);
    }

    public void setGifOnClickListener(OnClickListener listener){
        gif.setOnClickListener(listener);
    }
    public void setPinchOnClickListener(OnClickListener listener){
        // The choice is made when this is called, so calling it before showPinch has made the
        // pinch view visible binds the listener to the GIF view.
        if (pinch.getVisibility()==VISIBLE){
            pinch.setOnClickListener(listener);
        }
        else {
            setGifOnClickListener(listener);
        }
    }
    public void setGifOnLongClick(OnLongClickListener listener){
        gif.setOnLongClickListener(listener);
    }
    public void setPinchOnLongClick(OnLongClickListener listener){
        if (pinch.getVisibility()==VISIBLE){
            pinch.setOnLongClickListener(listener);
        }
        else {
            setGifOnLongClick(listener);
        }
    }

    /**
     * The tag goes to the GIF and pinch children, not to this layout. An adItem set here is kept
     * by showGifImage and supplies the URL to decode.
     */
    @Override
    public void setTag(Object tag) {
        gif.setTag(tag);
        pinch.setTag(tag);
    }

    public void setImageOnClickListener(OnClickListener listener){
        image.setOnClickListener(listener);
    }
}
