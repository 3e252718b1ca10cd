/*
 * Covers the two UI helpers whose results reach a Request listener: the ExplorerListView popup and
 * ConfirmDialog. The caller fills Request.args from slot 1 up. The helper writes its own value
 * into slot 0: the tapped row index for the popup, or the typed text for the dialog. Both run
 * inside a Robolectric activity.
 */
package com.jalbevex.texttospeecheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsUiTest
{
    @Test
    public void tappedPopupRowReachesItsHandlerWithTheRowIndex()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        final Object[] got = new Object[2];
        FileUtils.ExplorerListView popup = new FileUtils.ExplorerListView(root, null, 300, 400);
        popup.itemHandler = new FileUtils.Request();
        popup.itemHandler.args = new FileUtils.ArgList<>();
        // Slot 0 is left for the row index
        popup.itemHandler.args.put(1, "paths");
        popup.itemHandler.listener = new FileUtils.TouchListener()
        {
            @Override
            public void onTouchEvent(FileUtils.ArgList<Object> e)
            {
                got[0] = e.get(0);
                got[1] = e.get(1);
            }
        };
        // Of the 4 entries, the null is dropped, so the rows are "* List Menu", "first" and
        // "second" at indexes 0 to 2. show also attaches listView to root.
        popup.show(0, 0, new String[]{"* List Menu", null, "first", "second"}, false, 0);
        assertSame(root, popup.listView.getParent());
        // A null row is left out
        assertEquals(3, popup.getCount());

        // Clicking position 2 puts 2 into slot 0 and keeps "paths" in slot 1.
        popup.listView.performItemClick(null, 2, 2);

        assertEquals(2, got[0]);
        assertEquals("paths", got[1]);
        assertEquals("second", popup.getItem(2));
        // release detaches the list view from root.
        popup.release();
        assertNull(popup.listView.getParent());
    }

    @Test
    public void confirmDialogHandsTheTypedTextOverInSlotZero()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Slot 0 records onConfirm, slots 1 and 2 record the listener's two arguments, and slot 3
        // records onCancel.
        final Object[] got = new Object[4];
        FileUtils.ConfirmDialog dialog = new FileUtils.ConfirmDialog(activity);
        dialog.onConfirm = new FileUtils.ActionCallback()
        {
            @Override
            public void onComplete(FileUtils.ArgList<Object> args)
            {
                got[0] = args.get(0);
            }
        };
        dialog.request = new FileUtils.Request();
        dialog.request.args = new FileUtils.ArgList<>();
        // Slot 1 carries a value of the caller's own; slot 0 will receive the typed text.
        dialog.request.args.put(1, 7);
        dialog.request.listener = new FileUtils.TouchListener()
        {
            @Override
            public void onTouchEvent(FileUtils.ArgList<Object> e)
            {
                got[1] = e.get(0);
                got[2] = e.get(1);
            }
        };
        dialog.onCancel = new FileUtils.ActionCallback()
        {
            @Override
            public void onComplete(FileUtils.ArgList<Object> args)
            {
                got[3] = args.get(0);
            }
        };
        dialog.showDialog("Text\u2192Voice File", "Please enter text", "save", "cancel");
        dialog.input.setText("hello");

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any callbacks the click posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Both onConfirm and the listener receive the typed text, the listener keeps the caller's
        // 7 in slot 1, and onCancel is never called.
        assertEquals("hello", got[0]);
        assertEquals("hello", got[1]);
        assertEquals(7, got[2]);
        assertNull(got[3]);
    }
}
