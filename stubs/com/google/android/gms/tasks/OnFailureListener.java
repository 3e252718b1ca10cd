// Stand-in for Google Play services' task listener (com.google.android.gms.tasks), which can't be had here;
// used with the Firebase Storage stand-in.
package com.google.android.gms.tasks;

public interface OnFailureListener
{
    void onFailure(Exception e);
}
