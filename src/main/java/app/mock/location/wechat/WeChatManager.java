/*
 * Lazily creates one WeChat API object for the process, using the application context and the
 * wechat_app_id string resource, and registers that app id with it once. Other classes reach it
 * through getInstance each time they need it. For example, WXEntryActivity passes each intent it
 * receives to handleIntent.
 */
package app.mock.location.wechat;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valtetia.locationmock.R;
import com.valtetia.locationmock.common.parent.LocationMockApplication;

/**
 * Holds the one IWXAPI of the app, registered with the app id from wechat_app_id.
 */
public class WeChatManager {
    private static WeChatManager instance;
    private final IWXAPI api;

    private WeChatManager(Context context) {
        String appId = context.getString(R.string.wechat_app_id);
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    /**
     * synchronized, so two first callers cannot create and register two separate instances.
     */
    public static synchronized WeChatManager getInstance() {
        if (instance == null) {
            instance = new WeChatManager(LocationMockApplication.getContext());
        }
        return instance;
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    public boolean sendReq(BaseReq req) {
        return api.sendReq(req);
    }

    // WXEntryActivity 收到的 intent 交给SDK解析，结果回调到 handler
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Returns false when the SDK cannot parse the intent; WXEntryActivity then finishes
        // itself.
        return api.handleIntent(intent, handler);
    }
}
