/*
 * Lists the stores that take part in a discount. It reads a shop list stored in DataHolder under
 * MARK_STORE_LIST and turns the shops into adapter rows with parsed coordinates, the first phone
 * number and a cleaned address. Tapping a row that has both coordinates opens MapLocationActivity
 * with the store's name, address and position. Each row also gets the CallPhone callback, which
 * opens the dialer with a number.
 */
package com.velvalin.hzphcard.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.adapter.DiscountStoreAdapter;
import com.velvalin.hzphcard.common.BaseActivity;
import com.velvalin.hzphcard.common.util.DataHolder;
import com.velvalin.webservice.response.ShopActDetailInfo;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DiscountStoreActivity extends BaseActivity {

    @ViewInject(R.id.lv_store)
    private ListView lv_store;

    private DiscountStoreAdapter adapter;
    private List<ShopActDetailInfo.Shop> shops;

    @Override
    protected void init() {
        setContent(R.layout.activity_discount_store);
        adapter = new DiscountStoreAdapter(mContext);
        // This is an unchecked cast from whatever was stored under the key. refreshView copes with
        // a null result by showing nothing.
        shops = (List<ShopActDetailInfo.Shop>) DataHolder.retrieve("MARK_STORE_LIST");
    }

    @Override
    protected void initView() {
        x.view().inject(mContext);
        setTitle("参与优惠门店");
        lv_store.setAdapter(adapter);
        lv_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DiscountStoreAdapter.DiscountStore store = adapter.getItem(position);
                if (store != null) {
                    // Rows that lack either coordinate do nothing when tapped, so the map screen
                    // always gets both values.
                    if (store.getLatitude() != null && store.getLongitude() != null) {
                        Intent intent = new Intent(mContext, MapLocationActivity.class);
                        intent.putExtra("MARK_TITLE", store.getStoreName());
                        intent.putExtra("MARK_ADDRESS", store.getStoreAddress());
                        intent.putExtra("MARK_LAT", store.getLatitude());
                        intent.putExtra("MARK_LNG", store.getLongitude());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        refreshView();
    }

    /**
     * One instance is shared by every row. The adapter decides when to call it with a store's
     * number.
     */
    CallPhone callPhone = new CallPhone() {
        @Override
        public void call(String tel) {
            diallPhone(tel);
        }
    };
    private void diallPhone(String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // For example, tel "12345" becomes the URI "tel:12345". ACTION_DIAL only opens the dialer
        // with the number filled in and places no call.
        String phone = "tel:" + tel;
        intent.setData(Uri.parse(phone));
        startActivity(intent);
    }

    private void refreshView() {
        // The list needs at least two shops, and index 0 is never shown. For example, three shops
        // give two rows, from indexes 1 and 2, and a single shop leaves the list as it was.
        if (shops != null && shops.size() > 1) {
            // Clearing first lets a repeated refresh rebuild the rows instead of appending
            // duplicates.
            adapter.clear();
            for (int i = 0; i < shops.size(); i++) {
                if (i > 0) {
                    ShopActDetailInfo.Shop data = shops.get(i);
                    ShopActDetailInfo.CoordinateBean coordinate = data.getCoordinate();
                    // null stands for a missing latitude or longitude. parseDouble throws
                    // NumberFormatException on text that is not a number.
                    Double lat = null;
                    Double lng = null;
                    if (coordinate != null) {
                        if (!Strings.isNullOrEmpty(coordinate.getLatitude())) {
                            lat = Double.parseDouble(coordinate.getLatitude());
                        }
                        if (!Strings.isNullOrEmpty(coordinate.getLongitude())) {
                            lng = Double.parseDouble(coordinate.getLongitude());
                        }
                    }
                    String tel = null;
                    // Only the first number in the shop's phone list is used. An empty or null
                    // list leaves tel null.
                    if (data.getTel() != null && data.getTel().size() > 0) {
                        tel = data.getTel().get(0);
                    }
                    // The address is first passed through ToDBC and then through stringFilter
                    // before it is shown.
                    adapter.addItem(new DiscountStoreAdapter.DiscountStore(data.getName(),
                            Strings.stringFilter(Strings.ToDBC(data.getAddress())),
                            data.getUser_distance(), data.getUser_distance_type(), lat, lng, tel, callPhone));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public interface CallPhone {
        void call(String tel);
    }

}
