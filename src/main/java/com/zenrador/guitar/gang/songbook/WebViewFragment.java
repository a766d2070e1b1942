package com.zenrador.guitar.gang.songbook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import b.k.a.c_2;

import com.zenrador.guitar.gang.R;

import java.io.InputStream;

/**
 * Loads the page named by the "url" argument into a WebView built in code. A spinner shows while
 * each page loads, and a banner ad sits in adContainer.
 */
public class WebViewFragment extends c_2 {
    private View rootView;
    private WebView webView;
    private String url;
    private FrameLayout adContainer;
    private com.google.android.gms.ads.i adView;
    private c_2 errorFragment;
    private ImageView spinner;
    private RelativeLayout webViewContainer;
    private Animation spinnerAnimation;

    @Override
    public View l0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_webview_spinner, container, false);

        // Container in layout to hold webview
        // WebView
        webViewContainer = (RelativeLayout) rootView.findViewById(R.id.webViewContainer);

        // Creating the WebView in code and adding it to webViewContainer lets destroyWebView
        // detach it with removeAllViews before destroy().
        webView = new WebView(x());

        webViewContainer.addView(webView);

        Bundle args = v();
        // getString returns null when the "url" key is absent, and that null is then passed to
        // loadUrl.
        url = args.getString("url");

        spinner = (ImageView) rootView.findViewById(R.id.spinner);
        spinnerAnimation = AnimationUtils.loadAnimation(x(), R.anim.rotate);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Styles are injected again when loading finishes, so the finished document also
                // gets the style element.
                injectStyles();
                // show webView, hide spinner
                webView.setVisibility(WebView.VISIBLE);
                spinner.setVisibility(ImageView.INVISIBLE);
                spinner.clearAnimation();
                // Cancel and reset let the same Animation instance run again at the next
                // onPageStarted.
                spinnerAnimation.cancel();
                spinnerAnimation.reset();

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // inject styles before loading
                injectStyles();

                // hide webview, show spinner
                webView.setVisibility(WebView.INVISIBLE);
                spinner.setVisibility(ImageView.VISIBLE);
                spinner.startAnimation(spinnerAnimation);

                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error switches frameLayout to a new ErrorFragment. The failing page is
                // not retried here.
                errorFragment = new ErrorFragment();
                showFragment(errorFragment);
            }
        });

        webView.loadUrl(url);

        webView.setOnKeyListener((v, keyCode, event) ->
            handleBackKey(v, keyCode, event)
        );

        adContainer = (FrameLayout) rootView.findViewById(R.id.adContainer);
        // Posting defers loadAd until the container has been through layout, so computeAdSize can
        // read a real width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
        return rootView;
    }

    private boolean handleBackKey(View v, int keyCode, KeyEvent event) {
        // Back steps through WebView history only on key down, so one press goes back once and not
        // twice.
        if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            if (webView != null && webView.canGoBack())
            {
                webView.goBack();
            }
        }
        return true;
    }

    @Override
    public void B0() {
        webView.onResume();
        super.B0();
        ((androidx.appcompat.app.c_2) q()).C().l();
    }

    @Override
    public void o0() {
        // The ad and the WebView are torn down before the references are released. destroyWebView
        // sets webView to null, so a second call throws NullPointerException.
        destroyAdView();
        destroyWebView();
        releaseViews();
        super.o0();
    }

    @Override
    public void x0() {
        super.x0();
    }

    private void destroyAdView() {
        if (adView != null) { adView.a(); }
    }

    public void releaseViews() {
        errorFragment = null;
        rootView = null;
        url = null;
        spinner = null;
        spinnerAnimation = null;
    }

    public void destroyWebView() {
        // The WebView is detached from its parent before destroy().
        webViewContainer.removeAllViews();
        webView.destroy();
        webView = null;
    }

    private void loadAd() {
        adView = new com.google.android.gms.ads.i(x());
        adView.setAdUnitId(N(R.string.admob_banner_unit_id));
        // Clear container before adding the ad
        adContainer.removeAllViews();
        // Add ad to container
        adContainer.addView(adView);
        // Compute banner size from the current container width
        com.google.android.gms.ads.g adSize = computeAdSize();
        adView.setAdSize(adSize);
        // Generate the ad request
        com.google.android.gms.ads.f adRequest = new com.google.android.gms.ads.f.a_2().c();
        // Start loading the ad into adView
        adView.b(adRequest);
    }

    private com.google.android.gms.ads.g computeAdSize() {
        Display display = q().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // getWidth() is 0 until layout has happened. The screen width is used then.
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels are converted to dp. For example, 1080 px at density 2.75 gives 392.7, which the
        // cast truncates to 392.
        int adWidth = (int) (adWidthPixels / density);
        return com.google.android.gms.ads.g.a(x(), adWidth);
    }

    private void injectStyles() {
        try {
            // getting style.css content
            InputStream inputStream = x().getAssets().open("style.css");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // NO_WRAP keeps the encoding on one line. A newline would break the single-quoted
            // JavaScript string below.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            // A javascript: URL runs the script against the page currently loaded.
            webView.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    // Tell the browser to BASE64-decode the content
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFragment(c_2 fragment){
        C().a().h(R.id.frameLayout, fragment).c(null).e();
    }
}
