// Stand-in for the GDT ad SDK (not the real SDK): an interstitial (dialog) or full-screen ad, image or video.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/**
 * Each load's outcome comes from GDTADManager.loadError, and no media plays. A video ad just runs
 * a VIDEO_SECONDS timer that reports start and completion to the media listener. The video option
 * and download confirm listener are stored but never read.
 */
public class UnifiedInterstitialAD {
    static final int VIDEO_SECONDS = 15; // length of a stand-in video
    private static final int PATTERN_IMAGE = 1;
    private static final int PATTERN_VIDEO = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private final View view;
    private UnifiedInterstitialMediaListener mediaListener;
    private VideoOption videoOption;
    private DownloadConfirmListener downloadConfirmListener;
    private int minVideoDuration;
    private int maxVideoDuration;
    private int patternType;
    private boolean loaded;
    private boolean playing;
    private Dialog dialog;
    private final Runnable videoEnd = () -> {
        playing = false;
        mediaListener.onVideoComplete();
    };

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
        view = new View(activity);
        view.setOnClickListener(v -> listener.onADClicked());
    }

    public void setVideoOption(VideoOption option) {
        videoOption = option;
    }

    public void setMinVideoDuration(int seconds) {
        minVideoDuration = seconds;
    }

    public void setMaxVideoDuration(int seconds) {
        maxVideoDuration = seconds;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
        mediaListener = listener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }

    // The ad is a video when the stand-in video's length fits the requested durations, else an image.
    public void loadAD() {
        handler.post(() -> {
            AdError error = GDTADManager.getInstance().loadError(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            // For example, a minimum of 5 and a maximum of 10 give an image, since 15 exceeds 10,
            // while a maximum of 0 sets no upper limit.
            boolean video = VIDEO_SECONDS >= minVideoDuration && (maxVideoDuration <= 0 || VIDEO_SECONDS <= maxVideoDuration);
            patternType = video ? PATTERN_VIDEO : PATTERN_IMAGE;
            loaded = true;
            listener.onADReceive();
            if (video) listener.onVideoCached();
        });
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    public int getAdPatternType() {
        return patternType;
    }

    // loaded and not shown yet
    public boolean isValid() {
        return loaded && dialog == null;
    }

    public void show() {
        present(new Dialog(activity));
    }

    public void showFullScreenAD(Activity activity) {
        present(new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen));
    }

    private void present(Dialog adDialog) {
        if (!isValid()) return;
        dialog = adDialog;
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            handler.removeCallbacks(videoEnd);
            if (playing) mediaListener.onVideoPause();
            playing = false;
            listener.onADClosed();
        });
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
        if (patternType == PATTERN_VIDEO) {
            playing = true;
            mediaListener.onVideoStart();
            handler.postDelayed(videoEnd, VIDEO_SECONDS * 1000L);
        }
    }

    // the user closes the ad (also back on its dialog)
    public void close() {
        if (dialog != null) dialog.dismiss();
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        close();
    }
}
