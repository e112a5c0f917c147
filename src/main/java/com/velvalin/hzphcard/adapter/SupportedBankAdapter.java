/*
 * Binds supported-bank entries into grid cells that show an icon, a bank name and its offer text.
 * Cells reuse their cached views through a ViewHolder kept as the view's tag and are rebound only
 * when a different object arrives. An entry whose id is -1 gives a blank cell: its views are made
 * invisible, not gone, so the cell keeps its place in the grid but shows nothing.
 */
package com.velvalin.hzphcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.common.util.ImageLoadUtil;

import java.io.Serializable;

public class SupportedBankAdapter extends BaseAdapterEx<SupportedBankAdapter.SupportedBank> {

    private Context context;

    public SupportedBankAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_gird_view_supported_bank, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_bank = (TextView) convertView.findViewById(R.id.tv_bank);
            holder.tv_bank_preferential = (TextView) convertView.findViewById(R.id.tv_bank_preferential);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SupportedBank bean = items.get(position);
        // SupportedBank does not override equals, so this is an identity check against the last
        // bean bound to this cell.
        if (!bean.equals(holder.bean)) {
            // id is an Integer compared with an int, so it is unboxed here, and a null id throws
            // NullPointerException.
            if (bean.id==-1){
                holder.iv_icon.setVisibility(View.INVISIBLE);
                holder.tv_bank.setVisibility(View.INVISIBLE);
                holder.tv_bank_preferential.setVisibility(View.INVISIBLE);
            }else {
                // Visibility is set back explicitly because a recycled cell may have been a blank
                // one before.
                holder.iv_icon.setVisibility(View.VISIBLE);
                holder.tv_bank.setVisibility(View.VISIBLE);
                holder.tv_bank_preferential.setVisibility(View.VISIBLE);
                ImageLoadUtil.loadImageSU(bean.icon, holder.iv_icon,R.drawable.bg_btn_solid_gray);
                holder.tv_bank.setText(bean.bank);
                holder.tv_bank_preferential.setText(bean.bankPreferential);
            }
            holder.bean = bean;
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_icon;
        TextView tv_bank;
        TextView tv_bank_preferential;
        SupportedBank bean;
    }

    /**
     * Serializable bank entry. The collect fields are stored and exposed through getters, but this
     * adapter's binding never reads them.
     */
    public static class SupportedBank implements Serializable {
        private Integer id;
        private String icon;
        private String bank;
        private String bankPreferential;
        //收集状态
        private  int  collect_apply_url_status;
        //收集链接
        private String collect_apply_url;

        public SupportedBank() {
        }

        /**
         * Sets only the id, leaving the strings null and the status zero; with -1 it produces the
         * blank cell described above.
         */
        public SupportedBank(Integer id) {
            this.id = id;
        }

        public SupportedBank(Integer id, String icon, String bank, String bankPreferential, int collect_apply_url_status, String collect_apply_url) {
            this.id = id;
            this.icon = icon;
            this.bank = bank;
            this.bankPreferential = bankPreferential;
            this.collect_apply_url_status = collect_apply_url_status;
            this.collect_apply_url = collect_apply_url;
        }

        public String getCollect_apply_url() {
            return collect_apply_url;
        }

        public void setCollect_apply_url(String collect_apply_url) {
            this.collect_apply_url = collect_apply_url;
        }

        public int getCollect_apply_url_status() {
            return collect_apply_url_status;
        }

        public void setCollect_apply_url_status(int collect_apply_url_status) {
            this.collect_apply_url_status = collect_apply_url_status;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getBank() {
            return bank;
        }

        public void setBank(String bank) {
            this.bank = bank;
        }

        public String getBankPreferential() {
            return bankPreferential;
        }

        public void setBankPreferential(String bankPreferential) {
            this.bankPreferential = bankPreferential;
        }

        /**
         * Lists only icon, bank and bankPreferential, and leaves out id and both collect fields.
         */
        @Override
        public String toString() {
            return "SupportedBank{" +
                    "icon=" + icon +
                    ", bank='" + bank + '\'' +
                    ", bankPreferential='" + bankPreferential + '\'' +
                    '}';
        }
    }
}
