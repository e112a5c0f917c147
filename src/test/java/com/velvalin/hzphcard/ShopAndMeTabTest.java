package com.velvalin.hzphcard;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.acommon.util.SharedPreferenceUtil;
import com.velvalin.hzphcard.activity.AttentionBankActivity;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.activity.MainActivity;
import com.velvalin.hzphcard.common.AndroidWebAppInterface;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.db.CustomizeBuriedInfo;
import com.velvalin.hzphcard.fragment.MeFragment;
import com.velvalin.hzphcard.fragment.ShopFragment;
import com.velvalin.webservice.WebServiceManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop tab's page and bridge, and the "me" tab.
 */
public class ShopAndMeTabTest extends ScreenTest {

    @Test
    public void shopPageLoadsWithTheBridgeWhoseCallsReachTheApp() {
        MainActivity main = main();
        tab(main, R.id.ll_shop);
        WebView web = page(main, ShopFragment.class).findViewById(R.id.wv_html);
        assertEquals("https://h5.cardshop.example/mall/", shadowOf(web).getLastLoadedUrl());
        AndroidWebAppInterface bridge = (AndroidWebAppInterface) shadowOf(web).getJavascriptInterface("AndroidWebAppInterface");

        assertEquals("1.2.0", bridge.getAppVersionName(null));
        bridge.saveBuriedInfo("SHOP_GOODS");
        assertEquals(1, DbUtilsMange.getCount(CustomizeBuriedInfo.class, "buriedKey='SHOP_GOODS'"));
        bridge.jdOpenItemDetailsPage("100012");
        assertEquals("https://item.m.jd.com/product/100012.html", next(main).getDataString());
        bridge.skipLoginPage(null);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void loggedOutMeOffersLoginAndItsEntriesAskForIt() {
        MainActivity main = main();
        tab(main, R.id.ll_me);
        View me = page(main, MeFragment.class);
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_no_login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.rl_logined).getVisibility());
        assertEquals("1.2.0", text(me, R.id.tv_version_name));
        for (int id : new int[]{R.id.rl_attention_bank, R.id.rl_shop_order, R.id.tv_login}) {
            me.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        }
        Robolectric.buildActivity(LoginActivity.class).setup();
        me.findViewById(R.id.rl_customer_service).performClick();
        Intent dial = next(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-55501234", dial.getDataString());
    }

    @Test
    public void loggedInMeShowsThePhoneOpensBanksAndOrdersAndLogsOut() {
        loggedIn();
        MainActivity main = main();
        tab(main, R.id.ll_me);
        View me = page(main, MeFragment.class);
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_logined).getVisibility());
        assertEquals("138****5678", text(me, R.id.tv_username));

        me.findViewById(R.id.rl_attention_bank).performClick();
        Intent banks = next(main);
        assertEquals(AttentionBankActivity.class.getName(), banks.getComponent().getClassName());
        me.findViewById(R.id.rl_shop_order).performClick();
        assertEquals("https://wqs.jd.com/order/orderlist_merge.shtml", next(main).getDataString());
        Robolectric.buildActivity(AttentionBankActivity.class, banks).setup();

        me.findViewById(R.id.ll_logout).performClick();
        assertNull(WebServiceManage.self().getToken());
        assertNull(ClientConstant.CURRENT_USER_ID);
        assertNull(SharedPreferenceUtil.getSharedPreString(RuntimeEnvironment.getApplication(), ClientConstant.SPREFERENCES_LOGIN_TOKEN));
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_no_login).getVisibility());
    }
}
