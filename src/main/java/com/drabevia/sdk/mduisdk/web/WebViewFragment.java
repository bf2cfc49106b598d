/*
 * Hosts an embedded WebView page inside a support Fragment and routes the links it follows. The
 * page first loads the URL from AppConfig, and the WebViewClient inspects every navigation. Custom
 * "mdtec" links act as commands: mark a task finished, rebuild the WebView on a list page, open an
 * installed app or open a new page. Other links open in AsoWebViewActivity or in outside apps. The
 * back key, reaching the fragment through a key listener set in onResume, unwinds WebView history
 * or reloads the base page after a task finishes.
 */
package com.drabevia.sdk.mduisdk.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drabevia.sdk.mduisdk.AsoWebViewActivity;
import com.drabevia.sdk.mduisdk.R;
import com.drabevia.sdk.mduisdk.util.ConfigManager;
import com.drabevia.sdk.mduisdk.util.Logger;
import com.drabevia.sdk.mduisdk.util.AppUtil;
import com.drabevia.sdk.mduisdk.config.AppConfig;
import com.drabevia.sdk.mduisdk.Constants;
import com.drabevia.sdk.mduisdk.PrefKeys;
import com.tencent.mm.opensdk.utils.Log;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewFragment extends Fragment {

    /**
     * Time of the last link opened in a new activity, first set when the view is created; links
     * arriving within one second of it are handled in place.
     */
    private long lastUrlTime;
    private WebView webView;
    private Context context;
    /**
     * Set by the taskFinish command and consumed by handleBackPress, which then reloads the base
     * page instead of going back.
     */
    private boolean taskFinished;
    /**
     * Target of the delayed load after the WebView is rebuilt by newDetailPageClose.
     */
    private String listPageUrl;
    private boolean reloading;
    /**
     * Mirrors setUserVisibleHint so that only the visible fragment reacts to the back key.
     */
    private boolean visible;
    /**
     * Posts the delayed list-page load; cleared in onDestroy so that load cannot run after the
     * fragment is gone.
     */
    private Handler handler = new Handler();
    private View rootView;
    private RelativeLayout bottomLayout;

    /**
     * Finds the WebView by id in the given root, so after replaceWebView it binds the fresh
     * instance; every call also starts loading the base URL.
     */
    private void setupWebView(View view) {
        getActivity().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).
                getString(PrefKeys.THEME_COLOR, "#fc5d0e");
        webView = view.findViewById(R.id.webview);
        bottomLayout = view.findViewById(R.id.rl_bottom);
        bottomLayout.setVisibility(View.GONE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(getUrl());
    }

    /**
     * webview中的url点击回调
     */
    private void setupWebViewClient() {
        // Returning true keeps this WebView from loading the link itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("hyw", "shouldOverrideUrlLoading url:" + url);
                Intent intent;
                Uri uri = Uri.parse(url);
                reloading = false;
                // Each mdtec link is consumed here, whether or not a command matches; links
                // containing basicMessage are swallowed without action.
                if (uri.getScheme().equals("mdtec")) {
                    if (!url.contains("basicMessage")) {
                        if ("taskFinish".equals(uri.getHost())) {
                            Log.e("hyw", "taskFinish");
                            taskFinished = true;
                        } else if ("newDetailPageClose".equals(uri.getHost())) {
                            listPageUrl = uri.getQueryParameter("listPageUrl");
                            // Rebuilds the WebView in place on the UI thread: the old one is
                            // destroyed, a fresh view with the same id replaces it, then
                            // setupWebView and setupWebViewClient bind and configure it in that
                            // order. The 200 ms delayed load then replaces the base URL that
                            // setupWebView started.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.clearHistory();
                                    webView.destroy();
                                    replaceWebView(webView);
                                    setupWebView(rootView);
                                    setupWebViewClient();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(listPageUrl);
                                        }
                                    }, 200);
                                }
                            });
                        } else if (url.contains("openApp")) {
                            String packageName = uri.getQueryParameter("packageName");
                            Logger.debug("hyw", "package2:" + packageName);
                            // The app is opened only when a package name is given and that package
                            // is installed; otherwise nothing happens.
                            if (!TextUtils.isEmpty(packageName)
                                    && AppUtil.isAppInstalled(context, packageName)) {
                                AppUtil.openApp(context, packageName);
                            }
                        } else if (url.contains("jumpNewPage")) {
                            String realUrl = url;
                            // Everything after the first pageUrl= becomes the target, so for
                            // ...?title=T&pageUrl=P the new page gets P with its own query string
                            // kept; without pageUrl= the whole mdtec link is passed on.
                            if (url.split("pageUrl=").length > 1) {
                                realUrl = url.split("pageUrl=")[1];
                            }
                            intent = new Intent(context, AsoWebViewActivity.class);
                            intent.putExtra(Constants.EXTRA_URL, realUrl);

                            if (!TextUtils.isEmpty(uri.getQueryParameter("title"))) {
                                intent.putExtra(Constants.EXTRA_TITLE, "" + uri.getQueryParameter("title"));
                            }
                            startActivity(intent);
                        } else if (url.contains("finishPage")) {
                        } else if (url.contains("openTargetPage")) {
                        } else if (url.contains("tokenOutDate")) {
                            onTokenOutDate();
                        }
                    }
                    return true;
                } else if (System.currentTimeMillis() - lastUrlTime > 1000) {
                    // 距离上次打开超过一秒时，才在新页面中打开链接
                    lastUrlTime = System.currentTimeMillis();
                    String title = ConfigManager.getInstance(context).getString(PrefKeys.NEWS_TITLE, "看看赚");
                    AsoWebViewActivity.start(getActivity(), url, title, "1");
                    return true;
                } else {
                    // Non-http schemes are handed to any app that handles ACTION_VIEW; if starting
                    // it throws, the error is printed and the link is still consumed.
                    if (!url.startsWith("http")) {
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return true;
                        }
                    } else {
                        // APK links get the default WebViewClient handling.
                        if (url.contains(".apk")) {
                            return super.shouldOverrideUrlLoading(view, url);
                        } else {
                            if (url.contains("platformapi/startapp")) {
                                try {
                                    // The intent URI is parsed, and then its component and
                                    // selector are cleared, so it resolves only through the
                                    // browsable category and its data, not through a component the
                                    // URL names.
                                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setComponent(null);
                                    intent.setSelector(null);
                                    startActivity(intent);
                                    return true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return true;
                                }
                            } else {
                                return super.shouldOverrideUrlLoading(view, url);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 把已销毁的webview换成同id的新webview
     */
    static void replaceWebView(WebView destroyed) {
        ViewGroup parent = (ViewGroup) destroyed.getParent();
        int index = parent.indexOfChild(destroyed);
        parent.removeViewAt(index);
        WebView webView = new WebView(destroyed.getContext());
        webView.setId(destroyed.getId());
        parent.addView(webView, index, destroyed.getLayoutParams());
    }

    private void initHandler() {
        handler = new Handler();
    }

    private void onTokenOutDate() {
    }

    public String getUrl() {
        String url = AppConfig.getUrl(getActivity());
        Logger.debug("hyw", "url:" + url);
        return url;
    }

    /**
     * Returns true when the back press was used: a finished task reloads the base page and clears
     * the flag, otherwise the WebView steps back in its history. False lets the host handle back.
     */
    public boolean handleBackPress() {
        Log.e("hyw", "onBackPressed:isTaskFinish:" + taskFinished);
        if (taskFinished) {
            webView.loadUrl(getUrl());
            taskFinished = false;
            reloading = true;
            return true;
        } else if (webView != null && webView.canGoBack()) {
            Log.e("hyw", "onBackPressed:canGoBack:");
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: setupWebView assigns webView, which setupWebViewClient then configures.
        rootView = inflater.inflate(R.layout.mdtec_fragment_kkz, container, false);
        context = getActivity();
        lastUrlTime = System.currentTimeMillis();

        setupWebView(rootView);
        initHandler();
        setupWebViewClient();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pending callbacks, including a queued list-page load, are removed before the WebView is
        // destroyed.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        webView.destroy();
        webView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls the page's refreshPage script on every resume: evaluateJavascript from KitKat on,
        // a javascript: URL before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:refreshPage()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Logger.debug("hyw", "value:" + s);
                }
            });
        } else {
            webView.loadUrl("javascript:refreshPage()");
        }

        // The root view must be focusable and focused to receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back key-down while visible is considered, and because of
                // short-circuiting handleBackPress runs only then; it consumes the event only when
                // it returns true.
                return (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK
                        && visible && handleBackPress());
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
    }

}
