/*
 * Shows one web page in a screen whose title bar is styled from the stored preferences.
 * setupTitleBar is shared with WebTaskActivity, so both screens read the same colour, text colour
 * and back icon settings.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevia.sdk.mduisdk.util.ConfigManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * A web page under the SDK's title bar: the address and title come from the extras.
 */
public class AsoWebViewActivity extends Activity {

    public static void start(Activity activity, String url, String title, String type) {
        activity.startActivity(new Intent(activity, AsoWebViewActivity.class)
                .putExtra(Constants.EXTRA_URL, url).putExtra(Constants.EXTRA_TITLE, title));
    }

    /**
     * Shows the title on the screen's title bar in the look that AdManager's setters keep; the back
     * button closes the screen.
     */
    static void setupTitleBar(final Activity activity, String title) {
        ConfigManager config = ConfigManager.getInstance(activity);
        activity.setTitle(title);
        // Both colours go through Color.parseColor, which throws on an unparsable stored string;
        // the defaults apply only when nothing was stored.
        activity.findViewById(R.id.rl_title).setBackgroundColor(
                Color.parseColor(config.getString(PrefKeys.THEME_COLOR, "#fc5d0e")));
        TextView titleView = (TextView) activity.findViewById(R.id.tv_title);
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor(config.getString(PrefKeys.TITLE_TEXT_COLOR, "#ffffff")));
        ImageView backView = (ImageView) activity.findViewById(R.id.iv_back);
        String backButton = config.getString(PrefKeys.BACK_BUTTON);
        // The layout's own back icon stays unless setBackButton stored a resource id.
        if (!TextUtils.isEmpty(backButton)) {
            backView.setImageResource(Integer.parseInt(backButton));
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold rl_title, tv_title, iv_back and webview, since setupTitleBar and
        // the lines below look them up by id.
        setContentView(R.layout.mdtec_activity_web);
        setupTitleBar(this, getIntent().getStringExtra(Constants.EXTRA_TITLE));
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain client makes followed links load in this view.
        webView.setWebViewClient(new WebViewClient());
        // The address is the one passed to start, for example a task URL that AppConfig built.
        webView.loadUrl(getIntent().getStringExtra(Constants.EXTRA_URL));
    }
}
