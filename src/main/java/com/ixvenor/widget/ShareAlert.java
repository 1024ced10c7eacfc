/*
 * A full-width popup offering three share targets and a cancel button, shown below an anchor view.
 * Every target's click handler is a CloseListener, which dismisses the popup before running the
 * action it wraps. The plain constructor installs wrappers with no action; the ShareUtil
 * constructor then replaces them with ShareListeners that set the platform and call share(). Each
 * setter replaces the earlier handler of that target and does not add to it.
 */
package com.ixvenor.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.utils.ShareUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享方式 (微信, 朋友圈, QQ), a popup under the anchor. With a ShareUtil, a pick shares through
 * it; the set*OnClickListener methods put the caller's action in place. Any pick closes it.
 */
public class ShareAlert {

    private PopupWindow window;
    private View wx;
    private View pyq;
    private View qq;

    public ShareAlert(BaseActivity context, final ShareUtil util) {
        // Must run first: it inflates the target views that the setters below attach to.
        this(context);
        setWxOnClickListener(new ShareListener(util, SHARE_MEDIA.WEIXIN));
        setPyqOnClickListener(new ShareListener(util, SHARE_MEDIA.WEIXIN_CIRCLE));
        setQqOnClickListener(new ShareListener(util, SHARE_MEDIA.QQ));
    }

    public ShareAlert(BaseActivity context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
        wx = view.findViewById(R.id.share_alert_wx);
        pyq = view.findViewById(R.id.share_alert_pyq);
        qq = view.findViewById(R.id.share_alert_qq);
        view.findViewById(R.id.share_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // Wrapping null still gives each target a handler, so a pick closes the popup even when no
        // action was set.
        setWxOnClickListener(null);
        setPyqOnClickListener(null);
        setQqOnClickListener(null);

        // Created after the listeners are attached, which works because the listeners read window
        // only when clicked.
        window = new PopupWindow(context);
        window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent background lets outside touches and Back close the popup.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setContentView(view);
    }

    public void showPopup(View anchor) {
        // Drops down directly under the anchor, using the full width set on the window.
        window.showAsDropDown(anchor);
    }

    public void setWxOnClickListener(View.OnClickListener listener) {
        wx.setOnClickListener(new CloseListener(listener));
    }

    public void setPyqOnClickListener(View.OnClickListener listener) {
        pyq.setOnClickListener(new CloseListener(listener));
    }

    public void setQqOnClickListener(View.OnClickListener listener) {
        qq.setOnClickListener(new CloseListener(listener));
    }

    /**
     * Closes the popup, then runs the action (if any).
     */
    private class CloseListener implements View.OnClickListener {
        private View.OnClickListener listener;

        CloseListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The popup is already gone when the action runs, e.g. before the share chooser opens.
            window.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }

    /**
     * Static, so it keeps a reference to the ShareUtil but none to the popup.
     */
    private static class ShareListener implements View.OnClickListener {
        private ShareUtil util;
        private SHARE_MEDIA platform;

        ShareListener(ShareUtil util, SHARE_MEDIA platform) {
            this.util = util;
            this.platform = platform;
        }

        @Override
        public void onClick(View v) {
            // The platform is set just before sharing so getTitle uses this pick; the ShareUtil
            // keeps it afterwards.
            util.setPlatform(platform);
            util.share();
        }
    }
}
