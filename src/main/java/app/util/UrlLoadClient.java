/*
 * Keeps navigation inside one WebView: every link load is intercepted, http and https URLs are
 * loaded into the stored webView, and other schemes are dropped.
 */
package app.util;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class UrlLoadClient extends WebViewClient {
    public WebView webView;

    public UrlLoadClient(WebView webView) {
        this.webView = webView;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Newer WebView versions call this overload; it forwards the URL string so both paths
        // follow the same rule.
        shouldOverrideUrlLoading(view, request.getUrl().toString());
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme != null) {
            scheme = scheme.toLowerCase();
        }
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            this.webView.loadUrl(url);
        }
        // Returning true stops the WebView from handling the URL itself, including non-web schemes
        // and URLs without a scheme.
        return true;
    }
}
