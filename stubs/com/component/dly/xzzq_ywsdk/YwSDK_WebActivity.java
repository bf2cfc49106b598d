package com.component.dly.xzzq_ywsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

/**
 * Stand-in for YwSDK's web screen (an ad service, not served by any registry): a plain WebView on
 * the given address, or on a home address made of the values YwSDK.init kept.
 */
public class YwSDK_WebActivity extends Activity {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public void open(Context context) {
            open(context, "https://yw.example/home?appId=" + YwSDK.appId + "&userId=" + YwSDK.userId);
        }

        public void open(Context context, String url) {
            Log.i("YwSDK", "open " + url);
            context.startActivity(new Intent(context, YwSDK_WebActivity.class).putExtra("url", url));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
