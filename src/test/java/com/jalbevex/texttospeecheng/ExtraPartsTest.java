/*
 * Drives the running activity through the storage permission flow and the read-along bubble. The
 * permission test switches the shadow package manager's rationale flag and checks three outcomes:
 * a rationale dialog, a direct request, and a permanent denial that leads to the app's settings
 * page. The bubble tests fill the text view, apply colour spans and scroll by character offset and
 * by pixel. The last test checks that releasing the bubble ends its layout-waiting thread without
 * an error and without calling the callback.
 */
package com.jalbevex.texttospeecheng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.Settings;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Jobs E3 (storage permission) and E4 (the read-along bubble's highlight and scroll calls). */
@RunWith(RobolectricTestRunner.class)
public class ExtraPartsTest
{
    /**
     * The one permission the test asks for and grants.
     */
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Test
    public void e3AsksWithARationaleOrDirectlyAndSendsAPermanentDenialToTheSettingsPage()
    {
        TextStore app = AppHarness.start();
        ShadowActivity shadow = shadowOf(app);

        // With a rationale due, the request first shows an explanation dialog, and only its
        // positive button sends the request, with code 2.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        app.requestPermissionIfNeeded(STORAGE);
        AppHarness.idle();
        assertTrue(shadowOf(AppHarness.dialog()).getMessage().toString()
                .startsWith("You need the permission to use this feature."));
        AppHarness.press(AlertDialog.BUTTON_POSITIVE, 0);
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{STORAGE}, shadow.getLastRequestedPermission().requestedPermissions);

        // With no rationale due, the request goes out at once, with code 3.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        app.requestPermissionIfNeeded(STORAGE);
        assertEquals(3, shadow.getLastRequestedPermission().requestCode);

        // "Don't ask again": denied with no rationale left to show.
        app.onRequestPermissionsResult(3, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AppHarness.idle();
        assertTrue(shadowOf(AppHarness.dialog()).getMessage().toString()
                .startsWith("You need the \"storage\" permission to use this feature."));
        // Drains the activities already started, so the next one read can only come from the
        // button press.
        while (shadow.getNextStartedActivity() != null) { }
        AppHarness.press(AlertDialog.BUTTON_POSITIVE, 0);
        // The positive button opens this app's details page in system settings, with the package
        // name given as a "package:" URI.
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.jalbevex.texttospeecheng", settings.getDataString());

        // Once granted, nothing is asked.
        shadowOf(app.getApplication()).grantPermissions(STORAGE);
        // Holding the last request lets assertSame prove that a granted permission sends no new
        // one.
        ShadowActivity.PermissionsRequest last = shadow.getLastRequestedPermission();
        app.requestPermissionIfNeeded(STORAGE);
        assertSame(last, shadow.getLastRequestedPermission());
    }

    @Test
    public void e4HighlightsAndScrollsTheBubbleText()
    {
        TextStore app = AppHarness.start();
        TtsSettingsView view = app.mainView;
        // Set up as the correction bubble is (TtsSettingsView's correction handler).
        ReadAlongTextManager bubble = new ReadAlongTextManager(view.getHolder(), app, app.rootLayout,
                (RelativeLayout) app.findViewById(R.id.toplayout), (ScrollView) app.findViewById(R.id.scrollview),
                (TextView) app.findViewById(R.id.tvinsv));
        // The bubble's top sits at 56% of the screen height, and the showBubble call below sizes
        // it to 37%.
        int top = view.percentOf(view.screenHeight, 56);
        bubble.setPosition(0.0F, top);
        bubble.showBubble(view.percentOf(view.screenHeight, 37), view.percentOf(view.screenHeight, 2), Color.BLACK, false,
                R.drawable.whiteboard, view.textAssemButton);
        StringBuilder text = new StringBuilder();
        for (int i = 10; i < 90; i++) text.append("line ").append(i).append('\n');
        bubble.setText(text.toString());
        AppHarness.idle();
        TextView shown = app.findViewById(R.id.tvinsv);
        ScrollView scroll = app.findViewById(R.id.scrollview);
        Layout layout = shown.getLayout();

        // Yellow over offsets 0 to 7, which is the first line without its newline.
        bubble.addHighlight(null, "#FFFF00", 0, 7);
        // The second range, 20 to 20, is empty and yields no span, so only one green span (8 to
        // 15) is added and two spans are counted in all.
        bubble.addHighlights(null, "#00FF00", new int[]{8, 20}, new int[]{15, 20});
        Spanned spans = (Spanned) shown.getText();
        BackgroundColorSpan[] marks = spans.getSpans(0, spans.length(), BackgroundColorSpan.class);
        assertEquals(2, marks.length);
        assertEquals(Color.YELLOW, marks[0].getBackgroundColor());
        assertEquals(7, spans.getSpanEnd(marks[0]));
        assertEquals(Color.GREEN, marks[1].getBackgroundColor());
        assertEquals(8, spans.getSpanStart(marks[1]));
        // The spans change how the text looks, but getText still returns the plain string that was
        // set.
        assertEquals(text.toString(), bubble.getText());

        // The bubble is 37% of the screen high; the whole lines that fit are visible.
        assertEquals(view.percentOf(view.screenHeight, 37), scroll.getHeight());
        // The visible line count is the scroll view's height divided by the line height, rounded
        // down to whole lines.
        assertEquals(scroll.getHeight() / shown.getLineHeight(), bubble.getVisibleLineCount());

        bubble.scrollToOffset(8 * 30);
        assertEquals(layout.getLineTop(30), scroll.getScrollY());
        bubble.scrollToY(0);
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void e4ReleaseEndsTheWaitForTheLayoutQuietly() throws Exception
    {
        TextStore app = AppHarness.start();
        ReadAlongTextManager bubble = new ReadAlongTextManager(app.mainView.getHolder(), app, app.rootLayout,
                (RelativeLayout) app.findViewById(R.id.toplayout), (ScrollView) app.findViewById(R.id.scrollview),
                (TextView) app.findViewById(R.id.tvinsv));
        // Set before any layout pass, so onLayoutReady below has to wait.
        bubble.setText("not laid out yet");
        final Throwable[] died = new Throwable[1];
        final boolean[] called = new boolean[1];
        // Starts a waiting thread that can only be told apart from other threads by its class
        // name, which begins with the manager's class name.
        bubble.onLayoutReady(args -> called[0] = true);
        Thread waiter = null;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().startsWith(ReadAlongTextManager.class.getName())) waiter = t;
        // Records any exception that would end the waiter, so a quiet finish can be asserted.
        waiter.setUncaughtExceptionHandler((t, e) -> died[0] = e);
        // Gives the waiter time to start waiting before the release.
        Thread.sleep(200);
        // Releasing must end the wait: the thread stops within the join timeout, throws nothing,
        // and never runs the callback.
        bubble.release();
        waiter.join(2000);
        assertFalse(waiter.isAlive());
        assertNull(died[0]);
        assertFalse(called[0]);
    }
}
