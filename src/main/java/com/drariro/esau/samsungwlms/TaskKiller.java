package com.drariro.esau.samsungwlms;

import android.os.AsyncTask;
import android.util.Log;

import java.util.TimerTask;

/**
 * Armed on a Timer when a task starts; cancels the task if it is still running when the timer
 * fires.
 */
public class TaskKiller extends TimerTask {
    private AsyncTask<?, ?, ?> task;
    private String TAG;

    public TaskKiller(AsyncTask<?, ?, ?> task, String TAG) {
        this.task = task;
        this.TAG = TAG;
    }

    @Override
    public void run() {
        // A task that is still pending or already finished is left alone.
        if (task.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "TaskKiller|task timed out and is cancelled");
            // true interrupts the worker thread. After the cancel, onCancelled runs in place of
            // onPostExecute.
            task.cancel(true);
        }
    }
}
