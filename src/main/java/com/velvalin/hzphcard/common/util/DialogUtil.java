/*
 * Builds and shows styled dialogs on a single Dialog that each DialogUtil object creates with the
 * Theme_Light_Dialog style. The Init methods only inflate dialog_base or dialog_base1 into
 * dialogView and wire its title, content and buttons. show() then sizes the window, installs
 * dialogView as the content and displays it, so an Init call has to come before show(). The
 * update, ad and apply-card methods inflate, size and display their own layout in one call. Most
 * button handlers run the caller's listener, when one is given, and then dismiss. Dismissal clears
 * the dialog field, so each instance displays one dialog and a new DialogUtil is needed for the
 * next one.
 */
package com.velvalin.hzphcard.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.common.view.RatioImageView;

public class DialogUtil {
    private final String TAG = "DialogUtil";
    /**
     * The one Dialog this object drives. It is created in the constructor and set to null by
     * dismiss() and by every onDismiss listener, so it holds a dialog only from construction until
     * the first dismissal.
     */
    private Dialog dialog;
    /**
     * View built by the Init methods, adDialogShow and applyCardDialogShow. show() installs
     * whatever was inflated last, so a later Init call replaces the view of an earlier one.
     */
    private View dialogView;
    /**
     * Activity used to inflate layouts, to read the display size through its WindowManager and to
     * post UI work with runOnUiThread.
     */
    private Activity mContext;

    public DialogUtil(Activity context) {
        mContext = context;

        if (dialog != null) {
            dialog.dismiss();
        }
        // The theme is applied once here, and every layout this class displays goes into this same
        // Dialog.
        dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);

    }

    /**
     * Closes the dialog and drops the reference at once, without waiting for the onDismiss
     * listener that also clears it; a second call does nothing.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 单按钮，无标题
     *
     * @param content    内容
     * @param gravity    内容文字对齐方式
     * @param leftTxt    按钮文字
     * @param onclickLis 点击事件
     */
    public void oneBtnNoTitleInit(String content, int gravity, String leftTxt, final OnClickListener onclickLis) {
        // Only builds dialogView and shows nothing; the caller still has to call show() to size
        // the window and display it.
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_base, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
        // gravity is a Gravity constant such as Gravity.CENTER and applies only to the content
        // text.
        tv_content.setGravity(gravity);

        TextView tv_one_btn = (TextView) dialogView.findViewById(R.id.tv_one_btn);
        // dialog_base holds both a single button and a two-button row; each of the dialog_base
        // Init methods shows exactly one of them and hides the other.
        LinearLayout ll_two_btn = (LinearLayout) dialogView.findViewById(R.id.ll_two_btn);

        tv_one_btn.setText(leftTxt);
        tv_one_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onclickLis != null) {
                    onclickLis.onClick(view);
                }
                // The caller's listener runs while the dialog is still open, and the dialog closes
                // only after it returns.
                dialog.dismiss();
            }
        });

        tv_one_btn.setVisibility(View.VISIBLE);
        ll_two_btn.setVisibility(View.GONE);
        // This variant has no title, so the content is the only text above the button.
        tv_title.setVisibility(View.GONE);

        tv_content.setText(content);

    }

    /**
     * init item 1
     *
     * @param title      标题
     * @param content    内容
     * @param gravity    内容文字对齐方式
     * @param leftTxt    按钮文字
     * @param onclickLis 点击事件
     */
    public void oneBtnCenterTitleInit(String title, String content, int gravity, String leftTxt, final OnClickListener onclickLis) {
        // Same view as oneBtnNoTitleInit except that the title is shown with the given text;
        // show() must still follow.
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_base, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
        tv_content.setGravity(gravity);

        TextView tv_one_btn = (TextView) dialogView.findViewById(R.id.tv_one_btn);
        LinearLayout ll_two_btn = (LinearLayout) dialogView.findViewById(R.id.ll_two_btn);

        tv_one_btn.setText(leftTxt);
        tv_one_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onclickLis != null) {
                    onclickLis.onClick(view);
                }
                // The check skips the dismissal when dismiss() or an earlier close has already
                // cleared the field before the tap.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        tv_one_btn.setVisibility(View.VISIBLE);
        ll_two_btn.setVisibility(View.GONE);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(title);

        tv_content.setText(content);
    }

    /**
     * init item 2
     *
     * @param title           标题
     * @param content         内容
     * @param gravity         内容文字对齐方式
     * @param leftTxt         左按钮文字
     * @param leftOnclickLis  左按钮点击事件
     * @param rightTxt        右按钮文字
     * @param rightOnclickLis 右按钮点击事件
     */
    public Dialog twoBtnCenterTitleInit(String title, String content, int gravity,
                                        String leftTxt, final OnClickListener leftOnclickLis,
                                        String rightTxt, final OnClickListener rightOnclickLis) {
        // The returned Dialog has no content yet; dialogView only reaches it in show(), which also
        // resets the window size, so show() must still be called.
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_base, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
        tv_content.setGravity(gravity);

        TextView tv_one_btn = (TextView) dialogView.findViewById(R.id.tv_one_btn);
        LinearLayout ll_two_btn = (LinearLayout) dialogView.findViewById(R.id.ll_two_btn);
        // Both buttons sit inside ll_two_btn and appear only because that row is made visible at
        // the end.
        TextView tv_left_btn = (TextView) dialogView.findViewById(R.id.tv_left_btn);
        TextView tv_right_btn = (TextView) dialogView.findViewById(R.id.tv_right_btn);

        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(title);

        tv_content.setText(content);

        tv_left_btn.setText(leftTxt);
        // A null listener is allowed; the tap then just closes the dialog.
        tv_left_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftOnclickLis != null) {
                    leftOnclickLis.onClick(view);
                }
                dialog.dismiss();
            }
        });

        tv_right_btn.setText(rightTxt);
        tv_right_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightOnclickLis != null) {
                    rightOnclickLis.onClick(view);
                }
                dialog.dismiss();
            }
        });

        // Hides the single button so only the two-button row is visible.
        tv_one_btn.setVisibility(View.GONE);
        ll_two_btn.setVisibility(View.VISIBLE);
        return dialog;
    }

    /**
     * init item 2，标题左对齐
     *
     * @param title           标题
     * @param content         内容
     * @param gravity         内容文字对齐方式
     * @param leftTxt         左按钮文字
     * @param leftOnclickLis  左按钮点击事件
     * @param rightTxt        右按钮文字
     * @param rightOnclickLis 右按钮点击事件
     */
    public Dialog twoBtnLeftTitleInit(String title, String content, int gravity,
                                      String leftTxt, final OnClickListener leftOnclickLis,
                                      String rightTxt, final OnClickListener rightOnclickLis) {
        // Same as twoBtnCenterTitleInit except that the title text is forced to Gravity.LEFT; the
        // content still uses the gravity argument.
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_base, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
        tv_title.setGravity(Gravity.LEFT);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
        tv_content.setGravity(gravity);

        TextView tv_one_btn = (TextView) dialogView.findViewById(R.id.tv_one_btn);
        LinearLayout ll_two_btn = (LinearLayout) dialogView.findViewById(R.id.ll_two_btn);
        TextView tv_left_btn = (TextView) dialogView.findViewById(R.id.tv_left_btn);
        TextView tv_right_btn = (TextView) dialogView.findViewById(R.id.tv_right_btn);

        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(title);

        tv_content.setText(content);

        tv_left_btn.setText(leftTxt);
        tv_left_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftOnclickLis != null) {
                    leftOnclickLis.onClick(view);
                }
                dialog.dismiss();
            }
        });

        tv_right_btn.setText(rightTxt);
        tv_right_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightOnclickLis != null) {
                    rightOnclickLis.onClick(view);
                }
                dialog.dismiss();
            }
        });

        tv_one_btn.setVisibility(View.GONE);
        ll_two_btn.setVisibility(View.VISIBLE);
        return dialog;
    }

    /**
     * init item 3
     *
     * @param content               内容
     * @param gravity               内容文字对齐方式
     * @param leftTxt               按钮文字
     * @param leftOnclickOnListener 点击事件
     */
    public Dialog twoBtnNoTitleInit(String content, int gravity, String leftTxt, final OnClickListener leftOnclickOnListener, String rightTxt, final OnClickListener rightOnclickOnListener) {
        // Content and two buttons with the title hidden; both handlers check for a null dialog
        // before dismissing.
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_base, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
        tv_content.setGravity(gravity);

        TextView tv_one_btn = (TextView) dialogView.findViewById(R.id.tv_one_btn);
        LinearLayout ll_two_btn = (LinearLayout) dialogView.findViewById(R.id.ll_two_btn);
        TextView tv_left_btn = (TextView) dialogView.findViewById(R.id.tv_left_btn);
        TextView tv_right_btn = (TextView) dialogView.findViewById(R.id.tv_right_btn);

        tv_title.setVisibility(View.GONE);

        tv_content.setText(content);

        tv_left_btn.setText(leftTxt);
        tv_left_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (leftOnclickOnListener != null) {
                    leftOnclickOnListener.onClick(view);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        tv_right_btn.setText(rightTxt);
        tv_right_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (rightOnclickOnListener != null) {
                    rightOnclickOnListener.onClick(view);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        tv_one_btn.setVisibility(View.GONE);
        ll_two_btn.setVisibility(View.VISIBLE);
        return dialog;
    }

    /**
     * 定位dialog
     */
    public Dialog loactionDialog(final OnClickListener leftOnclickOnListener, final OnClickListener rightOnclickLis) {
        // Uses dialog_base1, whose texts come from the layout itself. Only the two button
        // listeners are wired here, and show() is still needed to display it.
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_base1, null);

        LinearLayout ll_two_btn = (LinearLayout) dialogView.findViewById(R.id.ll_two_btn);
        TextView tv_left_btn = (TextView) dialogView.findViewById(R.id.tv_left_btn);
        TextView tv_right_btn = (TextView) dialogView.findViewById(R.id.tv_right_btn);

        tv_left_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (leftOnclickOnListener != null) {
                    leftOnclickOnListener.onClick(view);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        tv_right_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (rightOnclickLis != null) {
                    rightOnclickLis.onClick(view);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Forces the row visible whatever visibility dialog_base1 declares for it.
        ll_two_btn.setVisibility(View.VISIBLE);
        return dialog;
    }

    /**
     * 自定义提示弹框
     */
    public void updateAppDialogShow(final OnClickListener onClickListener, String updateLog) {

        // Inflates a local layout instead of dialogView and displays it itself, so show() is not
        // part of this flow.
        RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_app_update, null);
        final ImageView iv_close = (ImageView) dialogLayout.findViewById(R.id.iv_close);
        TextView tv_update_log = (TextView) dialogLayout.findViewById(R.id.tv_update_log);
        tv_update_log.setText(updateLog);
        // Closing runs no caller callback; the dialog is simply dismissed.
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: tv_update_right_now");

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        final RelativeLayout rl_update_progress = (RelativeLayout) dialogLayout.findViewById(R.id.rl_update_progress);
        final ProgressBar pb_update_progress = (ProgressBar) dialogLayout.findViewById(R.id.pb_update_progress);
        final TextView tv_update_right_now = (TextView) dialogLayout.findViewById(R.id.tv_update_right_now);
        tv_update_right_now.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity.runOnUiThread runs the action at once when already on the UI thread, as
                // inside onClick. The close and update controls are therefore hidden and the
                // progress area shown before the caller's listener runs.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_close.setVisibility(View.GONE);
                        tv_update_right_now.setVisibility(View.GONE);
                        rl_update_progress.setVisibility(View.VISIBLE);
                    }
                });

                if (onClickListener != null) {
                    // The ProgressBar is passed as the view instead of the tapped button, which
                    // hands the caller the bar to update. The dialog is not dismissed here.
                    onClickListener.onClick(pb_update_progress);
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        // Removing the decor padding, together with the MATCH_PARENT width and height below, lets
        // the layout fill the whole window.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        dialog.setContentView(dialogLayout);
        // Outside taps are ignored, but unlike the forced variant the back key is not blocked.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field on any dismissal, the back key included, ends this instance's
                // use; later dialogs need a new DialogUtil.
                DialogUtil.this.dialog = null;
            }
        });
        dialog.show();
    }

    /**
     * 自定义提示弹框（强制更新，不可关闭）
     */
    public void updateAppForcedDialogShow(final OnClickListener onClickListener, String updateLog) {

        // Same layout and flow as updateAppDialogShow, except that the close icon is hidden from
        // the start and the dialog cannot be cancelled. The update button does not dismiss either,
        // so closing the dialog is left to the caller.
        RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_app_update, null);
        TextView tv_update_log = (TextView) dialogLayout.findViewById(R.id.tv_update_log);
        tv_update_log.setText(updateLog);
        final ImageView iv_close = (ImageView) dialogLayout.findViewById(R.id.iv_close);
        iv_close.setVisibility(View.GONE);
        final RelativeLayout rl_update_progress = (RelativeLayout) dialogLayout.findViewById(R.id.rl_update_progress);
        final ProgressBar pb_update_progress = (ProgressBar) dialogLayout.findViewById(R.id.pb_update_progress);
        final TextView tv_update_right_now = (TextView) dialogLayout.findViewById(R.id.tv_update_right_now);
        tv_update_right_now.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_close.setVisibility(View.GONE);
                        tv_update_right_now.setVisibility(View.GONE);
                        rl_update_progress.setVisibility(View.VISIBLE);
                    }
                });

                if (onClickListener != null) {
                    onClickListener.onClick(pb_update_progress);
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        dialog.setContentView(dialogLayout);
        dialog.setCanceledOnTouchOutside(false);
        // The back key does not close the forced update either.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogUtil.this.dialog = null;
            }
        });
        dialog.show();
    }

    /**
     * 广告提示弹框
     */
    public void adDialogShow(String jumpUrl, final String skipUrl, final OnClickListener onClickListener) {
        // jumpUrl is the image address handed to ImageLoadUtil. skipUrl is only checked for
        // emptiness: when it is null or empty, taps on the image do nothing.
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_base_ad, null);

        RatioImageView iv_ad_img = (RatioImageView) dialogView.findViewById(R.id.iv_ad_img);
        ImageView iv_close = (ImageView) dialogView.findViewById(R.id.iv_close);

        iv_ad_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the image does not dismiss; the dialog stays open and the caller's
                // listener decides what happens next.
                if (!Strings.isNullOrEmpty(skipUrl) && onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        ImageLoadUtil.loadImageSU(jumpUrl, iv_ad_img, -1);

        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses and clears the field directly, so the onDismiss listener that follows
                // finds it already null.
                if (dialogView != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);  //消除边距

        WindowManager windowManager = mContext.getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();


        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // The width is 86.7% of the screen width in pixels, truncated: a 1080-pixel-wide display
        // gives (int) 936.36 = 936. The height follows the content.
        lp.width = (int) (dm.widthPixels * 0.867); //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置高度
        dialogWindow.setAttributes(lp);

        dialog.setContentView(dialogView);
        // Outside taps are ignored, but the back key can still cancel this dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e(TAG, "onDismiss: ");
                DialogUtil.this.dialog = null;
            }
        });
        dialog.show();
    }

    /**
     * 申卡提示弹框
     */
    public void applyCardDialogShow(final OnClickListener imgOnClickListener,
                                    final OnClickListener backHomeOnClickListener,
                                    final OnClickListener closeOnClickListener) {
        // The image, the back-home text and the close icon each call their own listener, when one
        // is given, and then dismiss and clear the field.
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_base_apply_card, null);

        RatioImageView iv_ad_img = (RatioImageView) dialogView.findViewById(R.id.iv_ad_img);
        TextView tv_back_home = (TextView) dialogView.findViewById(R.id.tv_back_home);
        ImageView iv_close = (ImageView) dialogView.findViewById(R.id.iv_close);

        iv_ad_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgOnClickListener != null) {
                    imgOnClickListener.onClick(v);
                }

                if (dialogView != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeOnClickListener != null) {
                    closeOnClickListener.onClick(v);
                }

                if (dialogView != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        tv_back_home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backHomeOnClickListener != null) {
                    backHomeOnClickListener.onClick(v);
                }

                if (dialogView != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);  //消除边距

        WindowManager windowManager = mContext.getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();


        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // 82.9% of the screen width, truncated: a 1080-pixel-wide display gives (int) 895.32 =
        // 895.
        lp.width = (int) (dm.widthPixels * 0.829); //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置高度
        dialogWindow.setAttributes(lp);

        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e(TAG, "onDismiss: ");
                DialogUtil.this.dialog = null;
            }
        });
        dialog.show();
    }

    /**
     * Displays the view the last Init method left in dialogView. The window is 81.9% of the screen
     * width (1080 pixels gives (int) 884.52 = 884) and as tall as the content. dialogView starts
     * out null, so an Init call must come first.
     */
    public void show() {
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);  //消除边距

        WindowManager windowManager = mContext.getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        lp.width = (int) (dm.widthPixels * 0.819); //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置高度
        dialogWindow.setAttributes(lp);

        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        // As in the other display paths, dismissal clears the field and ends this instance's use.
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e(TAG, "onDismiss: ");
                DialogUtil.this.dialog = null;
            }
        });
        dialog.show();
    }


}
