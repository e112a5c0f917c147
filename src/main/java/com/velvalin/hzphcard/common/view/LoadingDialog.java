package com.velvalin.hzphcard.common.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A loading indicator: a spinning ProgressBar in a dialog. The theme (e.g. R.style.loadingDialog)
 * gives the window its look.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(new ProgressBar(getContext()));
        // Back still closes it; a tap outside does not.
        setCanceledOnTouchOutside(false);
    }
}
