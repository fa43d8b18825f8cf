/*
 * Checks the LoginActivity screen without a server. It covers the buttons that flip between the
 * login, register and reset forms and the title each one sets, the close button's finish
 * animation, the two links in each agreement line, and the help dialog. Flips are also checked
 * midway, by stepping the main looper frame by frame until 150 ms have passed.
 */
package com.valtetia.locationmock.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.valtetia.locationmock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** LoginActivity's form flips, close button, agreement links and help. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own freshly
     * set-up activity.
     */
    private final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

    @Test
    public void buttonsFlipTheFormsAndSetTheTitle() {
        // Each pair goes out and back, so every flip starts from the form the previous one ended
        // on.
        flip(R.id.register_login, "注册", R.id.login_layout, R.id.register_layout);
        flip(R.id.register_back_login, "登陆", R.id.register_layout, R.id.login_layout);
        flip(R.id.forget_pass, "修改密码", R.id.login_layout, R.id.forget_layout);
        flip(R.id.forget_back_login, "登陆", R.id.forget_layout, R.id.login_layout);
    }

    @Test
    public void closeFinishesWithTheBottomTransition() {
        activity.findViewById(R.id.close_login).performClick();
        assertTrue(activity.isFinishing());
        // The shadow records the animations passed to overridePendingTransition as the screen
        // closes.
        assertEquals(R.anim.bottom_silent, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.bottom_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void agreementLinksShowTheirTexts() {
        for (int id : new int[]{R.id.login_agreement_str, R.id.register_agreement_str}) {
            Spanned text = (Spanned) ((TextView) activity.findViewById(id)).getText();
            ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
            // Exactly two clickable spans, in text order: the account agreement first, then the
            // privacy policy.
            assertEquals(2, links.length);
            assertEquals("用户协议", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
            assertEquals("隐私政策", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
            // The spans are clicked directly, as a tap on the linked words would do; each must
            // open a dialog with its matching text.
            links[0].onClick(activity.findViewById(id));
            assertDialog(R.string.agreement_account_text);
            links[1].onClick(activity.findViewById(id));
            assertDialog(R.string.agreement_private_text);
        }
    }

    @Test
    public void whyShowsTheHelp() {
        activity.findViewById(R.id.login_why).performClick();
        assertDialog(R.string.help_text);
    }

    /** The old form stays up through the first half-turn and taps meanwhile are ignored; then the new one is up. */
    private void flip(int button, String title, int from, int to) {
        activity.findViewById(button).performClick();
        // The title changes at once on click, before the animation runs.
        assertEquals(title, ((TextView) activity.findViewById(R.id.login_title)).getText().toString());
        long mid = SystemClock.uptimeMillis() + 150; // frame by frame into the first half-turn; idle() runs both
        while (SystemClock.uptimeMillis() < mid) {
            // runOneTask runs the next queued task and moves the clock to its time, so the loop
            // stops just past 150 ms.
            shadowOf(getMainLooper()).runOneTask();
        }
        // A second tap mid-turn must change nothing: same title, and the old form is still
        // visible.
        activity.findViewById(button).performClick();
        assertEquals(title, ((TextView) activity.findViewById(R.id.login_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(from).getVisibility());
        // idle runs the rest of the animation, after which only the target form is visible.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(from).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(to).getVisibility());
    }

    private void assertDialog(int text) {
        // The dialog must be showing, be non-cancelable and show the given string in the standard
        // message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(text), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismissed so that, if the next click opened nothing, the latest dialog would be this
        // closed one and isShowing would fail.
        dialog.dismiss();
    }
}
