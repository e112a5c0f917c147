/*
 * Wraps the remote calls for bank cards, card offers, cities, banks, shops and banners, one method
 * per call, each firing an asynchronous xUtils HTTP request and returning a WInvocationFuture at
 * once. Every method takes the same path: get RequestParams for a service constant from
 * WBaseInterface, fill a JSON body (POST) or query parameters (GET) with the app version and
 * channel from the WebServiceManage singleton plus its own arguments, send with x.http(), and keep
 * the returned Cancelable in the future. Replies pass through checkRes and reach the future's
 * callback if one is attached; failures go to errorCatch. The two shop-list lookups also accept a
 * short-lived cached reply.
 */
package com.velvalin.webservice.interfaces;

import android.content.Context;
import android.util.Log;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.webservice.JsonResponseParser;
import com.velvalin.webservice.WBaseInterface;
import com.velvalin.webservice.WInvocationFuture;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.request.BankCardGatherInfoNewReq;
import com.velvalin.webservice.request.BankCardGatherInfoReq;
import com.velvalin.webservice.request.BankGrabInfoReq;
import com.velvalin.webservice.request.BaseReq;
import com.velvalin.webservice.request.CardsReq;
import com.velvalin.webservice.response.ActCategoryListResponse;
import com.velvalin.webservice.response.AllAndFocusedBankListResponse;
import com.velvalin.webservice.response.BankCardGatherInfoNewResponse;
import com.velvalin.webservice.response.BankCardGatherInfoResponse;
import com.velvalin.webservice.response.BankGrabInfoType1Response;
import com.velvalin.webservice.response.BankGrabInfoType2Response;
import com.velvalin.webservice.response.CardsResponse;
import com.velvalin.webservice.response.CheckFrontLockResponse;
import com.velvalin.webservice.response.CityListResponse;
import com.velvalin.webservice.response.DiscountBannerResponse;
import com.velvalin.webservice.response.FilterCityAndBankListResponse;
import com.velvalin.webservice.response.IntegerResponse;
import com.velvalin.webservice.response.ShopActDetailListResponse;
import com.velvalin.webservice.response.ShopListResponse;
import com.velvalin.webservice.response.UserFocusedBankListResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Instances hold no state beyond the log tag. Every method reads the app version and channel from
 * WebServiceManage.self() at call time, so a change there shows up from the next request on.
 */
public class BankCardInterface extends WBaseInterface {

    /**
     * Used only by the Log.e calls in the two cached shop-list methods.
     */
    private static final String TAG = "BankCardInterface";

    /**
     * Passes the manager, context and JSON converter straight to WBaseInterface; nothing else is
     * set up here.
     */
    public BankCardInterface(WebServiceManage mWebServiceManage, Context mContext, JsonResponseParser jsonConverter) {
        super(mWebServiceManage, mContext, jsonConverter);
    }


    /**
     * The body is a BankCardGatherInfoReq built from the app version, the channel and the fixed
     * values 1 and 50, which callers cannot change. The future comes back before any reply
     * arrives.
     */
    public WInvocationFuture<BankCardGatherInfoResponse> getBankCardGatherInfo() {
        // Declared final so the anonymous callback below can reach it. It is both the return value
        // and the only route by which the result is reported.
        final WInvocationFuture<BankCardGatherInfoResponse> iFuture = new WInvocationFuture<>();

        // getRequestParams picks the endpoint from the service constant. The body is then replaced
        // with the JSON text the converter produces.
        RequestParams params = getRequestParams(WebServiceManage.Service.GET_BANK_CARD_GATHER_INFO);
        params.setBodyContent(jsonConverter.toJson(new BankCardGatherInfoReq(WebServiceManage.self().getAppVersionName(), WebServiceManage.self().getChannel(), 1,50)));

        // x.http().post starts the request off the calling thread and returns a Cancelable.
        // Storing it in the future lets a caller stop the call through the object it was handed.
        iFuture.setCancelable(
                x.http().post(params, new Callback.CommonCallback<BankCardGatherInfoResponse>() {
                    @Override
                    public void onSuccess(BankCardGatherInfoResponse bankCardGatherInfoResponse) {
                        // checkRes runs on each reply before any listener sees it, so whatever it
                        // does to the response happens first.
                        checkRes(bankCardGatherInfoResponse);
                        // The listener is read when the reply arrives, not when the request
                        // starts. A caller must attach its callback to the returned future before
                        // the response comes back; otherwise the result is dropped here.
                        if (iFuture.getCallback() != null) {
                            // Every success path in this class passes true and false as the two
                            // leading arguments, then the server's result code, the message from
                            // getResMsg and the parsed response.
                            iFuture.getCallback().callback(true,
                                    false, bankCardGatherInfoResponse.getResCode(), getResMsg(bankCardGatherInfoResponse), bankCardGatherInfoResponse);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        // Transport and parse failures go to errorCatch with this future, so
                        // failure reporting is shared by all methods instead of being written in
                        // each callback.
                        errorCatch(iFuture, throwable);
                    }

                    // Cancellation is silent: nothing is passed to the future's listener when the
                    // request is cancelled.
                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    // Nothing runs at the end of the call, whatever its outcome.
                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }

    /**
     * Sends only a BaseReq carrying the app version and channel, with no caller arguments. The
     * reply is a CheckFrontLockResponse, handled like the other POST replies.
     */
    public WInvocationFuture<CheckFrontLockResponse> checkFrontLock() {
        final WInvocationFuture<CheckFrontLockResponse> iFuture = new WInvocationFuture<>();

        RequestParams params = getRequestParams(WebServiceManage.Service.CHECK_FRONT_LOCK);
        // BaseReq takes the version first and the channel second, the same order as the other
        // request classes built in this file.
        params.setBodyContent(jsonConverter.toJson(new BaseReq(WebServiceManage.self().getAppVersionName(), WebServiceManage.self().getChannel())));

        iFuture.setCancelable(
                x.http().post(params, new Callback.CommonCallback<CheckFrontLockResponse>() {
                    @Override
                    public void onSuccess(CheckFrontLockResponse checkFrontLockResponse) {
                        // As in every plain callback here, the reply is used without a null check.
                        checkRes(checkFrontLockResponse);
                        if (iFuture.getCallback() != null) {
                            iFuture.getCallback().callback(true,
                                    false, checkFrontLockResponse.getResCode(), getResMsg(checkFrontLockResponse), checkFrontLockResponse);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        errorCatch(iFuture, throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }


    /**
     * Same flow as getBankCardGatherInfo, with its own service constant, request class and
     * response class. The fixed 1 and 50 are passed in the same positions.
     */
    public WInvocationFuture<BankCardGatherInfoNewResponse> getBankCardGatherInfoNew() {
        final WInvocationFuture<BankCardGatherInfoNewResponse> iFuture = new WInvocationFuture<>();

        RequestParams params = getRequestParams(WebServiceManage.Service.GET_BANK_CARD_GATHER_INFO_NEW);
        // The arguments mirror the older gather-info call, so a caller switching between the two
        // sends the same version, channel and fixed numbers.
        params.setBodyContent(jsonConverter.toJson(new BankCardGatherInfoNewReq(WebServiceManage.self().getAppVersionName(), WebServiceManage.self().getChannel(), 1,50)));

        iFuture.setCancelable(
                x.http().post(params, new Callback.CommonCallback<BankCardGatherInfoNewResponse>() {
                    @Override
                    public void onSuccess(BankCardGatherInfoNewResponse bankCardGatherInfoResponse) {
                        checkRes(bankCardGatherInfoResponse);
                        if (iFuture.getCallback() != null) {
                            iFuture.getCallback().callback(true,
                                    false, bankCardGatherInfoResponse.getResCode(), getResMsg(bankCardGatherInfoResponse), bankCardGatherInfoResponse);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        errorCatch(iFuture, throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }

    /**
     * Builds a CardsReq setter by setter. limit and page are primitives and are therefore always
     * sent with a value. isHot, bankId and topicId are boxed and set as given, so a null passes
     * through to the request object with no default applied here.
     */
    public WInvocationFuture<CardsResponse> getCards(int limit, int page, Integer isHot, Integer bankId, Integer topicId) {
        final WInvocationFuture<CardsResponse> iFuture = new WInvocationFuture<>();

        RequestParams params = getRequestParams(WebServiceManage.Service.GET_CARDS);
        CardsReq req = new CardsReq();
        // app_package_key takes the channel value, the same pairing the map-based requests below
        // use.
        req.setApp_package_key(WebServiceManage.self().getChannel());
        req.setApp_version(WebServiceManage.self().getAppVersionName());
        req.setLimit(limit);
        req.setPage(page);

        // The three optional filters are set after paging. Their order does not matter because the
        // object is serialized only once, below.
        req.setTopic_id(topicId);
        req.setIs_hot(isHot);
        req.setBank_id(bankId);

        // toJson runs only after every setter, and the resulting text is fixed at this point.
        // Setting a field after this line would not reach the request.
        params.setBodyContent(jsonConverter.toJson(req));

        iFuture.setCancelable(
                x.http().post(params, new Callback.CommonCallback<CardsResponse>() {
                    @Override
                    public void onSuccess(CardsResponse cardsResponse) {
                        checkRes(cardsResponse);
                        if (iFuture.getCallback() != null) {

                            iFuture.getCallback().callback(true,
                                    false, cardsResponse.getResCode(), getResMsg(cardsResponse), cardsResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        errorCatch(iFuture, throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }

    /**
     * A GET call: the client info travels as query parameters app_version, app_package_key and
     * app_system=Android instead of a JSON body, and no other filter is sent.
     */
    public WInvocationFuture<CityListResponse> getCityList() {
        final WInvocationFuture<CityListResponse> iFuture = new WInvocationFuture<>();

        RequestParams params = getRequestParams(WebServiceManage.Service.GET_CITY_LIST);

        params.addQueryStringParameter("app_version", WebServiceManage.self().getAppVersionName());
        params.addQueryStringParameter("app_package_key", WebServiceManage.self().getChannel());
        // app_system is the literal "Android" on every call; only the version and channel vary.
        params.addQueryStringParameter("app_system", "Android");

        // Using get rather than post is what makes the parameters above go onto the URL.
        iFuture.setCancelable(
                x.http().get(params, new Callback.CommonCallback<CityListResponse>() {
                    @Override
                    public void onSuccess(CityListResponse cityListResponse) {
                        checkRes(cityListResponse);
                        if (iFuture.getCallback() != null) {
                            iFuture.getCallback().callback(true,
                                    false, cityListResponse.getResCode(), getResMsg(cityListResponse), cityListResponse);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        errorCatch(iFuture, throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }

    /**
     * Posts a plain map instead of a request class. defCityId is stored as city_id with no
     * default, so a null id reaches the converter as null.
     */
    public WInvocationFuture<FilterCityAndBankListResponse> getFilterCityAndBankList(Integer defCityId) {
        final WInvocationFuture<FilterCityAndBankListResponse> iFuture = new WInvocationFuture<>();

        RequestParams params = getRequestParams(WebServiceManage.Service.GET_FILTER_CITY_AND_BANKLIST);

        // The map keys are the JSON field names sent to the server, so renaming a key changes what
        // the server receives.
        Map<String, Object> map = new HashMap<>();
        map.put("app_version", WebServiceManage.self().getAppVersionName());
        map.put("app_package_key", WebServiceManage.self().getChannel());
        map.put("app_system", "Android");
        map.put("city_id", defCityId);

        // The map is serialized here, so it must be complete before this line.
        params.setBodyContent(jsonConverter.toJson(map));

        iFuture.setCancelable(
                x.http().post(params, new Callback.CommonCallback<FilterCityAndBankListResponse>() {
                    @Override
                    public void onSuccess(FilterCityAndBankListResponse filterCityAndBankListResponse) {
                        checkRes(filterCityAndBankListResponse);
                        if (iFuture.getCallback() != null) {
                            iFuture.getCallback().callback(true,
                                    false, filterCityAndBankListResponse.getResCode(), getResMsg(filterCityAndBankListResponse), filterCityAndBankListResponse);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        errorCatch(iFuture, throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }

    /**
     * Same GET pattern as getCityList with its own service constant and response type; it takes no
     * arguments.
     */
    public WInvocationFuture<ActCategoryListResponse> getActCategoryList() {
        final WInvocationFuture<ActCategoryListResponse> iFuture = new WInvocationFuture<>();

        RequestParams params = getRequestParams(WebServiceManage.Service.GET_ACT_CATEGORY_LIST);

        params.addQueryStringParameter("app_version", WebServiceManage.self().getAppVersionName());
        params.addQueryStringParameter("app_package_key", WebServiceManage.self().getChannel());
        params.addQueryStringParameter("app_system", "Android");

        // The reply arrives as an ActCategoryListResponse and follows the common success path.
        iFuture.setCancelable(
                x.http().get(params, new Callback.CommonCallback<ActCategoryListResponse>() {
                    @Override
                    public void onSuccess(ActCategoryListResponse actCategoryListResponse) {
                        checkRes(actCategoryListResponse);
                        if (iFuture.getCallback() != null) {
                            iFuture.getCallback().callback(true,
                                    false, actCategoryListResponse.getResCode(), getResMsg(actCategoryListResponse), actCategoryListResponse);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        errorCatch(iFuture, throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }

    /**
     * Builds the same body as getFilterShopList, field for field, but posts to the brand-list
     * service. The two bodies are written out separately, so an edit to one does not reach the
     * other.
     */
    @Deprecated
    public WInvocationFuture<ShopListResponse> getFilterBrandList(
            Double user_curr_latitude, Double user_curr_longitude,
            Integer
                    limit,
            Integer page,
            Integer zone_id, Integer city_id, Integer act_category,
            List<Integer> bank_id,
            String
                    brand_keyword) {
        final WInvocationFuture<ShopListResponse> iFuture = new WInvocationFuture<>();

        RequestParams params = getRequestParams(WebServiceManage.Service.GET_FILTER_BRAND_LIST);
        // With 5000, a stored reply counts as fresh for five seconds.
        params.setCacheMaxAge(5000);//默认缓存存活时间, 单位:毫秒.
        // Allows up to 60000 ms, i.e. 60 seconds, to establish the connection.
        params.setConnectTimeout(60000);

        Map<String, Object> map = new HashMap<>();

        // A missing coordinate becomes -1. Because the other branch is a Double, the int -1 is
        // widened, so the map receives -1.0; a given coordinate is unboxed and reboxed unchanged.
        user_curr_latitude = user_curr_latitude == null ? -1 : user_curr_latitude;
        user_curr_longitude = user_curr_longitude == null ? -1 : user_curr_longitude;

        map.put("user_curr_latitude", user_curr_latitude);
        map.put("user_curr_longitude", user_curr_longitude);


        // These three client fields go into the same map as the filters, so they share one flat
        // JSON object.
        map.put("app_system", "Android");
        map.put("app_package_key", WebServiceManage.self().getChannel());
        map.put("app_version", WebServiceManage.self().getAppVersionName());

        // Null paging falls back to limit 50 and page 1. Given values are sent as they are, with
        // no range check here.
        map.put("limit", limit == null ? 50 : limit);
        map.put("page", page == null ? 1 : page);
        // A missing zone or city id, and act_category just below, is sent as -1 rather than left
        // out or sent as null.
        map.put("zone_id", zone_id == null ? -1 : zone_id);
        map.put("city_id", city_id == null ? -1 : city_id);


        map.put("act_category", act_category == null ? -1 : act_category);
        // A null bank list becomes Collections.EMPTY_LIST, so bank_id is always a list. A caller's
        // list is stored by reference and read when toJson runs a few lines down.
        map.put("bank_id", bank_id == null ? Collections.EMPTY_LIST : bank_id);
        // When Strings.isNullOrEmpty reports true, the keyword is replaced by an empty string;
        // otherwise it is sent as given.
        map.put("brand_keyword", Strings.isNullOrEmpty(brand_keyword) ? "" : brand_keyword);

        params.setBodyContent(jsonConverter.toJson(map));
        // A CacheCallback instead of a CommonCallback lets xUtils offer a stored reply through
        // onCache, in addition to the network reply through onSuccess.
        iFuture.setCancelable(
                x.http().post(params, new Callback.CacheCallback<ShopListResponse>() {
                    @Override
                    public boolean onCache(ShopListResponse shopListResponse) {
                        // Logs at error level under TAG, using the response's toString.
                        Log.e(TAG, "onCache" + shopListResponse);
                        checkRes(shopListResponse);
                        // A cached reply goes to the listener with exactly the same arguments as a
                        // fresh one, so the listener cannot tell the two apart.
                        if (iFuture.getCallback() != null) {
                            iFuture.getCallback().callback(true,
                                    false, shopListResponse.getResCode(), getResMsg(shopListResponse), shopListResponse);
                        }
                        // Returning true tells xUtils to trust the cached result. Returning false
                        // would let it continue to the network.
                        return true;
                    }

                    @Override
                    public void onSuccess(ShopListResponse shopListResponse) {
                        Log.e(TAG, "onSuccess" + shopListResponse);
                        // Unlike the plain callbacks, this one checks for null first. A success
                        // with no object therefore reaches neither checkRes nor the listener, and
                        // the caller hears nothing.
                        if (shopListResponse != null) {
                            checkRes(shopListResponse);
                            if (iFuture.getCallback() != null) {
                                iFuture.getCallback().callback(true,
                                        false, shopListResponse.getResCode(), getResMsg(shopListResponse), shopListResponse);
                            }
                        }


                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        // Errors skip the cache handling and go to errorCatch as in the other
                        // methods.
                        errorCatch(iFuture, throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }

    /**
     * Only the coordinates get the -1 default here. brand_id, zone_id and city_id go in unchanged,
     * null included, unlike the -1 defaults in the list methods.
     */
    @Deprecated
    public WInvocationFuture<ShopActDetailListResponse> getFilterBrandActDetailList(Double user_curr_latitude, Double user_curr_longitude, Integer brand_id, Integer zone_id, Integer city_id) {
        final WInvocationFuture<ShopActDetailListResponse> iFuture = new WInvocationFuture<>();

        RequestParams params = getRequestParams(WebServiceManage.Service.GET_FILTER_BRAND_ACT_DETAIL_LIST);
        // Same widening as in the list call: a null latitude or longitude is stored as -1.0.
        user_curr_latitude = user_curr_latitude == null ? -1 : user_curr_latitude;
        user_curr_longitude = user_curr_longitude == null ? -1 : user_curr_longitude;
        Map<String, Object> map = new HashMap<>();
        map.put("user_curr_latitude", user_curr_latitude);
        map.put("user_curr_longitude", user_curr_longitude);
        // These ids are stored as passed, so a null is handed to the converter as null.
        map.put("brand_id", brand_id);
        map.put("zone_id", zone_id);
        map.put("city_id", city_id);

        map.put("app_package_key", WebServiceManage.self().getChannel());
        map.put("app_version", WebServiceManage.self().getAppVersionName());
        map.put("app_system", "Android");


        // There is no cache setting on this request, so every call goes to the network.
        params.setBodyContent(jsonConverter.toJson(map));


        iFuture.setCancelable(
                x.http().post(params, new Callback.CommonCallback<ShopActDetailListResponse>() {
                    @Override
                    public void onSuccess(ShopActDetailListResponse shopActDetailListResponse) {
                        checkRes(shopActDetailListResponse);
                        if (iFuture.getCallback() != null) {
                            iFuture.getCallback().callback(true,
                                    false, shopActDetailListResponse.getResCode(), getResMsg(shopActDetailListResponse), shopActDetailListResponse);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        errorCatch(iFuture, throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }

    /**
     * An argument-free GET that carries only the three client query parameters.
     */
    public WInvocationFuture<DiscountBannerResponse> getDiscountBannerList() {
        final WInvocationFuture<DiscountBannerResponse> iFuture = new WInvocationFuture<>();

        RequestParams params = getRequestParams(WebServiceManage.Service.GET_DISCOUNT_BANNER_LIST);

        params.addQueryStringParameter("app_version", WebServiceManage.self().getAppVersionName());
        params.addQueryStringParameter("app_package_key", WebServiceManage.self().getChannel());
        params.addQueryStringParameter("app_system", "Android");

        // The reply is a DiscountBannerResponse and follows the common success path.
        iFuture.setCancelable(
                x.http().get(params, new Callback.CommonCallback<DiscountBannerResponse>() {
                    @Override
                    public void onSuccess(DiscountBannerResponse discountBannerResponse) {
                        checkRes(discountBannerResponse);
                        if (iFuture.getCallback() != null) {
                            iFuture.getCallback().callback(true,
                                    false, discountBannerResponse.getResCode(), getResMsg(discountBannerResponse), discountBannerResponse);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        errorCatch(iFuture, throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }

    /**
     * Posts the user id and the list of bank ids in one map. The list is serialized before this
     * method returns, so later edits to the caller's list do not change this request.
     */
    public WInvocationFuture<IntegerResponse> postUserFocusedBankList(String userId, List<Integer> bankIdList) {
        final WInvocationFuture<IntegerResponse> iFuture = new WInvocationFuture<>();

        RequestParams params = getRequestParams(WebServiceManage.Service.POST_USER_FOCUSED_BANK_LIST);

        Map<String, Object> map = new HashMap<>();

        // These two keys are camel case (userId, bankIds), while the client-info keys below are
        // snake case. Each is sent exactly as written.
        map.put("userId", userId);
        map.put("bankIds", bankIdList);

        map.put("app_package_key", WebServiceManage.self().getChannel());
        map.put("app_version", WebServiceManage.self().getAppVersionName());
        map.put("app_system", "Android");

        params.setBodyContent(jsonConverter.toJson(map));

        iFuture.setCancelable(
                x.http().post(params, new Callback.CommonCallback<IntegerResponse>() {
                    @Override
                    public void onSuccess(IntegerResponse integerResponse) {
                        // The reply type is IntegerResponse; it is passed whole to the listener
                        // together with its result code and message.
                        checkRes(integerResponse);
                        if (iFuture.getCallback() != null) {
                            iFuture.getCallback().callback(true,
                                    false, integerResponse.getResCode(), getResMsg(integerResponse), integerResponse);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        errorCatch(iFuture, throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }

    /**
     * The user id is not sent as a field; it becomes part of the request path.
     */
    public WInvocationFuture<UserFocusedBankListResponse> getUserFocusedBankList(String userId) {
        final WInvocationFuture<UserFocusedBankListResponse> iFuture = new WInvocationFuture<>();

        // The id is appended directly to the service constant. For example, an id of "42" gives
        // the constant's text followed by 42, and a null id gives the text null.
        RequestParams params = getRequestParams(WebServiceManage.Service.GET_USER_FOCUSED_BANK_LIST + userId);

        // The client information still goes as query parameters, after the id-bearing path.
        params.addQueryStringParameter("app_version", WebServiceManage.self().getAppVersionName());
        params.addQueryStringParameter("app_package_key", WebServiceManage.self().getChannel());
        params.addQueryStringParameter("app_system", "Android");

        iFuture.setCancelable(
                x.http().get(params, new Callback.CommonCallback<UserFocusedBankListResponse>() {
                    @Override
                    public void onSuccess(UserFocusedBankListResponse userFocusedBankListResponse) {
                        checkRes(userFocusedBankListResponse);
                        if (iFuture.getCallback() != null) {
                            iFuture.getCallback().callback(true,
                                    false, userFocusedBankListResponse.getResCode(), getResMsg(userFocusedBankListResponse), userFocusedBankListResponse);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        errorCatch(iFuture, throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }

    /**
     * Uses the same path-append scheme as getUserFocusedBankList, with a different service
     * constant and a response type that carries both lists.
     */
    public WInvocationFuture<AllAndFocusedBankListResponse> getAllAndFocusedBankList(String userId) {
        final WInvocationFuture<AllAndFocusedBankListResponse> iFuture = new WInvocationFuture<>();

        // String concatenation here means an empty id leaves the service path unchanged.
        RequestParams params = getRequestParams(WebServiceManage.Service.GET_ALL_AND_FOCUSED_BANK_LIST + userId);

        params.addQueryStringParameter("app_version", WebServiceManage.self().getAppVersionName());
        params.addQueryStringParameter("app_package_key", WebServiceManage.self().getChannel());
        params.addQueryStringParameter("app_system", "Android");

        iFuture.setCancelable(
                x.http().get(params, new Callback.CommonCallback<AllAndFocusedBankListResponse>() {
                    @Override
                    public void onSuccess(AllAndFocusedBankListResponse allAndFocusedBankListResponse) {
                        checkRes(allAndFocusedBankListResponse);
                        if (iFuture.getCallback() != null) {
                            iFuture.getCallback().callback(true,
                                    false, allAndFocusedBankListResponse.getResCode(), getResMsg(allAndFocusedBankListResponse), allAndFocusedBankListResponse);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        errorCatch(iFuture, throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }

    /**
     * The current twin of getFilterBrandList, with the same defaults and caching, posted to the
     * shop-list service. Passing all nulls sends latitude and longitude -1.0, limit 50, page 1,
     * zone_id, city_id and act_category -1, bank_id as an empty list, brand_keyword as an empty
     * string, plus the three client fields.
     */
    public WInvocationFuture<ShopListResponse> getFilterShopList(Double user_curr_latitude, Double user_curr_longitude, Integer
            limit, Integer page, Integer zone_id, Integer city_id, Integer act_category, List<Integer> bank_id, String
                                                                         brand_keyword) {
        final WInvocationFuture<ShopListResponse> iFuture = new WInvocationFuture<>();

        RequestParams params = getRequestParams(WebServiceManage.Service.GET_FILTER_SHOP_LIST);
        // Same five-second freshness window as the brand list, so a repeated query within that
        // window can be answered from the cache.
        params.setCacheMaxAge(5000);//默认缓存存活时间, 单位:毫秒.
        params.setConnectTimeout(60000);

        Map<String, Object> map = new HashMap<>();

        // A null coordinate becomes -1.0 after widening; a given one is passed through unchanged.
        user_curr_latitude = user_curr_latitude == null ? -1 : user_curr_latitude;
        user_curr_longitude = user_curr_longitude == null ? -1 : user_curr_longitude;

        map.put("user_curr_latitude", user_curr_latitude);
        map.put("user_curr_longitude", user_curr_longitude);


        map.put("app_system", "Android");
        map.put("app_package_key", WebServiceManage.self().getChannel());
        map.put("app_version", WebServiceManage.self().getAppVersionName());

        // Defaults apply only to null. A zero or negative limit or page is sent as it is.
        map.put("limit", limit == null ? 50 : limit);
        map.put("page", page == null ? 1 : page);
        map.put("zone_id", zone_id == null ? -1 : zone_id);
        map.put("city_id", city_id == null ? -1 : city_id);


        map.put("act_category", act_category == null ? -1 : act_category);
        // An empty list from the caller is kept, so both null and an empty list end up serialized
        // as an empty list.
        map.put("bank_id", bank_id == null ? Collections.EMPTY_LIST : bank_id);
        map.put("brand_keyword", Strings.isNullOrEmpty(brand_keyword) ? "" : brand_keyword);

        // Serialized once here; the map is not touched after this line.
        params.setBodyContent(jsonConverter.toJson(map));
        iFuture.setCancelable(
                x.http().post(params, new Callback.CacheCallback<ShopListResponse>() {
                    @Override
                    public boolean onCache(ShopListResponse shopListResponse) {
                        Log.e(TAG, "onCache" + shopListResponse);
                        checkRes(shopListResponse);
                        if (iFuture.getCallback() != null) {
                            iFuture.getCallback().callback(true,
                                    false, shopListResponse.getResCode(), getResMsg(shopListResponse), shopListResponse);
                        }
                        // Trusting the cache here means a fresh stored reply ends the request
                        // without a network round trip.
                        return true;
                    }

                    @Override
                    public void onSuccess(ShopListResponse shopListResponse) {
                        Log.e(TAG, "onSuccess" + shopListResponse);
                        // Guards the null case that the plain callbacks in this class do not check
                        // for.
                        if (shopListResponse != null) {
                            checkRes(shopListResponse);
                            if (iFuture.getCallback() != null) {
                                iFuture.getCallback().callback(true,
                                        false, shopListResponse.getResCode(), getResMsg(shopListResponse), shopListResponse);
                            }
                        }


                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        // Failures are reported through errorCatch, the same as for the uncached
                        // calls.
                        errorCatch(iFuture, throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }

    /**
     * Same body as getFilterBrandActDetailList plus shop_id; again only the coordinates get a
     * default.
     */
    public WInvocationFuture<ShopActDetailListResponse> getFilterShopActDetailList(Double user_curr_latitude, Double
            user_curr_longitude, Integer shop_id, Integer brand_id, Integer zone_id, Integer city_id) {
        final WInvocationFuture<ShopActDetailListResponse> iFuture = new WInvocationFuture<>();

        RequestParams params = getRequestParams(WebServiceManage.Service.GET_FILTER_SHOP_ACT_DETAIL_LIST);
        user_curr_latitude = user_curr_latitude == null ? -1 : user_curr_latitude;
        user_curr_longitude = user_curr_longitude == null ? -1 : user_curr_longitude;
        Map<String, Object> map = new HashMap<>();
        map.put("user_curr_latitude", user_curr_latitude);
        map.put("user_curr_longitude", user_curr_longitude);
        // shop_id and the other ids are stored without defaults, so nulls reach the converter as
        // null.
        map.put("shop_id", shop_id);
        map.put("brand_id", brand_id);
        map.put("zone_id", zone_id);
        map.put("city_id", city_id);

        map.put("app_package_key", WebServiceManage.self().getChannel());
        map.put("app_version", WebServiceManage.self().getAppVersionName());
        map.put("app_system", "Android");


        // There is no cache or timeout override here, unlike the list calls, so the defaults from
        // getRequestParams apply.
        params.setBodyContent(jsonConverter.toJson(map));


        iFuture.setCancelable(
                x.http().post(params, new Callback.CommonCallback<ShopActDetailListResponse>() {
                    @Override
                    public void onSuccess(ShopActDetailListResponse shopActDetailListResponse) {
                        checkRes(shopActDetailListResponse);
                        if (iFuture.getCallback() != null) {
                            iFuture.getCallback().callback(true,
                                    false, shopActDetailListResponse.getResCode(), getResMsg(shopActDetailListResponse), shopActDetailListResponse);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        errorCatch(iFuture, throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }

    /**
     * Type 1 and type 2 share one service constant and one request class. The only request
     * difference is the string "1" or "2" passed last, and each reply is parsed into its own
     * response class.
     */
    public WInvocationFuture<BankGrabInfoType1Response> getBankGrabInfoType1() {
        final WInvocationFuture<BankGrabInfoType1Response> iFuture = new WInvocationFuture<>();

        RequestParams params = getRequestParams(WebServiceManage.Service.GET_BANK_GRAB_INFO);
        // The type goes in as the string "1", not as an int.
        BankGrabInfoReq req = new BankGrabInfoReq(WebServiceManage.self().getAppVersionName(), WebServiceManage.self().getChannel(), "1");

        params.setBodyContent(jsonConverter.toJson(req));

        iFuture.setCancelable(
                x.http().post(params, new Callback.CommonCallback<BankGrabInfoType1Response>() {
                    @Override
                    public void onSuccess(BankGrabInfoType1Response bankGrabInfoResponse) {
                        // The reply is a BankGrabInfoType1Response, even though the endpoint is
                        // shared with type 2.
                        checkRes(bankGrabInfoResponse);
                        if (iFuture.getCallback() != null) {
                            iFuture.getCallback().callback(true,
                                    false, bankGrabInfoResponse.getResCode(), getResMsg(bankGrabInfoResponse), bankGrabInfoResponse);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        errorCatch(iFuture, throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }

    /**
     * Mirrors getBankGrabInfoType1 with "2". Following this pattern, another type would need its
     * own method and response class.
     */
    public WInvocationFuture<BankGrabInfoType2Response> getBankGrabInfoType2() {
        final WInvocationFuture<BankGrabInfoType2Response> iFuture = new WInvocationFuture<>();

        RequestParams params = getRequestParams(WebServiceManage.Service.GET_BANK_GRAB_INFO);

        // Passing "2" here is the only thing that selects type 2 on the request side.
        BankGrabInfoReq req = new BankGrabInfoReq(WebServiceManage.self().getAppVersionName(), WebServiceManage.self().getChannel(), "2");

        params.setBodyContent(jsonConverter.toJson(req));

        iFuture.setCancelable(
                x.http().post(params, new Callback.CommonCallback<BankGrabInfoType2Response>() {
                    @Override
                    public void onSuccess(BankGrabInfoType2Response bankGrabInfoResponse) {
                        // The reply is handled like every other plain success: checkRes first,
                        // then the listener if one is attached.
                        checkRes(bankGrabInfoResponse);
                        if (iFuture.getCallback() != null) {
                            iFuture.getCallback().callback(true,
                                    false, bankGrabInfoResponse.getResCode(), getResMsg(bankGrabInfoResponse), bankGrabInfoResponse);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        errorCatch(iFuture, throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                }));
        return iFuture;
    }
}
