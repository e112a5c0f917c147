/*
 * Shows a list of card offers filtered by the kind of entry the intent asks for: one bank, one
 * topic, or hot cards. initView maps the card type to a tracking key and clears the two filters
 * that do not apply. refreshLoadData then requests cards with those filters and rebuilds the
 * adapter. The same method serves the first load, the reload button and pull-to-refresh, and
 * pull-to-refresh learns the outcome through FinishRequestListener. Tapping a card logs a tracking
 * event, then opens the card's URL once the stored token is confirmed by the server; without a
 * token it sends the user to login.
 */
package com.velvalin.hzphcard.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.adapter.CardInfoAdapter;
import com.velvalin.hzphcard.common.BaseActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.enum_model.CustomizeBuriedKeyEnum;
import com.velvalin.hzphcard.common.util.CustomizeBuriedCollectionUtils;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.BooleanResponse;
import com.velvalin.webservice.response.CardInfo;
import com.velvalin.webservice.response.CardsResponse;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述： 显示银行卡列表
 */
public class BankCardListActivity extends BaseActivity implements View.OnClickListener {

     @ViewInject(R.id.lv_card_list)
     private ListView lv_card_list;
     private CardInfoAdapter cardInfoAdapter;
     /**
      * cardType is -1 until init reads MARK_CARD_TYPE. The switch in initView uses it to pick
      * keyEnum and the filters.
      */
     private int cardType=-1;
     /**
      * This is the tracking key for card taps, and only the three switch cases set it.
      */
     private CustomizeBuriedKeyEnum keyEnum;
     private String title;
     private RefreshLayout refreshLayout;

    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_reload)
    private TextView tv_reload;

    @ViewInject(R.id.ll_net_error)
    private LinearLayout ll_net_error;
    @ViewInject(R.id.ll_no_card_info)
    private LinearLayout ll_no_card_info;

    private static final String TAG = "BankCardListActivity";
    /**
     * These are the filter arguments for getCards. hot starts null and is set only for hot cards.
     * init reads topicId and bankId from the intent, using -1 when an extra is missing, and
     * initView nulls whichever does not match the card type.
     */
    private Integer hot;
    private Integer bankId;
    private Integer topicId;
    /**
     * This holds the time in milliseconds when the last pull-to-refresh request finished, whether
     * it succeeded or failed. A value of 0 means no request has finished yet, which turns the
     * throttle off.
     */
    private long lastRefreshTime = 0;

    @Override
    protected void init() {
        setContent(R.layout.activity_bank_card_list);
        cardInfoAdapter = new CardInfoAdapter(mContext);
        //接收传递过来的参数
        title = getIntent().getStringExtra("MARK_TITLE");
        cardType = getIntent().getIntExtra("MARK_CARD_TYPE", -1);
        topicId = getIntent().getIntExtra("MARK_TOPIC_ID", -1);
        bankId = getIntent().getIntExtra("MARK_BANK_ID", -1);
    }

    @Override
    protected void initView() {
        // This fills the @ViewInject fields from the layout set in init. They are null until then.
        x.view().inject(mContext);
        setTitle(title);
        //根据参数判断应该显示哪个界面
         switch (cardType){
             case ClientConstant.CARD_TYPE_BANK:
                 keyEnum=CustomizeBuriedKeyEnum.CARD_BANK_DETAIL;
                hot = null;
                topicId = null;
                 break;
             case ClientConstant.CARD_TYPE_TOPIC:
                 keyEnum=CustomizeBuriedKeyEnum.CARD_TOPIC_DETAIL;
                 hot = null;
                bankId = null;
                 break;
             case ClientConstant.CARD_TYPE_HOT_CARD:
                 keyEnum=CustomizeBuriedKeyEnum.CARD_MORE_HOT_CARD_DETAIL;
                 topicId = null;
                 bankId = null;
                 // Hot cards are requested with hot = 1 and with no bank or topic filter.
                 hot = 1;
                 break;
         }
        tv_back.setOnClickListener(this);
        tv_reload.setOnClickListener(this);
        lv_card_list.setAdapter(cardInfoAdapter);
        lv_card_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // The card id and URL go into the tracking event under the key chosen in
                 // initView.
                 final CardInfoAdapter.CardInfo cardInfo = cardInfoAdapter.getItem(position);
                //自定义埋点事件---卡片
                CustomizeBuriedCollectionUtils.saveBuriedInfo(keyEnum,cardInfo.getId().toString(),cardInfo.getCardUrl());

             // With no stored token the user is sent to login and the card is not opened. With a
             // token, the token is first checked with the server before the card opens.
             if (Strings.isNullOrEmpty(WebServiceManage.self().getToken())){
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
             }else {
                 showLoading();
                 WebServiceManage.self()
                         .getLoginInterface()
                         .checkAccessToken()
                         .setCallback(new WBaseCallBack<BooleanResponse>() {
                             @Override
                             public void callback(boolean success, boolean tokenFlag, Integer errorCode, String errorMessage, BooleanResponse response) {
                                 // When checkErrorCode returns false, the loader is hidden and
                                 // nothing opens.
                                 if (!checkErrorCode(tokenFlag, errorCode, errorMessage)) {
                                     hideLoading();
                                     return;
                                 }
                                 // The card page opens only when the check succeeds and the data
                                 // is Boolean.TRUE. False or null data just hides the loader.
                                 if (success&&response!=null&&Boolean.TRUE.equals(response.getData())){
                                     Log.e(TAG, "cardInfo: " + cardInfo);
                                     Intent intent = new Intent(mContext, HtmlActivity.class);
                                     // HtmlActivity receives the card URL under the MARK_URL key.
                                     intent.putExtra("MARK_URL",cardInfo.getCardUrl());
                                     startActivity(intent);
                                 }
                                 hideLoading();
                             }
                         });
             }

            }
        });
        //下拉刷新

        refreshLayout = findViewFromContent(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // A pull within 5000 ms of the last finished request makes no new request; it ends
                // the spinner as a success after a 2000 ms delay. Example: if a request finished
                // at t = 10000 ms, a pull at 13000 is skipped and a pull at 16000 reloads.
                if(lastRefreshTime != 0 && System.currentTimeMillis()-lastRefreshTime<5000){
                    refreshlayout.finishRefresh(2000,true);
                    Log.e(TAG, "onRefresh: 刷新频繁");
                }else {
                    Log.e(TAG, "onRefresh: 刷新加载");
                    refreshLoadData(new FinishRequestListener() {
                        @Override
                        public void finishRequestSuccess() {
                            // The timestamp is taken when the result arrives, not when the request
                            // starts, so the 5000 ms window counts from completion.
                            lastRefreshTime = System.currentTimeMillis();
                            refreshlayout.finishRefresh(true);
                        }
                        @Override
                        public void finishRequestFail() {
                            lastRefreshTime = System.currentTimeMillis();
                            refreshlayout.finishRefresh(false);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void loadData() {
         // The listener is null because the first load has no refresh spinner to finish; the
         // reload button does the same.
         refreshLoadData(null);
    }

    @Override
    public void onClick(View v) {
         switch (v.getId()){
             case R.id.tv_back:
                 finish();
                 break;
             case R.id.tv_reload:
                 refreshLoadData(null);
                 break;
         }

    }
    /**
     * This requests cards with the filters set in initView. On success it shows either the list or
     * the empty panel and rebuilds the adapter; on failure the error panel replaces the list.
     * finishRequestListener may be null and is called only when given.
     */
    private void  refreshLoadData(final FinishRequestListener finishRequestListener){
        showLoading();
        WebServiceManage.self()
                    .getBankCardInterface()
                    .getCards(50,1,hot, bankId,topicId)
                    .setCallback(new WBaseCallBack<CardsResponse>() {
                        @Override
                        public void callback(boolean success, boolean tokenFlag, Integer errorCode, String errorMessage, CardsResponse response) {
                            // When checkErrorCode returns false, the method returns before any
                            // view change or listener call.
                            if (!checkErrorCode(tokenFlag, errorCode, errorMessage)) {
                                hideLoading();
                                return;
                            }
                            if (success&&response!=null) {
                                lv_card_list.setVisibility(View.VISIBLE);
                                ll_net_error.setVisibility(View.GONE);
                                CardInfo   data = response.getData();
                                // When data or its list is null, the current adapter entries are
                                // kept, but the listener is still told the request succeeded.
                                if (data!=null) {
                                    final List<CardInfo.Card> list = data.getList();
                                    if (list!=null) {
                                        // The adapter and visibility changes in this block are
                                        // posted with runOnUiThread. The listener below is called
                                        // without waiting for this block to run.
                                        BankCardListActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // An empty list shows the no-card panel instead of
                                                // the list. The adapter is still cleared, so no old
                                                // cards remain.
                                                if (list.size()==0){
                                                    lv_card_list.setVisibility(View.GONE);
                                                    ll_no_card_info.setVisibility(View.VISIBLE);
                                                }else {
                                                    lv_card_list.setVisibility(View.VISIBLE);
                                                    ll_no_card_info.setVisibility(View.GONE);
                                                }
                                                cardInfoAdapter.clear();
                                                for (CardInfo.Card card : list) {
                                                    List<String> propertyInfoList = new ArrayList<>();
                                                    List<String> sparkleInfoList = new ArrayList<>();

                                                    List<String> card_property_list = card.getCard_property_list();
                                                    List<String> sparkle_list = card.getSparkle_list();

                                                    // The property and highlight lists are copied into
                                                    // new ArrayLists, so a null list from the server
                                                    // becomes an empty one in the adapter item.
                                                    if (card_property_list != null && card_property_list.size() > 0) {
                                                        for (String s : card_property_list) {
                                                            propertyInfoList.add(s);
                                                        }
                                                    }
                                                    if (sparkle_list != null && sparkle_list.size() > 0) {
                                                        for (String s : sparkle_list) {
                                                            sparkleInfoList.add(s);
                                                        }
                                                    }
                                                    cardInfoAdapter.addItem(new CardInfoAdapter.CardInfo(card.getId(),card.getImg_url(), card.getName(),card.getApply_url(),card.getApply_num_str(), propertyInfoList,sparkleInfoList));
                                                }
                                                cardInfoAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                                if (finishRequestListener != null) {
                                    finishRequestListener.finishRequestSuccess();
                                }
                            } else {
                                if (finishRequestListener != null) {
                                    finishRequestListener.finishRequestFail();
                                }
                                // Any failure, including a null response, hides the list and shows
                                // the error panel, whose reload button calls this method again.
                                lv_card_list.setVisibility(View.GONE);
                                ll_net_error.setVisibility(View.VISIBLE);
                            }
                            hideLoading();
                        }
                    });
    }
    /**
     * This lets pull-to-refresh learn when a request has ended, so it can stop its spinner and
     * record the finish time.
     */
    private interface FinishRequestListener {
        void finishRequestSuccess();
        void finishRequestFail();
    }
}
