// Stand-in for the CSJ ad SDK (not the real SDK): a reward video; watching it to the end earns the reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

public class TTRewardVideoAd extends VideoAd {
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(Context context) {
        super(context);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes ritScenes, String scenes) {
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

    // no reward amount or name is configured for stand-in ads
    @Override
    void onComplete() {
        listener.onVideoComplete();
        listener.onRewardVerify(true, 0, null, 0, null);
    }

    @Override
    void onSkipped() {
        listener.onSkippedVideo();
    }

    @Override
    void onClose() {
        listener.onAdClose();
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }
}
