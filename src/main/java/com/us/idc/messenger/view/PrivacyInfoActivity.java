/*
 * Shows a fixed web page in a WebView with a thin progress bar and a back area that closes the
 * screen. The bar is updated as the page loads and is hidden once loading finishes.
 */
package com.us.idc.messenger.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.us.idc.messenger.R;
import com.us.idc.messenger.bean.IDCBaseActivity;

public class PrivacyInfoActivity extends IDCBaseActivity {
    private WebView webView;
    private NumberProgressBar progressBar;
    private FrameLayout backLayout;
    private RelativeLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs);
        backLayout = findViewById(R.id.e1);
        progressLayout = findViewById(R.id.h_);
        webView = findViewById(R.id.ha);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyInfoActivity.this.finish();

            }
        });
        progressBar = findViewById(R.id.hb);
        // Only the bar is drawn; the percentage text beside it stays hidden.
        progressBar.setProgressTextVisibility(NumberProgressBar
                .ProgressTextVisibility.Invisible);

        WebSettings settings = webView.getSettings();
        // Together with overview mode below, a wide viewport lets a page wider than the screen
        // open zoomed out to fit its width.
        settings.setUseWideViewPort(true);
        //设置布局类型
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(true);
        //实现布局的概述，即文字小，看起来整体，点击又可以放大，也可以缩小
        settings.setLoadWithOverviewMode(true);
        // Scripts on the page run; without this, pages that build their content with JavaScript
        // would show little or nothing.
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the bar once the page has loaded; onProgressChanged shows it again if a
                // new load starts.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Restores the bar if it was hidden by an earlier finish, then moves it to the new
                // value, e.g. 40 fills it to 40 of 100.
                if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        });

        // The address is fixed, so this screen always opens the same page.
        webView.loadUrl("https://privacy-policy.example/");
    }

    @Override
    protected void onResume() {
        // Only calls the superclass; nothing is refreshed on resume.
        super.onResume();
    }

}
