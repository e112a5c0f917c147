/*
 * Calls the web-service interfaces the app uses, all reached through the shared
 * WebServiceManage.self(), and checks the parsed replies. reply turns each call into a Reply that
 * exposes success, code, msg, reLogin and body. server() exposes the served JSON, so tests can
 * read verification codes and trace records or change version fields. Login state is the token
 * held by the shared manage instance, so a test that sets it changes the calls that follow in that
 * test.
 */
package com.velvalin.webservice;

import com.google.gson.JsonArray;
import com.velvalin.acommon.util.ResultTool;
import com.velvalin.hzphcard.AppTest;
import com.velvalin.hzphcard.host.RobolectricHost;
import com.velvalin.hzphcard.start.Launch;
import com.velvalin.webservice.response.AllAndFocusedBankListResponse;
import com.velvalin.webservice.response.BooleanResponse;
import com.velvalin.webservice.response.CardInfo;
import com.velvalin.webservice.response.CardsResponse;
import com.velvalin.webservice.response.IntegerResponse;
import com.velvalin.webservice.response.LoanMarketMainContentInfo;
import com.velvalin.webservice.response.LoanMarketProductInfoResponse;
import com.velvalin.webservice.response.LoanMarketSecondTabInfoResponse;
import com.velvalin.webservice.response.LoginApplicationStatusResponse;
import com.velvalin.webservice.response.ShopInfo;
import com.velvalin.webservice.response.ShopListResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The web-service layer as the app calls it, against the backend stand-in.
 */
public class WebServiceTest extends AppTest {

    private static final String PHONE = "13812345678";

    private final WebServiceManage manage = WebServiceManage.self();

    @Test
    public void loginSendsCodeThenKeepsTheTokenThatTheServerAccepts() {
        // The code the server generated is read from its codes object by phone number.
        assertTrue(reply(manage.getLoginInterface().getValidationCode(PHONE)).body.getData());
        String code = server().getAsJsonObject("codes").get(PHONE).getAsString();

        Reply<LoginApplicationStatusResponse> login = reply(manage.getLoginInterface().checkValidationCode(PHONE, code));

        assertTrue(login.success);
        assertTrue(login.body.getData().getFirstLogin());
        // A successful check stores the token on manage. This server issues tokens of 32
        // characters, and a later token check accepts it.
        assertEquals(32, manage.getToken().length());
        assertTrue(reply(manage.getLoginInterface().checkAccessToken()).body.getData());
    }

    @Test
    public void wrongCodeFailsWithTheServersMessageAndAnUnknownTokenAsksForLogin() {
        reply(manage.getLoginInterface().getValidationCode(PHONE));
        Reply<LoginApplicationStatusResponse> login = reply(manage.getLoginInterface().checkValidationCode(PHONE, "000000"));
        assertFalse(login.success);
        // A refused code gives code -1, the server's message and no body.
        assertEquals(Integer.valueOf(-1), login.code);
        assertEquals("验证码错误", login.msg);
        assertNull(login.body);

        // An unknown token fails with reLogin set, so callers send the user back to login.
        manage.setToken("unknown");
        Reply<BooleanResponse> check = reply(manage.getLoginInterface().checkAccessToken());
        assertFalse(check.success);
        assertTrue(check.reLogin);
    }

    @Test
    public void cardsComePageByPageAndByFilter() {
        CardInfo first = reply(manage.getBankCardInterface().getCards(5, 1, null, null, null)).body.getData();
        assertEquals(5, first.getList().size());
        // lastPage is the total divided by 5, rounded up. With a total of 23 it is (23+4)/5 = 5,
        // and that page holds 23 - 5*4 = 3 cards.
        int lastPage = (first.getTotal() + 4) / 5;
        assertEquals(first.getTotal() - 5 * (lastPage - 1), reply(manage.getBankCardInterface().getCards(5, lastPage, null, null, null)).body.getData().getList().size());
        // A page past the end returns an empty list, not an error.
        assertTrue(reply(manage.getBankCardInterface().getCards(5, lastPage + 1, null, null, null)).body.getData().getList().isEmpty());

        // Filtering by bank id 1 gives a total that is smaller than the unfiltered one but not
        // zero.
        Reply<CardsResponse> ofBank = reply(manage.getBankCardInterface().getCards(50, 1, null, 1, null));
        assertTrue(ofBank.body.getData().getTotal() < first.getTotal());
        assertTrue(ofBank.body.getData().getTotal() > 0);
    }

    @Test
    public void shopsAreFilteredByCityAndKeyword() {
        // With city 685 and a page size of 50, all 18 of the city's shops, ids 1001 to 1018, come
        // back on one page.
        Reply<ShopListResponse> near = reply(manage.getBankCardInterface().getFilterShopList(31.23, 121.47, 50, 1, -1, 685, -1, null, null));
        List<ShopInfo.BrandListBean> shops = near.body.getData().getList();
        assertEquals(18, shops.size());
        for (ShopInfo.BrandListBean shop : shops) {
            assertTrue(shop.getId() >= 1001 && shop.getId() <= 1018);
        }
        // A keyword that matches no shop gives an empty list, and the position may be null.
        assertTrue(reply(manage.getBankCardInterface().getFilterShopList(null, null, 50, 1, -1, 685, -1, null, "没有这家店")).body.getData().getList().isEmpty());
    }

    @Test
    public void followedBanksAreSavedAndReadBack() {
        // Saving returns the number of banks saved, 2 here. Reading back gives the same ids in the
        // same order.
        Reply<IntegerResponse> saved = reply(manage.getBankCardInterface().postUserFocusedBankList("10001", Arrays.asList(1, 3)));
        assertEquals(Integer.valueOf(2), saved.body.getData());
        Reply<AllAndFocusedBankListResponse> read = reply(manage.getBankCardInterface().getAllAndFocusedBankList("10001"));
        assertEquals(Arrays.asList(1, 3), read.body.getData().getFocusedBanks());
        assertTrue(read.body.getData().getAllBanks().size() > 2);
    }

    @Test
    public void traceRecordsReachTheServer() {
        assertTrue(reply(manage.getTraceInterface().saveActionInfolist("[{\"buriedKey\":\"MAIN_TAB\"}]")).body.getData());
        // The trace holds one array per call, so the first element of the first array is the item
        // that was sent.
        JsonArray stored = server().getAsJsonObject("trace").getAsJsonArray("saveActionInfolist");
        assertEquals("MAIN_TAB", stored.get(0).getAsJsonArray().get(0).getAsJsonObject().get("buriedKey").getAsString());
        // A body that is not JSON is refused.
        assertFalse(reply(manage.getTraceInterface().grabUserBankInputInfo("not json")).success);
    }

    @Test
    public void loanProductsFollowTheTabsOfTheirType() {
        Reply<LoanMarketSecondTabInfoResponse> tabs = reply(manage.getLoanMarketInterface().getSecondTabInfo("1"));
        LoanMarketMainContentInfo.TabsBean tab = tabs.body.getData().get(0);
        // Products are fetched with the first tab's query_type, and each one must have the
        // requested product type "1".
        Reply<LoanMarketProductInfoResponse> products = reply(manage.getLoanMarketInterface().loanProduct("1", tab.getQuery_type()));
        assertFalse(products.body.getData().isEmpty());
        for (LoanMarketProductInfoResponse.DataBean product : products.body.getData()) {
            assertEquals("1", product.getProduct_type());
        }
    }

    @Test
    public void versionHeadersAreKeptAndAnOldVersionIsForcedToUpdate() {
        // With latest_version set, the headers of any reply carry the download URL and update log,
        // and manage keeps both.
        server().addProperty("latest_version", "9.0.0");
        reply(manage.getBankCardInterface().getActCategoryList());
        assertEquals(RobolectricHost.server().getUrl() + "download/app.apk", manage.getUrl());
        assertEquals(server().get("update_log").getAsString(), manage.getLog());

        // Setting min_version to 8.0.0 makes the next call fail with code FORCED_VSERSION_UPDATE.
        server().addProperty("min_version", "8.0.0");
        Reply<?> forced = reply(manage.getBankCardInterface().getActCategoryList());
        assertFalse(forced.success);
        assertEquals(Integer.valueOf(WBaseInterface.FORCED_VSERSION_UPDATE), forced.code);
    }

    @Test
    public void aServerThatIsNotThereGivesTheNetworkMessage() {
        // With the server stopped, the call fails with the network message. checkRes given a null
        // response throws a ResultException with CODE_FAIL and that same message.
        RobolectricHost.server().stop();
        Reply<?> reply = reply(manage.getBankCardInterface().getCityList());
        assertFalse(reply.success);
        assertEquals("网络异常", reply.msg);

        try {
            manage.checkRes(null);
            fail();
        } catch (ResultTool.ResultException noResponse) {
            assertEquals(ResultTool.CODE_FAIL, noResponse.getCode());
            assertEquals("网络异常", noResponse.getMsg());
        }
    }

    @Test
    public void theIpLookupAnswersWithTheCallersAddress() {
        final List<String> ip = new ArrayList<>();
        // getIP answers through a listener, so the result is collected in a list and waited for.
        manage.getLoginInterface().getIP(new BaseListener<String>() {
            @Override
            public void success(String s) {
                ip.add(s);
            }

            @Override
            public void fail(String msg) {
                ip.add("fail");
            }
        });
        Launch.until(() -> !ip.isEmpty());
        assertEquals("127.0.0.1", ip.get(0));
    }
}
