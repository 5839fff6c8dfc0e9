/*
 * Shows a web page in a WebView with a loading indicator and one of two title bars. Callers use
 * start() to put the url and an optional title in the Intent; onCreate reads the url, initViews
 * picks the title bar by whether a title extra exists, and then posts the page load through
 * UiHandler. AdWebViewClient hides the loader when a page finishes and cancels the load on any SSL
 * error. The back button walks the WebView history first, and the leaving paths load about:blank
 * before the activity closes.
 */
package com.lormemex.apps.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormemex.apps.R;
import com.lormemex.apps.widget.LoadingDialog;

import java.io.UnsupportedEncodingException;

import unnamed.ViewHelper;
import unnamed.UiHandler;
import unnamed.ClickBinder;
import unnamed.LogUtil;

/**
 * 简易的广告页
 */

public class SimpleAdActivity extends Activity {
    private static final String TAG = LogUtil.tagFor(SimpleAdActivity.class);
    private ViewHelper viewFinder;
    private WebView webView;

    private String url;
    private LoadingDialog loadingDialog;

    /**
     * 启动简单广告页面
     *
     * @param adUrl     广告网址
     * @param adTitles  广告标题(可选,不传默认用标题栏,传了就用拥有标题图标栏)
     */
    public static void start(Context context,String adUrl,String ... adTitles) {
        Intent intent = new Intent(context,SimpleAdActivity.class);
        if (adUrl != null) {
            try {
                // Encodes with the platform default charset and decodes the bytes as UTF-8; if
                // that charset were rejected, the url extra would simply be missing and nothing
                // would load.
                String urlEn = new String(adUrl.getBytes(), "UTF-8");
                intent.putExtra("url", urlEn);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Only the first title is used, and any further ones are ignored; passing no title selects
        // the second title bar with its own back button.
        if (adTitles != null && adTitles.length > 0) {
            intent.putExtra("title",adTitles[0]);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_ad);
        viewFinder = new ViewHelper(this);

        url = getIntent().getStringExtra("url");

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {

        String title = getIntent().getStringExtra("title");
        if (title != null) {
            viewFinder.id(R.id.ad_title_bar_lay).show();
            viewFinder.id(R.id.ad_title_bar_lay2).hide();
            new ClickBinder(viewFinder, title == null ? "" : title).setLeftButton(R.drawable.ic_back_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetWebView();
                    finish();
                }
            });
        } else {
            viewFinder.id(R.id.ad_title_bar_lay).hide();
            viewFinder.id(R.id.ad_title_bar_lay2).show();
            viewFinder.id(R.id.back_btn).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetWebView();
                    finish();
                }
            });
        }

        // The loader stays visible from here until AdWebViewClient.onPageFinished hides it.
        loadingDialog = (LoadingDialog) viewFinder.id(R.id.loading_dialog).getView();
        loadingDialog.showLoading();

        webView = (WebView) viewFinder.id(R.id.ad_webview).getView();
        webView.setWebViewClient(new AdWebViewClient());
        // The load runs later on UiHandler, not inline in onCreate; with a null url nothing is
        // loaded at all.
        UiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (url != null) {
                    Log.i(TAG, "loadUrl : " + url);
                    webView.loadUrl(url);
                }
            }
        });
    }

    /**
     * Swaps the current page for an empty one before the activity finishes; the null check covers
     * a call made before initViews has set webView.
     */
    private void resetWebView() {
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
    }


    private void initData() {
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages visited inside the WebView and leaves the activity only
        // when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            resetWebView();
            super.onBackPressed();
        }
    }

    class AdWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading : " + url);
            // Returning false lets the WebView open every link itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "onPageFinished : " + url);
            super.onPageFinished(view, url);
            // Runs after each finished page, so a later page load does not bring the loader back.
            loadingDialog.hideLoading();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.i(TAG, "onReceivedSslError ");
            // Any certificate problem aborts the load rather than continuing with the page.
            handler.cancel();
        }
    }
}
