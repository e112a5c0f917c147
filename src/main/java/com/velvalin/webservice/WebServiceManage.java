/*
 * Keeps the app's networking setup in one lazily created shared instance: server endpoints, the
 * access token, app version and channel, and one object for each API group. init(context) must run
 * before the getters or getRequestParams are used. Until then the four interface getters return
 * null, and the version and channel headers carry null. getRequestParams sets the common timeout,
 * retry and identity headers. getResMsg and checkRes read the result code and message from a
 * BaseResponse.
 */
package com.velvalin.webservice;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.acommon.util.AndroidUtil;
import com.velvalin.acommon.util.ResultTool;
import com.velvalin.webservice.interfaces.BankCardInterface;
import com.velvalin.webservice.interfaces.LoanMarketInterface;
import com.velvalin.webservice.interfaces.LoginInterface;
import com.velvalin.webservice.interfaces.TraceInterface;
import com.velvalin.webservice.response.BaseResponse;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.xutils.http.RequestParams;

/**
 * The constructor is private, so callers reach the one instance through self() and then configure
 * it with init, setUrl, setToken and setLog.
 */
public class WebServiceManage {
    private static final String TAG = "WebServiceManage";

    /**
     * PLATFORM_TYPE and APP_NAME are fixed, unlike the version and channel headers, which come
     * from the context in init.
     */
    public final static String PLATFORM_TYPE = "ANDROID";
    public final static String APP_NAME = "HZPH_CARD";
    public final static String SPACE = "_";
    public final static String SYS_FILE_URL_MARK = "SYS_FILE_URL_MARK";

    /**
     * Set only by init and held for as long as the shared instance lives.
     */
    private Context context;
    private String url;//服务器地址
    /**
     * Created on the first call to self() and never cleared afterwards.
     */
    private static WebServiceManage self;
    /**
     * Null until setToken is called; checkAccessToken reads it at request time, so it always sends
     * the latest value.
     */
    private String token;
    private String log;
    private String appVersionName;
    private String appVersionCode;
    private String channel;

    private RefreshLayout refreshLayout;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLog() {
        return log;
    }

    /**
     * Non-empty input is Base64-decoded before it is stored, so "aGk=" is kept as "hi". Null or
     * empty input is stored unchanged. Input that is not valid Base64 makes Base64.decode throw
     * IllegalArgumentException, and the old value is kept.
     */
    public void setLog(String log) {
        if (!Strings.isNullOrEmpty(log)) {
            this.log = new String(Base64.decode(log.getBytes(), Base64.DEFAULT));
        } else {
            this.log = log;
        }
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public String getChannel() {
        return channel;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot create two
     * instances. It does not call init.
     */
    public synchronized static WebServiceManage self() {
        if (self == null) {
            self = new WebServiceManage();
        }
        return self;
    }

    /**
     * Every constant except SERVER_URL is final and computed once, when the class is first loaded.
     */
    public static class Service {
        /**
         * Not final, but the endpoint constants below are concatenated when Service is
         * initialized, so reassigning SERVER_URL later does not change them. The system property
         * hzphcard.server.url, when set, points it at another server.
         */
        public static String SERVER_URL = System.getProperty("hzphcard.server.url", "https://app.company.example/");

        public final static String H5 = "https://h5.company.example/";

        /**
         * The system property overrides this value only if it is set before Service loads.
         * LoginInterface.getIP reads it directly with HttpURLConnection, not through
         * getRequestParams.
         */
        public final static String GET_IP = System.getProperty("hzphcard.ip.url", "http://ip.taobao.com/service/getIpInfo2.php?ip=myip");//返回网络ip
        /**
         * The trailing slash is required because getValidationCode appends the phone number as the
         * last path segment.
         */
        public final static String GET_VALIDATION_CODE = SERVER_URL + "bk/login/getValidationCode/";//获取验证码
        public final static String CHECK_VALIDATION_CODE = SERVER_URL + "bk/login/checkValidationCode";//校验验证码
        public final static String CHECK_ACCESS_TOKEN = SERVER_URL + "bk/login/check/accessToken";//校验token

        public final static String CHECK_FRONT_LOCK = SERVER_URL + "bk/bankcard/checkFrontLock";//信用卡申办招募页 - 检测锁屏接口
        public final static String GET_BANK_CARD_GATHER_INFO = SERVER_URL + "bk/bankcard/getBankCardGatherInfo";//信用卡申办招募页 - 信用卡汇总类接口
        public final static String GET_BANK_CARD_GATHER_INFO_NEW = SERVER_URL + "bk/bankcard/getBankCardGatherInfo_new";//信用卡申办招募页 - 信用卡汇总类接口
        public final static String GET_CARDS = SERVER_URL + "bk/bankcard/getCards";//信用卡申办招募页 - 单张信用卡的数据接口
        public final static String GET_CITY_LIST = SERVER_URL + "bk/bankcard/getCityList";//成功开卡活动 - 获取全部城市及Hot城市的数据

        public final static String GET_FILTER_CITY_AND_BANKLIST = SERVER_URL + "bk/bankcard/getFilterCityAndBankList";//优惠活动 - 优惠汇总类接口

        public final static String GET_ACT_CATEGORY_LIST = SERVER_URL + "bk/bankcard/getActCategoryList";//优惠活动 - 查询优惠子模块列表接口

        public final static String GET_FILTER_BRAND_LIST = SERVER_URL + "bk/bankcard/getFilterBrandList";//优惠活动 - 查询品牌列表接口
        public final static String GET_FILTER_SHOP_LIST = SERVER_URL + "bk/bankcard/getFilterShopList";//优惠活动 - 查询品牌商铺列表接口

        public final static String GET_FILTER_BRAND_ACT_DETAIL_LIST = SERVER_URL + "bk/bankcard/getFilterBrandActDetailList";//优惠活动 - 查询品牌优惠列表接口
        public final static String GET_FILTER_SHOP_ACT_DETAIL_LIST = SERVER_URL + "bk/bankcard/getFilterShopActDetailList";//优惠活动 - 查询品牌商铺优惠列表接口

        public final static String GET_DISCOUNT_BANNER_LIST = SERVER_URL + "bk/bankcard/getDiscountBannerList";//优惠活动 - 查询广告Banner位接口
        public final static String POST_USER_FOCUSED_BANK_LIST = SERVER_URL + "bk/bankcard/postUserFocusedBankList";//账户设置 - 保存用户关注银行列表
        public final static String GET_USER_FOCUSED_BANK_LIST = SERVER_URL + "bk/bankcard/getUserFocusedBankList/";//账户设置 - 查询保存用户关注银行列表
        public final static String GET_ALL_AND_FOCUSED_BANK_LIST = SERVER_URL + "bk/bankcard/getAllAndFocusedBankList/";//账户设置 - 查询待关注+已关注银行列表

        public final static String GET_BANK_GRAB_INFO = SERVER_URL + "bk/bankcard/getBankGrabInfo";//福利 - 获取用户银行抢币信息接口

        public final static String SAVE_ACTION_INFO_LIST = SERVER_URL + "trace/bk/saveActionInfolist";//埋点
        public final static String GRAB_USER_BANK_INPUT_INFO = SERVER_URL + "trace/bk/grabUserBankInputInfo";//抢币Input输入框的数据每一项输入后做记录用

        /**
         * These page addresses are written out in full rather than built from SERVER_URL or H5, so
         * overriding the server URL does not move them.
         */
        public final static String DC_MJ_HOME = "https://coupon.m.jd.com/union?&mtm_source=kepler-m&mtm_subsource=YOUR_SUBSOURCE_ID&returl=https%3A%2F%2Funion-click.jd.com%2Fjdc%3Fd%3DYOUR_LINK_ID";
        public final static String CARD_PROGRESS_INQUIRY = "https://h5.company.example/hyl/bk/list.html";//信用卡进度查询
        public final static String DC_HOME = "https://h5.company.example/hyl/loanmarket";//贷超备用首页
        public final static String SHOP_HOME = "https://h5.company.example/hyl/jdmall/";//商城首页

        public final static String GET_MAIN_CONTENT_INFO = SERVER_URL + "bk/loanMarket/app/getMainContentInfo";//贷款超市 - 首页数据
        public final static String GET_SECOND_TAB_INFO = SERVER_URL + "bk/loanMarket/app/getSecondTabInfo";//贷款超市 - 查询某一类型下的二级标签
        public final static String LOAN_PRODUCT = SERVER_URL + "bk/loanMarket/app/loanProduct/list";//贷款超市 - 查询产品列表
    }

    /**
     * The URL is logged at error level, so it shows in logcat even when lower log levels are
     * filtered out.
     */
    public RequestParams getRequestParams(String url) {
        Log.e(TAG, "http请求: " + url);
        RequestParams requestParams = new RequestParams(url);

        //超时时间和报错重连次数
        requestParams.setConnectTimeout(30 * 1000);
        // With zero retries, a failed request reaches the caller's onError once and is not sent
        // again.
        requestParams.setMaxRetryCount(0);

        requestParams.addHeader("app-name", APP_NAME);
        requestParams.addHeader("app-version-code", appVersionCode);
        requestParams.addHeader("app-version-name", appVersionName);
        requestParams.addHeader("platform-type", PLATFORM_TYPE);
        requestParams.addHeader("channel", channel);

        return requestParams;
    }

    private LoginInterface loginInterface;
    private BankCardInterface bankCardInterface;
    private TraceInterface traceInterface;
    private LoanMarketInterface loanMarketInterface;
    private JsonResponseParser parser;

    private WebServiceManage() {
    }


    /**
     * Builds one JsonResponseParser and shares it among the four API objects, each of which gets
     * this instance and the context. Calling init again replaces all four, so objects fetched
     * earlier through the getters keep the old parser.
     */
    public void init(Context context) {
        this.context = context;
        parser = new JsonResponseParser();
        loginInterface = new LoginInterface(this, context, parser);
        bankCardInterface = new BankCardInterface(this, context, parser);
        traceInterface = new TraceInterface(this, context, parser);
        loanMarketInterface = new LoanMarketInterface(this, context, parser);
        appVersionName = AndroidUtil.getAppVersionName(context);
        appVersionCode = AndroidUtil.getAppVersionCode(context);
        channel = AndroidUtil.getChannelNumber(context);
    }

    public TraceInterface getTraceInterface() {
        return traceInterface;
    }

    public LoginInterface getLoginInterface() {
        return loginInterface;
    }

    public BankCardInterface getBankCardInterface() {
        return bankCardInterface;
    }

    public LoanMarketInterface getLoanMarketInterface() {
        return loanMarketInterface;
    }

    /**
     * Uses the server's error message when there is one. A null response, or a null or empty
     * message, gives the fixed network-error text.
     */
    public String getResMsg(BaseResponse result) {
        return result != null && !Strings.isNullOrEmpty(result.getErrorMsg()) ? result.getErrorMsg() : "网络异常";
    }

    /**
     * Success requires a non-null result and a non-null result code equal to
     * WBaseInterface.CODE_SCCUCSS. When result is null, the code passed on is null and the message
     * is the network-error fallback.
     */
    public void checkRes(BaseResponse result) {
        ResultTool.checkResult(result != null && result.getResCode() != null && result.getResCode() == WBaseInterface.CODE_SCCUCSS, result != null ? result.getResCode() : null, getResMsg(result));
    }
}
