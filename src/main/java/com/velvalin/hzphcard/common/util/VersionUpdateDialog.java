package com.velvalin.hzphcard.common.util;

import android.app.Activity;
import android.view.View;

/**
 * The one update dialog on screen: DialogUtil's update dialogs kept so that a download can close
 * the dialog when it ends.
 */
public class VersionUpdateDialog {

    private static DialogUtil dialogUtil;

    /**
     * The update button hands the dialog's ProgressBar to onClickListener.
     */
    public static void updateAppDialogShow(Activity context, String updateLog, View.OnClickListener onClickListener) {
        dismiss();
        dialogUtil = new DialogUtil(context);
        dialogUtil.updateAppDialogShow(onClickListener, updateLog);
    }

    /**
     * As updateAppDialogShow, without the close button, and the back key does not close it.
     */
    public static void updateAppForcedDialogShow(Activity context, String updateLog, View.OnClickListener onClickListener) {
        dismiss();
        dialogUtil = new DialogUtil(context);
        dialogUtil.updateAppForcedDialogShow(onClickListener, updateLog);
    }

    public static void dismiss() {
        if (dialogUtil != null) {
            dialogUtil.dismiss();
            dialogUtil = null;
        }
    }
}
