package com.jalbevex.texttospeecheng;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Surface view for the settings screen. Dialogs, sprites and panels are held in fields so
 * releaseResources can free them in one place.
 */
public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {

    Bitmap backgroundBitmap, backgroundBitmap2;
    OptionDialog activeDialog, secondaryDialog, assemDialog;
    ReadAlongTextManager layout;
    RelativeLayout container;
    TextView infoView;
    boolean isScrolling;
    ScrollView scrollView;
    AppContext host;
    public int screenHeight;
    MainActivity activity;
    AppUtils.Counter counter;
    AppUtils.ColorPicker colorPicker;
    AppUtils.Sprite fileList, buttonSprite, activeSpeech, assemTextList, leftSprite, oldPanelB, hintText, fontText;
    PageHost.ListPanel altDefaultButton, background;
    AppUtils.ItemList playlistItems;
    AppUtils.Bundle2<PageHost.ListPanel> buttonList;
    ViewFactory viewFactory;
    HistoryStore historyStore;
    SequentialAudioPlayer audioController;
    AppUtils.Cursor2 pageListB;

    // creates the ad banner once the device is online; otherwise tells the user to connect
    boolean checkInternetConnection() {
        try {
            if (host.skipNetworkCheck) {
                return true;
            }
            if (AppUtils.isNetworkAvailable(host.context)) {
                // The banner is created once. Later calls while online leave the existing one
                // alone.
                if (activity.adBanner == null) {
                    activity.adBanner = new AdBanner(activity, activity.adContainer, !activity.adsDisabled);
                    activity.adBanner.load();
                    activity.adBanner.showAt(0.0F);
                }
                return true;
            }
            new AlertBox(host.context)
                    .showAlert(true, "ads", "Disconnected internet, connect to Wifi or internet and try again", "confirm");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    //The main mechanics for taking input

    void showSpeakDialog(String simpleInitText) {
        try {

            OptionDialog speakdialog = new OptionDialog(activity);

            //set the definitions and handlers
            //checkbox

            CheckBox checkbox=viewFactory.createCheckBox("Save to playlist");

            EditText editText = viewFactory.createEditText(" [ input text ]");
            AppUtils.InputLine inputline = new AppUtils.InputLine(editText);


            inputline.setup();
            inputline.handler = new AppUtils.ActionHandler();
            inputline.handler.args = new AppUtils.Bundle2<>();
            // Slot 0 holds the input line and slot 1 the checkbox. The listener reads them back by
            // these indexes.
            inputline.handler.args.put(0, inputline);
            inputline.handler.args.put(1,checkbox);
            inputline.handler.listener = new AppUtils.ClickListener() {
                @Override
                public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
                    try {
                        AppUtils.InputLine inputline = (AppUtils.InputLine) args.get(0);
                        CheckBox box=(CheckBox)(Object)args.get(1);

                        // A missing checkbox counts as unchecked, so the text is not saved.
                        boolean storeInPlaylist= box!=null && box.isChecked();
                        addInputLine(inputline,storeInPlaylist);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };


            // The dialog shows these views in order: prompt, checkbox, edit text, play button. The
            // array length must match the number of slots filled.
            View[] options = new View[4];

            options[0] = viewFactory.createTextView("Enter text to play the voice.\nPlease enter text to be spoken");
            options[1] = checkbox;

            //populate with the simpleInitText

            if (AppUtils.hasText(simpleInitText)) inputline.setText(simpleInitText);

            options[2] = inputline.getEditText();

            //set the buttons

            AppUtils.ActionButton btnplay = new AppUtils.ActionButton(activity, "play voice");

            btnplay.setup();


            btnplay.handler = new AppUtils.ActionHandler();
            btnplay.handler.args = new AppUtils.Bundle2<>();
            btnplay.handler.args.put(0, inputline);
            btnplay.handler.args.put(1,checkbox);
            btnplay.handler.listener = new AppUtils.ClickListener() {
                @Override
                public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
                    try {
                        AppUtils.InputLine inputline = (AppUtils.InputLine) args.get(0);
                        CheckBox box=(CheckBox) args.get(1);
                        boolean storeInList= box!=null && box.isChecked();
                        addInputLine(inputline,storeInList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            options[3] = btnplay.view;

            speakdialog.showDialog(false, 0, "Speaking", "close", null, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the say-mode dialog. isScrolling decides whether spoken text is also added to the
     * playlist and history. Confirming or toggling builds a fresh dialog through a recursive call.
     */
    void showSayDialog(boolean doShowKeyboard) {

        try {
            final AppUtils.ConfirmDialog btndialog = new AppUtils.ConfirmDialog(activity);
            btndialog.input = new AppUtils.InputLine(new EditText(activity), percentOf(host.screenHeight, 20));
            if (btndialog.input != null) {

                btndialog.input.setup();

                //handle clicking

                btndialog.input.handler = new AppUtils.ActionHandler();

                // The listener reads the dialog's input through the closure and leaves args
                // unused.
                btndialog.input.handler.listener = new AppUtils.ClickListener() {
                    @Override
                    public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
                        try {

                            String text=btndialog.input.getString();
                            activity.ttsEngine.speak(text);
                            // Clears the field after speaking, so the next entry starts empty.
                            btndialog.input.setText("");
                            // Empty text is spoken but never stored. The playlist is created on
                            // first use.
                            if(isScrolling && AppUtils.hasText(text)) {
                                if (playlistItems == null)
                                    playlistItems = new AppUtils.ItemList();
                                playlistItems.add(text);
                                historyStore.decode(text,true);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
            }

            //the button handlers

            btndialog.onConfirm = new AppUtils.Callback() {
                @Override
                public void call(final AppUtils.Bundle2<Object> args) {
                    try {
                        String text=(String)(Object)args.get(0);

                        activity.ttsEngine.speak(text);
                        if(isScrolling && AppUtils.hasText(text)) {
                            if (playlistItems == null)
                                playlistItems = new AppUtils.ItemList();
                            playlistItems.add(text);
                            historyStore.decode(text, true);
                        }

                        // Reopens the dialog with the keyboard shown, so the user can keep saying
                        // lines.
                        showSayDialog(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            btndialog.onCancel = new AppUtils.Callback() {
                @Override
                public void call(final AppUtils.Bundle2<Object> args) {
                    try {
                        activity.hideKeyboard(btndialog.input.getEditText());
                        host.showMessage("Exit speaking mode");


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            // Flips the playlist flag and rebuilds the dialog, so its message and toggle label
            // match the new state.
            btndialog.onToggle = new AppUtils.Callback() {
                @Override
                public void call(final AppUtils.Bundle2<Object> args) {

                    try {
                        if(isScrolling) {
                            isScrolling=false;
                            host.showMessage("Not set to playlist");
                        }
                        else {
                            isScrolling =true;
                            host.showMessage("Set to be stored in the playlist");
                        }

                        showSayDialog(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The keyboard is only requested when asked for. It is shown 500 ms later through the
            // dispatcher, after the dialog is on screen.
            if(doShowKeyboard) {
                btndialog.onShow = new AppUtils.ActionHandler();
                btndialog.onShow.args = new AppUtils.Bundle2<>();
                btndialog.onShow.args.put(0, btndialog);

                btndialog.onShow.listener = new AppUtils.ClickListener() {
                    @Override
                    public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
                        try {
                            AppUtils.ConfirmDialog btndialog = (AppUtils.ConfirmDialog) args.get(0);


                            DelayedDispatcher dispatcher = new DelayedDispatcher();
                            dispatcher.pending = new AppUtils.Bundle2<>();
                            dispatcher.pending.put(0, btndialog);
                            dispatcher.consumer = new AppUtils.Callback() {
                                @Override
                                public void call(final AppUtils.Bundle2<Object> args) {
                                    try {

                                        AppUtils.ConfirmDialog btndialog = (AppUtils.ConfirmDialog) args.get(0);
                                         // Null check before using the dialog passed through the
                                         // dispatcher's bundle.
                                         if(btndialog!=null) {

                                             EditText editText = btndialog.input.getEditText();
                                            activity.showKeyboard(editText);

                                         }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            dispatcher.run(500L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            // The toggle button's label reports the current playlist state.
            if(isScrolling)
             btndialog.show(false, "say mode", "What you say here is stored in the playlist", "say", "quit", "playlist ON");
            else btndialog.show(false, "say mode", "What you say here is not stored in the playlist", "say", "quit", "playlist OFF");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Releases owned objects and nulls each field. A second call skips anything already released.
     */
    void releaseResources() {
        try {
            counter = null;
            if (backgroundBitmap != null) {
                // Recycles only if not already recycled, because the bitmap may have been recycled
                // elsewhere.
                if (!backgroundBitmap.isRecycled()) backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            if (backgroundBitmap2 != null) {
                if (!backgroundBitmap2.isRecycled()) backgroundBitmap2.recycle();
                backgroundBitmap2 = null;
            }

            if (activeDialog != null) {
                activeDialog.release();
                activeDialog = null;
            }
            if (secondaryDialog != null) {
                secondaryDialog.release();
                secondaryDialog = null;
            }

            if (layout!= null) {
                layout.release();
                layout = null;
            }

            container = null;
            scrollView = null;
            infoView = null;
            if (colorPicker != null) {
                colorPicker.release();
                colorPicker = null;
            }

            if (fileList != null) {
                fileList.release();
                fileList = null;
            }


            if (buttonSprite != null) {
                buttonSprite.release();
                buttonSprite = null;
            }

            if (activeSpeech != null) {
                activeSpeech.release();
                activeSpeech = null;
            }

            if (assemTextList != null) {
                assemTextList.release();
                assemTextList = null;
            }

            if (leftSprite != null) {
                leftSprite.release();
                leftSprite = null;
            }
            if (oldPanelB != null) {
                oldPanelB.release();
                oldPanelB = null;
            }

            if (hintText != null) {
                hintText.release();
                hintText = null;
            }

            if (fontText != null) {
                fontText.release();
                fontText = null;
            }


            if (altDefaultButton != null) {
                altDefaultButton.release();
                altDefaultButton = null;
            }

            if (playlistItems != null) {
                playlistItems.release();
                playlistItems = null;
            }

            if (assemDialog != null) {
                assemDialog.release();
                assemDialog = null;
            }

            if (background != null) {
                background.release();
                background = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // handle the touches

    @Override
    public boolean onTouchEvent(final MotionEvent event) {


        try {

            int x = (int) event.getX();
            int y = (int) event.getY();
            // Only the initial touch is handled. Move and up events are ignored but still
            // consumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {


                // The holder is fetched lazily on the first touch and then reused as the lock.
                if (holder == null) {
                    holder = getHolder();
                }
                // Locking the holder serializes button handling with any other code that locks the
                // same holder.
                synchronized (holder) {

                        try {

                            PageHost.ListPanel button;
                            // The tick plays on every touch down, whether or not a button is hit.
                            audioController.playResourceOneShot(R.raw.tick, host.context, false);
                            if (buttonList != null) {
                                // Resets the cursor so each touch scans the button list from the
                                // start.
                                pageListB.index=0;

                                while ((button = buttonList.next(pageListB)) != null) {

                                    // The first button in list order that contains the point wins.
                                    // Overlapping buttons after it are not checked.
                                    if (button.contains(x, y)) {
                                        //we have a valid button
                                        if (button.tapAction != null)
                                            button.tapAction.run();
                                        break;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always true. Touches are never passed on to views underneath, and Android keeps
        // delivering the rest of the gesture.
        return true;
    }

    private SurfaceHolder holder;


}
