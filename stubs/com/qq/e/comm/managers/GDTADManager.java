// Stand-in for the GDT ad SDK (not the real SDK): SDK init; ads load only after initWith.
package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.util.AdError;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private Context context;
    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public void initWith(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    // Why a load for this placement fails, or null when it fills.
    public AdError loadError(String posId) {
        return appId == null ? new AdError(2003, "SDK not initialized")
                : posId.startsWith("nofill") ? new AdError(5004, "no ad fill for " + posId) : null;
    }
}
