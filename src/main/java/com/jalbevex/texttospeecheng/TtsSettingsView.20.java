package com.jalbevex.texttospeecheng;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface view for the TTS settings screen that lets the user correct how a string in an assem
 * text item is pronounced. It reads the current item from assemTextList and the selection from
 * layout3.
 */
public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {
    AppHelper host;

    TtsSettingsActivity activity;

    FileUtils.ExplorerListView assemTextList;

    String assemText2;

    ReadAlongTextManager layout3;



    /**
     * Asks for the replacement pronunciation of selectedText within the item at index. If no other
     * list item contains selectedText, only that item is corrected. Otherwise the user chooses
     * between this item only and all matching items.
     */
    void promptCorrection(final int index, final String assemTextItem, final String selectedText) {
        try {
            String msg = null;

            String temp = selectedText;

            // The cut only affects the prompt text. Strings of 20 or more characters show their
            // first 20 plus "...skip", while the listener still gets the full selectedText.
            if (FileUtils.getStrLen(temp) >= 20) {
                temp = temp.substring(0, 20) + "...skip";
            }

            msg = temp;

            if (msg == null) {
                msg = "";
            }


            FileUtils.ConfirmDialog dialog = new FileUtils.ConfirmDialog(activity);

            dialog.positiveRequest = new FileUtils.Request();
            dialog.positiveRequest.args = new FileUtils.ArgList<Object>();
            // Slot 0 is left free, and the listener reads the typed correction from it. Slots 1
            // and 2 carry the selected text and this dialog.
            dialog.positiveRequest.args.put(1, selectedText);
            dialog.positiveRequest.args.put(2, dialog);
            dialog.positiveRequest.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        String correctStr = (String) args.get(0);

                        String selectedText = (String) args.get(1);

                        FileUtils.ConfirmDialog dialog = (FileUtils.ConfirmDialog) args.get(2);

                        activity.hideKeyboard(dialog.inputView.getInputView());


                        // With "abc" selected and "xyz" entered, each match becomes
                        // "<cp><from>abc</from><to>xyz</to></cp>". A null result leads to the
                        // error dialog below.
                        String newAssemTextItem = replaceOutsideTags(assemTextItem, selectedText, "<cp><from>" + selectedText + "</from><to>" + correctStr + "</to></cp>");

                        if (newAssemTextItem != null) {

                            if (assemTextList != null) {
                                FileUtils.StringList list = assemTextList.getList();

                                int num = list.size();
                                int containsNum = 0;

                                // Stops at the second hit, because only "more than one item
                                // contains it" matters here. The current item counts toward the
                                // two if it matches.
                                for (int m=0; m<num; m++) {
                                    String item = list.get(m);

                                    if (containsOutsideTags(item, selectedText)) {
                                        containsNum++;

                                        if (containsNum >= 2) {
                                            break;
                                        }
                                    }
                                }

                                if (containsNum >= 2) {

                                    // The callbacks run after this listener returns, so the
                                    // corrected text travels through the args list.
                                    final String str = newAssemTextItem;

                                    AlertDialogHelper helper = new AlertDialogHelper(activity);

                                    helper.positiveCallback = new FileUtils.Request();
                                    helper.positiveCallback.args = new FileUtils.ArgList<Object>();
                                    helper.positiveCallback.args.add(str);
                                    helper.positiveCallback.listener = new FileUtils.TouchListener() {
                                        @Override
                                        public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                            try {
                                                String str = (String) args.get(0);

                                                // This path corrects only the current item.
                                                applyCorrection(index, assemTextItem, str);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                    helper.negativeCallback = new FileUtils.Request();
                                    helper.negativeCallback.args = new FileUtils.ArgList<Object>();
                                    helper.negativeCallback.args.add(selectedText);
                                    helper.negativeCallback.args.add(correctStr);
                                    helper.negativeCallback.listener = new FileUtils.TouchListener() {
                                        @Override
                                        public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                            try {
                                                String selectedText = (String) args.get(0);
                                                String correctStr = (String) args.get(1);


                                                // This path corrects all matching items. It rewrites
                                                // every list item that contains selectedText.
                                                FileUtils.StringList list = assemTextList.getList();

                                                int num = list.size();
                                                int n = 0;
                                                String newItem2 = null;

                                                for (int m=0; m<num; m++) {
                                                    String item = list.get(m);


                                                    if (containsOutsideTags(item, selectedText)) {
                                                        String newAssemTextItem2 = replaceOutsideTags(item, selectedText, "<cp><from>" + selectedText + "</from><to>" + correctStr + "</to></cp>");

                                                        if (newAssemTextItem2 != null) {

                                                            // newItem2 is set only when the item at index is
                                                            // among those rewritten, and layout3 then shows it.
                                                            if (m == index) {
                                                                newItem2 = newAssemTextItem2;
                                                            }

                                                            assemTextList.setItem(m, newAssemTextItem2);
                                                            n++;
                                                        }
                                                    }
                                                }


                                                // n counts the items actually rewritten. Zero means
                                                // nothing changed and only a failure message is
                                                // shown.
                                                if (n > 0) {
                                                    // Keeps the text of the current item as it was
                                                    // before the correction.
                                                    assemText2 = assemTextItem;

                                                    String[] items = assemTextList.getList().toArray();
                                                    showTextItems(items);

                                                    // Re-selects the same index after the list is
                                                    // rebuilt from its new contents.
                                                    assemTextList.setSelection(index);

                                                    layout3.setText(newItem2);

                                                    host.showInfoDialog("Success: " + n + " items corrected");
                                                } else {
                                                    host.showMessage("Fail: No items to correct");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    };

                                    String text = "Multiple Strings to Correct in assem Text List";
                                    text += "\n* Correct All: Correct all items in the assem text that contain the string to be corrected.";
                                    text += "\n* Correct: Correct only the current item.";

                                    helper.showDialog(true, null, text, "correct", "correct all");
                                } else {
                                    applyCorrection(index, assemTextItem, newAssemTextItem);
                                }
                            } else {
                                host.showMessage("Fail: assem text list not found");
                            }
                        } else {
                            host.showErrorDialog("No string to correct exists");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };


            dialog.negativeRequest = new FileUtils.Request();
            dialog.negativeRequest.args = new FileUtils.ArgList<Object>();
            dialog.negativeRequest.args.put(1, dialog);
            // Cancelling only hides the keyboard. No item is changed.
            dialog.negativeRequest.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        FileUtils.ConfirmDialog dialog = (FileUtils.ConfirmDialog) args.get(1);

                        activity.hideKeyboard(dialog.inputView.getInputView());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };




            String text = "* Selected string:";
            text += "\n" + msg;
            text += "\n\n* Enter the string to be pronounced";

            dialog.showDialog(false, null, text, "correct", "cancel");



            // Runs after the dialog is shown, so the keyboard opens for its input field.
            activity.toggleKeyboard();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts a correction for the item at index, using the read-along selection when one is
     * available.
     */
    void correctItem(final int index) {
        try {
            String assemTextItem = assemTextList.getItem(index);

            String selectedText = layout3.getSelectedText();

            // Nothing usable selected: ask the user to type the string instead
            if (FileUtils.hasSelection(selectedText)) {

                FileUtils.ConfirmDialog dialog = new FileUtils.ConfirmDialog(activity);

                dialog.positiveRequest = new FileUtils.Request();
                dialog.positiveRequest.args = new FileUtils.ArgList<Object>();
                // As above, slot 0 is read back as the string the user typed, and slot 1 holds the
                // item text.
                dialog.positiveRequest.args.put(1, assemTextItem);
                dialog.positiveRequest.listener = new FileUtils.TouchListener() {
                    @Override
                    public void onTouchEvent(FileUtils.ArgList<Object> args) {
                        try {
                            String selectedText = (String) args.get(0);

                            String assemTextItem = (String) args.get(1);

                            // A typed string must occur in the item before promptCorrection is
                            // opened with it. Otherwise only an error dialog is shown.
                            if (FileUtils.containsText(assemTextItem, selectedText)) {
                                promptCorrection(index, assemTextItem, selectedText);
                            } else {
                                host.showErrorDialog("The entered string cannot be found in the voice string");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };


                // This extra action calls clearSelection and corrects nothing.
                dialog.actionCallback = new FileUtils.ActionCallback() {
                    @Override
                    public void onAction(FileUtils.ArgList<Object> args) {
                        clearSelection();
                    }
                };


                String text = "* Selected string: none";
                text += "\n\n* Depending on the phone model, it may not be selected. If not, please copy and paste the string.";

                dialog.showDialog(false, null, text, "next", "Close correction menu", "cancel");

            } else {
                promptCorrection(index, assemTextItem, selectedText);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }





}
