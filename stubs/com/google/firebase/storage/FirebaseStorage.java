// Stand-in for Firebase Storage (com.google.firebase.storage), which can't be had here: a small working
// replacement whose objects are files in a local folder. The system property firebase.storage.dir names the
// folder; without it, the folder is firebase-storage under the app's files dir. The real library takes the
// app from the process it starts in (no caller hands it a Context), and so does this one.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;

public class FirebaseStorage
{
    private final File root;

    private FirebaseStorage(File root)
    {
        this.root = root;
    }

    /** Reads the setting on each call. Throws IllegalStateException when no app runs and no folder is set. */
    public static FirebaseStorage getInstance()
    {
        final String dir = System.getProperty("firebase.storage.dir");
        // Each call builds a new object, while Firebase's getInstance returns the same default
        // instance every time.
        if (dir != null) return new FirebaseStorage(new File(dir));
        final Application app = ActivityThread.currentApplication();
        if (app == null) throw new IllegalStateException("No app in this process and no firebase.storage.dir set");
        return new FirebaseStorage(new File(app.getFilesDir(), "firebase-storage"));
    }

    public StorageReference getReference()
    {
        return new StorageReference(root);
    }
}
