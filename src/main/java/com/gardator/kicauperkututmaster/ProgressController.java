/*
 * Repeats a task on the main thread by posting itself to a main-looper Handler. Each run calls the
 * task and then posts itself again, so runs start at least 500 ms apart until stop() clears the
 * flag.
 */
package com.gardator.kicauperkututmaster;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main looper every half second between start() and stop().
 */
final class ProgressController implements Runnable {

    private static final long INTERVAL_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private boolean running;

    ProgressController(Runnable task) {
        this.task = task;
    }

    void start() {
        // Without this guard, a second start() would post a second chain and run the task twice as
        // often.
        if (!running) {
            running = true;
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    }

    void stop() {
        // The flag also covers a stop() made from inside the task: run posts again after the task,
        // and that next run then sees running false and does nothing.
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (running) {
            task.run();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    }
}
