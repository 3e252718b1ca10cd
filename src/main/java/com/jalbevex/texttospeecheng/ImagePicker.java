/*
 * Lets the user pick one or more images through a two-option dialog and turns what comes back into
 * rows of size, display name and decoded bitmap. show() stores the multi-select flag and count,
 * and each dialog option then starts a different system picker from the stored Activity with
 * REQUEST_PICK. The Intent that comes back with that code is what parseResult reads. Both show()
 * and parseResult() use the Activity, so they work only before release() clears it.
 */
package com.jalbevex.texttospeecheng;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.InputStream;

public class ImagePicker {

    /**
     * Request code passed to startActivityForResult by both pickers, so the Activity can recognise
     * either result by this one value.
     */
    public final int REQUEST_PICK = 34873;

    private Activity activity;
    private boolean allowMultiple;
    /**
     * Public, so callers can read back the count given to the latest show() call.
     */
    public int maxCount;

    // 构造传入 Activity
    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    // 释放引用
    public void release() {
        activity = null;
    }

    public void show(boolean allowMultiple, int count) {
        this.allowMultiple = allowMultiple;
        this.maxCount = count;

        // The dialog is built with AppHelper's context rather than the Activity. The callbacks
        // read allowMultiple through ImagePicker.this, so they see the value from the latest
        // show() call.
        OptionDialog dialogHelper = new OptionDialog(AppHelper.getInstance().context);
        dialogHelper.positiveCallback = new FileUtils.Request();
        dialogHelper.positiveCallback.listener = new FileUtils.TouchListener() {
            @Override
            public void onTouchEvent(FileUtils.ArgList<Object> args) {
                // ACTION_PICK with an image directory type opens a gallery-style picker.
                // EXTRA_ALLOW_MULTIPLE is added only when multiple selection was asked for.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("vnd.android.cursor.dir/image");
                if (ImagePicker.this.allowMultiple) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                ImagePicker.this.activity.startActivityForResult(intent, REQUEST_PICK);
            }
        };
        dialogHelper.negativeCallback = new FileUtils.Request();
        dialogHelper.negativeCallback.listener = new FileUtils.TouchListener() {
            @Override
            public void onTouchEvent(FileUtils.ArgList<Object> args) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                if (ImagePicker.this.allowMultiple) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                ImagePicker.this.activity.startActivityForResult(intent, REQUEST_PICK);
            }
        };
        dialogHelper.showDialog(false, null, null, "default gallery", "gallery2", "cancel");
    }

    // 解析选择结果（兼容单选/多选）
    public FileUtils.ArgList<Object[]> parseResult(Intent data) {
        // A null Intent, as a cancelled pick can deliver, returns null before any list is built.
        if(null == data) return null;

        String filename = null;
        long length = 0;
        Bitmap bitmap = null;

        FileUtils.ArgList<Object[]> result = null;

        try {

            ContentResolver contentResolver = this.activity.getContentResolver();

            // Multi-select results arrive as ClipData. When it is absent, the single chosen image
            // is read from getData().
            ClipData clip = data.getClipData();
            if(clip == null){

                // 查询文件名与大小
                Uri uri = data.getData();
                // The DISPLAY_NAME and SIZE columns of the first cursor row give the row's name
                // and byte size.
                Cursor cursor = contentResolver.query(uri, null, null, null, null);
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                cursor.moveToFirst();
                filename = cursor.getString(nameIndex);
                length = cursor.getLong(sizeIndex);

                // 图片内容
                InputStream inputStream = contentResolver.openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(inputStream);
            }

            // Each row is an Object[] of {Long size, String name, Bitmap} in that order, so a
            // single pick yields a one-element list.
            result = new FileUtils.ArgList<Object[]>();

            if(clip == null) {
                result.add(new Object[]{length, filename, bitmap});
                return result;
            }

            int count = clip.getItemCount();
            // One row per clip item, added in clip order.
            for (int i = 0; i < count; i++) {

                // 查询文件名与大小
                Uri uri = clip.getItemAt(i).getUri();
                Cursor cursor = contentResolver.query(uri, null, null, null, null);
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                cursor.moveToFirst();
                filename = cursor.getString(nameIndex);
                length = cursor.getLong(sizeIndex);

                // 图片内容
                InputStream inputStream = contentResolver.openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(inputStream);

                result.add(new Object[]{length, filename, bitmap});
            }
        } catch (Exception e) {
            // Failures are only logged. The result is null if the failure came before the list was
            // created, and otherwise holds the rows read so far.
            e.printStackTrace();
        }

        return result;
    }

}
