/*
 * Drives the app under Robolectric the way a launcher and a device would. start builds TextStore
 * after clearing FileProvider's static root cache and declaring US English available, then answers
 * the voice-data check and the engine's init so that speech works. The remaining helpers share the
 * main looper: idle runs what is due now, settle moves its clock forward, and until polls a
 * condition set by another thread while moving the clock. The dialog helpers find buttons and
 * fields by walking the latest AlertDialog's view tree. screen combines the window, the render
 * thread's drawing and the overlaid views into one bitmap.
 */
package com.jalbevex.texttospeecheng;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Starts the app as the launcher does, playing the host's part: the TTS data check, touches, a frame. */
final class AppHarness
{
    private AppHarness() {}

    /** The app's data folder (AppHelper.externalDirPath), for files made before the start. */
    static String dataDir()
    {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // The folder is created here so tests can write files before the app has made it. The
        // trailing slash lets callers append a relative name such as TXLs/talk.TXT.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    static void writeFile(String name, byte[] data) throws Exception
    {
        File file = new File(dataDir() + name);
        // Creates any subfolder named in the relative path, such as TXLs/ or TextToWAV/.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(data); }
    }

    /** Builds and resumes TextStore and answers the TTS data check as a device with English voice data. */
    static TextStore start()
    {
        // FileProvider keeps its roots in a static cache, which would still hold an earlier test's folders.
        try {
            // sCache is a private static field, so it is reached by reflection. If it cannot be
            // found, start fails with the IllegalStateException below instead of running with
            // stale roots.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Registered before the activity exists, so any availability query the app makes for
        // Locale.US succeeds from the first lifecycle call.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        TextStore activity = Robolectric.buildActivity(TextStore.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // setup() runs the activity through resume, so the voice-data check must already have been
        // started. If no activity was started for result, check is null and the next line throws.
        // Answering with CHECK_VOICE_DATA_PASS lets the app continue as on a device that has voice
        // data.
        ShadowActivity.IntentForResult check = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        // The engine reports that it is ready, as a device's engine does after binding.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Runs the tasks that the result and onInit posted to the main looper, so the activity is
        // ready when start returns.
        idle();
        return activity;
    }

    static boolean listed(FileUtils.ArgList<?> list, Object item)
    {
        for (int i = 0; i < list.size(); i++) {
            // Compares by identity, not equals, so it reports whether this exact object is in the
            // list. An empty list gives false.
            if (list.get(i) == item) return true;
        }
        return false;
    }

    static void idle()
    {
        // Runs only tasks that are already due. Delayed tasks wait for settle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's tasks due within ms. */
    static void settle(long ms)
    {
        // idleFor moves the looper's clock forward by ms and runs every task that falls due along
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits up to 5 s for a worker thread's result, running the main looper's next ms after each 50 ms. */
    static void until(long ms, BooleanSupplier done)
    {
        // At most 100 rounds of a 50 ms real sleep make the 5 s limit. The sleep gives the worker
        // thread time, and settle runs the main-looper callbacks it posts. For example, with ms of
        // 50, ten rounds move the looper clock 500 ms.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
            settle(ms);
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    /** The views of the type under root, root first, in layout order. */
    static <T extends View> List<T> views(View root, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        // Depth-first pre-order: each view comes before its children, and siblings keep their
        // child-index order.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    static AlertDialog dialog()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the latest dialog's button (DialogInterface.BUTTON_POSITIVE...), then runs the main looper's next ms. */
    static void press(int which, long ms)
    {
        // Idling first makes sure a dialog posted by the previous step is showing before its
        // button is looked up.
        idle();
        dialog().getButton(which).performClick();
        settle(ms);
    }

    /** Presses the shown button with this text on the latest dialog, one of its own or one of its views. */
    static void press(String label)
    {
        settle(50);
        // Walks the whole decor view, so it finds the dialog's own buttons as well as buttons
        // inside a custom view. Only shown buttons count, so a hidden button with the same label
        // cannot be clicked by mistake.
        for (Button button : views(dialog().getWindow().getDecorView(), Button.class)) {
            // getText returns a CharSequence, so contentEquals compares the characters whatever
            // the text's type.
            if (button.isShown() && label.contentEquals(button.getText())) {
                button.performClick();
                settle(100);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    static List<String> spoken()
    {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /** A finger down and up at (x, y) on the view. */
    static void tap(View view, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // Both events share the down time now, and the up event comes 50 ms later, making a short
        // press.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Recycled only after both dispatches, since the view reads the events while handling
        // them.
        down.recycle();
        up.recycle();
        idle();
    }

    /** Taps the middle of a sprite. */
    static void tap(TextStore activity, ButtonLayer.IconButton sprite)
    {
        // The sprite's coordinates are in mainView's space. For a sprite at x 100 with width 40,
        // the tap lands at x 120.
        tap(activity.mainView, sprite.getX() + sprite.getWidth() / 2f, sprite.getY() + sprite.getHeight() / 2f);
    }

    /**
     * What the screen shows: the window, the render thread's frame where the surface is, and the
     * views that stand over the surface (the sliders and their labels).
     */
    static Bitmap screen(TextStore activity)
    {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // The decor is drawn first. Then the render thread's items are drawn after shifting the
        // canvas to rootLayout's place in the window. Finally rootLayout's views are drawn again
        // on top, so the sliders and labels cover the frame just as they cover the surface on
        // screen.
        Bitmap views = Bitmap.createBitmap(activity.rootLayout.getWidth(), activity.rootLayout.getHeight(), Bitmap.Config.ARGB_8888);
        activity.rootLayout.draw(new Canvas(views));
        int[] at = new int[2];
        activity.rootLayout.getLocationInWindow(at);
        canvas.translate(at[0], at[1]);
        activity.mainView.renderThread.drawItems(canvas);
        canvas.drawBitmap(views, 0, 0, null);
        return bitmap;
    }
}
