/*
 * Shows a calling app's use of the SDK: onCreate inits YOUEAdSdk and loads a splash into a
 * FrameLayout set as the content view. Whichever of close, time-out or error comes first clears
 * that container and loads a banner into it. The banner is kept in a field so that onDestroy can
 * release it. Each callback only logs under TAG, which the test reads back.
 */
package com.brabevel.yesdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.brabevel.yesdk.YOUEAdSdk;
import com.brabevel.yesdk.ad.BannerAd;
import com.brabevel.yesdk.ad.SplashAd;
import com.brabevel.yesdk.business.AdPlacement;
import com.brabevel.yesdk.business.YOUEAdConfig;
import com.brabevel.yesdk.listener.BannerAdListener;
import com.brabevel.yesdk.listener.SplashListener;

/** A calling app's part: inits the ad SDK, shows a splash in its container, then a banner there. */
public class ExampleAdActivity extends Activity {
    /**
     * Package-visible so that ExampleAdActivityTest can filter the log by it.
     */
    static final String TAG = "ExampleAd";
    private FrameLayout container;
    private BannerAd banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(container = new FrameLayout(this));
        // once, before the first ad (an app would do it in its Application)
        YOUEAdSdk.INSTANCE.init(this, new YOUEAdConfig("yeapp_demo", "Example", 1, true, false));
        // setSplashConfig must come before loadSplashAd, which otherwise throws
        // IllegalStateException.
        new SplashAd().setSplashConfig(this, "placement_csj_first", false, 3000).loadSplashAd(container, new SplashListener() {
            public void onAdShow() { Log.i(TAG, "splash shown"); }
            public void onAdClicked() { Log.i(TAG, "splash clicked"); }
            // Each ending of the splash (closed, timed out or failed) leads to the banner; a click
            // alone does not.
            public void onAdCanceled() { Log.i(TAG, "splash closed"); showBanner(); }
            public void onTimeOut() { Log.i(TAG, "splash timed out"); showBanner(); }
            public void onError(Integer code, String msg) { Log.i(TAG, "splash error " + code + " " + msg); showBanner(); }
        });
    }

    private void showBanner() {
        // Clears the splash's view so that the banner is the container's only content.
        container.removeAllViews();
        banner = new BannerAd().setBannerConfig(this, new AdPlacement.Builder()
                .setAdId("placement_gdt_first").setExpressViewAcceptedSize(320, 50).build());
        banner.loadAdBanner(container, new BannerAdListener() {
            public void onShow() { Log.i(TAG, "banner shown"); }
            public void onClicked() { Log.i(TAG, "banner clicked"); }
            public void onClosed() { Log.i(TAG, "banner closed"); }
            public void onError(Integer code, String message) { Log.i(TAG, "banner error " + code + " " + message); }
            // Overlay and dislike events are left empty; this example does nothing with them.
            public void onShowAdOverLay() {}
            public void onAdCloseOverLay() {}
            public void onDislikeSelected(int code, String msg) {}
            public void onDislikeCanceled() {}
            public void onDislikeShow() {}
        });
    }

    @Override
    protected void onDestroy() {
        // banner is still null if the splash never ended, so there is nothing to release then.
        if (banner != null) banner.destroy();
        super.onDestroy();
    }
}
