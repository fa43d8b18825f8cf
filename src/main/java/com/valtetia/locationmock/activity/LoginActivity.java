/*
 * Hosts one screen with three forms (account login, registration and password reset) stacked in a
 * single container that a two-half 3D rotation flips between. Each submit path checks its inputs,
 * sets a busy flag and locks its form, then hands a request to ApiClient with a post* callback
 * that hops back to the UI thread. There an on*Result handler clears the busy state, shows a
 * toast, and either finishes the activity or flips back to login. WeChat login takes two steps: a
 * SendAuth request goes to the WeChat app, and the returned code later arrives as a String on the
 * default EventBus and goes through the same login API. pageState picks which form a flip reveals,
 * so it must be set before toggleFlip runs.
 */
package com.valtetia.locationmock.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import lib.crypto.core.encrypt.PasswordEncrypter;

import com.google.android.material.textfield.TextInputEditText;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valtetia.locationmock.R;
import com.valtetia.locationmock.common.parent.LocationMockApplication;
import com.valtetia.locationmock.common.parent.BaseActivity;

import app.mock.location.bean.request.LoginRequest;
import app.mock.location.bean.request.RegisterRequest;
import app.mock.location.bean.request.SendCodeRequest;
import app.mock.location.bean.request.ResetPwdRequest;
import app.mock.location.constant.type.AgreementType;
import app.mock.location.config.AppConfig;
import app.mock.location.util.LanguageUtil;
import app.mock.location.util.Rotate3dAnimation;
import app.mock.location.util.StringUtils;
import app.mock.location.util.ToastUtil;
import app.mock.location.network.ApiClient;
import app.mock.location.wechat.WeChatManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {
    /**
     * Shared by account login and WeChat login. setLoginBusy(true) sets it before a request
     * starts. setLoginBusy(false) clears it in the result handlers, when WeChat is missing, on an
     * empty EventBus code, or when setting up the request throws. The submit paths also
     * synchronize on the current boxed value.
     */
    private Boolean loginBusy = false; //是否已有登录进程在运行
    /**
     * True from setRegisterSendCodeState(true, ...) until the matching call with false, so a
     * second tap on the register send-code button only shows a wait toast.
     */
    private Boolean registerSendCodeBusy = false;
    /**
     * Changed only through setRegisterBusy; while it is true, submitRegister shows a wait toast
     * instead of sending another request.
     */
    private Boolean registerBusy = false;
    /**
     * Passed as the depth argument to every Rotate3dAnimation built here, for both the outgoing
     * and the incoming half of a flip.
     */
    private int flipDepth = 500;
    /**
     * Length of each half of a flip, in milliseconds as Android animations use. A full flip plays
     * two halves, so a form takes about 600 ms to settle.
     */
    private int flipDuration = 300;
    /**
     * False means login is showing on the register side, so the next register flip plays
     * flipToBackAnim.
     */
    private boolean frontFlipped = false; // 点击  注册
    /**
     * False means the next forgot-password flip plays flipToFrontAnim, which turns the opposite
     * way to the register flip.
     */
    private boolean backFlipped = false; //点击 忘记密码
    /**
     * Same role as registerSendCodeBusy, for the reset form's send-code button, through
     * setForgetSendCodeState.
     */
    private Boolean forgetSendCodeBusy = false;
    /**
     * Set and cleared through setForgetFormEnabled; while true, submitForgetPassword only shows a
     * wait toast.
     */
    private Boolean forgetBusy = false;
    private TextView titleView;
    private LinearLayout loginLayout; //登录界面
    private LinearLayout registerLayout; //点注册
    private RelativeLayout flipContainer;
    /**
     * Outgoing half that turns 0 to 90 degrees. It is built lazily on the first toggleFlip, and
     * its end listener swaps layouts according to pageState.
     */
    private Rotate3dAnimation flipToFrontAnim; // 点击  登录
    /**
     * Outgoing half that turns 360 to 270 degrees, built together with flipToFrontAnim on the
     * first toggleFlip.
     */
    private Rotate3dAnimation flipToBackAnim; //点击   注册点
    ImageView  closeButton ; //关闭按钮
    /**
     * Only the two switch buttons assign it, and nothing sets it back to 0. The back buttons and
     * the success handlers therefore flip using whichever value was set last, and that value still
     * names the form being left.
     */
    private int pageState = 0;    //0：登录  1：注册  -1：忘记密码
    /**
     * Half the container's size, recomputed on every toggleFlip. The two outgoing animations keep
     * the values passed on the first call, while each incoming half reads these fields when it is
     * created.
     */
    private int pivotX;
    private int pivotY;

    private LinearLayout forgetLayout;
    private TextInputEditText forgetNameInput;
    private TextInputEditText forgetPwdInput;
    private TextInputEditText forgetRepeatPwdInput;
    private TextInputEditText forgetCodeInput;
    private Button forgetSendCodeBtn;
    private Button forgetButton;
    private Button forgetBackLoginBtn;

    private TextView registerAgreementText; //显示 用户协议
    private TextView loginAgreementText;
    private TextView loginWhyView;
    private CheckBox loginAgreementCheck; //登录协议 按钮
    private TextInputEditText loginNameInput; //用户名 输入框
    private TextInputEditText loginPwdInput; //密码 输入框
    private Button loginButton; // 登录 按钮
    private Button registerLoginBtn; // 注册 按钮
    private Button forgetPassBtn; // 忘记密码 按钮

    private ImageView wechatLoginLogo; // 微信图标

    private CheckBox registerAgreementCheck;
    private TextInputEditText registerNameInput;// 注册用户名
    private TextInputEditText registerPwdInput;  //注册密码
    private TextInputEditText registerRepeatPwdInput; //确认密码
    private TextInputEditText registerCodeInput;
    private Button registerSendCodeBtn;
    private Button registerButton; //注册按钮
    private Button registerBackLoginBtn;

    /**
     * The click handlers here are method references wired in the init*Views methods; each one
     * forwards straight to the method that does the work.
     */
    private void onRegisterClick(View view) {
        submitRegister();
    }

    private void onRegisterBackClick(View view) {
        toggleFlip();
    }

    private void onRegisterSendCodeClick(View view) {
        sendRegisterCode();
    }

    /**
     * Runs on the UI thread via postResetPwdResult. Passing false unlocks the reset form whatever
     * the outcome. On success toggleFlip runs with pageState still -1 and backFlipped true, so it
     * plays flipToBackAnim and returns to login. On failure the server message is shown and the
     * form stays.
     */
    private void onResetPwdResult(boolean success, String message) {
        setForgetFormEnabled(false);
        if (success) {
            ToastUtil.show("修改成功");
            toggleFlip();
            return;
        }

        ToastUtil.show(message);
    }

    /**
     * Unlocks the register form first. On success, pageState is still 1 and frontFlipped true, so
     * toggleFlip plays flipToFrontAnim back to login. The login name field is then filled from
     * AppConfig's saved last user name when that is non-empty.
     */
    private void onRegisterResult(boolean success, String message) {
        setRegisterBusy(false);
        if (success) {
            ToastUtil.show("注册成功");
            toggleFlip();
            String userName = AppConfig.getLastUserName();
            if (StringUtils.isNotEmpty(userName)) {
                loginNameInput.setText(userName);
            }
            return;
        }

        ToastUtil.show(message);
    }

    /**
     * Success passes a null label, so the send button reads 已发送 and stays unclickable. Failure
     * passes 发送失败, which turns the button red and clickable so the user can retry. The server
     * message is toasted only on failure.
     */
    private void onRegisterSendCodeResult(boolean success, String message) {
        setRegisterSendCodeState(false, success ? null : "发送失败");
        if (success) {
            ToastUtil.show("发送成功");
            return;
        }

        ToastUtil.show(message);
    }

    /**
     * Mirrors onRegisterSendCodeResult for the reset form: a null label on success keeps the
     * button locked, and 发送失败 on failure re-enables it.
     */
    private void onForgetSendCodeResult(boolean success, String message) {
        setForgetSendCodeState(false, success ? null : "发送失败");
        if (success) {
            ToastUtil.show("发送成功");
            return;
        }

        ToastUtil.show(message);
    }

    /**
     * Last step of the WeChat flow: clears the busy state that startWechatLogin set and that
     * stayed on through onEvent, then finishes the activity on success.
     */
    private void onWechatLoginResult(boolean success, String message) {
        setLoginBusy(false);
        if (success) {
            ToastUtil.show("登陆成功");
            finish();
            return;
        }

        ToastUtil.show(message);
    }

    /**
     * On success the activity finishes without the closeLogin transition. On failure
     * setLoginBusy(false) has already re-enabled the fields and WeChat logo before the message is
     * shown.
     */
    private void onAccountLoginResult(boolean success, String message) {
        setLoginBusy(false);
        if (success) {
            ToastUtil.show("登陆成功");
            finish();
            return;
        }

        ToastUtil.show(message);
    }

    /**
     * Works in two modes. When userName and pwd are both non-empty it sends the name and the
     * PasswordEncrypter result and ignores code; otherwise it sends code if code is non-empty.
     * submitLogin uses the first mode, and onEvent uses the second with (null, null, code). If all
     * three are empty, no credential field is set.
     */
    private LoginRequest buildLoginRequest(String userName, String pwd, String code) {
        LoginRequest request = new LoginRequest();
        request.setAppInstanceId(AppConfig.getAppInstanceId());
        request.setVersion("2.0.3");
        request.setMerchant("xiaomi");
        if (StringUtils.isNotEmpty(userName) && StringUtils.isNotEmpty(pwd)) {
            request.setUserName(userName);
            request.setPwd(PasswordEncrypter.getInstance().encrypt(pwd));
        } else if (StringUtils.isNotEmpty(code)) {
            request.setCode(code);
        }
        // Device info joins release, manufacturer and model with full-width semicolons, using ""
        // for any null. For example, release 13, manufacturer BrandA and model M1 give
        // 13；BrandA；M1, and a null model gives 13；BrandA；.
        String systemVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
        String deviceBrand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String deviceName = Build.MODEL == null ? "" : Build.MODEL;
        request.setDeviceInfo(systemVersion + "；" + deviceBrand + "；" + deviceName);
        request.setLanguageInfo(LanguageUtil.getLanguageInfo());
        return request;
    }

    /**
     * Carries the same device, language, version and merchant fields as the login request, plus
     * the name, the emailed code and the encrypted password under setUserPwd. Unlike login, no app
     * instance id is set.
     */
    private RegisterRequest buildRegisterRequest(String userName, String pwd, String code) {
        RegisterRequest request = new RegisterRequest();
        request.setUserName(userName);
        request.setCode(code);
        request.setUserPwd(PasswordEncrypter.getInstance().encrypt(pwd));
        String systemVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
        String deviceBrand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String deviceName = Build.MODEL == null ? "" : Build.MODEL;
        request.setDeviceInfo(systemVersion + "；" + deviceBrand + "；" + deviceName);
        request.setLanguageInfo(LanguageUtil.getLanguageInfo());
        request.setVersion("2.0.3");
        request.setMerchant("xiaomi");
        return request;
    }

    /**
     * Wraps the handler in runOnUiThread so its view updates run on the main thread, whatever
     * thread ApiClient calls back on. The other post* methods do the same for their handlers.
     */
    private void postWechatLoginResult(boolean success, String message) {
        runOnUiThread(() -> onWechatLoginResult(success, message));
    }

    /**
     * Holds only the name, the code and the encrypted new password, with no device, language or
     * version fields.
     */
    private ResetPwdRequest buildResetPwdRequest(String userName, String pwd, String code) {
        ResetPwdRequest request = new ResetPwdRequest();
        request.setUserName(userName);
        request.setCode(code);
        request.setUserNewPwd(PasswordEncrypter.getInstance().encrypt(pwd));
        return request;
    }

    /**
     * With sending true, it grays the send button and locks the name field, both password fields,
     * the submit button and the back button. With false, the label decides the result: null or
     * empty shows 已发送 in gray and unclickable, so no second code can be requested. A non-empty
     * label such as 发送失败 is shown red and clickable. The code input is never touched here.
     */
    private void setForgetSendCodeState(boolean sending, String label) {
        if (sending) {
            forgetSendCodeBusy = true;
            forgetSendCodeBtn.setText("发送中...");
            forgetSendCodeBtn.setTextColor(Color.GRAY);
            forgetSendCodeBtn.setClickable(false);
            forgetNameInput.setEnabled(false);
            forgetPwdInput.setEnabled(false);
            forgetRepeatPwdInput.setEnabled(false);
            forgetButton.setClickable(false);
            forgetButton.setText("正在修改中...");
            forgetBackLoginBtn.setClickable(false);
            return;
        }

        forgetSendCodeBusy = false;
        // StringUtils.isEmpty treats null as empty here, since the success path passes null.
        forgetSendCodeBtn.setText(StringUtils.isEmpty(label) ? "已发送" : label);
        if (StringUtils.isNotEmpty(label)) {
            forgetSendCodeBtn.setTextColor(Color.RED);
            forgetSendCodeBtn.setClickable(true);
        } else {
            forgetSendCodeBtn.setTextColor(Color.GRAY);
            forgetSendCodeBtn.setClickable(false);
        }
        forgetNameInput.setEnabled(true);
        forgetPwdInput.setEnabled(true);
        forgetRepeatPwdInput.setEnabled(true);
        forgetButton.setClickable(true);
        // Restores the submit text that the sending branch replaced with 正在修改中....
        forgetButton.setText("确 认 修 改");
        forgetBackLoginBtn.setClickable(true);
    }

    private void postRegisterResult(boolean success, String message) {
        runOnUiThread(() -> onRegisterResult(success, message));
    }

    /**
     * Passing true marks a reset in progress: it sets forgetBusy and disables the name field, the
     * password fields and the submit button. Passing false clears the flag and enables them again.
     * The back button is clickable exactly when the argument is false.
     */
    private void setForgetFormEnabled(boolean enabled) {
        if (enabled) {
            forgetBusy = true;
            forgetNameInput.setEnabled(false);
            forgetPwdInput.setEnabled(false);
            forgetRepeatPwdInput.setEnabled(false);
            forgetButton.setClickable(false);
        } else {
            forgetBusy = false;
            forgetNameInput.setEnabled(true);
            forgetPwdInput.setEnabled(true);
            forgetRepeatPwdInput.setEnabled(true);
            forgetButton.setClickable(true);
        }
        forgetBackLoginBtn.setClickable(!enabled);
    }

    /**
     * Toggles the WeChat logo, the agreement checkbox and both inputs along with the login button.
     * Neither login path can then start while the other is pending, and the agreement cannot be
     * unticked mid-request.
     */
    private void setLoginBusy(boolean busy) {
        String loginText;
        boolean enabled;
        if (busy) {
            loginBusy = true;
            loginButton.setClickable(false);
            loginText = "登录中...";
            enabled = false;
        } else {
            loginBusy = false;
            loginButton.setClickable(true);
            loginText = "登     陆";
            enabled = true;
        }
        loginButton.setText(loginText);
        wechatLoginLogo.setClickable(enabled);
        loginAgreementCheck.setClickable(enabled);
        loginNameInput.setEnabled(enabled);
        loginPwdInput.setEnabled(enabled);
    }

    private void postRegisterSendCodeResult(boolean success, String message) {
        runOnUiThread(() -> onRegisterSendCodeResult(success, message));
    }

    /**
     * Same rules as setForgetSendCodeState, applied to the register form, except that the register
     * button text is left alone.
     */
    private void setRegisterSendCodeState(boolean sending, String label) {
        if (sending) {
            registerSendCodeBusy = true;
            registerSendCodeBtn.setText("发送中...");
            registerSendCodeBtn.setTextColor(Color.GRAY);
            registerSendCodeBtn.setClickable(false);
            registerNameInput.setEnabled(false);
            registerPwdInput.setEnabled(false);
            registerRepeatPwdInput.setEnabled(false);
            registerButton.setClickable(false);
            registerBackLoginBtn.setClickable(false);
            return;
        }

        registerSendCodeBusy = false;
        registerSendCodeBtn.setText(StringUtils.isEmpty(label) ? "已发送" : label);
        if (StringUtils.isNotEmpty(label)) {
            registerSendCodeBtn.setTextColor(Color.RED);
            registerSendCodeBtn.setClickable(true);
        } else {
            registerSendCodeBtn.setTextColor(Color.GRAY);
            registerSendCodeBtn.setClickable(false);
        }
        registerNameInput.setEnabled(true);
        registerPwdInput.setEnabled(true);
        registerRepeatPwdInput.setEnabled(true);
        registerButton.setClickable(true);
        registerBackLoginBtn.setClickable(true);
    }

    /**
     * Locks or unlocks the name and both password fields, the register button and the back button.
     * The send-code button and the code input are left as they are.
     */
    private void setRegisterBusy(boolean busy) {
        String registerText;
        boolean enabled;
        if (busy) {
            registerBusy = true;
            registerNameInput.setEnabled(false);
            registerPwdInput.setEnabled(false);
            registerRepeatPwdInput.setEnabled(false);
            registerButton.setClickable(false);
            registerText = "正在注册...";
            enabled = false;
        } else {
            registerBusy = false;
            registerNameInput.setEnabled(true);
            registerPwdInput.setEnabled(true);
            registerRepeatPwdInput.setEnabled(true);
            registerButton.setClickable(true);
            registerText = "注     册";
            enabled = true;
        }
        registerButton.setText(registerText);
        registerBackLoginBtn.setClickable(enabled);
    }

    private void postForgetSendCodeResult(boolean success, String message) {
        runOnUiThread(() -> onForgetSendCodeResult(success, message));
    }

    /**
     * Called after finish, so the overridden transition replaces this activity's exit animation.
     * bottom_silent is used for the screen being revealed and bottom_out for this one.
     */
    private void closeLogin() {
        finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    /**
     * Checks run in order and stop at the first failure: a non-empty name, email format, a
     * password of at least 6 characters, allowed characters, a confirmation of at least 6,
     * matching passwords, then a code of at least 6 characters. For example, the password abc12
     * fails at the length step with the 不少于6位 message.
     */
    private void submitForgetPassword() {
        String errorText;
        if (forgetNameInput.getText() == null || forgetNameInput.getText().toString().length() < 1) {
            errorText = "请输入用户名（邮箱地址）";
        } else if (!StringUtils.isEmail(forgetNameInput.getText().toString())) {
            errorText = "请输入正确的邮箱格式";
        } else if (forgetPwdInput.getText() != null && forgetPwdInput.getText().toString().length() >= 6) {
            if (!StringUtils.isValidPassword(forgetPwdInput.getText().toString())) {
                errorText = "密码仅限字母数字或下划线";
            } else if (forgetRepeatPwdInput.getText() != null && forgetRepeatPwdInput.getText().toString().length() >= 6) {
                if (!forgetPwdInput.getText().toString().equals(forgetRepeatPwdInput.getText().toString())) {
                    errorText = "两个密码输入不一致";
                } else if (forgetCodeInput.getText() == null || forgetCodeInput.getText().toString().length() < 6) {
                    errorText = "请输入邮箱验证码";
                } else {
                    String userName = forgetNameInput.getText().toString();
                    String pwd = forgetPwdInput.getText().toString();
                    String code = forgetCodeInput.getText().toString();
                    // Locks the form before calling ApiClient, so a repeat tap during the request
                    // reaches the wait-toast branch. If building or sending throws synchronously,
                    // the form is unlocked and a retry toast is shown.
                    synchronized (forgetBusy) {
                        try {
                            if (!forgetBusy) {
                                setForgetFormEnabled(true);
                                ApiClient.resetPwd(buildResetPwdRequest(userName, pwd, code), this::postResetPwdResult);
                            } else {
                                ToastUtil.show("正在修改中，请稍后...");
                            }
                            // Returning here skips the trailing toast, which only validation
                            // failures reach.
                            return;
                        } catch (Exception e) {
                            ToastUtil.show("修改失败，请稍后重试！");
                            setForgetFormEnabled(false);
                            return;
                        }
                    }
                }
            } else {
                errorText = "请输入确认密码";
            }
        } else {
            errorText = "请输入不少于6位的密码，仅限字母数字或下划线";
        }

        // Shows the single message chosen by the first failed check above.
        ToastUtil.show(errorText);
    }

    private void postAccountLoginResult(boolean success, String message) {
        runOnUiThread(() -> onAccountLoginResult(success, message));
    }

    /**
     * The end listener swaps layouts and then starts a fresh incoming half that turns 90 to 0
     * degrees with deceleration. For pageState 1 this is the way into the register form; for -1 it
     * is the way from the reset form back to login.
     */
    private void initFlipInAnim(){
            flipToBackAnim = new Rotate3dAnimation(360, 270, pivotX, pivotY, flipDepth, true, true);
            flipToBackAnim.setDuration(flipDuration);
            flipToBackAnim.setFillAfter(true);
            flipToBackAnim.setInterpolator(new AccelerateInterpolator());

            flipToBackAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // pageState is read when the half ends, not when it started, so the switch
                    // buttons must set it before calling toggleFlip.
                    if (pageState == 1) { // 注册
                        loginLayout.setVisibility(View.GONE);
                        registerLayout.setVisibility(View.VISIBLE);
                    } else if (pageState == -1) { // 忘记密码
                        loginLayout.setVisibility(View.VISIBLE);
                        forgetLayout.setVisibility(View.GONE);
                    }

                    // After the flip half way, flip in the new image
                    // Now the rotation is 270 degree and it's fliped
                    Animation flipInAnim = new Rotate3dAnimation(90, 0, pivotX, pivotY, flipDepth, false, true);
                    // Built new on every flip, so it uses the pivot fields as they are at that
                    // moment.
                    flipInAnim.setDuration(flipDuration);
                    // Fill-after holds the final angle so the revealed form stays face-on after
                    // the animation stops.
                    flipInAnim.setFillAfter(true);
                    flipInAnim.setInterpolator(new DecelerateInterpolator());

                    flipContainer.startAnimation(flipInAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
    }

    /**
     * Builds the agreement text from the login_activity_1 resource. The text inside the first 《》
     * pair opens the account agreement, and the text inside the second pair opens the privacy
     * agreement. If showAgreement throws, a toast with the login_activity_2 error string is shown
     * instead.
     */
    private void initLoginAgreementText(){
        loginAgreementText = findViewById(R.id.login_agreement_str);
        SpannableStringBuilder style = new SpannableStringBuilder(LocationMockApplication.getResString(R.string.login_activity_1));
        // 第一对《》之间的文字可点击
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                try {
                    showAgreement(AgreementType.AGREEMENT_OF_ACCOUNT, false);
                } catch (Exception e) {
                    ToastUtil.show(LocationMockApplication.getErrorString(R.string.login_activity_2));
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the linked text blue and underlined instead of using the TextView's
                // default link style.
                ds.setColor(Color.BLUE);
                ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
        }, indexOfNthChar(style.toString(), 1, "《"), indexOfNthChar(style.toString(), 1, "》") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 第二对《》之间的文字可点击
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                try {
                    showAgreement(AgreementType.AGREEMENT_OF_PRIVATE, false);
                } catch (Exception e) {
                    ToastUtil.show(LocationMockApplication.getErrorString(R.string.login_activity_2));
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.BLUE);
                ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
        }, indexOfNthChar(style.toString(), 2, "《"), indexOfNthChar(style.toString(), 2, "》") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置style生效
        loginAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting LinkMovementMethod first lets the TextView pass taps to the ClickableSpans;
        // without it the spans draw but do nothing when tapped.
        loginAgreementText.setText(style);
    }

    /**
     * Same checks as the reset form, in flat order, plus a ticked agreement box at the end. For
     * example, abc123 and abc124 pass each length check and stop at 两个密码输入不一致.
     */
    private void submitRegister(){
        String errorText;
        if (registerNameInput.getText() == null || registerNameInput.getText().toString().length() < 1) {
            errorText = "请输入邮箱地址";
        } else if (!StringUtils.isEmail(registerNameInput.getText().toString())) {
            errorText = "请输入正确的邮箱格式";
        } else if (registerPwdInput.getText() == null || registerPwdInput.getText().toString().length() < 6) {
            errorText = "请输入不少于6位的密码，仅限字母数字或下划线";
        } else if (!StringUtils.isValidPassword(registerPwdInput.getText().toString())) {
            errorText = "密码仅限字母数字或下划线";
        } else if (registerRepeatPwdInput.getText() == null || registerRepeatPwdInput.getText().toString().length() < 6) {
            errorText = "请输入确认密码";
        } else if (!registerPwdInput.getText().toString().equals(registerRepeatPwdInput.getText().toString())) {
            errorText = "两个密码输入不一致";
        } else if (registerCodeInput.getText() == null || registerCodeInput.getText().toString().length() < 6) {
            errorText = "请输入邮箱验证码";
        } else if (!registerAgreementCheck.isChecked()) {
            errorText = "请勾选用户协议和隐私政策";
        } else {
            String userName = registerNameInput.getText().toString(); // 拿到邮箱
            String pwd = registerPwdInput.getText().toString();
            String code = registerCodeInput.getText().toString();
            // The busy check and setRegisterBusy(true) come before the request, so a repeat tap
            // during it only shows 正在注册中. If the call throws, the form is unlocked with a retry
            // toast.
            synchronized (registerBusy) {
                try {
                    if (!registerBusy) {
                        setRegisterBusy(true);
                        ApiClient.register(buildRegisterRequest(userName, pwd, code), this::postRegisterResult);
                    } else {
                        ToastUtil.show("正在注册中，请稍后...");
                    }
                    return;
                } catch (Exception e) {
                    ToastUtil.show("注册失败，请稍后重试！");
                    setRegisterBusy(false);
                    return;
                }
            }
        }

        ToastUtil.show(errorText);
    }

    /**
     * Finds the reset form's views and wires its buttons, filling the name from AppConfig's last
     * user name when there is one.
     */
    private void initForgetViews(){
        forgetNameInput = findViewById(R.id.forget_login_name);
        String savedUserName = AppConfig.getLastUserName(); // 拿到保存的用户名
        if (StringUtils.isNotEmpty(savedUserName)) {
            forgetNameInput.setText(savedUserName);
        }
        forgetPwdInput = findViewById(R.id.forget_pwd);
        forgetRepeatPwdInput = findViewById(R.id.forget_repeat_pwd);
        forgetCodeInput = findViewById(R.id.forget_code);
        forgetSendCodeBtn = findViewById(R.id.forget_send_code_btn);
        forgetSendCodeBtn.setOnClickListener(this::onForgetSendCodeClick);
        forgetButton = findViewById(R.id.forget_button);
        forgetButton.setOnClickListener(this::onForgetSubmitClick);
        forgetBackLoginBtn = findViewById(R.id.forget_back_login);
        forgetBackLoginBtn.setOnClickListener(this::onForgetBackClick);
    }

    /**
     * Checks only the email before asking for a code. The register flow sends type 0, while
     * sendForgetCode sends type 1 for the same request class.
     */
    private void sendRegisterCode() {
        String errorText;
        if (registerNameInput.getText() == null || registerNameInput.getText().toString().length() < 1) {
            errorText = "请输入邮箱地址";
        } else if (!StringUtils.isEmail(registerNameInput.getText().toString())) {
            errorText = "请输入正确的邮箱格式";
        } else {
            // The button is locked before the request, so a second tap while it is pending gets
            // 正在发送验证码. A synchronous exception re-enables the button through the 发送失败 label.
            synchronized (registerSendCodeBusy) {
                try {
                    if (!registerSendCodeBusy) {
                        setRegisterSendCodeState(true, null);
                        SendCodeRequest request = new SendCodeRequest();
                        request.setUserName(registerNameInput.getText().toString());
                        request.setType(0);
                        ApiClient.sendCode(request, this::postRegisterSendCodeResult);
                    } else {
                        ToastUtil.show("正在发送验证码，请稍后...");
                    }
                    return;
                } catch (Exception e) {
                    ToastUtil.show("发送异常，请稍后重试！");
                    setRegisterSendCodeState(false, "发送失败");
                    return;
                }
            }
        }

        ToastUtil.show(errorText);
    }

    /**
     * Finds the flip container and the three form layouts that the flip listeners switch between,
     * and wires the help link.
     */
    private void initSwitcherViews(){
        //转场UI
        flipContainer = findViewById(R.id.change_relative_login);
        loginLayout = findViewById(R.id.login_layout);
        registerLayout = findViewById(R.id.register_layout);
        forgetLayout = findViewById(R.id.forget_layout);
        loginWhyView = findViewById(R.id.login_why);
        loginWhyView.setOnClickListener(this::onLoginWhyClick);
    }

    /**
     * Mirrors sendRegisterCode for the reset form, reading the name from forgetNameInput and
     * sending type 1.
     */
    private void sendForgetCode(){
        String errorText;
        if (forgetNameInput.getText() == null || forgetNameInput.getText().toString().length() < 1) {
            errorText = "请输入用户名（邮箱地址）";
        } else if (!StringUtils.isEmail(forgetNameInput.getText().toString())) {
            errorText = "请输入正确的邮箱格式";
        } else {
            synchronized (forgetSendCodeBusy) {
                try {
                    if (!forgetSendCodeBusy) {
                        setForgetSendCodeState(true, null);
                        SendCodeRequest request = new SendCodeRequest();
                        request.setUserName(forgetNameInput.getText().toString());
                        request.setType(1);
                        ApiClient.sendCode(request, this::postForgetSendCodeResult);
                    } else {
                        ToastUtil.show("正在发送验证码，请稍后...");
                    }
                    return;
                } catch (Exception e) {
                    ToastUtil.show("发送异常，请稍后重试！");
                    setForgetSendCodeState(false, "发送失败");
                    return;
                }
            }
        }

        ToastUtil.show(errorText);
    }

    /**
     * The agreement box is unchecked each time the activity is created, so both login paths need
     * it ticked again. The name field is filled from the last saved user name.
     */
    private void initLoginViews(){
        // 登录界面
        loginAgreementCheck = findViewById(R.id.login_agreement_check);
        loginAgreementCheck.setChecked(false);
        loginNameInput = findViewById(R.id.login_name);
        // 获取之前的账号
        String savedUserName = AppConfig.getLastUserName();
        if(StringUtils.isNotEmpty(savedUserName)){
            loginNameInput.setText(savedUserName);
        }
        loginPwdInput = findViewById(R.id.login_pwd);
        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });
        registerLoginBtn = findViewById(R.id.register_login);
        registerLoginBtn.setOnClickListener(this::onRegisterSwitchClick);
        forgetPassBtn = findViewById(R.id.forget_pass);
        forgetPassBtn.setOnClickListener(this::onForgetSwitchClick);
        wechatLoginLogo = findViewById(R.id.wechat_login_logo);
        wechatLoginLogo.setOnClickListener(this::onWechatClick);
    }

    /**
     * The agreement check comes before the busy check, so an unticked box never locks the form.
     * Busy is set before the install check and undone if WeChat is missing. After sendReq, busy
     * stays on until onEvent or onWechatLoginResult clears it.
     */
    private void startWechatLogin() {
        if (!loginAgreementCheck.isChecked()) {
            ToastUtil.show("请勾选用户协议和隐私政策");
            return;
        }
        synchronized (loginBusy) {
            try {
                if (!loginBusy) {
                    setLoginBusy(true);
                    if (!WeChatManager.getInstance().isWXAppInstalled()) {
                        ToastUtil.show("您的设备未安装微信客户端");
                        setLoginBusy(false);
                        return;
                    }
                    // 启动微信登录
                    SendAuth.Req req = new SendAuth.Req();
                    // snsapi_userinfo is the WeChat OAuth scope that asks for the user's profile
                    // along with the login code.
                    req.scope = "snsapi_userinfo";
                    req.state = "wx_cc";
                    WeChatManager.getInstance().sendReq(req);
                } else {
                    ToastUtil.show("正在登陆中，请稍后...");
                }
                return;
            } catch (Exception e) {
                ToastUtil.show("登陆异常，请稍后重试！");
                setLoginBusy(false);
                return;
            }
        }
    }

    /**
     * The end listener swaps layouts and then starts an incoming half that turns 270 to 360
     * degrees. For pageState 1 this returns from the register form to login; for -1 it moves from
     * login into the reset form.
     */
    private void initFlipOutAnim(){
            flipToFrontAnim = new Rotate3dAnimation(0, 90, pivotX, pivotY, flipDepth, true, true);
            flipToFrontAnim.setDuration(flipDuration);
            flipToFrontAnim.setFillAfter(true);
            flipToFrontAnim.setInterpolator(new AccelerateInterpolator());
            flipToFrontAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(pageState == 1){
                        loginLayout.setVisibility(View.VISIBLE);
                        registerLayout.setVisibility(View.GONE);
                    }else if(pageState == -1){
                        loginLayout.setVisibility(View.GONE);
                        forgetLayout.setVisibility(View.VISIBLE);
                    }
                    // After the flip half way, flip in the new image
                    // Now the rotation is 90 degree and it's fliped
                    Animation flipInAnim = new Rotate3dAnimation(270, 360, pivotX, pivotY, flipDepth, false, true);

                    flipInAnim.setDuration(flipDuration);
                    flipInAnim.setFillAfter(true);
                    flipInAnim.setInterpolator(new DecelerateInterpolator());

                    flipContainer.startAnimation(flipInAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
    }

    /**
     * Login checks the agreement first. It then requires the name to be an email and the password
     * to be only non-empty, with none of the length or character rules used by register and reset.
     */
    private void submitLogin(){
        String errorText;
        if (!loginAgreementCheck.isChecked()) {
            errorText = "请勾选用户协议和隐私政策";
        } else if (loginNameInput.getText() == null || loginNameInput.getText().toString().length() < 1) {
            errorText = "请输入用户名";
        } else if (!StringUtils.isEmail(loginNameInput.getText().toString())) {
            errorText = "请输入正确的邮箱格式";
        } else if (loginPwdInput.getText() == null || loginPwdInput.getText().toString().length() < 1) {
            errorText = "请输入密码";
        } else {
            String userName = loginNameInput.getText().toString(); // 账号
            String pwd = loginPwdInput.getText().toString(); // 密码
            // The form locks before the request, so a second tap while it is pending reaches
            // 正在登陆中. A synchronous failure unlocks it with a retry toast.
            synchronized (loginBusy) {
                try {
                    if (!loginBusy) {
                        setLoginBusy(true);
                        // 和后台通信
                        ApiClient.login(buildLoginRequest(userName, pwd, null), this::postAccountLoginResult);
                    } else {
                        ToastUtil.show("正在登陆中，请稍后...");
                    }
                    return;
                } catch (Exception e) {
                    ToastUtil.show("登陆异常，请稍后重试！");
                    setLoginBusy(false);
                    return;
                }
            }
        }

        ToastUtil.show(errorText);
    }

    /**
     * Finds the register form's views and wires its three buttons. The agreement box starts
     * unchecked, and submitRegister requires it to be ticked.
     */
    private void initRegisterViews(){
        registerAgreementCheck = findViewById(R.id.register_agreement_check);
        registerAgreementCheck.setChecked(false);
        registerNameInput = findViewById(R.id.register_name);
        registerPwdInput = findViewById(R.id.register_pwd);
        registerRepeatPwdInput = findViewById(R.id.register_repeat_pwd);
        registerCodeInput = findViewById(R.id.register_code);
        registerSendCodeBtn = findViewById(R.id.register_send_code_btn);
        registerSendCodeBtn.setOnClickListener(this::onRegisterSendCodeClick);
        registerButton = findViewById(R.id.register_button);
        registerButton.setOnClickListener(this::onRegisterClick);
        registerBackLoginBtn = findViewById(R.id.register_back_login);
        registerBackLoginBtn.setOnClickListener(this::onRegisterBackClick);
    }

    /**
     * Same spans as initLoginAgreementText, built separately because each TextView needs its own
     * SpannableStringBuilder and ClickableSpan instances.
     */
    private void initRegisterAgreementText(){
        registerAgreementText = findViewById(R.id.register_agreement_str);
        SpannableStringBuilder style = new SpannableStringBuilder(LocationMockApplication.getResString(R.string.login_activity_1));
        // 第一对《》之间的文字可点击
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                try{
                    showAgreement(AgreementType.AGREEMENT_OF_ACCOUNT, false);
                }catch(Exception e){
                    ToastUtil.show(LocationMockApplication.getErrorString(R.string.login_activity_2));
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.BLUE);
                ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
        }, indexOfNthChar(style.toString(),1,"《"), indexOfNthChar(style.toString(),1, "》")-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 第二对《》之间的文字可点击
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                try{
                    showAgreement(AgreementType.AGREEMENT_OF_PRIVATE, false);
                }catch(Exception e){
                    ToastUtil.show(LocationMockApplication.getErrorString(R.string.login_activity_2));
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.BLUE);
                ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
        }, indexOfNthChar(style.toString(),2,"《"), indexOfNthChar(style.toString(),2, "》")-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置style生效
        registerAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        registerAgreementText.setText(style);
    }

    private void postResetPwdResult(boolean success, String message) {
        runOnUiThread(() -> onResetPwdResult(success, message));
    }

    private void onForgetSendCodeClick(View view) {
        sendForgetCode();
    }

    private void onForgetSubmitClick(View view) {
        submitForgetPassword();
    }

    private void onForgetBackClick(View view) {
        toggleFlip();
    }

    /**
     * Opens help through showHelp, passing null and false.
     */
    private void onLoginWhyClick(View view) {
        showHelp(null, false);
    }

    /**
     * pageState must be set before toggleFlip, because both the direction choice there and the
     * layout swap in the end listeners read it.
     */
    private void onRegisterSwitchClick(View view) {
        pageState = 1;
        toggleFlip();
    }

    /**
     * Setting -1 makes toggleFlip use backFlipped and turn the opposite way to the register flip.
     */
    private void onForgetSwitchClick(View view) {
        pageState = -1;
        toggleFlip();
    }

    private void onWechatClick(View view) {
        startWechatLogin();
    }

    /**
     * Compares each single character with targetChar, so only one-character targets can match. It
     * returns the position just after the nth match, or 0 if there are fewer than n matches. In
     * 读《甲》和《乙》, n=1 gives 2 for 《 and 4 for 》; minus 1 that is 3, so the span [2,3) covers 甲. With
     * n=2 the span is [6,7), which covers 乙.
     */
    int indexOfNthChar(String sourceStr,int n,String targetChar){
        int index = 0;
        int count = 0;
        for(int i =0;i<sourceStr.length();i++){
            if(targetChar.equals(String.valueOf(sourceStr.charAt(i)))){
                count++;
                if(count == n){
                    index = i+1;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Setup a new 3D rotation on the container view.
     */
    public void toggleFlip() {
        // Integer halves of the container's laid-out size; for example, a 1080 by 1500 container
        // pivots at 540, 750.
        pivotX = flipContainer.getWidth() / 2; // 控件一半的宽
        pivotY = flipContainer.getHeight() / 2; //控件一半的高
        // 首次调用时创建翻转动画
        if (flipToFrontAnim == null) {
            initFlipOutAnim();
            initFlipInAnim();
        }
        // Returns while either outgoing half is still running, so a quick second tap cannot
        // restart a flip partway through.
        if ((flipToFrontAnim.hasStarted() && !flipToFrontAnim.hasEnded())
                || (flipToBackAnim.hasStarted() && !flipToBackAnim.hasEnded())) {
            return;
        }
        // Register trace: on the first call frontFlipped is false, so flipToBackAnim turns 360 to
        // 270, the listener shows the register form, 90 to 0 brings it in, and the title becomes
        // 注册. The next call plays flipToFrontAnim back to login and sets 登陆.
        if(pageState == 1){
            flipContainer.startAnimation(frontFlipped ? flipToFrontAnim : flipToBackAnim);
            frontFlipped = !frontFlipped;
            titleView.setText(frontFlipped ? "注册" : "登陆");
        }else if(pageState == -1){
            flipContainer.startAnimation(backFlipped ? flipToBackAnim : flipToFrontAnim);
            backFlipped = !backFlipped;
            titleView.setText(backFlipped ? "修改密码" : "登陆");
        }
    }

    /**
     * Registers with EventBus before the views exist, then finds the title and close button and
     * runs the init methods. The title and container must be found before any click can reach
     * toggleFlip.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //注册EventBus
        EventBus.getDefault().register(this);

        titleView = findViewById(R.id.login_title);

        // x符号
        closeButton = findViewById(R.id.close_login);
        // 叉的监听器
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLogin();
            }
        });

        initLoginAgreementText();
        initRegisterAgreementText();
        initSwitcherViews();
        initLoginViews();
        initForgetViews();
        initRegisterViews();
    }
    /**
     * Unregistering here matches the registration in onCreate, so no String events reach this
     * activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every String posted on the default EventBus while the activity is registered,
     * delivered on the main thread, and treats it as the WeChat auth code. An empty code ends the
     * WeChat attempt and unlocks the form. Any other code is sent to the login API in code mode,
     * and busy stays on until onWechatLoginResult runs.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(String code) {
        if(StringUtils.isEmpty(code)){
            setLoginBusy(false);
            return;
        }
        synchronized (loginBusy) {
            try {
                // Passing null name and password makes buildLoginRequest take the code branch.
                ApiClient.login(buildLoginRequest(null, null, code), this::postWechatLoginResult);
            }
            catch (Exception e){
                ToastUtil.show("登陆异常，请稍后重试！");
                setLoginBusy(false);
            }
        }

    }
}
