/*
 * Shows the hint shown while recording a voice message: an icon and a line of text chosen by an
 * integer code. setCode accepts 0 for the animated recording hint, 1 for the release-to-cancel
 * hint and 2 for the too-short warning. Any other value leaves the view unchanged. The code field
 * remembers the last state so that the animation is not restarted.
 */
package com.lornetec.live800lib.live800sdk.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornetec.live800sdk.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class VoiceInfoView extends RelativeLayout {
    private ImageView imageView;
    private TextView textView;
    private AnimationDrawable animationDrawable;
    /**
     * Last code applied; -1 means none since the view was created or last hidden.
     */
    private int code=-1;
    public VoiceInfoView(Context context) {
        super(context);
        initView(context);
    }

    public VoiceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VoiceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.liv_view_voice_info,this);
        imageView = view.findViewById(R.id.iv);
        textView = view.findViewById(R.id.tv);
    }

    /**
     * Codes 1 and 2 are applied on every call and stop any running animation. Code 0 is applied
     * only when it changes the state.
     */
    public void setCode(int code){
        switch (code){
            case 0:
                // Repeated 0 calls, for example during a drag, leave the running animation alone
                // instead of reloading and restarting it.
                if (this.code!=code){
                    this.code=code;
                    textView.setText(getContext().getString(R.string.slide_up_and_cancel_sending));
                    imageView.setImageResource(R.drawable.liv_animation2);
                    Drawable drawable = imageView.getDrawable();
                    if (drawable instanceof AnimationDrawable){
                        animationDrawable=(AnimationDrawable)drawable;
                        animationDrawable.start();
                    }
                }
                break;
            case 1:
                this.code=code;
                textView.setText(getContext().getString(R.string.release_finger_and_cancel_sending));
                imageView.setImageResource(R.drawable.liv_chat_pop_cancel);
                Drawable drawable1 = imageView.getDrawable();
                if (drawable1 instanceof AnimationDrawable){
                    animationDrawable=(AnimationDrawable)drawable1;
                    animationDrawable.stop();
                }
                break;
            case 2:
                this.code=code;
                textView.setText(getContext().getString(R.string.record_time_too_short));
                imageView.setImageResource(R.drawable.liv_chat_pop_warning);
                Drawable drawable2 = imageView.getDrawable();
                if (drawable2 instanceof AnimationDrawable){
                    animationDrawable=(AnimationDrawable)drawable2;
                    animationDrawable.stop();
                }
                break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding the view clears the remembered code, so the next setCode(0) starts the animation
        // again.
        if (visibility== View.GONE){
            code=-1;
        }
        super.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(this, visibility);
    }
}
