package com.jalbevex.texttospeecheng;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

//
// Saves files through the shared storage on API 29 and up, where the app cannot write there
// directly: images go to MediaStore (Pictures/PNGList/), and a document the user picked
// (ACTION_CREATE_DOCUMENT, answered with requestCode) receives the last saved image.
//
public class DocumentSaver
{
    // onActivityResult routes this code to copyToUri
    public final int requestCode = 41029;

    private final Activity activity;
    private byte[] lastImage;

    public DocumentSaver(Activity activity)
    {
        this.activity = activity;
    }

    // Stores the bitmap as name.png; false when it could not be written
    public boolean saveImage(Bitmap bitmap, String name)
    {
        if (bitmap == null || name == null || activity == null) return false;
        try
        {
            final ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            lastImage = png.toByteArray();

            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".png");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/PNGList/");
            final ContentResolver resolver = activity.getContentResolver();
            final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return uri != null && write(uri, lastImage);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    // Writes the last saved image into the document the user picked
    public void copyToUri(Intent data)
    {
        if (data == null || data.getData() == null || lastImage == null) return;
        write(data.getData(), lastImage);
    }

    private boolean write(Uri uri, byte[] bytes)
    {
        OutputStream out = null;
        try
        {
            out = activity.getContentResolver().openOutputStream(uri);
            if (out == null) return false;
            out.write(bytes);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            try
            {
                if (out != null) out.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
