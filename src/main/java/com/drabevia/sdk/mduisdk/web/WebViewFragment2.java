/*
 * Hosts a web page in a fragment and bridges it to native task tracking for installing and opening
 * other apps. The page calls the methods exposed under the name "midong", and navigations it
 * starts are routed by setupWebViewClient: custom "mdtec" links run native actions, other non-http
 * schemes go to the system, and the rest load normally. A message-1 loop on the handler samples
 * the foreground package once a second and counts task time, while a package broadcast receiver
 * starts that loop or shows dialogs when an app is installed. The flags set on either side, such
 * as taskStatus, remainTime, needPopStatus, showGuide and isRejected, are delivered back to the
 * page in pageInitFinish through evaluateJs.
 */
package com.drabevia.sdk.mduisdk.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import com.drabevia.sdk.mduisdk.AsoWebViewActivity;
import com.drabevia.sdk.mduisdk.Constants;
import com.drabevia.sdk.mduisdk.MessageDialog;
import com.drabevia.sdk.mduisdk.R;
import com.drabevia.sdk.mduisdk.config.AppConfig;
import com.drabevia.sdk.mduisdk.customview.TipDialog;
import com.drabevia.sdk.mduisdk.util.ActionReporter;
import com.drabevia.sdk.mduisdk.util.AppUtil;
import com.drabevia.sdk.mduisdk.util.ConfigManager;
import com.drabevia.sdk.mduisdk.util.Logger;
import com.drabevia.sdk.mduisdk.util.NetworkUtil;
import com.drabevia.sdk.mduisdk.util.ToastUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class WebViewFragment2 extends Fragment {
    /**
     * Static, so every instance shares it. addDeepLinkList can grow it at runtime, and
     * isDirectAdUrl matches a URL against it by prefix.
     */
    private static String[] deepLinkPrefixes = new String[]{"weixin://", "pinduoduo://", "openapp.jdmoble://", "taobao://", "market://", "alipay://"};

    /**
     * Cleared on every intercepted navigation and set after goBackOrClose rebuilds the WebView.
     */
    private boolean pageReloaded;
    /**
     * Both hosts come from getHomeUrl. webHost decides whether the back button shows, and
     * targetHost decides whether a navigation or a resume counts as leaving or returning during a
     * task.
     */
    private String targetHost;
    private String webHost;
    private RelativeLayout backButtonLayout;

    private WebView webView;

    private String packageName;
    private String downloadUrl;
    /**
     * taskTime is the number of seconds the target app must be in front, elapsedTime counts the
     * seconds seen so far, and remainTime is their difference when it is last computed. For
     * example, a time of 30 with 12 seconds elapsed gives 18.
     */
    private int taskTime;
    private int remainTime;
    private boolean taskFinished;
    private boolean isDoingTask;
    /**
     * Values set here: 0 when a task is started from the page, 1 once the app is installed and
     * tracking begins, 2 while seconds are counting, and 3 when taskTime is reached.
     */
    private int taskStatus;
    private int elapsedTime;
    /**
     * When true, the next pageInitFinish sends taskStatus and remainTime to the page once and then
     * clears it.
     */
    private boolean needPopStatus;
    private Handler handler;
    private long startTime;
    private boolean downloadInApp;

    private TipDialog guideDialog;
    private String listPageUrl;
    private BroadcastReceiver packageReceiver;
    private String phoneCode;
    private String phoneNumber;
    private String backupPhoneNumber;
    private String openType;
    private boolean showGuide;
    /**
     * Set by the openDownloadPage overloads. A value of 2 makes cancelling the guide dialog set
     * isRejected, and the value is passed to the page in receiveAppActivateComplete.
     */
    private int guideMode = 1;
    /**
     * Only one of these two is filled, depending on which chooser callback the WebView uses.
     */
    protected ValueCallback<Uri> filePathCallback;
    protected ValueCallback<Uri[]> filePathCallbacks;
    boolean isInstalled;
    private boolean isActivated;

    private String currentUrl;
    private boolean guideClickPage;

    private View rootView;
    private Context context;
    boolean isRejected;

    /**
     * Also runs again whenever the WebView is rebuilt, so it must only depend on rootView and
     * context, which onCreateView sets before its first call.
     */
    private void initViews(View view) {
        webView = view.findViewById(R.id.webview);
        // Exposes every @JavascriptInterface method of this fragment to page scripts under that
        // name.
        webView.addJavascriptInterface(this, "midong");

        Bundle bundle = new Bundle();
        bundle.putBoolean("require", false);// 是否需要用户手势进行播放
        // Any failure here, including a missing extension, is swallowed so the page still loads.
        try {
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoPlaybackRequiresUserGesture", bundle);
        } catch (Exception e) {
        }
        // With this false, .apk links in shouldOverrideUrlLoading fall through to the WebView's
        // default handling.
        downloadInApp = false;
        Logger.d("hyw", "isDianDianZhuan:" + downloadInApp);
        // When there is no network, only the error dialog is shown and no URL is loaded.
        // getHomeUrl, which sets webHost and targetHost, is then never called.
        if (NetworkUtil.isNetworkUnavailable(context)) {
            showNetworkError();
        } else {
            webView.loadUrl(getHomeUrl());
        }
        backButtonLayout = view.findViewById(R.id.rl_back2);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrClose();
            }
        });
        // Runs after loadUrl, so the settings and chrome client are applied once loading has
        // already begun.
        configureWebView(webView);
    }

    /**
     * cpaType is expected as three values separated by '|', for example "a|b|c" gives phoneCode
     * "a", phoneNumber "b" and backupPhoneNumber "c". Any other count leaves the previous three
     * values unchanged.
     */
    private void showDownloadDialog(String packageName, String cpaType, String downloadUrl, String openType) {
        Logger.log("AsoWebViewActivity", "openDownloadPage1111:" + packageName + "  price:" + cpaType + "   exdw:" + downloadUrl + "   type:" + openType);

        // isInstalled is saved so pageInitFinish can report state 2 when the app was already
        // installed before the download flow began.
        isInstalled = false;
        if (AppUtil.isAppInstalled(getActivity(), packageName)) {
            isInstalled = true;
        }
        isActivated = false;
        String[] priceArr = cpaType.split("\\|");
        if (priceArr.length == 3) {
            phoneCode = priceArr[0];
            phoneNumber = priceArr[1];
            backupPhoneNumber = priceArr[2];
        }

        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.openType = openType;
        // Builds the dialog one second later on the handler. openType is read from the field at
        // that time, so a second call within that second changes which branch runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("1".equals(WebViewFragment2.this.openType)) {
                    // showGuide makes the package receiver open the app and show the finish dialog
                    // after install, and makes the next pageInitFinish report the activation
                    // state.
                    showGuide = true;
                    guideDialog = new TipDialog(getActivity(), "+" + phoneCode, downloadUrl);
                    guideDialog.setSubTitle("+" + phoneNumber);
                    guideDialog.setOnCancelListener(new TipDialog.DialogCallback() {
                        @Override
                        public void onClick() {
                            // Cancelling leaves the page through the normal back logic. In mode 2
                            // it also sets isRejected, which the next pageInitFinish turns into a
                            // call to showSuccessTip.
                            goBackOrClose();
                            Logger.d("AsoWebViewActivity", "setiCancenlClick isGuideClick:" + guideMode);
                            if (2 == guideMode) {
                                isRejected = true;
                            }
                        }
                    });
                } else {
                    showGuide = false;
                    TipDialog tipDialog = new TipDialog(getActivity(), "+" + backupPhoneNumber, downloadUrl);

                    tipDialog.setOnConfirmListener(new TipDialog.DialogCallback() {
                        @Override
                        public void onClick() {
                        }
                    });
                }
            }
        }, 1000);
    }

    /**
     * Called once from onCreateView and again after each WebView rebuild, because the new WebView
     * has no client. The receiver registration at the end is guarded, so it happens only once.
     */
    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // Newer WebView builds call this request-based overload. Passing the URL string on
                // keeps one routing path for both overloads.
                return shouldOverrideUrlLoading(webView, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (AppConfig.debug) {
                    Logger.info("hyw", "shouldOverrideUrlLoading url:" + url);
                }
                Uri nativeUrl = Uri.parse(url);
                try {
                    URL currentUrl = new URL(url);
                    // While a task runs, each navigation whose host differs from targetHost is
                    // stored in currentUrl and reported. Later reports from the receiver and the
                    // timer send this same currentUrl.
                    if (isDoingTask) {
                        if (!currentUrl.getHost().equals(targetHost)) {
                            WebViewFragment2.this.currentUrl = url;
                            ActionReporter.report(getActivity(), 3, WebViewFragment2.this.currentUrl, packageName);
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                pageReloaded = false;
                String scheme = nativeUrl.getScheme();
                // "mdtec" URLs are native commands named by their host. All of them return true,
                // so the WebView itself never loads them.
                if (scheme.equals("mdtec")) {
                    String action = nativeUrl.getHost();
                    if ("taskFinish".equals(action)) {
                        // Only sets a flag. The WebView is rebuilt the next time goBackOrClose
                        // runs.
                        taskFinished = true;
                    } else if ("newDetailPageClose".equals(action)) {
                        listPageUrl = nativeUrl.getQueryParameter("listPageUrl");
                        // Shouldn't touch the WebView off the UI thread, so the rebuild is posted
                        // there. The new list URL is loaded 200 ms after initViews, and that later
                        // load replaces the home page which initViews starts.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.clearHistory();
                                webView.destroy();
                                WebViewFragment.replaceWebView(webView);
                                initViews(rootView);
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
                        String packageName = nativeUrl.getQueryParameter("packageName");
                        Logger.info("hyw", "package2:" + packageName);
                        String isDoActivedTask = nativeUrl.getQueryParameter("isDoActivedTask");
                        // Starts timing only when the page asks for it. If the app is already
                        // installed, the one-second loop is restarted at once, and removeMessages
                        // prevents a second loop from running alongside the first.
                        if ("1".equals(isDoActivedTask)) {
                            isDoingTask = true;
                            // The "time" parameter must be an integer string, because
                            // Integer.valueOf throws on anything else.
                            taskTime = Integer.valueOf(nativeUrl.getQueryParameter("time"));
                            remainTime = taskTime - elapsedTime;
                            needPopStatus = true;
                            WebViewFragment2.this.packageName = packageName;
                            Logger.info("hyw", "remainTime:" + remainTime);
                            if (AppUtil.isAppInstalled(getActivity(), packageName)) {
                                taskStatus = 1;
                                handler.removeMessages(1);
                                handler.sendEmptyMessage(1);
                            }
                        }

                        // Opening the app is separate from the timing branch, so the app opens
                        // whenever it is installed, whatever isDoActivedTask is.
                        if (!TextUtils.isEmpty(packageName) && AppUtil.isAppInstalled(context, packageName)) {
                            AppUtil.openApp(context, packageName);
                        }
                    } else if (url.contains("jumpNewPage")) {
                        String newPageUrl = url;
                        if (url.split("pageUrl=").length > 1) {
                            newPageUrl = url.split("pageUrl=")[1];
                        }
                        Intent intent = new Intent(context, AsoWebViewActivity.class);
                        intent.putExtra(Constants.EXTRA_URL, newPageUrl);
                        if (!TextUtils.isEmpty(nativeUrl.getQueryParameter("title"))) {
                            intent.putExtra(Constants.EXTRA_TITLE, "" + nativeUrl.getQueryParameter("title"));
                        }
                        startActivity(intent);
                    } else if (!url.contains("finishPage")) {
                        if (url.contains("openTargetPage")) {
                            String packageName = nativeUrl.getQueryParameter("packageName");
                            String activities = nativeUrl.getQueryParameter("activities");
                            boolean isInstalled = AppUtil.isAppInstalled(context, packageName);
                            if (isInstalled && !TextUtils.isEmpty(activities)) {
                                boolean result = AppUtil.openActivity(context, packageName, activities);
                                if (!result) {
                                    ToastUtil.show(context, "应用打开失败，请手动打开");
                                }
                            } else {
                                ToastUtil.show(context, "应用打开失败，请手动打开");
                            }
                        }
                    }
                    return true;
                } else if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                if (url.contains(".apk")) {
                    if (downloadInApp) {
                        AppUtil.downloadApk(getActivity(), url);
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
                // Such URLs are parsed as intent URIs. The component is cleared and the browsable
                // category is added, so the system picks a matching activity for the link.
                if (url.contains("platformapi/startapp")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    // Any remaining http(s) URL is consumed only when it starts with a listed
                    // deep-link prefix. Otherwise false lets the WebView load it.
                    return handleAdUrl(view, url);
                }
            }
        });
        // Downloads the page triggers are not fetched here. The URL is handed to a browsable VIEW
        // activity.
        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        webView.setDownloadListener(downloadListener);
        registerPackageReceiver();
    }

    /**
     * Only one receiver is registered for the life of the fragment, even though setupWebViewClient
     * calls this again after every rebuild. onDestroy unregisters it.
     */
    private void registerPackageReceiver() {
        if (packageReceiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED); // 应用添加
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED); // 应用替换
        intentFilter.addDataScheme("package");
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The data string has the form "package:com.example.app", and the prefix is
                // removed to leave the bare package name.
                String packageName = intent.getDataString();
                if (packageName != null && packageName.length() > 0 && packageName.contains("package:")) {
                    packageName = packageName.replace("package:", "");
                }
                Logger.log("AsoWebViewActivity", "安装了:" + packageName + "包名的程序");
                // In the openType "1" guide flow, the guide dialog is dismissed on any install
                // broadcast. Otherwise only an install of the task package counts.
                if ("1".equals(openType)) {
                    if (guideDialog != null) {
                        guideDialog.dismiss();
                    }
                    if (showGuide) {
                        // After a five-second delay, the task app is opened with whatever
                        // packageName holds at that moment.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(WebViewFragment2.this.packageName)) {
                                    AppUtil.openApp(getActivity(), WebViewFragment2.this.packageName);
                                }
                            }
                        }, 5000);
                        // Marks the app as activated, so the next pageInitFinish reports state 1.
                        isActivated = true;
                        TipDialog tipDialog = new TipDialog(getActivity(), "+" + phoneNumber, downloadUrl);
                        tipDialog.setOnFinishListener(new TipDialog.DialogCallback() {
                            @Override
                            public void onClick() {
                                WebViewFragment2.this.goBackOrClose();
                            }
                        });
                    }
                } else {
                    if (!TextUtils.isEmpty(WebViewFragment2.this.packageName) && WebViewFragment2.this.packageName.equals(packageName)) {
                        // Starts or restarts the one-second timing loop once the task app is
                        // installed.
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);
                        taskStatus = 1;
                        ActionReporter.report(getActivity(), 4, currentUrl, WebViewFragment2.this.packageName);
                    }
                }
            }
        };
        getActivity().registerReceiver(packageReceiver, intentFilter);
    }

    /**
     * The handler is built without a Looper argument in onCreateView, so it runs on the main
     * thread. showDownloadDialog, the receiver and the task methods all need it to exist before
     * they run.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 每秒检查一次前台应用，累计任务时长
                if (msg.what == 1) {
                    // If the foreground package can't be read, the method returns without
                    // rescheduling, which ends the loop until something sends message 1 again.
                    String[] topInfo = AppUtil.getTopPackageInfo(getActivity());
                    String topPackage = topInfo[0];
                    if (TextUtils.isEmpty(topPackage)) {
                        return;
                    }
                    Logger.log("AsoWebViewActivity", "topPackage:" + topPackage + "   mPackageName:" + packageName);
                    Logger.log("AsoWebViewActivity", "taskTime:" + taskTime + "   diongTime:" + elapsedTime);
                    // Seconds are counted only while the target app is in front. Ticks with
                    // another app in front still reschedule, but they don't add time.
                    if (topPackage.equals(packageName)) {
                        elapsedTime++;
                        // Reports once, on the first counted second of each task, because
                        // clickTbsAd resets elapsedTime to 0.
                        if (elapsedTime == 1) {
                            Logger.log("AsoWebViewActivity", "打开任务");
                            ActionReporter.report(getActivity(), 5, currentUrl, packageName);

                        }
                        // With taskTime 3, the first two counted ticks set status 2 with
                        // remainTime 2 and then 1. The third tick sets status 3 and returns
                        // without rescheduling, which stops the loop.
                        if (taskTime <= elapsedTime) {
                            // 任务完成
                            Logger.log("AsoWebViewActivity", "完成任务");
                            taskStatus = 3;
                            return;
                        } else {
                            taskStatus = 2;
                            remainTime = taskTime - elapsedTime;
                        }
                    }
                    Message message = Message.obtain();
                    message.what = 1;
                    this.sendMessageDelayed(message, 1000);
                }
            }
        };
    }


    protected void showNetworkError() {
        MessageDialog dialog = new MessageDialog(getActivity(),
                "注意", "哎呀，您的网络有点问题，请检查您的网络，重新加载", null);
        dialog.show();
    }


    /**
     * Turns off the HTTP cache, so each load fetches fresh content. On Lollipop and later,
     * third-party cookies and mixed http/https content are also allowed.
     */
    protected void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.d("hyw2", "newProgress url:" + view.getUrl());
                try {
                    URL currentUrl = new URL(view.getUrl());
                    if (webHost.equals(currentUrl.getHost())) {
                        backButtonLayout.setVisibility(View.GONE);
                    } else {
                        backButtonLayout.setVisibility(View.VISIBLE);
                    }
                    Logger.info("hyw", "host:" + webHost);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                filePathCallbacks = filePathCallback;
                openImagePicker();
                return true;
            }

            @Override
            public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
                WebViewFragment2.this.filePathCallback = filePathCallback;
                openImagePickerLegacy();
            }
        });
    }

    /**
     * 通过系统的VIEW意图打开指定url
     */
    public boolean openExternalUrl(Context context, String url) {
        // Returns false instead of throwing when no activity can handle the URL.
        boolean success = false;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }


    /**
     * Returns true, consuming the navigation, only for URLs that match a deep-link prefix. It then
     * opens them through the WebView's own context.
     */
    public boolean handleAdUrl(WebView webView, String url) {
        if (isDirectAdUrl(url)) {
            View view = webView.getView();
            Context context = view.getContext();
            openExternalUrl(context, url);
            Logger.log("AsoWebViewActivity", "是直达广告，拦截");
            return true;
        } else {
            return false;
        }
    }

    public boolean isDirectAdUrl(String url) {
        // A plain prefix check, so the first matching entry decides the result.
        for (int i = 0; i < deepLinkPrefixes.length; i++) {
            if (url.startsWith(deepLinkPrefixes[i])) {
                return true;
            }
        }
        return false;
    }


    @JavascriptInterface
    public void addDeepLinkList(String urls) {
        try {
            String[] moreArray = urls.split(",");

            ArrayList<String> allItems = new ArrayList<String>();
            for (int i = 0; i < deepLinkPrefixes.length; i++) {
                allItems.add(deepLinkPrefixes[i]);
            }
            for (int i = 0; i < moreArray.length; i++) {
                allItems.add(moreArray[i]);
            }
            deepLinkPrefixes = allItems.toArray(new String[allItems.size()]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 打开系统图片选择器
    public void openImagePicker() {
        // Both pickers use the same request code, so a result can't tell which chooser callback
        // started it.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(
                Intent.createChooser(intent, "Choose"),
                36865);
    }

    /**
     * Bridge methods run off the UI thread, so the script is always posted to the UI thread.
     * Because webView is read when the runnable runs, the call goes to whichever WebView is
     * current at that moment.
     */
    public void evaluateJs(final String action) {
        Logger.log("AsoWebViewActivity", "action:" + action);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript is used where available so the result can be logged. Older
                // versions fall back to a javascript: URL load, which returns no value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("javascript:" + action, new com.tencent.smtt.sdk.ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Logger.log("hyw", "action value22:" + value);
                        }
                    });
                } else {
                    webView.loadUrl("javascript:" + action);
                }

            }
        });
    }

    // 打开系统图片选择器（旧版文件选择回调）
    public void openImagePickerLegacy() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(
                Intent.createChooser(intent, "Image Chooser"),
                36865);
    }


    @JavascriptInterface
    public void checkAppInstalled(String packageName) {
        Logger.d("AsoWebViewActivity", "checkAppInstalled:" + packageName);
        boolean isInstalled = AppUtil.isAppInstalled(getActivity(), packageName);
        evaluateJs("postApkInstalled(" + (isInstalled ? 1 : 0) + ")");
    }


    @JavascriptInterface
    public void clickTbsAd(String packageName, int time) {
        Logger.log("AsoWebViewActivity", "clickTbsAd packageName :" + packageName + "time:" + time);
        this.packageName = packageName;
        taskTime = time;

        registerPackageReceiver();
        elapsedTime = 0;
        isDoingTask = true;
        taskStatus = 0;
        if (remainTime <= 0) {
            remainTime = taskTime;
        }

        // When the app is missing, nothing starts here. The package receiver begins timing once
        // the app is installed.
        if (AppUtil.isAppInstalled(getActivity(), this.packageName)) {
            taskStatus = 1;
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
            AppUtil.openApp(getActivity(), this.packageName);
        }
    }


    /**
     * Uses the configured URL only when a user status is also saved. Otherwise it uses a fixed
     * fallback URL. Either way, webHost and targetHost are set to that URL's host, and both stay
     * unchanged when it can't be parsed.
     */
    public String getHomeUrl() {
        String result = "";
        String homeUrl = AppConfig.getNovelUrl(getActivity());
        if (!TextUtils.isEmpty(homeUrl)) {
            String userStatusStr = ConfigManager.getInstance(context).getString(Constants.USER_STATUS);
            if (!TextUtils.isEmpty(userStatusStr)) {
                result = homeUrl;
            }
        }
        if (TextUtils.isEmpty(result)) {
            result = "http://novel1.example";
        }
        try {
            URL url = new URL(result);
            webHost = url.getHost();
            targetHost = webHost;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Order matters. A guide overlay on the page is closed first and nothing else happens.
     * Otherwise any running task is ended, and a pending taskFinish rebuilds the WebView instead
     * of going back one page.
     */
    public void goBackOrClose() {
        Logger.log("AsoWebViewActivity", "isGuideClickPage:" + guideClickPage);
        // Calls closeClickGuide() on the page and returns at once, so no task state changes while
        // the guide is open.
        if (guideClickPage) {
            evaluateJs("closeClickGuide()");
            return;
        }
        Logger.log("AsoWebViewActivity", "taskStatus:" + taskStatus + "   remainTime: " + remainTime + "   isDoingJiaShengTask:" + isDoingTask);
        if (isDoingTask) {
            isDoingTask = false;
            needPopStatus = true;
        }
        // The rebuild loads the home URL again and clears the history, so the user can't go back
        // into the finished task pages.
        if (taskFinished) {
            webView.clearHistory();
            webView.destroy();
            WebViewFragment.replaceWebView(webView);
            initViews(rootView);
            setupWebViewClient();
            taskFinished = false;
            pageReloaded = true;
        } else {
            // With no history left, this does nothing. The fragment does not close itself.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            }
        }
    }

    @JavascriptInterface
    public void isGuideClickPage(String isGuideClickPage) {
        Logger.log("AsoWebViewActivity", "webkit isGuide:" + isGuideClickPage);
        // Any value other than "1" clears the flag.
        guideClickPage = "1".equals(isGuideClickPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews needs rootView and context, setupWebViewClient needs the WebView that
        // initViews creates, and the handler has to exist before any page callback posts to it.
        rootView = inflater.inflate(R.layout.mdtec_fragment_novel, container, false);
        context = getActivity();
        startTime = System.currentTimeMillis();
        initViews(rootView);
        initHandler();
        setupWebViewClient();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed first and the handler is cleared after it. The unregister call
        // is wrapped because a failure there should not break teardown.
        webView.destroy();
        webView = null;
        handler.removeCallbacksAndMessages(null);
        try {
            getActivity().unregisterReceiver(packageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls refreshPage() on the page each time the fragment becomes visible again.
        evaluateJs("refreshPage()");
        String currentDomain = "";
        try {
            URL url = new URL(webView.getUrl());
            currentDomain = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Logger.log("AsoWebViewActivity", "currentDomain:" + currentDomain);
        // Coming back to the target host while a task runs ends the task and queues a status
        // pop-up for the next pageInitFinish.
        if (isDoingTask && currentDomain.equals(targetHost)) {
            isDoingTask = false;
            needPopStatus = true;
        }
    }

    @JavascriptInterface
    public void openDownloadPage(String packageName, String cpaType, String downloadUrl, String openType) {
        guideMode = 1;
        Logger.log("AsoWebViewActivity", "openDownloadPage22:" + guideMode);
        showDownloadDialog(packageName, cpaType, downloadUrl, openType);
    }


    @JavascriptInterface
    public void openDownloadPage(String packageName, String cpaType, String downloadUrl, String openType, int mode) {
        Logger.log("AsoWebViewActivity", "openDownloadPage:" + mode);
        guideMode = mode;
        showDownloadDialog(packageName, cpaType, downloadUrl, openType);
    }

    @JavascriptInterface
    public void openUrl() {
        Logger.log("AsoWebViewActivity", "openUrl:");
        showGuide = true;
    }

    @JavascriptInterface
    public void pageInitFinish() {
        Logger.d("AsoWebViewActivity", "pageInitFinish:" + needPopStatus);
        if (needPopStatus) {
            needPopStatus = false;
            evaluateJs("handlePopStatus(" + taskStatus + "," + remainTime + ")");
        }
        Logger.d("AsoWebViewActivity", "pageInitFinish:" + showGuide + "   isActived:" + isActivated);
        if (showGuide) {
            // Sends state 1 when the install broadcast activated the app, 2 when the app was
            // already installed before the flow began, and 0 otherwise.
            if (isActivated) {
                evaluateJs("receiveAppActivateComplete(" + guideMode + ",1)");
            } else {
                if (isInstalled) {
                    evaluateJs("receiveAppActivateComplete(" + guideMode + ",2)");
                } else {
                    evaluateJs("receiveAppActivateComplete(" + guideMode + ",0)");
                }
            }
            showGuide = false;
        }
        Logger.d("AsoWebViewActivity", "isReject:" + isRejected);
        if (isRejected) {
            evaluateJs("showSuccessTip()");
            isRejected = false;
        }
    }
}
