/*
 * Checks that FileBrowser lists a real folder under external storage, moves into a subfolder when
 * its row is clicked, and passes the clicked file's absolute path to fileSelectedCallback. Before
 * init is called, the AppHelper instance gets a context and a screen size. The folder and file are
 * written to disk first, so the listing has known contents: one subfolder holding exactly one
 * file.
 */
package com.jalbevex.texttospeecheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest
{
    /**
     * Scans the rows in order and returns the index of the first row whose item equals name, or -1
     * when no row matches.
     */
    private static int indexOf(ListAdapter adapter, String name)
    {
        for (int i = 0; i < adapter.getCount(); i++)
        {
            if (name.equals(adapter.getItem(i))) return i;
        }
        return -1;
    }

    @Test
    public void listsFolderOpensSubfolderAndHandsOverSelectedFile() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper app = AppHelper.getInstance();
        app.context = activity;
        app.screenWidth = 480;
        app.screenHeight = 800;

        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "browsed");
        folder.mkdirs();
        File file = new File(folder, "note.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("hello".getBytes());
        out.close();

        // A one-slot array lets the anonymous callback record the path, because a local it
        // captures must be effectively final.
        final String[] picked = new String[1];
        FileBrowser browser = new FileBrowser();
        browser.fileSelectedCallback = new FileUtils.ActionCallback()
        {
            @Override
            public void onComplete(FileUtils.ArgList<Object> result)
            {
                picked[0] = (String) result.get(0);
            }
        };
        RelativeLayout main = new RelativeLayout(activity);
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(main);
        // A null return from init stands for success here.
        assertNull(browser.init(activity, main, layout));

        // The list is expected to be the second child of layout; the first child is not checked.
        ListView list = (ListView) layout.getChildAt(1);
        ListAdapter adapter = list.getAdapter();
        assertEquals("..", adapter.getItem(0));
        int row = indexOf(adapter, "browsed");
        list.performItemClick(null, row, row);
        // Runs any work the click posted to the main thread, so currentDir and the rows have
        // changed before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The adapter fetched before the click now shows the subfolder's rows, so the browser must
        // refill the same adapter rather than replace it.
        assertEquals(folder.getAbsolutePath(), browser.currentDir);
        assertEquals("..", adapter.getItem(0));
        assertEquals("note.txt", adapter.getItem(1));

        // No looper idle follows this click, so the callback has to run during the click itself.
        list.performItemClick(null, 1, 1);
        assertEquals(file.getAbsolutePath(), picked[0]);
    }
}
