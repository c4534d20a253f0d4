// Stand-in for the Hourglass library (not served by the registries here): a countdown that can be
// paused and resumed. resumeTimer() runs it from the time left (the whole time on the first call),
// pauseTimer() holds it; ticks and the finish come on the main thread through CountDownTimer.
package com.ankushgrover.hourglass;

import android.os.CountDownTimer;
import android.os.SystemClock;

public abstract class Hourglass {
    private final long interval;
    private long timeLeft;
    private long endTime;
    private CountDownTimer timer;

    public Hourglass(long totalTime, long interval) {
        this.timeLeft = totalTime;
        this.interval = interval;
    }

    public abstract void onTimerTick(long timeRemaining);

    public abstract void onTimerFinish();

    public void resumeTimer() {
        if (timer != null || timeLeft <= 0) {
            return;
        }
        endTime = SystemClock.elapsedRealtime() + timeLeft;
        timer = new CountDownTimer(timeLeft, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                onTimerTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timer = null;
                timeLeft = 0;
                onTimerFinish();
            }
        }.start();
    }

    public void pauseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            timeLeft = endTime - SystemClock.elapsedRealtime();
        }
    }
}
