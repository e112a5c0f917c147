/*
 * Shows a card application screen with three server-fed sections: hot cards in a list, topics in a
 * grid, and supported banks in a grid with an expand toggle. init builds the adapters and empty
 * lists, and initView wires the views and click handlers. The initial load, the reload button and
 * pull refresh all call refreshLoadData, which fetches one gathered response, stores its three
 * lists in fields and has loadView rebuild the adapters. The bank toggle in onClick rebuilds the
 * bank grid from the stored list, and direct URL clicks pass through checkLogin before a web page
 * opens.
 */
package com.velvalin.hzphcard.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.activity.BankCardListActivity;
import com.velvalin.hzphcard.activity.HtmlActivity;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.adapter.HotCardInfoAdapter;
import com.velvalin.hzphcard.adapter.SupportedBankAdapter;
import com.velvalin.hzphcard.adapter.TopicAdapter;
import com.velvalin.hzphcard.common.BaseFragment;
import com.velvalin.hzphcard.common.enum_model.KeyEnum;
import com.velvalin.hzphcard.common.util.BuriedInfoCollectionUtils;
import com.velvalin.hzphcard.common.view.BaseGridView;
import com.velvalin.hzphcard.common.view.BaseListView;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.BankCardGatherInfo;
import com.velvalin.webservice.response.BankCardGatherInfoResponse;
import com.velvalin.webservice.response.BooleanResponse;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Collections;
import java.util.List;

public class RegistrationCardFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "RegistrationCardFragmen";
    private BaseListView lv_hot_card;
    private BaseGridView gv_topic, gv_bank_list;
    private HotCardInfoAdapter hotCardInfoAdapter;
    private TopicAdapter topicAdapter;
    private SupportedBankAdapter supportedBankAdapter;
    private TextView tv_more, tv_more_hot_card, tv_reload;
    private ImageView iv_arrow;
    /**
     * True while the bank grid shows every bank. loadView resets it to false whenever it shows the
     * collapsed first six, and onClick flips it on each toggle.
     */
    private boolean expansion = false;
    private LinearLayout ll_show_more;
    /**
     * These three lists hold the last server response. init and refreshLoadData only ever assign
     * non-null lists, so loadView and onClick iterate them without null checks.
     */
    private List<BankCardGatherInfo.Hotcard> hotcards;
    private List<BankCardGatherInfo.Bank> banks;
    private List<BankCardGatherInfo.Topic> topics;
    private RelativeLayout rl_card_content;
    private LinearLayout ll_net_error;
    /**
     * Time in milliseconds when the last pull refresh finished, whether it succeeded or failed;
     * zero means none has finished yet. Loads from loadData or the reload button never set it.
     */
    private long lastRefreshTime = 0;
    private RefreshLayout refreshLayout;

    @Override
    protected void init() {
        // The adapters are created here, before initView attaches them to their views, and the
        // lists start empty so they are never null.
        supportedBankAdapter = new SupportedBankAdapter(mContext);
        hotCardInfoAdapter = new HotCardInfoAdapter(mContext);
        topicAdapter = new TopicAdapter(mContext);
        hotcards = Collections.emptyList();
        banks = Collections.emptyList();
        topics = Collections.emptyList();
    }

    @Override
    protected int getContentRes() {
        return R.layout.fragment_registration_card;
    }

    @Override
    protected void initView() {
        rl_card_content = (RelativeLayout) findView(R.id.rl_card_content);
        ll_net_error = (LinearLayout) findView(R.id.ll_net_error);
        tv_reload = (TextView) findView(R.id.tv_reload);

        lv_hot_card = (BaseListView) findView(R.id.lv_hot_card);
        gv_topic = (BaseGridView) findView(R.id.gv_topic);
        tv_more = (TextView) findView(R.id.tv_more);
        iv_arrow = (ImageView) findView(R.id.iv_arrow);
        tv_more_hot_card = (TextView) findView(R.id.tv_more_hot_card);
        ll_show_more = (LinearLayout) findView(R.id.ll_show_more);
        gv_bank_list = (BaseGridView) findView(R.id.gv_bank_list);
        gv_bank_list.setFocusable(false);
        gv_bank_list.setAdapter(supportedBankAdapter);
        gv_topic.setAdapter(topicAdapter);
        gv_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is ignored. The click is recorded under the CARD_TOPIC key value
                // with the topic id appended, and the list screen opens in mode 2, filtered by
                // that topic id.
                TopicAdapter.Topic item = topicAdapter.getItem(position);
                if (item != null) {
                    BuriedInfoCollectionUtils.saveBuriedInfo(mContext, KeyEnum.CARD_TOPIC.getValue() + item
                            .getId());
                    Intent intent = new Intent(mContext, BankCardListActivity.class);
                    intent.putExtra("MARK_TITLE", item.getName());
                    intent.putExtra("MARK_CARD_TYPE", 2);
                    intent.putExtra("MARK_TOPIC_ID", item.getId());
                    startActivity(intent);
                }
            }
        });
        lv_hot_card.setAdapter(hotCardInfoAdapter);
        lv_hot_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HotCardInfoAdapter.CardInfo item = hotCardInfoAdapter.getItem(position);
                if (item != null) {
                    // Every hot card click goes through checkLogin with the card's URL. Only the
                    // first three positions record their own TOP1 to TOP3 key; later positions
                    // record nothing.
                    checkLogin(item.getCardUrl(), "办卡页面");
                    switch (position) {
                        case 0:
                            BuriedInfoCollectionUtils.saveBuriedInfo(mContext, KeyEnum.CARD_HOT_TOP1);
                            break;
                        case 1:
                            BuriedInfoCollectionUtils.saveBuriedInfo(mContext, KeyEnum.CARD_HOT_TOP2);
                            break;
                        case 2:
                            BuriedInfoCollectionUtils.saveBuriedInfo(mContext, KeyEnum.CARD_HOT_TOP3);
                            break;
                    }
                }
            }
        });
        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Throttle: a pull within 5000 ms of the last finished refresh ends after a 2000
                // ms delay as a success, without reloading. Example: a refresh that finished at
                // 10000 and a pull at 13000 give 3000, so the pull is throttled; a pull at 16000
                // gives 6000 and reloads. The first pull always reloads because lastRefreshTime is
                // zero.
                if (lastRefreshTime != 0 && (System.currentTimeMillis() - lastRefreshTime) < 5000) {
                    refreshlayout.finishRefresh(2000, true);
                    Log.e(TAG, "onRefresh: 刷新频繁");
                } else {
                    Log.e(TAG, "onRefresh: 刷新加载");
                    refreshLoadData(new FinishRequestListener() {
                        @Override
                        public void finishRequestSuccess() {
                            // Both outcomes stamp the time, so a failed refresh also starts the
                            // 5000 ms throttle window.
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
        tv_reload.setOnClickListener(this);
        ll_show_more.setOnClickListener(this);
        tv_more_hot_card.setOnClickListener(this);
        gv_bank_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(TAG, "position：" + position);
                SupportedBankAdapter.SupportedBank item = supportedBankAdapter.getItem(position);
                Log.e(TAG, "onItemClick: " + item.toString());
                // Id -1 marks the padding cell added to keep the bank count even, so clicks on it
                // do nothing.
                if (item.getId() == -1) {
                    return;
                }
                BuriedInfoCollectionUtils.saveBuriedInfo(mContext, KeyEnum.CARD_HOT_BANK.getValue() + item.getId());
                // Status 1 means the bank has its own application URL, which opens as a web page
                // after the token check, with the bank name as the title. Any other status opens
                // the list screen in mode 1, filtered by bank id.
                if (item.getCollect_apply_url_status() == 1) {
                    checkLogin(item.getCollect_apply_url(), item.getBank());
                } else {
                    Intent intent = new Intent(mContext, BankCardListActivity.class);
                    intent.putExtra("MARK_TITLE", item.getBank());
                    intent.putExtra("MARK_CARD_TYPE", 1);
                    intent.putExtra("MARK_BANK_ID", item.getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The initial load passes no listener, so it neither ends a pull refresh nor sets
        // lastRefreshTime.
        refreshLoadData(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only tv_reload, ll_show_more and tv_more_hot_card register this listener; the bank
        // toggle is handled in the else branch.
        if (id != R.id.ll_show_more) {
            if (id == R.id.tv_more_hot_card) {
                BuriedInfoCollectionUtils.saveBuriedInfo(mContext, KeyEnum.CARD_HOT_MORE);
                Intent intent = new Intent(mContext, BankCardListActivity.class);
                intent.putExtra("MARK_TITLE", getString(R.string.hot_card));
                // Mode 3 opens the full hot card list and passes no id extra.
                intent.putExtra("MARK_CARD_TYPE", 3);
                startActivity(intent);
            } else if (id == R.id.tv_reload) {
                // The reload button refetches the same way as the initial load, without the
                // refresh throttle.
                refreshLoadData(null);
            }
        } else {
            // The toggle rebuilds the bank grid from the stored banks list rather than refetching,
            // so it shows the last successful response.
            supportedBankAdapter.clear();
            if (!expansion) {
                String name;
                // Expanded cells use name_short when it is non-empty and fall back to name; the
                // collapsed cells and loadView always use name.
                for (BankCardGatherInfo.Bank bank : banks) {
                    if (Strings.isNullOrEmpty(bank.getName_short())) {
                        name = bank.getName();
                    } else {
                        name = bank.getName_short();
                    }
                    supportedBankAdapter.addItem(new SupportedBankAdapter.SupportedBank(bank.getId(), bank.getLogo_url
                            (), name, bank.getDescription(), bank.getCollect_apply_url_status(), bank
                            .getCollect_apply_url()));
                }
                // An odd count gets a placeholder with id -1 to keep the cell count even. With 9
                // banks the grid holds 10 cells, and the tenth ignores clicks.
                if (banks.size() % 2 != 0) {
                    supportedBankAdapter.addItem(new SupportedBankAdapter.SupportedBank(-1));
                }
                supportedBankAdapter.notifyDataSetChanged();
                tv_more.setText(getString(R.string.collapse_more));
                iv_arrow.setImageResource(R.mipmap.icon_top_arrow);
                expansion = true;
            } else {
                // Collapsing reads banks 0 to 5, so it needs at least six banks; loadView shows
                // the toggle only when there are more than six.
                for (int i = 0; i < 6; i++) {
                    BankCardGatherInfo.Bank bank = banks.get(i);
                    supportedBankAdapter.addItem(new SupportedBankAdapter.SupportedBank(bank.getId(), bank.getLogo_url(),
                            bank.getName(), bank.getDescription(), bank.getCollect_apply_url_status(), bank
                            .getCollect_apply_url()));
                }
                supportedBankAdapter.notifyDataSetChanged();
                tv_more.setText(getString(R.string.unfold_more));
                iv_arrow.setImageResource(R.mipmap.icon_bottom_arrow);
                expansion = false;
            }
        }
    }

    private void refreshLoadData(FinishRequestListener finishRequestListener) {
        // loadView adds banks without clearing the bank adapter, so this clear keeps a reload from
        // appending a second copy of the banks. The hot card and topic adapters are cleared inside
        // loadView instead.
        supportedBankAdapter.clear();
        showLoading();
        WebServiceManage.self().getBankCardInterface().getBankCardGatherInfo().setCallback(new WBaseCallBack
                <BankCardGatherInfoResponse>() {
            @Override
            public void callback(boolean isSuccess, boolean reLogin, Integer statusCode, String errMsg,
                                 BankCardGatherInfoResponse response) {
                // When checkErrorCode rejects the result, the loading indicator is hidden and a
                // pull refresh ends as failed; the error panel is not touched.
                if (!checkErrorCode(reLogin, statusCode, errMsg)) {
                    if (finishRequestListener != null) {
                        finishRequestListener.finishRequestFail();
                    }
                    hideLoading();
                    return;
                }
                // A success flag alone is not enough: a null response is handled as a failure and
                // shows the error panel.
                if (isSuccess && response != null) {
                    ll_net_error.setVisibility(View.GONE);
                    rl_card_content.setVisibility(View.VISIBLE);
                    BankCardGatherInfo bankCardGatherInfo = response.getData();
                    // A missing data object or any missing list becomes an empty list, which keeps
                    // the fields non-null for loadView and the bank toggle.
                    if (bankCardGatherInfo == null) {
                        hotcards = Collections.emptyList();
                        banks = Collections.emptyList();
                        topics = Collections.emptyList();
                    } else {
                        hotcards = bankCardGatherInfo.getHotcards() != null ? bankCardGatherInfo.getHotcards() :
                                Collections.emptyList();
                        banks = bankCardGatherInfo.getBanks() != null ? bankCardGatherInfo.getBanks() : Collections
                                .emptyList();
                        topics = bankCardGatherInfo.getTopics() != null ? bankCardGatherInfo.getTopics() : Collections
                                .emptyList();
                    }
                    loadView();
                    // The listener is told only after loadView has been called. On each path
                    // through this callback, at most one of the listener's two methods runs.
                    if (finishRequestListener != null) {
                        finishRequestListener.finishRequestSuccess();
                    }
                } else {
                    if (finishRequestListener != null) {
                        finishRequestListener.finishRequestFail();
                    }
                    // The error panel replaces the content, and the stored lists keep their
                    // previous values.
                    ll_net_error.setVisibility(View.VISIBLE);
                    rl_card_content.setVisibility(View.GONE);
                }
                // Both branches of the result check hide loading here; the rejected path above
                // hides it before returning.
                hideLoading();
            }
        });
    }

    private void checkLogin(final String url, final String title) {
        // With no stored token the user is sent to the login screen, and the requested page is not
        // opened afterwards.
        if (Strings.isNullOrEmpty(WebServiceManage.self().getToken())) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
        } else {
            showLoading();
            // With a token present, the server must confirm that it is still valid before the page
            // opens.
            WebServiceManage.self().getLoginInterface().checkAccessToken().setCallback(new WBaseCallBack
                    <BooleanResponse>() {
                @Override
                public void callback(boolean isSuccess, boolean reLogin, Integer statusCode, String errMsg,
                                     BooleanResponse response) {
                    if (!checkErrorCode(reLogin, statusCode, errMsg)) {
                        hideLoading();
                        return;
                    }
                    // Only a data value of Boolean.TRUE opens the page; false or null data shows
                    // the network error tip instead.
                    if (isSuccess && response != null && Boolean.TRUE.equals(response.getData())) {
                        Intent intent = new Intent(mContext, HtmlActivity.class);
                        intent.putExtra("MARK_TITLE", title);
                        intent.putExtra("MARK_URL", url);
                        startActivity(intent);
                    } else {
                        mContext.showTip("网络出错啦，请稍后重试");
                    }
                    hideLoading();
                }
            });
        }
    }

    private void loadView() {
        // The adapter updates run through mContext.runOnUiThread so that they happen on the UI
        // thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hotCardInfoAdapter.clear();
                for (int i = 0; i < hotcards.size(); ++i) {
                    BankCardGatherInfo.Hotcard hotcard = hotcards.get(i);
                    // The last hot card is built with the constructor that takes an extra false
                    // argument, and every other card with the shorter one. With three cards,
                    // indices 0 and 1 use the short form and index 2 the long one.
                    if (hotcards.size() == (i + 1)) {
                        hotCardInfoAdapter.addItem(new HotCardInfoAdapter.CardInfo(hotcard.getId(), hotcard.getImg_url(), hotcard
                                .getName(), hotcard.getApply_url(), hotcard.getApply_num_str(), "立即申请", hotcard.getCard_property_list(), hotcard
                                .getSparkle_list(), false));
                    } else {
                        hotCardInfoAdapter.addItem(new HotCardInfoAdapter.CardInfo(hotcard.getId(), hotcard.getImg_url(), hotcard
                                .getName(), hotcard.getApply_url(), hotcard.getApply_num_str(), "立即申请", hotcard.getCard_property_list(), hotcard
                                .getSparkle_list()));
                    }
                }
                hotCardInfoAdapter.notifyDataSetChanged();

                // More than six banks shows the first six plus the expand toggle. One to six shows
                // all of them with the toggle hidden and an odd count padded; none hides the toggle
                // too. The collapsed view always holds six items, an even count, so it needs no
                // placeholder.
                if (banks.size() > 6) {
                    ll_show_more.setVisibility(View.VISIBLE);
                    // The grid shows the first six again, so the toggle reads collapsed.
                    tv_more.setText(getString(R.string.unfold_more));
                    iv_arrow.setImageResource(R.mipmap.icon_bottom_arrow);
                    expansion = false;
                    // This adds to the bank adapter without clearing it; refreshLoadData clears
                    // the adapter before each request.
                    for (int i = 0; i < 6; i++) {
                        BankCardGatherInfo.Bank bank = banks.get(i);
                        supportedBankAdapter.addItem(new SupportedBankAdapter.SupportedBank(bank.getId(), bank
                                .getLogo_url(), bank.getName(), bank.getDescription(), bank
                                .getCollect_apply_url_status(), bank.getCollect_apply_url()));
                    }
                } else if (banks.size() > 0) {
                    ll_show_more.setVisibility(View.GONE);
                    for (BankCardGatherInfo.Bank bank : banks) {
                        supportedBankAdapter.addItem(new SupportedBankAdapter.SupportedBank(bank.getId(), bank
                                .getLogo_url(), bank.getName(), bank.getDescription(), bank.getCollect_apply_url_status(),
                                bank.getCollect_apply_url()));
                    }
                    // With one to six banks an odd count is padded: 5 banks become 6 cells, the
                    // last with id -1.
                    if (banks.size() % 2 != 0) {
                        supportedBankAdapter.addItem(new SupportedBankAdapter.SupportedBank(-1));
                    }
                } else {
                    ll_show_more.setVisibility(View.GONE);
                }
                supportedBankAdapter.notifyDataSetChanged();

                // Topics are cleared and rebuilt in full on every load, so an empty list leaves
                // the grid empty.
                topicAdapter.clear();
                if (topics.size() >= 0) {
                    for (BankCardGatherInfo.Topic topic : topics) {
                        topicAdapter.addItem(new TopicAdapter.Topic(topic.getId(), topic.getName(), topic
                                .getImg_url()));
                    }
                    topicAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Lets a pull refresh learn how its request ended. When a listener is given, refreshLoadData
     * calls exactly one of its methods for each completed request.
     */
    private interface FinishRequestListener {
        void finishRequestSuccess();

        void finishRequestFail();
    }
}
