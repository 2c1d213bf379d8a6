/*
 * Shows a web page passed in through the intent bundle and lets the user share it through a bottom
 * popup of platforms. initListener reads the bundle, configures the WebView and its clients, then
 * starts the load, while the clients hide the progress dialog, take over the title and report
 * errors. A plain share goes straight from the popup's selection to ShareUtils with the title,
 * content and url fields. An image share first runs getCompanyLogo() in the page, and the popup
 * opens only when the page answers through the JsBridge registered as logoInfo, which stores the
 * logo in companyLogo for the later share.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.util.ShareUtils;
import net.quanotec.app.yodoosaas.util.SharePopupWindow;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 加载web页面
 */
public class WebViewActivity extends BaseActivity implements
        DownloadListener, WebView.FindListener, SharePopupWindow.OnPlatformSelectedListener {

    /**
     * Injected from the layout; every other member assumes it is non-null once the activity is set
     * up.
     */
    @ViewInject(R.id.vb_content)
    private WebView webView;

    private ImageButton shareButton;

    /**
     * Replaced by a new popup on each showSharePopup call.
     */
    private SharePopupWindow sharePopup;

    /**
     * title, content and url are read from the intent bundle in initListener and become the text
     * and link of each share.
     */
    private String title;
    private String content;
    private String url;
    private boolean isShare;//是否是分享页面
    private boolean isImageShare;//是否是分享图片

    /**
     * Empty until the page's bridge call supplies a non-empty string; only image shares read it.
     */
    private String companyLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setSwipeGestureEnabled(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        shareButton = getRightImageButton();
        // Reapplied in initListener after isShare is read from the bundle, so either call leaves
        // the button matching the flag as far as it is known then.
        shareButton.setVisibility(isShare ? View.VISIBLE : View.GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.msg_share);
        shareButton.setImageDrawable(drawable);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For image shares the popup is not opened here; it opens only once the page calls
                // logoInfo.clickOnAndroid with a non-empty value.
                if (isImageShare) {
                    webView.loadUrl("javascript:getCompanyLogo()");
                } else {
                    showSharePopup();
                }
            }
        });
    }

    private void showSharePopup() {
        sharePopup = new SharePopupWindow(WebViewActivity.this);
        sharePopup.setListener(WebViewActivity.this);
        //显示窗口
        sharePopup.showAtLocation(WebViewActivity.this.webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);//设置layout在PopupWindow中显示的位置
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void initListener(Bundle savedInstanceState) {
        // shareButton must already have been assigned in initData, because this method
        // dereferences it.
        Bundle bundle = getIntentBundle();
        isImageShare = bundle.getBoolean("isImageShare");
        isShare = bundle.getBoolean("isShare");
        title = bundle.getString("title");
        // The key is read exactly as spelled, so the sender must use this same key or content
        // stays null.
        content = bundle.getString("conetnt");
        url = bundle.getString("message_web_url");
        shareButton.setVisibility(isShare ? View.VISIBLE : View.GONE);
        logDebug("url=======" + url);

        setTitle(R.string.message_detail);
        setBackTitleRes(R.string.back);

        // getDir creates this private folder if it does not exist, giving the geolocation database
        // a writable path.
        final String dir = getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过js打开新窗口
        settings.setJavaScriptEnabled(true); //支持js
        settings.setDatabaseEnabled(true); //支持数据库
        settings.setGeolocationEnabled(true); //开启定位服务
        settings.setGeolocationDatabasePath(dir); //设置定位的数据库路径
        settings.setDomStorageEnabled(true); // 设置可以使用localStorage
        settings.setUseWideViewPort(true); // 支持viewport
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // A cached copy is used even if stale; the network is used only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= 21) {
            // 设置允许访问http和https混合内容。支持https中嵌套http&&支持http中嵌套https的功能
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setFocusableInTouchMode(true);
        // Page scripts reach the bridge as window.logoInfo, and only its @JavascriptInterface
        // method is callable from them.
        webView.addJavascriptInterface(new JsBridge(), "logoInfo");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same view, and returning true stops the system from
                // handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops that load instead of continuing.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This request-based overload can fire for failing sub-resources as well, so one
                // page may show several toasts.
                super.onReceivedError(view, request, error);
                WebViewActivity.this.showToast(R.string.toast_webview_load_failure);
                WebViewActivity.this.dismissProgress();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The page gets the location only when the user allows it for its origin.
                new AlertDialog.Builder(WebViewActivity.this).setMessage(origin).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        }).show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) { //获得网页的title   
                super.onReceivedTitle(view, title);
                // The page's own title replaces the message_detail title set before loading.
                WebViewActivity.this.setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Intermediate values such as 40 or 80 leave the dialog up; only a complete load
                // hides it.
                if (newProgress == 100) {
                    //隐藏进度条   
                    WebViewActivity.this.dismissProgress();
                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReachedMaxAppCacheSize(final long spaceNeeded, final long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice what was asked, so a request for 5 MB raises the quota to 10 MB.
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }
        });
        webView.setFindListener(this);
        webView.setDownloadListener(this);

        //显示进度条 
        showProgress(self, R.string.is_loading).show();

        // Loading starts last so the clients and listeners above are already installed for this
        // load's callbacks.
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the WebView resumes and pauses its own work together with the activity.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        //隐藏进度条   
        dismissProgress();

        // The download link is given to any app that handles ACTION_VIEW for it, and this screen
        // then closes.
        Uri uri = Uri.parse(url);
        Intent intent_down = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent_down);

        finish();
    }

    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches,
                                     boolean isDoneCounting) {
        //隐藏进度条   
        dismissProgress();
    }

    @Override
    public void onPlatformSelected(int type) {
        // The same isImageShare flag that chose the button's path also chooses between logo shares
        // and plain link shares.
        if (isImageShare) {
            shareImage(type);
        } else {
            // Types 1 to 6 come from the popup; any other value does nothing.
            switch (type) {
                case 1://微信
                    ShareUtils.shareWithSdk(this, title, content, url, Wechat.NAME);
                    break;
                case 2://qq
                    ShareUtils.shareWithSdk(this, title, content, url, QQ.NAME);
                    break;
                case 3://微信朋友圈
                    ShareUtils.shareWithSdk(this, title, content, url, WechatMoments.NAME);
                    break;
                case 4://微博
                    ShareUtils.shareWithSdk(this, title, content, url, SinaWeibo.NAME);
                    break;
                case 5://短信
                    ShareUtils.shareWithSdk(this, title, content, url, ShortMessage.NAME);
                    break;
                case 6://复制链接
                    // Copying needs only the url; title and content are not used.
                    ShareUtils.copy(this, url);
                    break;
            }
        }
    }

    /**
     * 分享图片信息
     */
    private void shareImage(int type) {
        switch (type) {
            case 1://微信
                // Cases 1 to 4 attach companyLogo, which the bridge set just before the popup was
                // opened.
                ShareUtils.shareWebPage(this, title, content, url,
                        companyLogo, Wechat.NAME);
                break;
            case 2://qq
                ShareUtils.shareWebPage(this, title, content, url,
                        companyLogo, QQ.NAME);
                break;
            case 3://微信朋友圈
                ShareUtils.shareWebPage(this, title, content, url,
                        companyLogo, WechatMoments.NAME);
                break;
            case 4://微博
                ShareUtils.shareWebPage(this, title, content, url,
                        companyLogo, SinaWeibo.NAME);
                break;
            case 5://短信
                // The short-message route takes no logo, only the text and link.
                ShareUtils.shareByShortMessage(this, title, content, url);
                break;
            case 6://复制链接
                ShareUtils.copy(this, url);
                break;
        }
    }

    public class JsBridge {
        @JavascriptInterface
        public void clickOnAndroid(final String info) {
            logError("返回的结果" + info);
            // The page calls in on the browser's bridge thread; the popup and toast need the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(info)) {
                        // The logo is stored before the popup opens, so shareImage reads this
                        // value when a platform is picked.
                        WebViewActivity.this.companyLogo = info;
                        showSharePopup();
                    } else {
                        showToast(R.string.quanotec_toast_unknown_exception);
                    }
                }
            });
        }
    }

}
