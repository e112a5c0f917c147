/*
 * Binds DiscountStore items into rows showing name, address, a distance label and a phone icon.
 * getView reuses recycled rows through ViewHolder and rebinds only when a different DiscountStore
 * object arrives. The phone icon is active only for stores with a number, and a tap passes that
 * number to the store's CallPhone callback from DiscountStoreActivity. The distance label is
 * hidden for distanceType 2 and shown otherwise.
 */
package com.velvalin.hzphcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.activity.DiscountStoreActivity;

import java.io.Serializable;

public class DiscountStoreAdapter extends BaseAdapterEx<DiscountStoreAdapter.DiscountStore> {

    private Context context;

    public DiscountStoreAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (null == v) {
            v = LayoutInflater.from(context).inflate(R.layout.item_list_view_discount_store, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
            holder.tv_address = (TextView) v.findViewById(R.id.tv_address);
            holder.tv_distance = (TextView) v.findViewById(R.id.tv_distance);
            holder.iv_call_phone = (ImageView) v.findViewById(R.id.iv_call_phone);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        final DiscountStore bean = items.get(position);
        // DiscountStore does not override equals, so this is an identity check. A fresh holder has
        // a null bean and always binds.
        if (!bean.equals(holder.bean)) {
            holder.tv_name.setText(bean.storeName);
            holder.tv_address.setText(bean.storeAddress);
            // 电话
            if (Strings.isNullOrEmpty(bean.phone)) {
                // A null or empty phone shows the disabled icon and removes the listener, so a
                // recycled row cannot dial the store it showed before.
                holder.iv_call_phone.setImageResource(R.mipmap.icon_disabled_phone);
                holder.iv_call_phone.setOnClickListener(null);
            } else {
                holder.iv_call_phone.setImageResource(R.mipmap.icon_phone);
                // The listener is replaced on every rebind, so at click time holder.bean is the
                // store bound here.
                holder.iv_call_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // callPhone is null for stores built with the no-argument constructor, and
                        // a tap then does nothing.
                        if (bean.callPhone != null) {
                            bean.callPhone.call(holder.bean.phone);
                        }
                    }
                });
            }
            // 距离
            if (bean.distanceType != null && bean.distanceType == 2) {
                holder.tv_distance.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_distance.setText(bean.distance);
                // Visibility is restored because a recycled row may have been hidden for a type-2
                // store.
                holder.tv_distance.setVisibility(View.VISIBLE);
            }
            holder.bean = bean;
        }
        return v;
    }

    public static class DiscountStore implements Serializable {
        private String storeName;
        private String storeAddress;
        private String phone;
        private String distance;
        private Integer distanceType;
        /**
         * Latitude and longitude are stored and exposed through getters but are not read by
         * getView.
         */
        private Double latitude;
        private Double longitude;
        /**
         * Receives the phone number when the call icon is tapped.
         */
        private DiscountStoreActivity.CallPhone callPhone;

        public DiscountStore() {

        }

        /**
         * Leaves distance and distanceType null, so getView shows the distance label with empty
         * text.
         */
        public DiscountStore(String storeName, String storeAddress, String phone, DiscountStoreActivity.CallPhone callPhone) {
            this.storeName = storeName;
            this.storeAddress = storeAddress;
            this.phone = phone;
            this.callPhone = callPhone;
        }


        public DiscountStore(String storeName, String storeAddress, String distance, Integer distanceType, Double latitude, Double longitude, String phone, DiscountStoreActivity.CallPhone callPhone) {
            this.storeName = storeName;
            this.storeAddress = storeAddress;
            this.distanceType = distanceType;
            this.distance = distance;
            this.latitude = latitude;
            this.longitude = longitude;
            this.phone = phone;
            this.callPhone = callPhone;
        }

        public DiscountStoreActivity.CallPhone getCallPhone() {
            return callPhone;
        }

        public void setCallPhone(DiscountStoreActivity.CallPhone callPhone) {
            this.callPhone = callPhone;
        }

        public String getStoreName() {
            return storeName;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public String getStoreAddress() {
            return storeAddress;
        }

        public void setStoreAddress(String storeAddress) {
            this.storeAddress = storeAddress;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public Integer getDistanceType() {
            return distanceType;
        }

        public void setDistanceType(Integer distanceType) {
            this.distanceType = distanceType;
        }
    }

    /**
     * Holds the row's views plus the store last bound, which getView compares and the click
     * listener reads.
     */
    private class ViewHolder {
        DiscountStore bean;
        // 简略信息
        TextView tv_name;
        TextView tv_address;
        TextView tv_distance;
        ImageView iv_call_phone;
    }
}
