/*
 * Exercises FileUtils' static file helpers against a TemporaryFolder, along with ArgList and
 * BackgroundTask. A write returns null on success and error text on failure. Reads take a path and
 * a byte offset. ArgList works as a sparse list that grows to fit the highest slot written.
 */
package com.jalbevex.texttospeecheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The trailing slash is needed because the write helpers take the folder and the file name as
     * separate arguments, and the tests also glue names straight onto this string.
     */
    private String dir() throws Exception
    {
        return folder.getRoot().getAbsolutePath() + "/";
    }

    @Test
    public void resultIsNullOnSuccessAndErrorTextOnFailure() throws Exception
    {
        // The final argument is the byte offset of the write within the file.
        String ok = FileUtils.writeBytes(true, "1.5".getBytes(), dir(), "pitch.dat", 0L);
        assertNull(ok);
        assertTrue(FileUtils.isSuccess(ok));
        assertFalse(FileUtils.isFailure(ok));

        // A plain file where a folder is needed makes the write fail
        new FileOutputStream(dir() + "blocker").close();
        String failed = FileUtils.writeBytes(true, "1.5".getBytes(), dir() + "blocker/", "pitch.dat", 0L);
        assertNotNull(failed);
        assertFalse(FileUtils.isSuccess(failed));
        assertTrue(FileUtils.isFailure(failed));
    }

    @Test
    public void oneByteFlagReadsBackThroughReadInt() throws Exception
    {
        // readInt gives back the single byte's value even though the file is shorter than four
        // bytes.
        assertNull(FileUtils.writeByte((byte) 1, dir(), "walp.dat", 0));
        assertEquals(1, FileUtils.readInt(dir() + "walp.dat", 0));
        // Writing at the same offset replaces the earlier byte, so the value reads back as 0
        // instead of 1.
        assertNull(FileUtils.writeByte((byte) 0, dir(), "walp.dat", 0));
        assertEquals(0, FileUtils.readInt(dir() + "walp.dat", 0));
    }

    @Test
    public void lengthThenBytesFileReadsBack() throws Exception
    {
        // locale.dat: a 4-byte length at 0, one byte a character from 4
        byte[] bytes = "en".getBytes();
        assertNull(FileUtils.writeInt(bytes.length, dir(), "locale.dat", 0));
        // Writing at offset 4 leaves the length already stored at offset 0 intact.
        assertNull(FileUtils.writeBytes(false, bytes, dir(), "locale.dat", 4L));
        int size = FileUtils.readInt(dir() + "locale.dat", 0);
        assertEquals(2, size);
        assertEquals("en", FileUtils.bytesToString(FileUtils.readBytes(dir() + "locale.dat", 4, size)));
        // A length of 0 reads the whole file: 4 length bytes plus 2 text bytes gives 6.
        assertEquals(6, FileUtils.readBytes(dir() + "locale.dat", 0, 0).length);
        // A missing file yields null rather than an exception.
        assertNull(FileUtils.readBytes(dir() + "missing.dat", 0, 0));
    }

    @Test
    public void toBytesUsesTwoBytesACharAndToTextUndoesIt()
    {
        String text = "Hello 가";
        byte[] bytes = FileUtils.toBytes(text);
        // The text has 7 chars, so it takes 14 bytes, even though the last char is not ASCII.
        assertEquals(2 * text.length(), bytes.length);
        assertEquals(text, FileUtils.toText(bytes));
    }

    @Test
    public void argListSlotsAreSparse()
    {
        FileUtils.ArgList<Object> args = new FileUtils.ArgList<Object>();
        args.add("first");
        assertEquals("first", args.get(0));

        FileUtils.ArgList<Object> sparse = new FileUtils.ArgList<Object>();
        sparse.put(2, "c");
        // put at slot 2 on an empty list fills slots 0 and 1 with null, giving size 3.
        assertEquals(3, sparse.size());
        assertNull(sparse.get(0));
        assertEquals("c", sparse.get(2));
        // get past the end returns null instead of throwing.
        assertNull(sparse.get(7));
        sparse.put(0, "a");
        // A second put on the same slot replaces its value, so the size stays 3.
        sparse.put(0, "b");
        assertEquals("b", sparse.get(0));
        assertEquals(3, sparse.size());
    }

    @Test
    public void backgroundTaskRunsItsHandlerOnAWorkerThread() throws Exception
    {
        final CountDownLatch done = new CountDownLatch(1);
        final Thread[] ran = new Thread[1];
        FileUtils.BackgroundTask task = new FileUtils.BackgroundTask();
        task.handler = new FileUtils.Request();
        task.handler.listener = new FileUtils.TouchListener()
        {
            @Override
            public void onTouchEvent(FileUtils.ArgList<Object> e)
            {
                ran[0] = Thread.currentThread();
                done.countDown();
            }
        };
        // The handler runs on another thread, so the check waits up to 5 seconds on the latch and
        // then confirms the recorded thread is not this one.
        task.run();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), ran[0]);
    }
}
