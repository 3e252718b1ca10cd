/*
 * Drives TextStore's main screen through Robolectric as a user would. Each test starts the
 * activity through AppHarness, taps sprites of its TtsSettingsView, presses dialog buttons and
 * lets queued work run with settle. It then checks the spoken text, started intents, dialog texts
 * and the small files written to the data directory. Later tests check the layout and dialog rules
 * the jobs rely on. Helpers find sprites by position or label, read data files, watch a step on
 * its own thread, block System.exit while quitting, and build storage files in the binary layout
 * the other-apps board reads.
 */
package com.jalbevex.texttospeecheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Jobs A2–A14: the main screen's jobs, started as a user starts them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest
{
    /** A device engine that lists its languages (Robolectric's TextToSpeech lists none). */
    @Implements(TextToSpeech.class)
    public static class EngineWithLanguages extends ShadowTextToSpeech
    {
        /**
         * Overrides the engine's language query so the language list gets two entries; a HashSet
         * keeps no order, which is why the language test looks French up by its label.
         */
        @Implementation
        protected Set<Locale> getAvailableLanguages()
        {
            return new HashSet<>(Arrays.asList(Locale.FRANCE, Locale.US));
        }
    }

    @Test
    public void touchPlaysTheTickAndRunsTheSpriteHit() throws Exception
    {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer gets media info with a 100 ms duration and no preparation delay, so
        // the tick can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Records the shadow of each player as it is created, so the test can count them and see
        // that one tap made exactly one player and started it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        TextStore activity = AppHarness.start();
        TtsSettingsView view = activity.mainView;

        AppHarness.tap(activity, pitchIcon(view));

        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Lets the tap's delayed dialog appear before its text is read.
        AppHarness.settle(100);
        assertTrue(text().contains("Please select the setting value to set"));

        // A frame draws each listed sprite at its place
        List<Rect> drawn = new ArrayList<>();
        // The anonymous Canvas records only the target rectangle of the four-argument drawBitmap;
        // every other draw call falls through to the normal Canvas, so the list holds where each
        // bitmap landed in one frame.
        view.renderThread.drawItems(new Canvas() {
            @Override public void drawBitmap(Bitmap bitmap, Rect source, Rect target, Paint paint) { drawn.add(new Rect(target)); }
        });
        ButtonLayer.IconButton access = view.accessButton;
        // The access icon's rectangle is rebuilt from x, y, width and height; Rect equality
        // compares all four edges.
        assertTrue(drawn.contains(new Rect(access.getX(), access.getY(), access.getX() + access.getWidth(), access.getY() + access.getHeight())));
        // The surface starts the render thread and its loss ends it; a new surface starts another,
        // and a pause ends that one even while it waits paused
        view.surfaceCreated(view.getHolder());
        Thread renderer = view.renderThread;
        assertTrue(renderer.isAlive());
        // Run through endsWithin so that, if surfaceDestroyed blocks, the test fails after 5 s
        // instead of hanging.
        assertTrue(endsWithin(() -> view.surfaceDestroyed(view.getHolder())));
        assertFalse(renderer.isAlive());
        view.surfaceCreated(view.getHolder());
        renderer = view.renderThread;
        assertTrue(renderer.isAlive());
        view.renderThread.setPaused(true);
        // Waiting until the thread is parked in its pause wait shows that onPause ends a waiting
        // thread, not only one that is still drawing.
        AppHarness.until(0, () -> view.renderThread.getState() == Thread.State.WAITING);
        assertTrue(endsWithin(activity::onPause));
        assertFalse(renderer.isAlive());
    }

    @Test
    public void speakerPutAwayAndFoundAgain() throws Exception
    {
        TextStore activity = AppHarness.start();
        TtsSettingsView view = activity.mainView;

        // Tapping the speaker asks to put it away; the positive answer removes the sprite and
        // writes 1 as the first byte of spk.dat.
        AppHarness.tap(activity, view.speakerSprite);
        AppHarness.settle(100);
        assertTrue(text().contains("Should I put the speaker away?"));
        AppHarness.press(DialogInterface.BUTTON_POSITIVE, 100);
        assertNull(view.speakerSprite);
        assertEquals(1, read("spk.dat")[0]);

        AppHarness.tap(activity, view.updateNoteButton);
        AppHarness.settle(100);
        // "Find speaker" under "App Wallpaper" brings the sprite back, lists it among the buttons
        // again and turns the byte in spk.dat back to 0.
        AppHarness.press("App Wallpaper");
        AppHarness.press("Find speaker");
        assertNotNull(view.speakerSprite);
        assertTrue(AppHarness.listed(view.buttonList, view.speakerSprite));
        assertEquals(0, read("spk.dat")[0]);
    }

    /**
     * At xxhdpi a size in dp differs widely from the same number in pixels, so the size check
     * below can tell the two apart.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void accessibilityIconOpensTheSystemSettings()
    {
        TextStore activity = AppHarness.start();

        AppHarness.tap(activity, activity.mainView.accessButton);
        AppHarness.settle(100);
        // The dialog's text is 1.5% of the screen height in pixels, whatever the density.
        TextView message = AppHarness.views(AppHarness.dialog().getWindow().getDecorView(), TextView.class).stream()
                .filter(v -> v.getText().toString().startsWith("To change your voice")).findFirst().get();
        // The expected size is 1.5 percent of screenHeight through FileUtils.percentOf, with half
        // a pixel of tolerance for rounding.
        assertEquals(FileUtils.percentOf(activity.mainView.screenHeight, 1.5f), message.getTextSize(), 0.5f);
        AppHarness.press("phone's own accessibility menu");

        // Pressing that row starts an intent with the system accessibility settings action, which
        // the shadow hands back as the next started activity.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void pitchFromTheSliderAndSpeedFromTheDialogAreSavedOnQuitAndRestored() throws Exception
    {
        TextStore activity = AppHarness.start();
        ((SeekBar) activity.pitchSlider.build()).setProgress(250);
        assertEquals(2.5f, activity.pitchValue, 0f);

        AppHarness.tap(activity, pitchIcon(activity.mainView));
        AppHarness.settle(100);
        // The negative button of the pitch dialog leads on to the speed dialog, which shows only
        // after a longer wait, hence the 600 ms settle.
        AppHarness.press(DialogInterface.BUTTON_NEGATIVE, 100);
        AppHarness.settle(600);
        AlertDialog speed = AppHarness.dialog();
        AppHarness.views(speed.getWindow().getDecorView(), EditText.class).get(0).setText("0.75");
        AppHarness.press(DialogInterface.BUTTON_POSITIVE, 100);
        // The typed speed 0.75 moves the speed slider to 75, on the same hundredth scale as pitch.
        assertEquals(75, activity.speedSlider.getValue());

        activity.onBackPressed();
        AppHarness.settle(100);
        // Quitting calls System.exit, which withoutExit turns into a caught exception so the test
        // can go on; both values are already written as text by then.
        withoutExit(() -> AppHarness.press(DialogInterface.BUTTON_POSITIVE, 100));
        assertEquals("2.5", new String(read("pitch.dat")));
        assertEquals("0.75", new String(read("speed.dat")));

        // A fresh start reads pitch.dat and speed.dat back into the sliders: 2.5 becomes 250 and
        // 0.75 becomes 75.
        TextStore next = AppHarness.start();
        assertEquals(250, next.pitchSlider.getValue());
        assertEquals(75, next.speedSlider.getValue());
    }

    @Test
    public void typedTextIsSpokenAndSavedToThePlaylist()
    {
        TextStore activity = AppHarness.start();

        AppHarness.tap(activity, activity.mainView.textToVoiceButton);
        AppHarness.settle(100);
        View panel = AppHarness.dialog().getWindow().getDecorView();
        // The panel's first check box makes the played text also go into history.dat, where it
        // becomes the first entry.
        AppHarness.views(panel, CheckBox.class).get(0).setChecked(true);
        AppHarness.views(panel, EditText.class).get(0).setText("hello there");
        AppHarness.press("play voice");

        assertTrue(AppHarness.spoken().contains("hello there"));
        LengthPrefixedBuffer history = new LengthPrefixedBuffer(AppHarness.dataDir(), "history.dat");
        assertEquals("hello there", history.getAllStrings().get(0));
    }

    @Test
    public void typedTextIsSynthesizedToANamedWavFile()
    {
        TextStore activity = AppHarness.start();

        AppHarness.tap(activity, activity.mainView.voiceFileButton);
        AppHarness.settle(100);
        AlertDialog textDialog = AppHarness.dialog();
        AppHarness.views(textDialog.getWindow().getDecorView(), EditText.class).get(0).setText("wave text");
        AppHarness.press(DialogInterface.BUTTON_POSITIVE, 100);
        AppHarness.settle(100);
        AlertDialog nameDialog = AppHarness.dialog();
        AppHarness.views(nameDialog.getWindow().getDecorView(), EditText.class).get(0).setText("greeting");
        // In the name dialog the negative button is the one that saves; "greeting" becomes
        // greeting.wav in the TextToWAV folder of the data directory.
        AppHarness.press(DialogInterface.BUTTON_NEGATIVE, 100);
        // Synthesis and the saved message come after a longer delay, so two seconds of queued work
        // are run.
        AppHarness.settle(2000);

        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("wave text", engine.getLastSynthesizeToFileText());
        assertEquals(new File(AppHarness.dataDir() + "TextToWAV/greeting.wav").getAbsolutePath(),
                engine.getLastSynthesizeToFile().getAbsolutePath());
        assertTrue(text().contains("Saved greeting.wav file"));
    }

    @Test
    @Config(shadows = EngineWithLanguages.class)
    public void chosenLanguageIsSetSavedAndAppliedAtTheNextStart() throws Exception
    {
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        TextStore activity = AppHarness.start();
        TtsSettingsView view = activity.mainView;

        // The list opens under the speed slider, on the surface, whatever speed is set
        activity.speedSlider.setProgress(400);
        AppHarness.tap(activity, view.languageButton);
        ListView list = view.languagePopup.listView;
        // The list must start above the view's bottom edge, that is, on the surface.
        assertTrue(list.getY() < view.getHeight());
        // French's index in the adapter, found by label because the engine's set has no fixed
        // order; the same index is passed as position and id.
        int french = String.valueOf(list.getAdapter().getItem(0)).startsWith("French") ? 0 : 1;
        list.performItemClick(null, french, french);

        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(Locale.FRANCE, engine.getCurrentLanguage());
        assertEquals(list.getAdapter().getItem(french), view.languageButton.label.get(0));
        byte[] saved = read("locale.dat");
        // Checks the first byte of locale.dat and the two ASCII bytes from offset 4, which must
        // hold the code "fr".
        assertEquals(2, saved[0]);
        assertEquals("fr", new String(saved, 4, 2, StandardCharsets.US_ASCII));

        // A new start creates a new engine, which must be set to French from locale.dat.
        AppHarness.start();
        assertEquals(Locale.FRANCE, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
    }

    @Test
    public void updateNoteShowsTheHistoryAndSwitchesTheWallpaper() throws Exception
    {
        TextStore activity = AppHarness.start();
        TtsSettingsView view = activity.mainView;

        AppHarness.tap(activity, view.updateNoteButton);
        AppHarness.settle(100);
        // The dialog's texts must include the whole version history the view returns.
        assertTrue(text().contains(view.getVersionHistory()));
        AppHarness.press("App Wallpaper");
        AppHarness.press("Change to initial wallpaper");

        assertTrue(view.oldWallpaper);
        assertEquals(1, read("walp.dat")[0]);
        // The next start keeps the initial wallpaper: dark text and no speaker
        TtsSettingsView next = AppHarness.start().mainView;
        assertTrue(next.oldWallpaper);
        assertNull(next.speakerSprite);
    }

    @Test
    public void questionsShowTheHelpWithThePhoneLineFromStorage() throws Exception
    {
        // The storage file has two lines; only the first must reach the help, as a tel entry.
        storageFile("css.phn", "555-0199\nignored".getBytes());
        TextStore activity = AppHarness.start();

        AppHarness.tap(activity, activity.mainView.questionsButton);
        // The help dialog shows only after the storage read finishes, so the test polls until a
        // dialog exists.
        AppHarness.until(50, () -> AppHarness.dialog() != null);

        String help = text();
        assertTrue(help, help.contains("-tel:555-0199"));
        assertTrue(help.contains("support@mail.example"));
    }

    @Test
    public void otherAppsBoardComesFromStorageAndOpensTheStore() throws Exception
    {
        // With "1" in addupdate.txt, the start copies addmoreapps.dat from storage into the data
        // directory; the test checks that copy once the button is listed.
        storageFile("addupdate.txt", "1".getBytes());
        storageFile("addmoreapps.dat", appRecord("Demo", "Demo App", "https://play.example/demo", "https://one.example/demo"));
        // Not the first start, which shows no "new" badge
        AppHarness.writeFile("firstrun.dat", new byte[0]);
        TextStore activity = AppHarness.start();
        PageManager pages = activity.mainView.pageManager;
        // The other-apps button is added after a background step, so the test polls until it
        // exists and is listed.
        AppHarness.until(50, () -> pages.otherAppsButton != null && AppHarness.listed(activity.mainView.buttonList, pages.otherAppsButton));
        assertTrue(new File(AppHarness.dataDir() + "addmoreapps.dat").exists());
        ButtonLayer.IconButton button = pages.otherAppsButton, badge = null;
        // The badge is a drawable whose parent is the button; if several matched, the last one
        // would be kept.
        for (int i = 0; i < activity.mainView.drawables.size(); i++) {
            if (activity.mainView.drawables.get(i).parent == button) badge = activity.mainView.drawables.get(i);
        }
        // The "new" badge is centred on the button's top-right corner
        assertEquals(button.getX() + button.getWidth(), badge.getX() + badge.getWidth() / 2);
        assertEquals(button.getY(), badge.getY() + badge.getHeight() / 2);

        AppHarness.tap(activity, pages.otherAppsButton);
        // The board shows the stored app by its title; tapping it must start the Play URL from the
        // record, not the other URL.
        ButtonLayer.IconButton demo = labelled(activity.mainView, "Demo App");
        AppHarness.tap(activity, demo);

        assertEquals("https://play.example/demo", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void otherAppsShowsTheDefaultBoardWithoutAStoredList()
    {
        TextStore activity = AppHarness.start();
        PageManager pages = activity.mainView.pageManager;
        AppHarness.until(50, () -> pages.otherAppsButton != null && AppHarness.listed(activity.mainView.buttonList, pages.otherAppsButton));

        AppHarness.tap(activity, pages.otherAppsButton);
        // With no stored list the built-in board is used; its entry with this label must open its
        // store page.
        AppHarness.tap(activity, labelled(activity.mainView, "띠 나이 계산기"));

        assertEquals("https://play.google.com/store/apps/details?id=com.example.ageddi",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backKeyAsksBeforeQuittingAndQuitSavesAndShutsDownAndMenuQuitExits() throws Exception
    {
        TextStore activity = AppHarness.start();
        RoboMenu menu = new RoboMenu();
        // Filling a RoboMenu lets item 1 be checked by title and then selected like a real menu
        // item.
        activity.onCreateOptionsMenu(menu);
        assertEquals("Quit", menu.findItem(1).getTitle().toString());
        // Selecting Quit calls System.exit(0); withoutExit gives back the message "exit 0" from
        // the blocked exit.
        assertEquals("exit 0", withoutExit(() -> activity.onOptionsItemSelected(new RoboMenuItem(1))));
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        TtsSettingsView view = activity.mainView;
        // Set straight on the field so the saved pitch differs from the starting value.
        activity.pitchValue = 1.25f;

        activity.onBackPressed();
        AppHarness.settle(100);
        assertTrue(text().contains("Would you like to exit?"));
        // The negative answer keeps the app running and leaves quitPending false.
        AppHarness.press(DialogInterface.BUTTON_NEGATIVE, 100);
        assertFalse(activity.quitPending);

        activity.onBackPressed();
        AppHarness.settle(100);
        withoutExit(() -> AppHarness.press(DialogInterface.BUTTON_POSITIVE, 100));

        // The pitch is saved as Float text: 1.25f becomes "1.25".
        assertEquals("1.25", new String(read("pitch.dat")));
        // The speed slider was never moved: the normal rate is kept.
        assertEquals("1.0", new String(read("speed.dat")));
        assertTrue(engine.isShutdown());
        assertNull(activity.mainView);
        // view was kept before quitting because mainView is null afterwards; the background must
        // be gone from its drawables.
        assertFalse(AppHarness.listed(view.drawables, view.background));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void queueCompletedBroadcastAdvancesPlayback()
    {
        TextStore activity = AppHarness.start();
        TtsSettingsView view = activity.mainView;
        // Playback state is set by hand: two items, index 0 and playing on. The broadcast is the
        // one the engine sends when its queue is done.
        view.playItems = new FileUtils.StringList("first");
        view.playItems.add("second");
        view.itemCount = 1;
        view.currentIndex = 0;
        view.playing = true;

        activity.sendBroadcast(new Intent(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED));
        AppHarness.settle(100);

        assertTrue(AppHarness.spoken().contains("second"));
        assertFalse(view.playing);

        // After a save started from a touch, the end of the queue shows where it went instead
        view.savingWavs = true;
        activity.sendBroadcast(new Intent(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED));
        AppHarness.settle(100);
        assertTrue(text().contains("* Save is over"));
        assertFalse(view.savingWavs);
    }

    @Test
    public void adsComeThroughTheStandInAndTheInterstitialLeadsToTheBoard()
    {
        TextStore activity = AppHarness.start();
        // Exactly one Google AdView banner sits in the root layout.
        assertEquals(1, AppHarness.views(activity.rootLayout, AdView.class).size());

        AppHarness.tap(activity, activity.mainView.textAssemButton);
        // The interstitial step and the board's appearance both run on delays, so 1.5 s of queued
        // work is run.
        AppHarness.settle(1500);

        assertNotNull(activity.mainView.assemBoard);
        assertFalse(activity.adManager.isShowing());
    }

    @Test
    public void debugModeShowsNoAdsAndThePlainQuitDialog() throws Exception
    {
        // A byte 1 in pofpzeli.dat means the start creates no ad manager and no banner, and the
        // quit dialog is the plain one titled Quit.
        AppHarness.writeFile("pofpzeli.dat", new byte[] {1});
        TextStore activity = AppHarness.start();

        assertNull(activity.adManager);
        assertEquals(0, AppHarness.views(activity.rootLayout, AdView.class).size());
        activity.onBackPressed();
        AppHarness.settle(100);
        assertEquals("Quit", shadowOf(AppHarness.dialog()).getTitle().toString());
    }

    @Test
    public void alternateUiTakesTheAmazonAdsAndThePlainQuitDialog()
    {
        ActivityController<TextStore> controller = Robolectric.buildActivity(TextStore.class);
        // The flag is set on the controller's instance before setup, so onCreate already sees it.
        controller.get().useAlternateUi = true;
        TextStore activity = controller.setup().get();

        assertNotNull(activity.adController);
        assertNull(activity.adManager);
        // A loaded fallback banner slides in at the bottom; a later interstitial load leaves it there.
        activity.adController.fallbackEnabled = true;
        activity.adController.loadFallbackBanner();
        AppHarness.idle();
        View content = activity.findViewById(android.R.id.content);
        List<AdLayout> shown = AppHarness.views(content, AdLayout.class);
        assertEquals(1, shown.size());
        activity.adController.loadInterstitial();
        AppHarness.settle(2000);
        // Comparing the two lists of AdLayout views shows that the interstitial load neither
        // removed nor added a banner.
        assertEquals(shown, AppHarness.views(content, AdLayout.class));
        activity.onBackPressed();
        AppHarness.settle(100);
        assertEquals("Quit", shadowOf(AppHarness.dialog()).getTitle().toString());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void everyMainScreenIconLiesOnTheScreen()
    {
        TtsSettingsView view = AppHarness.start().mainView;
        // Every sprite must fit inside 0..screenWidth by 0..screenHeight; the where text gives the
        // failing sprite's position and size.
        for (int i = 0; i < view.buttonList.size(); i++) {
            ButtonLayer.IconButton sprite = view.buttonList.get(i);
            String where = sprite.getX() + "," + sprite.getY() + " " + sprite.getWidth() + "x" + sprite.getHeight();
            assertTrue(where, sprite.getX() >= 0 && sprite.getY() >= 0);
            assertTrue(where, sprite.getX() + sprite.getWidth() <= view.screenWidth);
            assertTrue(where, sprite.getY() + sprite.getHeight() <= view.screenHeight);
        }
        // The language icon sits left of "Text Assem" on its row, the update note just above it
        assertTrue(view.languageButton.getX() + view.languageButton.getWidth() < view.textAssemButton.getX());
        assertEquals(view.textAssemButton.getY(), view.languageButton.getY());
        assertTrue(view.updateNoteButton.getY() + view.updateNoteButton.getHeight() <= view.languageButton.getY());
    }

    @Test
    public void delayedDialogsAndToastsReleasedBeforeTheyShowShowNothing()
    {
        // A plain activity built by Robolectric hosts the builder; no TextStore is needed.
        DialogBuilder builder = new DialogBuilder(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        builder.showDelayedDialog(" ", "Delete?", "Delete", "close");
        builder.showDelayedDialog(" ", "Selected file", "play", "rename", "delete");
        builder.showTimedToastDelayed("saved", 1000);
        // release comes before any delay has run out, so the settle that follows must find nothing
        // left to show.
        builder.release();
        AppHarness.settle(1000);
        assertNull(AppHarness.dialog());
        assertNull(ShadowToast.getLatestToast());
    }

    // ---- helpers ----

    /** Runs step on another thread; true when it returns within 5 s (a join that never ends doesn't). */
    private static boolean endsWithin(Runnable step) throws InterruptedException
    {
        Thread thread = new Thread(step);
        // Daemon, so a thread that never ends cannot keep the test JVM running.
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);
        // The thread counts as ended only if it is no longer alive once join has waited up to 5000
        // ms.
        return !thread.isAlive();
    }

    private static ButtonLayer.IconButton pitchIcon(TtsSettingsView view)
    {
        // The pitch icon is the first sprite, in buttonList order, on the access icon's row whose
        // right edge is at or left of the access icon's x.
        ButtonLayer.IconButton access = view.accessButton;
        for (int i = 0; i < view.buttonList.size(); i++) {
            ButtonLayer.IconButton sprite = view.buttonList.get(i);
            if (sprite.getY() == access.getY() && sprite.getX() + sprite.getWidth() <= access.getX()) return sprite;
        }
        throw new AssertionError("no pitch icon");
    }

    private static ButtonLayer.IconButton labelled(TtsSettingsView view, String label)
    {
        for (int i = 0; i < view.buttonList.size(); i++) {
            ButtonLayer.IconButton sprite = view.buttonList.get(i);
            // String.valueOf accepts label entries of any type; contains allows a partial label to
            // match.
            if (sprite.label != null && String.valueOf(sprite.label.get(0)).contains(label)) return sprite;
        }
        throw new AssertionError("no sprite " + label);
    }

    /** The message and every text shown in the latest dialog. */
    private static String text()
    {
        AlertDialog dialog = AppHarness.dialog();
        // With no message, String.valueOf gives the text "null" at the start, which the contains
        // checks do not look for.
        StringBuilder all = new StringBuilder(String.valueOf(shadowOf(dialog).getMessage()));
        for (TextView view : AppHarness.views(dialog.getWindow().getDecorView(), TextView.class)) all.append('\n').append(view.getText());
        return all.toString();
    }

    private static byte[] read(String name) throws Exception
    {
        // Reads the whole file; a missing file throws and fails the test.
        return java.nio.file.Files.readAllBytes(new File(AppHarness.dataDir() + name).toPath());
    }

    /** Runs quit with System.exit stopped; the exit it asked for ("exit 0"), or null. */
    private static String withoutExit(Runnable quit)
    {
        // The previous manager is kept so it can be put back in finally, whatever quit throws.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // The empty checkPermission allows every other action, including putting the old
            // manager back.
            @Override public void checkPermission(java.security.Permission permission) {}
            // Turns System.exit into an exception that carries the status, so exit(0) gives "exit
            // 0" and ends quit.run early.
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            quit.run();
            return null;
        } catch (SecurityException stopped) {
            return stopped.getMessage();
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** A file in the cloud-storage stand-in's folder. */
    private static void storageFile(String name, byte[] data) throws Exception
    {
        // The file goes into a firebase-storage folder under the application's files dir; mkdirs
        // creates that folder on first use.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(data); }
    }

    /** One app in PageManager's list format: counts and lengths as little-endian ints, text as UTF-16LE. */
    private static byte[] appRecord(String name, String title, String playUrl, String otherUrl)
    {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Layout written: int 1, name, int 1, title, Play URL, other URL, then the icon's byte
        // count and its bytes.
        putInt(out, 1);
        putText(out, name);
        putInt(out, 1);
        putText(out, title);
        putText(out, playUrl);
        putText(out, otherUrl);
        byte[] icon = {1, 2, 3};
        putInt(out, icon.length);
        out.write(icon, 0, icon.length);
        return out.toByteArray();
    }

    private static void putInt(java.io.ByteArrayOutputStream out, int value)
    {
        // Writes four bytes, lowest first; write(int) keeps only the low 8 bits, so 1 becomes 01
        // 00 00 00 and 300 becomes 2C 01 00 00.
        for (int i = 0; i < 4; i++) out.write(value >> (8 * i));
    }

    private static void putText(java.io.ByteArrayOutputStream out, String value)
    {
        // The prefix is the char count, not the byte count: "Demo" writes 4, then 8 bytes of
        // UTF-16LE.
        putInt(out, value.length());
        byte[] bytes = value.getBytes(StandardCharsets.UTF_16LE);
        out.write(bytes, 0, bytes.length);
    }
}
