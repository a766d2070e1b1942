/*
 * Shows a web page in a WebView built in code, with a spinner during each load and an adaptive
 * banner ad underneath. The address comes from the "url" argument. Each page start and finish
 * tries to inject a stylesheet from assets. A reported load error replaces this screen with
 * ErrorFragment, and the Back key walks the page history before leaving. onDestroyView destroys
 * the ad and the WebView and drops the view references.
 */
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

import androidx.fragment.app.Fragment;

import com.zenrador.guitar.gang.R;

import java.io.InputStream;

public class WebViewFragment extends Fragment {
    private View rootView;
    private WebView webView;
    private String url;
    private FrameLayout adContainer;
    private com.google.android.gms.ads.AdView adView;
    private Fragment errorFragment;
    private ImageView spinner;
    private RelativeLayout webViewContainer;
    private Animation spinnerAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_webview_spinner, container, false);

        // Container in layout to hold webview
        // WebView
        webViewContainer = (RelativeLayout) rootView.findViewById(R.id.webViewContainer);

        // The WebView is created in code and added to the container so that destroyWebView can
        // detach it and destroy it.
        webView = new WebView(getContext());

        webViewContainer.addView(webView);

        Bundle args = getArguments();
        // Arguments must be set with a "url" entry. Both callers shown do this, and with no
        // arguments this line throws.
        url = args.getString("url");

        spinner = (ImageView) rootView.findViewById(R.id.spinner);
        spinnerAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        // JavaScript must be on, because injectStyles runs as a javascript: URL.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Styles are injected again at finish, as well as at start, so the finished
                // document also gets the style element.
                injectStyles();
                // show webView, hide spinner
                webView.setVisibility(WebView.VISIBLE);
                spinner.setVisibility(ImageView.INVISIBLE);
                // clearAnimation detaches the rotation from the spinner, and cancel plus reset let
                // the next startAnimation begin from the start.
                spinner.clearAnimation();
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
                // Any error reported here pushes ErrorFragment onto the back stack. Back then
                // re-creates this fragment, which loads the url again.
                errorFragment = new ErrorFragment();
                showFragment(errorFragment);
            }
        });

        // The load starts only after the client is set, so the first page's callbacks reach it.
        webView.loadUrl(url);

        // The listener receives keys only while the WebView has focus.
        webView.setOnKeyListener((v, keyCode, event) ->
            handleBackKey(v, keyCode, event)
        );

        adContainer = (FrameLayout) rootView.findViewById(R.id.adContainer);
        // The ad load is posted so it runs after layout, when adContainer usually has a width.
        // computeAdSize falls back to the screen width if it is still 0.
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
        // twice. Other keys, and back with no history, are left to the page and the activity.
        if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            // The null check covers a key arriving after destroyWebView has cleared the field.
            if (webView != null && webView.canGoBack())
            {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onDestroyView() {
        // The ad is destroyed first, then the WebView is removed and destroyed, and only then are
        // the references dropped, all before super.onDestroyView.
        destroyAdView();
        destroyWebView();
        releaseViews();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void destroyAdView() {
        if (adView != null) { adView.destroy(); }
    }

    public void releaseViews() {
        errorFragment = null;
        rootView = null;
        url = null;
        spinner = null;
        spinnerAnimation = null;
    }

    public void destroyWebView() {
        // The WebView is detached from its container before destroy so that no view still holds
        // it.
        webViewContainer.removeAllViews();
        webView.destroy();
        webView = null;
    }

    private void loadAd() {
        adView = new com.google.android.gms.ads.AdView(getContext());
        // The ad unit id is read from a string resource.
        adView.setAdUnitId(getString(R.string.admob_banner_unit_id));
        // Clear container before adding the ad
        adContainer.removeAllViews();
        // Add ad to container
        adContainer.addView(adView);
        // Compute banner size from the current container width
        com.google.android.gms.ads.AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        // Generate the ad request
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        // Start loading the ad into adView
        adView.loadAd(adRequest);
    }

    private com.google.android.gms.ads.AdSize computeAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Example: a 1080 px wide container at density 2.75 gives (int)(1080 / 2.75) = 392 dp.
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        // The library picks the banner height for this width and the current orientation.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    private void injectStyles() {
        try {
            // getting style.css content
            InputStream inputStream = getContext().getAssets().open("style.css");
            // The buffer is sized from available(), and the whole stylesheet is then read once
            // into it.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // NO_WRAP keeps newlines out of the string, so it stays inside the single-quoted
            // JavaScript literal that atob decodes in the page.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            webView.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    // Tell the browser to BASE64-decode the content
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()");
        } catch (Exception e) {
            // On any failure the stack trace is printed and no style is added, while the page
            // itself still loads.
            e.printStackTrace();
        }
    }

    private void showFragment(Fragment fragment){
        // Replaces the host's R.id.frameLayout content and pushes the swap onto the back stack, as
        // the other screens do.
        getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack(null).commit();
    }
}
