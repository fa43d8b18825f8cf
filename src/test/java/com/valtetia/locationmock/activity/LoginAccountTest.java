/*
 * Drives LoginActivity's login, register and reset forms by setting field text and clicking,
 * against an AccountServer started on port 8086 for each test. The expect helper clicks and
 * compares the latest toast, waiting only when the toast comes from the server rather than the
 * form's own checks. The twice helper checks that a second click is refused while a request is
 * pending. Accounts are set up beforehand through ApiClient with a code read from the server. open
 * must come after those registrations, because the login form shows the last registered name when
 * it is created.
 */
package com.valtetia.locationmock.activity;

import static android.os.Looper.getMainLooper;
import static com.valtetia.locationmock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtetia.locationmock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import app.mock.location.bean.request.RegisterRequest;
import app.mock.location.bean.request.SendCodeRequest;
import app.mock.location.config.AppConfig;
import app.mock.location.network.ApiClient;
import lib.crypto.core.encrypt.PasswordEncrypter;
import stubserver.AccountServer;

/** LoginActivity's login, register and reset forms against the account server stand-in on 8086. */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountTest {
    /**
     * Started fresh before every test and stopped after it, failed ones too, since each test binds
     * the same port.
     */
    private AccountServer server;
    private LoginActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new AccountServer(8086);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void accountLoginClosesTheScreen() {
        // b is registered last, so it is the saved last user name the new form shows.
        register("a@test.com", "secret1");
        register("b@test.com", "secret1");
        open();
        assertEquals("b@test.com", text(R.id.login_name));
        check(R.id.login_agreement_check);
        type(R.id.login_name, "a@test.com");
        // Name filled but password empty: the form rejects this before any request.
        expect(R.id.login_button, "请输入密码");
        type(R.id.login_pwd, "wrong1");
        // A wrong password reaches the server and fails; the button then gets its label back and
        // is clickable again.
        expect(R.id.login_button, "账号或密码错误");
        assertEquals("登     陆", text(R.id.login_button));
        assertTrue(activity.findViewById(R.id.login_button).isClickable());
        type(R.id.login_pwd, "secret1");
        // A successful login finishes the screen and records the login state and the name in
        // AppConfig.
        expect(R.id.login_button, "登陆成功");
        assertTrue(activity.isFinishing());
        assertTrue(AppConfig.isLogin());
        assertEquals("a@test.com", AppConfig.getLastUserName());
    }

    @Test
    public void registerFlipsBackToLoginWithTheNameFilledIn() {
        open();
        flip(R.id.register_login);
        assertShown(R.id.register_layout, R.id.login_layout);
        type(R.id.register_name, "new@test.com");
        // Sending a code needs only the email; after success the button shows its sent text.
        expect(R.id.register_send_code_btn, "发送成功");
        assertEquals("已发送", text(R.id.register_send_code_btn));
        type(R.id.register_pwd, "secret1");
        type(R.id.register_repeat_pwd, "secret1");
        type(R.id.register_code, "abcdef");
        check(R.id.register_agreement_check);
        // A code the server did not issue is refused by the server, not by the form.
        expect(R.id.register_button, "验证码错误");
        // codeFor takes the send type: 0 here, as the register helper sends, and 1 for the reset
        // form below.
        type(R.id.register_code, server.codeFor("new@test.com", 0));
        expect(R.id.register_button, "注册成功");
        // Runs the flip back to the login form, which carries the registered name over.
        idle();
        assertShown(R.id.login_layout, R.id.register_layout);
        assertEquals("new@test.com", text(R.id.login_name));
    }

    @Test
    public void resetPasswordThenLoginWithTheNewOne() {
        register("c@test.com", "secret1");
        open();
        flip(R.id.forget_pass);
        assertShown(R.id.forget_layout, R.id.login_layout);
        expect(R.id.forget_send_code_btn, "发送成功");
        type(R.id.forget_pwd, "newpass");
        type(R.id.forget_repeat_pwd, "newpass");
        type(R.id.forget_code, server.codeFor("c@test.com", 1));
        expect(R.id.forget_button, "修改成功");
        idle();
        assertShown(R.id.login_layout, R.id.forget_layout);
        check(R.id.login_agreement_check);
        type(R.id.login_pwd, "newpass");
        expect(R.id.login_button, "登陆成功");
    }

    @Test
    public void loginFormChecksInOrderAndRefusesASecondRequest() {
        open();
        // Order of the login checks: agreement, then empty name, email format, then password.
        expect(R.id.login_button, "请勾选用户协议和隐私政策");
        check(R.id.login_agreement_check);
        expect(R.id.login_button, "请输入用户名");
        type(R.id.login_name, "x");
        expect(R.id.login_button, "请输入正确的邮箱格式");
        type(R.id.login_name, "x@test.com");
        expect(R.id.login_button, "请输入密码");
        type(R.id.login_pwd, "secret1");
        activity.findViewById(R.id.login_button).performClick();
        expect(R.id.login_button, "正在登陆中，请稍后...");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerFormChecksInOrderRefusesASecondRequestAndShowsAFailedSend() {
        // Registered first, so both the send and the register request fail on a taken email.
        register("taken@test.com", "secret1");
        open();
        flip(R.id.register_login);
        // Both buttons check the email first; on this form the agreement is the last check, unlike
        // the login form.
        expect(R.id.register_send_code_btn, "请输入邮箱地址");
        expect(R.id.register_button, "请输入邮箱地址");
        type(R.id.register_name, "x");
        expect(R.id.register_send_code_btn, "请输入正确的邮箱格式");
        expect(R.id.register_button, "请输入正确的邮箱格式");
        type(R.id.register_name, "taken@test.com");
        type(R.id.register_pwd, "abc");
        expect(R.id.register_button, "请输入不少于6位的密码，仅限字母数字或下划线");
        type(R.id.register_pwd, "abc-def");
        expect(R.id.register_button, "密码仅限字母数字或下划线");
        type(R.id.register_pwd, "secret1");
        expect(R.id.register_button, "请输入确认密码");
        type(R.id.register_repeat_pwd, "secret2");
        expect(R.id.register_button, "两个密码输入不一致");
        type(R.id.register_repeat_pwd, "secret1");
        expect(R.id.register_button, "请输入邮箱验证码");
        type(R.id.register_code, "123456");
        expect(R.id.register_button, "请勾选用户协议和隐私政策");
        check(R.id.register_agreement_check);
        // With the agreement checked, the send reaches the server. The pending send refuses a
        // second click, then fails because the email is taken, leaving the button with its failure
        // text and clickable.
        twice(R.id.register_send_code_btn, "正在发送验证码，请稍后...", "该邮箱已注册");
        assertEquals("发送失败", text(R.id.register_send_code_btn));
        assertTrue(activity.findViewById(R.id.register_send_code_btn).isClickable());
        // The register request itself also fails on the taken email, and the button gets its label
        // back.
        twice(R.id.register_button, "正在注册中，请稍后...", "该邮箱已注册");
        assertEquals("注     册", text(R.id.register_button));
    }

    @Test
    public void resetFormChecksInOrderRefusesASecondRequestAndShowsAFailedSend() {
        open();
        flip(R.id.forget_pass);
        // The reset form checks in the same order as the register form, with no agreement step in
        // its sequence. Its send is tried before the code is typed, since sending needs only the
        // email.
        expect(R.id.forget_send_code_btn, "请输入用户名（邮箱地址）");
        expect(R.id.forget_button, "请输入用户名（邮箱地址）");
        type(R.id.forget_login_name, "x");
        expect(R.id.forget_send_code_btn, "请输入正确的邮箱格式");
        expect(R.id.forget_button, "请输入正确的邮箱格式");
        type(R.id.forget_login_name, "nobody@test.com");
        type(R.id.forget_pwd, "abc");
        expect(R.id.forget_button, "请输入不少于6位的密码，仅限字母数字或下划线");
        type(R.id.forget_pwd, "abc-def");
        expect(R.id.forget_button, "密码仅限字母数字或下划线");
        type(R.id.forget_pwd, "secret1");
        expect(R.id.forget_button, "请输入确认密码");
        type(R.id.forget_repeat_pwd, "secret2");
        expect(R.id.forget_button, "两个密码输入不一致");
        type(R.id.forget_repeat_pwd, "secret1");
        expect(R.id.forget_button, "请输入邮箱验证码");
        twice(R.id.forget_send_code_btn, "正在发送验证码，请稍后...", "该邮箱未注册");
        assertEquals("发送失败", text(R.id.forget_send_code_btn));
        assertTrue(activity.findViewById(R.id.forget_send_code_btn).isClickable());
        type(R.id.forget_code, "123456");
        twice(R.id.forget_button, "正在修改中，请稍后...", "该邮箱未注册");
        assertTrue(activity.findViewById(R.id.forget_button).isClickable());
    }

    /**
     * Builds a new activity on each call, after any register() calls, so it reads the current last
     * user name.
     */
    private void open() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Registers through ApiClient, which also saves the name as the last user name. */
    private void register(String email, String pwd) {
        // Type 0 is the registration send; the code for the register request is then read from the
        // server by email and the same type.
        SendCodeRequest send = new SendCodeRequest();
        send.setUserName(email);
        send.setType(0);
        call(cb -> ApiClient.sendCode(send, cb));
        RegisterRequest request = new RegisterRequest();
        request.setUserName(email);
        request.setCode(server.codeFor(email, 0));
        // The password goes through PasswordEncrypter before the request is sent.
        request.setUserPwd(PasswordEncrypter.getInstance().encrypt(pwd));
        call(cb -> ApiClient.register(request, cb));
    }

    /**
     * Runs one ApiClient request and waits for its callback. The holder starts null, so null means
     * no answer yet; a false answer fails the assertion.
     */
    private static void call(Consumer<ApiClient.Callback> request) {
        AtomicReference<Boolean> success = new AtomicReference<>();
        request.accept((ok, message) -> success.set(ok));
        waitFor(() -> success.get() != null);
        assertTrue(success.get());
    }

    /** Clicks and checks the next toast: shown at once by the form's own checks, else the server's answer. */
    private void expect(int id, String toast) {
        // Counts toasts before the click. A form check toasts during performClick, so the count
        // has already grown, e.g. from 3 to 4, and no wait is needed. A server answer leaves it at
        // 3 until the reply is posted.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        if (ShadowToast.shownToastCount() == shown) {
            waitFor(() -> ShadowToast.shownToastCount() > shown);
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** A second click while the first request is pending is refused; then the first one's answer arrives. */
    private void twice(int id, String refused, String answer) {
        // The first click starts the request, and any toast it makes is not checked; the second
        // click, inside expect, must give the refused toast at once.
        activity.findViewById(id).performClick();
        expect(id, refused);
        // Then the pending request's answer arrives as the latest toast.
        waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void flip(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Advances the paused main looper's clock by one second and runs every task due in that time,
     * such as the frames of the form flip.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void assertShown(int shown, int gone) {
        assertEquals(View.VISIBLE, activity.findViewById(shown).getVisibility());
        assertEquals(View.GONE, activity.findViewById(gone).getVisibility());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly; no key events or focus changes are simulated.
     */
    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void check(int id) {
        ((CheckBox) activity.findViewById(id)).setChecked(true);
    }
}
