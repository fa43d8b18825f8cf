// Stand-in for the CSJ ad SDK (not the real SDK): the express ads TTAdNative loads.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.multipro.b.a;

import java.util.HashMap;
import java.util.Map;

/**
 * In this stub an express ad is a blank View with no creative. Render succeeds whenever the slot
 * has a positive express size. Its video is only a TTAdConstant.VIDEO_MS timer: it starts on the
 * first attach, pauses on detach and resumes on reattach. Interaction type and image mode are
 * fixed values, and the slide interval, interrupt flag and download listener are stored but never
 * read.
 */
final class ExpressAd implements TTNativeExpressAd {
    private static final int RENDER_FAIL = 107;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View view;
    private final AdSlot slot;
    private final boolean video;
    private final DislikeInfo dislikeInfo = new DislikeInfo();
    private final a videoModel = new a();
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private ExpressAdInteractionListener listener;
    private ExpressVideoAdListener videoListener;
    private TTAppDownloadListener downloadListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private Activity dislikeActivity;
    private TTDislikeDialogAbstract dislikeDialog;
    private int slideIntervalTime;
    private boolean canInterruptVideoPlay;
    private boolean shown, playing, paused, closed;
    private Dialog dialog;
    private final Runnable videoEnd = () -> {
        playing = false;
        if (videoListener != null) videoListener.onVideoAdComplete();
    };

    ExpressAd(Context context, AdSlot slot, boolean video) {
        this.slot = slot;
        this.video = video;
        view = new View(context);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(v, getInteractionType());
        });
        // a long press opens the dislike dialog
        view.setOnLongClickListener(v -> {
            if (dislikeCallback == null) return false;
            getDislikeDialog(dislikeActivity).showDislikeDialog();
            return true;
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onScreen();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                pause();
            }
        });
    }

    // On screen: the first time is the impression and starts the video, later it resumes it.
    private void onScreen() {
        if (!shown) {
            shown = true;
            if (listener != null) listener.onAdShow(view, getInteractionType());
            if (video) play();
        } else if (paused) {
            play();
        }
    }

    private void play() {
        if (videoListener != null) {
            if (paused) videoListener.onVideoAdContinuePlay();
            else videoListener.onVideoAdStartPlay();
        }
        paused = false;
        playing = true;
        handler.postDelayed(videoEnd, TTAdConstant.VIDEO_MS);
    }

    private void pause() {
        if (!playing) return;
        playing = false;
        paused = true;
        handler.removeCallbacks(videoEnd);
        if (videoListener != null) videoListener.onVideoAdPaused();
    }

    private void close() {
        if (closed) return;
        closed = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        if (shown && listener instanceof AdInteractionListener) ((AdInteractionListener) listener).onAdDismiss();
    }

    @Override
    public View getExpressAdView() {
        return view;
    }

    @Override
    public int getImageMode() {
        return video ? TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL : TTAdConstant.IMAGE_MODE_LARGE_IMG;
    }

    @Override
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    @Override
    public DislikeInfo getDislikeInfo() {
        return dislikeInfo;
    }

    @Override
    public a getVideoModel() {
        return videoModel;
    }

    // Renders at the slot's express size; a slot without one cannot be rendered.
    @Override
    public void render() {
        handler.post(() -> {
            if (listener == null) return;
            // A width or height of zero or less fails with RENDER_FAIL; for example, expressWidth
            // 0 fails even when expressHeight is 300.
            if (slot.expressWidth <= 0 || slot.expressHeight <= 0) {
                listener.onRenderFail(view, "express view size not set", RENDER_FAIL);
            } else {
                if (video && videoListener != null) videoListener.onVideoLoad();
                listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
            }
        });
    }

    // Interstitial: the ad shows in a dialog, closing the dialog dismisses the ad.
    @Override
    public void showInteractionExpressAd(Activity activity) {
        if (dialog != null || closed) return;
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> close());
        dialog.show();
        onScreen();
    }

    @Override
    public void destroy() {
        if (dialog != null) dialog.dismiss();
        close();
    }

    @Override
    public void setSlideIntervalTime(int time) {
        slideIntervalTime = time;
    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        canInterruptVideoPlay = canInterrupt;
    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVideoAdListener(ExpressVideoAdListener listener) {
        videoListener = listener;
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    @Override
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeActivity = activity;
        dislikeCallback = callback;
    }

    @Override
    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    @Override
    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike(activity, dislikeInfo, dislikeDialog, dislikeCallback);
    }
}
