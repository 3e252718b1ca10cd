/*
 * Checks that a copy replaces the earlier clipboard text and that copying null leaves the current
 * text in place.
 */
package com.jalbevex.texttospeecheng;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardHelperTest
{
    @Test
    public void lastCopyIsReadBackAndNullChangesNothing()
    {
        ClipboardHelper clipboard = new ClipboardHelper(RuntimeEnvironment.getApplication());
        clipboard.copyToClipboard("first");
        clipboard.copyToClipboard("second");
        assertEquals("second", clipboard.getClipboardText());
        // Null is ignored, so the text read back below is still "second".
        clipboard.copyToClipboard(null);
        assertEquals("second", clipboard.getClipboardText());
    }
}
