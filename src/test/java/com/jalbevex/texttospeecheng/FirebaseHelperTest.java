/*
 * Drives FirebaseHelper.StorageHelper against a local folder named by the firebase.storage.dir
 * system property. Files placed there can be downloaded, and uploads are written there. Every
 * result arrives through the success or failure callback, and each one is recorded in order. Each
 * call is followed by idling the main looper so the callbacks have run before the checks.
 */
package com.jalbevex.texttospeecheng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseHelperTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FirebaseHelper.StorageHelper storage;
    /**
     * Each callback invocation is appended here in order, so an index matches the order of the
     * calls.
     */
    private final List<FileUtils.ArgList<Object>> successes = new ArrayList<>();
    private final List<FileUtils.ArgList<Object>> failures = new ArrayList<>();

    @Before
    public void setUp()
    {
        // The property is set before StorageHelper is built, and tearDown clears it so it does not
        // carry over to other tests in the same JVM.
        System.setProperty("firebase.storage.dir", folder.getRoot().getPath());
        storage = new FirebaseHelper.StorageHelper();
        storage.onSuccessCallback = new FileUtils.ActionCallback()
        {
            @Override
            public void onComplete(FileUtils.ArgList<Object> args)
            {
                successes.add(args);
            }
        };
        storage.onFailureCallback = new FileUtils.ActionCallback()
        {
            @Override
            public void onComplete(FileUtils.ArgList<Object> args)
            {
                failures.add(args);
            }
        };
    }

    @After
    public void tearDown()
    {
        System.clearProperty("firebase.storage.dir");
    }

    private void download(String name)
    {
        storage.download(storage.getRootReference().child(name), false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadHandsTheObjectsBytesAndTheExtrasToTheSuccessCallback() throws Exception
    {
        Files.write(new File(folder.getRoot(), "addupdate.txt").toPath(), "7".getBytes());
        storage.successExtra = new FileUtils.ArgList<Object>();
        storage.successExtra.add("extra");

        download("addupdate.txt");

        assertEquals(0, failures.size());
        assertEquals(1, successes.size());
        FileUtils.ArgList<Object> result = successes.get(0);
        assertArrayEquals("7".getBytes(), (byte[]) result.get(0));
        // The items in successExtra follow the result, so the bytes sit in slot 0 and "extra" in
        // slot 1.
        assertEquals("extra", result.get(1));
    }

    @Test
    public void downloadFailsOnAMissingObjectAndOnOneOverOneMebibyte() throws Exception
    {
        // 1024 * 1024 + 1 is 1,048,577 bytes, one byte over a mebibyte, so this download fails on
        // size alone.
        Files.write(new File(folder.getRoot(), "big.dat").toPath(), new byte[1024 * 1024 + 1]);
        storage.failureExtra = new FileUtils.ArgList<Object>();
        storage.failureExtra.add("extra");

        // Both downloads, the missing one and the oversized one, must report through
        // onFailureCallback.
        download("missing.dat");
        download("big.dat");

        assertEquals(0, successes.size());
        assertEquals(2, failures.size());
        for (FileUtils.ArgList<Object> result : failures)
        {
            // Each failure carries an Exception in slot 0, followed by the items from
            // failureExtra.
            assertTrue(result.get(0) instanceof Exception);
            assertEquals("extra", result.get(1));
        }
    }

    @Test
    public void uploadedBytesCanBeReadBack()
    {
        byte[] data = {1, 2, 3};
        // Chaining child twice builds the path pkg/css.phn, which is later downloaded by that same
        // string.
        storage.upload(data, storage.getRootReference().child("pkg").child("css.phn"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, successes.size());
        // An upload reports success with null in place of an argument list.
        assertNull(successes.get(0));

        download("pkg/css.phn");

        assertEquals(0, failures.size());
        // Index 1 holds the download's result, because index 0 holds the upload's null.
        assertArrayEquals(data, (byte[]) successes.get(1).get(0));
    }
}
