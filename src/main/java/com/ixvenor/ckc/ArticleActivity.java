/*
 * Shows one article or agreement page in a WebView. initData picks the source from the launching
 * intent. A RegisterObject extra has its agreement HTML loaded directly. An ArticleObject extra
 * has its url parsed as a numeric article id, and the content is fetched over HTTP. With no object
 * extra, a string path is either opened as a web page or fetched as article content. It relies on
 * initViews having assigned bar and web before initData uses them.
 */
package com.ixvenor.ckc;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lzy.okgo.model.Response;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.ArticleObject;
import com.ixvenor.entity.RegisterObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.widget.MyToast;

import java.io.Serializable;

import org.json.JSONException;

public class ArticleActivity extends BaseActivity {

    private WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.article_action_bar);
        web = (WebView) findViewById(R.id.article_web);
    }

    @Override
    protected void initData() {
        super.initData();

        if (getIntent().hasExtra(Constant.OBJECT)) {
            Serializable ser = getIntent().getSerializableExtra(Constant.OBJECT);
            // The two type checks are separate ifs, so an extra of neither type leaves the page
            // blank and the title unset.
            if (ser instanceof RegisterObject) {
                RegisterObject register = (RegisterObject) ser;
                load(register.getRegisterAgreement());
                bar.setTitle(getString(R.string.register_agreement_title));
            }
            if (ser instanceof ArticleObject) {
                ArticleObject item = (ArticleObject) ser;
                bar.setTitle(item.getName());
                // The url field must hold an integer, for example "12" becomes id 12; a
                // non-numeric value makes Integer.valueOf throw NumberFormatException.
                articleContent(HttpPath.articleContent(Integer.valueOf(item.getUrl())));
            }
        } else {
            // This branch requires the Constant.STRING extra; the title is read from the literal
            // "title" key, not a constant.
            String path = getIntent().getStringExtra(Constant.STRING);
            bar.setTitle(getIntent().getStringExtra("title"));
            if (path.contains("http://")) {
                initWebControl(path);
            } else {
                articleContent(path);
            }
        }
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
    }

    @SuppressWarnings("all")
    private void initWebControl(String contCon) {
        // Only the direct-URL branch applies these settings; HTML passed to load keeps the
        // WebView's existing settings.
        WebSettings webSettings = web.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true); //设置可以支持缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even if it has expired and goes to the
        // network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        web.getSettings().setDefaultTextEncodingName("UTF-8");
        web.loadUrl(contCon);
    }

    /**
     * Runs an asynchronous GET. When the response is not OK, its message is shown as a toast.
     * Otherwise the result object's "content" string is rendered as HTML. A missing "content" key
     * is only logged, and the page stays empty.
     */
    private void articleContent(String path) {
        HttpUtils.get(path, new MyCallback(this) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // The portal state is read only after the superclass handler has run with this
                // response.
                if (!portal.isOK())
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                else
                    try {
                        load(portal.getResultObject().getString("content"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }

        });

    }

    private void load(String data) {
        // The base URL is about:blank, so relative links and images in the HTML do not resolve
        // against any server.
        web.loadDataWithBaseURL("about:blank", data, "text/html", "utf-8", null);
    }

}
