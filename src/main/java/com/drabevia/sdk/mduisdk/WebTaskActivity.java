package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.drabevia.sdk.mduisdk.web.WebViewFragment;
import com.drabevia.sdk.mduisdk.web.WebViewFragment2;

/**
 * The news task list (WebViewFragment) or the novel task page (WebViewFragment2) under the SDK's
 * title bar.
 */
public class WebTaskActivity extends FragmentActivity {

    /**
     * novel picks WebViewFragment2; title is AdManager's stored title or its default.
     */
    public static void start(Activity activity, String title, boolean novel) {
        activity.startActivity(new Intent(activity, WebTaskActivity.class)
                .putExtra(Constants.EXTRA_TITLE, title).putExtra(Constants.EXTRA_NOVEL, novel));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold the title bar views and fl_content.
        setContentView(R.layout.mdtec_activity_task);
        AsoWebViewActivity.setupTitleBar(this, getIntent().getStringExtra(Constants.EXTRA_TITLE));
        // After a recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            Fragment fragment = getIntent().getBooleanExtra(Constants.EXTRA_NOVEL, false)
                    ? new WebViewFragment2() : new WebViewFragment();
            // the news page's back key works only while its fragment is marked visible
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
        }
    }
}
