package com.velvalin.hzphcard.common.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts a send button down: while counting it is disabled and shows the seconds left; at the end
 * it reads "重新获取", is enabled again and the callback runs.
 */
public class TimeCountUtil extends CountDownTimer {

    public interface CallBack {
        void callBack();
    }

    private final TextView button;
    private final int countingBackground;
    private final int doneBackground;
    private final CallBack callBack;

    public TimeCountUtil(Context context, long millisInFuture, long countDownInterval, TextView button,
                         int countingBackground, int doneBackground, CallBack callBack) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.countingBackground = countingBackground;
        this.doneBackground = doneBackground;
        this.callBack = callBack;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setBackgroundResource(countingBackground);
        button.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        button.setText("重新获取");
        button.setEnabled(true);
        button.setBackgroundResource(doneBackground);
        if (callBack != null) {
            callBack.callBack();
        }
    }
}
