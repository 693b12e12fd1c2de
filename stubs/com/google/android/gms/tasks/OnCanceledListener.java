// Stand-in for Google Play services' OnCanceledListener (tasks, not rebuilt).
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
