package com.velvalin.hzphcard.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.acommon.guava.Strings;
import com.velvalin.acommon.util.AndroidUtil;
import com.velvalin.acommon.util.SharedPreferenceUtil;
import com.velvalin.hzphcard.activity.MainActivity;
import com.velvalin.hzphcard.activity.WelcomeActivity;
import com.velvalin.hzphcard.common.db.BuriedInfo;
import com.velvalin.hzphcard.common.db.CityInfo;
import com.velvalin.hzphcard.common.db.CustomizeBuriedInfo;
import com.velvalin.hzphcard.common.db.HistoryCity;
import com.velvalin.hzphcard.common.db.JsonInfo;
import com.velvalin.hzphcard.common.util.AlarmManagerUtil;
import com.velvalin.hzphcard.common.util.AmapLocationUtil;
import com.velvalin.hzphcard.common.util.EnabledParamUtil;
import com.velvalin.hzphcard.common.util.ImageLoadUtil;
import com.velvalin.hzphcard.receiver.BuriedInfosUploadRecevier;
import com.velvalin.webservice.BaseListener;
import com.velvalin.webservice.WebServiceManage;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerGlobalParameter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.x;

/**
 * 继承Application 实现防止程序异常退出，自动重启
 * 关键技术：Thread.UncaughtExceptionHandler 以及通过Intent 实现重启
 */

public class ApplicationEx extends Application {

    public static final String appKey = "YOUR_KEPLER_APP_KEY";
    public static final String keySecret = "YOUR_KEPLER_APP_SECRET";

    // 不允许自动清理
    private boolean tokenFailureClear = false;
    private static final String TAG = "ApplicationEx";
    // 接收activityd对象引用
    private List<Activity> activities;

    private Handler handler = new Handler();

    public Handler getHandler() {
        return handler;
    }

    // 获取所有activity对象的引用
    public List<Activity> getActivities() {
        return activities;
    }

    // 添加activity
    public void addActivities(Activity activity) {
        activities.add(activity);
    }

    // 移除activity
    public void removeActivities(Activity activity) {
        activities.remove(activity);
    }

    /**
     * MultiDex支持
     *
     * @param base
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * 初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //获取当前运行的进程名
        String processName = AndroidUtil.getProcessName(getApplicationContext());
        if (!Strings.isNullOrEmpty(processName) && "com.velvalin.hzphcard".equals(processName)) {
            //初始化App
            appInit();
        }
    }


    /**
     * 初始化
     */
    private void appInit() {
        //初始化xUtils，需要及早的初始化
        x.Ext.init(this);
        x.Ext.setDebug(true); // 输出debug日志
        //数据库初始化
        Log.e(TAG, "数据库初始化");

        ClientConstant.PATH_DB_NAME = "hzphcard.db";
        DbUtilsMange.init(getApplicationContext(), ClientConstant.PATH_DB_NAME, new Class[]{CityInfo.class, BuriedInfo.class, HistoryCity.class, JsonInfo.class, CustomizeBuriedInfo.class});

        //初始化高德地图工具
        AmapLocationUtil.init(getApplicationContext());

        //初始化京东开普勒
        KeplerApiManager.asyncInitSdk(this, appKey, keySecret, new AsyncInitListener() {
            @Override
            public void onSuccess() {
                Log.e("Kepler", "Kepler asyncInitSdk onSuccess ");
            }

            @Override
            public void onFailure() {
                Log.e("Kepler", "Kepler asyncInitSdk 授权失败，请检查lib 工程资源引用；包名,签名证书是否和注册一致");
            }
        });

        KeplerGlobalParameter.getSingleton().setIsOpenByH5Mode(true);

        //初始化U-Meng SDK 统计
        UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);

        activities = new ArrayList<Activity>();

        File cacheFile = getExternalCacheDir();
        if (cacheFile == null) {
            cacheFile = getCacheDir();
        }
        //银行卡合集
        ClientConstant.BANK_IDS = new ArrayList<Integer>();

        //设置缓存路径
        ClientConstant.PATH_IMAGE_TEMP = cacheFile.getPath() + "/imageTemp/";
        ClientConstant.PATH_PDF_TEMP = cacheFile.getPath() + "/pdfTemp/";

        //设置apk路径
        ClientConstant.PATH_APK_TEMP = AndroidUtil.getExternalSdCardPath() + "/apkTemp/";


        WebServiceManage.self().init(this);

        //初始化本地图片加载工具类
        ImageLoadUtil.init(getApplicationContext());

        // 程序未捕获异常处理
        handerException();

        //获取token 如果数据在不为空的情况
        String token = SharedPreferenceUtil.getSharedPreString(getApplicationContext(), ClientConstant.SPREFERENCES_LOGIN_TOKEN);
        String username = SharedPreferenceUtil.getSharedPreString(getApplicationContext(), ClientConstant.SPREFERENCES_LOGIN_USERNAME);
        String userId = SharedPreferenceUtil.getSharedPreString(getApplicationContext(), ClientConstant.SPREFERENCES_LOGIN_USER_ID);
        if (!Strings.isNullOrEmpty(token)) {
            WebServiceManage.self().setToken(token);
        }
        if (!Strings.isNullOrEmpty(username)) {
            ClientConstant.CURRENT_USERNAME = username;
        }
        if (!Strings.isNullOrEmpty(userId)) {
            ClientConstant.CURRENT_USER_ID = userId;
        }

        EnabledParamUtil.getEnabledParam(getApplicationContext(), null);

        //获取设备信息
        ClientConstant.DEVICE_INFO = AndroidUtil.getDeviceInfo(getApplicationContext());

        //获取IP
        WebServiceManage.self().getLoginInterface().getIP(new BaseListener<String>() {
            @Override
            public void success(String data) {
                if (!Strings.isNullOrEmpty(data)) {
                    ClientConstant.IP = data;
                    Log.e(TAG, "IP获取成功：" + data);
                } else {
                    Log.e(TAG, "IP获取失败");
                }
            }

            @Override
            public void fail(String msg) {
                Log.e(TAG, "IP获取失败");
            }
        });

        //定时上传埋点数据
        AlarmManagerUtil.set(getApplicationContext(), BuriedInfosUploadRecevier.class, 5000L, BuriedInfosUploadRecevier.FILTER_MSG);
    }

    public void setTokenFailureClear(boolean tokenFailureClear) {
        this.tokenFailureClear = tokenFailureClear;
    }

    public MainActivity getMainActicity() {
        for (Activity activity : activities) {
            if (activity instanceof MainActivity) {
                return (MainActivity) activity;
            }
        }
        return null;
    }

    public void backMainActivity() {
        for (Activity activity : activities) {
            if (activity instanceof MainActivity) {
                continue;
            }
            //关闭到主页
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void skip2Main() {
        closeAllActivity();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // 关闭所有打开的activity
    public synchronized void closeAllActivity() {
        synchronized (activities) {
            Iterator<Activity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                iterator.remove();
                if (activity == null || activity.isFinishing()) {
                    continue;
                }
                activity.finish();
            }
        }
    }

    // 退出程序
    public void exit() {
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private void handerException() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();

                // 记录异常堆栈
                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                e.printStackTrace(printWriter);
                printWriter.close();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 重启启动
                        Intent intent = new Intent();
                        intent.setClass(ApplicationEx.this,
                                WelcomeActivity.class); // 设定要重启Activity
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        // 通知友盟统计进程即将结束
                        MobclickAgent.onKillProcess(getApplicationContext());

                        // 提供基本杀进程
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).start();
            }
        });
    }

    /**
     * 1.删除跟用户相关的数据信息
     * 2.删除跟用户相关的share中记录的数据
     *
     * @param type 退出登录类型
     */
    public void logout(String type) {
        if (tokenFailureClear) {
            return;
        }
        ClientConstant.CURRENT_USERNAME = null;
        ClientConstant.CURRENT_USER_ID = null;
        //退出登录后将token设置为空
        WebServiceManage.self().setToken(null);
        //退出登录后将本地保存的登录信息清空
        SharedPreferenceUtil.saveSharedPreString(getApplicationContext(), ClientConstant.SPREFERENCES_LOGIN_TOKEN, null);
        //清空用户Id
        SharedPreferenceUtil.saveSharedPreString(getApplicationContext(), ClientConstant.SPREFERENCES_LOGIN_USER_ID, null);
        //用户登出
        MobclickAgent.onProfileSignOff();
    }

}
