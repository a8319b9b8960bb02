/*
 * Wraps a WebView that loads the url_address argument once the fragment starts, with a progress
 * bar that tracks the page load. Links with http or https stay inside the WebView and carry the
 * previous intercepted link as Referer, while links with other schemes are sent to other apps
 * through ACTION_VIEW. Each call to loadUrl first reconfigures the settings and cookies. canGoBack
 * and goBack let the host activity walk back through the page history.
 */
package com.lenovo.calendar.advertisment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.DialogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * This fragment is used to wrapper with Webview
 */
public class WebViewFragment extends Fragment
{
    /**
     * Null until onCreateView runs, which is why canGoBack and goBack check it.
     */
    private WebView webView;

    //当前显示的网址
    private String url = null;
    /**
     * Read from the has_cache argument, which defaults to true when absent.
     */
    private boolean hasCache = true;


    /**
     * Expects an arguments Bundle. A missing url_address leaves url null, and onStart then loads
     * nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        url = (String) mBundle.get("url_address");
        hasCache = mBundle.getBoolean("has_cache", true);
    }

    private ProgressBar progressBar;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container; the lint warning is suppressed above.
        View view= inflater.inflate(R.layout.calendar_webview_layout, null);
        webView = (WebView) view.findViewById(R.id.webView);
        progressBar = (ProgressBar) view.findViewById(R.id.webview_load_progressbar);
        DialogHelper.styleProgressBar(getActivity(), progressBar);
        return view;
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // getUrl() stays null until a load starts, so a restart after onStop does not reload the
        // page or drop its history.
        if (url != null && !url.isEmpty() && webView.getUrl() == null) {
            loadUrl(url);
        }
    }

    /**
     * Settings are applied before loading. The clients are attached straight after loadUrl on the
     * same thread, before any WebView callback for that load is delivered.
     */
    protected void loadUrl(String url)
    {
        WebSettings settings = webView.getSettings();
        configureWebSettings(settings);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient()
        {
            // Referer for the next intercepted link; it starts empty, so the first intercepted web
            // link carries an empty Referer.
            String lastUrl = "";

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Log.d("testerxxdd", "url:" + url);
                if (url == null) return false;
                // Web links are loaded by hand to add the Referer header, then saved as lastUrl.
                // Returning true stops the WebView from loading the same link a second time
                // itself.
                if (url.startsWith("http:") || url.startsWith("https:"))
                {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", lastUrl);
                    webView.loadUrl(url, extraHeaders);
                    lastUrl = url;
                }
                else
                {
                    if (getActivity() != null && url != null && !url.isEmpty())
                    {
                        // Other schemes, such as tel: or mailto:, go to whichever app handles
                        // ACTION_VIEW and start in a new task.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try
                        {
                            getActivity().startActivity(intent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // If no app matches, the link is dropped after its stack trace is
                            // printed.
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
            {
                // The user decides for each error: proceed() goes on loading despite the
                // certificate problem, and cancel() stops the load.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // The bar hides only at 100 percent and reappears at any lower value, for example
                // when the next page starts.
                if (newProgress == 100)
                {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                else
                {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Cookies are read and written for the url field, not for loadUrl's argument. The app cache
     * limit works out to 1024 * 1024 * 8 = 8,388,608 bytes.
     */
    private void configureWebSettings(WebSettings webSettings)
    {
        // 使webview支持javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 加载完整页面
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // 采用优先级最高的加载
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置应用缓存的最大容量
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        // 禁止文件访问
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 调用HTML5 应用缓存机制
        webSettings.setAppCacheEnabled(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        // 打开定位权限
        webSettings.setGeolocationEnabled(true);
        // 启用数据库存储
        webSettings.setDatabaseEnabled(true);
        // 默认缓存策略
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // From Lollipop on, mixed content and third-party cookies are set for each WebView;
            // both are allowed here.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // The cookie string is captured before syncCookies removes session cookies, so the value
        // written back was read before that removal.
        String cookie = CookieManager.getInstance().getCookie(url);
        syncCookies(getActivity(), cookie);
    }

    /**
     * 清除会话 cookie 并为当前网址写入 cookie
     */
    private void syncCookies(Context context, String cookie)
    {
        // createInstance must run before CookieSyncManager.getInstance(), which throws when no
        // instance exists.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();
    }

    public boolean canGoBack()
    {
        // Returns false while the WebView has not been created.
        return webView != null && webView.canGoBack();
    }

    public void goBack()
    {
        if (webView != null && webView.canGoBack())
        {
            webView.goBack();
        }
    }
}
