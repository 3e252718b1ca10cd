/*
 * Starts TextStore with a pitch already saved, then checks that the background and access button
 * are drawn, that the engine spoke its test phrase and that the saved pitch reached the slider.
 */
package com.jalbevex.texttospeecheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job A1: the start. */
@RunWith(RobolectricTestRunner.class)
public class TextStoreStartTest
{
    @Test
    public void startDrawsTheMainScreenInitialisesTheEngineAndRestoresThePitch() throws Exception
    {
        // The file is written before start so the launch can read it; the text 1.5 is expected
        // back as slider value 150, the pitch times 100.
        AppHarness.writeFile("pitch.dat", "1.5".getBytes());
        TextStore activity = AppHarness.start();
        TtsSettingsView view = activity.mainView;

        assertTrue(AppHarness.listed(view.drawables, view.background));
        assertEquals("Text to Speech(TTS) ver1.38", view.background.label.get(0));
        assertTrue(AppHarness.listed(view.drawables, view.accessButton));
        assertTrue(AppHarness.spoken().contains("test speak"));
        assertEquals(150, activity.pitchSlider.getValue());
    }
}
