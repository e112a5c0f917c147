/*
 * Builds a card screen with three sections, hot cards, supported banks and topics, and fills their
 * adapters from one BankCardGatherInfo. Taps open a web page, the login screen or
 * BankCardListActivity. Every load goes through refreshLoadData, which first asks EnabledParamUtil
 * for the feature flag. When ClientConstant.enabled is set, it parses the JSON held in
 * ClientConstant.maskInfo; otherwise it requests getBankCardGatherInfo from the web service.
 * setLists then replaces the hotcards, banks and topics fields, and loadView rebuilds the adapters
 * from them on the UI thread. The expansion flag and the ll_show_more handler read the same banks
 * list to switch between its first six entries and all of them.
 */
package com.velvalin.hzphcard.activity;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.acommon.util.CommonUtil;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.adapter.HotCardInfoAdapter;
import com.velvalin.hzphcard.adapter.SupportedBankAdapter;
import com.velvalin.hzphcard.adapter.TopicAdapter;
import com.velvalin.hzphcard.common.BaseActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.enum_model.CustomizeBuriedKeyEnum;
import com.velvalin.hzphcard.common.util.CustomizeBuriedCollectionUtils;
import com.velvalin.hzphcard.common.util.EnabledParamUtil;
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

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description : 信用卡
 */
public class RegistrationCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The tag is exactly 23 characters, the length limit that Log.isLoggable enforced on older
     * Android versions.
     */
    private static final String TAG = "RegistrationCardActivit";
    /**
     * Arrow and label of the bank toggle; loadView and the ll_show_more handler always change both
     * together so they match the expansion flag.
     */
    @ViewInject(R.id.iv_arrow)
    private ImageView iv_arrow;
    @ViewInject(R.id.tv_more)
    private TextView tv_more;
    //热卡
    @ViewInject(R.id.lv_hot_card)
    private BaseListView lv_hot_card;
    //热卡适配器
    private HotCardInfoAdapter hotCardInfoAdapter;
    //银行
    @ViewInject(R.id.gv_bank_list)
    private BaseGridView gv_bank_list;
    //银行适配器
    private SupportedBankAdapter supportedBankAdapter;
    //主题
    @ViewInject(R.id.gv_topic)
    private BaseGridView gv_topic;
    //主题适配器
    private TopicAdapter topicAdapter;

    //刷新组件
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;

    /**
     * Section headings whose texts refreshLoadData swaps according to the flag, for example hot
     * card versus limited offer.
     */
    @ViewInject(R.id.tv_hot_card)
    private TextView tv_hot_card;
    @ViewInject(R.id.tv_hot_bank)
    private TextView tv_hot_bank;
    @ViewInject(R.id.tv_hot_topic)
    private TextView tv_hot_topic;
    @ViewInject(R.id.tv_more_hot_card)
    private TextView tv_more_hot_card;
    //获取到的数据
    private List<BankCardGatherInfo.Hotcard> hotcards;
    /**
     * Read again by the ll_show_more handler on each tap, so it must hold the list from the last
     * load; setLists replaces it and never leaves it null.
     */
    private List<BankCardGatherInfo.Bank> banks;
    private List<BankCardGatherInfo.Topic> topics;
    //银行卡展开
    private boolean expansion = false;
    //加载提示
    @ViewInject(R.id.ll_net_error)
    private LinearLayout ll_net_error;
    @ViewInject(R.id.tv_reload)
    private TextView tv_reload;
    /**
     * Hidden while ll_net_error is shown after a failed network request, and made visible again
     * after a successful one.
     */
    @ViewInject(R.id.rl_card_content)
    private RelativeLayout rl_card_content;
    /**
     * loadView makes this visible only when there are more than six banks; tapping it switches the
     * bank grid between six entries and all of them.
     */
    @ViewInject(R.id.ll_show_more)
    private LinearLayout ll_show_more;
    //刷新加载最后的时间
    private long lastRefreshTime = 0L;

    @Override
    protected void init() {
        setContent(R.layout.activity_registration_card);
        // The three adapters are created once and reused; each load clears and refills them
        // instead of replacing them, so the views bound in initView keep the same adapter objects.
        supportedBankAdapter = new SupportedBankAdapter(mContext);
        hotCardInfoAdapter = new HotCardInfoAdapter(mContext);
        topicAdapter = new TopicAdapter(mContext);
        // Empty lists keep the fields non-null before the first load finishes, matching what
        // setLists guarantees after each load.
        hotcards = Collections.emptyList();
        banks = Collections.emptyList();
        topics = Collections.emptyList();
    }

    @Override
    protected void initView() {
        x.view().inject(this);
        //获取是否开通超市功能
        EnabledParamUtil.getEnabledParam(mContext, new EnabledParamUtil.EnabledParamInterface() {
            @Override
            public void success() {
                //开通超市功能显示『热门好货』,否则显示为『办卡』
                if (ClientConstant.enabled) {
                    setTitle(getString(R.string.hot_goods));
                } else {
                    setTitle("办卡");
                }
            }

            @Override
            public void fail() {
                // If the flag cannot be fetched, the title falls back to the same hot goods text
                // used when the flag is on.
                setTitle(getString(R.string.hot_goods));
            }
        });
        gv_bank_list.setFocusable(false);
        gv_bank_list.setAdapter(supportedBankAdapter);
        gv_topic.setAdapter(topicAdapter);
        gv_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is ignored. With the flag on, the topic's collect_apply_url opens in
                // HtmlActivity with no login check; otherwise a buried event is saved and
                // BankCardListActivity lists the cards of that topic id.
                TopicAdapter.Topic topic = topicAdapter.getItem(position);
                if(topic != null){
                    if (ClientConstant.enabled) {

                        Intent intent = new Intent(mContext, HtmlActivity.class);
                        intent.putExtra("MARK_URL",topic.getCollect_apply_url());
                        startActivity(intent);
                    }else{
                        CustomizeBuriedCollectionUtils.
                                saveBuriedInfo(CustomizeBuriedKeyEnum.CARD_TOPIC,topic.getId().toString());
                        Intent intent = new Intent(mContext, BankCardListActivity.class);
                        intent.putExtra("MARK_TITLE",topic.getName());
                        intent.putExtra("MARK_CARD_TYPE",ClientConstant.CARD_TYPE_TOPIC);
                        intent.putExtra("MARK_TOPIC_ID",topic.getId());
                        startActivity(intent);
                    }

                }
            }
        });
        lv_hot_card.setAdapter(hotCardInfoAdapter);
        lv_hot_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A hot card tap records the card id and URL, then goes through checkLogin with an
                // empty title, so the page opens only after the stored token is confirmed by the
                // server.
                HotCardInfoAdapter.CardInfo info = hotCardInfoAdapter.getItem(position);
                if(info != null){
                    CustomizeBuriedCollectionUtils.
                            saveBuriedInfo(CustomizeBuriedKeyEnum.CARD_HOT_TOP_CARD,info.getId().toString(),info.getCardUrl());
                    checkLogin(info.getCardUrl(),"");
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                //刷新加载控制,如果在5秒内点击多次只刷新一次
                if (lastRefreshTime != 0L && System.currentTimeMillis() - lastRefreshTime < 5000L) {
                    // A pull within 5000 ms of the last finished request makes no call, and the
                    // header closes after 2000 ms as succeeded. A pull 3 s after the last finish
                    // is skipped; one 6 s after loads. lastRefreshTime of 0 means no request has
                    // finished yet, so the first pull always loads.
                    refreshlayout.finishRefresh(2000, true);
                    Log.e(TAG, "onRefresh: 刷新频繁");
                } else {
                    Log.e(TAG, "onRefresh: 刷新加载");
                    refreshLoadData(new FinishRequestListener() {
                        @Override
                        public void finishRequestSuccess() {
                            // The timestamp is taken when the request ends, whether it succeeded
                            // or failed, so the 5-second window counts from the end of the last
                            // request and not from the pull.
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
                // Padding cells built with id -1 are ignored. A collect_apply_url_status of 1
                // sends the bank's collect_apply_url through checkLogin. Any other value opens
                // BankCardListActivity filtered by the bank id and titled with the bank name.
                SupportedBankAdapter.SupportedBank supportedBank = supportedBankAdapter.getItem(position);
                Log.e(TAG, "onItemClick: " + supportedBank.toString());
                if (supportedBank.getId() == -1) {//填充项不点击
                    return;
                }
                if (supportedBank.getCollect_apply_url_status() == 1) {
                    CustomizeBuriedCollectionUtils.
                            saveBuriedInfo(CustomizeBuriedKeyEnum.CARD_BANK,supportedBank.getId().toString(),
                                    supportedBank.getCollect_apply_url());
                    checkLogin(supportedBank.getCollect_apply_url(),"");
                }else{
                    CustomizeBuriedCollectionUtils.
                            saveBuriedInfo(CustomizeBuriedKeyEnum.CARD_BANK,supportedBank.getId().toString());
                    Intent intent = new Intent(mContext, BankCardListActivity.class);
                    intent.putExtra("MARK_TITLE",supportedBank.getBank());
                    intent.putExtra("MARK_CARD_TYPE",ClientConstant.CARD_TYPE_BANK);
                    intent.putExtra("MARK_BANK_ID",supportedBank.getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The first load passes no listener because no pull refresh is waiting; refreshLoadData
        // checks for null before each listener call.
        refreshLoadData(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //加载失败时重新加载
            case R.id.tv_reload:
                // A reload from the error view behaves like the first load, with no refresh header
                // to close.
                refreshLoadData(null);
                break;
            //点击展开和收缩银行卡
            case R.id.ll_show_more:
                // The grid is rebuilt from banks on each tap instead of adding or removing items.
                // Expanding shows every bank, using getName_short when it is non-empty, and pads
                // an odd count with one -1 item: 7 banks give 8 cells.
                supportedBankAdapter.clear();
                if (!expansion) {//未展开的时候
                    for (BankCardGatherInfo.Bank bank : banks) {
                        String bankName = Strings.isNullOrEmpty(bank.getName_short()) ? bank.getName() : bank.getName_short();
                        supportedBankAdapter.addItem(new SupportedBankAdapter.SupportedBank(bank.getId(), bank.getLogo_url(),
                                bankName, bank.getDescription(), bank.getCollect_apply_url_status(),
                                bank.getCollect_apply_url()));
                    }
                    //如果是展开的是奇数，则填充添加一个空的银行卡保证显示的图标对齐
                    if (banks.size() % 2 != 0) {
                        supportedBankAdapter.addItem(new SupportedBankAdapter.SupportedBank(-1));
                    }
                    supportedBankAdapter.notifyDataSetChanged();
                    tv_more.setText(getString(R.string.collapse_more));
                    iv_arrow.setImageResource(R.mipmap.icon_top_arrow);
                    expansion = true;
                } else {//已展开的时候
                    // Precondition: banks holds at least six entries. loadView sets the toggle
                    // visible only in that case. Collapsing uses full names and no padding, since
                    // six cells are already even.
                    for (int i = 0; i < 6; i++) {
                        BankCardGatherInfo.Bank bank = banks.get(i);
                        supportedBankAdapter.addItem(new SupportedBankAdapter.SupportedBank(bank.getId(), bank.getLogo_url(),
                                bank.getName(), bank.getDescription(),
                                bank.getCollect_apply_url_status(), bank.getCollect_apply_url()));
                    }
                    supportedBankAdapter.notifyDataSetChanged();
                    // Html.fromHtml with the u tag underlines the label, the same way loadView
                    // sets it.
                    tv_more.setText(Html.fromHtml("<u>" + getString(R.string.unfold_more) + "</u>"));
                    iv_arrow.setImageResource(R.mipmap.icon_bottom_arrow);
                    expansion = false;
                }
                break;
            //跳转到热门卡片列表
            case R.id.tv_more_hot_card:
                // With the flag on, this activity finishes and selectShop is called on the main
                // activity held by the application object. Otherwise the click is recorded and the
                // hot card list opens.
                if (ClientConstant.enabled) {
                    finish();
                    getApplicationEx().getMainActicity().selectShop();
                }else{
                    CustomizeBuriedCollectionUtils.
                            saveBuriedInfo(CustomizeBuriedKeyEnum.CARD_MORE_HOT_CARD);
                    Intent intent = new Intent(mContext, BankCardListActivity.class);
                    intent.putExtra("MARK_TITLE",getString(R.string.hot_card));
                    intent.putExtra("MARK_CARD_TYPE",ClientConstant.CARD_TYPE_HOT_CARD);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重载加载数据
     */
    private void refreshLoadData(final FinishRequestListener finishRequestListener){
        //获取是否开通超市功能
        EnabledParamUtil.getEnabledParam(mContext, new EnabledParamUtil.EnabledParamInterface() {
            @Override
            public void success() {
                // The bank adapter is cleared here for both branches, because loadView only adds
                // bank items; loadView clears the hot card and topic adapters itself.
                ll_net_error.setVisibility(View.GONE);
                supportedBankAdapter.clear();
                showLoading();
                if (ClientConstant.enabled) {
                    tv_more_hot_card.setText(Html.fromHtml("<u>"+getString(R.string.more_preferential)+"</u>"));
                    tv_hot_card.setText(getString(R.string.limited_offer));
                    tv_hot_bank.setText(getString(R.string.go_shopping));
                    tv_hot_topic.setText(getString(R.string.featured_brand));
                    //开通超市功能时从maskInfo中解析数据
                    String card_gather_info = ClientConstant.maskInfo.getCard_gather_info();
                    // This branch finishes synchronously: the labels switch to the offer texts,
                    // the parsed lists are shown, and the listener reports success without any
                    // network call.
                    BankCardGatherInfo bankCardGatherInfo = CommonUtil.getGson()
                            .fromJson(card_gather_info, BankCardGatherInfo.class);
                    // Missing JSON or lists become empty lists, as in the network branch.
                    setLists(bankCardGatherInfo);
                    loadView();
                    if (finishRequestListener != null) {
                        finishRequestListener.finishRequestSuccess();
                    }
                    // The loading indicator is shown and hidden within this same call, since
                    // nothing here waits on the network.
                    hideLoading();
                    return;
                }
                tv_more_hot_card.setText(Html.fromHtml("<u>"+getString(R.string.more_hot_card)+"</u>"));
                tv_hot_card.setText(getString(R.string.hot_card));
                tv_hot_bank.setText(getString(R.string.hot_bank));
                tv_hot_topic.setText(getString(R.string.hot_topic));
                // The callback has three outcomes: an error code rejected by checkErrorCode, a
                // success with a response, or any other result, which shows the error view and
                // hides the content.
                WebServiceManage.self()
                        .getBankCardInterface()
                        .getBankCardGatherInfo()
                        .setCallback(new WBaseCallBack<BankCardGatherInfoResponse>() {
                            @Override
                            public void callback(boolean success, boolean reLogin, Integer code, String msg,
                                                 BankCardGatherInfoResponse response) {
                                // On an invalid code the loading indicator is hidden and a pull
                                // refresh ends as failed; the lists and views are left as they
                                // were.
                                if (!checkErrorCode(reLogin, code, msg)) {
                                    if (finishRequestListener != null) {
                                        finishRequestListener.finishRequestFail();
                                    }
                                    hideLoading();
                                    return;
                                }
                                // Only a success with a non-null response replaces the lists;
                                // getData may still be null, and setLists then empties all three.
                                if (success && response != null) {
                                    ll_net_error.setVisibility(View.GONE);
                                    rl_card_content.setVisibility(View.VISIBLE);
                                    setLists(response.getData());
                                    loadView();
                                    if (finishRequestListener != null) {
                                        finishRequestListener.finishRequestSuccess();
                                    }
                                } else {
                                    if (finishRequestListener != null) {
                                        finishRequestListener.finishRequestFail();
                                    }
                                    ll_net_error.setVisibility(View.VISIBLE);
                                    rl_card_content.setVisibility(View.GONE);
                                }
                                // Every path of this callback ends with hideLoading, which pairs
                                // with the showLoading call above.
                                hideLoading();
                            }
                        });
            }

            @Override
            public void fail() {
                // If the feature flag cannot be fetched, the error view is shown and a pull
                // refresh ends as failed.
                ll_net_error.setVisibility(View.VISIBLE);
                // showLoading has not run on this path, so nothing is hidden, and rl_card_content
                // keeps its current visibility.
                if (finishRequestListener != null) {
                    finishRequestListener.finishRequestFail();
                }
            }
        });
    }

    /**
     * 请求网络成功或者失败的监听
     */
    private interface FinishRequestListener {
        //网络请求成功
        void finishRequestSuccess();
        //网络请求失败
        void finishRequestFail();
    }

    /**
     * 检查用户登录,并启动到对应的WebView显示
     * @param url       web页面地址
     * @param title     web页面标题
     */
    private void checkLogin (final String url, final String title) {
        //如果token为空，说明未登录或者登录已过期
        if (Strings.isNullOrEmpty(WebServiceManage.self().getToken())) {
            // With no token, the login screen opens and the url is not passed on.
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
        } else {
            //如果token不为空,需要调用后台接口验证token是否已过期
            showLoading();
            // A non-empty token is checked with the server. The page opens only when the response
            // data is Boolean.TRUE; false, null data or an unsuccessful call shows a retry tip
            // instead.
            WebServiceManage.self()
                    .getLoginInterface()
                    .checkAccessToken()
                    .setCallback(new WBaseCallBack<BooleanResponse>() {
                        @Override
                        public void callback(boolean success, boolean reLogin, Integer code,
                                             String msg, BooleanResponse response) {
                            // A rejected error code only hides the loading indicator; no page and
                            // no tip is shown.
                            if (!checkErrorCode(reLogin, code, msg)) {
                                hideLoading();
                                return;
                            }
                            // Boolean.TRUE.equals keeps a null data value from throwing on
                            // unboxing and treats it as not valid.
                            if (success && response != null && Boolean.TRUE.equals(response.getData())) {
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

    /**
     * Null data resets the lists to empty, and null lists are replaced with empty ones, so
     * loadView can call size() and iterate without null checks.
     */
    private void setLists(BankCardGatherInfo bankCardGatherInfo) {
        if (bankCardGatherInfo == null) {
            hotcards = Collections.emptyList();
            banks = Collections.emptyList();
            topics = Collections.emptyList();
        } else {
            // The explicit type argument keeps the conditional typed as a list of Hotcard; before
            // Java 8 the inference would not take the target type and the assignment would fail to
            // compile.
            hotcards = bankCardGatherInfo.getHotcards() == null
                    ? Collections.<BankCardGatherInfo.Hotcard>emptyList()
                    : bankCardGatherInfo.getHotcards();
            banks = bankCardGatherInfo.getBanks() == null
                    ? Collections.<BankCardGatherInfo.Bank>emptyList()
                    : bankCardGatherInfo.getBanks();
            topics = bankCardGatherInfo.getTopics() == null
                    ? Collections.<BankCardGatherInfo.Topic>emptyList()
                    : bankCardGatherInfo.getTopics();
        }
    }

    /**
     * 展示数据
     */
    private void loadView() {
        // runOnUiThread lets loadView be called from either branch of refreshLoadData; on the UI
        // thread it runs at once. Otherwise it is posted, and the fields are read when the
        // Runnable runs.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hotCardInfoAdapter.clear();
                for(int i = 0; i < hotcards.size(); i ++){
                    BankCardGatherInfo.Hotcard hotcard = hotcards.get(i);
                    // Only the last hot card uses the constructor with the extra false argument;
                    // every other card uses the shorter one. With three cards, only index 2 gets
                    // false. The button text depends on the flag.
                    if(hotcards.size() == i + 1){
                        hotCardInfoAdapter.addItem(new HotCardInfoAdapter.CardInfo(hotcard.getId(),
                                hotcard.getImg_url(),hotcard.getName(),
                                hotcard.getApply_url(),hotcard.getApply_num_str(),
                                (ClientConstant.enabled? "立即抢购" : "立即申请"),
                                hotcard.getCard_property_list(),hotcard.getSparkle_list(),
                                false));
                    } else {
                        hotCardInfoAdapter.addItem(new HotCardInfoAdapter.CardInfo(hotcard.getId(),
                                hotcard.getImg_url(),hotcard.getName(),
                                hotcard.getApply_url(),hotcard.getApply_num_str(),
                                (ClientConstant.enabled? "立即抢购" : "立即申请"),
                                hotcard.getCard_property_list(),hotcard.getSparkle_list()));
                    }
                }
                hotCardInfoAdapter.notifyDataSetChanged();
                //如果银行数据大于6，则显示展开多
                if (banks.size() > 6) {
                    // No clear is needed before adding banks, because refreshLoadData has already
                    // cleared this adapter. expansion is reset so that the next toggle tap expands
                    // the grid.
                    ll_show_more.setVisibility(View.VISIBLE);
                    // The grid shows the first six again, so the toggle reads collapsed.
                    tv_more.setText(Html.fromHtml("<u>" + getString(R.string.unfold_more) + "</u>"));
                    iv_arrow.setImageResource(R.mipmap.icon_bottom_arrow);
                    expansion = false;
                    BankCardGatherInfo.Bank bank;
                    for (int i = 0; i < 6; i++) {
                        bank = banks.get(i);
                        supportedBankAdapter.addItem(new SupportedBankAdapter.SupportedBank(bank.getId(), bank.getLogo_url(),
                                bank.getName(), bank.getDescription(), bank.getCollect_apply_url_status(), bank.getCollect_apply_url()));
                    }
                } else {
                    // Six or fewer banks are all shown and the toggle is hidden. An odd count gets
                    // one -1 padding cell: 5 banks give 6 cells, and 6 stay at 6.
                    ll_show_more.setVisibility(View.GONE);
                    for (BankCardGatherInfo.Bank bank : banks) {
                        supportedBankAdapter.addItem(new SupportedBankAdapter.SupportedBank(bank.getId(), bank.getLogo_url(),
                                bank.getName(), bank.getDescription(), bank.getCollect_apply_url_status(), bank.getCollect_apply_url()));
                    }
                    //如果有奇数，则填充一个空的
                    if (banks.size() % 2 != 0) {
                        supportedBankAdapter.addItem(new SupportedBankAdapter.SupportedBank(-1));
                    }
                }
                supportedBankAdapter.notifyDataSetChanged();
                // Topics are refilled in list order with no padding, so an empty list leaves the
                // topic grid empty.
                topicAdapter.clear();
                if(topics.size() >= 0){
                    for(BankCardGatherInfo.Topic topic: topics){
                        topicAdapter.addItem(new TopicAdapter.Topic(topic.getId(),
                                topic.getName(),topic.getImg_url(),
                                topic.getCollect_apply_url()));
                    }
                    topicAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
