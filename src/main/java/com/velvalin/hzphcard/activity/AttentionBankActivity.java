/*
 * Lets the current user choose which banks to follow. reloadData fetches every bank plus the ids
 * of the banks the user follows, then fills the adapter with one BankInfo per bank, selected when
 * its id is among the followed ones. Tapping a grid cell flips that entry's selection and refills
 * the adapter, and Save posts the ids of the selected entries. A successful save records a
 * tracking event, sets a reload flag in shared preferences and closes the screen. A failed load
 * swaps the grid for an error panel whose reload button repeats the fetch.
 */
package com.velvalin.hzphcard.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvalin.acommon.util.SharedPreferenceUtil;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.adapter.AttentionBankAdapter;
import com.velvalin.hzphcard.common.BaseActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.common.enum_model.CustomizeBuriedKeyEnum;
import com.velvalin.hzphcard.common.util.CustomizeBuriedCollectionUtils;
import com.velvalin.hzphcard.common.view.BaseGridView;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.AllAndFocusedBank;
import com.velvalin.webservice.response.AllAndFocusedBankListResponse;
import com.velvalin.webservice.response.IntegerResponse;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AttentionBankActivity extends BaseActivity {
    private AttentionBankAdapter adapter;
    /**
     * These hold the last lists returned by getAllAndFocusedBankList. focusedBanks holds bank ids,
     * which are matched against each AllBanksBean id to set the initial selection.
     */
    private List<AllAndFocusedBank.AllBanksBean> allBanks;
    private List<Integer> focusedBanks;

    @ViewInject(R.id.gv_attention_bank)
    private BaseGridView gv_attention_bank;
    @ViewInject(R.id.tv_reload)
    private TextView tv_reload;
    @ViewInject(R.id.tv_save)
    private TextView tv_save;
    @ViewInject(R.id.ll_net_error)
    private LinearLayout  ll_net_error;
    @ViewInject(R.id.ll_bank)
    private LinearLayout  ll_bank;

    @Override
    protected void init() {
        setContent(R.layout.activity_attention_bank);
        // The adapter is created here so initView can bind it to the grid; it stays empty until
        // reloadData fills it.
        adapter = new AttentionBankAdapter(mContext);
    }

    @Override
    protected void initView() {
        // This call fills the @ViewInject fields from the layout set in init. They are null until
        // then, so the adapter and listener wiring below must come after it.
        x.view().inject(mContext);
        setTitle("设置关注银行");
        gv_attention_bank.setAdapter(adapter);
        gv_attention_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item means the position has no entry, so the tap is ignored.
                AttentionBankAdapter.BankInfo item = adapter.getItem(position);
                if (item == null) return;
                List<AttentionBankAdapter.BankInfo> items = adapter.getItems();
                // Each branch loops over the entries and sets the flag on the tapped item itself
                // whenever an entry with the same id is found. The net effect is that only the
                // tapped entry toggles.
                if (item.isSelected()) {
                    //已选中，改为未选中
                    for (AttentionBankAdapter.BankInfo info : items) {
                        if (info.getId().equals(item.getId())) {
                            item.setSelected(false);
                        }
                    }
                    // The adapter is cleared and refilled with createBankInfo results for every
                    // current entry, in the same order, so the grid shows the new selection state.
                    List<AttentionBankAdapter.BankInfo> switchList = new ArrayList<>();
                    for (AttentionBankAdapter.BankInfo info : items) {
                        switchList.add(AttentionBankAdapter.BankInfo.createBankInfo(info));
                    }
                    adapter.clear();
                    adapter.addItems(switchList);

                } else {
                    //未选中，改为选中
                    for (AttentionBankAdapter.BankInfo info : items) {
                        if (info.getId().equals(item.getId())) {
                            item.setSelected(true);
                        }
                    }

                    // This is the same rebuild as in the deselect branch.
                    List<AttentionBankAdapter.BankInfo> switchList = new ArrayList<>();
                    for (AttentionBankAdapter.BankInfo info : items) {
                        switchList.add(AttentionBankAdapter.BankInfo.createBankInfo(info));
                    }
                    adapter.clear();
                    adapter.addItems(switchList);
                }

            }
        });
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids of selected entries are collected in grid order. An empty list is still
                // posted when nothing is selected.
                List<AttentionBankAdapter.BankInfo> items = adapter.getItems();
                List<Integer> focusedBankList = new ArrayList<>();
                for (AttentionBankAdapter.BankInfo bankInfo : items) {
                    if (bankInfo.isSelected()) {
                        focusedBankList.add(bankInfo.getId());
                    }
                }
                showLoading();
                WebServiceManage.self()
                        .getBankCardInterface()
                        .postUserFocusedBankList(ClientConstant.CURRENT_USER_ID, focusedBankList)
                        .setCallback(new WBaseCallBack<IntegerResponse>() {
                            @Override
                            public void callback(boolean success, boolean reLogin, Integer errorCode, String errorMessage, IntegerResponse response) {
                                // Success needs both the flag and a non-null response. Otherwise
                                // the server's errorMessage is shown and the screen stays open.
                                if (success&&response!=null){
                                   CustomizeBuriedCollectionUtils.saveBuriedInfo(CustomizeBuriedKeyEnum.ME_ATTENTION_BANK_SAVE);
                                    // Nothing in this class reads or clears this flag.
                                    SharedPreferenceUtil.saveSharedPreBoolean(mContext,"SHARED_PREFERENCES_RELOAD_ATTENTION_BANK",true);
                                    //保存成功后标记关注银行需要重新加载
                                    showTip("保存成功");
                                    finish();
                                }else {
                                    showTip(errorMessage);
                                }
                                // This runs on both paths, including after finish on success, so
                                // the loading indicator is dismissed either way.
                                hideLoading();
                            }
                        });

            }
        });
    }

    @Override
    protected void loadData() {
         // The first load uses the same fetch as the reload button.
         reloadData();
    }
    private void  reloadData(){
        showLoading();
        WebServiceManage.self()
                .getBankCardInterface()
                .getAllAndFocusedBankList(ClientConstant.CURRENT_USER_ID)
                .setCallback(new WBaseCallBack<AllAndFocusedBankListResponse>() {
                    @Override
                    public void callback(boolean success, boolean reLogin, Integer errorCode, String errorMessage, AllAndFocusedBankListResponse response) {
                        // On success the error panel is hidden and the bank area shown even when
                        // data turns out null. In that case the adapter keeps its previous
                        // entries.
                        if (success && response != null) {
                            ll_net_error.setVisibility(View.GONE);
                            ll_bank.setVisibility(View.VISIBLE);
                            AllAndFocusedBank data = response.getData();
                            if (data != null) {
                                allBanks = data.getAllBanks();
                                focusedBanks = data.getFocusedBanks();
                                // The adapter is cleared only when data is present.
                                // notifyDataSetChanged below runs only when allBanks is non-empty.
                                adapter.clear();
                                if (allBanks != null && allBanks.size() > 0) {
                                    // Example: allBanks with ids 3, 5 and 7 and focusedBanks [5]
                                    // give three entries in server order, with only bank 5
                                    // selected. An empty focusedBanks leaves all three unselected.
                                    for (AllAndFocusedBank.AllBanksBean allBank : allBanks) {
                                        if (focusedBanks.size() > 0) {
                                            //如果经过筛选，有关注的就把关注的设为True
                                            if (focusedBanks.contains(allBank.getId())) {
                                                adapter.addItem(new AttentionBankAdapter.BankInfo(allBank.getId(), allBank.getName_short(), true));
                                            } else {
                                                adapter.addItem(new AttentionBankAdapter.BankInfo(allBank.getId(), allBank.getName_short()));
                                            }
                                        } else {
                                            //没有关注的银行，均设为未关注
                                            adapter.addItem(new AttentionBankAdapter.BankInfo(allBank.getId(), allBank.getName_short()));
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        } else {
                            // Any failure, including a null response, shows the error panel with
                            // its reload button and hides the bank area.
                            showTip("关注银行获取失败");
                            ll_net_error.setVisibility(View.VISIBLE);
                            ll_bank.setVisibility(View.GONE);
                        }
                        hideLoading();
                    }
                });
    }
}
