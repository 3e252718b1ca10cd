/*
 * Runs the file browser end to end against real files under the app's TXLs data folder, as the
 * open-storage buttons launch it. Each test writes files, opens the browser, and then acts only
 * through what is on screen: the newest showing dialog's buttons, list rows, check boxes and text
 * fields. Because the browser lists folders and builds dialogs asynchronously, every lookup goes
 * through await, which keeps running the main looper and polling until the wanted view or toast
 * appears. The tests then check listings, dialog summaries and the resulting files on disk for
 * browsing, selecting, deleting, copying, moving, creating, renaming, viewing and editing.
 */
package com.jalbevex.texttospeecheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import javax.imageio.ImageIO;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** Jobs D1–D9: the file browser as the "open storage" buttons open it. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserJobsTest
{
    /**
     * The activity started afresh for each test.
     */
    private TextStore app;
    /**
     * Absolute path of the TXLs folder, ending in a slash, so file names can be appended to it
     * directly.
     */
    private String txls;

    @Before
    public void setUp()
    {
        app = AppHarness.start();
        // make, read and png all build their paths on this folder.
        txls = AppHarness.dataDir() + "TXLs/";
    }

    /** What the "open TXT storage" button does. */
    private void openStorage()
    {
        new FileBrowser2(app).browseDirectory(txls, false, true);
    }

    /**
     * Polls up to 250 times, settling the main looper for 20 and sleeping 20 ms each round, which
     * gives about ten seconds before failing. Any non-null value other than Boolean.FALSE counts
     * as found, so both view lookups and yes/no checks such as toasted can use it.
     */
    private static <T> T await(Supplier<T> found)
    {
        for (int i = 0; i < 250; i++) {
            AppHarness.settle(20);
            T value = found.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // fail throws, so the return after it is never reached and exists only for the compiler.
        fail("timed out");
        return null;
    }

    private static List<View> views(Dialog dialog)
    {
        // Every view in the dialog's window, found from the decor view down.
        return AppHarness.views(dialog.getWindow().getDecorView(), View.class);
    }

    /** The showing dialogs, newest first. */
    private static List<Dialog> showing()
    {
        List<Dialog> out = new ArrayList<>();
        // Inserting each match at the front reverses the shown order, so later-shown dialogs come
        // first and lookups prefer the newest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) out.add(0, d);
        return out;
    }

    private static Button button(String label)
    {
        for (Dialog d : showing()) {
            for (View v : views(d)) {
                // Matches only visible buttons with exactly this label, so the same label in a
                // dialog further down is used only when no newer dialog has one.
                if (v instanceof Button && v.isShown() && label.equals(((Button) v).getText().toString())) return (Button) v;
            }
        }
        return null;
    }

    private static void click(String label)
    {
        await(() -> button(label)).performClick();
        // Idling after the click lets the handlers it posts run before the next lookup.
        AppHarness.idle();
    }

    /** The newest showing dialog whose text holds the words. */
    private static Dialog dialogWith(String words)
    {
        return await(() -> {
            // Matches a part of the dialog's text, not all of it.
            for (Dialog d : showing()) if (text(d).contains(words)) return d;
            return null;
        });
    }

    private static String text(Dialog d)
    {
        StringBuilder sb = new StringBuilder();
        for (View v : views(d)) {
            // Button is a TextView too, so it is excluded here and button labels never enter the
            // dialog text.
            if (v instanceof TextView && !(v instanceof Button)) sb.append(((TextView) v).getText()).append('\n');
        }
        return sb.toString();
    }

    /** The newest list dialog's list, once it shows the rows and has bound them. */
    private static ListView list(String... rows)
    {
        // Matches the adapter's items exactly and in order. It also requires bound child views,
        // because row, box and tap work on the children.
        return await(() -> {
            for (Dialog d : showing()) {
                for (View v : views(d)) {
                    if (!(v instanceof ListView)) continue;
                    ListView lv = (ListView) v;
                    List<Object> items = new ArrayList<>();
                    for (int i = 0; i < lv.getAdapter().getCount(); i++) items.add(lv.getAdapter().getItem(i));
                    if (items.equals(Arrays.asList((Object[]) rows)) && lv.getChildCount() > 0) return lv;
                }
            }
            return null;
        });
    }

    private static View row(ListView list, String name)
    {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Looks only at bound child rows and compares the name shown in the row's filetext
            // view.
            if (name.equals(((TextView) row.findViewById(R.id.filetext)).getText().toString())) return row;
        }
        return null;
    }

    private static void tap(ListView list, String name)
    {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // Clicks the child at the adapter position, which assumes the list is not
                // scrolled, so that child index and position are the same.
                list.performItemClick(list.getChildAt(i), i, i);
                AppHarness.idle();
                return;
            }
        }
        fail("no row " + name);
    }

    private static CheckBox box(ListView list, String name)
    {
        // Each row's selector check box, which only shows in select mode.
        return row(list, name).findViewById(R.id.selector);
    }

    private void make(String name, String text) throws Exception
    {
        // Sub-paths such as "sub/in.txt" put the file inside a folder under TXLs.
        AppHarness.writeFile("TXLs/" + name, text.getBytes("UTF-8"));
    }

    private static boolean toasted(String text)
    {
        // Waits for the toast, so a toast that never appears fails with a timeout rather than
        // returning false.
        return await(() -> ShadowToast.showedToast(text));
    }

    @Test
    public void d1BrowsesOpensASubfolderGoesUpAndCloses() throws Exception
    {
        // "hello" is 5 bytes, which is the size the row shows below.
        make("b.txt", "hello");
        make("a.txt", "12");
        make("sub/in.txt", "x");
        openStorage();

        // The start folder lists folders first, then files, with no ".." above it.
        ListView list = list("sub", "a.txt", "b.txt");
        View b = row(list, "b.txt");
        assertEquals("file type: txt", ((TextView) b.findViewById(R.id.filetype)).getText().toString());
        assertEquals(" file size: 5 bytes", ((TextView) b.findViewById(R.id.filesize)).getText().toString());

        tap(list, "sub");
        // Inside a subfolder the listing is framed by a ".." row at both the top and the bottom.
        list = list("..", "in.txt", "..");
        tap(list, "..");
        list = list("sub", "a.txt", "b.txt");

        // The browser is the newest showing dialog, and its positive button closes it.
        Dialog browser = showing().get(0);
        ((AlertDialog) browser).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        assertFalse(browser.isShowing());

        // An empty start folder and a missing one only tell so.
        new File(txls + "sub/in.txt").delete();
        new FileBrowser2(app).browseDirectory(txls + "sub", false, true);
        assertTrue(toasted("No data was saved.\nExit the navigation."));
        new FileBrowser2(app).browseDirectory(txls + "none", false, true);
        assertTrue(toasted("That location doesn't exist"));
    }

    @Test
    public void d2SelectModeSelectAllAndFolderInformation() throws Exception
    {
        make("a.txt", "12");
        make("sub/in.txt", "12345");
        make("sub/deep/x.txt", "123");
        openStorage();
        ListView list = list("sub", "a.txt");
        // Outside select mode the check boxes are invisible and cancel is disabled.
        assertEquals(View.INVISIBLE, box(list, "sub").getVisibility());
        assertFalse(button("cancel").isEnabled());

        click("Select File");
        assertEquals(View.VISIBLE, box(list, "sub").getVisibility());
        assertTrue(button("cancel").isEnabled());
        // Only sub is checked, so the folder information covers sub and not a.txt.
        box(list, "sub").performClick();

        click("menu");
        click("View folder information");
        String info = text(dialogWith("Total Files"));
        // Sub holds in.txt (5 bytes) and deep/x.txt (3 bytes): 1 folder, 2 files, 3 entries and 8
        // bytes in total.
        assertTrue(info, info.contains("Total folders: 1\nTotal Files: 2\n\n* Total Entries: 3\n\n* Total Size: 8 bytes"));

        click("close");
        click("menu");
        click("Select all");
        assertTrue(box(list, "sub").isChecked());
        assertTrue(box(list, "a.txt").isChecked());

        // Cancel leaves select mode and clears the checks, and its button is disabled again.
        click("cancel");
        assertEquals(View.INVISIBLE, box(list, "sub").getVisibility());
        assertFalse(box(list, "sub").isChecked());
        assertFalse(button("cancel").isEnabled());
    }

    @Test
    public void d3DeletesTheSelectionAfterTheConfirmationBox() throws Exception
    {
        make("a.txt", "12");
        make("b.txt", "3");
        make("sub/in.txt", "x");
        make("sub/deep/x.txt", "y");
        openStorage();
        ListView list = list("sub", "a.txt", "b.txt");
        click("Select File");
        box(list, "sub").performClick();
        box(list, "a.txt").performClick();

        click("menu");
        click("Delete selection");
        String caution = text(dialogWith("* Caution!"));
        // Sub counts its two files; adding a.txt gives 3 files to delete.
        assertTrue(caution, caution.contains("* Delete Destination Folder: 1\n/sub/ file count: 2"
                + "\n\n* Delete Destination File: 1\na.txt\n\n* Total number of files to be deleted: 3"));
        click("delete");
        // The first delete press only asks for the confirmation box. The box must be checked
        // before the second delete press acts.
        dialogWith("check the check box below");
        click("Confirm deletion");
        click("delete");

        // a.txt, then sub with its two files and one folder
        assertTrue(toasted("Success: Deleted 5 items"));
        list("b.txt");
        assertFalse(new File(txls + "sub").exists());
    }

    @Test
    public void d4MovesAndPastesKeepingTheExistingTargetAsOrigin() throws Exception
    {
        make("src/a.txt", "new");
        make("src/b.txt", "bee");
        make("src/sub/c.txt", "sea");
        make("dst/a.txt", "old");
        openStorage();
        ListView list = list("dst", "src");
        tap(list, "src");
        // Sub and a.txt are selected from src for moving, while b.txt stays unselected.
        list = list("..", "sub", "a.txt", "b.txt", "..");
        click("Select File");
        box(list, "sub").performClick();
        box(list, "a.txt").performClick();
        click("menu");
        click("Move");
        // Move only marks the selection, and the items are pasted later in the target folder.
        assertTrue(toasted("Paste it after moving to the folder to be moved"));

        tap(list, "..");
        tap(list("dst", "src"), "dst");
        list("..", "a.txt", "..");
        click("menu");
        click("Paste");

        String summary = text(dialogWith("Pasting is done !"));
        // a.txt meets an existing dst/a.txt, which is kept as "a - origin.txt" while the moved
        // file takes the name. Sub arrives as one copied folder holding one copied file.
        assertTrue(summary, summary.contains("* Number of files to copy: 1\n* Existence and rename list of files of the same name:"
                + "\na.txt \u2192 a - origin.txt\nSuccess Copy: 1\n* Copied folders: 1\n* Copied Files: 1\n * Success Move: 3"));
        list("..", "sub", "a - origin.txt", "a.txt", "..");
        assertEquals("new", read("dst/a.txt"));
        assertEquals("old", read("dst/a - origin.txt"));
        assertEquals("sea", read("dst/sub/c.txt"));
        // Moved items are removed from src, so only the unselected b.txt remains.
        assertEquals("[b.txt]", Arrays.toString(new File(txls + "src").list()));

        click("Help");
        dialogWith("The existing file name is renamed with the word \" - origin\" appended");
        click("close");
        // Removes the kept "- origin" file after its own confirmation.
        click("Delete existing file");
        dialogWith("* List of files to delete:\na - origin.txt");
        click("Confirm Delete");
        click("delete");
        dialogWith("1 of 1 were deleted successfully");
        assertFalse(new File(txls + "dst/a - origin.txt").exists());
        list = list("..", "sub", "a.txt", "..");

        // Copied and pasted into its own folder, the file keeps its content
        click("Select File");
        box(list, "a.txt").performClick();
        click("menu");
        click("Copy");
        click("menu");
        click("Paste");
        list("..", "sub", "a - origin.txt", "a.txt", "..");
        assertEquals("new", read("dst/a.txt"));
        assertEquals("new", read("dst/a - origin.txt"));
    }

    @Test
    public void d4AFileMovedFromTheStartFolderWhoseCopyFailsStaysThere() throws Exception
    {
        make("account.txt", "ledger");
        // vault already has a folder called account.txt, so the file of that name cannot be copied
        // there.
        make("vault/account.txt/x.txt", "x");
        openStorage();
        ListView list = list("vault", "account.txt");
        click("Select File");
        box(list, "account.txt").performClick();
        click("menu");
        click("Move");
        tap(list, "vault");
        list("..", "account.txt", "..");
        click("menu");
        click("Paste");

        String summary = text(dialogWith("Pasting is done !"));
        // The failed item is reported by its full source path, and because its copy failed the
        // move leaves it in place.
        assertTrue(summary, summary.contains("* Move Failed item:\n" + txls + "account.txt"));
        assertEquals("ledger", read("account.txt"));
    }

    @Test
    public void aFolderCopiedOrMovedIntoItsOwnFolderKeepsItsFiles() throws Exception
    {
        make("sub/c.txt", "sea");
        openStorage();
        // Sub is copied and then moved into the folder it is already in, and each time its file
        // must survive.
        for (String action : new String[] {"Copy", "Move"}) {
            click("Select File");
            box(list("sub"), "sub").performClick();
            click("menu");
            click(action);
            click("menu");
            click("Paste");
            dialogWith("Pasting is done !");
            assertEquals("sea", read("sub/c.txt"));
        }
    }

    @Test
    public void d5ThumbnailsAndSortBySize() throws Exception
    {
        // 3000 bytes of 'x', so big.txt sorts after the small PNG and after small.txt.
        make("big.txt", new String(new char[3000]).replace('\0', 'x'));
        make("small.txt", "abc");
        png("pic.png");
        openStorage();
        ListView list = list("big.txt", "pic.png", "small.txt");
        // Thumbnails are off at first, so the image row shows no bitmap.
        assertNull(bitmapOf(list, "pic.png"));

        click("menu");
        click("By file size");
        click("image thumbnail display when browsing files\n(Increase search speed when off)");
        // Closing the menu after the thumbnail setting changed lists the folder again.
        click("close");

        // Sorted by size, smallest first, and with thumbnails on the PNG row now holds a bitmap.
        list = list("small.txt", "pic.png", "big.txt");
        assertNotNull(bitmapOf(list, "pic.png"));
    }

    @Test
    public void aCheckboxClickedTwiceKeepsTheCallersArgsBehindTheBox()
    {
        // The holder is created directly, with a caller's request whose args hold "arg" at index
        // 0.
        CheckBox box = new CheckBox(app);
        FileBrowser2.CheckBoxHolder holder = new FileBrowser2(app).new CheckBoxHolder(box);
        holder.handler = new FileUtils.Request();
        holder.handler.args = new FileUtils.ArgList<>();
        holder.handler.args.put(0, "arg");
        List<Object> seen = new ArrayList<>();
        // The listener receives the args with the caller's entry at index 1, and both clicks must
        // still find it there.
        holder.handler.listener = e -> seen.add(e.get(1));
        box.performClick();
        box.performClick();
        assertEquals(Arrays.asList("arg", "arg"), seen);
    }

    @Test
    public void d6CreatesFoldersNamingABlankOneNoname() throws Exception
    {
        make("a.txt", "1");
        openStorage();
        list("a.txt");
        click("menu");
        click("Create a new folder");
        dialogWith("Enter the name of the new folder to create");
        // Creating with an empty name gives a folder named "noname".
        click("create");
        assertTrue(toasted("Success: \"noname\" Created a folder"));
        list("noname", "a.txt");

        // A second blank name gets a suffix; a typed name that exists is refused.
        click("menu");
        click("Create a new folder");
        click("create");
        // Waits until the folder has a third entry. Sorted, "a.txt" < "noname" < "noname" followed
        // by digits, so the suffixed name ends up last.
        String[] names = await(() -> { String[] n = new File(txls).list(); return n.length == 3 ? n : null; });
        Arrays.sort(names);
        assertTrue(names[2], names[2].matches("noname\\d+"));
        list("noname", names[2], "a.txt");
        click("menu");
        click("Create a new folder");
        // The field is found by its hint while it is empty.
        edit(" [ Enter the folder name to be created ]").setText("noname");
        click("create");
        // A typed name that already exists is refused, and no folder is added.
        assertTrue(toasted("Fail: This folder already exists(noname)"));
        assertEquals(3, new File(txls).list().length);
    }

    @Test
    public void d7FileDetailsRenameKeepsTheExtensionAndDelete() throws Exception
    {
        make("a.txt", "hello");
        make("b.txt", "b");
        openStorage();
        tap(list("a.txt", "b.txt"), "a.txt");
        dialogWith("Selected file:\na.txt\n\nfile size:\n5 bytes");
        // Only the base name is typed; the rename adds ".txt" back.
        edit(" [ Option: Enter a new file name ]").setText("renamed");
        click("Rename File");
        assertTrue(toasted("Success: renamed the file"));
        tap(list("b.txt", "renamed.txt"), "renamed.txt");
        assertEquals("hello", read("renamed.txt"));

        click("Delete file");
        dialogWith("* Delete Destination File:\nrenamed.txt");
        click("Confirm deletion");
        click("delete file");
        assertTrue(toasted("Success: deleted"));
        list("b.txt");
        assertFalse(new File(txls + "renamed.txt").exists());
    }

    @Test
    public void aNameWithoutAnExtensionGetsNoneOnRenameOrWhenKeptAsOrigin() throws Exception
    {
        make("notes", "n");
        openStorage();
        tap(list("notes"), "notes");
        // A name with no extension is renamed without one being added.
        edit(" [ Option: Enter a new file name ]").setText("memo");
        click("Rename File");
        assertTrue(toasted("Success: renamed the file"));
        ListView list = list("memo");
        click("Select File");
        box(list, "memo").performClick();
        click("menu");
        click("Copy");
        click("menu");
        click("Paste");
        // The copy kept under the existing name also has no extension: "memo - origin".
        list("memo", "memo - origin");
        assertEquals("n", read("memo - origin"));
    }

    @Test
    public void fileDialogRefusesTheSameNameAnExistingNameAndAnUnconfirmedDelete() throws Exception
    {
        make("a.txt", "a");
        make("b.txt", "b");
        openStorage();
        tap(list("a.txt", "b.txt"), "a.txt");
        EditText name = edit(" [ Option: Enter a new file name ]");
        // "A" with the extension becomes "A.txt", which is refused as the same name as "a.txt", so
        // the check ignores case.
        name.setText("A");
        click("Rename File");
        assertTrue(toasted("Fail: The new file name is the same as the source file name.\nPlease enter a different file name"));
        // "b" becomes "b.txt", which exists, so a warning shows and both files stay as they are.
        name.setText("b");
        click("Rename File");
        dialogWith("A file with the same name already exists.");
        click("confirm");

        click("Delete file");
        dialogWith("* Are you sure you want to delete this file?");
        // Deleting with the box unchecked only shows the cancellation notice.
        click("delete file");
        dialogWith("File deletion was canceled because \"Confirm deletion\" was not checked");
        assertEquals("a", read("a.txt"));
        assertEquals("b", read("b.txt"));
    }

    @Test
    public void d8ViewsAnImageThroughFileProviderAndPlaysAudio() throws Exception
    {
        png("pic.png");
        make("song.mp3", "ID3");
        // Registers media info for the path the player will be given, so the shadow player can
        // prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(txls + "/song.mp3"), new ShadowMediaPlayer.MediaInfo(100000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each player's shadow as it is created, so its state can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Drains earlier started activities, so the next one read comes from "View larger image".
        while (shadowOf(app).getNextStartedActivity() != null) { }
        openStorage();
        ListView list = list("pic.png", "song.mp3");

        tap(list, "pic.png");
        // The 4x4 PNG written by png.
        dialogWith("image resolution: 4x4");
        click("View larger image");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.jalbevex.texttospeecheng", view.getData().getAuthority());
        // The image goes out as a content URI under the package's authority, with read permission
        // granted to the viewer.
        assertTrue(view.getData().getPath(), view.getData().getPath().endsWith("/TXLs/pic.png"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        click("close");

        tap(list, "song.mp3");
        click("Playing a sound source");
        assertTrue(toasted("Play the sound source"));
        assertEquals(1, players.size());
        // Exactly one player was made and it reached STARTED.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void d9ViewsATextFileInAChosenCharsetCopiesItsStartAndSavesAnEdit() throws Exception
    {
        // In ISO-8859-1 each accented letter is a single byte, so the bytes do not read correctly
        // as UTF-8 and a charset has to be chosen.
        byte[] latin = "caf\u00e9 cr\u00e8me".getBytes("ISO-8859-1");
        AppHarness.writeFile("TXLs/note.txt", latin);
        openStorage();
        tap(list("note.txt"), "note.txt");
        click("View file contents");
        assertTrue(toasted("Choose a character set with good text visibility"));

        dialogWith("Please select a charset");
        ListView charsets = await(() -> {
            for (View v : views(showing().get(0))) if (v instanceof ListView) return (ListView) v;
            return null;
        });
        int latin1 = -1;
        for (int i = 0; i < charsets.getAdapter().getCount(); i++) {
            // Each entry reads "index:charset : preview...", and the Latin-1 entry's preview shows
            // the text decoded correctly.
            if (charsets.getAdapter().getItem(i).equals(i + ":ISO-8859-1 : caf\u00e9 cr\u00e8me...")) latin1 = i;
        }
        // The Latin-1 entry is found and is not the first one in the list.
        assertTrue(latin1 > 0);
        charsets.performItemClick(null, latin1, latin1);
        AppHarness.idle();

        // "café crème" is 10 characters.
        Dialog viewer = dialogWith("Number of characters: 10");
        TextView shown = null;
        for (View v : views(viewer)) if (v instanceof TextView && "caf\u00e9 cr\u00e8me".equals(((TextView) v).getText().toString())) shown = (TextView) v;
        assertNotNull(shown);
        SeekBar slider = null;
        for (View v : views(viewer)) if (v instanceof SeekBar) slider = (SeekBar) v;
        slider.setProgress(20);
        AppHarness.idle();
        float small = shown.getTextSize();
        slider.setProgress(40);
        AppHarness.idle();
        // Progress 40 gives twice the text size of progress 20, so the size scales with the slider
        // value.
        assertEquals(2 * small, shown.getTextSize(), 0.5f);
        // The loading dialog has closed once the contents show.
        for (Dialog d : showing()) assertFalse(text(d).contains("Reading file..."));

        // Copying 4 characters takes "café".
        edit(" [ Option: Number of\ncharacters to copy ]").setText("4");
        click("copy");
        dialogWith("Text to copy");
        click("copy");
        assertTrue(toasted("Success: Copy Successful"));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("caf\u00e9", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click("Edit Text");
        edit("caf\u00e9 cr\u00e8me").setText("tea time");
        click("save");
        // Saving writes the new text and keeps the earlier bytes in "note - origin.txt".
        dialogWith("Saved.\n\n* Existing original file was kept in the note - origin.txt file.");
        assertEquals("tea time", read("note.txt"));
        // The kept file has the exact Latin-1 bytes, while the saved edit reads back as UTF-8.
        assertTrue(Arrays.equals(latin, FileUtils.readBytes(txls + "note - origin.txt")));
    }

    private String read(String name) throws Exception
    {
        // Decodes as UTF-8, matching the way make writes files.
        return new String(FileUtils.readBytes(txls + name), "UTF-8");
    }

    private void png(String name) throws Exception
    {
        File file = new File(txls + name);
        file.getParentFile().mkdirs();
        // A black 4x4 RGB image, which the details dialog reports as "4x4".
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    private static Bitmap bitmapOf(ListView list, String name)
    {
        Drawable d = ((ImageView) row(list, name).findViewById(R.id.folderimg)).getDrawable();
        // Any drawable that is not a bitmap, such as a plain icon, counts as no thumbnail.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** The newest dialog's text field with this text or hint. */
    private static EditText edit(String textOrHint)
    {
        return await(() -> {
            for (Dialog d : showing()) {
                for (View v : views(d)) {
                    if (v instanceof EditText && (textOrHint.equals(((EditText) v).getText().toString())
                            || textOrHint.equals(String.valueOf(((EditText) v).getHint())))) return (EditText) v;
                }
            }
            return null;
        });
    }
}
