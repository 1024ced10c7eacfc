/*
 * A video player widget that inflates a layout holding a platform VideoView, a cover image and a
 * loading overlay. setVideoPath sends the remote address through the app's HttpProxyCacheServer
 * and sets the cover image. Once the clip is prepared, the player is paused and the cover is
 * shown. Tapping the cover calls startVideo(true), which plays at once on Wi-Fi and otherwise asks
 * for confirmation first. Player info events show or hide the loading overlay while buffering, and
 * the end of the clip brings the cover back.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.danikula.videocache.HttpProxyCacheServer;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.listener.AlertClickListener;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyAlert;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoView extends RelativeLayout{

    private MediaController controller;
    private ImageView img;
    private android.widget.VideoView video;
    private RelativeLayout loading;


    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.video_view,this,true);
        video = (android.widget.VideoView)findViewById(R.id.video_view);
        img = (ImageView)findViewById(R.id.video_img);
        loading = (RelativeLayout)findViewById(R.id.video_loading);

        // Keeps the cover above the video surface so that it can take the taps that start
        // playback.
        img.bringToFront();
        controller = new MediaController(context);
        video.setMediaController(controller);

        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                img.setVisibility(VISIBLE);
                // Holds the prepared clip paused behind the cover, so every prepare, including the
                // one that follows resume() at completion, ends on the cover until startVideo
                // hides it.
                video.pause();
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Returns to the cover when the clip ends, with the clip opened again so a tap on
                // the cover replays it.
                img.setVisibility(VISIBLE);
                video.stopPlayback();
                video.resume();
            }
        });
        // Show the loading indicator while the player is buffering
        video.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Only the buffering start and end codes are handled; every other info code leaves
                // the overlay unchanged.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        loading.setVisibility(VISIBLE);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        loading.setVisibility(GONE);
                        break;
                }
                // Returning false reports the event as unhandled.
                return false;
            }
        });
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo(true);
            }
        });
    }

    public void setVideoPath(String videoPath){
        // Passes an empty image path, which the two-argument overload checks with
        // TextUtil.isString to choose between a loaded cover and the bundled play icon.
        this.setVideoPath(videoPath,"");
    }
    public void setVideoPath(String videoPath,String imgPath){
        HttpProxyCacheServer proxy = MyApplication.getProxy(getContext());
        if (TextUtil.isString(imgPath)) {
            ImageLoader.getInstance().displayImage(imgPath, img);
        } else {
            img.setImageResource(R.mipmap.video_play);
        }
        // The player opens the local proxy URL returned by the cache server rather than the remote
        // address, so the stream is read through that cache.
        video.setVideoPath(proxy.getProxyUrl(videoPath));
    }
    public void hideController(){
        controller.hide();
    }

    // Plays directly on Wi-Fi; otherwise asks for confirmation when started by a click
    public void startVideo(boolean isClick){
        // A call made while the clip is already playing does nothing.
        if (!video.isPlaying()) {
            if (TextUtil.isWifi(getContext())) {
                img.setVisibility(GONE);
                video.start();
                video.requestFocus();
            }else if (isClick){
                MyAlert.Builder builder = new MyAlert.Builder(getContext());
                builder.setMsg(getContext().getString(R.string.point_wifi));
                builder.setLeft(getContext().getString(R.string.cancel),null);
                builder.setRight(getContext().getString(R.string.confirm),  new AlertClickListener() {
                    @Override
                    public void onClick(View view) {
                        super.onClick(view);
                            // Confirming hides the cover and starts playback on the current
                            // network.
                            img.setVisibility(GONE);
                            video.start();
                    }
                });
                builder.show();
            }
        }
    }
}
