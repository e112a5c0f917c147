/*
 * Logs a user in with a mobile number and an SMS code. Text watchers copy both fields into mobile
 * and captcha. The send-code button is enabled once the number has 11 characters, and the login
 * button once the code also has 6 and the agreement box is checked. Sending a code starts a
 * 60-second countdown on the send button, and its callBack rechecks the number. Logging in checks
 * the code with the server. On success it stores the user in ClientConstant and shared
 * preferences, reports the sign-in to analytics and closes the screen.
 */
package com.velvalin.hzphcard.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.acommon.util.SharedPreferenceUtil;
import com.velvalin.acommon.util.ViewUtils;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.common.BaseActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.enum_model.CustomizeBuriedKeyEnum;
import com.velvalin.hzphcard.common.util.CustomizeBuriedCollectionUtils;
import com.velvalin.hzphcard.common.util.TimeCountUtil;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.ApplicationStatusInfo;
import com.velvalin.webservice.response.BooleanResponse;
import com.velvalin.webservice.response.LoginApplicationStatusResponse;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录／注册类
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = LoginActivity.class.getSimpleName();

    @ViewInject(R.id.scroll_view)
    private ScrollView scroll_view;
    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    @ViewInject(R.id.et_captcha)
    private EditText et_captcha;
    @ViewInject(R.id.tv_send_captcha)
    private TextView tv_send_captcha;
    @ViewInject(R.id.tv_login_btn)
    private TextView tv_login_btn;
    @ViewInject(R.id.tv_view_protocol)
    private TextView tv_view_protocol;
    @ViewInject(R.id.cb_confirm_protocol)
    private CheckBox cb_confirm_protocol;

    /**
     * These hold copies of the field texts, refreshed by checkMobile and checkMobileCaptcha. The
     * server requests send these copies, not the live text.
     */
    private String mobile;
    private String captcha;
    /**
     * It starts true, so the login check passes before the checkbox is touched. The checkbox
     * listener keeps it in step afterwards.
     */
    private boolean agreeProtocol = true;

    @Override
    protected void init() {
        setContent(R.layout.activity_login);
        CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.SKIP_LOGIN_PAGE);
    }

    @Override
    protected void initView() {
        x.view().inject(this);
        setTitle("");
        // When the keyboard opens, the scroll view moves so the submit button stays visible. When
        // it closes, the view scrolls back to the top.
        setKeyboardListener(new KeyboardListener() {
            @Override
            public void show() {
                ViewUtils.scrollToShowSubmitBtn(mContext, scroll_view);
            }

            @Override
            public void hide() {
                ViewUtils.scrollVertical(scroll_view, 0);
            }
        });
        // 如果之前登录过，这里直接使用当前登录账号
        String username = SharedPreferenceUtil.getSharedPreString(mContext, "SHARED_PREFERENCES_LOGIN_USERNAME");
        // The watchers are added only after this point, so setText does not trigger them.
        // checkMobile is called by hand to enable the send button for the saved number.
        if (!Strings.isNullOrEmpty(username)) {
            et_mobile.setText(username);
            checkMobile();
        }
        et_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the send button is not clickable, typing leaves its state alone, and the
                // countdown's callBack runs checkMobile instead. checkMobileCaptcha always runs,
                // so the login button follows every edit.
                if (tv_send_captcha.isClickable()) {
                    checkMobile();
                }
                checkMobileCaptcha();
            }
        });
        et_captcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkMobileCaptcha();
            }
        });
        et_captcha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key logs in only when the login button is clickable, so it applies the
                // same checks as a tap. It returns true for Done even when no login happens.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (tv_login_btn.isClickable()) {
                        login();
                    }
                    return true;
                }
                return false;
            }
        });

        tv_send_captcha.setOnClickListener(this);
        tv_login_btn.setOnClickListener(this);
        tv_view_protocol.setOnClickListener(this);

        // This must come after setOnClickListener, which makes the view clickable again. The login
        // button then stays unclickable until checkMobileCaptcha passes.
        tv_login_btn.setClickable(false);
        cb_confirm_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreeProtocol = isChecked;
                checkMobileCaptcha();
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_send_captcha:
                sendCaptcha();
                break;
            case R.id.tv_login_btn:
                login();
                break;
            case R.id.tv_view_protocol:
                startActivity(new Intent(mContext, PDFActivity.class));
                break;
            case R.id.tv_agree_protocol:
                break;
        }
    }

    private void sendCaptcha() {
        showLoading();
        WebServiceManage.self().getLoginInterface().getValidationCode(mobile).setCallback(new WBaseCallBack<BooleanResponse>() {
            @Override
            public void callback(boolean success, boolean reLogin, Integer code, String message, BooleanResponse response) {
                // If checkErrorCode rejects the result, the loading indicator is hidden and
                // nothing else happens.
                if (!checkErrorCode(reLogin, code, message)) {
                    hideLoading();
                    return;
                }
                // The countdown starts only when the call succeeded and the server answered true.
                // It runs 60000 ms in 1000 ms ticks, so 60 ticks, and swaps the button between the
                // disabled and enabled backgrounds.
                if (success && response.getData()) {
                    showTip("动态验证码已发送，请查收短信");
                    new TimeCountUtil(mContext, 60000L, 1000L, tv_send_captcha, R.drawable.bg_send_captcha_btn_disabled, R.drawable.bg_send_captcha_btn_enable, callBack).start();
                }
                hideLoading();
            }
        });
    }

    private void login() {
        // This check runs before any request, so the Done key or a click that gets past the button
        // state still cannot log in without agreement.
        if (!agreeProtocol) {//需要确认同意协议
            showTip("请阅读并同意用户协议");
            return;
        }

        showLoading();
        WebServiceManage.self().getLoginInterface().checkValidationCode(mobile, captcha).setCallback(new WBaseCallBack<LoginApplicationStatusResponse>() {
            @Override
            public void callback(boolean success, boolean reLogin, Integer code, String msg, LoginApplicationStatusResponse response) {
                if (!checkErrorCode(reLogin, code, msg)) {
                    hideLoading();
                    return;
                }
                if (success) {
                    ApplicationStatusInfo data = response.getData();
                    if (data != null) {
                        showTip("登录成功");
                        // These globals identify the current user to the rest of the app for this
                        // session. The preference writes below keep the same values across
                        // restarts.
                        ClientConstant.CURRENT_USERNAME = mobile;
                        ClientConstant.CURRENT_USER_ID = data.getUserId();

                        // A first login counts as a registration and logs a different collection
                        // event from a normal login.
                        if (data.getFirstLogin()) {// 注册登录
                            CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.REGISTERED_SUCCESS);
                        } else {// 正常登录
                            CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.LOGIN_SUCCESS);
                        }
                        String token = WebServiceManage.self().getToken();
                        // The token is saved only when it is non-empty, so an empty one never
                        // overwrites a stored token.
                        if (!Strings.isNullOrEmpty(token)) {
                            SharedPreferenceUtil.saveSharedPreString(mContext, "SHARED_PREFERENCES_LOGIN_TOKEN", token);
                        }
                        SharedPreferenceUtil.saveSharedPreString(mContext, "SHARED_PREFERENCES_LOGIN_USERNAME", mobile);
                        SharedPreferenceUtil.saveSharedPreString(mContext, "SHARED_PREFERENCES_LOGIN_USER_ID", ClientConstant.CURRENT_USER_ID);
                        MobclickAgent.onProfileSignIn(ClientConstant.ALIAS_TYPE, ClientConstant.CURRENT_USER_ID);
                        // updateUserId runs after CURRENT_USER_ID is set.
                        CustomizeBuriedCollectionUtils.updateUserId();
                        getApplicationEx().setTokenFailureClear(false);
                        finish();
                    }
                } else {
                    // On failure the server's message is shown and the screen stays open for
                    // another try.
                    showTip(msg);
                }
                hideLoading();
            }
        });
    }

    TimeCountUtil.CallBack callBack = new TimeCountUtil.CallBack() {
        @Override
        public void callBack() {
            checkMobile();
        }
    };
    private void checkMobileCaptcha() {
        mobile = et_mobile.getText().toString();
        captcha = et_captcha.getText().toString();
        // For example, an 11-character number, the code "123456" and a checked box give an orange,
        // clickable button, while a 5-character code gives gray. Only lengths are checked, not
        // whether the characters are digits.
        if (!Strings.isNullOrEmpty(captcha) && captcha.length() == 6 && !Strings.isNullOrEmpty(mobile) && mobile.length() == 11 && agreeProtocol) {
            tv_login_btn.setBackgroundResource(R.drawable.bg_btn_solid_orange_200);
            tv_login_btn.setClickable(true);
        } else {
            tv_login_btn.setBackgroundResource(R.drawable.bg_btn_solid_gray_200);
            tv_login_btn.setClickable(false);
        }
    }

    private void checkMobile() {
        mobile = et_mobile.getText().toString();
        captcha = et_captcha.getText().toString();
        // A number of exactly 11 characters enables the send button and moves focus to the code
        // field. Any other length disables the send button.
        if (!Strings.isNullOrEmpty(mobile) && mobile.length() == 11) {
            tv_send_captcha.setEnabled(true);
            tv_send_captcha.setBackgroundResource(R.drawable.bg_send_captcha_btn_enable);
            et_captcha.requestFocus();
        } else {
            tv_send_captcha.setEnabled(false);
            tv_send_captcha.setBackgroundResource(R.drawable.bg_send_captcha_btn_disabled);
        }
    }

}
