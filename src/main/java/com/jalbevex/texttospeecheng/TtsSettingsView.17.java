package com.jalbevex.texttospeecheng;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Hosts the saved-WAV popup and the text-item popup; each popup field is released and nulled
 * before a new one is built, so at most one of each is held at a time.
 */
public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {

    AppContext h;

    public int lineHeight;

    TextStore t;

    ButtonLayer.IconButton altDefaultButton, background;

    /**
     * Current saved-WAV popup, or null when none is shown; refreshVoiceFiles releases it before
     * building a replacement.
     */
    FileUtils.ExplorerListView oldPanelB;

    /**
     * Released and cleared whenever the saved-WAV popup is shown, so the two are not left open
     * together.
     */
    FileUtils.ExplorerListView leftSprite;

    AlertDialogHelper alertDialog;

    AudioController audioController;

    ViewFactory viewFactory;


    // Shows the saved WAV files in a popup list; entry 0 is the menu, the others open a play/rename/delete dialog.
    void refreshVoiceFiles() {
        try {

            // All popup and dialog work runs on the UI thread; exceptions inside the runnable are
            // printed only, not logged.
            t.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {

                        // Delete and rename call back into this method, so the previous list must
                        // be released here before the new one takes its place.
                        if (oldPanelB != null) {

                            oldPanelB.release();

                            oldPanelB = null;

                        }


                        // The menu's "open wav file storage" button repeats this folder name as a
                        // literal; change both together.
                        final String VOICE_FOLDER_NAME = "TextToWAV/";

                        final String angkorVendorPath = h.externalDirPath + VOICE_FOLDER_NAME;

                        String[] wavFiles = FileUtils.listFiles(angkorVendorPath, "WAV");


                        // The menu entry occupies index 0 and shifts every file by one: tapping
                        // row 2 opens wavFiles[1].
                        String[] wavFiles2 = prependToArray(" [ Menu ]", wavFiles);


                        if (FileUtils.isEmpty(wavFiles2)) {

                            // Only a message is shown here; the old popup was already released
                            // above, so no list remains open.
                            new DialogToastHelper(h.context).showDelayedDialog("No audio file", "There is no saved voice file(.wav)", "confirm");

                            return;
                        }


                        oldPanelB = new FileUtils.ExplorerListView(t.rootLayout, altDefaultButton, percentOf(screenWidth, 80), percentOf(screenHeight, 40));

                        oldPanelB.request = new FileUtils.Request();

                        oldPanelB.request.args = new FileUtils.ArgList();

                        // The touch listener reads the path back from key 1 and the list from key
                        // 2, with the tapped index at key 0; keep these keys in step.
                        oldPanelB.request.args.put(1, angkorVendorPath); // folder path


                        oldPanelB.request.args.put(2, wavFiles2); // file list


                        oldPanelB.request.listener = new FileUtils.TouchListener() {
                            @Override
                            public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                try {

                                    // Index 0 is the menu row; 1 and above are files.
                                    int selectedIndex = (int) args.get(0);

                                    final String angkorVendorPath = (String) args.get(1);

                                    final String[] wavFileList = (String[]) args.get(2);


                                    if (selectedIndex >= 1) {


                                        // Every callback below captures fileName, while the folder
                                        // path travels separately in each payload under key 0.
                                        final String fileName = wavFileList[selectedIndex];


                                        DialogToastHelper dialog = new DialogToastHelper(h.context);


                                        // Positive callback plays the selected file and shows a
                                        // toast.
                                        dialog.positiveCallback = new EventDispatcher();

                                        dialog.positiveCallback.payload = new FileUtils.ArgList();

                                        dialog.positiveCallback.payload.put(0, angkorVendorPath);


                                        dialog.positiveCallback.resultListener = new EventDispatcher.ResultListener() {
                                            @Override
                                            public void onEvent(FileUtils.ArgList<Object> args) {


                                                try {

                                                    final String angkorVendorPath = (String) args.get(0);


                                                    audioController.playFileOrGet(angkorVendorPath + fileName, false);

                                                    new DialogToastHelper(h.context).showToastDelayed("Play a voice " + fileName + " file");


                                                } catch (Exception e3) {

                                                    FileUtils.logError(e3.getMessage());

                                                    e3.printStackTrace();
                                                }


                                            }
                                        };


                                        // Neutral callback asks for a second confirmation and
                                        // deletes only from that dialog's positive button.
                                        dialog.neutralCallback = new EventDispatcher();

                                        dialog.neutralCallback.payload = new FileUtils.ArgList();

                                        dialog.neutralCallback.payload.put(0, angkorVendorPath);

                                        dialog.neutralCallback.resultListener = new EventDispatcher.ResultListener() {

                                            @Override
                                            public void onEvent(FileUtils.ArgList<Object> args) {

                                                try {


                                                    final String angkorVendorPath = (String) args.get(0);


                                                    DialogToastHelper dialog = new DialogToastHelper(h.context);


                                                    dialog.positiveCallback = new EventDispatcher();
                                                    dialog.positiveCallback.payload = new FileUtils.ArgList();
                                                    dialog.positiveCallback.payload.put(0, angkorVendorPath);


                                                    dialog.positiveCallback.resultListener = new EventDispatcher.ResultListener() {

                                                        @Override
                                                        public void onEvent(FileUtils.ArgList<Object> args) {

                                                            // delete the wav file
                                                            try {

                                                                final String filePath = (String) args.get(0) + fileName;


                                                                boolean deleteDone = FileUtils.deleteFile(filePath);


                                                                if (deleteDone) {


                                                                    new DialogToastHelper(h.context).showToastDelayed("Success: " + fileName + " file deleted");


                                                                    // Rebuilds the list so the deleted file disappears;
                                                                    // on failure the list is left as it is.
                                                                    refreshVoiceFiles();

                                                                } else {

                                                                    new DialogToastHelper(h.context).showToastDelayed("Failed: Failed to delete due to unknown error");


                                                                }


                                                            } catch (Exception e4) {


                                                                FileUtils.logError(e4.getMessage());
                                                                e4.printStackTrace();


                                                            }


                                                        }
                                                    };
                                                    dialog.showDelayedDialog("delete file", "Files to delete:\n\n" + fileName + "\n\nAre you sure you want to delete this file?", "delete", "cancel");


                                                } catch (Exception e3) {


                                                    e3.printStackTrace();
                                                }


                                            }
                                        };


                                        // Negative callback opens a text prompt and renames the
                                        // file.
                                        dialog.negativeCallback = new EventDispatcher();

                                        dialog.negativeCallback.payload = new FileUtils.ArgList();

                                        dialog.negativeCallback.payload.put(0, angkorVendorPath);

                                        dialog.negativeCallback.resultListener = new EventDispatcher.ResultListener() {
                                            @Override
                                            public void onEvent(FileUtils.ArgList<Object> args) {

                                                try {


                                                    final String angkorVendorPath = (String) args.get(0);


                                                    FileUtils.ConfirmDialog confirmDialog = new FileUtils.ConfirmDialog(h.context);


                                                    confirmDialog.request = new FileUtils.Request();

                                                    confirmDialog.request.args = new FileUtils.ArgList();

                                                    // The prompt's listener gets the typed text at key 0
                                                    // and this path back at key 1.
                                                    confirmDialog.request.args.put(1, angkorVendorPath);


                                                    confirmDialog.request.listener = new FileUtils.TouchListener() {
                                                        @Override
                                                        public void onTouchEvent(FileUtils.ArgList<Object> args) {


                                                            try {


                                                                final String userTyped = (String) args.get(0);
                                                                final String angkorVendorPath = (String) args.get(1);



                                                                String finalFileName;
                                                                // Blank input falls back to a timestamp name;
                                                                // otherwise ".wav" is appended to what was typed, so
                                                                // "intro" becomes "intro.wav".
                                                                if (FileUtils.isBlank(userTyped)) {
                                                                    finalFileName = FileUtils.currentTimeStamp() + ".wav";
                                                                } else {
                                                                    finalFileName = userTyped + ".wav";
                                                                }

                                                                // Old and new paths share the same folder, so only
                                                                // the file name changes.
                                                                String result = FileUtils.renameFile(angkorVendorPath + fileName, angkorVendorPath + finalFileName);


                                                                // A failed rename is only logged, with no toast, and
                                                                // the list is not refreshed.
                                                                if (FileUtils.isSuccess(result)) {

                                                                    new DialogToastHelper(h.context).showToastDelayed("Success: \"" + finalFileName + "\" File name changed");


                                                                    refreshVoiceFiles();


                                                                } else {

                                                                    FileUtils.logError(result);

                                                                }


                                                            } catch (Exception e4) {

                                                                FileUtils.logError(e4.getMessage());

                                                                e4.printStackTrace();

                                                            }


                                                        }
                                                    };


                                                    confirmDialog.showDialog("rename file name", "* Selected file:\n\n" + fileName + "\n\n* Please enter a new file name\n(If nothing is entered, the current time will be set to the new file name)", "save", "cancel");


                                                } catch (Exception e3) {


                                                    e3.printStackTrace();
                                                }


                                            }
                                        };


                                        dialog.showDelayedDialog(false, " ", "selected file:\n\n" + fileName, "play", "rename", "delete");


                                    } else {

                                        // Menu row: a dialog holding an open button, a restore
                                        // button and an explanatory text, in that order.
                                        alertDialog = new AlertDialogHelper(t);

                                        View[] children = new View[3];


                                        FileUtils.ActionButton openButton = new FileUtils.ActionButton(t, "open wav file storage");

                                        openButton.init();

                                        openButton.request = new FileUtils.Request();
                                        openButton.request.listener = new FileUtils.TouchListener() {
                                            @Override
                                            public void onTouchEvent(FileUtils.ArgList<Object> args) {


                                                try {


                                                    new FileBrowser2(t).browseDirectory(h.externalDirPath + "TextToWAV/", false, true);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        };

                                        children[0] = openButton.view;


                                        // restore wav files
                                        FileUtils.ActionButton restoreButton = new FileUtils.ActionButton(t, "restore wav files");

                                        restoreButton.init();

                                        restoreButton.request = new FileUtils.Request();


                                        restoreButton.request.listener = new FileUtils.TouchListener() {
                                            @Override
                                            public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                                try {


                                                    t.pickAudioFile(true);


                                                    h.showMessage("Please select a WAV file to restore");

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        };

                                        children[1] = restoreButton.view;

                                        children[2] = viewFactory.createTextView("* Only for users prior to app version 1.35\nReasons why previously saved files are not visible:\nDue to change the Android storage policy, the storage location was unavoidably changed.\nThe previously saved WAV files are saved in the default storage:/acme/TTS/.\nTo restore previously saved WAV files to this location, click the \"Restore WAV File\" button, move to the folder where WAV files are saved, and select all WAV files to restore.\nWAV file that is newly saved in the future is automatically registered here.");


                                        alertDialog.showDialog(false, 0, "menu", "close", null, null, children);


                                    }

                                } catch (

                                        Exception e2) {

                                    FileUtils.logError(e2.getMessage());
                                    e2.printStackTrace();


                                }


                            }
                        };

                        oldPanelB.setSelectedIndex(-1);


                        // The popup is given wavFiles2, so the menu row is listed above the files.
                        oldPanelB.showPopup(percentOf(screenWidth, 5), altDefaultButton.getHeight() + percentOf(screenHeight, 1), wavFiles2, true, R.drawable.grass);


                        if (leftSprite != null) {


                            leftSprite.release();
                            leftSprite = null;


                        }


                        reorderSecondary();

                    } catch (Exception e1) {

                        e1.printStackTrace();

                    }


                }


            });

        } catch (Exception e) {


            FileUtils.logError(e.getMessage());
            e.printStackTrace();


        }


    }


    FileUtils.ExplorerListView assemTextList;


    // Returns null on success, otherwise a short error description.
    String showTextItems(String[] textList) {

        try {


            if (FileUtils.isEmpty(textList)) {


                return "item list null";


            }


            // From here on the checks and the popup use newList, not the caller's array.
            String[] newList = FileUtils.cloneArray(textList);


            if (FileUtils.isEmpty(newList)) {


                return "array null";


            }


            // Any previous popup is released so each call shows a fresh list.
            if (assemTextList != null) {


                assemTextList.release();
                assemTextList = null;


            }


            if (assemTextList == null) {


                assemTextList = new FileUtils.ExplorerListView(t.rootLayout, background, lineHeight, percentOf(screenHeight, 24));


                assemTextList.setSelectedIndex(-1);
                assemTextList.setTextSize(12);


                showListMenu2();


                assemTextList.showPopup(percentOf(screenWidth, 45), t.speedSlider.getValue() + percentOf(screenHeight, 5), newList, false, R.drawable.blackboard);


            } else {


                return "unknown error";


            }


        } catch (Exception e) {

            e.printStackTrace();

            // On an exception the caller receives the stack trace text instead of null, so any
            // non-null result means failure.
            return FileUtils.getExceptionTraceString(e);

        }


        return null;

    }

    /**
     * Both must be set before either popup method runs, since every popup size and position is
     * derived from them.
     */
    public int screenWidth, screenHeight;

}
