// Stand-in for the GDT ad SDK (not the real SDK): a splash ad that counts down and can be skipped.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/**
 * Fills or fails only as GDTADManager.loadError decides, with no network fetch, then counts down 5
 * s over a blank frame; the download listener is stored but never called.
 */
public class SplashAD {
    static final long COUNTDOWN_MS = 5_000;
    private static final long TICK_MS = 1_000;
    private static final long EXPIRE_MS = 30 * 60_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final View skipContainer;
    private final String posId;
    private final SplashADListener listener;
    private final int fetchDelay;
    private DownloadConfirmListener downloadConfirmListener;
    private long left;
    private boolean dismissed;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            left -= TICK_MS;
            if (left <= 0) {
                dismiss();
            } else {
                listener.onADTick(left);
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    // skipContainer: the app's own skip button, or null for the SDK's
    public SplashAD(Context context, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.skipContainer = skipContainer;
        this.posId = posId;
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this(context, null, posId, listener, fetchDelay);
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }

    // no time to fetch (fetchDelay <= 0) gets no ad
    public void fetchAndShowIn(ViewGroup container) {
        handler.post(() -> {
            AdError error = GDTADManager.getInstance().loadError(posId);
            // The GDT SDK instead takes a fetchDelay of 0 as its default timeout, and a positive
            // fetchDelay is never waited out here.
            if (error == null && fetchDelay <= 0) error = new AdError(4011, "fetch timed out");
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            listener.onADLoaded(SystemClock.elapsedRealtime() + EXPIRE_MS);
            FrameLayout ad = new FrameLayout(context);
            ad.setOnClickListener(v -> listener.onADClicked());
            View skip = skipContainer;
            if (skip == null) {
                TextView sdkSkip = new TextView(context);
                sdkSkip.setText("跳过");
                ad.addView(sdkSkip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                skip = sdkSkip;
            }
            skip.setOnClickListener(v -> dismiss());
            container.removeAllViews();
            container.addView(ad);
            listener.onADPresent();
            listener.onADExposure();
            left = COUNTDOWN_MS;
            listener.onADTick(left);
            handler.postDelayed(tick, TICK_MS);
        });
    }

    private void dismiss() {
        if (dismissed) return;
        dismissed = true;
        handler.removeCallbacks(tick);
        listener.onADDismissed();
    }
}
