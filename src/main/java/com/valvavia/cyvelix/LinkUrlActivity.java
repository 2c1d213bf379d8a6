/*
 * Shows the page named by the intent's "url" extra in a WebView under a top bar that can be
 * styled. A dialog opened in initView, and opened again for each followed link, stays up until the
 * page reports full progress or a load error. Links stay inside the WebView, downloads go to the
 * system through an ACTION_VIEW intent, and Back walks the WebView history before closing.
 * initView already loads the page, so getDataIntent must have read the url first, and setUpData
 * styles widgets that initWidgets looks up.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.config.ActivityUIConfigParamData;

public class LinkUrlActivity extends BaseActivity implements View.OnClickListener {

    private String url;
    private WebView webview;

    private ImageView imgBack;
    private RelativeLayout topLayout;
    private TextView tvTitle;

    @Override
    protected void getDataIntent() {
        super.getDataIntent();
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void setUpData() {
        super.setUpData();
        setViewInitialData();
    }

    @Override
    protected void initView() {
        // The dialog is shown before loading starts so that the progress callback at 100, or an
        // error, can close it.
        showDialog("正在加载...");
        initWidgets();
    }

    @Override
    protected String getLayoutName() {
        return "kf5_activity_link_url";
    }

    private void initWidgets() {
        imgBack = (ImageView) getWidgetByID("kf5_return_img");
        imgBack.setOnClickListener(this);
        topLayout = (RelativeLayout) getWidgetByID("kf5_top_layout");
        tvTitle = (TextView) getWidgetByID("kf5_title");
        webview = (WebView) getWidgetByID("kf5_webview");
        webview.setHorizontalScrollBarEnabled(false); // 水平不显示
        webview.setVerticalScrollBarEnabled(false); // 垂直不显示
        WebSettings webSettings = webview.getSettings();
        webSettings.setBuiltInZoomControls(false);  //关闭内置缩放控件
        webSettings.setDomStorageEnabled(true);   // 启用DOM存储
        webSettings.setDatabaseEnabled(true);  //开启database storage（本地存储）
        webSettings.setAppCacheEnabled(true);  //开启缓存
        webSettings.setLoadsImagesAutomatically(true);   //自动加载图片
        webSettings.setPluginState(WebSettings.PluginState.ON); //启用插件
        webview.setWebViewClient(new MyWebViewClient());
        webview.setWebChromeClient(new MyWebChromeClient());
        webview.setDownloadListener(new MyWebViewDownLoadListener());
        webview.loadUrl(url);
    }

    private void setViewInitialData() {
        // Each setting is applied only when it differs from its default marker, so the layout's
        // own styling stays otherwise: TITLEBAR_BG for the background, a height of zero or less,
        // -1 for title colour, 22 for title size and 0 for the back image.
        if (kf5ActivityUiConfig != null) {
            if (kf5ActivityUiConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
                topLayout.setBackgroundColor(kf5ActivityUiConfig.getTopBarBackground());
            }
            int topBarHeight = kf5ActivityUiConfig.getTopBarHeight();
            if (topBarHeight > 0) {
                // Example: a configured height of 120 gives a full-width bar 120 pixels tall.
                topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topBarHeight));
            }
            if (kf5ActivityUiConfig.getTvTitleTextColor() != -1) {
                tvTitle.setTextColor(kf5ActivityUiConfig.getTvTitleTextColor());
            }
            if (kf5ActivityUiConfig.getTvTitleTextSize() != 22) {
                // The one-argument setTextSize reads the value as scaled pixels (sp).
                tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
            }
            if (kf5ActivityUiConfig.getBackImgSource() != 0) {
                imgBack.setBackgroundResource(kf5ActivityUiConfig.getBackImgSource());
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            finish();
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            showDialog("请稍后...");
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Closing here stops the dialog from staying up when progress never reaches 100.
            closeDialog();
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Nothing is saved by this screen; the link is passed to whatever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only full progress closes the dialog; values below 100 leave it showing.
            if (newProgress == 100) {
                closeDialog();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no history, Back closes the screen and returns true; otherwise it steps back
            // one page, and that case and other keys return false, reporting the event as not
            // handled.
            if (webview.canGoBack() == false) {
                finish();
                return true;
            } else {    //返回上一个页面
                webview.goBack();
            }
        }
        return false;
    }

}
