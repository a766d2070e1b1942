/*
 * Shows a web page in a WebView that is built in code and placed in a FrameLayout from the
 * fragment's layout, with JavaScript and DOM storage turned on. The activity's action bar is
 * hidden while the fragment is resumed and shown again when it stops. BACK steps through page
 * history first. The WebView is detached and destroyed in onDestroy.
 */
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

import androidx.fragment.app.Fragment;

public class WebFragment extends Fragment {

    View rootView;
    String url;
    WebSettings settings;
    WebView webView;
    FrameLayout webViewContainer;

    @Override
    public void onResume() {
        super.onResume();
        ((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.framelayout_only, container, false);
        // The arguments must hold a "url" string, because getArguments() returns null for a
        // fragment created without them.
        url = getArguments().getString("url");
        // Each onCreateView call makes a new WebView and adds it to the freshly inflated
        // container.
        webView = new WebView(getContext());
        webViewContainer = (FrameLayout) rootView.findViewById(R.id.webViewContainer);
        webViewContainer.addView(webView);
        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A WebChromeClient handles browser-side events such as JavaScript dialogs, while the
        // WebViewClient keeps navigation inside this WebView.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        // Only a BACK that steps back through page history is consumed. Other keys reach the page,
        // and BACK with no page history reaches the activity.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;

            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyWebView();
        rootView = null;
        url = null;
    }

    /**
     * webViewContainer and webView are dereferenced without checks, so this must run after view creation
     * and only once.
     */
    public void destroyWebView() {
        // The WebView is first detached from its container, since destroy() is meant for a WebView
        // that has already been removed from the view hierarchy.
        webViewContainer.removeAllViews();
        webView.destroy();
        webView = null;
    }
}
