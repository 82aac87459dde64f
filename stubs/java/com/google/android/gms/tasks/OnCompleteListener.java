package com.google.android.gms.tasks;

/** STAND-IN for Google Play services tasks (Firebase's result type), which no registry here serves. */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
