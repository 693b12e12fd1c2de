// Stand-in for Google Play services' OnCompleteListener (tasks, not rebuilt).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
