/*
 * Wraps Firebase Storage byte transfers. StorageHelper gets the root reference, downloads a
 * reference into memory or uploads a byte array, and reports each outcome through its two
 * ActionCallback fields. Callers set the callbacks and the optional extra lists on the instance
 * before starting a transfer, because the listeners read them only when the task completes. A
 * download passes an ArgList holding the bytes or the exception, with the matching extras
 * attached. A successful upload passes successExtra alone.
 */
package com.jalbevex.texttospeecheng;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

public class FirebaseHelper
{
    public static class StorageHelper
    {
        StorageReference rootReference;

        FileUtils.ActionCallback onSuccessCallback;
        FileUtils.ActionCallback onFailureCallback;

        FileUtils.ArgList<Object> successExtra;
        FileUtils.ArgList<Object> failureExtra;

        public StorageHelper()
        {
            try
            {
                // If Firebase is not initialised, the exception is printed and rootReference stays
                // null.
                rootReference = FirebaseStorage.getInstance().getReference();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        public StorageReference getRootReference()
        {
            return rootReference;
        }

        public void download(StorageReference sReference)
        {
            // The one-argument form always marks downloaded bytes persistent.
            download(sReference,true);
        }

        public void download(StorageReference sReference,final boolean isPersistent)
        {
            // A null reference returns without starting a task or calling either callback.
            if(sReference == null) return;

            // The size limit is 1024*1024 = 1,048,576 bytes. Firebase fails the task for a larger
            // object, so the failure listener runs.
            final Task<byte[]> byteDownloadTask = sReference.getBytes(1024*1024);
            byteDownloadTask.addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes)
                {
                    // Without a success callback the bytes are dropped and markBytesPersistent is
                    // not called.
                    if(onSuccessCallback != null)
                    {
                        final FileUtils.ArgList<Object> result = new FileUtils.ArgList<Object>();
                        if ( isPersistent )
                        {
                            FileUtils.markBytesPersistent(bytes);
                        }
                        result.setValue(bytes);
                        if (successExtra != null)
                        {
                            result.attach(successExtra);
                        }
                        onSuccessCallback.onComplete(result);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e)
                {
                    if(onFailureCallback != null)
                    {
                        final FileUtils.ArgList<Object> result = new FileUtils.ArgList<Object>();
                        result.setValue(e);
                        if (failureExtra != null)
                        {
                            result.attach(failureExtra);
                        }
                        onFailureCallback.onComplete(result);
                    }
                }
            });
        }

        public void upload(byte[] data,StorageReference sReference)
        {
            // A null array or reference returns silently, without calling either callback.
            if(data == null) return;
            if(sReference == null) return;

            // The bytes pass through validateBytes before the upload starts.
            FileUtils.validateBytes(data);

            final UploadTask uploadTask = sReference.putBytes(data);
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e)
                {
                    Log.d("ContentValues",e.getMessage());
                    if(onFailureCallback != null)
                    {
                        final FileUtils.ArgList<Object> result = new FileUtils.ArgList<Object>();
                        result.setValue(e);
                        if (failureExtra != null)
                        {
                            result.attach(failureExtra);
                        }
                        onFailureCallback.onComplete(result);
                    }
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
                {
                    if(onSuccessCallback != null)
                    {
                        // The callback receives successExtra itself, which may be null, not a new
                        // ArgList holding the upload snapshot.
                        onSuccessCallback.onComplete(successExtra);
                    }
                }
            });
        }
    }
}
