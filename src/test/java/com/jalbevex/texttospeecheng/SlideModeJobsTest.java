/*
 * Runs the assembly board's slide mode end to end through Robolectric. startOnBoard opens the
 * board and fills its list, and openSlideMenu reaches the slide menu through the Play button. Each
 * test then picks files, presses dialog buttons checked by label, and sends queue-completed
 * broadcasts to step from slide to slide. Files the user would pick are written to the cache and
 * handed over as URIs with a registered name and size. Results are read back from the data
 * directory: saved PNG frames, copied music, subtitle.ttf and the LengthPrefixedBuffer lists.
 * Every dialog step is followed by settle, because dialogs and toasts show after delays.
 */
package com.jalbevex.texttospeecheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs C1-C6: slide mode, opened from the assembly board's Play button. */
@RunWith(RobolectricTestRunner.class)
public class SlideModeJobsTest
{
    @Test
    public void c1PlaySlideSavesEachWidescreenFrameAsPngAndBackClosesIt() throws Exception
    {
        TextStore activity = startOnBoard("Hello\nWorld");
        TtsSettingsView view = activity.mainView;
        AlertDialog menu = openSlideMenu(activity);
        // The name typed in the menu names the PNG folder and files: "trip" gives
        // PNGList/trip/trip1.png and onwards.
        find(menu, EditText.class, null).setText("trip");
        click(menu, "Play Slide");
        // Widescreen is the positive button; the resolution dialog then takes WIDTHxHEIGHT text,
        // and the two dialogs after it both confirm with play.
        button(AlertDialog.BUTTON_POSITIVE, "widescreen");
        AlertDialog resolution = AppHarness.dialog();
        find(resolution, EditText.class, null).setText("640x360");
        button(AlertDialog.BUTTON_POSITIVE, "play");
        button(AlertDialog.BUTTON_POSITIVE, "play");

        assertTrue(AppHarness.spoken().contains("Hello"));
        // Each broadcast ends the current item: the first moves on to "World", the second ends the
        // slide and shows where the frames went.
        queueDone(activity);
        assertTrue(AppHarness.spoken().contains("World"));
        queueDone(activity);
        assertNotNull(find(AppHarness.dialog(), TextView.class,
                "* Each screen was saved as a .png file\n\n* Saved Location:\n" + AppHarness.dataDir() + "PNGList/trip/"));
        // Frames are numbered from 1, one per item, so two lines give trip1 and trip2, each at the
        // 640x360 asked for.
        for (int i = 1; i < 3; i++) {
            Bitmap png = BitmapFactory.decodeFile(AppHarness.dataDir() + "PNGList/trip/trip" + i + ".png");
            assertEquals(640, png.getWidth());
            assertEquals(360, png.getHeight());
        }

        // Back asks to close the slide; the positive button closes it, removing the panel and
        // stopping playback.
        activity.onBackPressed();
        settle();
        button(AlertDialog.BUTTON_POSITIVE, "close");
        assertNull(view.slidePanel);
        assertFalse(view.slidePlaying);
    }

    /**
     * Native graphics mode draws real text into the saved frames, so their pixels can be examined.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void c1SavedFramesKeepALongSubtitleInsideTheBoardInBothFormats() throws Exception
    {
        TextStore activity = startOnBoard("The night ferry leaves the northern harbour at eleven, crosses the strait under a sky full"
                + " of stars, stops at the island where the lighthouse keeper waits with letters for the village, and reaches"
                + " the old fishing town before sunrise, when the market opens and the bakers light their ovens.");
        TtsSettingsView view = activity.mainView;
        // The same check runs for a normal save, confirmed with the negative button, and for a
        // widescreen save at its offered resolution; the typed name is the format, so each gets
        // its own folder.
        for (String format : new String[] {"normal", "widescreen"}) {
            AlertDialog menu = openSlideMenu(activity);
            find(menu, EditText.class, null).setText(format);
            click(menu, "Play Slide");
            if (format.equals("normal")) {
                button(AlertDialog.BUTTON_NEGATIVE, "normal");
            } else {
                button(AlertDialog.BUTTON_POSITIVE, "widescreen");
                button(AlertDialog.BUTTON_POSITIVE, "play");
            }
            ButtonLayer.IconButton board = view.subtitleBoard;
            byte[] png = Files.readAllBytes(Paths.get(AppHarness.dataDir() + "PNGList/" + format + "/" + format + "1.png"));
            Bitmap frame = BitmapFactory.decodeByteArray(png, 0, png.length);
            int left = board.getX(), top = board.getY();
            // In a widescreen save the board is redrawn centred at the bottom of the frame, raised
            // by 1% of its height. For example, a 640-wide frame and a 200-wide board give left
            // 220; otherwise the board's screen position is used.
            if (view.widescreenSave) {
                left = frame.getWidth() / 2 - board.getWidth() / 2;
                top = frame.getHeight() - view.percentOf(frame.getHeight(), 1) - board.getHeight();
            }
            int inLowerHalf = 0;
            for (int y = 0; y < frame.getHeight(); y++) {
                for (int x = 0; x < frame.getWidth(); x++) {
                    int pixel = frame.getPixel(x, y);
                    // Only pixels whose darkest channel is at least 200, that is near white, count
                    // as subtitle text.
                    if (Math.min(Color.red(pixel), Math.min(Color.green(pixel), Color.blue(pixel))) < 200) continue;
                    // No text may run past the board's right edge, which would mean the wrapping
                    // failed.
                    assertTrue(format + " text right of the board at " + x + "," + y, x < left + board.getWidth());
                    // Text rows in the board's lower half show that the long subtitle wrapped onto
                    // several lines rather than being cut to one.
                    if (y >= top + board.getHeight() / 2 && y < top + board.getHeight()) inLowerHalf++;
                }
            }
            assertTrue(format, inLowerHalf > 0);
            activity.onBackPressed();
            settle();
            button(AlertDialog.BUTTON_POSITIVE, "close");
            AppHarness.tap(activity, view.playStopButton);
        }
    }

    @Test
    public void c1UnnamedSlideOutlivesItsAdAndKeepsBoardAndTapsAcrossAWallpaperChange() throws Exception
    {
        TextStore activity = startOnBoard("Hello\nWorld");
        TtsSettingsView view = activity.mainView;
        // Both sprites are taken before the slide starts, so their places on the board can be
        // tapped while the slide covers them.
        ButtonLayer.IconButton addText = sprite(view, "add text"), deleteAll = sprite(view, "delete all");
        // With two wallpapers the slide shows red for the first item and green for the next.
        pickWallpapers(activity, Color.RED, Color.GREEN);
        // No name is typed before Play Slide, so no format question follows.
        click(AppHarness.dialog(), "Play Slide");
        assertTrue(AppHarness.listed(view.drawables, view.slidePanel));
        ButtonLayer.IconButton board = view.subtitleBoard;
        assertTrue(AppHarness.listed(view.drawables, board));
        // A tap over a board sprite or over the subtitle board must ask to close the slide rather
        // than reach what lies beneath.
        tapAsksToClose(view, addText.getX() + 5, addText.getY() + 5);
        tapAsksToClose(view, board.getX() + board.getWidth() / 2, board.getY() + board.getHeight() / 2);

        // After the next item the slide is still running: the panel shows green and the subtitle
        // board stays listed and still answers taps.
        queueDone(activity);
        assertEquals(Color.GREEN, view.slidePanel.getBitmap().getPixel(0, 0));
        assertTrue(AppHarness.listed(view.drawables, board));
        tapAsksToClose(view, board.getX() + board.getWidth() / 2, board.getY() + board.getHeight() / 2);
        tapAsksToClose(view, deleteAll.getX() + 5, deleteAll.getY() + 5);

        activity.onBackPressed();
        settle();
        button(AlertDialog.BUTTON_POSITIVE, "close");
        AppHarness.tap(activity, view.playStopButton);
        click(openSlideMenu(activity), "Play Slide");
        // A new slide starts again from the first wallpaper, red.
        assertEquals(Color.RED, view.slidePanel.getBitmap().getPixel(0, 0));
        queueDone(activity);
        assertEquals(Color.GREEN, view.slidePanel.getBitmap().getPixel(0, 0));
    }

    @Test
    public void c1SubtitleOnABoardWithNoRoomUnderItsTextKeepsItsSize()
    {
        TtsSettingsView view = AppHarness.start().mainView;
        // A 100 by 20 board with offsetY 20 leaves no room under the text line, so wrapText keeps
        // one line and the font size stays at 3.
        ButtonLayer.IconButton board = new ButtonLayer.IconButton(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888), 100, 20);
        board.offsetY = 20;
        assertEquals(Arrays.asList("Hello"), Arrays.asList(view.wrapText(board, "Hello").toArray()));
        assertEquals(3f, board.getFontSize(), 0f);
    }

    @Test
    public void c2GalleryPickBecomesTheSubtitleBoardAndDecideColorPlays() throws Exception
    {
        TextStore activity = startOnBoard("Hello");
        TtsSettingsView view = activity.mainView;
        click(openSlideMenu(activity), "Subtitle board");
        click(AppHarness.dialog(), "Gallery");
        button(AlertDialog.BUTTON_POSITIVE, "default gallery");
        // The default gallery asks for a result with ACTION_PICK.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri board = picked(activity, "board.png", png(Color.RED));
        // The test delivers the pick result itself, with the URI registered by picked; the red
        // pixel shows that the board bitmap was read from it.
        activity.onActivityResult(view.galleryPicker.REQUEST_PICK, Activity.RESULT_OK, new Intent().setData(board));
        settle();
        assertEquals(Color.RED, view.boardBitmap.getPixel(0, 0));
        // Once a board is chosen, its label asks for a font colour; "Decide Color" then starts
        // speaking the list.
        assertEquals("Setting font color", view.subtitleBoard.label.get(0));

        AppHarness.tap(activity, sprite(view, "Decide Color"));
        assertTrue(view.playing);
        assertTrue(AppHarness.spoken().contains("Hello"));

        activity.onBackPressed();
        settle();
        button(AlertDialog.BUTTON_POSITIVE, "close");
        // Closing this slide returns to the assembly list, which is still shown and still opens an
        // item's dialog.
        assertTrue(view.assemTextList.listView.isShown());
        view.assemTextList.listView.performItemClick(null, 0, 0);
        settle();
        assertNotNull(find(AppHarness.dialog(), TextView.class, "close list"));
    }

    @Test
    public void c2StoredBoardFromSubtitleDatIsChosenAgain() throws Exception
    {
        // subtitle.dat holds the absolute path, while the popup shows only the file name after its
        // fixed first entry.
        String board = AppHarness.dataDir() + "boards/blue.png";
        AppHarness.writeFile("boards/blue.png", png(Color.BLUE));
        new LengthPrefixedBuffer(AppHarness.dataDir(), "subtitle.dat").append(board);
        TextStore activity = startOnBoard("Hello");
        TtsSettingsView view = activity.mainView;
        click(openSlideMenu(activity), "Subtitle board");
        assertEquals(Arrays.asList("<Open external subtitle board>", "blue.png"), Arrays.asList(view.boardListPopup.getItems().toArray()));

        // Row 1 is blue.png; row 0 is the entry that opens an external board.
        view.boardListPopup.listView.performItemClick(null, 1, 1);
        settle();
        button(AlertDialog.BUTTON_POSITIVE, "apply");
        assertEquals(Color.BLUE, view.boardBitmap.getPixel(0, 0));
        // Applying a stored board leaves subtitle.dat with its single entry, with no duplicate
        // added.
        assertEquals(Arrays.asList(board), Arrays.asList(new LengthPrefixedBuffer(AppHarness.dataDir(), "subtitle.dat").getAllStrings().toArray()));
    }

    @Test
    public void c3PickedTtfBecomesSubtitleTtfAndIsCancelled() throws Exception
    {
        TextStore activity = startOnBoard(null);
        TtsSettingsView view = activity.mainView;
        click(openSlideMenu(activity), "Apply external font to subtitle");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The font is picked with any file type allowed.
        assertEquals("*/*", pick.getType());

        byte[] font = resource("/NotoSansLycian-Regular.ttf");
        activity.onActivityResult(activity.REQUEST_ANY_FILE, Activity.RESULT_OK, new Intent().setData(picked(activity, "lycian.ttf", font)));
        // The font is loaded off the main looper, so the test polls until a typeface is set;
        // subtitle.ttf must then match the picked bytes exactly.
        AppHarness.until(1500, () -> view.typeface != null);
        assertTrue(Arrays.equals(font, FileUtils.readBytes(AppHarness.dataDir() + "subtitle.ttf")));

        // Cancelling clears the typeface and confirms by toast.
        click(openSlideMenu(activity), "Cancel external font applied to current subtitle");
        assertNull(view.typeface);
        assertEquals("Success: The applied font has been canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void c4TwoWallpapersPickedAndTheirOrderChanged() throws Exception
    {
        TextStore activity = startOnBoard(null);
        TtsSettingsView view = activity.mainView;
        pickWallpapers(activity, Color.RED, Color.GREEN);

        click(AppHarness.dialog(), "set wallpaper");
        button(AlertDialog.BUTTON_POSITIVE, "Change order");
        // Row 2 holds the second wallpaper; "up" moves it above the first, as the pixels of
        // items[0] and items[1] show.
        view.wallpaperOrderPopup.listView.performItemClick(null, 2, 2);
        settle();
        button(AlertDialog.BUTTON_POSITIVE, "up");
        assertEquals(Color.GREEN, view.items[0].image.getPixel(0, 0));
        assertEquals(Color.RED, view.items[1].image.getPixel(0, 0));
        // Row 0 leads to the completion dialog; completing keeps the new order.
        view.wallpaperOrderPopup.listView.performItemClick(null, 0, 0);
        settle();
        button(AlertDialog.BUTTON_POSITIVE, "complete");
        assertEquals("Applied", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.GREEN, view.items[0].image.getPixel(0, 0));
    }

    @Test
    public void c4NewWallpaperSettingAfterNumberingSavesEveryFrame() throws Exception
    {
        TextStore activity = startOnBoard("One\nTwo\nThree");
        TtsSettingsView view = activity.mainView;
        pickWallpapers(activity, Color.RED, Color.GREEN, Color.BLUE);
        click(AppHarness.dialog(), "set wallpaper");
        button(AlertDialog.BUTTON_POSITIVE, "Change order");
        // Rows 2 and 3 get the numbers 2 and 3 through the neutral Numbering button.
        for (int row = 2; row < 4; row++) {
            view.wallpaperOrderPopup.listView.performItemClick(null, row, row);
            settle();
            find(AppHarness.dialog(), EditText.class, null).setText(String.valueOf(row));
            button(AlertDialog.BUTTON_NEUTRAL, "Numbering");
        }
        view.wallpaperOrderPopup.listView.performItemClick(null, 0, 0);
        settle();
        button(AlertDialog.BUTTON_POSITIVE, "complete");

        click(AppHarness.dialog(), "set wallpaper");
        // New setting replaces the pictures with one gray image; even so, each of the three items
        // must be saved as a frame, news1 to news3.
        button(AlertDialog.BUTTON_NEGATIVE, "New setting");
        button(AlertDialog.BUTTON_NEGATIVE, "gallery2");
        activity.onActivityResult(view.galleryPicker.REQUEST_PICK, Activity.RESULT_OK, new Intent().setData(picked(activity, "gray.png", png(Color.GRAY))));
        settle();
        AlertDialog menu = AppHarness.dialog();
        find(menu, EditText.class, null).setText("news");
        click(menu, "Play Slide");
        button(AlertDialog.BUTTON_NEGATIVE, "normal");
        // One broadcast per item lets all three slides pass.
        for (int i = 0; i < 3; i++) queueDone(activity);
        for (int i = 1; i < 4; i++) assertTrue(new File(AppHarness.dataDir() + "PNGList/news/news" + i + ".png").isFile());
    }

    @Test
    public void c5TwoMusicFilesImportedIntoBgmusicsAndSet() throws Exception
    {
        // Each player gets a 1000 ms duration and no preparation delay, so previews can be
        // prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TextStore activity = startOnBoard(null);
        TtsSettingsView view = activity.mainView;
        click(openSlideMenu(activity), "Slide background music settings");
        assertEquals("audio/*", shadowOf(activity).getNextStartedActivityForResult().intent.getType());

        Intent data = new Intent();
        // Two picks arrive as ClipData: the first item creates it with an empty label and the
        // second is added to it.
        data.setClipData(ClipData.newRawUri("", picked(activity, "song.mp3", "one".getBytes())));
        data.getClipData().addItem(new ClipData.Item(picked(activity, "tune.ogg", "two".getBytes())));
        activity.onActivityResult(activity.REQUEST_AUDIO_FILE, Activity.RESULT_OK, data);
        settle();
        // Copying runs in the background, so the test waits until the dialog with "[ set ]"
        // appears.
        AppHarness.until(1500, () -> find(AppHarness.dialog(), TextView.class, "[ set ]") != null);
        // Copies are numbered in pick order and keep their extension: song.mp3 becomes
        // bgmusic1.mp3 and tune.ogg becomes bgmusic2.ogg.
        assertEquals("one", new String(FileUtils.readBytes(AppHarness.dataDir() + "bgmusics/bgmusic1.mp3")));
        assertEquals("two", new String(FileUtils.readBytes(AppHarness.dataDir() + "bgmusics/bgmusic2.ogg")));

        button(AlertDialog.BUTTON_POSITIVE, "[ set ]");
        assertEquals("Success: set", ShadowToast.getTextOfLatestToast());
        // audioPaths holds the copied files by index, so the second file is at index 1.
        assertEquals(AppHarness.dataDir() + "bgmusics/bgmusic2.ogg", view.audioPaths[1]);
    }

    @Test
    public void c5OneMusicFileIsPreviewedAndSetInBgmusicDat() throws Exception
    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TextStore activity = startOnBoard(null);
        click(openSlideMenu(activity), "Slide background music settings");
        activity.onActivityResult(activity.REQUEST_AUDIO_FILE, Activity.RESULT_OK,
                new Intent().setData(picked(activity, "song.wav", "one".getBytes())));
        settle();
        AppHarness.until(1500, () -> find(AppHarness.dialog(), TextView.class, "set") != null);
        // A single pick is previewed, looping, on the view's player before it is set.
        assertTrue(activity.mainView.mediaPlayer.isLooping());

        button(AlertDialog.BUTTON_POSITIVE, "set");
        String music = AppHarness.dataDir() + "bgmusics/bgmusic1.wav";
        assertEquals("one", new String(FileUtils.readBytes(music)));
        // bgmusic.dat then holds exactly the copied path.
        assertEquals(Arrays.asList(music), Arrays.asList(new LengthPrefixedBuffer(AppHarness.dataDir(), "bgmusic.dat").getAllStrings().toArray()));
        assertEquals("Success: Background music is set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void c6AdditionalExplanationShowsTheHelpText() throws Exception
    {
        TextStore activity = startOnBoard(null);
        click(openSlideMenu(activity), "Additional explanation");
        TextView help = (TextView) AppHarness.dialog().findViewById(android.R.id.message);
        // Only the start and end of the help text are checked.
        assertTrue(help.getText().toString().startsWith("* Set slide background music\n"));
        assertTrue(help.getText().toString().endsWith("are not displayed as wallpaper and are ignored.\n\n-End-"));
    }

    /** Starts the app, opens the assembly board from "Text Assem" and, with text, fills its list by "add text". */
    private static TextStore startOnBoard(String text)
    {
        TextStore activity = AppHarness.start();
        AppHarness.tap(activity, activity.mainView.textAssemButton);
        // Two passes, because the board appears only after its own delayed step; playStopButton
        // shows it is there.
        settle();
        settle();
        assertNotNull(activity.mainView.playStopButton);
        if (text != null) {
            // Deleting everything first leaves only the given text, and each line becomes its own
            // item, so Hello and World are spoken separately.
            AppHarness.tap(activity, sprite(activity.mainView, "delete all"));
            settle();
            button(AlertDialog.BUTTON_POSITIVE, "Delete");
            AppHarness.tap(activity, sprite(activity.mainView, "add text"));
            settle();
            find(AppHarness.dialog(), EditText.class, null).setText(text);
            button(AlertDialog.BUTTON_POSITIVE, "add");
        }
        return activity;
    }

    private static AlertDialog openSlideMenu(TextStore activity)
    {
        // Play opens a dialog whose "Slide Mode" row opens the slide menu, which is returned as
        // the latest dialog.
        AppHarness.tap(activity, activity.mainView.playStopButton);
        settle();
        click(AppHarness.dialog(), "Slide Mode");
        return AppHarness.dialog();
    }

    /** Picks the wallpapers from the slide menu's "set wallpaper" gallery; the slide menu is shown again. */
    private static void pickWallpapers(TextStore activity, int... colors) throws Exception
    {
        click(openSlideMenu(activity), "set wallpaper");
        button(AlertDialog.BUTTON_NEGATIVE, "gallery2");
        // The wallpaper gallery uses ACTION_GET_CONTENT, unlike the board's ACTION_PICK, and the
        // result carries every picture as ClipData, in the order of colors.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        Intent data = new Intent();
        for (int color : colors) {
            // Each file is named by its colour in hex, so different colours never overwrite each
            // other in the cache; a repeated colour would.
            Uri uri = picked(activity, Integer.toHexString(color) + ".png", png(color));
            if (data.getClipData() == null) data.setClipData(ClipData.newRawUri("", uri));
            else data.getClipData().addItem(new ClipData.Item(uri));
        }
        // The result is sent with galleryPicker's request code, the same one the board pick uses.
        activity.onActivityResult(activity.mainView.galleryPicker.REQUEST_PICK, Activity.RESULT_OK, data);
        settle();
        assertEquals("Success: set", ShadowToast.getTextOfLatestToast());
    }

    private static ButtonLayer.IconButton sprite(TtsSettingsView view, String label)
    {
        for (int i = 0; i < view.drawables.size(); i++) {
            ButtonLayer.IconButton sprite = view.drawables.get(i);
            // An exact match on the first label entry, searched among drawables rather than
            // buttonList, so the board's sprites are found too.
            if (sprite.label != null && label.equals(sprite.label.get(0))) return sprite;
        }
        throw new AssertionError("no sprite " + label);
    }

    /** Taps the slide at (x, y), checks that a new dialog asks to close it, and cancels. */
    private static void tapAsksToClose(TtsSettingsView view, int x, int y)
    {
        AppHarness.tap(view, x, y);
        settle();
        assertTrue(AppHarness.dialog().isShowing());
        assertNotNull(find(AppHarness.dialog(), TextView.class, "Would you like to close the slide?"));
        // Cancel keeps the slide running for the next tap.
        button(AlertDialog.BUTTON_NEUTRAL, "cancel");
    }

    /** Presses the latest dialog's button, after checking its label. */
    private static void button(int which, String label)
    {
        // Checking the label first makes a wrong dialog fail with the expected label shown,
        // instead of pressing an unrelated button.
        assertEquals(label, AppHarness.dialog().getButton(which).getText().toString());
        // The 1500 ms after the press lets the next dialog or toast appear.
        AppHarness.press(which, 1500);
    }

    private static void click(AlertDialog dialog, String label)
    {
        // find returns null when no view has this text, so performClick then throws and fails the
        // test.
        find(dialog, TextView.class, label).performClick();
        settle();
    }

    /** The first view of the type in the dialog, with the text unless it is null. */
    private static <T extends View> T find(AlertDialog dialog, Class<T> type, String text)
    {
        for (T view : AppHarness.views(dialog.getWindow().getDecorView(), type)) {
            // When text is given each view is cast to TextView, so type must then be TextView or a
            // subclass; the first match in view order wins.
            if (text == null || text.equals(((TextView) view).getText().toString())) return view;
        }
        return null;
    }

    /** A file the user picks, as the picker hands it over: a URI with its name and size. */
    private static Uri picked(TextStore activity, String name, byte[] data) throws Exception
    {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(data); }
        Uri uri = Uri.fromFile(file);
        // The cursor answers content queries for this URI with the display name and byte size, the
        // two OpenableColumns columns.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE));
        // The size is boxed as a Long to fit the size column's integer type.
        cursor.setResults(new Object[][] {{name, (long) data.length}});
        shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
        return uri;
    }

    private static byte[] png(int color)
    {
        // A single-colour 40 by 20 picture, so any pixel, such as (0, 0), shows which file was
        // used.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] resource(String name) throws Exception
    {
        // A missing resource gives a null stream, and readAllBytes then throws.
        try (InputStream in = SlideModeJobsTest.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    /** The engine reports that its queue is spoken, as it does after each item. */
    private static void queueDone(TextStore activity)
    {
        activity.sendBroadcast(new Intent(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED));
        settle();
    }

    /** Runs what the main looper has due in the next 1.5 s (dialogs, delayed toasts, the board's wait). */
    private static void settle()
    {
        AppHarness.settle(1500);
    }
}
