/*
 * Draws business districts as chips in a grid from the items list of BaseAdapterEx. Each view
 * remembers in its ViewHolder the bean it last drew and skips restyling when the same instance
 * comes again, so a changed selection shows only once the list holds a new instance, as
 * createBusinessDistrict makes. The selection lives in each bean's selected flag; nothing here
 * clears the other flags when one is set.
 */
package com.velvalin.hzphcard.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvalin.hzphcard.R;

/**
 * Single-choice grid of business districts. The selected one is drawn orange, the others gray.
 */
public class BusinessDistrictAdapter extends BaseAdapterEx<BusinessDistrictAdapter.BusinessDistrict> {

    private Context context;

    public BusinessDistrictAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view brings its holder back through its tag.
        if (null == v) {
            // Same chip as BankAdapter.
            v = LayoutInflater.from(context).inflate(R.layout.item_list_view_business_district, null);
            holder = new ViewHolder();
            holder.tv_business_district = (TextView) v.findViewById(R.id.tv_business_district);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        BusinessDistrict bean = items.get(position);
        // Identity check: callers put createBusinessDistrict copies in the list to redraw a
        // changed state.
        if (!bean.equals(holder.bean)) {
            holder.tv_business_district.setText(bean.name);
            // Setting selected on an instance that was already drawn changes nothing on screen:
            // setSelected(true) then notifyDataSetChanged leaves it gray until a copy replaces it
            // in the list.
            if (bean.selected) {
                holder.tv_business_district.setBackgroundResource(R.drawable.bg_btn_solid_orange_4);
                holder.tv_business_district.setTextColor(ContextCompat.getColor(context, R.color.whiteA));
            } else {
                holder.tv_business_district.setBackgroundResource(R.drawable.bg_btn_solid_gray_g_4);
                holder.tv_business_district.setTextColor(ContextCompat.getColor(context, R.color.grayA));
            }
            // Remembered so the next bind of this view with the same instance skips the restyle.
            holder.bean = bean;
        }
        return v;
    }

    /**
     * Does not override equals, so two beans with the same fields are still unequal, which is what
     * lets a copy force a redraw.
     */
    public static class BusinessDistrict {
        private Integer id;
        private String name;
        private boolean selected;

        public BusinessDistrict(Integer id, String name, boolean selected) {
            this.id = id;
            this.name = name;
            this.selected = selected;
        }

        /**
         * A new instance with the same fields, so getView redraws the row.
         */
        public static BusinessDistrict createBusinessDistrict(BusinessDistrict businessDistrict) {
            // The copy takes the selected flag as it is now, so change it before copying or on the
            // copy, then put the copy in the list.
            return new BusinessDistrict(businessDistrict.id, businessDistrict.name, businessDistrict.selected);
        }

        public Integer getId() {
            return id;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Per-view cache of the chip text view and the last bean drawn into it; bean starts null, so
     * the first bind always draws.
     */
    private class ViewHolder {
        BusinessDistrict bean;
        TextView tv_business_district;
    }
}
