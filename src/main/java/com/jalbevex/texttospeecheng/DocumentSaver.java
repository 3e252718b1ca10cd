/*
 * Encodes a Bitmap as PNG, writes it into a folder named after the main view's save name under the
 * app's external files path, and keeps the encoded bytes. copyToUri then writes those same bytes
 * into a document the user picked, so saveImage must have run first; until then it does nothing.
 */
package com.jalbevex.texttospeecheng;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

//
// Saves the slide frames on API 29 and up into PNGList/<save name>/ under the app's external
// files folder, where the slide's end dialog says they are; a document the user picked
// (ACTION_CREATE_DOCUMENT, answered with requestCode) receives the last saved image.
//
public class DocumentSaver
{
    // onActivityResult routes this code to copyToUri
    public final int requestCode = 41029;

    private final TextStore activity;
    /**
     * Bytes from the latest saveImage, kept even when the file write failed; null until the first
     * save.
     */
    private byte[] lastImage;

    public DocumentSaver(TextStore activity)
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
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            lastImage = png.toByteArray();

            // The folder depends on the main view's frameSaveName at the time of the call, so
            // saves under different names go to different folders.
            final String dir = AppHelper.getInstance().externalDirPath + "PNGList/" + activity.mainView.frameSaveName + "/";
            // writeBytes returns null on success; replace set to true truncates any earlier file
            // of the same name.
            return FileUtils.writeBytes(true, lastImage, dir, name + ".png", 0) == null;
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
        // Does nothing without a picked document or before any image was saved.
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
                // Closing happens in finally, so the stream is released whether or not the write
                // succeeded.
                if (out != null) out.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
