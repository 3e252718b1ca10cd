package com.jalbevex.texttospeecheng;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

/**
 * This class helps the file browser for TtsSettingsActivity. It keeps at most one pending handler
 * at a time in currentEntry.
 */
public class FileBrowser2 {
    
    private TtsSettingsActivity activity;
    private AppUtils.ActionHandler currentEntry;
    private boolean keepOriginal;

    /**
     * This lists the names in a directory. It returns null on failure and never throws.
     */
    private String[] listDirectory(String path) {
        try {
            // A null or empty path falls back to "/storage/". File.list() returns null when the
            // target is not a readable directory.
            File target = AppUtils.isNullOrEmpty(path) ? new File("/storage/") : new File(path);
            if (target != null) {
                return target.list();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * This checks a name against the dashed-code pattern. Null, empty or malformed values give
     * false.
     */
    private boolean isDashedCode(String value) {
        try {
            if (AppUtils.isNullOrEmpty(value)) {
                return false;
            }

            int length = value.length();
            // Only 9-character values of the form XXXX-XXXX pass, where each X is a letter or a
            // digit, for example "AB12-CD34".
            if (length != 9) {
                return false;
            }

            for (int index = 0; index < 4; index++) {
                char current = value.charAt(index);
                if (!(AppUtils.isLetter(current) || AppUtils.isDigit(current))) {
                    return false;
                }
            }

            if (value.charAt(4) != '-') {
                return false;
            }

            // The length is fixed at 9, so this loop checks exactly the four characters after the
            // dash.
            for (int index = 5; index < length; index++) {
                char current = value.charAt(index);
                if (!(AppUtils.isLetter(current) || AppUtils.isDigit(current))) {
                    return false;
                }
            }

            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * This keeps only the entries that pass isDashedCode, skipping null ones.
     */
    private String[] filterDashedCodes(String[] entries) {
        try {
            if (entries != null) {
                AppUtils.ItemList results = null;

                for (int index = 0; index < entries.length; index++) {
                    if (entries[index] != null && isDashedCode(entries[index])) {
                        if (results == null) {
                            // The list is created only on the first match and is sized to the
                            // input, so nothing is allocated when no entry matches.
                            results = new AppUtils.ItemList(entries.length);
                        }

                        results.add(entries[index]);
                    }
                }

                // When no entry matches, or the input is null, the method returns null rather than
                // an empty array.
                if (results != null) {
                    return results.toArray();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * This builds the copy dialog from four slots: the edit button, the count field with its copy
     * button, the text-size slider and the scrollable path. Exceptions are printed and swallowed,
     * so a failure partway leaves no dialog.
     */
    private void showCopyDialog(final String currentPath, String value, Dialog parentDialog, String fileName, Dialog parentHandler) {
        try {
            String copiedPath = AppUtils.joinPath(AppUtils.substringOf(value, 0, 0), fileName);

            AppContext context = AppContext.getInstance();

            Dialog copyDialog = new Dialog(activity);

            ViewFactory factory = new ViewFactory(activity);

            View[] dialogViews = new View[4];

            AppUtils.ActionButton editTextButton = new AppUtils.ActionButton(activity, "Edit Text");
            editTextButton.init();

            editTextButton.handler = new AppUtils.ActionHandler();
            editTextButton.handler.args = new AppUtils.Bundle2<>();
            // The listener reads these back by the same keys 0 to 3, so the keys here and below
            // must stay in step.
            editTextButton.handler.args.put(0, copiedPath);
            editTextButton.handler.args.put(1, copyDialog);
            editTextButton.handler.args.put(2, value);
            editTextButton.handler.args.put(3, parentDialog);

            editTextButton.handler.listener = new AppUtils.ClickListener() {
                @Override
                public void onTouchEvent(AppUtils.Bundle2<Object> data) {
                    try {
                        String path = (String) data.get(0);
                        Dialog dialog = (Dialog) data.get(1);
                        String text = (String) data.get(2);
                        Dialog oldDialog = (Dialog) data.get(3);

                        if (dialog != null) {
                            // The copy dialog is reset before the edit dialog opens, so only one
                            // of them is showing.
                            dialog.reset();
                        }

                        Dialog editDialog = new Dialog(activity);
                        ViewFactory viewFactory = new ViewFactory(activity);

                        View[] views = new View[1];

                        EditText pathBox = viewFactory.createEditText(null);
                        pathBox.setText(path);

                        views[0] = pathBox;

                        editDialog.negativeCallback = new AppUtils.ActionHandler();
                        editDialog.negativeCallback.args = new AppUtils.Bundle2<>();
                        // The listener below reads key 1 as the source path and key 2 as the
                        // dialog to reset, so these keys must match it.
                        editDialog.negativeCallback.args.put(1, text);
                        editDialog.negativeCallback.args.put(2, oldDialog);

                        editDialog.negativeCallback.listener = new AppUtils.ClickListener() {
                            @Override
                            public void onTouchEvent(AppUtils.Bundle2<Object> data) {
                                try {
                                    String selectedPath = (String) data.get(0);
                                    String sourcePath = (String) data.get(1);
                                    Dialog previousDialog = (Dialog) data.get(2);

                                    String[] parts = AppUtils.splitPath(sourcePath);
                                    // The kept name is worked out now and carried under key 0 into
                                    // the success message shown later.
                                    String previousName = resolveCopyName(parts[0], parts[1], false);

                                    String renamedPath = AppUtils.buildCopyPath(true, AppUtils.getBaseName(selectedPath), parts[0], parts[1], 0L);
                                    if (AppUtils.isValidPath(renamedPath)) {
                                        if (previousDialog != null) {
                                            previousDialog.reset();
                                        }

                                        // Release any previous pending handler
                                        if (currentEntry != null) {
                                            currentEntry.reset();
                                        }

                                        // currentEntry holds at most one pending handler, and its
                                        // listener clears the field once it has run.
                                        currentEntry = new AppUtils.ActionHandler();
                                        currentEntry.args = new AppUtils.Bundle2<>();
                                        currentEntry.args.put(0, previousName);

                                        currentEntry.listener = new AppUtils.ClickListener() {
                                            @Override
                                            public void onTouchEvent(AppUtils.Bundle2<Object> data) {
                                                try {
                                                    String finalName = (String) data.get(0);

                                                    new Dialog(activity)
                                                            .showDialog(true, 0, "success", "close", null, null,
                                                            new View[]{new ViewFactory(activity)
                                                            .createTextView("Saved.\n\n* Existing original file was kept in the "
                                                            + finalName + " file.")});
                                                } catch (Exception exception) {
                                                    exception.printStackTrace();
                                                }

                                                // Release the pending handler once it has run
                                                if (currentEntry != null) {
                                                    currentEntry.reset();
                                                    currentEntry = null;
                                                }
                                            }
                                        };

                                        // The current folder is re-read with the present
                                        // keepOriginal setting, so the listing shows the saved
                                        // result.
                                        reloadFolder(currentPath);

                                    } else {
                                        AppContext.getInstance().showErrorDialog(2942, renamedPath);
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                    AppContext.getInstance().showUndefinedError(2943, exception.getMessage());
                                }
                            }
                        };

                        editDialog.showDialog(true, 0, null, "close", "save", null, views);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };

            dialogViews[0] = editTextButton.view;

            LinearLayout linearLayout = new LinearLayout(activity);

            EditText editText = factory.createEditText(" [ Option: Number of\ncharacters to copy ]");
            context.setPasswordInputType(editText);
            linearLayout.addView(editText);

            AppUtils.ActionButton copyButton = new AppUtils.ActionButton(activity, "copy");
            copyButton.init();

            copyButton.handler = new AppUtils.ActionHandler();
            copyButton.handler.args = new AppUtils.Bundle2<>();
            copyButton.handler.args.put(0, editText);
            copyButton.handler.args.put(1, copiedPath);

            copyButton.handler.listener = new AppUtils.ClickListener() {
                @Override
                public void onTouchEvent(AppUtils.Bundle2<Object> data) {
                    try {
                        EditText countBox = (EditText) data.get(0);
                        String copyPath = (String) data.get(1);
                        int characterCount = AppUtils.parseIntOrZero(AppUtils.trim(AppUtils.getTextString(countBox)));
                        // Counts of zero or below fall through to the prompt below, as blank input
                        // does.
                        if (characterCount > 0) {
                            int totalCharacters = copyPath.length();

                            // A count equal to the total length is accepted and copies the whole
                            // path. For a 20-character path, 20 copies everything and 21 is
                            // refused.
                            if (characterCount > totalCharacters) {
                                AppContext.getInstance().showMessage("fail: You must enter a lower number than the total number of characters(" + totalCharacters + ") in the text");
                            } else {
                                // This takes the first characterCount characters. For example,
                                // "/storage/a.txt" with a count of 5 gives "/stor".
                                String targetText = copyPath.substring(0, characterCount);

                                Dialog copyDialog = new Dialog(activity);

                                View[] dialogViews = {new ViewFactory(activity).createTextView(targetText)};

                                copyDialog.negativeCallback = new AppUtils.ActionHandler();
                                copyDialog.negativeCallback.args = new AppUtils.Bundle2<>();
                                // The text travels under key 2, the same key the listener reads
                                // back.
                                copyDialog.negativeCallback.args.put(2, targetText);

                                copyDialog.negativeCallback.listener = new AppUtils.ClickListener() {
                                    @Override
                                    public void onTouchEvent(AppUtils.Bundle2<Object> data) {
                                        try {
                                            AppContext context = AppContext.getInstance();
                                            String value = (String) data.get(2);
                                            // An empty string is never put on the clipboard; the
                                            // user is told there is nothing to copy instead.
                                            if (AppUtils.isNotEmpty(value)) {
                                                new ClipboardHelper(activity).copyToClipboard(value);
                                                context.showMessage("Success: Copy Successful");
                                            } else {
                                                context.showMessage("Fail: No text to copy");
                                            }
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                };

                                copyDialog.showDialog(false, 0, "Text to copy", "cancel", "copy", null, dialogViews);
                            }
                        } else {
                            AppContext.getInstance().showMessage("Please enter the number of characters to copy");
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };
            linearLayout.addView(copyButton.view);

            dialogViews[1] = linearLayout;

            // Text size control
            AppUtils.Balloon balloon = new AppUtils.Balloon(
                    activity, null,
                    context.percentOf(context.screenWidth, 60),
                    context.percentOf(context.screenHeight, 5),
                    100);

            TextView textView = factory.createTextView(copiedPath);
            balloon.handler = new AppUtils.ActionHandler();
            balloon.handler.args = new AppUtils.Bundle2<>();
            balloon.handler.args.put(1, textView);

            balloon.handler.listener = new AppUtils.ClickListener() {
                @Override
                public void onTouchEvent(AppUtils.Bundle2<Object> data) {
                    try {
                        int value = (Integer) data.get(0);
                        TextView view = (TextView) data.get(1);
                        if (view != null) {
                            AppContext context = AppContext.getInstance();

                            // A slider value of zero is raised to 1, so the text size never drops
                            // to zero.
                            if (value == 0) {
                                value = 1;
                            }

                            // value / 10.0f is passed as the percentage. For example, a slider
                            // value of 50 passes 5.0 and a raised 0 passes 0.1.
                            view.setTextSize(AppUtils.percentOf(context.screenHeight, value / 10.0f));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };

            // The text is made selectable so the user can also pick part of the path by hand.
            textView.setTextIsSelectable(true);
            dialogViews[2] = balloon.build();

            ScrollView scrollView = new ScrollView(activity);
            scrollView.addView(textView);
            dialogViews[3] = scrollView;

            copyDialog.showCallback = new AppUtils.ActionHandler();
            copyDialog.showCallback.args = new AppUtils.Bundle2<>();
            copyDialog.showCallback.args.put(0, scrollView);
            copyDialog.showCallback.args.put(1, parentHandler);

            copyDialog.showCallback.listener = new AppUtils.ClickListener() {
                @Override
                public void onTouchEvent(AppUtils.Bundle2<Object> data) {
                    try {
                        ScrollView scrollView = (ScrollView) data.get(0);
                        Dialog handler = (Dialog) data.get(1);
                        
                        // View layout parameters must be changed on the UI thread, so this work is
                        // posted through runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AppContext context = AppContext.getInstance();
                                    // getLayoutParams() is null until the ScrollView has been
                                    // added to a parent, so the height is set from the show
                                    // callback rather than while the views are being built.
                                    ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                                    // The scroll area's height is fixed at half the screen height,
                                    // so a long path scrolls inside it instead of stretching the
                                    // dialog.
                                    params.height = context.percentOf(context.screenHeight, 50);
                                    scrollView.setLayoutParams(params);

                                    if (handler != null) {
                                        // The parent dialog is reset only after the copy dialog is
                                        // up, so one of them is always on screen.
                                        handler.reset();
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };

            // The title shows the total length, which is the largest count the copy button
            // accepts.
            copyDialog.showDialog(false, 0, "Number of characters: " + copiedPath.length(), "close", null, null, dialogViews);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * This drops every ".." entry. It counts first so the result array can be sized exactly.
     */
    public String[] removeParentEntries(String[] entries) {
        // On any exception the original array is returned unchanged.
        try {
            if (entries != null) {
                int parentEntryCount = 0;
                int regularEntryCount = 0;

                for (int index = 0; index < entries.length; index++) {
                    if (AppUtils.isSameName("..", entries[index])) {
                        // Found parent entry (..)
                        parentEntryCount++;
                    } else {
                        regularEntryCount++;
                    }
                }

                // When no ".." entry exists, the input array itself is returned, not a copy.
                if (parentEntryCount > 0) {
                    // The array is sized from the first pass, so the second pass fills it exactly.
                    // For example, {"..", "a", "b"} becomes {"a", "b"}.
                    String[] filteredEntries = new String[regularEntryCount];

                    int filteredIndex = 0;
                    for (int index = 0; index < entries.length; index++) {
                        if (!AppUtils.isSameName("..", entries[index])) {
                            // Not a parent entry (..), add to filtered array
                            filteredEntries[filteredIndex] = entries[index];
                            filteredIndex++;
                        }
                    }

                    return filteredEntries;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return entries;
    }

    /**
     * This browses currentPath again with the current keepOriginal flag and false as the third
     * argument.
     */
    public void reloadFolder(String currentPath) {
        browseDirectory(currentPath, keepOriginal, false);
    }

}
