// Stand-in for the CSJ ad SDK (not the real SDK): full-screen video playback shared by reward and full-screen ads.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

abstract class VideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View view;
    private Dialog dialog;
    private boolean completed;

    VideoAd(Context context) {
        view = new View(context);
        view.setOnClickListener(v -> onBarClick());
    }

    // Plays once in a full-screen dialog. The user closes it (back); closing before the end skips.
    void play(Activity activity) {
        if (dialog != null) return;
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            handler.removeCallbacksAndMessages(null);
            if (!completed) onSkipped();
            onClose();
        });
        dialog.show();
        onShow();
        handler.postDelayed(() -> {
            completed = true;
            onComplete();
        }, TTAdConstant.VIDEO_MS);
    }

    abstract void onShow();

    abstract void onBarClick();

    abstract void onComplete();

    abstract void onSkipped();

    abstract void onClose();
}
