// Stand-in for Play services com.google.android.gms.tasks.OnFailureListener.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
