package com.belvaren.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;
import java.util.List;

public class WebActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.belvaren.pnc.R.layout.web);

        // The launching intent must carry a "url" string extra; zoom and cookies are both switched
        // off for this view.
        OpenUrl(getIntent().getExtras().getString("url"), false, false);
    }

    /**
     * Applies the two flags to the view's settings and loads the page; any exception during setup
     * is logged under the tag OpenWeb, and setup stops at the step that failed.
     */
    @SuppressWarnings("deprecation")
    private void OpenUrl(String url, boolean supportScaling, boolean useCookie)
    {
        try 
        {
            _WebView = findViewById(com.belvaren.pnc.R.id.webView);
            // Cookie acceptance is a process-wide CookieManager setting, so useCookie affects
            // every WebView in the app, while the third-party rule below is set per view and
            // exists only from Lollipop.
            CookieManager.getInstance().setAcceptCookie(useCookie);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                CookieManager.getInstance().setAcceptThirdPartyCookies(_WebView, useCookie);
            _WebView.getSettings().setJavaScriptEnabled(true);// 设置使用够执行JS脚本
            _WebView.getSettings().setSupportZoom(supportScaling);
            _WebView.getSettings().setBuiltInZoomControls(supportScaling);
            _WebView.getSettings().setDisplayZoomControls(false);// 隐藏缩放按钮
            _WebView.getSettings().setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets an https page load some http subresources, such as
                // images, instead of blocking all mixed content.
                _WebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            _WebView.loadUrl(url);
            _WebView.requestFocus();
            
            _WebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    if(url.startsWith("intent://"))
                    {
                        try {
                            Intent intent = Intent.parseUri(url,
                                    Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            List<ResolveInfo> resolves = getPackageManager()
                                    .queryIntentActivities(intent, 0);
                            // If no activity resolves, nothing is started but true is still
                            // returned, so the WebView neither loads nor shows the link; a link
                            // for an app that is not installed does nothing.
                            if (resolves != null && resolves.size() > 0) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    startActivityIfNeeded(intent, WEB_VIEW_INTENT_REQUEST_CODE);
                                } else {
                                    startActivityForResult(intent, WEB_VIEW_INTENT_REQUEST_CODE);
                                }
                            }
                            return true;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        _WebView.loadUrl(url);
                        return false;
                    }
                    else
                    {
                        try 
                        {
                            // Any other scheme, for example tel: or mailto:, goes to an outside
                            // app; a missing handler throws, the exception is printed, and true is
                            // still returned, so the WebView never tries to load it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } 
                        catch (Exception e) 
                        {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) 
                {
                    // A page start marks loading and records the URL, and both finish and error
                    // clear the flag, so the flag reflects the most recent callback.
                    _IsWebViewLoading = true;
                    _WebViewUrl = url;
                }
                @Override
                public void onPageFinished(WebView view, String url) 
                {
                    _IsWebViewLoading = false;
                    _WebViewUrl = url;
                    // Writes cookies to persistent storage after each finished page;
                    // CookieManager.flush exists only from Lollipop, so older versions use
                    // CookieSyncManager.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        CookieManager.getInstance().flush();
                    else
                        CookieSyncManager.getInstance().sync();
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    _IsWebViewLoading = false;
                    _WebViewUrl = failingUrl;
                }
            });
        }
        catch (Exception e) 
        {
            Log.w("OpenWeb", "openWebView(): " + e.getMessage());
        }        
    }

    private static final int WEB_VIEW_INTENT_REQUEST_CODE = 546;
    
    /**
     * volatile makes writes from the client callbacks visible to reads on other threads; being
     * static, the values outlive a single activity instance and are shared across instances.
     */
    private static volatile boolean _IsWebViewLoading = false;
    private static volatile String _WebViewUrl = "";
    private WebView _WebView = null;
}
