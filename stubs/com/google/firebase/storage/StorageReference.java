// Stand-in for Firebase Storage's StorageReference (com.google.firebase.storage), which can't be had here; part
// of the small working replacement that keeps objects as files in a local folder (see FirebaseStorage).
// The file is read or written when the task is made; its listeners run on the main looper.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference
{
    private final File file;

    StorageReference(File file)
    {
        this.file = file;
    }

    public StorageReference child(String path)
    {
        return new StorageReference(new File(file, path));
    }

    /** Fails when the object is missing or larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes)
    {
        try
        {
            if (!file.isFile()) throw new FileNotFoundException("Object does not exist: " + file);
            if (file.length() > maxDownloadSizeBytes)
            {
                throw new IOException("Object is larger than " + maxDownloadSizeBytes + " bytes: " + file);
            }
            return new Task<byte[]>(Files.readAllBytes(file.toPath()), null);
        }
        catch (IOException e)
        {
            // Failures carry the IOException itself, whereas Firebase reports a StorageException
            // with an error code.
            return new Task<byte[]>(null, e);
        }
    }

    public UploadTask putBytes(byte[] bytes)
    {
        try
        {
            file.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return new UploadTask(new UploadTask.TaskSnapshot(), null);
        }
        catch (IOException e)
        {
            return new UploadTask(null, e);
        }
    }
}
