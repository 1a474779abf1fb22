/*
 * Runs one 8-second countdown at a time and reports its end to a listener. It does nothing at all
 * when ads are removed or the user is VIP. The first startTimer call ends in onBubbleTimeout, and
 * every later call cancels any running countdown and ends in onBubbleShown. With no listener set,
 * the end is silently dropped.
 */
package com.bralazo.color.ad;

import android.os.CountDownTimer;

import com.bralazo.color.ColorAppManager;
import com.bralazo.color.util.LogUtil;

public class BubbleTimer {

    private BubbleListener listener;

    public interface BubbleListener {
        void onBubbleTimeout(int duration);

        void onBubbleShown(int duration);
    }

    private CountDownTimer timer;

    /**
     * Flips to false on the first eligible start, so only that start takes the timeout branch;
     * starts skipped for VIP or removed ads do not count.
     */
    private boolean firstRound = true;

    public void cancelTimer() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void startTimer() {
        if (!ColorAppManager.getInstance().isRemoveAds() && !ColorAppManager.getInstance().isVip()) {
            if(firstRound){
                firstRound = false;
                timer = new CountDownTimer(8000, 8000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (listener != null)
                            listener.onBubbleTimeout(10000);
                    }


                };
                timer.start();
            } else {
                // Cancelling first keeps a restart from firing both the old and the new onFinish.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(8000, 8000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        LogUtil.debug("onTick: " + millisUntilFinished);
                    }

                    @Override
                    public void onFinish() {
                        LogUtil.debug("onPictureComplete ");
                        if (listener != null)
                            listener.onBubbleShown(10000);
                    }
                };
                timer.start();
            }

        }
    }

    public void setOnADBubbleListener(BubbleListener listener) {
        this.listener = listener;
    }

}
