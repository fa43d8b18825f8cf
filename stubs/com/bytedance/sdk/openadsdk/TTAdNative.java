// Stand-in for the CSJ ad SDK (not the real SDK): loads ads; a code id starting with "nofill" gets none.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The real SDK requests ads from its server, but this stub answers each load on the main looper by
 * local rules: an error before TTAdSdk.init, no fill for a code id starting with "nofill", and
 * otherwise freshly built local ads.
 */
public class TTAdNative {
    private static final int NOT_INIT = 4000;
    private static final int NO_AD = 20001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    // draw-feed ads are vertical videos
    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, true);
    }

    // no time to fetch (timeout <= 0) times out
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        load(slot, listener::onError, () -> {
            // A splash load here never waits for the timeout: zero or less reports onTimeout at
            // once, and any positive value loads an ad.
            if (timeout <= 0) listener.onTimeout();
            else listener.onSplashAdLoad(new TTSplashAd(context));
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        load(slot, listener::onError, () -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(context));
            listener.onRewardVideoCached();
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        load(slot, listener::onError, () -> {
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(context));
            listener.onFullScreenVideoCached();
        });
    }

    private void loadExpress(AdSlot slot, NativeExpressAdListener listener, boolean video) {
        load(slot, listener::onError, () -> {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) ads.add(new ExpressAd(context, slot, video));
            listener.onNativeExpressAdLoad(ads);
        });
    }

    // Answers on the main thread: an error before init or for a code id without fill.
    private void load(AdSlot slot, ErrorListener error, Runnable loaded) {
        handler.post(() -> {
            if (TTAdSdk.config == null) error.onError(NOT_INIT, "SDK not initialized");
            else if (slot.codeId.startsWith("nofill")) error.onError(NO_AD, "no ad fill for " + slot.codeId);
            else loaded.run();
        });
    }

    private interface ErrorListener {
        void onError(int code, String message);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }
}
