// Stand-in for the CSJ ad SDK (not the real SDK): a full-screen video ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

/**
 * Plays no video: VideoAd's timed blank dialog drives these callbacks, which go straight to the
 * listener.
 */
public class TTFullScreenVideoAd extends VideoAd {
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(Context context) {
        super(context);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        play(activity);
    }

    @Override
    void onShow() {
        listener.onAdShow();
    }

    @Override
    void onBarClick() {
        listener.onAdVideoBarClick();
    }

    @Override
    void onComplete() {
        listener.onVideoComplete();
    }

    @Override
    void onSkipped() {
        listener.onSkippedVideo();
    }

    @Override
    void onClose() {
        listener.onAdClose();
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
