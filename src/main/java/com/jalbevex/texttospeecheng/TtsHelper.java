/*
 * Wraps an Android TextToSpeech engine for the TextStore activity. checkTtsData asks the system to
 * verify voice data. initTts creates the engine; a successful init switches it to English and
 * calls listener. After that, the remaining methods queue text, query or change the voice, and
 * write speech to a file. Most methods return quietly while the engine is null and print any
 * exception, while setLanguageChecked and synthesizeToFile return an error message, with null
 * meaning success.
 */
package com.jalbevex.texttospeecheng;

import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/***********************************************************************************************
 * Built-In Voice engine
 **********************************************************************************************/
public class TtsHelper {
    /**
     * Passed to startActivityForResult by checkTtsData, so the activity can recognise the
     * data-check result by this code.
     */
    public final int ttsCheckRequestCode = 123;
    /**
     * Called with null once the engine initialises successfully; never called when init fails.
     */
    public FileUtils.ActionCallback listener;
    /**
     * Null until initTts and again after shutdown; every engine call here checks it first.
     */
    private TextToSpeech tts;
    private TextStore activity;

    public TtsHelper(TextStore activity) {
        try {
            this.activity = activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkTtsData() {
        try {
            Intent check = new Intent();
            check.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            activity.startActivityForResult(check, ttsCheckRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On ERROR the init callback returns without setting the language or calling listener. The
     * progress listener's methods are empty, so utterance start, finish and error are ignored.
     */
    public void initTts() {
        try {
            tts = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (TextToSpeech.ERROR == status) {
                        return; // fail..
                    }
                    tts.setLanguage(Locale.ENGLISH);
                    if (listener != null) {
                        listener.onComplete(null);
                    }
                }
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {

                }

                @Override
                public void onError(String utteranceId) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * QUEUE_FLUSH drops whatever is playing or queued, while speakAdd appends with QUEUE_ADD; both
     * ignore blank text.
     */
    public void speak(final String text) {
        try {
            if (FileUtils.isBlank(text)) {
                return;
            }
            if (tts != null) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void speakAdd(final String text) {
        try {
            if (FileUtils.isBlank(text)) {
                return;
            }
            if (tts != null) {
                tts.speak(text, TextToSpeech.QUEUE_ADD, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only LANG_MISSING_DATA and LANG_NOT_SUPPORTED, from either the availability check or
     * setLanguage, count as failures. A locale whose language exists but whose country does not
     * gives LANG_AVAILABLE and returns null.
     */
    public String setLanguageChecked(final Locale locale) {
        try {
            if (tts == null) {
                return "Fail: No TTS"; // no tts engine
            }
            if (locale == null) {
                return "Failure: Invalid argument"; // fail
            }
            int result = tts.isLanguageAvailable(locale);
            if (result == TextToSpeech.LANG_MISSING_DATA) {
                return "fail: Denotes the language data is missing";
            }
            if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                return "fail: Denotes the language is not supported";
            }
            result = tts.setLanguage(locale); // set locale
            if (result == TextToSpeech.LANG_MISSING_DATA) {
                return "fail: Denotes the language data is missing";
            } else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                return "fail: Denotes the language is not supported";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
        return null; // no error
    }

    /**
     * Walks the list with a fresh Cursor2 until next returns null. Each label is the display name
     * in the default locale plus the country code, e.g. "English (United States) US" for Locale.US
     * on an English device.
     */
    public String[] listLocaleNames(final FileUtils.ArgList<Locale> locales) {
        if (locales == null) {
            return null;
        }
        try {
            FileUtils.Cursor2 cursor = new FileUtils.Cursor2();
            FileUtils.StringList items = new FileUtils.StringList();
            while (true) {
                Locale locale = locales.next(cursor);
                if (locale == null) {
                    break;
                }
                items.add(locale.getDisplayName() + " " + locale.getCountry());
            }
            String[] arr = items.toArray();
            items.clear();
            return arr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first locale whose language passes FileUtils.matchesLanguage. Returns null for a
     * blank language, no locales, no match or an exception.
     */
    public Locale findLocale(final String language) {
        // The list is fetched before the blank check, so a blank language on an older device still
        // shows the Lollipop message.
        FileUtils.ArgList<Locale> locales = availableLocales();
        try {
            if (FileUtils.isBlank(language)) {
                return null; // canceled
            }
            if (locales == null) {
                return null; // system fail
            }
            FileUtils.Cursor2 cursor = new FileUtils.Cursor2();
            while (true) {
                Locale locale = locales.next(cursor);
                if (locale == null) {
                    return null; // not found
                }
                // The first match in the set's iteration order wins, and the list is cleared
                // before it is returned.
                if (FileUtils.matchesLanguage(locale.getLanguage(), language)) {
                    locales.clear();
                    return locale;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (locales != null) {
            locales.clear();
        }
        return null; // fail
    }

    /**
     * getAvailableLanguages needs Lollipop, so older devices get a message and null. Null entries
     * are skipped, and each call builds a new list, which may be empty.
     */
    public FileUtils.ArgList<Locale> availableLocales() {
        try {
            if (tts == null) {
                return null; // canceled
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                AppHelper.getInstance().showMessage("Sorry: This feature is available from Android Lollipop or higher");
                return null; // fail
            }
            Set<Locale> langs = tts.getAvailableLanguages();
            if (langs == null) {
                return null; // fail
            }
            final Iterator<Locale> iterator = langs.iterator();
            if (iterator == null) {
                return null; // fail
            }
            FileUtils.ArgList<Locale> locales = new FileUtils.ArgList<>();
            while (iterator.hasNext()) {
                Locale locale = iterator.next();
                if (locale != null) {
                    locales.add(locale);
                }
            }
            return locales;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null; // fail
    }

    /**
     * QUEUE_ADD puts the silence after queued speech: speakAdd("a"), playSilence(500),
     * speakAdd("b") speaks the two words half a second apart.
     */
    public void playSilence(long durationMs) {
        try {
            if (tts == null) { // force check
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                AppHelper.getInstance().showMessage("Fail: This feature is available from Android Lollipop or higher");
                return;
            }
            tts.playSilentUtterance(durationMs, TextToSpeech.QUEUE_ADD, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops current speech and discards the queue but keeps the engine for later calls.
     */
    public void stop() {
        try {
            if (tts != null) {
                tts.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1.0 is normal; e.g. 2.0 raises the tone and 0.5 lowers it.
     */
    public void setPitch(float pitch) {
        try {
            if (tts != null) {
                tts.setPitch(pitch); // 1 is normal
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the normal rate: 0.5 speaks at half speed and 2.0 at double.
     */
    public void setSpeechRate(float speechRate) {
        try {
            if (tts != null) {
                tts.setSpeechRate(speechRate); // 1 is normal
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path is a plain concatenation, so inputFileDir must end with a separator: "/x/tts/" plus
     * "a.wav" gives /x/tts/a.wav, while "/x/tts" would give /x/ttsa.wav.
     */
    public String synthesizeToFile(String text, String inputFileDir, String inputFileName) {
        if (tts == null) {
            return "Fail: This device has no TTS";
        }
        if (FileUtils.isBlank(text) || FileUtils.isBlank(inputFileDir) || FileUtils.isBlank(inputFileName)) {
            return "fail: input empty";
        }
        try {
            File dir = new File(inputFileDir);
            // The directory is checked again after mkdirs. It is created even on devices where the
            // version check below then refuses the synthesis.
            if (!dir.exists()) {
                dir.mkdirs();
                if (!dir.exists()) {
                    return "fail: make folder";
                }
            }
            File file = new File(inputFileDir + inputFileName);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return "Fail: This feature is available from Android Lollipop or higher";
            }
            // SUCCESS only means the request was queued, and the engine writes the file
            // afterwards; any other value is returned as an error code.
            int result = tts.synthesizeToFile(text, null, file, null);
            if (result != TextToSpeech.SUCCESS) {
                return "error code : " + result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return FileUtils.getExceptionTraceString(e);
        }
        return null;
    }

    /**
     * Afterwards every other engine method is a no-op until initTts runs again. Unlike the others,
     * this method does not catch exceptions.
     */
    public void shutdown() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }
}
