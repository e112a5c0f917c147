/*
 * Shows one sub-offer per row as a bank name and offer text, and serves as the nested list inside
 * PreferentialInfoAdapter rows. Rows reuse their cached views through a ViewHolder tag and are
 * rebound only when a different object arrives. Every row reports itself disabled, so the list's
 * items do not respond to clicks.
 */
package com.velvalin.hzphcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.hzphcard.R;

public class PreferentialInfoContentAdapter extends BaseAdapterEx<PreferentialInfoContentAdapter.PreferentialInfoContent> {

    private final static String TAG = "DbCityInfoAdapter";

    private Context context;

    public PreferentialInfoContentAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.content_preferential_info, null);
            holder = new ViewHolder();
            holder.tv_bank_name = (TextView) convertView.findViewById(R.id.tv_bank_name);
            holder.tv_per_info = (TextView) convertView.findViewById(R.id.tv_per_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PreferentialInfoContent bean = items.get(position);
        // PreferentialInfoContent keeps Object's equals, so rebinding is skipped only for the same
        // instance.
        if (!bean.equals(holder.bean)) {
            holder.tv_bank_name.setText(bean.bankName);
            // Spaces are removed from the bean's own perInfo, so the change stays for later binds;
            // null or empty text is set as it is. For example, "10 off 100" becomes "10off100".
            if (!Strings.isNullOrEmpty(bean.perInfo)) {
                bean.perInfo = bean.perInfo.replace(" ", "");
            }
            holder.tv_per_info.setText(bean.perInfo);
            holder.bean = bean;
        }
        return convertView;
    }

    private class ViewHolder {
        PreferentialInfoContent bean;
        TextView tv_bank_name;
        TextView tv_per_info;
    }

    public static class PreferentialInfoContent {
        private String bankName;//银行名
        private String perInfo;//优惠信息

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setPerInfo(String perInfo) {
            this.perInfo = perInfo;
        }

        public PreferentialInfoContent(String bankName, String perInfo) {
            this.bankName = bankName;
            this.perInfo = perInfo;
        }

        public PreferentialInfoContent() {
        }

        public String getBankName() {
            return bankName;
        }

        public String getPerInfo() {
            return perInfo;
        }
    }

    /**
     * Together with isEnabled returning false for every position, this marks all rows as disabled,
     * so item clicks are not delivered.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
