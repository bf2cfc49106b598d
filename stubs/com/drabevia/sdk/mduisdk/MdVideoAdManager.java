package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the SDK's video ad (an ad service, not rebuilt): loadAd answers on the main thread
 * with onAdPrepare and onAdComplete, or onNoAd for a page that is going away; show() plays no video,
 * it answers onVideoShow and onAdClose.
 */
public class MdVideoAdManager {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MdAdListener listener;

    public MdVideoAdManager(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(final MdAdListener listener) {
        this.listener = listener;
        Log.i("MdVideoAdManager", "loadAd for " + activity.getClass().getName());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    listener.onNoAd();
                } else {
                    listener.onAdPrepare();
                    listener.onAdComplete();
                }
            }
        });
    }

    public void show() {
        Log.i("MdVideoAdManager", "show");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoShow();
                listener.onAdClose();
            }
        });
    }

    public interface MdAdListener {
        void onAdComplete();

        void onAdClose();

        void onNoAd();

        void onAdPrepare();

        void onAdClick();

        void onVideoShow();

        void onAdExreaClick();
    }
}
