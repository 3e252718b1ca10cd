/*
 * Checks LengthPrefixedBuffer as a list of strings kept in one file, using a fresh temporary
 * folder for each test. It checks that appends read back in order, that an append flagged true
 * skips a string already stored, and that removal by value drops every copy. It also checks that a
 * missing or unreadable file reads as null and is written anew by the next append.
 */
package com.jalbevex.texttospeecheng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LengthPrefixedBufferTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String dir;
    private LengthPrefixedBuffer store;

    @Before
    public void setUp()
    {
        // The trailing slash lets dir + "history.dat", as the damaged-file test builds it, name a
        // file inside the temporary folder; the buffer is given the same two parts.
        dir = folder.getRoot().getAbsolutePath() + "/";
        store = new LengthPrefixedBuffer(dir, "history.dat");
    }

    @Test
    public void addedTextsReadBackInOrder()
    {
        // A successful append returns null here, as every test asserts.
        assertNull(store.append("one"));
        assertNull(store.append("two words"));
        assertArrayEquals(new String[]{"one", "two words"}, store.getAllStrings().toArray());
        assertTrue(store.containsValue("two words"));
    }

    @Test
    public void textAlreadyPresentIsNotAddedAgain()
    {
        // With the flag true, append skips a string already stored, so the third call leaves two
        // entries.
        store.append("one", true);
        store.append("two", true);
        store.append("one", true);
        assertArrayEquals(new String[]{"one", "two"}, store.getAllStrings().toArray());
    }

    @Test
    public void removeByValueDropsEveryMatchAndKeepsTheRest()
    {
        store.append("a");
        store.append("b");
        store.append("a");
        store.append("c");
        // "a" sits at the first and third places; both go, while b and c keep their order. An
        // absent value returns false.
        assertTrue(store.removeByValue("a"));
        assertArrayEquals(new String[]{"b", "c"}, store.getAllStrings().toArray());
        assertFalse(store.removeByValue("zzz"));
    }

    @Test
    public void missingFileReadsAsEmptyAndFirstAddCreatesIt()
    {
        // Before any write the file does not exist: getAllStrings gives null rather than an empty
        // list, and the lookups answer false.
        assertNull(store.getAllStrings());
        assertFalse(store.containsValue("one"));
        assertFalse(store.removeByValue("one"));
        assertNull(store.append("one"));
        assertArrayEquals(new String[]{"one"}, store.getAllStrings().toArray());
    }

    @Test
    public void damagedFileReadsAsEmptyAndIsStartedAgain() throws Exception
    {
        // The count claims five records, but none follows
        FileOutputStream out = new FileOutputStream(dir + "history.dat");
        out.write(new byte[]{5, 0, 0, 0, 9});
        out.close();
        // The file's header promises more than the file holds, so the whole file reads as absent,
        // and the next append starts it over with only the new string.
        assertNull(store.getAllStrings());
        assertFalse(store.containsValue("one"));
        assertNull(store.append("one"));
        assertArrayEquals(new String[]{"one"}, store.getAllStrings().toArray());
    }
}
