// Stand-in for the CSJ ad SDK (not the real SDK): a splash ad with a skip button and a countdown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The splash is a blank view with a skip label. Shortly after it attaches, onAdShow fires, and a
 * fixed COUNTDOWN_MS timer then ends it with onAdTimeOver. setNotAllowSdkCountdown removes both
 * the label and the timer. Tapping skip ends it with onAdSkip.
 */
public class TTSplashAd {
    static final long COUNTDOWN_MS = 5_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout view;
    private final TextView skip;
    private AdInteractionListener listener;
    private boolean sdkCountdown = true;
    private boolean shown;

    TTSplashAd(Context context) {
        view = new FrameLayout(context);
        skip = new TextView(context);
        skip.setText("跳过");
        view.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.setOnClickListener(v -> listener.onAdClicked(v, TTAdConstant.INTERACTION_TYPE_BROWSER));
        skip.setOnClickListener(v -> end(true));
        // shown once it is on screen (posted, so the caller can set the listener first)
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.post(TTSplashAd.this::show);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    // The app runs its own countdown and skip button.
    public void setNotAllowSdkCountdown() {
        sdkCountdown = false;
        view.removeView(skip);
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    private void show() {
        if (shown) return;
        shown = true;
        listener.onAdShow(view, TTAdConstant.INTERACTION_TYPE_BROWSER);
        if (sdkCountdown) handler.postDelayed(() -> end(false), COUNTDOWN_MS);
    }

    private void end(boolean skipped) {
        handler.removeCallbacksAndMessages(null);
        if (skipped) listener.onAdSkip();
        else listener.onAdTimeOver();
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
