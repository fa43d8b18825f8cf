// Stand-in for the GDT ad SDK (not the real SDK): a banner view that loads its ad into itself.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/**
 * Each load's outcome comes from GDTADManager.loadError for the position id, not from a server. A
 * received banner is a blank view plus a close label, and a positive refresh interval simply
 * reloads it after that many seconds.
 */
public class UnifiedBannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedBannerADListener listener;
    private int refreshSeconds;
    private DownloadConfirmListener downloadConfirmListener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    // seconds between automatic reloads, 0 for none
    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }

    // Fills this view with the ad and its close button.
    public void loadAD() {
        handler.post(() -> {
            AdError error = GDTADManager.getInstance().loadError(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            removeAllViews();
            View ad = new View(getContext());
            ad.setOnClickListener(v -> listener.onADClicked());
            addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView close = new TextView(getContext());
            close.setText("×");
            close.setOnClickListener(v -> close());
            addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            listener.onADReceive();
            listener.onADExposure();
            if (refreshSeconds > 0) handler.postDelayed(this::loadAD, refreshSeconds * 1000L);
        });
    }

    private void close() {
        destroy();
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        listener.onADClosed();
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
