package com.zenrador.guitar.gang.fragment.container;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zenrador.guitar.gang.R;

import b.k.a.c_2;

/**
 * Hosts a WebView built in code inside the webViewContainer frame. The address comes from the
 * "url" argument.
 */
public class WebFragment extends c_2 {

    View rootView;
    String url;
    WebSettings settings;
    WebView webView;
    FrameLayout container;

    @Override
    public void B0() {
        super.B0();
        ((androidx.appcompat.app.c_2)q()).C().l();
    }

    @Override
    public void E0() {
        super.E0();
        ((androidx.appcompat.app.c_2)q()).C().z();
    }

    @Override
    public View l0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.framelayout_only, container, false);
        url = v().getString("url");
        // Created in code so destroyWebView can detach and destroy it together with the view.
        webView = new WebView(x());
        this.container = (FrameLayout) rootView.findViewById(R.id.webViewContainer);
        this.container.addView(webView);
        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        // Returns true for every key event, not just BACK, so all keys stop here. BACK with no
        // page history does nothing.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        }
                    }
                }
                return true;

            }
        });

        return rootView;
    }

    @Override
    public void m0() {
        super.m0();
        destroyWebView();
        rootView = null;
        url = null;
    }

    /**
     * container and webView are dereferenced without checks, so this must run after view creation
     * and only once.
     */
    public void destroyWebView() {
        container.removeAllViews();
        webView.destroy();
        webView = null;
    }
}
