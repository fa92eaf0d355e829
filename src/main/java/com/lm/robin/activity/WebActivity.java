/*
 * Shows the Intent's "title" extra in the navigation bar and its "html" extra as a page in a
 * WebView.
 */
package com.lm.robin.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lm.robin.R;
import com.lm.robin.views.NavigationBar;

/**
 * 类描述：网页展示（用户须知、关于软件），Intent参数 title 标题，html 网页内容
 *
 */
public class WebActivity extends BaseActivity {

    private NavigationBar bar;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        bar = (NavigationBar) findViewById(R.id.navi);
        webview = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void init() {
        String title = getIntent().getStringExtra("title");
        String html = getIntent().getStringExtra("html");
        bar.setTitle(title);

        // A plain WebViewClient keeps tapped links loading inside this WebView.
        webview.setWebViewClient(new WebViewClient());
        // With a null base URL, relative links and resources in the HTML have nothing to resolve
        // against.
        webview.loadDataWithBaseURL(null, html,
                "text/html", "utf-8", null);
    }

    @Override
    public void addListeners() {
        bar.setOnBackListener(null);
    }
}
