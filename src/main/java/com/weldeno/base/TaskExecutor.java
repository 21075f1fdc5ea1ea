/*
 * Posts the task to the main looper after delayMillis, whichever thread calls it.
 */
package com.weldeno.base;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程延迟执行任务
 */
public class TaskExecutor {
    public static void runDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
