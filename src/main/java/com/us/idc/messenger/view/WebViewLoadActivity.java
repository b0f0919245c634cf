/*
 * Loads the address passed in the "name" extra into a WebView and keeps link and redirect
 * navigation inside that view. A progress bar tracks loading and is hidden when a page finishes,
 * and the back area closes the screen. An interstitial ad is shown as soon as the screen is
 * created.
 */
package com.us.idc.messenger.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.lib.messenger.ads.AdManager;
import com.lib.messenger.idc.admodel.AdConfig;
import com.us.idc.messenger.R;
import com.us.idc.messenger.bean.IDCBaseActivity;

public class WebViewLoadActivity extends IDCBaseActivity {
    private NumberProgressBar progressBar;
    private FrameLayout backLayout;
    private RelativeLayout titleLayout;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c0);
        progressBar = findViewById(R.id.hb);
        // Only the bar is drawn; the percentage text beside it stays hidden.
        progressBar.setProgressTextVisibility(NumberProgressBar
                .ProgressTextVisibility.Invisible);
        WebView webView = findViewById(R.id.hi);
        backLayout = findViewById(R.id.hg);
        // The address comes from the "name" extra.
        url = getIntent().getStringExtra("name");
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links and redirects load their own address in this page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the app has handled the request; the loadUrl
                // call above is what actually loads the new address here.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Shows the bar again if an earlier finish hid it, then sets it to the new value,
                // e.g. 75 of 100.
                if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewLoadActivity.this.finish();
            }
        });
        titleLayout = findViewById(R.id.hh);
        // The placement string is parsed with Integer.valueOf, so a non-numeric value throws
        // NumberFormatException during onCreate.
        AdManager.getInstance().showInterstitialAt(this, Integer.valueOf(AdConfig.getWebPlacement()));
    }
}
