// Stand-in for the CSJ ad SDK (not the real SDK): the "dislike this ad" dialog of an express ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;

public class TTAdDislike {
    private final Activity activity;
    private final DislikeInfo info;
    private final TTDislikeDialogAbstract customDialog;
    private final DislikeInteractionCallback callback;

    TTAdDislike(Activity activity, DislikeInfo info, TTDislikeDialogAbstract customDialog, DislikeInteractionCallback callback) {
        this.activity = activity;
        this.info = info;
        this.customDialog = customDialog;
        this.callback = callback;
    }

    // Shows the app's own dialog if it set one, else the list of reasons: picking one reports it.
    public void showDislikeDialog() {
        if (customDialog != null) {
            customDialog.show();
        } else {
            new AlertDialog.Builder(activity)
                    .setItems(info.reasons, (d, which) -> callback.onSelected(which, info.reasons[which]))
                    .setOnCancelListener(d -> callback.onCancel())
                    .show();
        }
        callback.onShow();
    }

    public interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
