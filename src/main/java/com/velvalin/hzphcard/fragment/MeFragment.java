/*
 * The "me" tab screen. It shows the app version and switches between a logged-in panel and a
 * logged-out panel depending on whether a token is stored. It also routes taps on its rows. The
 * attention-bank and order rows first record a tracking event, then go through checkLogin. With no
 * token, checkLogin opens the login screen; otherwise it asks the server to validate the token
 * before opening the target page. refreshLoadView runs on every resume and after logout, so the
 * visible panel always follows the current token.
 */
package com.velvalin.hzphcard.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.acommon.util.AndroidUtil;
import com.velvalin.acommon.util.FormatUtils;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.activity.AttentionBankActivity;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.common.BaseFragment;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.enum_model.CustomizeBuriedKeyEnum;
import com.velvalin.hzphcard.common.util.CustomizeBuriedCollectionUtils;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.BooleanResponse;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rl_customer_service;
    private RelativeLayout rl_attention_bank;
    private RelativeLayout rl_shop_order;
    private TextView tv_version_name;
    private TextView tv_login;
    private RelativeLayout rl_logined;
    private RelativeLayout rl_no_login;
    private TextView tv_username;
    private LinearLayout ll_logout;
    /**
     * Created once in init and passed unchanged to every order-list page open.
     */
    private KeplerAttachParameter keplerAttachParameter;

    @Override
    protected void init() {
        keplerAttachParameter = new KeplerAttachParameter();
    }

    @Override
    protected int getContentRes() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initView() {
        rl_customer_service = (RelativeLayout) findView(R.id.rl_customer_service);
        rl_attention_bank = (RelativeLayout) findView(R.id.rl_attention_bank);
        rl_shop_order = (RelativeLayout) findView(R.id.rl_shop_order);
        tv_version_name = (TextView) findView(R.id.tv_version_name);
        tv_login = (TextView) findView(R.id.tv_login);
        rl_logined = (RelativeLayout) findView(R.id.rl_logined);
        rl_no_login = (RelativeLayout) findView(R.id.rl_no_login);
        tv_username = (TextView) findView(R.id.tv_username);
        ll_logout = (LinearLayout) findView(R.id.ll_logout);
        // The version text is set only here; refreshLoadView never touches it.
        tv_version_name.setText(AndroidUtil.getAppVersionName(mContext));
        rl_customer_service.setOnClickListener(this);
        rl_attention_bank.setOnClickListener(this);
        rl_shop_order.setOnClickListener(this);
        ll_logout.setOnClickListener(this);
        tv_login.setOnClickListener(this);
    }

    /**
     * Nothing to fetch; everything shown comes from the stored token and username, read in
     * refreshLoadView.
     */
    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 登录
            case R.id.tv_login:
                startActivity(new Intent(mContext, LoginActivity.class));
                break;
            // 注销登录
            case R.id.ll_logout:
                getApplicationEx().logout(getString(R.string.logout_success));
                // Refresh right away, because onResume does not fire while the user stays on this
                // screen after logging out.
                refreshLoadView();
                break;
            // 客服
            case R.id.rl_customer_service:
                // Goes through diallPhone, which only fills in the dialer; the user still has to
                // press call.
                diallPhone("000-55501234");
                break;
            // 关注的银行
            case R.id.rl_attention_bank:
                // The event is saved before the login check, so it is recorded even when the user
                // is sent to the login screen instead.
                CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.ME_ATTENTION_BANK);
                checkLogin(PageKey.AttentionBank);
                break;
            // 我的订单
            case R.id.rl_shop_order:
                CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.ME_ORDER);
                checkLogin(PageKey.JDOrderList);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so coming back from LoginActivity shows the
        // logged-in panel without extra wiring.
        refreshLoadView();
    }

    private void refreshLoadView() {
        // A null token and an empty token both count as logged out.
        if (Strings.isNullOrEmpty(WebServiceManage.self().getToken())) {
            rl_logined.setVisibility(View.GONE);
            rl_no_login.setVisibility(View.VISIBLE);
        } else {
            // The stored username is shown only after passing through
            // FormatUtils.desensitizationStr with 3 and 4, not as raw text.
            tv_username.setText(FormatUtils.desensitizationStr(ClientConstant.CURRENT_USERNAME, 3, 4));
            rl_logined.setVisibility(View.VISIBLE);
            rl_no_login.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty local token is not trusted alone; the server check below must also return true
     * before the page opens.
     */
    private void checkLogin(PageKey pk) {
        if (Strings.isNullOrEmpty(WebServiceManage.self().getToken())) {
            startActivity(new Intent(mContext, LoginActivity.class));
        } else {
            // Shown before the async call; each path of the callback ends in hideLoading.
            showLoading();
            WebServiceManage.self().getLoginInterface().checkAccessToken().setCallback(new WBaseCallBack<BooleanResponse>() {
                @Override
                public void callback(boolean isSuccess, boolean reLogin, Integer errorCode,
                                     String errorMsg, BooleanResponse response) {
                    // If checkErrorCode returns false, stop here without the generic tip below.
                    if (!checkErrorCode(reLogin, errorCode, errorMsg)) {
                        hideLoading();
                        return;
                    }
                    // Both the request succeeding and the server answering true are required;
                    // anything else shows the network error tip.
                    if (isSuccess && response.getData()) {
                        switch (pk) {
                            case JDOrderList:
                                // The Kepler exception is caught and printed so the callback still
                                // reaches hideLoading.
                                try {
                                    KeplerApiManager.getWebViewService().openOrderListWebViewPage(keplerAttachParameter);
                                } catch (KeplerBufferOverflowException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case AttentionBank:
                                Intent intent = new Intent(mContext, AttentionBankActivity.class);
                                startActivity(intent);
                                break;
                        }
                    } else {
                        mContext.showTip("网络出错啦，请稍后重试");
                    }
                    // Reached after both branches, so the loading indicator is cleared whether or
                    // not a page was opened.
                    hideLoading();
                }
            });
        }
    }

    /**
     * The pages checkLogin can open once the token is confirmed.
     */
    private enum PageKey {
        JDOrderList,
        AttentionBank,
    }

    private void diallPhone(String phoneNum) {
        // ACTION_DIAL only pre-fills the number in the dialer, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The tel: scheme is what lets the dialer take the number from the intent data.
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }
}
