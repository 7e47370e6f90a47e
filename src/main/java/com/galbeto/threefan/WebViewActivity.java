/*
 * Shows a web page in a WebView with a title bar and a close button. The page arrives in the
 * EXTRA_TARGET_PAGE intent extra. setContent turns two known keys into fixed addresses and
 * matching titles; any other value is loaded as given. initUI resolves the page, configures
 * JavaScript, zoom, caching and mixed-content settings, then loads it. Tapping ivClose finishes
 * the activity.
 */
package com.galbeto.threefan;

import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;

@BindLayoutById(layoutId = "activity_webview")
public class WebViewActivity extends BaseActivity {

    @BindViewById
    private WebView mWebView;
    @BindViewById
    private TextView tvTitle;

    private String currPage;


    @Override
    @OnClickEvent(ids = {"ivClose"})
    public void onClick(View v) {
        if (v.getId() == R.id.ivClose) {
            finish();
        }
    }

    @Override
    protected void initUI() {

        // setContent must run before loadUrl because it may replace the key with the real address.
        // For an unknown value the title is left untouched.
        currPage = getIntent().getStringExtra("EXTRA_TARGET_PAGE");
        setContent();
        mWebView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = mWebView.getSettings();
        // 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts call window.open without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置此属性，可任意比例缩放。大视图模式
        webSettings.setUseWideViewPort(true);
        // 和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setLoadWithOverviewMode(true);
        // 优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 设置使用支持缩放
        webSettings.setBuiltInZoomControls(true);
        // 隐藏webview缩放比例
        webSettings.setDisplayZoomControls(false);
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // 是否支持变焦
        webSettings.setSupportZoom(true);
        // 允许访问 content 内容
        webSettings.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page will not load http subresources; below API 21 the platform default
            // stays in effect.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.loadUrl(currPage);
        // resumeTimers is process-wide, resuming layout, parsing and JavaScript timers for every
        // WebView, not just this one.
        mWebView.resumeTimers();
        mWebView.invalidate();
    }

    private void setContent() {
        // Comparing from the constant side makes a null extra fall through with no title set.
        if ("EXTRA_SETTINGS_TERM_OF_USE".equals(currPage)) {
            tvTitle.setText(ViewUtils.getString(R.string.label_Terms_of_Service));
            currPage = "https://www.app-portal.example/terms.html";
        } else if ("EXTRA_SETTINGS_PRIVACY_POLICY".equals(currPage)) {
            tvTitle.setText(ViewUtils.getString(R.string.label_Privacy_Policy));
            currPage = "https://www.app-portal.example/privacy.html";
        }
    }
}
