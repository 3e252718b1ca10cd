package com.jalbevex.texttospeecheng;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

/**
 * Settings view that turns text into a wav file through the app's TTS engine, reports the result
 * in dialogs, and edits text outside <cp>...</cp> regions.
 */
public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {

    AppUtils.PopupDialog assemTextList;
    OptionDialog assemDialog;
    String assemText2;
    ReadAlongTextManager layout;
    AppContext host;
    TextStore activity;
    ViewFactory viewFactory;

    /**
     * Returns null for a null exception and "Undefined error" when the message is null or blank,
     * so callers can treat any non-null result as a failure text.
     */
    String getErrorMessage(Exception e) {
        if (e != null) {
            try {
                String msg = e.getMessage();
                msg = AppUtils.isBlank(msg) ? "Undefined error" : msg;
                return msg;
            } catch (Exception e1) {
                e1.printStackTrace();
                e = e1;
            }
            if (e != null) {
                return e.getMessage();
            }
        }
        return null;
    }

    /**
     * Returns {file name, error}. A null error means the file was written. On an exception the
     * name stays null and the error holds the message.
     */
    String[] prepareWavFile(String displayText, String root/*output file location*/, String fname) {
        final String[] outValues = new String[2];
        try {
            // Without a given name the file is named after the current time.
            if (AppUtils.isBlank(fname)) {
                fname = AppUtils.timeStamp() + ".wav";
            } else {
                // ".wav" is always appended, so a name typed as "a.wav" becomes "a.wav.wav".
                fname = fname + ".wav";
            }

            String ttsText = extractToText(displayText);

            // Result of the synthesis: null on success, otherwise the error message.
            String result = activity.ttsEngine.synthesizeToFile(ttsText/*음성 합성 문장*/
                    , root/*wav file location*/
                    , fname);/*wav 파일 이름*/

            // The processed file name.
            outValues[0] = fname;
            outValues[1] = result;

        } catch(Exception e) {
            e.printStackTrace();
            outValues[1] = getErrorMessage(e);
        }
        return outValues;
    }

    /**
     * Shows a success dialog only when output[1] is null. Every other result shows a "Save Failed"
     * dialog.
     */
    void showSaveResult(String root/*output file location*/,
                        String fname, String[] output) {
        try {
            if (AppUtils.isEmpty(output)) {
                if (output == null) {
                    String title = "Save Failed";
                    host.showUndefinedError(7532, title);
                } else {
                    String title = "Save Failed";
                    String msg = output[1];
                    DialogBuilder dialogBuilder = new DialogBuilder(host.context);
                    dialogBuilder.showDelayedDialog(true, title, msg, "confirm");
                }
            } else {
                if (output[1] == null) {
                    final OptionDialog dialog = new OptionDialog(activity);
                    View[] views = new View[2];
                    views[0] = viewFactory.createTextView("Saved " + output[0] + " file\n(The saved wav file can be played in the menu \"Text Assem\" \u2192 \"Play stored wav\")");
                    AppUtils.ActionButton button = new AppUtils.ActionButton(activity, "Open saved Location");
                    button.prepare();
                    button.handler = new AppUtils.ActionHandler();
                    // The folder travels in the handler's args at index 0 and is read back from
                    // there when the button is touched.
                    button.handler.args = new AppUtils.Bundle2<>();
                    button.handler.args.put(0, root);
                    button.handler.listener = new AppUtils.ClickListener()/*Open saved location 클릭시 리스너*/ {
                        @Override
                        public void onTouchEvent(AppUtils.Bundle2<Object> args) {
                            try {
                                String root = (String) args.get(0);
                                FileBrowser2 cts = new FileBrowser2(activity);
                                cts.browseDirectory(root, false, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    views[1] = button.view;
                    dialog.showDialog(true, 0, "Save success!", "close", null, null, views);
                } else {
                    String title = "Save Failed";
                    String msg = output[1];
                    DialogBuilder dialogBuilder = new DialogBuilder(host.context);
                    dialogBuilder.showDelayedDialog(true, title, msg, "confirm");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless ensureOnline() returns true. The synthesis runs in the progress dialog's
     * show callback, and its result is shown 1.5 seconds later.
     */
    void saveWithProgress(String item, String fname) {

        try {
            boolean prepared = ensureOnline();
            if (!prepared) return;

            // Only one progress dialog is tracked, so any earlier one is released before it is
            // replaced.
            if (assemDialog != null) assemDialog.release();
            assemDialog = new OptionDialog(activity);
            View[] views = { viewFactory.createTextView("Saving.\nPlease wait...\n") };
            assemDialog.showCallback = new AppUtils.ActionHandler();
            assemDialog.showCallback.args = new AppUtils.Bundle2<>();
            // Index 0 holds the file name and index 1 the text. The listener reads them back by
            // these same indices.
            assemDialog.showCallback.args.put(0, fname);
            assemDialog.showCallback.args.put(1, item);
            assemDialog.showCallback.listener = new AppUtils.ClickListener() {
                @Override
                public void onTouchEvent(AppUtils.Bundle2<Object> args) {
                    try {
                        String fname = (String) args.get(0);
                        String item = (String) args.get(1);
                        // The folder is passed with a trailing "/" for writing, and without it for
                        // the result dialog and browsing.
                        String root = host.externalDirPath + "TextToWAV";
                        String output[] = prepareWavFile(item, root + "/"/*저장될 폴더 경로*/, fname/*저장될 wav 파일명*/);

                        // Shows the result after a short delay.
                        DelayedDispatcher dz = new DelayedDispatcher();
                        // Indices 0, 1 and 2 (root, name, result array) must match the reads in
                        // onComplete.
                        dz.pending = new AppUtils.Bundle2<>();
                        dz.pending.put(0, root);
                        dz.pending.put(1, fname);
                        dz.pending.put(2, output);
                        dz.consumer = new AppUtils.Callback() {
                            @Override
                            public void onComplete(AppUtils.Bundle2<Object> args) {
                                try {
                                    String root = (String) args.get(0);
                                    String fname = (String) args.get(1);
                                    String output[] = (String[]) args.get(2);


                                    // Every branch releases the progress dialog before the result
                                    // is shown. During a pending first run with an intro screen,
                                    // this happens only when the intro screen's pending handler
                                    // fires.
                                    if (activity.firstRunPending) {
                                        if (activity.introScreen != null) {
                                            if (activity.introScreen.pendingHandler != null) {
                                                // Only the latest save result stays pending. An
                                                // earlier handler is released.
                                                activity.introScreen.pendingHandler.release();
                                            }
                                            activity.introScreen.pendingHandler = new AppUtils.ActionHandler();
                                            activity.introScreen.pendingHandler.args = new AppUtils.Bundle2<>();
                                            activity.introScreen.pendingHandler.args.put(0, root);
                                            activity.introScreen.pendingHandler.args.put(1, fname);
                                            activity.introScreen.pendingHandler.args.put(2, output);
                                            activity.introScreen.pendingHandler.listener = new AppUtils.ClickListener() {
                                                @Override
                                                public void onTouchEvent(AppUtils.Bundle2<Object> args) {
                                                    try {
                                                        String root = (String) args.get(0);
                                                        String fname = (String) args.get(1);
                                                        String output[] = (String[]) args.get(2);

                                                        if (assemDialog != null) {
                                                            assemDialog.release();
                                                            assemDialog = null;
                                                        }

                                                        showSaveResult(root, fname, output);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                            activity.introScreen.show();
                                        } else {
                                            if (assemDialog != null) {
                                                assemDialog.release();
                                                assemDialog = null;
                                            }
                                            showSaveResult(root, fname, output);
                                        }
                                    } else {
                                        if (assemDialog != null) {
                                            assemDialog.release();
                                            assemDialog = null;
                                        }
                                        showSaveResult(root, fname, output);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        dz.run(1500L);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            assemDialog.showDialog(false, 0, "AD after a while", null, null, null, views);
        }
        catch(Exception x) {
            AppUtils.logError(x.getMessage());
            x.printStackTrace();
        }
    }

    /**
     * The edit text goes in at index 1 and the text to save at index 2. The listener reads the
     * name from index 0.
     */
    void askFileName(String item) {
        try {
            final OptionDialog dialog = new OptionDialog(activity);
            View[] views = new View[2];
            views[0] = viewFactory.createTextView("Please enter a filename.\n"+"If nothing is entered, the current time is set to the filename.");
            views[1] = viewFactory.createEditText(" [ option: filename ]");
            EditText editText = (EditText) views[1];
            dialog.negativeCallback = new AppUtils.ActionHandler();
            dialog.negativeCallback.args = new AppUtils.Bundle2<>();
            dialog.negativeCallback.args.put(1, editText);
            dialog.negativeCallback.args.put(2, item);
            dialog.negativeCallback.listener = new AppUtils.ClickListener() {
                @Override
                public void onTouchEvent(AppUtils.Bundle2<Object> args) {
                    try {
                        String fname = (String) args.get(0);
                        EditText editText = (EditText) args.get(1);
                        String item = (String) args.get(2);

                        if (activity != null) {
                            // The keyboard is hidden before saving starts.
                            activity.hideKeyboard(editText);
                        }
                        saveWithProgress(item, fname);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            dialog.showDialog(false, 0, "Filename setting", "cancel", "save", null, views);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for closeTag starting at start itself, so a tag beginning exactly at start counts.
     */
    boolean hasClosingTagFrom(String sentence, int start, String closeTag) {
        try {
            if (AppUtils.isBlank(sentence)) return false;

            if (AppUtils.isBlank(closeTag)) return false;

            final int length = sentence.length();
            for (int i = start; i < length; i++) {
                if (AppUtils.regionMatches(sentence, i, closeTag)) {
                    return true;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces every occurrence of search outside <cp>...</cp> regions. Returns null when any
     * argument is blank or when nothing was replaced, so null also means "unchanged".
     */
    String replaceOutsideTags(String sentence, String search, String substitute) {

        try {

            if (AppUtils.isBlank(sentence)) return null;

            if (AppUtils.isBlank(search)) return null;

            if (AppUtils.isBlank(substitute)) return null;

            String open = "<cp>";
            boolean mutation = false;

            // Scan target locations on the sentence (filter tags).
            final int length = sentence.length();
            StringBuilder modified = new StringBuilder();
            for (int i = 0; i < length; i++) {
                char ch = sentence.charAt(i);
                // A <cp> with a </cp> somewhere after it is copied unchanged up to and including
                // that </cp>. For a <cp> without one, only its '<' is left out and the rest is
                // scanned normally.
                if (AppUtils.regionMatches(sentence, i, open)) {
                    // Matched a cp start tag.
                    if (!hasClosingTagFrom(sentence, i, "</cp>")) {
                        // An unclosed start tag is dropped character by character.
                        continue;
                    }
                    for (int j = i; j < length; j++) {
                        char ch2 = sentence.charAt(j);
                        if (AppUtils.regionMatches(sentence, j, "</cp>")) {
                            // Passes through a tagged area (unchanged).
                            modified.append("</cp>");
                            // The loop's i++ then lands on the first character after the tag. With
                            // </cp> at j=10, i becomes 14 and the next pass reads 15.
                            i = j + "</cp>".length() - 1;
                            break;
                        }
                        modified.append(ch2);
                    }
                } else if (AppUtils.regionMatches(sentence, i, search)) {
                    // substitute
                    modified.append(substitute);
                    // Matches do not overlap and are taken left to right. For search "aa" in
                    // "aaa", one substitute is written, followed by "a".
                    i = i + (search.length() - 1);
                    mutation = true;
                } else {
                    modified.append(ch);
                }
            }

            if (mutation) {
                return modified.toString();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when search occurs outside every closed <cp>...</cp> region. A <cp> with no </cp> after
     * it is scanned like plain text.
     */
    boolean containsOutsideTags(String sentence, String search) {

        if (AppUtils.isBlank(sentence)) return false;

        if (AppUtils.isBlank(search)) return false;

        String open = "<cp>";
        final int length = sentence.length();
        final int searchLen = search.length();
        for (int i = 0; i < length; i++) {
            if (AppUtils.regionMatches(sentence, i, open)) {
                // Matched a cp start tag.
                boolean skipped = false;
                for (int j = i; j < length; j++) {
                    if (AppUtils.regionMatches(sentence, j, "</cp>")) {
                        // Skips the tagged area.
                        j += 4;
                        i = j;
                        skipped = true;
                        break;
                    }
                }
                if (skipped) continue;
            }
            char ch = sentence.charAt(i);
            char ch2 = search.charAt(0);
            if (ch == ch2) {
                boolean matched = false;
                // A first-character hit that would run past the end returns false. Every later
                // start position would overrun as well.
                if ((i+searchLen) > length) return matched;
                for (int j = 0; j < searchLen; j++) {
                    if (search.charAt(j) != sentence.charAt(i+j)) {
                        // Here matched turns true on the first differing character. Only a full
                        // run with no difference returns true.
                        matched = true;
                        break;
                    }
                }
                if (!matched) return true;
            }
        }
        return false;
    }

    /**
     * Records the search text, replaces entry current with the new text, and redraws the list.
     * Selection and the read-along text are set only after the list is refreshed.
     */
    void applyCorrection(int current, String searchText, String replaceText) {
        try {
            this.assemText2 = searchText;
            assemTextList.setEntry(current, replaceText);
            String[] items = assemTextList.getEntry().getTexts();
            showTextItems(items);
            // move focus
            assemTextList.setSelection(current);
            layout.setText(replaceText);
            this.host.showMessage("Success: Corrected");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
