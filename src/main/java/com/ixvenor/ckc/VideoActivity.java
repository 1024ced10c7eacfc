/*
 * Plays a video whose URL and title come from either a navigation child or a banner item passed in
 * the intent. Playback starts at once on Wi-Fi; otherwise an alert asks first, and cancel calls
 * StartUtil.setResult. startVideo routes the URL through the application's HttpProxyCacheServer
 * and attaches a MediaController that shows and hides the action bar along with itself. When a
 * video finishes the play button reappears, and tapping it runs startVideo again. Buffering events
 * toggle a loading indicator, errors raise an alert whose only button calls setResult, and onStop
 * stops playback.
 */
package com.ixvenor.ckc;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.ixvenor.constant.Constant;
import com.ixvenor.entity.BannerObject;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.listener.AlertClickListener;
import com.ixvenor.utils.LoadingUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyAlert;

import java.io.Serializable;

public class VideoActivity extends BaseActivity {
    private VideoView video;
    private ImageView play;
    /**
     * Stays null when the intent object is neither supported type.
     */
    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = findViewById(R.id.video_action_bar);
        video = findViewById(R.id.video_view);
        play = findViewById(R.id.video_play);
    }

    @Override
    protected void initData() {
        super.initData();
        Serializable ser = getIntent().getSerializableExtra(Constant.OBJECT);
        // The two types are checked separately, and at most one can match, so the title and URL
        // come from a single source.
        if (ser instanceof NavigationObject.child) {
            NavigationObject.child obj = (NavigationObject.child) ser;
            url = obj.getVideoUrl();
            bar.setTitle(obj.getName());
        }
        if (ser instanceof BannerObject.BannerItem) {
            BannerObject.BannerItem obj = (BannerObject.BannerItem) ser;
            url = obj.getVideoUrl();
            bar.setTitle(obj.getTitle());
        }
        if (TextUtil.isWifi(this))
            startVideo();
        else {
            new MyAlert.Builder(this).setMsg(getString(R.string.point_wifi))
                    .setLeft(getString(R.string.cancel), new AlertClickListener() {
                        @Override
                        public void onClick(View v) {
                            super.onClick(v);
                            new StartUtil(VideoActivity.this).setResult();
                        }
                    }).setRight(getString(R.string.confirm), new AlertClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    startVideo();
                }
            }).show();
        }

    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion reveals the play button; tapping it calls startVideo, which builds a
                // new controller and restarts playback.
                video.resume();
                play.setVisibility(View.VISIBLE);
            }
        });
        video.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        LoadingUtil.getInstance().showLoading(VideoActivity.this);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        LoadingUtil.getInstance().dismiss();
                        break;
                }
                // Returning false leaves the info event unhandled, so the player's own processing
                // still runs.
                return false;
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showError();
                // Returning true marks the error handled, so VideoView shows no default error
                // dialog of its own.
                return true;
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });

    }

    private void showError() {
        new MyAlert.Builder(this).setMsg(getString(R.string.point_video_error)).hideLeft()
                .setRight(new AlertClickListener() {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        new StartUtil(VideoActivity.this).setResult();
                    }
                }).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the media player whenever the screen is no longer visible.
        video.stopPlayback();
    }

    private void startVideo() {
        // show and hide are overridden so the action bar appears and disappears together with the
        // playback controls.
        MediaController controller = new MediaController(this) {
            @Override
            public void show() {
                super.show();
                bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void hide() {
                super.hide();
                bar.setVisibility(View.GONE);
            }
        };
        video.setMediaController(controller);
        HttpProxyCacheServer proxy = MyApplication.getProxy(this);
        // The proxy turns the remote URL into a local one that caches the stream while it plays.
        video.setVideoPath(proxy.getProxyUrl(url));
        video.start();
        video.requestFocus();
        // The play button stays hidden during playback until the completion listener shows it
        // again.
        play.setVisibility(View.GONE);
    }


}
