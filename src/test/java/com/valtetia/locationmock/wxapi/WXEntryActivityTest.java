/*
 * Tests WeChat login from LoginActivity. Each test builds a SendAuth answer, sends it through the
 * SDK's MMessageActV2 channel, then runs the WXEntryActivity that Robolectric records as started.
 * Before each test it sets up a fresh EventBus default, a new AccountServer on 8086 and a new
 * LoginActivity. The login form's lock state is read back from its button and logo.
 */
package com.valtetia.locationmock.wxapi;

import static com.valtetia.locationmock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valtetia.locationmock.R;
import com.valtetia.locationmock.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubserver.AccountServer;

/** WeChat login on LoginActivity: the logo without WeChat installed, and auth answers WeChat hands to WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // LoginActivities of earlier tests stay registered on the static bus; start on a fresh one
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Setting the static field to null makes EventBus.getDefault build a new instance on its
        // next use.
        bus.set(null, null);
        server = new AccountServer(8086);
        server.start();
        // Built after the bus reset so it registers on the new bus.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wechatAuthAnswerLogsIn() {
        // The entry activity finishes at once; the login screen finishes only after the server
        // answers the code, hence the wait.
        assertTrue(answer(BaseResp.ErrCode.ERR_OK, "wx-code", true).isFinishing());
        waitFor(activity::isFinishing);
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoWithoutWechatSaysSoAfterTheAgreement() {
        // Without the agreement checked, the logo is refused before anything else.
        activity.findViewById(R.id.wechat_login_logo).performClick();
        assertEquals("请勾选用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        ((CheckBox) activity.findViewById(R.id.login_agreement_check)).setChecked(true);
        // With the agreement checked, the missing WeChat app is reported and the form stays
        // usable.
        activity.findViewById(R.id.wechat_login_logo).performClick();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertUnlocked();
    }

    @Test
    public void refusedForeignAndFailedAnswersLeaveTheScreenOpen() throws Exception {
        // the form as startWechatLogin leaves it once WeChat has the request
        Method busy = LoginActivity.class.getDeclaredMethod("setLoginBusy", boolean.class);
        busy.setAccessible(true);
        busy.invoke(activity, true);
        // Without WeChat's token the entry activity still finishes, but the answer is not acted on
        // and the form stays locked.
        assertTrue(answer(BaseResp.ErrCode.ERR_OK, "wx-code", false).isFinishing());
        assertFalse(activity.findViewById(R.id.login_button).isClickable());
        // A denied answer unlocks the form.
        answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null, true);
        assertUnlocked();
        // With the server stopped, an OK answer ends in the network error toast, an unlocked form
        // and an open screen.
        server.stop();
        answer(BaseResp.ErrCode.ERR_OK, "wx-code", true);
        waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertUnlocked();
        assertFalse(activity.isFinishing());
    }

    /** An auth answer sent through the SDK's own channel from the package com.tencent.mm; fromWechat=false drops WeChat's token. */
    private WXEntryActivity answer(int errCode, String code, boolean fromWechat) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wx_cc";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName(); // the SDK adds ".wxapi.WXEntryActivity"
        args.content = "weixin://sendresp?appid=" + app.getString(R.string.wechat_app_id);
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        if (fromWechat) {
            // The token marks the bundle as a message from WeChat; without it the entry activity
            // does not act on the answer.
            args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        }
        // The sending context reports the package com.tencent.mm while using the app's own
        // resources and start methods.
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // send starts the entry activity through that context; Robolectric records the intent,
        // which then builds the activity.
        assertTrue(MMessageActV2.send(wechat, args));
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Unlocked means the login button shows its idle label again and both login paths accept
     * clicks.
     */
    private void assertUnlocked() {
        assertEquals("登     陆", ((TextView) activity.findViewById(R.id.login_button)).getText().toString());
        assertTrue(activity.findViewById(R.id.login_button).isClickable());
        assertTrue(activity.findViewById(R.id.wechat_login_logo).isClickable());
    }
}
