/*
 * Drives LoginActivity on its own. The test enters a phone, taps send, and reads the code the
 * server stored under its codes object through code. It then logs in and checks the token, the
 * stored preferences and the static ClientConstant fields. tap stands in for a finger and returns
 * whether anything fired, so assertFalse(tap(...)) shows that a button is blocked. Other tests
 * cover the input rules, the sixty-second resend countdown on main-looper time, and the bundled
 * agreement PDF.
 */
package com.velvalin.hzphcard;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.acommon.util.SharedPreferenceUtil;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.activity.PDFActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.CustomizeBuriedInfo;
import com.velvalin.hzphcard.start.Launch;
import com.velvalin.webservice.WebServiceManage;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen against the stand-in: code, countdown, login, stored session, agreement.
 */
public class LoginTest extends AppTest {

    /**
     * Eleven digits long, the length the send button accepts.
     */
    static final String PHONE = "13800138000";

    /** A finger's tap: a disabled or unclickable view does nothing. */
    static boolean tap(View v) {
        // performClick runs the listener without checking these states, so the check here is what
        // lets a test see that a button is blocked.
        if (!v.isEnabled() || !v.isClickable()) {
            return false;
        }
        v.performClick();
        return true;
    }

    static String code(String phone) {
        // Reads while holding the server object's monitor. It returns null until a code has been
        // stored for the phone, which the callers' waits poll on.
        synchronized (server()) {
            return server().getAsJsonObject("codes").has(phone) ? server().getAsJsonObject("codes").get(phone).getAsString() : null;
        }
    }

    @Test
    public void codeThenLoginStoresTheSessionAndCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(PHONE);
        assertTrue(tap(login.findViewById(R.id.tv_send_captcha)));
        // The code arrives through an asynchronous request, so the test polls until the server has
        // stored one for PHONE.
        Launch.until(() -> code(PHONE) != null);
        ((EditText) login.findViewById(R.id.et_captcha)).setText(code(PHONE));
        assertTrue(tap(login.findViewById(R.id.tv_login_btn)));
        // Success finishes the activity, so isFinishing marks that the login answer has been
        // handled.
        Launch.until(login::isFinishing);
        String token = WebServiceManage.self().getToken();
        assertTrue(server().getAsJsonObject("tokens").has(token));
        assertEquals(token, SharedPreferenceUtil.getSharedPreString(login, ClientConstant.SPREFERENCES_LOGIN_TOKEN));
        assertEquals(PHONE, SharedPreferenceUtil.getSharedPreString(login, ClientConstant.SPREFERENCES_LOGIN_USERNAME));
        assertEquals(ClientConstant.CURRENT_USER_ID, SharedPreferenceUtil.getSharedPreString(login, ClientConstant.SPREFERENCES_LOGIN_USER_ID));
        // CURRENT_USER_ID must equal both the id the server keeps for PHONE and the one saved in
        // preferences.
        assertEquals(server().getAsJsonObject("users").get(PHONE).getAsString(), ClientConstant.CURRENT_USER_ID);
        // The visit recorded before login and the registration carry the new user.
        assertEquals(2, DbUtilsMange.getCount(CustomizeBuriedInfo.class, "userId='" + ClientConstant.CURRENT_USER_ID
                + "' and buriedKey in ('SKIP_LOGIN_PAGE', 'REGISTERED_SUCCESS')"));

        // A restarted process reads the session back.
        String userId = ClientConstant.CURRENT_USER_ID;
        // Clearing the token and both static user fields, then running the application's onCreate
        // again, means the values asserted next can only come from stored preferences.
        WebServiceManage.self().setToken(null);
        ClientConstant.CURRENT_USER_ID = null;
        ClientConstant.CURRENT_USERNAME = null;
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(token, WebServiceManage.self().getToken());
        assertEquals(userId, ClientConstant.CURRENT_USER_ID);
        assertEquals(PHONE, ClientConstant.CURRENT_USERNAME);
        // A new login screen prefills the mobile field with the stored phone.
        assertEquals(PHONE, ((EditText) Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.et_mobile)).getText().toString());
    }

    @Test
    public void sendingNeedsElevenDigitsAndLoginSixDigitsAndTheAgreementAndAWrongCodeShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mobile = login.findViewById(R.id.et_mobile);
        EditText captcha = login.findViewById(R.id.et_captcha);
        View send = login.findViewById(R.id.tv_send_captcha);
        View button = login.findViewById(R.id.tv_login_btn);
        CheckBox agree = login.findViewById(R.id.cb_confirm_protocol);
        mobile.setText(PHONE);
        // Ten digits block both send and login. A five-digit code blocks login, as does an
        // unchecked agreement; eleven and six digits with the agreement checked pass.
        assertTrue(send.isEnabled());
        captcha.setText("123456");
        assertTrue(button.isClickable());
        mobile.setText("1380013800");
        assertFalse(tap(send));
        assertFalse(tap(button));
        mobile.setText(PHONE);
        captcha.setText("12345");
        assertFalse(tap(button));
        captcha.setText("123456");
        agree.setChecked(false);
        assertFalse(tap(button));
        agree.setChecked(true);

        assertTrue(tap(send));
        // The send's own toast comes first, so that it cannot follow the login's answer.
        Launch.until(() -> "动态验证码已发送，请查收短信".equals(ShadowToast.getTextOfLatestToast()));
        // Picks whichever of the two codes differs from the one the server stored, so the attempt
        // is always wrong.
        String wrong = code(PHONE).equals("123456") ? "654321" : "123456";
        captcha.setText(wrong);
        // The IME done action submits like the login button.
        captcha.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Launch.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A wrong code issues no token and leaves the screen open.
        assertEquals(0, server().getAsJsonObject("tokens").size());
    }

    @Test
    public void aSentCodeDisablesSendingForSixtySeconds() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(PHONE);
        TextView send = login.findViewById(R.id.tv_send_captcha);
        tap(send);
        // The countdown starts at 60 seconds. After 30 seconds of looper time it shows 30 and
        // stays disabled; after the full 60 it resets and a tap works again.
        Launch.until(() -> "60秒后重发".equals(send.getText().toString()));
        assertFalse(tap(send));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30秒后重发", send.getText().toString());
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("重新获取", send.getText().toString());
        assertTrue(tap(send));
    }

    @Test
    public void theAgreementLinkShowsTheBundledAgreement() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.tv_view_protocol));
        // The Intent the link started is used to build PDFActivity, and a page count above zero
        // shows the bundled file was loaded.
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("服务协议", ((TextView) pdf.findViewById(R.id.title)).getText().toString());
        assertTrue(((PDFView) pdf.findViewById(R.id.pdfView)).getPageCount() > 0);
    }
}
