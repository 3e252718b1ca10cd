// Stand-in for Firebase Storage's UploadTask (com.google.firebase.storage), which can't be had here; part of
// the small working replacement that keeps objects as files in a local folder (see FirebaseStorage).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot>
{
    UploadTask(TaskSnapshot snapshot, Exception exception)
    {
        super(snapshot, exception);
    }

    /**
     * Empty here; Firebase's snapshot exposes metadata and byte counts.
     */
    public static class TaskSnapshot
    {
        TaskSnapshot()
        {
        }
    }
}
