/*
 * Base screen for the app's activities: it wraps each subclass layout in a shared frame with a
 * toolbar and runs a fixed setup order. It also offers helpers for the loading dialog, toasts,
 * keyboard events and server error codes. onCreate first calls init(), while setContent may still
 * record the subclass layout. It then inflates the frame, sets up the immersive status bar,
 * inflates that layout into the content container, calls init(Bundle), builds the loading dialog,
 * and finally calls initView() and loadData(). showLoading, hideLoading and forceHideLoading share
 * the showLoading flag and startLoadingTime, and each posts its work as a runnable. checkErrorCode
 * turns a logged-out flag into a return to the login screen, and two server codes into a forced
 * update that downloads, checks and opens a new APK.
 */
package com.velvalin.hzphcard.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.gyf.barlibrary.OnKeyboardListener;
import com.velvalin.acommon.guava.Strings;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.common.util.VersionUpdateDialog;
import com.velvalin.hzphcard.common.view.LoadingDialog;
import com.velvalin.webservice.WBaseInterface;
import com.velvalin.webservice.WebServiceManage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Set to this in onCreate so anonymous listeners and fragments can reach the activity as a
     * BaseActivity.
     */
    protected BaseActivity mContext;
    protected Toolbar toolbar;
    /**
     * The b_content container of the base layout; the subclass layout is added into it as its only
     * child view from this class.
     */
    private RelativeLayout content;
    protected View v_seperate;
    protected LoadingDialog progressDialog;
    /**
     * Becomes true once the subclass layout is inflated; setContent refuses changes after that and
     * findViewFromContent refuses lookups before it.
     */
    private boolean loadViewed = false;
    /**
     * Layout id recorded by setContent; it is inflated as is in onCreate, so a subclass must set
     * it from init().
     */
    private int conRes = 0;
    /**
     * Static, so one toast is shared by every BaseActivity and a new tip from any screen replaces
     * the one still showing.
     */
    private static Toast toast;
    private InputMethodManager inputMethodManager;
    /**
     * Holds listeners in the order they were added; the same listener added twice is notified
     * twice.
     */
    private List<KeyboardListener> keyboardListeners;

    public RelativeLayout getContent() {
        return content;
    }

    public ImmersionBar getmImmersionBar() {
        return mImmersionBar;
    }

    private ImmersionBar mImmersionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // Registers the activity with the application; onDestroy removes it again.
        getApplicationEx().addActivities(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboardListeners = new ArrayList<KeyboardListener>();

        // Runs before the frame is inflated, which is the only time setContent is accepted.
        init();

        // Calls super directly to install the shared frame layout; the subclass layout goes inside
        // it later, not through setContentView.
        super.setContentView(R.layout.activity_base);

        // keyboardEnable plus the listener make the bar library report soft keyboard changes,
        // which onKeyboardListener fans out to registered listeners.
        mImmersionBar = ImmersionBar.with(this)
                .statusBarColor(R.color.colorPrimary)
                .keyboardEnable(true)
                .setOnKeyboardListener(onKeyboardListener)
                .statusBarDarkFont(true, 0.2f);

        mImmersionBar.init();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        v_seperate = findViewById(R.id.v_seperate);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        content = (RelativeLayout) findViewById(R.id.b_content);
        // The subclass layout is inflated with no parent and then added to content with
        // MATCH_PARENT for both sides, so it fills the container.
        View view = LayoutInflater.from(this).inflate(conRes, null);
        content.addView(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadViewed = true;

        // Runs after the content exists, so subclasses can use findViewFromContent here but not in
        // init().
        init(savedInstanceState);

        // Created before initView and loadData so those hooks can call showLoading with a dialog
        // ready.
        progressDialog = new LoadingDialog(this, R.style.loadingDialog);
        initView();
        loadData();
    }

    /**
     * Called by the bar library on each keyboard change; isPopup picks show() or hide() for every
     * non-null listener in list order.
     */
    OnKeyboardListener onKeyboardListener = new OnKeyboardListener() {
        @Override
        public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
            for (KeyboardListener keyboardListener : keyboardListeners) {
                if (keyboardListener != null) {
                    if (isPopup) {
                        keyboardListener.show();
                    } else {
                        keyboardListener.hide();
                    }
                }
            }
        }
    };

    /**
     * Callback pair a screen or fragment registers to react when the soft keyboard opens or
     * closes.
     */
    public static interface KeyboardListener {

        void show();

        void hide();

    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListeners.add(listener);
    }

    public void removeKeyboardListener(KeyboardListener listener) {
        // List.remove drops only the first matching entry, so a listener added twice must be
        // removed twice.
        keyboardListeners.remove(listener);
    }

    /**
     * Edits the existing layout params in place: true drops the BELOW rule so content can start at
     * the top of the frame, and false places it under the toolbar again.
     */
    public void setContentFull(boolean iffull) {
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
        if (iffull) {
            contentParams.removeRule(RelativeLayout.BELOW);
        } else {
            contentParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        }
    }

    /**
     * Searches only inside b_content, so ids that exist only in the toolbar are not found; it
     * throws if called before the subclass layout is inflated.
     */
    protected <T extends View> T findViewFromContent(@IdRes int id) {
        if (!loadViewed) {
            throw new RuntimeException("没有初始化内容");
        }
        return super.findViewById(R.id.b_content).findViewById(id);
    }

    /**
     * Must be called from init(); once the content is inflated it throws instead of changing the
     * layout.
     */
    protected void setContent(@LayoutRes int conRes) {
        if (loadViewed) {
            throw new RuntimeException("内容页必须在init里面设置");
        }
        this.conRes = conRes;
    }

    /**
     * Hides both the toolbar and the separator line under it.
     */
    protected void hideTitle() {
        toolbar.setVisibility(View.GONE);
        v_seperate.setVisibility(View.GONE);
    }

    /**
     * Restores only the toolbar; a separator hidden by hideTitle stays gone.
     */
    protected void showTitle() {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty title is ignored, so the previous action bar title stays.
     */
    public void setTitleEx(String title) {
        if (Strings.isNullOrEmpty(title)) {
            return;
        }
        getSupportActionBar().setTitle(title);
    }

    /**
     * The start time is stored at once, and hideLoading uses it to keep a short-lived dialog on
     * screen.
     */
    public void showLoading() {
        startLoadingTime = System.currentTimeMillis();
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips a second show while one is already up, so repeated calls show only one
                // dialog.
                if (showLoading) {
                    return;
                }
                // hideLoading sets the dialog to null after dismissing it, so a new one is built
                // here for the next show.
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(mContext, R.style.loadingDialog);
                }
                // No dialog is shown on a finishing activity, since its window is going away.
                if (!isFinishing() && !showLoading) {
                    progressDialog.show();
                    showLoading = true;
                }
            }
        }, 0);
    }

    public void hideLoading() {
        // Calls made less than 1000 ms after showLoading dismiss a full 1000 ms later, not after
        // the time remaining; for example, show at t=0 and hide at t=300 closes the dialog at
        // about t=1300.
        if (System.currentTimeMillis() - startLoadingTime < 1000) {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A hide that arrives when nothing is showing does nothing, so extra hide
                    // calls are harmless.
                    if (!showLoading) {
                        return;
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        showLoading = false;
                    }
                }
            }, 1000);
        } else {
            // The dialog has already been up for at least a second, so the dismiss is only posted,
            // with no extra delay.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!showLoading) {
                        return;
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        showLoading = false;
                    }
                }
            }, 0);
        }
    }

    /**
     * Same dismiss as hideLoading but with no one-second minimum, for callers that must close the
     * dialog right away.
     */
    public void forceHideLoading() {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!showLoading) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showLoading = false;
                }
            }
        }, 0);
    }


    /**
     * Set only inside the posted runnables, and read there to avoid showing twice or dismissing
     * when nothing is up.
     */
    private Boolean showLoading = false;
    private long startLoadingTime = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still attached to this window before the activity goes away.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if(mImmersionBar!=null) {
            mImmersionBar.destroy();

        }
        // Pairs with addActivities in onCreate, so the application's list drops screens that are
        // destroyed.
        getApplicationEx().removeActivities(this);
    }

    /**
     * Hook run after the subclass layout is inflated, with the saved state from onCreate.
     */
    protected void init(Bundle savedInstanceState) {
    }

    /**
     * Hook run first in onCreate, before any view exists; this is where setContent belongs.
     */
    protected void init() {
    }

    /**
     * Hook run after the loading dialog exists, to wire up views.
     */
    protected void initView() {
    }

    /**
     * Hook run last in onCreate, after initView.
     */
    protected void loadData() {
    }

    protected ApplicationEx getApplicationEx() {
        return (ApplicationEx) getApplication();
    }


    /**
     * Posts to the UI thread, so it can be called from background callbacks such as the download
     * callbacks below.
     */
    public void showTip(final String msg) {
        BaseActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                // Cancels any toast still showing and builds a new one, so tips replace each other
                // instead of queueing; the application context keeps the static toast from holding
                // an activity.
                if (toast == null) {
                    toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                } else {
                    toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
    }

    private int statusBarHeight = 0;

    /**
     * Result is cached in statusBarHeight; 0 means either not yet looked up or not found, so a
     * missing resource is looked up again on every call.
     */
    protected int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    /**
     * An overload taking String, separate from Activity.setTitle(CharSequence); it clears the
     * action bar title and writes the text into the layout's own title TextView instead.
     */
    public void setTitle(final String title) {
        super.setTitle("");
        // The back icon is set even when the title is empty and the method returns early.
        toolbar.setNavigationIcon(R.mipmap.reback);

        if (Strings.isNullOrEmpty(title)) {
            return;
        }

        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //基础功能的埋点
        MobclickAgent.onResume(mContext);
        // Session timing is reported for every screen, but page start and end are skipped for a
        // class whose simple name is MainActivity.
        if (!"MainActivity".equals(getClass().getSimpleName())) {
            Log.e(TAG, "onPageStart: " + getClass().getSimpleName());
            MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Closes the soft keyboard only when a focused view still has a window token to close it
        // from.
        if(getCurrentFocus()!=null ) {
            if (getCurrentFocus().getWindowToken() != null) {
                //离开页面时关闭软键盘
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        //基础统计功能
        MobclickAgent.onPause(mContext);
        if (!"MainActivity".equals(getClass().getSimpleName())) {
            Log.e(TAG, "onPageEnd: " + getClass().getSimpleName());
            MobclickAgent.onPageEnd(getClass().getSimpleName()); //统计页面
        }
    }

    protected void setNavigationOnClickListener(View.OnClickListener clickListener) {
        toolbar.setNavigationOnClickListener(clickListener);
    }

    /**
     * Returns true when the response needs no action. isLoggedOut is unboxed, so it must not be
     * null, and it takes priority over errcode.
     */
    public boolean checkErrorCode(final Boolean isLoggedOut, final Integer errcode, String errmsg) {
        boolean isOk = true;
        if (isLoggedOut) {
            // Hides the loading dialog and shows errmsg as a toast, then opens the login screen
            // after the application logs out.
            hideLoading();
            getApplicationEx().logout(errmsg);
            startActivity(new Intent(mContext, LoginActivity.class));
            showTip(errmsg);
            isOk = false;
        } else if (errcode != null && (errcode == WBaseInterface.FORCED_VSERSION_UPDATE || errcode == WBaseInterface.CODE_SYSTEM_CLOSE)) {
            VersionUpdateDialog.updateAppForcedDialogShow(mContext, WebServiceManage.self().getLog(), new View.OnClickListener() {
                public void onClick(View view) {
                    // The dialog passes its progress bar as the clicked view, so the download
                    // progress is drawn on it.
                    final ProgressBar progressBar = (ProgressBar) view;
                    String url = WebServiceManage.self().getUrl();
                    RequestParams requestParams = new RequestParams(url);
                    // The APK is saved at the shared PATH_APK_TEMP path set in ClientConstant.
                    requestParams.setSaveFilePath(ClientConstant.PATH_APK_TEMP);
                    x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                        @Override
                        public void onSuccess(File file) {
                            // A file that fails the package and signature check is not opened; a
                            // toast is shown and the dialog is closed instead.
                            if (!isUpdateApk(file)) {
                                showTip("应用更新失败");
                                VersionUpdateDialog.dismiss();
                                return;
                            }
                            // Opens the downloaded file with the APK MIME type so the system
                            // installer handles it.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri contentUri = Uri.fromFile(file);
                            String type = "application/vnd.android.package-archive";
                            intent.setDataAndType(contentUri, type);
                            startActivity(intent);
                            VersionUpdateDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable throwable, boolean isOnCallback) {
                            showTip("应用更新失败");
                            VersionUpdateDialog.dismiss();
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {
                        }

                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onWaiting() {
                        }

                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isDownloading) {

                            Log.e(TAG, "onLoading: current：" + current + " total：" + total);
                            int percent;
                            // Multiplies in long before dividing so large sizes don't overflow;
                            // for example, current 512000 of total 2048000 gives 51200000 /
                            // 2048000 = 25.
                            percent = (int) (current * 100L / total);
                            progressBar.setProgress(percent);
                        }
                    });
                }
            });
            isOk = false;
        }
        return isOk;
    }

    /**
     * Same forced update handling as the method above, without the logged-out branch; returns
     * false only for the two update codes.
     */
    protected boolean checkErrorCode(Integer errCode) {
        boolean isOk = true;

        if (errCode != null && (errCode == WBaseInterface.FORCED_VSERSION_UPDATE ||
                errCode == WBaseInterface.CODE_SYSTEM_CLOSE)) {                   //强制更新

            VersionUpdateDialog.updateAppForcedDialogShow(mContext, WebServiceManage.self().getLog(), new View.OnClickListener() {
                public void onClick(View view) {
                    final ProgressBar progressBar = (ProgressBar) view;
                    String url = WebServiceManage.self().getUrl();
                    RequestParams requestParams = new RequestParams(url);
                    requestParams.setSaveFilePath(ClientConstant.PATH_APK_TEMP);
                    x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                        @Override
                        public void onSuccess(File file) {
                            if (!isUpdateApk(file)) {
                                showTip("应用更新失败");
                                VersionUpdateDialog.dismiss();
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri contentUri = Uri.fromFile(file);
                            String type = "application/vnd.android.package-archive";
                            intent.setDataAndType(contentUri, type);
                            startActivity(intent);
                            VersionUpdateDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable throwable, boolean isOnCallback) {
                            showTip("应用更新失败");
                            VersionUpdateDialog.dismiss();
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {
                        }

                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onWaiting() {
                        }

                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isDownloading) {

                            Log.e(TAG, "onLoading: current：" + current + " total：" + total);
                            int percent;
                            percent = (int) (current * 100L / total);
                            progressBar.setProgress(percent);
                        }
                    });
                }
            });
            isOk = false;
        }

        return isOk;
    }

    /**
     * Accepts the downloaded file only if it parses as a package with this app's package name and
     * the same signatures as the installed app.
     */
    private boolean isUpdateApk(File file) {
        if (file == null) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // An unreadable archive, a missing or empty signature list, or a different package
            // name each reject the file before signatures are compared.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Arrays.equals compares the signatures pairwise in order, so both the count and the
            // order must match.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
