/*
 * Shows one web page full-screen and in landscape in a WebView, with an action-bar up arrow that
 * acts as back. The URL comes from the starting Intent. When the activity is destroyed, the
 * WebView is blanked and then destroyed.
 */
package com.zenrador.guitar.gang.fragment.container;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.zenrador.guitar.gang.R;

public class OfflineWebViewContainerLandscape extends androidx.appcompat.app.AppCompatActivity {

    Toolbar toolbar;
    private String url;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.framelayout_webview);
        toolbar = findViewById(R.id.action_bar);
        // getSupportActionBar must not return null, so the activity's theme has to provide an
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle(" ");
        // The Intent must carry extras with a "URL" string; if it has no extras, getExtras()
        // returns null and this line throws.
        url = getIntent().getExtras().getString("URL");

        webView = (WebView) this.findViewById(R.id.webview);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheEnabled(true);
        // This replaces the whole default user-agent string rather than adding to it.
        webView.getSettings().setUserAgentString("Chrome/56.0.0.0 Mobile");
        webView.getSettings().supportZoom();
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // Together with the wide viewport, overview mode lays the page out at its own width and
        // zooms out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWebView();
        toolbar = null;
        url = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The super result is still returned afterwards, so the base class also sees the item.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void releaseWebView() {
        if(webView!=null) {
            // Loading about:blank first stops the current page before destroy, and the null check
            // plus the reset make a repeat call do nothing.
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
    }
}
