/*
 * Keeps one AMap location client in static state and caches the last successful fix. init must run
 * before start, because start reads the context and options that init stores. start discards any
 * earlier client, builds a new one with a listener that caches good fixes, and begins continuous
 * locating. stop tears the client down. Extra listeners can be attached only while a client
 * exists, and they are lost on the next start because the client is replaced.
 */
package com.velvalin.hzphcard.common.util;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.umeng.analytics.MobclickAgent;

/**
 * Describe:高德定位工具类
 */

public class AmapLocationUtil {
    private static final String TAG = "AmapLocationUtil";
    private static AMapLocationClientOption locationOption = null;
    private static AMapLocationClient locationClient = null;
    /**
     * Written only by the built-in listener, and only for fixes whose error code is 0, so a failed
     * fix never replaces an earlier good one.
     */
    private static AMapLocation lastLocation;
    private static Context mContext;


    public static void init(Context context) {
        mContext = context;
        locationOption = getDefaultOption();
    }

    public static boolean isRuning() {
        // Returns false after stop or a failed start, because both set the client field to null.
        return locationClient != null && locationClient.isStarted();
    }

    /**
     * 默认的定位参数
     *
     * @return
     */
    private static AMapLocationClientOption getDefaultOption() {
        // Builds options for continuous high-accuracy locating every 2000 ms, with
        // reverse-geocoded addresses, a 30000 ms network timeout, Wi-Fi scanning and cached
        // locations allowed.
        AMapLocationClientOption mOption = new AMapLocationClientOption();

        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式
        mOption.setGpsFirst(false);// 设置是否gps优先
        mOption.setHttpTimeOut(30000);// 设置网络请求超时时间为30秒
        mOption.setInterval(2000);// 设置定位间隔为2秒
        mOption.setNeedAddress(true);// 设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);// 设置是否单次定位
        mOption.setOnceLocationLatest(false);// 设置是否等待wifi刷新
        // setLocationProtocol is a static call, so it applies to every client in the process, not
        // only to this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);// 设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);// 设置是否使用传感器
        mOption.setWifiScan(true); // 设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); // 设置是否使用缓存定位
        return mOption;
    }


    /**
     * 开始定位
     */
    public static void start() {
        // Calling stop first means a second start never leaves the earlier client running.
        stop();
        Log.e(TAG, "开始定位");
        try {
            //初始化定位
            locationClient = new AMapLocationClient(mContext);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            //设置定位回调监听
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation loc) {
                    if (null != loc) {
                        Log.e(TAG, "onLocationChanged: " + loc.getErrorCode());
                        Log.e(TAG, "onLocationChanged: " + loc.getErrorInfo());
                        // An error code of 0 marks a successful fix in AMap. Any other code is
                        // only logged.
                        if (loc.getErrorCode() == 0) {
                            lastLocation = loc;
                        }
                    }
                }
            });

            //启动定位
            locationClient.startLocation();
        } catch (Exception e) {
            // On a failed start, the exception is reported to Umeng and the half-built client is
            // destroyed, so isRuning then returns false.
            MobclickAgent.reportError(mContext, e);
            stop();
        }

    }

    /**
     * 停止定位
     */
    public static void stop() {
        Log.e(TAG, "停止定位");
        if (locationClient != null) {
            locationClient.stopLocation();
            // The client is released after it stops. Clearing the field lets start build a fresh
            // client and makes isRuning return false.
            locationClient.onDestroy();
            locationClient = null;
        }

    }

    /**
     * 添加 地址 监听,在 start()后 使用
     * @param locationListener
     */
    public static void addLocationListener(AMapLocationListener locationListener){
        Log.e(TAG,"添加定位监听");
        // Does nothing when start has not run or the client was stopped, so the listener is
        // silently dropped in that case.
        if(locationClient != null){
            locationClient.setLocationListener(locationListener);
        }
    }

    /**
     * 移除定位监听
     * @param locationListener
     */
    public static void removeLocationListener(AMapLocationListener locationListener){
        Log.e(TAG,"移除定位监听");
        if(locationClient != null){
            locationClient.unRegisterLocationListener(locationListener);
        }
    }

}
