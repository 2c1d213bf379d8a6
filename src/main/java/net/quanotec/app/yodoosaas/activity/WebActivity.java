/*
 * Shows the page named by the "content" extra in a WebView with JavaScript, DOM storage and
 * geolocation on. Pages call into the app through HttpJsBridge, exposed as invoiceJSHook. Code 4
 * opens the invoice screen with the response. Any other code passes the response to
 * fetchRawContent, but only while the loading page's host equals the start URL's host. The fetched
 * text is Base64-encoded and handed back by running responseFromMobile(encoded, code) in the page.
 * pageHost is written by the WebViewClient, responseCode by the bridge listener, and both are read
 * when a bridge call or a fetch result arrives.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yodoo.fkb.brcc.android.R;

import java.io.UnsupportedEncodingException;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.html.HttpJsBridge;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class WebActivity extends
		BaseActivity implements DownloadListener, WebView.FindListener {

	@ViewInject(R.id.vb_content) private WebView webView;
	/**************************************
	 *桥
	 **************************************/
	private HttpJsBridge jsBridge;
	/**
	 * Holds the code of the most recent bridge call; requestCallback sends whatever value is here
	 * when its response arrives.
	 */
	private int responseCode;
	/**
	 * Host of the start URL, set once in initListener. It is null when the URL has no host, and a
	 * null value blocks every bridge fetch.
	 */
	private String trustedHost;
	/**
	 * Host of the page now loading, updated on each page start. It is volatile because bridge
	 * calls that read it can arrive off the UI thread.
	 */
	private volatile String pageHost;
	private HttpRequest.ResponseCallback<String> requestCallback = new HttpRequest.ResponseCallback<String>() {
		@Override public void onSuccess(String arg0) {
			logDebug("onRequestSuccess arg0===" + arg0);
			String urll = null;
			try {
				// Base64 keeps quotes in the response from ending the quoted JavaScript argument.
				// For example, with code 2 the page runs responseFromMobile('<base64>',2).
				String encode = Base64.encodeToString(arg0.getBytes("UTF-8"), Base64.DEFAULT);
				urll = "javascript:responseFromMobile('" + encode + "'," + responseCode + ")";
			} catch (UnsupportedEncodingException e) {
				// If UTF-8 is unsupported, urll stays null and loadUrlSafely skips it.
				e.printStackTrace();
			}

			loadUrlSafely(urll);
		}

		@Override public void onFailure(int arg, String arg0) {
			logDebug(arg + "==onRequestFailure===" + arg0);
			showToast(arg0);
		}
	};

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setSwipeGestureEnabled(false);
	}

	@Override public void initData(Bundle savedInstanceState) {
		// The bridge must exist before initListener attaches it to the WebView and initEvents sets
		// its listener.
		jsBridge = new HttpJsBridge();
	}

	@SuppressLint("SetJavaScriptEnabled") @Override public void initListener(Bundle savedInstanceState) {
		String title = getIntentBundle().getString("title");
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		} else {
			setTitle(com.cyvelix.library.R.string.app_name);
		}
		setBackTitleRes(R.string.back);
		// The invoiceScan flag shows the right image button, which opens GestureZoomActivity.
		if (getIntentBundle().getBoolean("invoiceScan")) {
			getRightImageButton().setVisibility(View.VISIBLE);
			getRightImageButton().setImageResource(R.drawable.z_invoice_query);
		}
		// 开启 database storage API 功能
		String cacheDirPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(cacheDirPath);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAllowFileAccess(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Removes the searchBoxJavaBridge_ object that older WebView versions inject, leaving
		// invoiceJSHook as the page-facing bridge.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.addJavascriptInterface(jsBridge, "invoiceJSHook");
		webView.setFocusableInTouchMode(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded in this same WebView instead of going to another app.
				view.loadUrl(url);
				return true;
			}

			@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Recording the host at each page start lets bridge calls be checked against the
				// page that is actually showing.
				pageHost = url == null ? null : Uri.parse(url).getHost();
			}

			@Override public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// This runs for any failed resource, not only the main page, and shows a toast and
				// hides the progress dialog each time.
				showToast(R.string.toast_webview_load_failure);
				dismissProgress();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// Shows the requesting origin. OK grants location and Cancel denies it, and
				// neither choice is retained (the last argument is false).
				new AlertDialog.Builder(WebActivity.this).setMessage(origin).setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						}).show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitle(title);
			}

			@Override public void onProgressChanged(WebView view, int newProgress) {
				// The loading dialog shown in initListener closes once progress reaches 100.
				if (newProgress == 100) {
					dismissProgress();
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// The quota is set to twice the requested size; for example, 5 MB required gives a
				// 10 MB quota.
				long MX = requiredStorage * 2;
				quotaUpdater.updateQuota(MX);
			}
		});
		webView.setFindListener(this);
		webView.setDownloadListener(this);
		String content = getIntentBundle().getString("content");

		try {
			Uri uri = Uri.parse(content);
			// trustedHost is assigned before the WeChat check. A URL with no host makes contains
			// throw, and the catch lets loading continue with trustedHost null.
			trustedHost = uri.getHost();
			if (uri.getHost().contains("weixin.qq.com")) {
				NetworkUtil.openWeChat(this);
				finish();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The progress dialog is dismissed on full progress, a load error, a download or a find
		// result.
		showProgress(self, R.string.is_loading).show();
		webView.loadUrl(content);

	}

	@Override public void onRightIbClick(View v) {
		super.onRightIbClick(v);
		openActivity(GestureZoomActivity.class);
	}

	@Override public void initEvents(Bundle savedInstanceState) {
		/**************************************
		 *桥
		 **************************************/
		jsBridge.setListener(new HttpJsBridge.Listener() {

			@Override public void onBridgeCall(String response, int code) {
				responseCode = code;
				logDebug("code==" + code + "==response==" + response);
				switch (code) {
				// Code 4 treats the response as invoice data and leaves this screen.
				case 4: // 打开发票信息
					openInvoiceMsg(response);
					break;

				default:
					// TextUtils.equals also covers a null pageHost, so a fetch runs only when both
					// hosts are known and identical.
					if (trustedHost != null && TextUtils.equals(trustedHost, pageHost)) {
						YodooApi.getInstance(WebActivity.this).fetchRawContent(response, requestCallback);
					}
					break;
				}
			}
		});

	}

	@Override public void onBackPressed() {
		// Back walks the WebView history before leaving the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override public void onResume() {
		super.onResume();
		// The WebView is paused and resumed together with the activity.
		webView.onResume();
	}

	@Override public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		dismissProgress();
		// A download URL is handed to an ACTION_VIEW intent, and this screen closes.
		Uri uri = Uri.parse(url);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		finish();
	}

	@Override public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
		dismissProgress();
	}

	private void loadUrlSafely(final String url) {
		try {
			// Null or empty URLs are skipped. Posting to the WebView runs loadUrl on its thread,
			// since the HTTP callback may arrive elsewhere.
			if (!TextUtils.isEmpty(url))
				webView.post(new Runnable() {
					@Override public void run() {
						webView.loadUrl(url);
					}
				});
		} catch (Exception e) {
		}
	}
	/**
	 * 打开发票信息
	 */
	private void openInvoiceMsg(String invoice) {
		Bundle bundle = new Bundle();
		// These keys carry the invoice text and a true status to InvoiceMsgActivity. This screen
		// finishes so that back doesn't return to it.
		bundle.putString("invoiceItem", invoice);
		bundle.putBoolean("invoice_status", true);

		openActivity(InvoiceMsgActivity.class, bundle);
		finish();
	}

}
