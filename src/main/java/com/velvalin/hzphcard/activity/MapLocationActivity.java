/*
 * Shows one marked point on an AMap map. init reads the title, address and coordinates from the
 * launching intent, and init(Bundle) creates the MapView. initView hides the own-location display,
 * moves the camera to the point at zoom 17 and opens the marker's info window. The lifecycle
 * overrides pass onResume, onPause, onDestroy and onSaveInstanceState on to the MapView.
 */
package com.velvalin.hzphcard.activity;

import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.common.BaseActivity;

/**
 * 地图定位界面
 */
public class MapLocationActivity extends BaseActivity {

    private MapView mMapView;
    private AMap aMap;

    private String title;
    private String address;
    private Double lat;
    private Double lng;

    /**
     * Maximum characters shown for the marker title and snippet before they are cut and given
     * "...".
     */
    private int contentLength = 20;

    @Override
    protected void init() {
        setContent(R.layout.activity_map_location);
        title = getIntent().getStringExtra("MARK_TITLE");
        address = getIntent().getStringExtra("MARK_ADDRESS");
        // Missing coordinate extras leave lat and lng at -1.
        lat = getIntent().getDoubleExtra("MARK_LAT", -1);
        lng = getIntent().getDoubleExtra("MARK_LNG", -1);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        //获取地图控件引用
        mMapView = findViewFromContent(R.id.map_view);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setTitle(title);
        // mMapView comes from init(Bundle), which must have run before this.
        aMap = mMapView.getMap();
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5);
        //不显示定位图标
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        //禁止点击定位布局
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        //禁止显示定位
        aMap.setMyLocationEnabled(false);

        // Built straight from the intent values, which are -1 when the extras are absent.
        LatLng latLng = new LatLng(lat, lng);

        //地图视角移动至目标坐标
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        //设置地图的缩放比例大小
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));

        // Example: a 25-character title becomes its first 20 characters plus "...". A title of 20
        // characters or fewer is kept whole.
        String markerTitle = title.length() > contentLength ? title.substring(0, contentLength) + "..." : title;
        String markerSnippet = address.length() > contentLength ? address.substring(0, contentLength) + "..." : address;

        Marker locationMarker = aMap.addMarker(new MarkerOptions().position(latLng).title(markerTitle).snippet(markerSnippet));
        // Opens the info window at once, so the title and address show without a tap.
        locationMarker.showInfoWindow();
    }

    //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    //在activity执行onResume时执行mMapView.onResume () ，重新绘制加载地图
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    //在activity执行onPause时执行mMapView.onPause () ，暂停地图的绘制
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}
