/*
 * Shows one page of loan products in a list. newInstance stores the product type and query type in
 * the arguments, and loadData fetches the products for that pair. loadData then switches between
 * the list and an error panel, and the reload button fetches again. Tapping a product goes through
 * checkLogin: with no token it opens LoginActivity, otherwise it verifies the token with the
 * server before opening HtmlActivity on the product's target_url. The list only uses the adapter
 * created in init if init runs before initView.
 */
package com.velvalin.hzphcard.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.activity.HtmlActivity;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.adapter.BaseAdapterEx;
import com.velvalin.hzphcard.common.BaseFragment;
import com.velvalin.hzphcard.common.util.ImageLoadUtil;
import com.velvalin.webservice.WBaseCallBack;
import com.velvalin.webservice.WebServiceManage;
import com.velvalin.webservice.response.BooleanResponse;
import com.velvalin.webservice.response.LoanMarketProductInfoResponse;

/**
 * One loan-market tab: the products of a product type and query type (the tab's name is its
 * title). A product opens its page after the login check.
 */
public class DCContentFragment extends BaseFragment implements View.OnClickListener {

    private ListView lv_loan_product;
    private LinearLayout ll_net_error;
    private ProductAdapter adapter;

    public static DCContentFragment newInstance(String productType, String name, String queryType) {
        DCContentFragment fragment = new DCContentFragment();
        Bundle args = new Bundle();
        args.putString("MARK_TYPE", productType);
        args.putString("MARK_QUERY_TYPE", queryType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read from the arguments: DCFragment's tab listener asks before the pager has created the
     * page.
     */
    public String getProductType() {
        return getArguments().getString("MARK_TYPE");
    }

    public String getQueryType() {
        return getArguments().getString("MARK_QUERY_TYPE");
    }

    @Override
    protected int getContentRes() {
        return R.layout.fragment_dc_content;
    }

    @Override
    protected void init() {
        adapter = new ProductAdapter(mContext);
    }

    @Override
    protected void initView() {
        lv_loan_product = findView(R.id.lv_loan_product);
        ll_net_error = findView(R.id.ll_net_error);
        findView(R.id.tv_reload).setOnClickListener(this);
        lv_loan_product.setAdapter(adapter);
        lv_loan_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped product's target_url is the page checkLogin opens once the token is
                // confirmed.
                checkLogin(adapter.getItem(position).getTarget_url());
            }
        });
    }

    @Override
    protected void loadData() {
        WebServiceManage.self().getLoanMarketInterface().loanProduct(getProductType(), getQueryType()).setCallback(new WBaseCallBack<LoanMarketProductInfoResponse>() {
            @Override
            public void callback(boolean isSuccess, boolean reLogin, Integer errorCode, String codeMsg, LoanMarketProductInfoResponse rsp) {
                // The reply can arrive after the fragment is detached, when its views and context
                // can no longer be used, so the result is then dropped.
                if (!isAdded()) {
                    return;
                }
                // A failed call or a reply without data shows the error panel and hides the list;
                // the adapter keeps the products from an earlier load.
                boolean loaded = isSuccess && rsp != null && rsp.getData() != null;
                ll_net_error.setVisibility(loaded ? View.GONE : View.VISIBLE);
                lv_loan_product.setVisibility(loaded ? View.VISIBLE : View.GONE);
                if (loaded) {
                    // Clearing first makes the new data replace whatever an earlier load put in,
                    // so a reload does not add to the old rows.
                    adapter.clear();
                    adapter.addItems(rsp.getData());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_reload) {
            // Hidden at once for the retry; the callback shows the panel again if this load also
            // fails.
            ll_net_error.setVisibility(View.GONE);
            loadData();
        }
    }

    private void checkLogin(final String url) {
        // An empty or null token skips the server check and opens LoginActivity; this code does
        // not open the product page afterwards.
        if (Strings.isNullOrEmpty(WebServiceManage.self().getToken())) {
            startActivity(new Intent(mContext, LoginActivity.class));
            return;
        }
        showLoading();
        WebServiceManage.self().getLoginInterface().checkAccessToken().setCallback(new WBaseCallBack<BooleanResponse>() {
            @Override
            public void callback(boolean isSuccess, boolean reLogin, Integer errorCode, String codeMsg, BooleanResponse rsp) {
                // Hidden first, so every path below, including the early return, clears the
                // indicator.
                hideLoading();
                // A false result from BaseFragment's checkErrorCode stops here, without the
                // network tip below.
                if (!checkErrorCode(reLogin, errorCode, codeMsg)) {
                    return;
                }
                // Only a successful reply whose data is true opens the product page; any other
                // reply shows the network tip.
                if (isSuccess && rsp.getData()) {
                    Intent intent = new Intent(mContext, HtmlActivity.class);
                    intent.putExtra("MARK_URL", url);
                    intent.putExtra("MARK_SHOW_TITLE", true);
                    startActivity(intent);
                } else {
                    mContext.showTip("网络出错啦，请稍后重试");
                }
            }
        });
    }

    /**
     * A product row: image, name, interest per day, month or year, and the quota range.
     */
    static class ProductAdapter extends BaseAdapterEx<LoanMarketProductInfoResponse.DataBean> {

        ProductAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Rows are recycled without a holder, so the three TextViews and the image are looked
            // up again on every call.
            if (v == null) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_view_loan_product, parent, false);
            }
            LoanMarketProductInfoResponse.DataBean product = items.get(position);
            String meterage = product.getInterest_meterage();
            // Maps interest_meterage to a unit: d gives %/天, m gives %/月, y gives %/年, and any
            // other value gives no unit. For example, interest 0.05 with m shows 利率：0.05%/月.
            String unit = "d".equals(meterage) ? "%/天" : "m".equals(meterage) ? "%/月" : "y".equals(meterage) ? "%/年" : "";
            ((TextView) v.findViewById(R.id.tv_loan_title)).setText(product.getProduct_name());
            ((TextView) v.findViewById(R.id.tv_loan_interest_rate)).setText("利率：" + product.getInterest() + unit);
            ((TextView) v.findViewById(R.id.tv_loan_quota)).setText("额度：" + product.getMin_loan_quota_str() + "～" + product.getMax_loan_quota_str());
            ImageLoadUtil.loadImageSU(product.getImg_url(), (ImageView) v.findViewById(R.id.iv_loan), R.mipmap.icon_img_no_found);
            return v;
        }
    }
}
