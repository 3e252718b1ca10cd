/*
 * Tests the assembly board end to end through TextStore. Each test first calls openBoard for a
 * fresh app. It then sets up files in the app's data folder, or in a picked folder that the
 * FileProvider serves, and works the board by tapping sprites by label, clicking popup rows and
 * pressing dialog buttons. Speech is checked through the shadow engine's spoken list, and the end
 * of the speech queue is simulated with a broadcast. Loading, saving and restoring run on worker
 * threads, so the tests wait for them with AppHarness.until, polling the file system or the list.
 * The app and view fields are set by openBoard and read by every helper.
 */
package com.jalbevex.texttospeecheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs B1–B13: the assembly board ("Text Assem"), used from TextStore as a user would. */
@RunWith(RobolectricTestRunner.class)
public class AssemblyBoardJobsTest
{
    /**
     * Null until openBoard runs, so every helper that reads app or view needs openBoard first.
     */
    private TextStore app;
    private TtsSettingsView view;

    @Test
    public void b1_textAssemOpensTheBoardAndATapOnTheBoardClosesItWithItsPopups() throws Exception
    {
        history("hello");
        openBoard();
        tap("Played List");
        FileUtils.ExplorerListView played = view.playlistPopup;
        assertNotNull(played.listView.getParent());
        ButtonLayer.IconButton board = view.assemBoard;

        // Taps two pixels in from the board's bottom-right corner, a point inside the board that
        // counts as a tap on the board itself.
        AppHarness.tap(view, board.getX() + board.getWidth() - 2, board.getY() + board.getHeight() - 2);
        assertNull(view.assemBoard);
        // Closing expires the board sprite and detaches the played list's ListView from its
        // parent, so the popups close along with the board.
        assertTrue(board.isExpired());
        assertNull(view.playlistPopup);
        assertNull(played.listView.getParent());
    }

    @Test
    public void b2_aPlayedTextGoesToAssemIsSpokenAndIsDeletedFromHistory() throws Exception
    {
        history("hello there");
        history("bye");
        openBoard();
        tap("Played List");
        // Row 0 holds the first entry appended to history.dat, as the selected-text message shows.
        row(view.playlistPopup, 0);
        assertEquals("selected text:\nhello there", message());
        AppHarness.press("to assem");
        // The assem list always starts with the "* List Menu" row, so added items begin at index
        // 1.
        assertEquals(Arrays.asList("* List Menu", "hello there"), items());

        row(view.playlistPopup, 0);
        AppHarness.press("speak");
        assertEquals("hello there", lastSpoken());

        row(view.playlistPopup, 0);
        // The first delete opens a confirmation. Its own delete button removes the entry from both
        // history.dat and the popup.
        AppHarness.press("delete");
        AppHarness.press("delete");
        assertEquals(Arrays.asList("bye"), Arrays.asList(new LengthPrefixedBuffer(AppHarness.dataDir(), "history.dat").getAllStrings().toArray()));
        assertEquals(Arrays.asList("bye"), Arrays.asList(view.playlistPopup.getItems().toArray()));
    }

    @Test
    public void b3_addTextAppendsTheTypedTextToAFreshList()
    {
        openBoard();
        addText("hello world");
        addText("second");
        assertEquals(Arrays.asList("* List Menu", "hello world", "second"), items());
        assertNotNull(view.assemTextList.listView.getParent());
    }

    @Test
    public void b4_playSpeaksTheItemsInTurnAndStopWritesTheBookmark() throws Exception
    {
        // The file mixes a plain line, a delay tag and a pronunciation tag. The cp tag makes ASAP
        // be spoken as its to text.
        AppHarness.writeFile("TXLs/talk.TXT", ("first\n<delay time=2seconds>\n"
                + "<cp><from>ASAP</from><to>as soon as possible</to></cp> please\nlast\n").getBytes("UTF-8"));
        openBoard();
        loadFromStorage(1);
        tap("Play");
        AppHarness.press("Play");
        assertEquals("first", lastSpoken());
        // Each simulated queue completion moves playback on. After the first, the delay line
        // speaks nothing, so "first" stays last. After the second, the corrected third line is
        // spoken.
        queueDone();
        assertEquals("first", lastSpoken());
        queueDone();
        assertEquals("as soon as possible please", lastSpoken());
        assertEquals("Stop", view.playStopButton.label.get(0));

        tap("Stop");
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());
        // Stopping writes the current line index, 3, to talk.bmk, which sits next to the TXT file
        // and shares its base name.
        assertEquals(3, FileUtils.readInt(AppHarness.dataDir() + "TXLs/talk.bmk", 0));
        // The idle label starts with a space, unlike "Stop".
        assertEquals(" Play", view.playStopButton.label.get(0));
    }

    @Test
    public void b5_deleteAllLeavesAnEmptyList()
    {
        openBoard();
        addText("one");
        tap("delete all assemed text");
        assertEquals("Are you sure you want to delete all assemed text?", message());
        AppHarness.press("Delete");
        assertEquals(Arrays.asList("* List Menu"), items());
        assertEquals("SUCCESS: cleaned assem text", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void b6_aTxlIsLoadedRenamedDeletedAndTxlFilesAreRestored() throws Exception
    {
        // The TXL is built directly with LengthPrefixedBuffer, the same format the app reads from
        // TXLs/.
        LengthPrefixedBuffer txl = new LengthPrefixedBuffer(AppHarness.dataDir() + "TXLs/", "book.TXL");
        txl.append("alpha");
        txl.append("beta");
        AppHarness.writeFile("TXLs/book.bmk", new byte[] {2, 0, 0, 0});
        openBoard();
        loadFromStorage(1);
        assertEquals(Arrays.asList("* List Menu", "alpha", "beta"), items());

        tap("Load TXT or TXL");
        // Row 0 of the file popup is the menu row that offers Restore TXL files, so the one stored
        // file is at row 1.
        row(view.textFilePopup, 1);
        AppHarness.press("rename");
        type("novel");
        AppHarness.press("save");
        // Renaming also moves the bookmark file, keeping the two base names paired.
        assertTrue(file("TXLs/novel.TXL").exists() && file("TXLs/novel.bmk").exists());
        assertFalse(file("TXLs/book.TXL").exists());

        row(view.textFilePopup, 1);
        AppHarness.press("delete");
        assertEquals("Delete novel.TXL file?", message());
        AppHarness.press("delete");
        assertFalse(file("TXLs/novel.TXL").exists() || file("TXLs/novel.bmk").exists());

        // The restore source sits in a picked folder outside TXLs, so a successful restore shows
        // up as a copy under TXLs.
        new LengthPrefixedBuffer(picked("").getPath() + "/", "old.TXL").append("gamma");
        Uri old = uri(picked("old.TXL"));
        row(view.textFilePopup, 0);
        AppHarness.press("Restore TXL files");
        pick(old);
        AppHarness.until(50, () -> file("TXLs/old.TXL").exists());
        assertEquals("gamma", new LengthPrefixedBuffer(AppHarness.dataDir() + "TXLs/", "old.TXL").getAllStrings().get(0));
    }

    @Test
    public void b7_insertDelayUsesTheSetTimeAndAnInvalidTimeIsRefused()
    {
        openBoard();
        tap("insert delay time");
        tap("Set delay time");
        type("soon");
        AppHarness.press("Set");
        // "soon" is not an accepted time, so an Error dialog appears instead of the confirmation.
        assertEquals("Error", shadowOf(dialog()).getTitle().toString());

        tap("Set delay time");
        type("3seconds");
        AppHarness.press("Set");
        assertEquals("Delay time entered is 3seconds.\nIs that correct?", message());
        AppHarness.press("correct");
        assertEquals("3seconds", view.delayButton.label.get(2));
        tap("insert delay time");
        // The first insert was made before any time was set, so it used 1second. The second uses
        // the time that was just set.
        assertEquals(Arrays.asList("* List Menu", "<delay time=1second>", "<delay time=3seconds>"), items());
    }

    @Test
    public void b8_saveWritesTheItemsToTxlsAndAnExistingFileIsAddedToOrOverwritten() throws Exception
    {
        openBoard();
        addText("one");
        addText("two");
        save("notes");
        // Save runs on a worker thread and writes each item on its own line, leaving out the menu
        // row.
        AppHarness.until(50, () -> "one\ntwo\n".equals(text("TXLs/notes.TXT")));

        // Saving again to an existing name asks whether to add to the file or overwrite it. Add
        // appends, and overwrite replaces the content.
        save("notes");
        AppHarness.press("add");
        AppHarness.until(50, () -> "one\ntwo\none\ntwo\n".equals(text("TXLs/notes.TXT")));

        save("notes");
        AppHarness.press("overwrite");
        AppHarness.until(50, () -> "one\ntwo\n".equals(text("TXLs/notes.TXT")));
        assertEquals("notes.TXT", view.assemFileName);
    }

    @Test
    public void b8_aSaveWithNoListClosesItsProgressDialog() throws Exception
    {
        openBoard();
        assertNull(view.assemTextList);
        // Called directly because no list exists yet. The progress dialog it opens must still
        // close when there is nothing to write.
        view.saveToFile(AppHarness.dataDir() + "TXLs/", "notes.TXT");
        AlertDialog progress = AppHarness.dialog();
        AppHarness.until(50, () -> !progress.isShowing());
    }

    @Test
    public void b9_aPickedTextFileIsAddedInTheChosenEncoding() throws Exception
    {
        openBoard();
        // Encoded as ISO-8859-1, so each é is a single byte. The preview list offers the file
        // decoded in several encodings, and only the row labelled with ":ISO-8859-1 : " gives back
        // café and olé.
        Uri story = picked("story.txt", "caf\u00e9\nol\u00e9".getBytes("ISO-8859-1"));
        tap("Load Text File");
        pick(story);
        ListView previews = find(ListView.class, null);
        int latin = -1;
        for (int i = 0; i < previews.getCount(); i++) {
            if (((String) previews.getItemAtPosition(i)).contains(":ISO-8859-1 : ")) latin = i;
        }
        // getView builds the row on its own so its text colour can be checked without laying out
        // the dialog.
        TextView preview = (TextView) previews.getAdapter().getView(latin, null, previews);
        // Dark text on the dialog's light background
        assertTrue(Color.luminance(preview.getCurrentTextColor()) < 0.5f);
        // Clicking the preview row adds the lines on a worker thread, so the test waits for the
        // last line to appear.
        previews.performItemClick(null, latin, latin);
        AppHarness.until(50, () -> items().contains("ol\u00e9"));
        assertEquals(Arrays.asList("* List Menu", "caf\u00e9", "ol\u00e9"), items());
    }

    @Test
    public void b10_aStoredWavIsPlayedRenamedDeletedAndWavFilesAreRestored() throws Exception
    {
        AppHarness.writeFile("TextToWAV/voice.wav", new byte[] {1, 2, 3});
        DataSource voice = DataSource.toDataSource(AppHarness.dataDir() + "TextToWAV/voice.wav");
        // Gives the file a 1000 ms duration so the shadow MediaPlayer can prepare it. The create
        // listener records every player the app makes, and the test looks for one that started on
        // this file.
        ShadowMediaPlayer.addMediaInfo(voice, new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        openBoard();
        tap("Play stored wav");
        // Row 0 is the menu row offering restore wav files, so the stored file is at row 1.
        row(view.wavFilePopup, 1);
        AppHarness.press("play");
        assertTrue(players.stream().anyMatch(p -> voice.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED));

        row(view.wavFilePopup, 1);
        AppHarness.press("rename");
        type("greeting");
        AppHarness.press("save");
        assertTrue(file("TextToWAV/greeting.wav").exists() && !file("TextToWAV/voice.wav").exists());

        row(view.wavFilePopup, 1);
        AppHarness.press("delete");
        // The second delete is the confirmation dialog's button.
        AppHarness.press("delete");
        assertFalse(file("TextToWAV/greeting.wav").exists());

        Uri old = picked("old.wav", new byte[] {4, 5, 6});
        row(view.wavFilePopup, 0);
        AppHarness.press("restore wav files");
        pick(old);
        AppHarness.until(50, () -> file("TextToWAV/old.wav").exists());
    }

    @Test
    public void b11_listMenuGoesToLinesSavesEveryItemAsWavAndMergesItems() throws Exception
    {
        AppHarness.writeFile("TXLs/talk.TXT", "a\nb\nc\n".getBytes("UTF-8"));
        AppHarness.writeFile("TXLs/talk.bmk", new byte[] {2, 0, 0, 0});
        openBoard();
        loadFromStorage(1);
        row(view.assemTextList, 0);
        // The list menu reads talk.bmk and offers to jump to the line it holds, which becomes the
        // highlighted row.
        AppHarness.press("Go to bookmark line 2");
        assertEquals(2, selected(view.assemTextList));

        row(view.assemTextList, 0);
        // Fills the menu's line-number field. The go button then highlights row 3.
        type("3");
        AppHarness.press("\u2191 Go to input line number");
        assertEquals(3, selected(view.assemTextList));

        row(view.assemTextList, 0);
        AppHarness.press("Save all items as Wav files");
        type("set");
        AppHarness.press("save");
        // Items are written as set1 to set3 under WavList/set. Waiting for set3 and then checking
        // the other two confirms all three were written.
        AppHarness.until(50, () -> file("WavList/set/set3.wav").exists());
        assertTrue(file("WavList/set/set1.wav").exists() && file("WavList/set/set2.wav").exists());
        // The queue completion ends the batch, and the result dialog must offer Open Saved
        // Location. find fails the test if it does not.
        queueDone();
        find(Button.class, "Open Saved Location");

        row(view.assemTextList, 0);
        AppHarness.press("merge items");
        // Merge joins all the items into one, separated by single spaces.
        assertEquals(Arrays.asList("* List Menu", "a b c"), items());
    }

    @Test
    public void b12_itemMenuSpeaksEditsReplacesSavesAsWavDeletesAndPlaysFromAnItem() throws Exception
    {
        openBoard();
        addText("alpha beta");
        addText("gamma");
        row(view.assemTextList, 1);
        // The item menu stays open after speaking, so edit and replace word are pressed on the
        // same dialog.
        AppHarness.press("speaking");
        assertEquals("alpha beta", lastSpoken());

        AppHarness.press("edit");
        type("alpha delta");
        AppHarness.press("save");
        assertEquals(Arrays.asList("* List Menu", "alpha delta", "gamma"), items());

        AppHarness.press("replace word");
        // The replace dialog's first field is the word to find, and the second is its replacement.
        List<EditText> words = AppHarness.views(dialog().getWindow().getDecorView(), EditText.class);
        words.get(0).setText("alpha");
        words.get(1).setText("omega");
        AppHarness.press("replace");
        assertEquals(Arrays.asList("* List Menu", "omega delta", "gamma"), items());

        row(view.assemTextList, 2);
        AppHarness.press("Save as WAV");
        type("item");
        AppHarness.press("save");
        AppHarness.until(50, () -> file("TextToWAV/item.wav").exists());

        row(view.assemTextList, 2);
        AppHarness.press("delete");
        // The confirmation's checkbox is ticked before its delete button is pressed.
        find(android.widget.CheckBox.class, null).setChecked(true);
        AppHarness.press("delete");
        assertEquals(Arrays.asList("* List Menu", "omega delta"), items());

        row(view.assemTextList, 1);
        AppHarness.press("\u2191 Go to first item");
        // Going to the first item closes the dialog, which leaves activeDialog null.
        assertNull(view.activeDialog);

        row(view.assemTextList, 1);
        // With the item menu's checkbox ticked, speaking starts playback from this item, so
        // playing becomes true.
        find(android.widget.CheckBox.class, null).setChecked(true);
        AppHarness.press("speaking");
        assertEquals("omega delta", lastSpoken());
        assertTrue(view.playing);
    }

    @Test
    public void b13_aWordSelectedInTheBubbleIsCorrectedInAllItems() throws Exception
    {
        openBoard();
        addText("Call me ASAP");
        addText("Reply ASAP");
        row(view.assemTextList, 1);
        AppHarness.press("Correct pronunciation");
        AppHarness.press("close");
        TextView bubble = (TextView) app.findViewById(R.id.tvinsv);
        assertEquals("Call me ASAP", bubble.getText().toString());
        // Selects characters 8 to 12, which is ASAP in "Call me ASAP".
        Selection.setSelection((Spannable) bubble.getText(), 8, 12);

        // With text selected in the bubble, the menu button opens a correction dialog that quotes
        // the selected string.
        AppHarness.tap(app, view.menuButton);
        assertTrue(message().contains("* Selected string:\nASAP"));
        type("as soon as possible");
        AppHarness.press("correct");
        // Correct all adds the cp tag to every item holding the word, and the bubble text is
        // updated as well.
        AppHarness.press("correct all");
        String cp = "<cp><from>ASAP</from><to>as soon as possible</to></cp>";
        assertEquals(Arrays.asList("* List Menu", "Call me " + cp, "Reply " + cp), items());
        assertEquals("Call me " + cp, bubble.getText().toString());
    }

    // ---- helpers ----

    /** Starts the app and taps "Text Assem"; the ad stand-in closes at once and the board is built. */
    private void openBoard()
    {
        app = AppHarness.start();
        view = app.mainView;
        AppHarness.tap(app, view.textAssemButton);
        // settle(1500) lets the delayed steps after the tap run before the board is required to
        // exist.
        AppHarness.settle(1500);
        assertNotNull(view.assemBoard);
    }

    /** Taps the board button whose label reads so. */
    private void tap(String label)
    {
        for (Object o : view.buttonList.toArray()) {
            ButtonLayer.IconButton b = (ButtonLayer.IconButton) o;
            // Labels can span lines, so newlines become spaces and the ends are trimmed before
            // matching. Expired sprites and sprites without a label are skipped.
            if (b.label != null && !b.isExpired() && label.equals(b.label.toText().replace('\n', ' ').trim())) {
                AppHarness.tap(app, b);
                AppHarness.settle(100);
                return;
            }
        }
        fail("no button " + label);
    }

    private void addText(String text)
    {
        tap("add text");
        type(text);
        AppHarness.press("add");
    }

    private void save(String name)
    {
        tap("Save assemed text");
        type(name);
        AppHarness.press("save");
    }

    /** "Load TXT or TXL" → the file's row → "to assem", then waits for the loading thread. */
    private void loadFromStorage(int row) throws Exception
    {
        tap("Load TXT or TXL");
        row(view.textFilePopup, row);
        AppHarness.press("to assem");
        // settle first lets the loading thread get going. until then waits for at least one row
        // besides the menu row.
        AppHarness.settle(600);
        AppHarness.until(50, () -> view.assemTextList != null && view.assemTextList.getCount() > 1);
    }

    private void queueDone()
    {
        // Simulates the engine reporting that its queue is done, followed by time for the app to
        // react.
        app.sendBroadcast(new Intent(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED));
        AppHarness.settle(100);
    }

    /** Answers the picker the app started with the given document. */
    private void pick(Uri uri)
    {
        // The next activity started for result must be an ACTION_GET_CONTENT picker. Answering
        // with RESULT_OK and the URI as data is what a file picker returns.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        AppHarness.settle(100);
    }

    private Uri picked(String name, byte[] data) throws Exception
    {
        // Writes the bytes to the picked file and returns its content URI.
        Files.write(picked(name).toPath(), data);
        return uri(picked(name));
    }

    private Uri uri(File file) throws Exception
    {
        // The authority must match the provider's declared authority, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(app, "com.jalbevex.texttospeecheng", file);
    }

    /** A document outside the app's folders, in the files root that the app's FileProvider serves. */
    private File picked(String name)
    {
        // The folder lies in the first external files root. start clears FileProvider's cache so
        // the roots are resolved from this test's folders.
        File dir = new File(app.getExternalFilesDirs(null)[0], "picked");
        dir.mkdirs();
        return new File(dir, name);
    }

    private static void history(String text)
    {
        new LengthPrefixedBuffer(AppHarness.dataDir(), "history.dat").append(text);
    }

    private List<String> items()
    {
        return Arrays.asList(view.assemTextList.getItems().toArray());
    }

    /** The highlighted row of a list popup. */
    private static int selected(FileUtils.ExplorerListView list)
    {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.listView.getAdapter().getView(i, null, list.listView);
            // Matches the row's background against the highlight colour. A row whose background is
            // not a ColorDrawable would throw ClassCastException here.
            if (((ColorDrawable) row.getBackground()).getColor() == 0x60FFFF00) return i;
        }
        // -1 means no row is highlighted.
        return -1;
    }

    private static void row(FileUtils.ExplorerListView list, int index)
    {
        // A null view, with the index used as both position and id, still triggers the list's item
        // click listener.
        list.listView.performItemClick(null, index, index);
        AppHarness.settle(100);
    }

    /** The latest dialog, once the main looper has shown it. */
    private static AlertDialog dialog()
    {
        // settle(50) lets a dialog posted by the previous action be shown before it is fetched.
        AppHarness.settle(50);
        return AppHarness.dialog();
    }

    private static String message()
    {
        return shadowOf(dialog()).getMessage().toString();
    }

    private static void type(String text)
    {
        // Fills the first EditText in the latest dialog, whether or not it is shown.
        find(EditText.class, null).setText(text);
    }

    /** The latest dialog's first view of the type, a shown one with the text unless it is null. */
    private static <T extends View> T find(Class<T> type, String text)
    {
        for (T v : AppHarness.views(dialog().getWindow().getDecorView(), type)) {
            // With a null text, the first view of the type is returned even if hidden. Otherwise
            // the view must be shown and its text must match, and the cast means only TextView
            // types can be matched by text.
            if (text == null || (v.isShown() && text.equals(((TextView) v).getText().toString()))) return v;
        }
        fail("no " + type.getSimpleName() + " " + text);
        // Only satisfies the return type, since fail always throws.
        return null;
    }

    private static String lastSpoken()
    {
        List<String> spoken = AppHarness.spoken();
        // Throws if nothing has been spoken yet.
        return spoken.get(spoken.size() - 1);
    }

    private static File file(String name)
    {
        return new File(AppHarness.dataDir() + name);
    }

    private static String text(String name)
    {
        try {
            return new String(Files.readAllBytes(file(name).toPath()), "UTF-8");
        } catch (Exception e) {
            // A missing or unreadable file gives null, so the polls in until keep waiting instead
            // of failing.
            return null;
        }
    }
}
