/*
 * Shows a dialog that counts down from a set number of seconds and reports each remaining whole
 * second, and the end, to a listener. show() reports the starting value and then starts the timer.
 * dismiss() cancels the timer and drops the listener, so the listener must be set again before the
 * dialog is shown again.
 */
package app.dialog;

import android.content.Context;
import android.os.CountDownTimer;

import cn.norvavio.yun.meetingbase.common.base.dialog.base.DialogParams;

/**
 * 带有倒计时的Dialog
 */
public class CountdownDialog extends FitWidthDialog{
    public CountDownTimer countDownTimer;//倒计时器
    public CountdownListener listener;//倒计时监听
    public int seconds;//倒计时时间

    public CountdownDialog(Context context, DialogParams params, int seconds) {
        super(context, params);
        setSeconds(seconds);
    }

    @Override
    public void dismiss() {
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        listener = null;
        super.dismiss();
    }

    @Override
    public void show() {
        if (listener != null){
            listener.untilFinishTime(seconds);
        }
        startCountdown();
        super.show();
    }

    public final void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    /**
     * 开始倒计时
     */
    public final void startCountdown() {
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Zero or negative seconds skip the timer and report the finish at once.
        if (seconds <= 0){
            if (listener != null){
                listener.onFinish();
            }
            return;
        }
        // The long cast keeps seconds*1000 from overflowing int. The extra 200 ms keeps truncating
        // division on whole seconds: for 3 seconds the timer runs 3200 ms, so a tick near 3200
        // shows 3 rather than the 2 that a slightly elapsed 3000 would give.
        countDownTimer = new CountDownTimer((long) seconds * 1000 + 200, 1000) {//多加0.2秒延迟

            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null){
                    listener.untilFinishTime((int)(millisUntilFinished/1000));
                }
            }

            @Override
            public void onFinish() {
                if (listener != null){
                    listener.onFinish();
                }
            }

        }.start();
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public interface CountdownListener{
        public void untilFinishTime(int seconds);
        public void onFinish();
    }
}
