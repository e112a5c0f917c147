/*
 * Binds BankInfo objects into rows that each show one name on a rounded background: orange with
 * white text when selected, gray with gray text otherwise. getView reuses a recycled row through
 * its ViewHolder. It rewrites the text view only when a different BankInfo object lands in that
 * row, then records that object in the holder. Rows are read by position from the items field
 * inherited from BaseAdapterEx.
 */
package com.velvalin.hzphcard.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvalin.hzphcard.R;

import java.io.Serializable;

public class BankAdapter extends BaseAdapterEx<BankAdapter.BankInfo> {
    private static final String TAG = "BankAdapter";

    private Context context;

    public BankAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (null == v) {
            v = LayoutInflater.from(context).inflate(R.layout.item_list_view_business_district, null);
            holder = new ViewHolder();
            holder.tv_business_district = (TextView) v.findViewById(R.id.tv_business_district);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        final BankInfo bean = items.get(position);
        // BankInfo does not override equals, so this is an identity check. A new holder has a null
        // bean and always binds, and a different object rebinds. A change made in place to the
        // object already shown in this row is not redrawn by this branch.
        if (!bean.equals(holder.bean)) {
            // An id of -2 hides the text, and INVISIBLE keeps its space so the cell stays in
            // place. The id is an Integer, so a null id, as the no-argument constructor leaves it,
            // throws here on unboxing.
            if (bean.id == -2) {
                holder.tv_business_district.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_business_district.setVisibility(View.VISIBLE);
            }
            holder.tv_business_district.setText(bean.name);
            if (bean.selected) {
                holder.tv_business_district.setBackgroundResource(R.drawable.bg_btn_solid_orange_4);
                holder.tv_business_district.setTextColor(ContextCompat.getColor(context, R.color.whiteA));
            } else {
                holder.tv_business_district.setBackgroundResource(R.drawable.bg_btn_solid_gray_g_4);
                holder.tv_business_district.setTextColor(ContextCompat.getColor(context, R.color.grayA));
            }
            holder.bean = bean;
        }

        return v;
    }

    public static class BankInfo implements Serializable {

        private Integer id;
        private String name;
        private boolean selected;

        public BankInfo(Integer id, String name) {
            this.id = id;
            this.name = name;
            this.selected = false;
        }

        public BankInfo(Integer id) {
            this.id = id;
            this.name = "";
            this.selected = false;
        }

        public BankInfo(Integer id, String name, boolean selected) {
            this.id = id;
            this.name = name;
            this.selected = selected;
        }

        /**
         * Copies id, name and selected into a new object, which getView's identity check treats as
         * a different bean.
         */
        public static BankInfo createBankInfo(BankInfo bankInfo) {
            return new BankInfo(bankInfo.getId(), bankInfo.getName(), bankInfo.isSelected());
        }

        public BankInfo() {
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

    }

    /**
     * Per-row cache of the text view found at inflation and the BankInfo last bound to it, which
     * getView compares against.
     */
    private class ViewHolder {
        BankInfo bean;
        TextView tv_business_district;
    }

}
