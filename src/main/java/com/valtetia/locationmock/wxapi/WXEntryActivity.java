/*
 * Receives WeChat's replies. onCreate and onNewIntent both pass the current intent to the shared
 * WeChatManager, whose SDK then calls onReq or onResp on this activity. Each of those callbacks
 * finishes the activity, and so does an intent the SDK cannot parse.
 */
package com.valtetia.locationmock.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

import app.mock.location.wechat.WeChatManager;

/**
 * WeChat calls back into this activity; an auth answer is posted on EventBus as the code, or ""
 * when the user refused or cancelled, for LoginActivity.onEvent.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WeChatManager.getInstance().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivery for any code that reads it later.
        setIntent(intent);
        if (!WeChatManager.getInstance().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // Responses other than SendAuth.Resp post nothing, so subscribers only ever receive
            // auth results as a String.
            EventBus.getDefault().post(resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : "");
        }
        finish();
    }
}
