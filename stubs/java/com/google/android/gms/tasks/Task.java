package com.google.android.gms.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for Google Play services tasks, which no registry here serves. The work runs on the main
 * thread after addOnCompleteListener returns, with that activity as its context; work that throws
 * completes the task unsuccessfully.
 */
public class Task<T> {
    public interface Work<T> {
        T run(Context context) throws Exception;
    }

    private final Work<T> work;
    private boolean successful;
    private T result;

    public Task(Work<T> work) {
        this.work = work;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                result = work.run(activity);
                successful = true;
            } catch (Exception e) {
                successful = false;
            }
            listener.onComplete(this);
        });
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        return result;
    }
}
