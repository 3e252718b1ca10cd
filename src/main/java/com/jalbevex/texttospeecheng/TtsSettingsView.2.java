package com.jalbevex.texttospeecheng;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import java.math.BigDecimal;
import java.math.MathContext;

public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {

    AppHelper host;
    TextStore activity;

    public int screenWidth;
    public int screenHeight;

    ButtonLayer.IconButton background;
    ButtonLayer.IconButton accessButton;
    ButtonLayer.IconButton backButton;
    ButtonLayer.IconButton footerLayer;
    ButtonLayer.IconButton bottomLayer;
    ButtonLayer.IconButton downButton;
    ButtonLayer.IconButton pageButton;
    ButtonLayer.IconButton cancelButton;
    ButtonLayer.IconButton frameLayer;

    PageManager listener;
    FileUtils.ArgList<ButtonLayer.IconButton> drawables;
    FileUtils.ArgList<ButtonLayer.IconButton> buttonList;

    OptionDialog activeDialog;
    OptionDialog assemDialog;

    ViewFactory viewFactory;

    String helpUrl;

    boolean darkMode = false;
    public int currentColor;

    // Builds the menu icons with their dialogs (access, pitch and speed, text to voice, voice file,
    // text assem, language, update note, questions), then runs the first-start steps.
    public void buildMenu() {
        // An exception anywhere stops the remaining steps. Icons added before it stay, while later
        // icons, the first-run flag and the reorders are skipped.
        try {
            // spk.dat holding 1 means the speaker sprite stays hidden
            if (!darkMode && !(FileUtils.fileExists(host.externalDirPath + "spk.dat") &&
                    FileUtils.readIntAt(host.externalDirPath + "spk.dat", 0) == 1)) {
                addSpeakerSprite();
            }

            accessButton = background.addIcon(R.drawable.btn_access, percentOf(screenWidth, 21), percentOf(screenHeight, 12));
            // Right-aligned with a 5% margin. For example, with screenWidth 1000 and a 210-pixel
            // icon the x is 1000 - 210 - 50 = 740, at 15% of the height from the top.
            accessButton.setPosition(screenWidth - accessButton.getWidth() - percentOf(screenWidth, 5), percentOf(screenHeight, 15));
            accessButton.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> _args) {
                    try {
                        OptionDialog accessDialog = new OptionDialog(activity);
                        TextView accessMsg = new TextView(activity);
                        accessMsg.setText("To change your voice, you need to go to the phone's own accessibility menu and change the TTS settings.\nDepending on the phone model, the options that can be set may differ or may not be supported.");
                        Button settingsSide = new Button(activity);
                        settingsSide.setText("phone's own accessibility menu");
                        settingsSide.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View _view) {
                                try {
                                    activity.openAccessibilitySettings();
                                } catch (Exception _eTouch) {
                                    _eTouch.printStackTrace();
                                }
                            }
                        });
                        accessDialog.showDialog(false, 0, null, "close", null, null, new View[]{accessMsg, settingsSide});
                    } catch (Exception _touchEx) {
                        _touchEx.printStackTrace();
                    }
                }
            });
            ButtonLayer.IconButton pitchIcon = background.addIcon(R.drawable.write_notepad, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
            accessButton.attachIcon(pitchIcon);
            pitchIcon.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> _e) {
                    try {
                        OptionDialog pitchSideDialog = new OptionDialog(activity);
                        // The positive button, labelled "pitch" in the call to showDialog below,
                        // opens the pitch input. The negative button, labelled "Speed", opens the
                        // speed input.
                        pitchSideDialog.positiveCallback = new FileUtils.Request();
                        pitchSideDialog.positiveCallback.touchListener = new FileUtils.TouchListener() {
                            @Override
                            public void onTouchEvent(FileUtils.ArgList<Object> _ev) {
                                try {
                                    FileUtils.ConfirmDialog pitchDialog = new FileUtils.ConfirmDialog(activity);
                                    pitchDialog.onConfirm = new FileUtils.ActionCallback() {
                                        @Override
                                        public void onAction(FileUtils.ArgList<Object> _args) {
                                            try {
                                                String pitchValue = (String)_args.getArg(0);
                                                if (FileUtils.isEmpty(pitchValue)) {
                                                    host.showMessage("Fail: No value entered");
                                                } else {
                                                    String pitchNum = FileUtils.normalizeNumber(pitchValue);
                                                    float pitchParsed = FileUtils.parseFloat(pitchNum);
                                                    // The negated form also rejects NaN, because every
                                                    // comparison with NaN is false, so a value that does
                                                    // not parse to a number gets the range error. Both
                                                    // ends are inclusive: 0 and 4 are accepted, which
                                                    // puts the slider progress at 0 to 400.
                                                    if (!(pitchParsed >= 0.0F && pitchParsed <= 4.0F)) {
                                                        host.showErrorDialog("The input range is 0 ~ 4");
                                                    } else {
                                                        // The stored pitch keeps the full float. Only the
                                                        // slider position is scaled and truncated, so the
                                                        // two can differ below the second decimal place.
                                                        activity.pitchValue = pitchParsed;
                                                        // DECIMAL32 rounds the float to 7 significant digits
                                                        // before scaling, so 0.29f (stored as 0.28999999...)
                                                        // becomes 0.2900000, times 100 gives 29; truncating
                                                        // the raw float would give 28. intValue then drops
                                                        // any remaining fraction, so 1.257 maps to 125.
                                                        BigDecimal bigVal = new BigDecimal(pitchParsed, MathContext.DECIMAL32);
                                                        BigDecimal multiplied = bigVal.multiply(new BigDecimal(100));
                                                        double progressVal = multiplied.intValue();
                                                        activity.pitchSlider.setProgress((int)progressVal);
                                                        host.showMessage("Success: set");
                                                    }
                                                }
                                                // Runs after both the empty-input and the
                                                // out-of-range paths as well, so the keyboard is
                                                // hidden whether or not the value was kept.
                                                activity.hideKeyboard(pitchDialog.inputField.getEditText());
                                            } catch (Exception _firstArgEx) {
                                                _firstArgEx.printStackTrace();
                                            }
                                        }
                                    };
                                    pitchDialog.onCancel = new FileUtils.ActionCallback() {
                                        @Override
                                        public void onAction(FileUtils.ArgList<Object> _args) {
                                            try {
                                                activity.hideKeyboard(pitchDialog.inputField.getEditText());
                                            } catch (Exception _cancelErr) {
                                                _cancelErr.printStackTrace();
                                            }
                                        }
                                    };
                                    pitchDialog.showDialog(true, "Pitch setting", "Please enter a value\nInput range: 0 ~ 4\nAllow 2 decimal places", "save", "cancel");
                                    DelayedDispatcher delay = new DelayedDispatcher();
                                    delay.consumer = new FileUtils.ActionCallback() {
                                        @Override
                                        public void onAction(FileUtils.ArgList<Object> _args) {
                                            try {
                                                EditText pitchField = pitchDialog.inputField.getEditText();
                                                setDecimalInput(pitchField);
                                                activity.showKeyboard(pitchField);
                                            } catch (Exception _kbEx) {
                                                _kbEx.printStackTrace();
                                            }
                                        }
                                    };
                                    // The field setup and keyboard request run 500 ms after
                                    // showDialog, so the dialog's input field is on screen when
                                    // the keyboard is asked for.
                                    delay.run(500L);
                                } catch (Exception _eTouchInner) {
                                    _eTouchInner.printStackTrace();
                                }
                            }
                        };
                        pitchSideDialog.negativeCallback = new FileUtils.Request();
                        pitchSideDialog.negativeCallback.touchListener = new FileUtils.TouchListener() {
                            @Override
                            public void onTouchEvent(FileUtils.ArgList<Object> _ev) {
                                try {
                                    FileUtils.ConfirmDialog speedDialog = new FileUtils.ConfirmDialog(activity);
                                    speedDialog.onConfirm = new FileUtils.ActionCallback() {
                                        @Override
                                        public void onAction(FileUtils.ArgList<Object> _args) {
                                            try {
                                                String speedValue = (String)_args.getArg(0);
                                                if (FileUtils.isEmpty(speedValue)) {
                                                    host.showMessage("Fail: No value entered");
                                                } else {
                                                    String speedNum = FileUtils.normalizeNumber(speedValue);
                                                    float speedParsed = FileUtils.parseFloat(speedNum);
                                                    // Same inclusive 0 to 4 rule as pitch, and NaN is
                                                    // rejected the same way.
                                                    if (!(speedParsed >= 0.0F && speedParsed <= 4.0F)) {
                                                        host.showErrorDialog("The input range is 0 ~ 4");
                                                    } else {
                                                        activity.speedValue = speedParsed;
                                                        // Same rounding as pitch: 0.29 becomes progress 29
                                                        // and 4 becomes 400, while speedValue keeps the
                                                        // unscaled float.
                                                        BigDecimal speedBig = new BigDecimal(speedParsed, MathContext.DECIMAL32);
                                                        BigDecimal speedMultiplied = speedBig.multiply(new BigDecimal(100));
                                                        double speedProgress = speedMultiplied.intValue();
                                                        activity.speedSlider.setProgress((int)speedProgress);
                                                        host.showMessage("Success: set");
                                                    }
                                                }
                                                activity.hideKeyboard(speedDialog.inputField.getEditText());
                                            } catch (Exception _speedArgEx) {
                                                _speedArgEx.printStackTrace();
                                            }
                                        }
                                    };
                                    speedDialog.onCancel = new FileUtils.ActionCallback() {
                                        @Override
                                        public void onAction(FileUtils.ArgList<Object> _args) {
                                            try {
                                                activity.hideKeyboard(speedDialog.inputField.getEditText());
                                            } catch (Exception _speedCancelEx) {
                                                _speedCancelEx.printStackTrace();
                                            }
                                        }
                                    };
                                    speedDialog.showDialog(true, "Voice speed setting", "Please enter a value\nInput range: 0 ~ 4\nAllow 2 decimal places", "Save", "cancel");
                                    DelayedDispatcher speedDelay = new DelayedDispatcher();
                                    speedDelay.consumer = new FileUtils.ActionCallback() {
                                        @Override
                                        public void onAction(FileUtils.ArgList<Object> _args) {
                                            try {
                                                EditText speedField = speedDialog.inputField.getEditText();
                                                setDecimalInput(speedField);
                                                activity.showKeyboard(speedField);
                                            } catch (Exception _speedKbEx) {
                                                _speedKbEx.printStackTrace();
                                            }
                                        }
                                    };
                                    // Same 500 ms delay as the pitch dialog, for the same reason.
                                    speedDelay.run(500L);
                                } catch (Exception _eTouchInnerSpeed) {
                                    _eTouchInnerSpeed.printStackTrace();
                                }
                            }
                        };
                        pitchSideDialog.showDialog(false, null, "Enter a value to set it.\nPlease select the setting value to set", "pitch", "Speed", "cancel");
                    } catch (Exception _ex) {
                        _ex.printStackTrace();
                    }
                }
            });
            backButton = background.addIcon(R.drawable.input_text, percentOf(screenWidth, 15), percentOf(screenHeight, 10));
            // Moved by 3% of the width and 10% of the height. The items below are placed from
            // backButton's x and label, so moving it shifts them too.
            backButton.setOffset(percentOf(screenWidth, 3), percentOf(screenHeight, 10));
            backButton.setScale(4.0f, currentColor);
            backButton.label = new FileUtils.StringList("Text\u2192Voice");
            backButton.applyLabelStyle();


            backButton.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> _event) {
                    try {
                        showSpeakDialog(null);
                    } catch (Exception _tvErr) {
                        _tvErr.printStackTrace();
                    }
                }
            });

            footerLayer = background.addIcon(R.drawable.save_audio, backButton.getWidth(), backButton.getHeight());
            // Reads labelView after applyLabelStyle above, so the label must be set and styled
            // first. The y comes from the label's text height plus 2% of the screen height, not
            // from backButton's own y.
            footerLayer.setPosition(backButton.getX(), backButton.labelView.getTextHeight() + percentOf(screenHeight, 2));
            footerLayer.setScale(4.0f, currentColor);
            footerLayer.label = new FileUtils.StringList("Text\u2192Voice File");
            footerLayer.applyLabelStyle();
            footerLayer.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> _event) {
                    try {
                        FileUtils.ConfirmDialog inputL = new FileUtils.ConfirmDialog(host.context);
                        inputL.onConfirm = new FileUtils.ActionCallback() {
                            @Override
                            public void onAction(FileUtils.ArgList<Object> _args) {
                                try {
                                    String filename = (String)_args.getArg(0);
                                    askFileName(filename);
                                } catch (Exception _e) {
                                    FileUtils.logError(_e.getMessage());
                                    _e.printStackTrace();
                                }
                            }
                        };
                        inputL.showDialog("Text\u2192Voice\u2192VoiceFile", "If you enter text, it is converted into a voice file and saved.\nPlease enter text to convert to a voice file", "save", "cancel");
                    } catch (Exception _eTouch) {
                        _eTouch.printStackTrace();
                    }
                }
            });

            bottomLayer = background.addIcon(R.drawable.assem_text, backButton.getWidth(), backButton.getHeight());
            // Same order rule: footerLayer's label must be styled before its text height is read
            // here.
            bottomLayer.setPosition(footerLayer.getX(), footerLayer.labelView.getTextHeight() + percentOf(screenHeight, 2));
            bottomLayer.setScale(4.0f, currentColor);
            bottomLayer.label = new FileUtils.StringList("Text Assem");
            bottomLayer.applyLabelStyle();
            bottomLayer.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> _event) {
                    try {
                        // Nothing happens on the tap unless ensureOnline returns true.
                        if (ensureOnline()) {
                            // Only one text assem dialog is kept. A repeated tap releases the
                            // previous one before a new one is made.
                            if (assemDialog != null) {
                                assemDialog.release();
                            }
                            assemDialog = new OptionDialog(activity);
                            TextView _tv = viewFactory.createTextView("Creating text assem menu. Please wait...\n\nThis message disappears automatically when it is not needed.\n");
                            View[] _tvArr = new View[]{_tv};
                            assemDialog.showCallback = new FileUtils.Request();
                            assemDialog.showCallback.touchListener = new FileUtils.TouchListener() {
                                @Override
                                public void onTouchEvent(FileUtils.ArgList<Object> _ev) {
                                    try {
                                        // showCallback fires once the dialog is on screen. The
                                        // extra second keeps the waiting message visible before
                                        // the ad or layout work starts.
                                        DelayedDispatcher _del = new DelayedDispatcher();
                                        _del.consumer = new FileUtils.ActionCallback() {
                                            @Override
                                            public void onAction(FileUtils.ArgList<Object> _args) {
                                                try {
                                                    if (activity.introScreen == null) {
                                                        if (activity.firstRunPending) {
                                                            // Passes !firstRunPending, which is always false
                                                            // inside this branch.
                                                            activity.introScreen = new AdManager(activity, activity.rootLayout, !activity.firstRunPending);
                                                            // Nothing here calls buildLayout on this path. The
                                                            // layout is built at the firstRunPending branch
                                                            // below, either directly or through the fallback
                                                            // callback.
                                                            activity.introScreen.loadInterstitial();
                                                            activity.introScreen.loadBanner(0.0f);
                                                        } else {
                                                            if (assemDialog != null) {
                                                                assemDialog.release();
                                                                assemDialog = null;
                                                            }
                                                            buildLayout();
                                                        }
                                                    }
                                                    if (activity.introScreen != null) {
                                                        if (activity.introScreen.fallbackCallback != null) {
                                                            activity.introScreen.fallbackCallback.release();
                                                        }
                                                        // Any earlier fallback is released and replaced, so
                                                        // only the callback from the latest tap can rebuild
                                                        // the layout.
                                                        activity.introScreen.fallbackCallback = new FileUtils.Request();
                                                        activity.introScreen.fallbackCallback.touchListener = new FileUtils.TouchListener() {
                                                            @Override
                                                            public void onTouchEvent(FileUtils.ArgList<Object> _ev4) {
                                                                try {
                                                                    // The dialog may already have been released and set
                                                                    // to null by another path, so it is checked again
                                                                    // before release.
                                                                    if (assemDialog != null) {
                                                                        assemDialog.release();
                                                                        assemDialog = null;
                                                                    }
                                                                    buildLayout();
                                                                } catch (Exception _e5) {
                                                                    _e5.printStackTrace();
                                                                }
                                                            }
                                                        };
                                                        // On first run the layout is built only when the
                                                        // fallback fires after the interstitial. Otherwise
                                                        // the dialog is closed and the layout is built right
                                                        // away.
                                                        if (activity.firstRunPending) {
                                                            activity.introScreen.showInterstitial();
                                                        } else {
                                                            if (assemDialog != null) {
                                                                assemDialog.release();
                                                                assemDialog = null;
                                                            }
                                                            buildLayout();
                                                        }
                                                    } else {
                                                        if (assemDialog != null) {
                                                            assemDialog.release();
                                                            assemDialog = null;
                                                        }
                                                        buildLayout();
                                                    }
                                                } catch (Exception _e) {
                                                    _e.printStackTrace();
                                                }
                                            }
                                        };
                                        _del.run(1000L);
                                    } catch (Exception _eTouchInner) {
                                        _eTouchInner.printStackTrace();
                                    }
                                }
                            };
                            assemDialog.showDialog(false, 0, "AD after a while", null, null, null, _tvArr);
                        }
                    } catch (Exception _tErr) {
                        _tErr.printStackTrace();
                    }
                }
            });
            downButton = background.addIcon(R.drawable.worldmap, percentOf(screenWidth, 15), bottomLayer.getHeight());
            // Placed to the left of bottomLayer with a 10%-of-width gap and aligned to its y, so
            // bottomLayer must already be positioned.
            downButton.setPosition(bottomLayer.getX() - downButton.getWidth() - percentOf(screenWidth, 10), bottomLayer.getY());
            downButton.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> _event) {
                    showLanguageDialog();
                }
            });
            pageButton = background.addIcon(R.drawable.btn_update, downButton.getWidth(), percentOf(screenHeight, 7));
            downButton.attachOverlay(pageButton);
            // Raised by 2% of the screen height relative to downButton, to which it is attached
            // just above.
            pageButton.setOffset(0, -(percentOf(screenHeight, 2)));
            pageButton.setScale(2.5f, currentColor);
            pageButton.label = new FileUtils.StringList("update note");
            // Reduces the top padding by twice the icon scale, and the cast truncates. If
            // getIconScale returns 2.5, the padding shrinks by 5.
            pageButton.topPadding = (int) (pageButton.topPadding - pageButton.getIconScale() * 2.0F);
            pageButton.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> _ev) {
                    try {
                        // activeDialog is shared by the update note and the wallpaper dialogs.
                        // Each one releases the current dialog before replacing it, so at most one
                        // of them is held.
                        if (activeDialog != null) {
                            activeDialog.release();
                            activeDialog = null;
                        }
                        activeDialog = new OptionDialog(activity);
                        Button updateAlert = viewFactory.createButton("App Wallpaper");
                        updateAlert.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View _v2) {
                                try {
                                    // Opening the wallpaper choice releases the update note dialog
                                    // that contains this button.
                                    if (activeDialog != null) {
                                        activeDialog.release();
                                        activeDialog = null;
                                    }
                                    activeDialog = new OptionDialog(activity);
                                    // Always two slots. In dark mode only slot 0 is filled, so
                                    // showDialog receives a null in slot 1.
                                    View[] _bViews = new View[2];
                                    Button _b;
                                    // Dark mode offers the newest wallpaper through
                                    // changeBackground(false). Otherwise it offers the initial
                                    // wallpaper through changeBackground(true) plus the speaker
                                    // search.
                                    if (darkMode) {
                                        _b = viewFactory.createButton("Replace with the latest wallpaper");
                                        _b.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View _v5) {
                                                try {
                                                    if (activeDialog != null) {
                                                        activeDialog.release();
                                                        activeDialog = null;
                                                    }
                                                    changeBackground(false);
                                                } catch (Exception _e6) {
                                                    _e6.printStackTrace();
                                                }
                                            }
                                        });
                                        _bViews[0] = _b;
                                    } else {
                                        _b = viewFactory.createButton("Change to initial wallpaper");
                                        _b.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View _v3) {
                                                try {
                                                    if (activeDialog != null) {
                                                        activeDialog.release();
                                                        activeDialog = null;
                                                    }
                                                    changeBackground(true);
                                                } catch (Exception _e4) {
                                                    _e4.printStackTrace();
                                                }
                                            }
                                        });
                                        _bViews[0] = _b;

                                        Button _b2 = viewFactory.createButton("Find speaker");
                                        _b2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View _v4) {
                                                try {
                                                    if (activeDialog != null) {
                                                        activeDialog.release();
                                                        activeDialog = null;
                                                    }
                                                    // A non-null cancelButton is taken to mean the
                                                    // speaker is already shown, so a second sprite is
                                                    // not added.
                                                    if (cancelButton != null) {
                                                        host.showMessage("Failure: there is speaker already");
                                                    } else {
                                                        addSpeakerSprite();
                                                        // Writes 0 at offset 0 of spk.dat. Only a stored 1
                                                        // hides the sprite at start, so the speaker will be
                                                        // shown on later starts too.
                                                        FileUtils.writeFlag((byte) 0x00, host.externalDirPath, "spk.dat", 0);
                                                        host.showMessage("Success: I found a speaker and displayed it!");
                                                    }
                                                } catch (Exception _e4) {
                                                    _e4.printStackTrace();
                                                }
                                            }
                                        });
                                        _bViews[1] = _b2;
                                    }
                                    activeDialog.showDialog(false, 0, null, "close", null, null, _bViews);
                                } catch (Exception _e2) {
                                    _e2.printStackTrace();
                                }
                            }
                        });
                        TextView ver = viewFactory.createTextView(getVersionHistory());
                        ver.setShadowLayer(2F, 1F, 1F, Color.BLACK);
                        View[] _mView = new View[]{updateAlert, ver};
                        activeDialog.showDialog(false, 0, "Update Note", "close", null, null, _mView);
                    } catch (Exception _v) {
                        _v.printStackTrace();
                    }
                }
            });
            frameLayer = background.addIcon(R.drawable.counselor, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
            // The x is pinned to 1% of the width. The y is taken from footerLayer's y plus 5% of
            // the height, so footerLayer must be positioned first.
            frameLayer.setPosition(percentOf(screenWidth, 1), footerLayer.getY() + percentOf(screenHeight, 5));
            frameLayer.setScale(3.0f, currentColor);
            frameLayer.label = new FileUtils.StringList("Questions");
            frameLayer.applyQuestionStyle();
            frameLayer.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> _event) {
                    try {
                        // Until helpUrl is set, a tap starts loadCssFromCloud instead of opening
                        // the help dialog.
                        if (helpUrl == null) {
                            loadCssFromCloud();
                        } else {
                            showHelpDialog();
                        }
                    } catch (Exception _e) {
                        _e.printStackTrace();
                    }
                }
            });

            // Built after every icon above has been added, because it takes drawables and
            // buttonList as they are at this point.
            listener = new PageManager(activity, drawables, buttonList);
            // Only the file's existence is checked, not its content. Once it is written, later
            // starts are never treated as first run.
            boolean firstRun = !FileUtils.fileExists(host.externalDirPath + "firstrun.dat");
            if (firstRun) {
                listener.newIconShown = true;

                // Written after newIconShown is set, so the new-icon state is raised on exactly
                // the start that creates the file.
                FileUtils.writeFlag((byte) 0x01, host.externalDirPath, "firstrun.dat", 0x00);
            }

            loadAddMoreApps(false);

            // Both reorders run last, after the extra apps entry has been loaded, so they see the
            // full set of icons.
            reorderPrimary();
            reorderSecondary();
        } catch (Exception _e) {
            _e.printStackTrace();
        }
    }

}
