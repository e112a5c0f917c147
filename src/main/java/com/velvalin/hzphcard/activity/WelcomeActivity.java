/*
 * Splash screen that opens MainActivity and then finishes itself, by posting a Runnable to a
 * Handler. On the first launch it stores a preference flag. It then moves on at once if the listed
 * permissions are already held or the device maker is OPPO or vivo; otherwise the move comes only
 * from onRequestPermissionsResult. Every later launch moves on at once.
 */
package com.velvalin.hzphcard.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.velvalin.acommon.util.CheckPermissionsUtil;
import com.velvalin.acommon.util.SharedPreferenceUtil;

public class WelcomeActivity extends AppCompatActivity {
    private static final String TAG = "WelcomeActivity";

    /**
     * Created in onCreate, on the main thread; posting runnable with a delay of 0 runs the jump
     * after onCreate returns rather than inside it.
     */
    private Handler mainHandler;
    private String[] permissions;

    // 定义一个Runnable，用于实现界面跳转
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 创建一个Intent
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            // 启动需要的Activity
            startActivity(intent);
            // 结束自己
            WelcomeActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //申请定位权限
        permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        mainHandler = new Handler();
        //第一次启动
        if (SharedPreferenceUtil.getSharedPreBoolean(this, "SHARED_PREFERENCES_FIRST_LOCATION_PERMISSION", true)) {
            SharedPreferenceUtil.saveSharedPreBoolean(this, "SHARED_PREFERENCES_FIRST_LOCATION_PERMISSION", false);
            if (CheckPermissionsUtil.check(this, permissions)) {
                //已经拥有定位权限
                mainHandler.postDelayed(runnable, 0);
            } else {
                // OPPO and vivo devices do not wait for a permission answer here.
                // onRequestPermissionsResult excludes the same makers, so each device posts the
                // jump from one place only.
                if ("OPPO".equalsIgnoreCase(Build.MANUFACTURER) || "vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
                    mainHandler.postDelayed(runnable, 0);
                }
            }
        } else {
            mainHandler.postDelayed(runnable, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "请求定位权限回调");
        // Acts only on CheckPermissionsUtil's request code. The jump is posted whatever the grants
        // are, and the loop below takes no action for any result.
        if (requestCode == CheckPermissionsUtil.REQUEST_CODE) {
            if (!"OPPO".equalsIgnoreCase(Build.MANUFACTURER) && !"vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
                mainHandler.postDelayed(runnable, 0);
            }
            for (int j = 0; j < grantResults.length; j++) {
                if (grantResults[j] != PackageManager.PERMISSION_GRANTED) {
                    if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[j]) || Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[j])
                            || Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS.equals(permissions[j])) {
                        //缺少定位权限 不做处理
                    }
                } else {
                    if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[j]) || Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[j])
                            || Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS.equals(permissions[j])) {
                        //有权限 不做处理
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
