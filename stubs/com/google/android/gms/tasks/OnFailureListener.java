// Stand-in for Google Play services' OnFailureListener (tasks, not rebuilt).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
