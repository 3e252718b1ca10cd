package com.jalbevex.texttospeecheng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Locale;
import com.google.firebase.storage.StorageReference;

/**
 * Full-screen surface that registers itself as its own SurfaceHolder callback and keeps the screen
 * size in the shared AppHelper.
 */
public class TtsSettingsView extends SurfaceView implements  SurfaceHolder.Callback {

    /**
     * caption is the label shown in the order list. image supplies the row thumbnail.
     */
    class WallpaperItem {
        String caption;
        Bitmap image;
    }

    Bitmap transparentFrame;
    Bitmap boardBitmap;


    ReadAlongTextManager readAlongBubble;
    OptionDialog optionDialog;
    OptionDialog activeDialog;
    OptionDialog menuDialog;

    /**
     * Both must be set before either popup method runs, since every popup size and position is
     * derived from them.
     */
    public int screenWidth;
    public int screenHeight;

    public int assemListWidth;


    public int landscapeWidth;
    public int landscapeHeight;
    ScrollView scrollView;
    RelativeLayout container;


    FileUtils.Cursor2 cursor;
    FileUtils.Cursor2 touchCursor;
    ViewFactory viewFactory;

    FileUtils.ArgList<ButtonLayer.IconButton> drawables;
    FileUtils.ArgList<ButtonLayer.IconButton> buttonList;
    ImagePicker galleryPicker;
    FileUtils.Balloon colorPicker;
    FileUtils.Marker colorMarker;


    boolean savingWavs;
    public RenderThread renderThread;
    private SurfaceHolder holder;



    /**
     * Render-loop flag: set by startRendering, cleared by stopRendering and requestStop; the loop
     * ends when it is false.
     */
    boolean renderRunning = true;
    boolean slidePlaying;
    boolean isReady;
    boolean transparentWallpaper;
    boolean isLoaded;

    boolean sayToPlaylist;
    boolean isPending;
    boolean isFinished;
    public int selectedColor;
    public int currentColor;
    boolean oldWallpaper=false;


    SequentialAudioPlayer audioController;
    MediaPlayer mediaPlayer;
    ButtonLayer.IconButton subtitleBoard;
    ButtonLayer.IconButton questionsButton;
    ButtonLayer.IconButton textAssemButton;
    ButtonLayer.IconButton voiceFileButton;
    ButtonLayer.IconButton textToVoiceButton;
    ButtonLayer.IconButton slidePanel;
    ButtonLayer.IconButton speakerSprite;
    ButtonLayer.IconButton languageButton;
    ButtonLayer.IconButton assemBoard;
    ButtonLayer.IconButton background;
    ButtonLayer.IconButton scrollBar;
    ButtonLayer.IconButton updateNoteButton;
    ButtonLayer.IconButton delayButton;
    ButtonLayer.IconButton playStopButton;
    ButtonLayer.IconButton accessButton;
    ButtonLayer.IconButton menuButton;
    ButtonLayer.IconButton textFileButton;


    int[] wallpaperStartItems;
    String[] audioPaths;
    WallpaperItem[] items;

    public int imageIndex;

    TextView infoView;




    /**
     * May be null; it is then treated as an empty list.
     */
    FileUtils.StringList historyList;
    LengthPrefixedBuffer historyStore;

    FileUtils.ExplorerListView assemTextList;
    FileUtils.ExplorerListView wallpaperOrderPopup;
    /**
     * Background music list popup. It is set back to null whenever it is released.
     */
    FileUtils.ExplorerListView musicListPopup;

    /**
     * The current playlist popup, or null.
     */
    FileUtils.ExplorerListView playlistPopup;
    /**
     * Released and cleared whenever the saved-WAV popup is shown, so the two are not left open
     * together.
     */
    FileUtils.ExplorerListView textFilePopup;

    /**
     * Language list popup. After release the field still holds the released view until the next
     * popup replaces it.
     */
    FileUtils.ExplorerListView languagePopup;
    /**
     * Current saved-WAV popup, or null when none is shown; refreshVoiceFiles releases it before
     * building a replacement.
     */
    FileUtils.ExplorerListView wavFilePopup;
    /**
     * Subtitle board list popup. It is set back to null whenever it is released.
     */
    FileUtils.ExplorerListView boardListPopup;


    String pendingSaveName;
    String textBeforeCorrection;
    String assemFileName;
    public int currentIndex;
    public int itemCount;
    String frameSaveName;
    String wavListFolder;
    String selectedText;

    AppHelper host;
    FileUtils.StringList playItems;
    public int historyPosition;
    public int pageNumber;
    float musicVolume=-1;
    TextStore activity;
    private final String listMenuTitle = "* List Menu";

    Typeface typeface;

    OptionDialog assemDialog;
    PageManager pageManager;
    String supportPhone;
    OptionDialog dialog;
    OptionDialog alertDialog;
    OptionDialog secondaryDialog;
    boolean widescreenSave;
    FileUtils.DelayTime delayTime;
    boolean playing;
    String slideFilePath;
    public int slideLineCount;
    public int pageInterval;

    /**
     * Any failure while creating the thread is only printed, so renderThread keeps its previous
     * value, which is null on a first call.
     */
    public void createRenderThread(){
        try{
            renderThread = new RenderThread(holder);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The whole setup sits in one try block, so an exception leaves every field after the failing
     * step unset instead of stopping creation of the view.
     */
    public TtsSettingsView(Context context, TextStore activity) {
        super(context);
        try {
                holder = getHolder();
                if (holder != null)
                   holder.addCallback(this);

                host = AppHelper.getInstance();
                host.resources = context.getResources();


            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            // Copied into the shared AppHelper instance so other components read the same
            // dimensions this view measured.
            host.screenWidth = screenWidth;
            host.screenHeight = screenHeight;
            host.soundEnabled= true;
            host.debugEnabled = false;
            
            this.activity = activity;
            cursor = new FileUtils.Cursor2();
            touchCursor = new FileUtils.Cursor2();

            audioController = SequentialAudioPlayer.getInstance();
            drawables = new FileUtils.ArgList<>();
            buttonList = new FileUtils.ArgList<>();
            viewFactory = new ViewFactory(this.activity);

            selectedColor = Color.WHITE;
            assemListWidth = percentOf(screenWidth, 50);

            recoverSettings();


            // A missing or invalid history.dat falls back to an empty list, so historyList is set
            // on both paths.
            historyStore = new LengthPrefixedBuffer(host.externalDirPath, "history.dat");
            if (historyStore.isValid()) {
                historyList = historyStore.getAllStrings();
            } else {
                historyList = new FileUtils.StringList();
            }
            // a stored value of 1 in walp.dat selects the old background
            if (FileUtils.fileExists(host.externalDirPath + "walp.dat") && FileUtils.readInt(host.externalDirPath + "walp.dat", 0) == 1) {
                oldWallpaper = true;
            }
            // oldWallpaper is only ever switched on here, never off, so a true value set earlier in
            // the constructor is kept.
            if(oldWallpaper){
                currentColor= Color.BLACK;
            }else{
                currentColor= Color.WHITE;
            }

            // Both images are scaled to the full screen size, and the same flag that picked the
            // text colour picks the background.
            if (oldWallpaper)
                background = new ButtonLayer.IconButton(R.drawable.bg_old, screenWidth, screenHeight);
            else
                background = new ButtonLayer.IconButton(R.drawable.bg, screenWidth, screenHeight);
            background.spacing = 10;


            // The lists are bound before the background is added to drawables, so they are in
            // place when it is first used.
            background.bindLists(drawables, buttonList);
            background.setPosition(0, 0);


            background.setStyle(4.0f, Color.BLACK);
            background.label = new FileUtils.StringList("Text to Speech(TTS) ver1.38");
            // Offset 5% of the width from the left and 13% of the height from the top.
            background.offsetX = percentOf(screenWidth, 5);
            background.offsetY = percentOf(screenHeight, 13);

            drawables.add(background);


            scrollBar = new ButtonLayer.IconButton(0, 0, 0);
            background.addChild(scrollBar);
            scrollBar.margin = 5;
            scrollBar.spacing = 5;

           // Runs last, so the background and its scrollBar child already exist.
           buildMenuIcons();



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds the menu icons with their dialogs (access, pitch and speed, text to voice, voice file,
    // text assem, language, update note, questions), then runs the first-start steps.
    public void buildMenuIcons() {
        // An exception anywhere stops the remaining steps. Icons added before it stay, while later
        // icons, the first-run flag and the reorders are skipped.
        try {
            // spk.dat holding 1 means the speaker sprite stays hidden
            if (!oldWallpaper && !(FileUtils.fileExists(host.externalDirPath + "spk.dat") &&
                    FileUtils.readInt(host.externalDirPath + "spk.dat", 0) == 1)) {
                addSpeakerSprite();
            }

            accessButton = background.addButton(R.drawable.btn_access, percentOf(screenWidth, 21), percentOf(screenHeight, 12));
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
                        Button settingsButton = new Button(activity);
                        settingsButton.setText("phone's own accessibility menu");
                        settingsButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View _view) {
                                try {
                                    activity.openAccessibilitySettings();
                                } catch (Exception _eTouch) {
                                    _eTouch.printStackTrace();
                                }
                            }
                        });
                        accessDialog.showDialog(false, 0, null, "close", null, null, new View[]{accessMsg, settingsButton});
                    } catch (Exception _touchEx) {
                        _touchEx.printStackTrace();
                    }
                }
            });
            ButtonLayer.IconButton pitchIcon = background.addButton(R.drawable.write_notepad, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
            accessButton.attachLeft(pitchIcon);
            pitchIcon.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> _e) {
                    try {
                        OptionDialog pitchSpeedDialog = new OptionDialog(activity);
                        // The positive button, labelled "pitch" in the call to showDialog below,
                        // opens the pitch input. The negative button, labelled "Speed", opens the
                        // speed input.
                        pitchSpeedDialog.positiveCallback = new FileUtils.Request();
                        pitchSpeedDialog.positiveCallback.listener = new FileUtils.TouchListener() {
                            @Override
                            public void onTouchEvent(FileUtils.ArgList<Object> _ev) {
                                try {
                                    FileUtils.ConfirmDialog pitchDialog = new FileUtils.ConfirmDialog(activity);
                                    pitchDialog.onConfirm = new FileUtils.ActionCallback() {
                                        @Override
                                        public void onComplete(FileUtils.ArgList<Object> _args) {
                                            try {
                                                String pitchValue = (String)_args.get(0);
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
                                                activity.hideKeyboard(pitchDialog.input.getEditText());
                                            } catch (Exception _firstArgEx) {
                                                _firstArgEx.printStackTrace();
                                            }
                                        }
                                    };
                                    pitchDialog.onCancel = new FileUtils.ActionCallback() {
                                        @Override
                                        public void onComplete(FileUtils.ArgList<Object> _args) {
                                            try {
                                                activity.hideKeyboard(pitchDialog.input.getEditText());
                                            } catch (Exception _cancelErr) {
                                                _cancelErr.printStackTrace();
                                            }
                                        }
                                    };
                                    pitchDialog.showDialog(true, "Pitch setting", "Please enter a value\nInput range: 0 ~ 4\nAllow 2 decimal places", "save", "cancel");
                                    DelayedDispatcher delay = new DelayedDispatcher();
                                    delay.consumer = new FileUtils.ActionCallback() {
                                        @Override
                                        public void onComplete(FileUtils.ArgList<Object> _args) {
                                            try {
                                                EditText pitchField = pitchDialog.input.getEditText();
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
                        pitchSpeedDialog.negativeCallback = new FileUtils.Request();
                        pitchSpeedDialog.negativeCallback.listener = new FileUtils.TouchListener() {
                            @Override
                            public void onTouchEvent(FileUtils.ArgList<Object> _ev) {
                                try {
                                    FileUtils.ConfirmDialog speedDialog = new FileUtils.ConfirmDialog(activity);
                                    speedDialog.onConfirm = new FileUtils.ActionCallback() {
                                        @Override
                                        public void onComplete(FileUtils.ArgList<Object> _args) {
                                            try {
                                                String speedValue = (String)_args.get(0);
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
                                                activity.hideKeyboard(speedDialog.input.getEditText());
                                            } catch (Exception _speedArgEx) {
                                                _speedArgEx.printStackTrace();
                                            }
                                        }
                                    };
                                    speedDialog.onCancel = new FileUtils.ActionCallback() {
                                        @Override
                                        public void onComplete(FileUtils.ArgList<Object> _args) {
                                            try {
                                                activity.hideKeyboard(speedDialog.input.getEditText());
                                            } catch (Exception _speedCancelEx) {
                                                _speedCancelEx.printStackTrace();
                                            }
                                        }
                                    };
                                    speedDialog.showDialog(true, "Voice speed setting", "Please enter a value\nInput range: 0 ~ 4\nAllow 2 decimal places", "Save", "cancel");
                                    DelayedDispatcher speedDelay = new DelayedDispatcher();
                                    speedDelay.consumer = new FileUtils.ActionCallback() {
                                        @Override
                                        public void onComplete(FileUtils.ArgList<Object> _args) {
                                            try {
                                                EditText speedField = speedDialog.input.getEditText();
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
                        pitchSpeedDialog.showDialog(false, null, "Enter a value to set it.\nPlease select the setting value to set", "pitch", "Speed", "cancel");
                    } catch (Exception _ex) {
                        _ex.printStackTrace();
                    }
                }
            });
            textToVoiceButton = background.addButton(R.drawable.input_text, percentOf(screenWidth, 15), percentOf(screenHeight, 10));
            // Moved by 3% of the width and 10% of the height. The items below are placed from
            // textToVoiceButton's x and label, so moving it shifts them too.
            textToVoiceButton.setOffset(percentOf(screenWidth, 3), percentOf(screenHeight, 10));
            textToVoiceButton.setStyle(4.0f, currentColor);
            textToVoiceButton.label = new FileUtils.StringList("Text\u2192Voice");
            textToVoiceButton.placeLabelBelow();


            textToVoiceButton.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> _event) {
                    try {
                        showSpeakDialog(null);
                    } catch (Exception _tvErr) {
                        _tvErr.printStackTrace();
                    }
                }
            });

            voiceFileButton = background.addButton(R.drawable.save_audio, textToVoiceButton.getWidth(), textToVoiceButton.getHeight());
            // Reads labelView after placeLabelBelow above, so the label must be set and styled
            // first. The y comes from the label's text height plus 2% of the screen height, not
            // from textToVoiceButton's own y.
            voiceFileButton.setPosition(textToVoiceButton.getX(), textToVoiceButton.labelView.getTextBottom() + percentOf(screenHeight, 2));
            voiceFileButton.setStyle(4.0f, currentColor);
            voiceFileButton.label = new FileUtils.StringList("Text\u2192Voice File");
            voiceFileButton.placeLabelBelow();
            voiceFileButton.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> _event) {
                    try {
                        FileUtils.ConfirmDialog voiceFileDialog = new FileUtils.ConfirmDialog(host.context);
                        voiceFileDialog.onConfirm = new FileUtils.ActionCallback() {
                            @Override
                            public void onComplete(FileUtils.ArgList<Object> _args) {
                                try {
                                    String filename = (String)_args.get(0);
                                    askFileName(filename);
                                } catch (Exception _e) {
                                    FileUtils.logError(_e.getMessage());
                                    _e.printStackTrace();
                                }
                            }
                        };
                        voiceFileDialog.showDialog("Text\u2192Voice\u2192VoiceFile", "If you enter text, it is converted into a voice file and saved.\nPlease enter text to convert to a voice file", "save", "cancel");
                    } catch (Exception _eTouch) {
                        _eTouch.printStackTrace();
                    }
                }
            });

            textAssemButton = background.addButton(R.drawable.assem_text, textToVoiceButton.getWidth(), textToVoiceButton.getHeight());
            // Same order rule: voiceFileButton's label must be styled before its text height is read
            // here.
            textAssemButton.setPosition(voiceFileButton.getX(), voiceFileButton.labelView.getTextBottom() + percentOf(screenHeight, 2));
            textAssemButton.setStyle(4.0f, currentColor);
            textAssemButton.label = new FileUtils.StringList("Text Assem");
            textAssemButton.placeLabelBelow();
            textAssemButton.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> _event) {
                    try {
                        // Nothing happens on the tap unless checkInternetConnection returns true.
                        if (checkInternetConnection()) {
                            // Only one text assem dialog is kept. A repeated tap releases the
                            // previous one before a new one is made.
                            if (assemDialog != null) {
                                assemDialog.release();
                            }
                            assemDialog = new OptionDialog(activity);
                            TextView _tv = viewFactory.createTextView("Creating text assem menu. Please wait...\n\nThis message disappears automatically when it is not needed.\n");
                            View[] _tvArr = new View[]{_tv};
                            assemDialog.showCallback = new FileUtils.Request();
                            assemDialog.showCallback.listener = new FileUtils.TouchListener() {
                                @Override
                                public void onTouchEvent(FileUtils.ArgList<Object> _ev) {
                                    try {
                                        // showCallback fires once the dialog is on screen. The
                                        // extra second keeps the waiting message visible before
                                        // the ad or layout work starts.
                                        DelayedDispatcher _del = new DelayedDispatcher();
                                        _del.consumer = new FileUtils.ActionCallback() {
                                            @Override
                                            public void onComplete(FileUtils.ArgList<Object> _args) {
                                                try {
                                                    if (activity.adManager == null) {
                                                        if (activity.firstRunPending) {
                                                            // Passes !firstRunPending, which is always false
                                                            // inside this branch.
                                                            activity.adManager = new AdManager(activity, activity.rootLayout, !activity.firstRunPending);
                                                            // Nothing here calls buildAssemBoard on this path. The
                                                            // board is built at the firstRunPending branch
                                                            // below, either directly or through the fallback
                                                            // callback.
                                                            activity.adManager.loadInterstitial();
                                                            activity.adManager.loadBanner(0.0f);
                                                        } else {
                                                            if (assemDialog != null) {
                                                                assemDialog.release();
                                                                assemDialog = null;
                                                            }
                                                            buildAssemBoard();
                                                        }
                                                    }
                                                    if (activity.adManager != null) {
                                                        if (activity.adManager.fallbackCallback != null) {
                                                            activity.adManager.fallbackCallback.release();
                                                        }
                                                        // Any earlier fallback is released and replaced, so
                                                        // only the callback from the latest tap can rebuild
                                                        // the layout.
                                                        activity.adManager.fallbackCallback = new FileUtils.Request();
                                                        activity.adManager.fallbackCallback.listener = new FileUtils.TouchListener() {
                                                            @Override
                                                            public void onTouchEvent(FileUtils.ArgList<Object> _ev4) {
                                                                try {
                                                                    // It rebuilds the board once, for the tap that set it.
                                                                    activity.adManager.fallbackCallback = null;
                                                                    // The dialog may already have been released and set
                                                                    // to null by another path, so it is checked again
                                                                    // before release.
                                                                    if (assemDialog != null) {
                                                                        assemDialog.release();
                                                                        assemDialog = null;
                                                                    }
                                                                    buildAssemBoard();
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
                                                            activity.adManager.showInterstitial();
                                                        } else {
                                                            if (assemDialog != null) {
                                                                assemDialog.release();
                                                                assemDialog = null;
                                                            }
                                                            buildAssemBoard();
                                                        }
                                                    } else {
                                                        if (assemDialog != null) {
                                                            assemDialog.release();
                                                            assemDialog = null;
                                                        }
                                                        buildAssemBoard();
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
            languageButton = background.addButton(R.drawable.worldmap, percentOf(screenWidth, 15), textAssemButton.getHeight());
            // Placed to the left of textAssemButton with a 10%-of-width gap and aligned to its y, so
            // textAssemButton must already be positioned.
            languageButton.setPosition(textAssemButton.getX() - languageButton.getWidth() - percentOf(screenWidth, 10), textAssemButton.getY());
            languageButton.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> _event) {
                    showLanguageDialog();
                }
            });
            updateNoteButton = background.addButton(R.drawable.btn_update, languageButton.getWidth(), percentOf(screenHeight, 7));
            languageButton.attachAbove(updateNoteButton);
            // Raised by 2% of the screen height relative to languageButton, to which it is attached
            // just above.
            updateNoteButton.setOffset(0, -(percentOf(screenHeight, 2)));
            updateNoteButton.setStyle(2.5f, currentColor);
            updateNoteButton.label = new FileUtils.StringList("update note");
            // Reduces the top padding by twice the icon scale, and the cast truncates. If
            // getIconScale returns 2.5, the padding shrinks by 5.
            updateNoteButton.offsetY = (int) (updateNoteButton.offsetY - updateNoteButton.getFontSize() * 2.0F);
            updateNoteButton.setTouchListener(new FileUtils.TouchListener() {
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
                        Button wallpaperButton = viewFactory.createButton("App Wallpaper");
                        wallpaperButton.setOnClickListener(new View.OnClickListener() {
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
                                    // Always two slots. With the old wallpaper only slot 0 is filled, so
                                    // showDialog receives a null in slot 1.
                                    View[] _bViews = new View[2];
                                    Button _b;
                                    // With the old wallpaper it offers the newest one through
                                    // changeBackground(false). Otherwise it offers the initial
                                    // wallpaper through changeBackground(true) plus the speaker
                                    // search.
                                    if (oldWallpaper) {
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
                                                    // A non-null speakerSprite is taken to mean the
                                                    // speaker is already shown, so a second sprite is
                                                    // not added.
                                                    if (speakerSprite != null) {
                                                        host.showMessage("Failure: there is speaker already");
                                                    } else {
                                                        addSpeakerSprite();
                                                        // Writes 0 at offset 0 of spk.dat. Only a stored 1
                                                        // hides the sprite at start, so the speaker will be
                                                        // shown on later starts too.
                                                        FileUtils.writeByte((byte) 0x00, host.externalDirPath, "spk.dat", 0);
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
                        View[] _mView = new View[]{wallpaperButton, ver};
                        activeDialog.showDialog(false, 0, "Update Note", "close", null, null, _mView);
                    } catch (Exception _ex) {
                        _ex.printStackTrace();
                    }
                }
            });
            questionsButton = background.addButton(R.drawable.counselor, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
            // The x is pinned to 1% of the width. The y is taken from voiceFileButton's y plus 5% of
            // the height, so voiceFileButton must be positioned first.
            questionsButton.setPosition(percentOf(screenWidth, 1), voiceFileButton.getY() + percentOf(screenHeight, 5));
            questionsButton.setStyle(3.0f, currentColor);
            questionsButton.label = new FileUtils.StringList("Questions");
            questionsButton.placeLabelRight();
            questionsButton.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> _event) {
                    try {
                        // Until supportPhone is set, a tap starts loadSupportPhone instead of opening
                        // the help dialog.
                        if (supportPhone == null) {
                            loadSupportPhone();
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
            pageManager = new PageManager(activity, drawables, buttonList);
            // Only the file's existence is checked, not its content. Once it is written, later
            // starts are never treated as first run.
            boolean firstRun = !FileUtils.fileExists(host.externalDirPath + "firstrun.dat");
            if (firstRun) {
                pageManager.newIconShown = true;

                // Written after newIconShown is set, so the new-icon state is raised on exactly
                // the start that creates the file.
                FileUtils.writeByte((byte) 0x01, host.externalDirPath, "firstrun.dat", 0x00);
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

	OptionDialog replaceDialog(OptionDialog dlg)
	{
		try
		{
			// A failed release is only logged; a new dialog is returned either way.
			if (dlg != null) dlg.release();
		}catch(Exception ex) { ex.printStackTrace(); }
		
		return new OptionDialog(activity);
	}

	boolean isEmpty(String[] arr)
	{
		if (arr == null) return true;
		try
		{
			if (arr.length < 1) return true;
			else return false;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}

	boolean isEmpty(int[] arr)
	{
		if (arr == null) return true;
		try
		{
			if (arr.length < 1) return true;
			else return false;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}

	boolean isNotEmpty(int[] arr)
	{
		return !isEmpty(arr);
	}

	boolean isNotEmpty(String[] arr)
	{
		return !isEmpty(arr);
	}

	/*
	상위 폴더 경로를 돌려줌(마지막 '/' 포함)
	*/
	String parentPath(String path)
	{
		try
		{
			if (FileUtils.isNotEmpty(path))
			{
				int count = path.length();
				int n = -1;
				
				if (count > 0) 
				{
					count--; //경로 마지막 글자
					
					// A trailing '/' is skipped so the last folder itself is dropped: "/a/b/c/"
					// and "/a/b/c" both give "/a/b/".
					if (path.charAt(count) == '/') count--;//이전 글자
					
					for(int i=count; i>=0; i--)
					{
						if (path.charAt(i) == '/')
						{
							n = i;
							break;
						}
					}
					
					if (n >= 0)
					{
						StringBuilder sb = new StringBuilder();
						for(int i=0; i<=n; i++) sb.append(path.charAt(i));
						return sb.toString();
					}
				}
			}
		}
		catch(Exception ex) { ex.printStackTrace(); } 
		
		// Also reached for null or empty input and on any failure, so callers must check before
		// appending a file name.
		return null;//파일명만 가지고 있는 경우
	}

	/*
	내부 설정 파일을 복구함(파일명: history.dat, locale.dat, pitch.dat, speed.dat, spk.dat, walp.dat)
	하나 이상의 파일이 복사된 경우 recovered.dat 파일을 생성함
	*/
	void recoverSettings()
	{
		try
		{
			if (!FileUtils.fileExists(host.externalDirPath + "recovered.dat"))
			{
				String oldPath = parentPath(host.externalDirPath);
				boolean restored = false;
				
				if (FileUtils.isNotEmpty(oldPath))
				{
					// restored starts false, so the first file only sets it; each later line keeps it
					// true once any copy has succeeded.
					restored = FileUtils.fileExists(oldPath + "history.dat")? FileUtils.isSuccess(FileUtils.copyFile(oldPath + "history.dat", host.externalDirPath, "history.dat")) : false;
					// The copy call sits left of "|| restored" so it still runs once restored is true; putting restored
					// first would short-circuit and skip every file after the first successful
					// copy.
					restored = FileUtils.fileExists(oldPath + "locale.dat")? FileUtils.isSuccess(FileUtils.copyFile(oldPath + "locale.dat", host.externalDirPath, "locale.dat")) || restored : restored;
					restored = FileUtils.fileExists(oldPath + "pitch.dat")? FileUtils.isSuccess(FileUtils.copyFile(oldPath + "pitch.dat", host.externalDirPath, "pitch.dat")) || restored : restored;
					restored = FileUtils.fileExists(oldPath + "speed.dat")? FileUtils.isSuccess(FileUtils.copyFile(oldPath + "speed.dat", host.externalDirPath, "speed.dat")) || restored : restored;
					restored = FileUtils.fileExists(oldPath + "spk.dat")? FileUtils.isSuccess(FileUtils.copyFile(oldPath + "spk.dat", host.externalDirPath, "spk.dat")) || restored : restored;
					restored = FileUtils.fileExists(oldPath + "walp.dat")? FileUtils.isSuccess(FileUtils.copyFile(oldPath + "walp.dat", host.externalDirPath, "walp.dat")) || restored : restored;
					
					if (restored) 
					{
						//복구 파일 저장
						FileUtils.writeByte((byte)1, host.externalDirPath, "recovered.dat", 0);
					}
				}
			}
		}
		catch(Exception ex) { ex.printStackTrace(); }
	}

	private String lastPathSegment(String name)
	{
		int n = name.lastIndexOf('/');
		// "x/y/z.txl" gives "z.txl"; a name ending in '/' gives an empty string.
		return (n >= 0) ? name.substring(n + 1) : name;
	}

	/**
	 * Returns null for a null stream or any read failure, never a partial array.
	 */
	byte[] readAllBytes(InputStream in)
	{
		if (in != null)
		{
			try
			{
				ByteArrayOutputStream baout = new ByteArrayOutputStream();
				int n = 0;
				byte[] buf = new byte[1024];
				
				// Reads in 1 KB chunks until read returns -1; the stream is left open for the
				// caller.
				while ((n = in.read(buf)) > -1)
				{
					baout.write(buf, 0, n);
				}
				
				baout.flush();
				return baout.toByteArray();
			}
			catch(Exception ex) { ex.printStackTrace(); }
		}
		
		return null;
	}

	public void importAudioFiles(FileUtils.AudioItem[] files)
	{
		try
		{
			if ((files != null) && (files.length > 0))
			{
				dialog = replaceDialog(dialog);
				
				View[] views = new View[]{
					viewFactory.createTextView("Reading the audio file. Please wait...\n")
				};
				
				dialog.showCallback = new FileUtils.Request();
				dialog.showCallback.args = new FileUtils.ArgList<>();
				dialog.showCallback.args.put(0, files);
				
				// The import work starts once the progress dialog is shown and runs through
				// BackgroundTask.
				dialog.showCallback.listener = new FileUtils.TouchListener() {
						@Override
						public void onTouchEvent(FileUtils.ArgList<Object> args) 
						{
							try
							{
								FileUtils.BackgroundTask task = new FileUtils.BackgroundTask();
								
								task.handler = new FileUtils.Request();
								// The files array travels to the task in a copy of the
								// show-callback args, at index 0.
								task.handler.args = args.copy();
								
								task.handler.listener = new FileUtils.TouchListener() {
									@Override
									public void onTouchEvent(FileUtils.ArgList<Object> args) 
									{
										try
										{
											FileUtils.AudioItem[] items = (FileUtils.AudioItem[])args.get(0);
											
											if (items != null)
											{
												// audioPaths is replaced only for two or more items;
												// a single item keeps the old array and is handled
												// through its fixed path below.
												if (items.length > 1) audioPaths = new String[items.length];
												
												for(int i=0; i<items.length; i++)
												{
													if (items[i] != null)
													{
														if (items[i].stream != null && items[i].path != null)
														{
															items[i].extension = FileUtils.getExtension(lastPathSegment(items[i].path));
															
															byte[] allBytes = readAllBytes(items[i].stream);
															String bgPath = host.externalDirPath + "bgmusics/";
															// Files are named by position (bgmusic1, bgmusic2,
															// ...) so audioPaths[i] lines up with items[i]; an
															// item that is skipped or fails to write leaves a
															// null slot.
															String writeResult = FileUtils.writeBytes(true, allBytes, bgPath, "bgmusic" + (i+1) + "." + items[i].extension, 0);
															
															if (FileUtils.isSuccess(writeResult)) 
															{
																if (items.length > 1) audioPaths[i] = host.externalDirPath + "bgmusics/bgmusic" + (i+1) + "." + items[i].extension;
															}
															else host.showMessage(writeResult);
														}
													}
												}
												
												if (items.length == 1)
												{
													setBackgroundMusic(host.externalDirPath + "bgmusics/bgmusic1." + items[0].extension, false, 0, null);
												}
												else if (isNotEmpty(audioPaths))
												{
													// The previous player is released first so only one
													// preview plays at a time.
													if (mediaPlayer != null)
													{
														mediaPlayer.release();
														mediaPlayer = null;
													}
													
													try
													{
														mediaPlayer = audioController.createFromPath(audioPaths[0]);
													}catch(IOException ex) { ex.printStackTrace(); }
													
													if (mediaPlayer == null) host.showMessage("Error: Unable to read the first music file");
													else
													{
														// The first file loops as a preview while the volume
														// is being chosen.
														mediaPlayer.setLooping(true);
														mediaPlayer.start();
														
														OptionDialog dlg = new OptionDialog(activity);
														
														dlg.positiveCallback = new FileUtils.Request();
														dlg.positiveCallback.listener = new FileUtils.TouchListener() {
																@Override
																public void onTouchEvent(FileUtils.ArgList<Object> args) 
																{
																	try
																	{
																		if (mediaPlayer != null) 
																		{
																			mediaPlayer.release();
																			mediaPlayer = null;
																		}
																		
																		// Set releases the preview and starts all files in
																		// order at the chosen volume.
																		String errMsg = audioController.playSequence(audioPaths, musicVolume);
																		
																		if (errMsg != null) host.showErrorDialog("Music file could not be read\n" + errMsg);
																		else 
																		{
																			buildMenu(true);
																			host.showMessage("Success: set");
																		}
																	}
																	catch(Exception ex) { ex.printStackTrace(); }
																}
															};
														
														dlg.negativeCallback = new FileUtils.Request();
														dlg.negativeCallback.listener = new FileUtils.TouchListener() {
																@Override
																public void onTouchEvent(FileUtils.ArgList<Object> args) 
																{
																	try
																	{
																		if (mediaPlayer != null) 
																		{
																			mediaPlayer.release();
																			mediaPlayer = null;
																		}
																		
																		// Cancel marks the volume as unset with -1.
																		musicVolume = -1f;
																	}
																	catch(Exception ex) { ex.printStackTrace(); }
																}
															};
														
														dlg.seekBarCallback = new FileUtils.Request();
														dlg.seekBarCallback.listener = new FileUtils.TouchListener() {
																@Override
																public void onTouchEvent(FileUtils.ArgList<Object> args) 
																{
																	try
																	{
																		int n = (Integer)args.get(0);
																		
																		if (mediaPlayer != null)
																		{
																			BigDecimal bi = new BigDecimal((float) n, MathContext.DECIMAL32);
																			BigDecimal bi100 = new BigDecimal(100);
																			// The seek bar value is taken as a percentage: 37
																			// becomes 0.37, on the 0.0 to 1.0 scale
																			// MediaPlayer.setVolume uses.
																			bi = bi.divide(bi100);
																			musicVolume = bi.floatValue();
																			
																			mediaPlayer.setVolume(musicVolume, musicVolume);
																		}
																	}
																	catch(Exception ex) { ex.printStackTrace(); }
																}
															};
														
														dlg.showDialog(true, 0, null, 
																"Play the first background music. If the volume is not adjusted, the currently played volume is applied\n\n* Volume Control", 
																"[ set ]", 
																"[cancel]", 
																null, 
																null, 
																null, 
																null, 
																300
															);
													}
												}
												else host.showUndefinedError(3923);
											}
										}
										catch(Exception ex) { ex.printStackTrace(); }
										
										// This sits outside the try so the progress dialog is
										// closed even when reading or playback failed.
										if (dialog != null)
										{
											dialog.release();
											dialog = null;
										}
									}
								};
							
								task.run();
							}
							catch(Exception ex) 
							{
								ex.printStackTrace(); 
							}
						}
					};
					
				dialog.showDialog(false, 0, null, null, null, null, views);
				// Returning here leaves the cancel message for empty input or a failure before the
				// dialog is shown.
				return;
			}
		}
		catch(Exception ex) { ex.printStackTrace(); }
		
		host.showMessage("Canceled: Audio file not found");
	}

	String uniqueFileName(String folderPath, String fileName)
	{
		if (FileUtils.fileExists(folderPath + fileName))
		{
			String baseName = FileUtils.getBaseName(fileName);
			String extension = FileUtils.getExtension(fileName);
			String candidate;
			int n = 2;
			
			while(true)
			{
				// If "a.txl" is taken this tries "a(2).txl", then "a(3).txl", until a free name is
				// found; the loop has no upper bound.
				candidate = baseName + "(" + n + ")." + extension;//원본명(2).txl
				if (!FileUtils.fileExists(folderPath + candidate)) break;
				n++;
			}
			
			return candidate;
		}
		else return fileName;
	}

	public void importTxlFiles(FileUtils.AudioItem[] files)
	{
		try
		{
			if ((files != null) && (files.length > 0))
			{
				dialog = replaceDialog(dialog);
				
				View[] views = new View[]{
					viewFactory.createTextView("TXL Files are being moved to a new repository. Please wait...\n")
				};
				
				dialog.showCallback = new FileUtils.Request();
				dialog.showCallback.args = new FileUtils.ArgList<>();
				dialog.showCallback.args.put(0, files);
				
				dialog.showCallback.listener = new FileUtils.TouchListener() {
						@Override
						public void onTouchEvent(FileUtils.ArgList<Object> args) 
						{
							try
							{
								final FileUtils.AudioItem[] items = (FileUtils.AudioItem[])args.get(0);
								FileUtils.BackgroundTask task = new FileUtils.BackgroundTask();
								
								task.handler = new FileUtils.Request();
								task.handler.args = new FileUtils.ArgList<>();
								task.handler.args.put(0, items);//txl 파일 목록
								
								task.handler.listener = new FileUtils.TouchListener() {
									@Override
									public void onTouchEvent(FileUtils.ArgList<Object> args) 
									{
										try
										{
											FileUtils.AudioItem[] items = (FileUtils.AudioItem[])args.get(0);
											
											String fileName;
											byte[] allBytes;
											String writeResult;
											FileUtils.StringList successList = null;
											
											for(int i=0; i<items.length; i++)
											{
												if (items[i] != null)
												{
													if ((items[i].stream != null) && FileUtils.isNotEmpty(items[i].path))
													{
														// Only the last path segment is kept so a name with
														// folders cannot write outside TXLs/; "." and ".."
														// are refused below for the same reason.
														String name = lastPathSegment(items[i].path);
														items[i].extension = FileUtils.getExtension(name);
														
														if (FileUtils.isNotEmpty(name) && !name.equals(".") && !name.equals("..") && FileUtils.hasExtension(items[i].extension, "TXL"))
														{
															allBytes = readAllBytes(items[i].stream);
															
															if (allBytes != null)
															{
																//새 파일 이름
																fileName = uniqueFileName(host.externalDirPath + "TXLs/", name);
																
																//파일 저장
																writeResult = FileUtils.writeBytes(true, allBytes, host.externalDirPath + "TXLs/", fileName, 0);
																
																if (FileUtils.isSuccess(writeResult))
																{
																	if (successList == null) successList = new FileUtils.StringList();
																	// The stored name is the one actually written, which
																	// may carry a "(n)" suffix.
																	successList.add(fileName);
																}
															}
														}
													}
												}
											}
											
											// The progress dialog is closed before the result
											// dialog appears; files that fail are dropped silently
											// and the error shows only when none succeeded.
											if (dialog != null) 
											{
												dialog.release();
												dialog = null;
											}
											
											if ((successList != null) && successList.size() > 0)
											{
												reloadFileList(assemBoard);
												host.showInfoDialog("Recovery complete !!\n\n" + successList.toText());
											}
											else host.showErrorDialog("Please select TXL files");
										}
										catch(Exception ex) { ex.printStackTrace(); }
									}
								};
							
								task.run();
							}
							catch(Exception ex) 
							{
								ex.printStackTrace(); 
							}
						}
					};
					
				dialog.showDialog(false, 0, null, null, null, null, views);
				return;
			}
		}
		catch(Exception ex) { ex.printStackTrace(); }
		
		host.showMessage("Canceled: TXL file not found");
	}

	void decodeTextAsync(final int selectedEncoding, final FileUtils.StringList encoders, final byte[] contents, final boolean ignoreLineBreak) {
		try{
			if (assemTextList == null) showListMenu();
			// Show progress
			final ProgressDialogHelper progress = new ProgressDialogHelper(activity);
			progress.showProgress(null, "Please wait...\nIt may take a long time if the file size is large...");
			// Do it in a new thread
			final Thread thread = new Thread() {
				@Override
				public void run() {
					try{
						// index 0 is the default UTF8 entry
						String encoding;
						// Index 0 of encoders holds the inserted "[ default: UTF8 ]" label rather
						// than a charset name, so it must be mapped to "UTF-8" here and must never
						// be passed to decodeString.
						if(selectedEncoding == 0){
							encoding = "UTF-8";
						}
						else{
							 encoding = encoders.get(selectedEncoding);
						}
						String decodedText = FileUtils.decodeString(contents, encoding);	
						addAssemblyText(encoding, decodedText, progress, ignoreLineBreak);
					}catch(Exception ee){
						ee.printStackTrace();
					}
				}
			};
			thread.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}	

	void resetSlideOptions(){
		try{
			// release media player
			if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release();
				// Nulling after stop and release makes a second call skip the player instead of
				// stopping a released one.
				mediaPlayer = null;				
			}
			// release AudioPlayer
			if(audioPaths != null){
				for(int i=0; i<audioPaths.length; i++){
					audioPaths[i] = null;
				}
				audioPaths = null;
				// Players are released only when audioPaths is set. A controller with no paths is
				// left untouched.
				audioController.releasePlayers();
			}
			// release background
			if(transparentFrame != null){
				transparentFrame = null;
			}
			if(boardBitmap != null){
				boardBitmap = null;
			}
			widescreenSave = false;
			wallpaperStartItems = null;
			items = null;
			landscapeHeight = 0;
			landscapeWidth = 0;
			imageIndex = 0;
		}catch(Exception e){
			e.printStackTrace();
		}
	}	

	void showListMenu(){
		try{
			// The menu is built once. Later calls do nothing while assemTextList is still set.
			if(assemTextList == null){
				assemTextList = new FileUtils.ExplorerListView(activity.rootLayout, background, assemListWidth, percentOf(screenHeight, 24));
				assemTextList.setTextColor(Color.WHITE);
				assemTextList.setTextSize(12.0F);
				String[] options = new String[2];
				options[0] = "* List Menu";
				installListMenuListener();
				float x = percentOf(screenWidth, 45);
				float sliderValue = activity.speedSlider.getValue();
				// The vertical position adds the current speed slider value to 5 percent of the
				// screen height.
				assemTextList.show(x, percentOf(screenHeight, 5) + sliderValue, options, false, R.drawable.blackboard);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void onTextFileSelected(InputStream[] inputStreams){
		try{
			if(inputStreams != null && inputStreams.length > 0){
				// Read content of the file
				InputStream input = inputStreams[0];
				if(input != null){
					byte[] text = readAllBytes(input);
					if(text != null){
						OptionDialog encodingDialog = new OptionDialog(activity);
						View[] views = new View[5];
						
						// create ui
						views[0] = viewFactory.createTextView("\u2193 Option: Select character encoding method");
						FileUtils.StringList encoders = FileUtils.createCharsetList();
						// Inserting the label at 0 shifts every real encoder up by one. List
						// positions, preview rows and the index given to decodeTextAsync all rely
						// on that shared offset.
						encoders.insert(0, "[ default: UTF8 ]");
						FileUtils.StringList previews = new FileUtils.StringList();
						// preview only the first bytes with every encoder
						byte[] head = FileUtils.copyRange(text, 0, 30);
						int count = encoders.size();
						for(int which=0; which<count; which++){
							String encoder;
							if(which == 0){
								encoder = "UTF-8";
							}else{
								encoder = encoders.get(which);
							}
							String preview = FileUtils.decodeString(head, encoder);
							if(which == 0){
								previews.add("[ default: UTF8 ] : " + preview + "...");
							}else{
								previews.add(which + ":" + encoder + " : " + preview + "...");
							}
						}
						// shows previews
						FileUtils.ExplorerListView popup = new FileUtils.ExplorerListView(null, null, percentOf(screenWidth, 70), percentOf(screenHeight, 40));
						views[1] = popup.createListView(0.0F, 0.0F, previews.entries, 0, true);
						CheckBox option = viewFactory.createCheckBox("Apply Ignore Line Break");
						// create button
						FileUtils.ActionButton button = new FileUtils.ActionButton(activity, "Open with\ndefault UTF8");
						button.init();
						button.handler = new FileUtils.Request();
						button.handler.args = new FileUtils.ArgList<>();
						button.handler.args.put(0, option);
						button.handler.args.put(1, encoders);
						button.handler.args.put(2, text);
						button.handler.args.put(3, encodingDialog);
						button.handler.listener = new FileUtils.TouchListener() {
							@Override
							public void onTouchEvent(FileUtils.ArgList<Object> args) {
								try{
									CheckBox option = (CheckBox)args.get(0);
									FileUtils.StringList encoders = (FileUtils.StringList)args.get(1);
									byte[] text = (byte[])args.get(2);
									OptionDialog shownDialog = (OptionDialog)args.get(3);
									if(shownDialog != null){
										shownDialog.release();
									}
									// A missing checkbox counts as unchecked, so line breaks are
									// kept.
									boolean ignoreAll = option != null && option.isChecked();
									assemFileName = null;
									decodeTextAsync(0, encoders, text, ignoreAll);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						};
						// add all components
						views[2] = button.view;
						views[3] = option;
						views[4] = viewFactory.createTextView("* When applying ignore line breaks\nAny line breaks in the original text are ignored and added to the assem text as one item.\n\n* When no line break is ignored\nThe original text content is added to the assem text as it is.\nIf the original text consists of multiple lines, the assem text is also added as multiple items line by line.");
						// the selected list index arrives as argument 0
						popup.itemHandler = new FileUtils.Request();
						popup.itemHandler.args = new FileUtils.ArgList<>();
						// Slot 0 is left empty because the popup fills it with the chosen row
						// index, so the remaining arguments start at key 1.
						popup.itemHandler.args.put(1, encoders);
						popup.itemHandler.args.put(2, text);
						popup.itemHandler.args.put(3, option);
						popup.itemHandler.args.put(4, encodingDialog);
						popup.itemHandler.listener = new FileUtils.TouchListener() {
							@Override
							public void onTouchEvent(FileUtils.ArgList<Object> args) {
								try{
									int which = (Integer)args.get(0);
									FileUtils.StringList encoders = (FileUtils.StringList)args.get(1);
									byte[] text = (byte[])args.get(2);
									CheckBox option = (CheckBox)args.get(3);
									OptionDialog shownDialog = (OptionDialog)args.get(4);
									if(shownDialog != null){
										shownDialog.release();
									}
									boolean ignoreAll = option != null && option.isChecked();
									assemFileName = null;
									decodeTextAsync(which, encoders, text, ignoreAll);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						};
						
						// show dialog
						encodingDialog.showDialog(false, 0, null, "\ub2eb\uae30(close)", null, null, views);
						// Only a fully built dialog returns here. An empty array, a null stream,
						// unreadable bytes or any exception falls through to the "canceled"
						// message below.
						return;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		host.showInfoDialog("canceled: not found text");
	}	

	public void onWavFilesSelected(final FileUtils.AudioItem[] audioItems){
		try{
			if(audioItems == null || audioItems.length <= 0){
				host.showMessage("Canceled: WAV file not found");
				return;
			}			
			
			dialog = replaceDialog(dialog);
			View[] views = new View[1];
			views[0] = viewFactory.createTextView("WAV Files are being moved to a new repository. Please wait...\n");
			
			// show progress in before do operation asynchronously
			dialog.showCallback = new FileUtils.Request();
			dialog.showCallback.args = new FileUtils.ArgList<>();
			dialog.showCallback.args.put(0, audioItems);
			dialog.showCallback.listener = new FileUtils.TouchListener() {
				@Override
				public void onTouchEvent(FileUtils.ArgList<Object> args) {
					try{
						FileUtils.AudioItem[] items = (FileUtils.AudioItem[])args.get(0);
						FileUtils.BackgroundTask task = new FileUtils.BackgroundTask();
						task.handler = new FileUtils.Request();
						task.handler.args = new FileUtils.ArgList<>();
						task.handler.args.put(0, items);
						task.handler.listener = new FileUtils.TouchListener() {
							@Override
							public void onTouchEvent(FileUtils.ArgList<Object> args) {
								
								try{
									FileUtils.StringList result = null;
									FileUtils.AudioItem[] items = (FileUtils.AudioItem[])args.get(0);
									for(int i=0; i<items.length; i++){
										// Null entries, missing streams, unsupported names and
										// non-WAV files are skipped silently. They only matter if
										// nothing at all gets written.
										if(items[i] != null && items[i].stream != null && FileUtils.isNotEmpty(items[i].path)){
											items[i].extension = FileUtils.getExtension(items[i].path);
											if(FileUtils.hasExtension(items[i].extension, "WAV")){
												byte[] contents = readAllBytes(items[i].stream);												
												if(contents == null){
													continue;
												}
												// The name is made unique for the same TextToWAV/
												// folder that the file is written into.
												String name = uniqueFileName(host.externalDirPath + "TextToWAV/", lastPathSegment(items[i].path));
												String writeResult = FileUtils.writeBytes(true, contents, host.externalDirPath + "TextToWAV/", name, 0L);												
												if(FileUtils.isSuccess(writeResult)){
													if(result == null){
														result = new FileUtils.StringList();
													}
													result.add(name);
												}
											}
										}
									}
									// close dialog
									if(dialog != null){
										dialog.release();
										dialog=null;
									}
									// The voice file list is refreshed only when at least one
									// write succeeded. Otherwise the user is asked to pick WAV
									// files again.
									if(result != null && result.size() > 0){
										refreshVoiceFiles();
										host.showInfoDialog("Recovery complete !!\n\n" + result.toText());					
									}else{
										// show error
										host.showErrorDialog("Please select WAV files");
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						};
						task.run();
					}catch(Exception e){
						e.printStackTrace();
					}
				}	
			};
			
			dialog.showDialog(false, 0, null, null, null, null, views);
		}catch(Exception e){
			e.printStackTrace();
			// Any exception while setting up ends with the same message as an empty selection.
			host.showMessage("Canceled: WAV file not found");
		}
	}	

	public void onFontFileSelected(final FileUtils.AudioItem[] audioItems){
		try{
			// Only the first item is used. Its stream and name must both be present before the
			// extension check below can run.
			if(audioItems == null || audioItems.length <= 0 || audioItems[0] == null || audioItems[0].stream == null || audioItems[0].path == null){
				host.showMessage("Canceled: Font file not found");
				return;
			}
			String extension = FileUtils.getExtension(audioItems[0].path);
			if(!FileUtils.hasExtension(extension, "ttf") && !FileUtils.hasExtension(extension, "otf")){
				host.showErrorDialog("Only font file with a file type of .TTF or .OTF can be selected");
				return;
			}
			// The bytes are read before any dialog appears, so an unreadable stream is reported
			// without a progress dialog to clean up.
			final byte[] contents = readAllBytes(audioItems[0].stream);
			if(contents == null){
				host.showMessage("Canceled: Font file not found");
				return;
			}
			dialog = replaceDialog(dialog);
			View[] views = new View[1];
			views[0] = viewFactory.createTextView("Reading the font file. Please wait...\n");
			
			// show progress in before do operation asynchronously
			dialog.showCallback = new FileUtils.Request();
			dialog.showCallback.args = new FileUtils.ArgList<>();
			dialog.showCallback.args.put(0, contents);
			dialog.showCallback.args.put(1, extension);
			dialog.showCallback.args.put(2, audioItems[0].path);
			dialog.showCallback.listener = new FileUtils.TouchListener() {
				@Override
				public void onTouchEvent(FileUtils.ArgList<Object> args) {
					try{
						FileUtils.BackgroundTask task = new FileUtils.BackgroundTask();
						task.handler = new FileUtils.Request();
						// The task gets a copy of the arguments, so it does not share the
						// callback's bundle.
						task.handler.args = args.copy();
						task.handler.listener = new FileUtils.TouchListener() {
							@Override
							public void onTouchEvent(FileUtils.ArgList<Object> args) {
								try{
									byte[] fontBytes = (byte[])args.get(0);
									String fontExtension = (String)args.get(1);
									String fontName = (String)args.get(2);
									// Every font is written under the same "subtitle." name plus
									// its extension, so a new font of the same type replaces the
									// file of the last one.
									String writeResult = FileUtils.writeBytes(true, fontBytes, host.externalDirPath, "subtitle." + fontExtension, 0L);
									if(FileUtils.isSuccess(writeResult)){
										// The typeface is overwritten even when loading fails, so
										// a rejected font leaves it null instead of keeping the
										// previous one.
										typeface = loadTypeface(host.externalDirPath + "subtitle." + fontExtension);
										if(typeface != null){
											host.showMessage(fontName + "\nSuccess: Font applied");
										}else{
											host.showErrorDialog("This font is not applicable\n\n" + fontName);
										}
									}else{
										host.showErrorDialog(writeResult);
									}
								}catch(Exception e){
									e.printStackTrace();
								}
								// This runs after the try block, so the progress dialog closes
								// even when writing or loading throws.
								if(dialog != null){
									dialog.release();
									dialog=null;
								}
							}	
						};
						task.run();
					}catch(Exception e){
						e.printStackTrace();
					}
				}	
			};
			
			dialog.showDialog(false, 0, null, null, null, null, views);
			
		}catch(Exception e){
			e.printStackTrace();
			host.showMessage("Canceled: Font file not found");
		}
	}		

	/**
	 * This rebuilds the whole assembly board and can be called again. The previous board is
	 * released first so panels do not pile up. Any exception is printed and swallowed, so a
	 * failure partway through leaves a partly built board.
	 */
	void buildAssemBoard() {
		try {			
			resetSlideOptions();
			
			if (assemBoard != null)
				assemBoard.release();
			// The board is full width, 45% of the screen height, and pushed down 53%. With
			// screenHeight 1000 it is 450 tall, its top is at 530, and it ends at 980.
			assemBoard = textAssemButton.addButton(R.drawable.board, screenWidth, percentOf(screenHeight, 45));
			assemBoard.placeLabelBelow();
			assemBoard.setY(percentOf(screenHeight, 53));
			assemBoard.setTouchListener(new FileUtils.TouchListener() {

				// Tapping the board itself closes the open popups and the board. assemBoard
				// becomes null here, and the history and load handlers pass it on as it stands.
				public void onTouchEvent(final FileUtils.ArgList<Object> args) {
					try {						
						if (playlistPopup != null) {
			    			playlistPopup.release();
			    			playlistPopup = null;
			    		}
			    		if (textFilePopup != null) {
			    			textFilePopup.release();
			    			textFilePopup = null;
			    		}
			    		if (wavFilePopup != null) {
			    			wavFilePopup.release();
			    			wavFilePopup = null;
			    		}
			    		if (assemBoard != null) {
			    			assemBoard.release();
			    			assemBoard = null;
			    		}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
			
			ButtonLayer.IconButton historyButton = assemBoard.addButton(R.drawable.input_history, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
			assemBoard.addChild(historyButton);
			historyButton.setPosition(percentOf(screenWidth, 3), percentOf(screenHeight, 3));
			historyButton.setStyle(3, Color.WHITE);
			historyButton.label = new FileUtils.StringList("Played");
			historyButton.label.set(1,  "List");			
			historyButton.placeLabelBelow();
			
			historyButton.setTouchListener(new FileUtils.TouchListener() {

				public void onTouchEvent(final FileUtils.ArgList<Object> args) {										
					refreshPlaylist(assemBoard);
				}				
			});
			
			ButtonLayer.IconButton addTextButton = assemBoard.addButton(R.drawable.btn_plus, percentOf(screenWidth, 10), percentOf(screenHeight, 10));			
			// Each button is attached to the one created before it, so creation order sets the
			// layout. The first row is history, add, play, erase, load. The second row starts
			// below history with insert delay, then set delay, save, text file, stored wav.
			historyButton.attachRight(addTextButton, true);
			addTextButton.setStyle(3, Color.WHITE);
			addTextButton.label = new FileUtils.StringList("add text");
			addTextButton.placeLabelBelow();
			addTextButton.setTouchListener(new FileUtils.TouchListener() {

				public void onTouchEvent(final FileUtils.ArgList<Object> args) {
					try {
						final FileUtils.ConfirmDialog confirmAdd = new FileUtils.ConfirmDialog(activity);					
						confirmAdd.onConfirm = new FileUtils.ActionCallback() {

							public void onComplete(final FileUtils.ArgList<Object> args) {
								try {
									// The keyboard is hidden on both OK and cancel, because
									// opening the dialog toggles it on.
									activity.hideKeyboard(confirmAdd.input.getEditText());
									
									final String text = (String)args.get(0);									
									if (assemTextList == null) showListMenu();
									assemTextList.appendText(text, true);
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
							}										
						};
						confirmAdd.onCancel = new FileUtils.ActionCallback() {

							public void onComplete(final FileUtils.ArgList<Object> args) {
								try {
									activity.hideKeyboard(confirmAdd.input.getEditText());
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}										
						};
						confirmAdd.showDialog(false, " ", "Please enter text to add to the list", "add", "cancel");					
						// The keyboard is toggled after the dialog is shown so the input field is
						// there to receive it.
						activity.toggleKeyboard();						
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}				
				}				
			});
			
			// The trailing 2 gives the icon two frames, used as the play/stop toggle.
			playStopButton = assemBoard.addButton(R.drawable.btn_playassem, percentOf(screenWidth, 20), percentOf(screenHeight, 10), 2);
			playStopButton.imageFrames.setFrame(0);
			addTextButton.attachRight(playStopButton);
			playStopButton.setStyle(3, Color.WHITE);
			playStopButton.label = new FileUtils.StringList(" Play");
			playStopButton.placeLabelBelow();
			// The rebuilt button always starts at frame 0 ("Play"). Playback still running is
			// stopped so the icon and the engine stay in step.
			if (playing)
				showStopButton();
			playStopButton.setTouchListener(new FileUtils.TouchListener() {

				public void onTouchEvent(final FileUtils.ArgList<Object> args) {					
					try {						
						// The icon frame, not the playing flag, decides whether this tap stops
						// playback or opens the menu. Frame 1 means speaking and frame 0 means
						// idle.
						if (playStopButton.imageFrames.frame == 1) {							
							activity.ttsEngine.stop();
							playing = false;
							playStopButton.imageFrames.setFrame(0);
							playStopButton.label.set(0, " Play");
							
							// Remember where playback stopped so it can resume later
							if (FileUtils.isNotEmpty(assemFileName) && itemCount > currentIndex) {			    				
			    				final String name = FileUtils.getBaseName(assemFileName);
			    				FileUtils.writeInt(currentIndex, host.externalDirPath + "TXLs/", name + ".bmk", 0);
			    			}
							
							// This reset has to come after the bookmark write, which reads
							// currentIndex.
							itemCount = currentIndex = 0;							
							new DialogBuilder(host.context).showToastDelayed("Stopped playback");
						}
						else {
							final OptionDialog optionDialog = new OptionDialog(activity);
							View[] buttons = new View[3];
				        	
				        	final FileUtils.ActionButton slideModeButton = new FileUtils.ActionButton(activity, "Slide Mode");
				        	slideModeButton.init();
				        	slideModeButton.handler = new FileUtils.Request();
				        	slideModeButton.handler.args = new FileUtils.ArgList<Object>();
				        	// The dialog travels in the handler args so each menu entry can close
				        	// it before doing its own work.
				        	slideModeButton.handler.args.put(0,  optionDialog);
				        	slideModeButton.handler.listener = new FileUtils.TouchListener() {

								public void onTouchEvent(final FileUtils.ArgList<Object> args) {
									try {
										final OptionDialog optionDialog = (OptionDialog)args.get(0);
										if (optionDialog != null)
											optionDialog.release();
										buildMenu(true);
									} 
									catch (Exception ex) {
										ex.printStackTrace();
									}
								}						
				        	};
				        	buttons[0] = slideModeButton.view;
				        	
				        	final FileUtils.ActionButton resetButton = new FileUtils.ActionButton(activity, "Reset slide options");
				        	resetButton.init();
				        	resetButton.handler = new FileUtils.Request();
				        	resetButton.handler.args = new FileUtils.ArgList<Object>();
				        	resetButton.handler.args.put(0,  optionDialog);
				        	resetButton.handler.listener = new FileUtils.TouchListener() {

								public void onTouchEvent(final FileUtils.ArgList<Object> args) {
									try {
										final OptionDialog optionDialog = (OptionDialog)args.get(0);
										if (optionDialog != null)
											optionDialog.release();
										resetSlideOptions();
										host.showMessage("Success: initialized");
									} 
									catch (Exception ex) {
										ex.printStackTrace();
									}
								}						
				        	};
				        	buttons[1] = resetButton.view;
				        	
				        	final FileUtils.ActionButton playButton = new FileUtils.ActionButton(activity, "Play");
				        	playButton.init();
				        	playButton.handler = new FileUtils.Request();
				        	playButton.handler.args = new FileUtils.ArgList<Object>();
				        	playButton.handler.args.put(0,  optionDialog);
				        	playButton.handler.listener = new FileUtils.TouchListener() {

								public void onTouchEvent(final FileUtils.ArgList<Object> args) {
									try {
										final OptionDialog optionDialog = (OptionDialog)args.get(0);
										if (optionDialog != null)
											optionDialog.release();
										startPlayback(0);
									} 
									catch (Exception ex) {
										ex.printStackTrace();
									}
								}						
				        	};
				        	buttons[2] = playButton.view;
				        	
				        	// The entries appear in array order: Slide Mode, Reset, Play.
				        	optionDialog.showDialog(false, 0, null, "close", null, null, buttons);
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
						
			ButtonLayer.IconButton eraseButton = assemBoard.addButton(R.drawable.eraser, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
			playStopButton.attachRight(eraseButton);
			eraseButton.setStyle(3, Color.WHITE);
			eraseButton.label = new FileUtils.StringList("delete all");
			eraseButton.label.set(1, "assemed text");
			eraseButton.placeLabelBelow();
			eraseButton.setTouchListener(new FileUtils.TouchListener() {

				public void onTouchEvent(final FileUtils.ArgList<Object> args) {
					try {
						DialogBuilder dialog = new DialogBuilder(host.context);
						dialog.positiveCallback = new EventDispatcher();
						dialog.positiveCallback.noArgListener = new EventDispatcher.NoArgListener() {

							public void onEvent() {
								try {									
									// "Delete all" replaces the list with a new empty popup
									// instead of clearing items from the old one.
									if (assemTextList != null) {
										assemTextList.release();
										assemTextList = null;
									}
									if (assemTextList == null) {
										assemTextList = new FileUtils.ExplorerListView(activity.rootLayout, background,
												assemListWidth, percentOf(screenHeight, 24));
										assemTextList.setTextColor(Color.WHITE);
										assemTextList.setTextSize(12);
										installListMenuListener();
										
										final String[] textItems = { "* List Menu"};
										assemTextList.show(percentOf(screenWidth, 45),
												percentOf(screenHeight, 5)+activity.speedSlider.getValue(), textItems, false, R.drawable.blackboard);
										// Dropping the file name means a later stop writes no
										// bookmark for the discarded text.
										assemFileName = null;
										new DialogBuilder(host.context).showToastDelayed("SUCCESS: cleaned assem text");
									}
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
							}						
						};
						dialog.showDelayedDialog(" ", "Are you sure you want to delete all assemed text?", "Delete", "close");
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
			
			ButtonLayer.IconButton loadButton = assemBoard.addButton(R.drawable.load_txl, historyButton.getWidth(), historyButton.getHeight());
			eraseButton.attachRight(loadButton);			
			loadButton.setPosition(percentOf(screenWidth, 5), 0);
			loadButton.setStyle(3, Color.WHITE);
			loadButton.label = new FileUtils.StringList("Load");
			loadButton.label.set(1, "TXT or TXL");
			loadButton.placeLabelBelow();
			loadButton.setTouchListener(new FileUtils.TouchListener() {

				public void onTouchEvent(final FileUtils.ArgList<Object> args) {
					try {						
						reloadFileList(assemBoard);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
			
			
			ButtonLayer.IconButton delayInsertButton = assemBoard.addButton(R.drawable.input_delay, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
			// This starts the second row under the history button rather than continuing the first
			// row.
			historyButton.attachBelow(delayInsertButton);
			delayInsertButton.setPosition(0, percentOf(screenHeight, 4));
			delayInsertButton.setStyle(3, Color.WHITE);
			delayInsertButton.label = new FileUtils.StringList("insert");
			delayInsertButton.label.set(1, "delay time");
			delayInsertButton.placeLabelBelow();
			delayInsertButton.setTouchListener(new FileUtils.TouchListener() {

				public void onTouchEvent(final FileUtils.ArgList<Object> args) {
					try {						
						// No delay has been set yet, so a one-second tag is inserted. delayTime is
						// created only by the set-delay dialog.
						if (assemTextList == null) showListMenu();
						if (delayTime == null) {
							assemTextList.appendText("<delay time=1second>", true);
						}
						else {
							assemTextList.appendText("<delay time=" + delayTime.getValue() + ">", true);
						}	
						new DialogBuilder(host.context).showToastDelayed("inserted delay time");
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
			
			delayButton = assemBoard.addButton(R.drawable.delay_time, delayInsertButton.getWidth(), delayInsertButton.getHeight());
			delayInsertButton.attachRight(delayButton);
			delayButton.setStyle(3, Color.WHITE);
			delayButton.label = new FileUtils.StringList("Set");
			delayButton.label.set(1, "delay time");
			if (delayTime != null)
				delayButton.label.set(2, delayTime.getValue());
			delayButton.placeLabelBelow();
			delayButton.setTouchListener(new FileUtils.TouchListener() {

				public void onTouchEvent(final FileUtils.ArgList<Object> args) {
					try {
						FileUtils.ConfirmDialog confirm = new FileUtils.ConfirmDialog(host.context);
						confirm.onConfirm = new FileUtils.ActionCallback() {

							public void onComplete(final FileUtils.ArgList<Object> args) {
								try {
									final String input = (String)args.get(0);
									
									// delayTime is created on the first entry. validate returns null
									// on success and an error message otherwise.
									if (delayTime == null)
										delayTime = new FileUtils.DelayTime();
									
									final String message = delayTime.validate(input);
									if (message != null) {										
										new DialogBuilder(host.context).showDelayedDialog(true, "Error", message, "confirm");
									}
									else {
										final DialogBuilder dialog = new DialogBuilder(host.context);
										dialog.positiveCallback = new EventDispatcher();
										dialog.positiveCallback.noArgListener = new EventDispatcher.NoArgListener() {

											public void onEvent() {
												try {													
													// The confirmation repeats delayTime.getValue() rather
													// than the raw input, so the user sees the value as
													// held after validate.
													final String value = delayTime.getValue();
													// Label slot 2 holds the current delay, the same
													// slot filled when the board is built.
													delayButton.label.set(2, value);
													new DialogBuilder(host.context).showToastDelayed("Delay time is set to " +
															delayTime.getValue());													
												}
												catch (Exception ex) {
													ex.printStackTrace();
												}
											}											
										};										
										if (FileUtils.isSame(input, delayTime.getValue()))
											dialog.showDelayedDialog(" ", "Delay time entered is " + delayTime.getValue() + ".\nIs that correct?", "correct", "cancel");
										else
											dialog.showDelayedDialog(" ", "Delay time entered is " + delayTime.getValue() + ".\nIs that correct?", "correct", "cancel");
									}
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
							}							
						};
						confirm.showDialog("Set delay time", "Set a delay to insert a delay in the middle of spoken text.\n"
								+ "Just enter your usual time units (e.g. 3minutes, 10seconds, 500milliseconds (= 0.5second) ... etc.)\nEnter the delay time to set", "Set", "cancel");
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
			
			ButtonLayer.IconButton saveButton = assemBoard.addButton(R.drawable.save_assem, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
			delayButton.attachRight(saveButton);
			saveButton.setStyle(3, Color.WHITE);
			saveButton.label = new FileUtils.StringList("Save");
			saveButton.label.set(1, "assemed text");
			saveButton.placeLabelBelow();
			saveButton.setTouchListener(new FileUtils.TouchListener() {

				public void onTouchEvent(final FileUtils.ArgList<Object> args) {
					try {
						// With no list there is nothing to save, and the tap does nothing.
						if (assemTextList != null) {
							FileUtils.ConfirmDialog confirm = new FileUtils.ConfirmDialog(host.context);
							confirm.onConfirm = new FileUtils.ActionCallback() {

								public void onComplete(final FileUtils.ArgList<Object> args) {
									try {
										String fileName = (String)args.get(0);
										// A blank name falls back to the default name, and ".TXT"
										// is always appended. For example, "notes" becomes
										// TXLs/notes.TXT under the external directory.
										fileName = (FileUtils.isBlank(fileName) ? FileUtils.currentTimeName(): fileName) + ".TXT";
										final String folder = host.externalDirPath + "TXLs/";
										if (FileUtils.fileExists(folder + fileName)) {
											final OptionDialog optionDialog = new OptionDialog(activity);											
											optionDialog.positiveCallback = new FileUtils.Request();
											optionDialog.positiveCallback.args = new FileUtils.ArgList<Object>();
											// folder and fileName are added in this order and read
											// back as get(0) and get(1).
											optionDialog.positiveCallback.args.add(folder);
											optionDialog.positiveCallback.args.add(fileName);
											optionDialog.positiveCallback.listener = new FileUtils.TouchListener() {

												public void onTouchEvent(final FileUtils.ArgList<Object> args) {
													try {														
														String folder = (String)args.get(0);
														String fileName = (String)args.get(1);
														
														// Overwrite deletes the old file before saving.
														// Existence is checked again because the file may
														// have gone while the dialog was open.
														if (FileUtils.fileExists(folder + fileName))
															FileUtils.deleteFile(folder + fileName);														
														
														saveToFile(folder, fileName);
													}
													catch (Exception ex) {
														ex.printStackTrace();
													}
												}												
											};
											optionDialog.negativeCallback = new FileUtils.Request();
											optionDialog.negativeCallback.args = new FileUtils.ArgList<Object>();
											optionDialog.negativeCallback.args.add(folder);
											optionDialog.negativeCallback.args.add(fileName);
											optionDialog.negativeCallback.listener = new FileUtils.TouchListener() {

												// "Add" leaves the existing file in place and calls
												// saveToFile directly.
												public void onTouchEvent(final FileUtils.ArgList<Object> args) {
													try {														
														String folder = (String)args.get(0);
														String fileName = (String)args.get(1);																							
														
														saveToFile(folder, fileName);
													}
													catch (Exception ex) {
														ex.printStackTrace();
													}
												}												
											};
											optionDialog.showDialog(false, " ", "The same file already exists\nPlease choose an option\n\n"
													+ "* Overwrite: Delete existing file and save new\n* Add: Add to existing file", "overwrite", "add", "cancel");
										}
										else
											saveToFile(folder, fileName);										
									}
									catch (Exception ex) {
										ex.printStackTrace();
									}
								}								
							};
							confirm.showDialog(" ", "Please enter a file name to save\n(If nothing is entered, set the current time to the file name)", "save", "cancel");
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
			
			textFileButton = assemBoard.addButton(R.drawable.docu_txt, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
			saveButton.attachRight(textFileButton);
			textFileButton.setPosition(percentOf(screenWidth, 5), 0);
			textFileButton.setStyle(3, Color.WHITE);
			textFileButton.label = new FileUtils.StringList("Load");
			textFileButton.label.set(1, "Text File");
			textFileButton.placeLabelBelow();			
			textFileButton.setTouchListener(new FileUtils.TouchListener() {
				public void onTouchEvent(final FileUtils.ArgList<Object> args) {
					try {
						// activity may be null here, and the tap is then ignored.
						if (activity != null)
							activity.pickTextFile(false);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
			
			ButtonLayer.IconButton playWavButton = assemBoard.addButton(R.drawable.loadwav, historyButton.getWidth(), historyButton.getHeight());
			textFileButton.attachRight(playWavButton);
			playWavButton.setStyle(3, Color.WHITE);
			playWavButton.label = new FileUtils.StringList("Play stored wav");
			playWavButton.placeLabelBelow();			
			playWavButton.setTouchListener(new FileUtils.TouchListener() {

				public void onTouchEvent(final FileUtils.ArgList<Object> args) {
					try {
						refreshVoiceFiles();
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
			
			// Runs only after every button has been attached.
			reorderSecondary();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A null editText is ignored.
	 */
	void setDecimalInput(EditText editText){
		if(editText != null){
			try{
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | 
						InputType.TYPE_NUMBER_FLAG_SIGNED | 
						InputType.TYPE_NUMBER_FLAG_DECIMAL);				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}	

	/**
	 * Returns null for a null or empty path, a missing file, or a font that fails to load.
	 */
	public Typeface loadTypeface(String fontPath){
		try{
			if(FileUtils.isEmpty(fontPath)){
				return null;
			}
			if(FileUtils.fileExists(fontPath)){
				return Typeface.createFromFile(fontPath);
			}
		}catch(Exception e){e.printStackTrace();}
		return null;
	}

	/**
	 * frameSaveName is updated before any image check, so it changes even when the panel is not
	 * rebuilt.
	 */
	void setWallpaper(String saveName){
		try{
			if(FileUtils.isNotEmpty(saveName)){
				frameSaveName = saveName;
			}else{
				frameSaveName = null;
			}
			// First call builds the panel and fixes the z-order; later calls replace the panel's
			// image and keep the existing order of the sliders and menu buttons.
			if(slidePanel == null){
				if (items != null){
					// Only the first entry of items is used, so items must hold at least one
					// entry; the failure message returns before a panel is built, leaving
					// slidePanel null so the next call takes this branch again.
					Bitmap firstImage = items[0].image;
					if (firstImage == null){
						host.showMessage("Fail: The first wallpaper you set is an invalid image file that cannot be read");
						return;
					}
					slidePanel = playStopButton.addButton(firstImage, screenWidth, screenHeight);    
				}else{
					if(transparentWallpaper){
						slidePanel = playStopButton.addButton(R.drawable.onepixel_blue,
								screenWidth, screenHeight);
					}else{
						slidePanel = playStopButton.addButton(R.drawable.onepixel_gray,
								screenWidth, screenHeight);
					}			
				}			
				slidePanel.setPosition(0, 0);	
				slidePanel.setTouchListener(new FileUtils.TouchListener() {				
						public void onTouchEvent(FileUtils.ArgList<Object> args) {							
							 confirmCloseSlide();	
						}
					}
				);
				// The reorder calls and the front/forward moves run after the panel exists, so the
				// sliders and menu buttons stay above the full-screen panel.
				reorderPrimary(); 
				reorderSecondary();
				activity.pitchSlider.bringToFront();
				activity.speedSlider.bringToFront();
				activity.pitchPanel.bringForward();
				activity.speedPanel.bringForward();
			}else{ 
				// When items is null on a later call, nothing changes and the current panel stays.
				if (items != null){
					imageIndex = 0;  
					Bitmap firstImage = items[0].image;
					if (firstImage == null){ 
						host.showMessage("Fail: The first wallpaper you set is an invalid image file that cannot be read");
						return;
					}
					
					// The old panel is disposed before the new one is created, so only one
					// full-screen panel exists at a time.
					if (slidePanel != null){
						slidePanel.release(true);
						slidePanel = null;
					}
					slidePanel = playStopButton.addButton(firstImage, screenWidth, screenHeight);    
					if (slidePanel != null){
						slidePanel.setPosition(0, 0);	 
						slidePanel.setTouchListener(new FileUtils.TouchListener() {								
							public void onTouchEvent(FileUtils.ArgList<Object> args) { 				
								confirmCloseSlide();	  
							}
						}
					);            
						reorderPrimary();  
						reorderSecondary();
					} 
				}
			}
		}catch(Exception e){e.printStackTrace();}
	}

	void requestMusicPick(){
		try{
			activity.pickAudioFileMulti(true);
			host.showMessage("Please select a music file to use as background music");
		}catch(Exception e){
			e.printStackTrace();				 
		}
	} 

	void setBackgroundMusic(String filepath, final boolean registered, int index, FileBrowser2 fb){
		try{
			FileUtils.fileExists(filepath);
			 
			// Any previous player is stopped and released first, so only one track plays while the
			// preview dialog is open.
			if (mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null; 
			} 
			
			mediaPlayer = audioController.playFileOrGet(filepath, true);
			if (mediaPlayer != null){


				mediaPlayer.setLooping(true); 
				OptionDialog alert = new OptionDialog(activity);
				alert.positiveCallback = new FileUtils.Request();
				alert.positiveCallback.args = new FileUtils.ArgList<>(); 
				alert.positiveCallback.args.put(0, filepath);
				alert.positiveCallback.args.put(1, fb);
				alert.positiveCallback.listener = new FileUtils.TouchListener(){
					public void onTouchEvent(FileUtils.ArgList<Object> args) {
						try{  
							String filepath = (String)args.get(0);   
							FileBrowser2 fb = (FileBrowser2)args.get(1);
							String filename = "bgmusic.dat";
							LengthPrefixedBuffer fs = new LengthPrefixedBuffer(host.externalDirPath, filename);
							boolean exist = FileUtils.fileExists(
									host.externalDirPath + filename);
							// The two-argument append is used only when bgmusic.dat already
							// exists.
							if (exist == true){
								fs.append(filepath, true); 
							}else{
								fs.append(filepath); 
							} 
							fs.clear();  
							
							// Pausing here, not releasing, keeps the same player for later use.
							if (mediaPlayer != null){
								mediaPlayer.pause();
							}
							// When registered, the list popup is closed; otherwise the file
							// browser is reset.
							if (registered == true){
								if (musicListPopup != null){ 
									musicListPopup.release(); 
									musicListPopup = null;
								}  
							}else{
								if (fb != null){
									fb.reset();
								}
							}
							buildMenu(true); 
							host.showMessage("Success: Background music is set");							
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				};
				alert.negativeCallback = new FileUtils.Request();
				alert.negativeCallback.listener = new FileUtils.TouchListener(){
					public void onTouchEvent(FileUtils.ArgList<Object> args) {
						try{
							// Cancelling discards the preview player entirely.
							if (mediaPlayer != null){
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer = null; 
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				};
				alert.seekBarCallback = new FileUtils.Request();
				alert.seekBarCallback.listener = new FileUtils.TouchListener(){
					public void onTouchEvent(FileUtils.ArgList<Object> args) {
						try{  
							int progress = (Integer)args.get(0);					
					
							if(mediaPlayer != null){   
								// The seek-bar progress maps to a player volume of progress / 100,
								// e.g. 37 gives 0.37 for both channels. Dividing by 100 always has
								// an exact result, so divide needs no rounding mode.
								BigDecimal decimal = new BigDecimal((float)progress, MathContext.DECIMAL32);
								float value; 
								value = 
										decimal.divide(new BigDecimal(100)).floatValue();  
								mediaPlayer.setVolume(value, value);    								
							}   
						}catch(Exception e){
							e.printStackTrace(); 
						} 
					}					
				};  
				// Only registered tracks get the delete button, which opens a second confirmation.
				if (registered == true){
					alert.neutralCallback = new FileUtils.Request();
					alert.neutralCallback.args = new FileUtils.ArgList<>();
					alert.neutralCallback.args.add(filepath); 
					alert.neutralCallback.args.add(index); 
					alert.neutralCallback.listener = new FileUtils.TouchListener(){
						public void onTouchEvent(FileUtils.ArgList<Object> args) {
							try{ 
								String filepath = (String)args.get(0); 
								int index = (Integer)args.get(1); 
								
								OptionDialog alert = new OptionDialog(activity);
								alert.positiveCallback = new FileUtils.Request();
								alert.positiveCallback.args = new FileUtils.ArgList<>(); 
								alert.positiveCallback.args.add(filepath);
								alert.positiveCallback.args.add(index);
								alert.positiveCallback.listener = new FileUtils.TouchListener(){
									public void onTouchEvent(FileUtils.ArgList<Object> args) {
										try{
											boolean success = false;
											String filepath = (String)args.get(0);
											int index = (Integer)args.get(1);
										
											if (mediaPlayer != null){
												mediaPlayer.stop();
												mediaPlayer.release();
												mediaPlayer = null; 
											}
											
											if (musicListPopup != null){
												String filename = "bgmusic.dat";
												LengthPrefixedBuffer fs = new LengthPrefixedBuffer(host.externalDirPath, filename);
												boolean exist = FileUtils.fileExists(
														host.externalDirPath + filename);
												if (exist == true){
													// The list item at index is removed only when the
													// entry was actually removed from bgmusic.dat, so
													// the list and the file stay in step.
													boolean removed = fs.removeByValue(filepath);
													if (removed == true){
														musicListPopup.removeItem(index);
														success = true;
													}												 
												}  
											}
											if (success == true){										
												host.showMessage("Success: removed");											                      
											}else{
												host.showUndefinedError(2384);
											} 
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								};					
								alert.showDialog(true, null, filepath + 
										"\n\n* Remove this file from the list? The actual file is not deleted, it is excluded from the list only.", 
										"remove", "cancel");
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					};

					alert.showDialog(true, 0, null,
							"Is the music good?\nThen select the set menu\n\n* Volume control",
							 "set",
							"delete",
							"cancel", null, null, null, 300);                   
				}else{
					alert.showDialog(true, 0,null,
									"Is the music good?\nThen select the set menu\n\n* Volume control",
									 "set",
									  null,
									   "cancel", null, null, null, 300);
				}						
			}else{ 
				host.showErrorDialog("invalid file.\nUnable to read file.");   
			}
		}catch(Exception e){ 
			e.printStackTrace();	
		}
	}	

	void setMusicFolder(final String path,FileBrowser2 fileBrowser) {
		try {
			// Only ogg, wav and mp3 files are kept. An empty result stops here with a message, so
			// the dialog never offers an empty list.
			audioPaths = FileUtils.listFiles(path,
				new String[]{"ogg", "wav", "mp3"}, true);
			if (FileUtils.isEmpty(audioPaths)) {
				host.showMessage("Failed: There are no music files in this folder");
				return;
			}
			
			final OptionDialog folderDialog = new OptionDialog(activity);
			
			// The list is sorted before naming, so the file previewed below is the first name
			// shown.
			FileUtils.sortPaths(audioPaths);
			final String[] names = FileUtils.getFileNames(audioPaths, -1);
			String txt = FileUtils.joinLines(names, true, '\0');
			txt = "* select folder:\n" + path +
				"\n\n* List of music files to use as background music:\n\n" + txt
				+ "\n\n* Total count " + names.length + "\n\n* Would you like to set the above music files as background music?";
			
			folderDialog.positiveCallback = new FileUtils.Request();
			folderDialog.positiveCallback.args = new FileUtils.ArgList<Object>();
			folderDialog.positiveCallback.args.put(0, fileBrowser);
			folderDialog.positiveCallback.listener = new FileUtils.TouchListener() {

				@Override
				public void onTouchEvent(FileUtils.ArgList<Object> args) {
					try {
						final FileBrowser2 browser = (FileBrowser2) args.get(0);
						
						// Release any earlier preview so only one player is ever held.
						if (mediaPlayer != null) {
							mediaPlayer.release();
							mediaPlayer = null;
						}
						
						// preview the first file so the volume can be adjusted
						try {
							mediaPlayer = audioController.createFromPath(audioPaths[0]);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// createFromPath may also return null without throwing; both cases end up
						// here.
						if (mediaPlayer == null) {
							host.showMessage("Error: Unable to read the first music file");
							return;
						}
						
						mediaPlayer.setLooping(true);
						mediaPlayer.start();

						final OptionDialog previewDialog = new OptionDialog(activity);
						previewDialog.positiveCallback = new FileUtils.Request();
						previewDialog.positiveCallback.args = new FileUtils.ArgList<Object>();
						previewDialog.positiveCallback.args.put(0, browser);
						previewDialog.positiveCallback.listener = new FileUtils.TouchListener() {

							@Override
							public void onTouchEvent(FileUtils.ArgList<Object> args) {
								try {
									final FileBrowser2 browser = (FileBrowser2) args.get(0);
									
									// Stop the preview before the playlist takes over, so the two
									// never play together.
									if (mediaPlayer != null) {
										mediaPlayer.release();
										mediaPlayer = null;
									}
									
									// The volume passed is the last slider value. If the slider
									// was not moved, it is whatever musicVolume already held. A
									// non-null result is an error message.
									String errorMsg = audioController.playSequence(audioPaths, musicVolume);
									
									if (errorMsg != null) {
										host.showErrorDialog("Music file could not be read\n" + errorMsg);
										return;
									}
									
									if (browser != null)
										browser.reset();
									
									buildMenu(true);
									
									host.showMessage("Success: set");									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						previewDialog.negativeCallback = new FileUtils.Request();
						previewDialog.negativeCallback.listener = new FileUtils.TouchListener() {

							@Override
							public void onTouchEvent(FileUtils.ArgList<Object> args) {
								try {
									if (mediaPlayer != null) {
										mediaPlayer.release();
										mediaPlayer = null;
									}
									musicVolume = -1;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						previewDialog.seekBarCallback = new FileUtils.Request();
						previewDialog.seekBarCallback.listener = new FileUtils.TouchListener() {

							@Override
							public void onTouchEvent(FileUtils.ArgList<Object> args) {
								try {
									int volume = (Integer) args.get(0);
									// Slider moves only take effect while a preview is playing.
									if (mediaPlayer != null) {
										// seek bar value is a percentage
										BigDecimal d = new BigDecimal((float) volume, MathContext.DECIMAL32);
										// Example: a slider value of 50 gives 0.5, applied to both
										// channels.
										d = d.divide(new BigDecimal(100));
										musicVolume = d.floatValue();
										mediaPlayer.setVolume(musicVolume, musicVolume);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						previewDialog.showDialog(true, 0, null,
										"Play the first background music. If the volume is not adjusted, the currently played volume is applied\n\n* Volume Control",
										"set","cancel",null, null, null, null, 300);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			folderDialog.negativeCallback = new FileUtils.Request();
			folderDialog.negativeCallback.listener = new FileUtils.TouchListener() {

				@Override
				public void onTouchEvent(FileUtils.ArgList<Object> args) {
					try {
						// The dialog callbacks read this field when clicked rather than a copy, so
						// clearing it here drops the listed files.
						audioPaths = null;
						host.showMessage("Canceled");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			folderDialog.showDialog(true, null,
						txt,"set","cancel");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	void setImageFolder(final String path,FileBrowser2 fileBrowser) {
		try {
			String[] filePaths = FileUtils.listFiles(path,
					new String[]{"png", "jpg", "webp"}, true);
			if (FileUtils.isEmpty(filePaths)) {
				host.showMessage("Fail: There are no image files (png,jpg,webp) in this folder");
				return;
			}
			
			final OptionDialog folderDialog = new OptionDialog(activity);
			
			FileUtils.sortPaths(filePaths);
			final String[] names = FileUtils.getFileNames(filePaths, -1);
			String txt = FileUtils.joinLines(names, true, '\0');
			txt = "* select folder:\n" + path +
				"\n\n* List of image files to use as wallpaper:\n\n" + txt
				+ "\n\n* Total Count " + names.length + "\n\n* Would you like to set the above image files as wallpaper?";
			
			folderDialog.positiveCallback = new FileUtils.Request();
			folderDialog.positiveCallback.args = new FileUtils.ArgList<Object>();
			// Paths and names come from the same sorted array, so index i of each refers to the
			// same file.
			folderDialog.positiveCallback.args.put(0, filePaths);
			folderDialog.positiveCallback.args.put(1, names);
			folderDialog.positiveCallback.args.put(2, fileBrowser);
			folderDialog.positiveCallback.listener = new FileUtils.TouchListener() {

				@Override
				public void onTouchEvent(FileUtils.ArgList<Object> args) {
					try {
						final String[] filePaths = (String[]) args.get(0);
						final String[] names = (String[]) args.get(1);
						final FileBrowser2 browser = (FileBrowser2) args.get(2);
						
						items = new WallpaperItem[filePaths.length];
						int index = 0;
						for (;index < items.length;index++) {
							items[index] = new WallpaperItem();
							// decodeFile yields null for a file it cannot decode; the item is
							// still kept, with a null image.
							items[index].image = BitmapFactory.decodeFile(filePaths[index]);
							items[index].caption = names[index];
						}

						if (browser != null)
							browser.reset();
						
						buildMenu(true);
						
						host.showMessage("Success: set");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			};
			
			folderDialog.negativeCallback = new FileUtils.Request();
			folderDialog.negativeCallback.listener = new FileUtils.TouchListener() {

				@Override
				public void onTouchEvent(FileUtils.ArgList<Object> args) {
					try {
		
						// Cancelling also discards whatever wallpaper list was already set.
						if (items != null) {
							for (int i = 0; i < items.length; i++) {
								if (items[i] != null) {
									items[i].caption = null;
									if (items[i].image != null) {
										items[i].image = null;
									} 
									items[i] = null;
								}
							}
							items = null;
						}

						host.showMessage("Canceled");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			folderDialog.showDialog(true, null,
						txt,"set","cancel");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setWallpapers(FileUtils.ArgList<Object[]> selectedItems) {
		try {
			
			// The picker is released first, so it is gone even when the selection is null or
			// empty.
			if (galleryPicker != null) {
				galleryPicker.release();
				galleryPicker = null;
			}

			if (selectedItems == null) {
				return;
			}
			
			int size = selectedItems.size();
			if (size < 1) {
				return;
			}

			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					if (items[i] != null) {
						items[i].caption = null;
						if (items[i].image != null) {
							// The isRecycled check means a bitmap is never recycled twice.
							if (!items[i].image.isRecycled())
								items[i].image.recycle();
							items[i].image = null;
						}
						items[i] = null;
					}
				}
				items = null;
			}
			wallpaperStartItems = null;

			// each entry holds the caption at index 1 and the bitmap at index 2
			items = new WallpaperItem[size];
			// index only advances for non-null entries. With 3 entries and one null, items[2]
			// stays null.
			int index = 0;
			for (int i = 0; i < size; i++) {
				Object[] imgInf = selectedItems.get(i);
				if (imgInf == null)
					continue;
						
				items[index] = new WallpaperItem();
				items[index].caption = (String) imgInf[1];
				items[index].image = (Bitmap) imgInf[2];
				index++;
			}

			buildMenu(true);
				
			host.showMessage("Success: set");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void openWallpaperPicker() {
		try {
			// Release the previous picker so only one is open at a time.
			if (galleryPicker != null) {
				galleryPicker.release();
				galleryPicker = null;
			}
			
			galleryPicker = new ImagePicker(activity);
			galleryPicker.show(true,1111);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void applyBackground(String path,CheckBox[] checkBoxes) {
		try {
			transparentWallpaper = false;
			// A non-null array must have at least one element; only the first box decides
			// transparentWallpaper.
			if (checkBoxes != null && checkBoxes[0].isChecked()) {
				transparentWallpaper = true;
			}
			if (transparentFrame != null) {
				transparentFrame = null;
			}
			
			// The old bitmap reference is dropped before the new wallpaper is set. Both flags are
			// raised before playback starts from 0.
			setWallpaper(path);
			widescreenSave = true;
			slidePlaying = true;
			startPlayback(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Builds the settings menu and shows it as activeDialog. With the purchase flag false, the
     * menu holds only the save-name hint, the name field and the "Play Slide" button. Any
     * exception while building is caught and printed.
     */
    void buildMenu(boolean isNoAdsPurchased) {
        try {
            // Only one menu dialog is kept at a time. The previous one is released before the new
            // one is built.
            if (activeDialog != null) {
                activeDialog.release();
                activeDialog = null;
            }

            activeDialog = new OptionDialog(activity);
            int index = 0;
            // Eleven slots, and at most ten are filled: two text views, the name field and seven
            // buttons, when the purchase flag is true and a font is applied. Slots that are not
            // filled stay null.
            View[] views = new View[11];
            // The intro text appears only when the purchase flag is true.
            if(isNoAdsPurchased)
            {
                {
                    String customText = "\u2193 Scroll down there are more menus\n\n" +
                            "* Slide mode:\n" +
                            "During playback, the audio output from a separate screen is displayed as subtitles";
                    TextView tv = viewFactory.createTextView(customText);
                    tv.setBackgroundColor(Color.BLACK);
                    tv.setTextColor(Color.WHITE);
                    tv.setShadowLayer(2, 1, 1, Color.LTGRAY);
                    views[index++] = tv;
                }
            }
            TextView tv = viewFactory.createTextView("* To save each screen of the slide as an image file (.PNG), " +
                    "enter the file name and play");
            tv.setTextColor(Color.DKGRAY);
            tv.setShadowLayer(2, 1, 1, Color.BLACK);
            views[index++] = tv;
            {
                EditText et = viewFactory.createEditText(" [ Option: Save file name input field ]");
                views[index++] = et;
            }
            {
                Button btn = viewFactory.createButton("Play Slide");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            FileUtils.ArgList<Object> inputs = null;
                            if (activeDialog != null) {
                                inputs = activeDialog.collectInputs();
                                activeDialog.release();
                                activeDialog = null;
                            }
                            // Slot 0 of the collected inputs is read as the save file name.
                            String saveFileName = (String)inputs.get(0);
                            // With a name, the widescreen or normal choice comes first. Without
                            // one, the slide plays directly.
                            if (FileUtils.isNotEmpty(saveFileName)) {
                                OptionDialog dlg = new OptionDialog(activity);
                                dlg.positiveCallback = new FileUtils.Request();
                                dlg.positiveCallback.args = new FileUtils.ArgList<>();
                                dlg.positiveCallback.args.put(0, saveFileName);
                                dlg.positiveCallback.listener = new FileUtils.TouchListener() {
                                    @Override
                                    public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                        try
                                        {
                                            String filePath = (String)args.get(0);
                                            CheckBox[] checkBox = (CheckBox[])args.get(1);
                                            // Widescreen starts from the screen size with width
                                            // and height swapped. A 1080x1920 portrait screen
                                            // gives a 1920x1080 landscape size. The prompt below
                                            // shows the same swapped pair as the current
                                            // resolution.
                                            landscapeWidth = screenHeight;
                                            landscapeHeight = screenWidth;
                                            if(FileUtils.isNotEmpty(filePath))
                                            {
                                                FileUtils.ConfirmDialog confirmDialog = new FileUtils.ConfirmDialog(activity);
                                                confirmDialog.request = new FileUtils.Request();
                                                confirmDialog.request.args = new FileUtils.ArgList<>();
                                                // Slots start at 1 because the handler reads the
                                                // typed resolution text from slot 0, which is not
                                                // filled here.
                                                confirmDialog.request.args.put(1, filePath);
                                                confirmDialog.request.args.put(2, checkBox);
                                                confirmDialog.request.listener = new FileUtils.TouchListener() {
                                                    @Override
                                                    public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                                        try
                                                        {
                                                            String resolutionText = (String)args.get(0);
                                                            String filePath = (String)args.get(1);
                                                            CheckBox[] checkBox = (CheckBox[])args.get(2);
                                                            if(FileUtils.isNotEmpty(resolutionText))
                                                            {
                                                                // Expected input: width x height
                                                                String[] strings = FileUtils.splitByX(resolutionText);
                                                                // Both stay 0 unless the text splits into at least
                                                                // two parts, so input without an 'x' separator ends
                                                                // in the format error. For "1920x1080", w is 1920
                                                                // and h is 1080.
                                                                int w = 0;
                                                                int h = 0;
                                                                if(strings != null && strings.length > 1)
                                                                {
                                                                    w = FileUtils.parseInt(strings[0]);
                                                                    h = FileUtils.parseInt(strings[1]);
                                                                }
                                                                // A zero or negative part is rejected. The landscape
                                                                // size is replaced only after the user confirms the
                                                                // entered resolution with "play".
                                                                if(w > 0 && h > 0)
                                                                {
                                                                    OptionDialog dlg = new OptionDialog(activity);
                                                                    dlg.positiveCallback = new FileUtils.Request();
                                                                    dlg.positiveCallback.args = new FileUtils.ArgList<>();
                                                                    dlg.positiveCallback.args.put(0, filePath);
                                                                    dlg.positiveCallback.args.put(1, checkBox);
                                                                    dlg.positiveCallback.args.put(2, w);
                                                                    dlg.positiveCallback.args.put(3, h);
                                                                    dlg.positiveCallback.listener = new FileUtils.TouchListener() {
                                                                        @Override
                                                                        public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                                                            try
                                                                            {
                                                                                String filePath = (String)args.get(0);
                                                                                CheckBox[] checkBox = (CheckBox[])args.get(1);
                                                                                // The typed size overrides the swapped screen size
                                                                                // that was set when widescreen was chosen.
                                                                                landscapeWidth = (Integer)args.get(2);
                                                                                landscapeHeight = (Integer)args.get(3);
                                                                                applyBackground(filePath, checkBox);
                                                                            }
                                                                            catch (Exception e)
                                                                            {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    };
                                                                    // The landscape size is applied only from this
                                                                    // dialog's "play" callback. Cancel leaves the
                                                                    // swapped screen size in place.
                                                                    dlg.showDialog(true, null, "Saved resolution entered:\n\n" + w + "x" + h, "play", "cancel");
                                                                }
                                                                else
                                                                {
                                                                    host.showErrorDialog("Wrong format\n" +
                                                                            "Resolution format to enter: width x height\n" +
                                                                            "Ex) 1920x1080");
                                                                }
                                                            }
                                                            else
                                                            {
                                                                // An empty resolution field keeps the swapped screen
                                                                // size and starts saving right away.
                                                                applyBackground(filePath, checkBox);
                                                            }
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };
                                                confirmDialog.showDialog(true, null, "To change the resolution of the image file to be saved, enter the resolution value " +
                                                        "in the horizontal x vertical format and play it\n" +
                                                        "Current resolution:\n" + screenHeight + "x" + screenWidth, "play", "cancel");
                                            }
                                            else
                                            {
                                                applyBackground(filePath, checkBox);
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                dlg.negativeCallback = new FileUtils.Request();
                                dlg.negativeCallback.args = new FileUtils.ArgList<>();
                                // Only slot 0 is filled here. The handler reads the checkbox array
                                // from slot 1 and checks it for null before use.
                                dlg.negativeCallback.args.put(0, saveFileName);
                                dlg.negativeCallback.listener = new FileUtils.TouchListener() {
                                    @Override
                                    public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                        try
                                        {
                                            String filePath = (String)args.get(0);
                                            CheckBox[] checkBox = (CheckBox[])args.get(1);
                                            // transparentWallpaper is reset on every run and set only when
                                            // the checkbox array exists and its first box is
                                            // ticked.
                                            transparentWallpaper = false;
                                            if(checkBox != null)
                                            {
                                                if(checkBox[0].isChecked())
                                                {
                                                    transparentWallpaper = true;
                                                }
                                            }
                                            if(transparentFrame != null)
                                            {
                                                // Drops the reference to the previous bitmap before
                                                // the new wallpaper is set.
                                                transparentFrame = null;//remove old one
                                            }
                                            setWallpaper(filePath);
                                            widescreenSave = false;
                                            slidePlaying = true;
                                            startPlayback(0);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                // Reset before the choice dialog so every path below starts with
                                // widescreenSave false.
                                widescreenSave = false;
                                // The transparent-wallpaper checkbox is offered only when items is
                                // null. The other dialog has no checkbox list, which is why the
                                // "normal" handler accepts a null checkBox array.
                                if(items == null)
                                {
                                    dlg.showDialog(true, 0, null,
                                            "Please select whether to save for widescreen when saving image files",
                                            "widescreen", "normal", "cancel", new String[]{
                                                    "When saving an image file, the wallpaper is saved transparently"
                                    });
                                }
                                else
                                {
                                    dlg.showDialog(true, null,
                                            "Please select whether to save for widescreen when saving image files",
                                            "widescreen", "normal", "cancel");
                                }
                            }
                            else
                            {
                                // Shows the interstitial only if it exists and is not already
                                // showing.
                                if(activity.adManager != null && !activity.adManager.isShowing())
                                {
                                    activity.adManager.showInterstitial();
                                }

                                setWallpaper(saveFileName);
                                // Same start sequence as the "normal" choice: set the wallpaper,
                                // clear widescreenSave, set slidePlaying and call startPlayback(0).
                                widescreenSave = false;
                                slidePlaying = true;
                                startPlayback(0);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                views[index++] = btn;
            }
            // The subtitle, font, wallpaper, music and explanation buttons all sit inside this
            // block, so none of them appear when the purchase flag is false.
            if(isNoAdsPurchased)
            {
                {
                    Button btn = viewFactory.createButton("Subtitle board");
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                FileUtils.ArgList<Object> inputs = activeDialog.collectInputs();
                                activeDialog.release();
                                activeDialog = null;

                                String filePath = (String)inputs.get(0);
                                // This local array shadows the items field for the rest of the
                                // handler. The set-wallpaper button below tests the field.
                                String[] items = null;
                                String subtitlePath = host.externalDirPath + "subtitle.dat";
                                // The subtitle board list comes from subtitle.dat in the external
                                // directory. When the file is missing, items stays null.
                                if(FileUtils.fileExists(subtitlePath))
                                {
                                    LengthPrefixedBuffer fs = new LengthPrefixedBuffer(host.externalDirPath, "subtitle.dat");
                                    FileUtils.StringList sl = fs.getAllStrings();
                                    if(sl != null)
                                    {
                                        // Drop entries whose files no longer exist
                                        boolean isChanged = false;
                                        // Loops over an array taken from the list, so removing
                                        // stale entries from the store does not disturb the loop.
                                        String[] strings = sl.toArray();
                                        for(int i = 0; i < strings.length; ++i)
                                        {
                                            if(!FileUtils.fileExists(strings[i]))
                                            {
                                                fs.removeByValue(strings[i]);
                                                isChanged = true;
                                            }
                                        }
                                        if(isChanged)
                                        {
                                            // Reloaded only when something was removed. The result
                                            // is tested for null again because the reload may
                                            // return null.
                                            sl = fs.getAllStrings();
                                        }
                                        if(sl != null)
                                        {
                                            // Entry 0 becomes the option to open an external
                                            // board, and stored paths follow from index 1.
                                            sl.insert(0, "<Open external subtitle board>");
                                            items = sl.toArray();
                                        }
                                    }
                                }

                                // Without a stored list, the image source menu is shown instead.
                                if(items != null)
                                {
                                    showSubtitleDialog(items, filePath);
                                }
                                else
                                {
                                    showImageSourceMenu(filePath);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    views[index++] = btn;
                    // This button is added only when a font was already applied at build time. The
                    // click tests typeface again because it may have been cleared since then.
                    if(typeface != null)
                    {
                        btn = viewFactory.createButton("Cancel external font applied to current subtitle");
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try
                                {
                                    if(typeface != null)
                                    {
                                        typeface = null;
                                        host.showMessage("Success: The applied font has been canceled");
                                    }
                                    else
                                    {
                                        host.showMessage("No external font applied to the current subtitle");
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                        views[index++] = btn;
                    }
                    btn = viewFactory.createButton("Apply external font to subtitle");
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try
                            {
                                // The menu is closed before the file picker opens.
                                if(activeDialog != null)
                                {
                                    activeDialog.release();
                                    activeDialog = null;
                                }
                                activity.pickAnyFile(false);
                                host.showMessage("Choose a font file that is .TTF or .OTF");
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    views[index++] = btn;
                    btn = viewFactory.createButton("set wallpaper");
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try
                            {
                                // The menu is closed before the next dialog is shown.
                                if(activeDialog != null)
                                {
                                    activeDialog.release();
                                    activeDialog = null;
                                }
                                // This tests the items field, not the subtitle list. When items
                                // exist, the user chooses between changing the order and a new
                                // selection. Otherwise a new selection starts directly.
                                if(items != null)
                                {
                                    OptionDialog dlg = new OptionDialog(activity);
                                    dlg.positiveCallback = new FileUtils.Request();
                                    dlg.positiveCallback.listener = new FileUtils.TouchListener() {
                                        @Override
                                        public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                            showWallpaperOrderDialog();
                                        }
                                    };

                                    dlg.negativeCallback = new FileUtils.Request();
                                    dlg.negativeCallback.listener = new FileUtils.TouchListener() {
                                        @Override
                                        public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                            openWallpaperPicker();
                                        }
                                    };

                                    dlg.showDialog(false, null, null, "Change order", "New setting", "cancel");
                                }
                                else
                                {
                                    openWallpaperPicker();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    views[index++] = btn;
                }

                Button btn = viewFactory.createButton("Slide background music settings");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // The menu is closed before the music picker is requested.
                            if (activeDialog != null) {
                                activeDialog.release();
                                activeDialog = null;
                            }
                            requestMusicPick();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                views[index++] = btn;

                btn = viewFactory.createButton("Additional explanation");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try
                        {
                            // Opens on top of the menu. Unlike the other buttons, this one does
                            // not release activeDialog.
                            OptionDialog dlg = new OptionDialog(activity);
                            dlg.showDialog(false, null,
                                    "* Set slide background music\n" +
                                            "If you select one or more background music, " +
                                            "it will play repeatedly during the slide mode.\n\n" +
                                            "* Set wallpaper\n" +
                                            "If you select one or more image files, " +
                                            "the selected images are displayed as the wallpaper during slide mode.\n\n" +
                                            "* How it works depending on the number of background image files\n\n" +
                                            "# If only 1 image file is selected, " +
                                            "only 1 wallpaper will be displayed continuously while slide mode is in progress.\n\n" +
                                            "# If the selected image file and the number of voice items are the same, " +

                                            "the voice and background screen are matched 1:1, and the background screen is changed to the next background screen as well as the next voice.\n\n" +
                                            "# When the number of image files and the number of voice items are different\n" +
                                            "The app distributes accordingly and displays the wallpaper.\n" +
                                            "\n" +
                                            "-In case of 2 image files and 10 voice items\n" +
                                            "Display the first wallpaper during the playback of voice items 1-5, " +
                                            "and display the second wallpaper during the playback of voice items 6-10\n\n" +
                                            "-In case of 3 image files and 9 voice items\n" +
                                            "Voice items 1 to 3 (first wallpaper), " +
                                            "Voice items 4 to 6 (second wallpaper), " +
                                            "Voice items 7 to 9 (third wallpaper)\n\n" +
                                            "-Other than that, if the number is not divided exactly, the app distributes as appropriate as possible and displays the wallpaper.\n\n" +
                                            "-When there are more image files than voice items\n" +
                                            "Image files that exceed the number of voice items are not displayed as wallpaper and are ignored.\n\n-End-",
                                    "close");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                views[index++] = btn;

            }
            // Null slots left in views are passed on as they are.
            activeDialog.showDialog(true, 0, null, "close", null, null, views);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses only the first result, whose third element must be a Bitmap. The picker is released
     * even when results is null. In that case pendingSaveName is kept, because the return happens
     * before it is cleared.
     */
    void handlePickerResult(FileUtils.ArgList<Object[]> results) {
        try {
            if (this.galleryPicker != null) {
                this.galleryPicker.release();
                this.galleryPicker = null;
            }
            if (results == null)
                return;
            Object[] result = results.get(0);
            if (result != null) {
                // No path is passed, so a picked image is never written to subtitle.dat.
                loadSubtitleBoard(null, (Bitmap) result[2], this.pendingSaveName);
            }
            this.pendingSaveName = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Offers gallery import or a transparent board for the given save file name. Any open dialog is
     * released first so activeDialog tracks only one.
     */
    void showImageSourceMenu(String saveFileName) {
        try {
            if (this.activeDialog != null) {
                this.activeDialog.release();
                this.activeDialog = null;
            }
            this.activeDialog = new OptionDialog(this.activity);

            View[] views = new View[3];

            views[0] = this.viewFactory.createTextView("Please select a way to import subtitle board images\n");

            FileUtils.ActionButton actionButton = new FileUtils.ActionButton(this.activity, "Gallery");
            actionButton.init();
            actionButton.handler = new FileUtils.Request();
            actionButton.handler.args = new FileUtils.ArgList<>();
            actionButton.handler.args.put(0, saveFileName);
            actionButton.handler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        if (TtsSettingsView.this.activeDialog != null) {
                            TtsSettingsView.this.activeDialog.release();
                            TtsSettingsView.this.activeDialog = null;
                        }
                        // Holds the save file name until handlePickerResult consumes and clears it.
                        TtsSettingsView.this.pendingSaveName = (String) args.get(0);
                        if (TtsSettingsView.this.galleryPicker != null) {
                            TtsSettingsView.this.galleryPicker.release();
                            TtsSettingsView.this.galleryPicker = null;
                        }
                        TtsSettingsView.this.galleryPicker = new ImagePicker(TtsSettingsView.this.activity);
                        TtsSettingsView.this.galleryPicker.show(false, 2222);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };
            views[1] = actionButton.view;

            actionButton = new FileUtils.ActionButton(this.activity, "Transparent Subtitle Board");
            actionButton.init();
            actionButton.handler = new FileUtils.Request();
            actionButton.handler.args = new FileUtils.ArgList<>();
            actionButton.handler.args.put(0, saveFileName);
            actionButton.handler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        if (TtsSettingsView.this.activeDialog != null) {
                            TtsSettingsView.this.activeDialog.release();
                            TtsSettingsView.this.activeDialog = null;
                        }

                        String saveFileName = (String) args.get(0);
                        // A one-pixel transparent drawable serves as the board image. With a null
                        // path, it is not recorded either.
                        Bitmap bitmap = (new FileUtils.BitmapLoader()).load(R.drawable.onepixel_transparency);
                        TtsSettingsView.this.loadSubtitleBoard(null, bitmap, saveFileName);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };
            views[2] = actionButton.view;

            this.activeDialog.showDialog(true, 0, null, "close", null, null, views);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Repeated calls accumulate: each one shifts the board button again by the offsets
     * loadSubtitleBoard applies.
     */
    void nudgeSprites() {
        try {
            if (this.subtitleBoard != null) {
                this.subtitleBoard.offsetX += percentOf(this.screenWidth, 10);
                this.subtitleBoard.offsetY += percentOf(this.screenHeight, 2);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Installs a subtitle board from a ready bitmap, or decodes imagePath when bitmap is null.
     * Only a non-empty imagePath is appended to subtitle.dat, so callers that pass null never get
     * recorded.
     */
    void loadSubtitleBoard(String imagePath, Bitmap bitmap, String saveFileName) {
        try {
            if (this.boardBitmap != null) {
                this.boardBitmap = null;
            }

            if (bitmap != null) {
                this.boardBitmap = bitmap;
            } else {
                this.boardBitmap = BitmapFactory.decodeFile(imagePath);
            }

            // By this point the previous board bitmap has already been dropped. A failed decode
            // therefore leaves no board bitmap, while the existing button and list are untouched.
            if (this.boardBitmap == null) {
                this.host.showMessage("Fail: Cannot read due to bad image file");
                return;
            }

            setWallpaper(saveFileName);
            this.assemTextList.reset();
            // Releases the previous board button so repeated imports keep only one in the
            // slidePanel layer.
            if (this.subtitleBoard != null) {
                this.subtitleBoard.release();
                this.subtitleBoard = null;
            }
            this.subtitleBoard = new ButtonLayer.IconButton(this.boardBitmap, percentOf(this.screenWidth, 90), percentOf(this.screenHeight, 30));
            this.slidePanel.addChild(this.subtitleBoard);
            this.subtitleBoard.setPosition(percentOf(this.screenWidth, 5), percentOf(this.screenHeight, 60));
            this.subtitleBoard.setStyle(7.0F, Color.WHITE);
            this.subtitleBoard.label = new FileUtils.StringList("Setting font color");
            // This is the same offset nudgeSprites adds. It stacks on top of setPosition, moving
            // the button 10% of the width and 2% of the height beyond the set position.
            this.subtitleBoard.offsetX += percentOf(this.screenWidth, 10);
            this.subtitleBoard.offsetY += percentOf(this.screenHeight, 2);
            this.drawables.add(this.subtitleBoard);

            this.colorPicker = new FileUtils.Balloon(this.activity, this.activity.rootLayout, percentOf(this.screenWidth, 90), percentOf(this.screenHeight, 5), 16777215);
            this.colorPicker.setPosition(percentOf(this.screenWidth, 5), percentOf(this.screenHeight, 52));
            this.colorPicker.handler = new FileUtils.Request();
            this.colorPicker.handler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        // The picker is expected to return a 24-bit RGB value in 0..0xFFFFFF.
                        // Subtracting 0x1000000 wraps it into the alpha byte: for example,
                        // 0x00FF00 becomes 0xFF00FF00, which is -16711936 as an int.
                        int color = (Integer) args.get(0);
                        // Adds full alpha to the picked RGB value
                        TtsSettingsView.this.selectedColor = color - 16777216;
                        TtsSettingsView.this.subtitleBoard.setTextColor(TtsSettingsView.this.selectedColor);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };

            ButtonLayer.IconButton button = this.slidePanel.addButton(R.drawable.btn_sky, percentOf(this.screenWidth, 30), percentOf(this.screenHeight, 10));
            button.enable();
            button.setStyle(4.0F, Color.WHITE);
            button.label = new FileUtils.StringList("Decide Color");
            button.setCentered();
            button.offsetY -= percentOf(this.screenHeight, 1);
            button.request = new FileUtils.Request();
            button.request.args = new FileUtils.ArgList<>();
            // The button passes itself as argument 0 so its listener can release it.
            button.request.args.add(button);
            button.request.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        ButtonLayer.IconButton pressed = (ButtonLayer.IconButton) args.get(0);
                        pressed.release();

                        TtsSettingsView.this.colorPicker.release();

                        // Ends the color step: the button and picker are gone, then the slide is
                        // flagged before playback begins.
                        TtsSettingsView.this.slidePlaying = true;
                        TtsSettingsView.this.startPlayback(0);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };
            this.buttonList.add(button);

            reorderPrimary();
            reorderSecondary();

            // Remembers the imported image path in the subtitle list file
            if (FileUtils.isNotEmpty(imagePath)) {
                LengthPrefixedBuffer fileStore = new LengthPrefixedBuffer(this.host.externalDirPath, "subtitle.dat");
                // The existence check joins the strings directly, so it names the same file that
                // LengthPrefixedBuffer opens only if externalDirPath ends with a separator.
                String listPath = this.host.externalDirPath + "subtitle.dat";

                // The write call depends on whether subtitle.dat exists. The two-argument write is
                // used only when the file already exists.
                if (FileUtils.fileExists(listPath)) {
                    fileStore.append(imagePath, true);
                } else {
                    fileStore.append(imagePath);
                }
                fileStore.clear();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The null checks let this be called repeatedly. After the first call, only frameSaveName is
     * reset.
     */
    void closeReadAlongBubble() {
        try {
            this.frameSaveName = null;
            if (this.readAlongBubble != null) {
                this.readAlongBubble.release();
                this.readAlongBubble = null;
            }
            if (this.menuButton != null) {
                this.menuButton.release();
                this.menuButton = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only the confirming choice acts; cancelling leaves the selection open.
     */
    void confirmCloseBoard() {
        try {
            OptionDialog optionDialog = new OptionDialog(this.activity);
            optionDialog.positiveCallback = new FileUtils.Request();
            optionDialog.positiveCallback.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    TtsSettingsView.this.closeReadAlongBubble();
                }
            };
            optionDialog.showDialog(false, null, "Would you like to close the whiteboard?", "close", "cancel");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The positive choice tears the slide down, and the negative choice rebuilds the menu instead.
     */
    void confirmCloseSlide() {
        try {
            OptionDialog optionDialog = new OptionDialog(this.activity);
            optionDialog.positiveCallback = new FileUtils.Request();
            optionDialog.positiveCallback.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        TtsSettingsView.this.slidePlaying = false;
                        // A MediaPlayer takes precedence. The sequence player is stopped only when
                        // there is no MediaPlayer and audioPaths is set.
                        if (TtsSettingsView.this.mediaPlayer != null) {
                            TtsSettingsView.this.mediaPlayer.pause();
                        } else if (TtsSettingsView.this.audioPaths != null) {
                            TtsSettingsView.this.audioController.stopSequence();
                        }
                        if (TtsSettingsView.this.colorPicker != null) {
                            TtsSettingsView.this.colorPicker.release();
                            TtsSettingsView.this.colorPicker = null;
                        }
                        if (TtsSettingsView.this.subtitleBoard != null) {
                            TtsSettingsView.this.subtitleBoard.release();
                            TtsSettingsView.this.subtitleBoard = null;
                        }
                        if (TtsSettingsView.this.slidePanel != null) {
                            TtsSettingsView.this.slidePanel.release();
                            // slidePanel stays null after this. Since loadSubtitleBoard uses it
                            // without a check, it must be recreated before another board is
                            // loaded.
                            TtsSettingsView.this.slidePanel = null;
                        }
                        if (TtsSettingsView.this.assemTextList != null) {
                            // The list is shown again, unlike the released fields above.
                            TtsSettingsView.this.assemTextList.unhide();
                        }
                        TtsSettingsView.this.activity.pitchSlider.restoreLayer();
                        TtsSettingsView.this.activity.speedSlider.restoreLayer();
                        TtsSettingsView.this.activity.pitchPanel.restoreLayer();
                        TtsSettingsView.this.activity.speedPanel.restoreLayer();

                        TtsSettingsView.this.slideFilePath = null;
                        TtsSettingsView.this.widescreenSave = false;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };
            optionDialog.negativeCallback = new FileUtils.Request();
            optionDialog.negativeCallback.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    TtsSettingsView.this.buildMenu(false);
                }
            };
            optionDialog.showDialog(false, null, "Would you like to close the slide?", "close", "restart", "cancel");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Saves the assembled items (the list header left out), one a line, into fileName in folder, on a
     * separate thread. An existing file is added to at its end.
     */
    void saveToFile(final String folder, final String fileName) {
        try {
            final ProgressDialogHelper pd = new ProgressDialogHelper(this.activity);
            pd.showProgress(null, "Please wait...\nIf you have a lot of items to save, it may take a very long time...");

            (new Thread() {
                @Override
                public void run() {
                    try {
                        if (TtsSettingsView.this.assemTextList == null) {
                            pd.dismissProgress();
                            return;
                        }
                        FileUtils.StringList stringList = new FileUtils.StringList(TtsSettingsView.this.assemTextList.getItems().toArray());
                        if (stringList == null)
                            return;
                        stringList.removeAt(0);
                        String itemsText = stringList.getText(true);
                        if (!FileUtils.isNotEmpty(itemsText)) {
                            TtsSettingsView.this.host.showUndefinedError(9823);
                            pd.dismissProgress();
                            return;
                        }
                        byte[] bytes = (itemsText + "\n").getBytes("UTF-8");
                        if (bytes == null) {
                            TtsSettingsView.this.host.showUndefinedError(9823);
                            pd.dismissProgress();
                            return;
                        }
                        String result = FileUtils.writeBytes(false, bytes, folder, fileName, Math.max(0L, FileUtils.fileSize(folder + fileName)));
                        if (FileUtils.isSuccess(result)) {
                            // The file name is recorded only after writeBytes reports success.
                            TtsSettingsView.this.assemFileName = fileName;
                            DialogBuilder dialogBuilder = new DialogBuilder(TtsSettingsView.this.host.context);
                            dialogBuilder.showDelayedDialog(false, "OK", "Saved to " + fileName + " file successfully", "confirm");
                        } else {
                            TtsSettingsView.this.host.showErrorDialog(result);
                        }
                        pd.dismissProgress();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        pd.dismissProgress();
                    }
                }
            }).start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns 0 when there is no button or measuring throws, which callers cannot tell apart from
     * a zero-width character.
     */
    float measureCharWidth(ButtonLayer.IconButton button, char ch) {
        if (button != null) {
            try {
                return button.measureText("" + ch);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return 0.0F;
    }

    /**
     * Uses the paint's font spacing as the line height. Returns 0 when there is no button or no
     * paint.
     */
    float measureLineHeight(ButtonLayer.IconButton button) {
        if (button != null) {
            try {
                Paint paint = button.getPaint();
                if (paint != null) {
                    return paint.getFontSpacing();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return 0.0F;
    }

	// 텍스트를 뷰 너비에 맞는 줄들로 나누고, 높이를 넘으면 글자 크기를 줄여 다시 나눈다
	FileUtils.StringList wrapText(ButtonLayer.IconButton board, String text)
	{
		if(board==null) return null;
		if(board.imageFrames==null) return null;
		if(FileUtils.isEmpty(text)) return null;
		if(board.getPaint()==null) return null;
		FileUtils.StringList lines=new FileUtils.StringList();
		try
		{
			float singleLineHeight=measureLineHeight(board); // 한 줄의 높이
			float textViewWidth=board.imageFrames.getRight()-board.offsetX; // 텍스트뷰의 최대 너비
			// This keeps a 15% right margin. For example, a usable width of 400 becomes 340.
			float extraWidth=FileUtils.percentOf(textViewWidth, 15); // 우측 여백
			if(textViewWidth>extraWidth) textViewWidth-=extraWidth;
			float textViewHeight=board.imageFrames.getBottom()-board.offsetY;
			float stackHeight=0; // 쌓인 줄들의 총 높이
			int textLen=text.length();
			float lineWidth=0;
			StringBuilder lineBuilder=new StringBuilder();

			for(int i=0;i<textLen;i++)
			{
				char ch=text.charAt(i);

				lineWidth+=measureCharWidth(board, ch);
				if(lineWidth>=textViewWidth)
				{
					lines.add(lineBuilder.toString());
					lineBuilder.delete(0, lineBuilder.length());
					stackHeight+=singleLineHeight;
					// When the lines overflow the view height, the font shrinks by 5% and wrapping
					// restarts from the first character. For example, 20 becomes 19, then 18.05.
					// The new size stays set on board after this returns. With no room under
					// the text (textViewHeight 0 or less) no size fits, so the size is kept.
					if(stackHeight>=textViewHeight&&textViewHeight>0)
					{
						float fontSize=board.getFontSize();
						float percent=percentOfFloat(fontSize, 5);
						boolean canShrink=false;
						// This holds for any positive size, so the shrinking repeats until the
						// text fits.
						if(fontSize>percent)
						{
							fontSize-=percent;
							canShrink=true;
						}
						if(canShrink)
						{
							board.setFontSize(fontSize);
							return wrapText(board, text);
						}
					}
					lineWidth=0;
				}
				lineBuilder.append(ch);
			}
			if(lineBuilder.length()>0)
			{
				lines.add(lineBuilder.toString());

				// The last partial line counts toward the height too. Without this check, text
				// that overflows only on its final line would keep the old size.
				if(stackHeight+singleLineHeight>=textViewHeight&&textViewHeight>0)
				{
					float fontSize=board.getFontSize();
					float percent=percentOfFloat(fontSize, 5);
					boolean canShrink=false;
					if(fontSize>percent)
					{
						fontSize-=percent;
						canShrink=true;
					}
					if(canShrink)
					{
						board.setFontSize(fontSize);
						return wrapText(board, text);
					}
					return lines;
				}
			}
			return lines;
		}
		catch(Exception e) {e.printStackTrace();}
		return lines;
	}

	// 다음 항목으로 진행하고, 마지막 항목이면 재생을 마친다
	public void advancePlayback()
	{
		try
		{
			if(playItems!=null)
			{
				// currentIndex is incremented before the lookup, so the first call shows item 1.
				// The item is shown before the end-of-list check.
				String text=playItems.get(++currentIndex);
				showText(text);
				// On the last item, the counters are reset and the player is paused before the
				// save dialog is shown.
				if(currentIndex>=itemCount)
				{
					playing=false;
					itemCount=0;
					currentIndex=0;
					if(slidePlaying)
					{
						if(mediaPlayer!=null) mediaPlayer.pause();
						else if(audioPaths!=null) audioController.stopSequence();
						slidePlaying=false;
					}
					if(frameSaveName!=null)
					{
						final String savedPath=host.externalDirPath+"PNGList/"+frameSaveName;
						OptionDialog optionDialog=new OptionDialog(activity);

						View locationText=viewFactory.createTextView("* Each screen was saved as a .png file\n\n* Saved Location:\n"+savedPath+"/");
						FileUtils.ActionButton openLocationButton=new FileUtils.ActionButton(activity, "Open saved Location");
						openLocationButton.init();
						openLocationButton.handler=new FileUtils.Request();
						openLocationButton.handler.args=new FileUtils.ArgList<Object>();
						// The path is passed through params slot 0 and read back from the same
						// slot in the listener.
						openLocationButton.handler.args.put(0, savedPath);
						openLocationButton.handler.listener=new FileUtils.TouchListener()
						{
							@Override
							public void onTouchEvent(FileUtils.ArgList<Object> args)
							{
								try
								{
									String savedPath=(String)args.get(0);
									FileBrowser2 browser=new FileBrowser2(activity);
									browser.browseDirectory(savedPath, true, true);
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						};

						// Prepare operation buttons
						View[] choices=new View[2];
						choices[0]=locationText;
						choices[1]=openLocationButton.view;
						optionDialog.showDialog(true, 0, null, "close", null, null, choices);
						// This is cleared so the save-location dialog appears only once per play.
						frameSaveName=null;
					}
					if(playStopButton!=null)
					{
						if(playStopButton.imageFrames!=null) playStopButton.imageFrames.setFrame(0);
						if(playStopButton.label!=null) playStopButton.label.set(0, " Play");
					}
					imageIndex=0;
					host.showMessage("Play is over");
				}
				else if(slidePlaying==false)
				{
					if(assemTextList!=null)
					{
						// The list selection follows playback only while nothing is being drawn.
						assemTextList.setSelection(currentIndex);
					}
				}
			}
		}
		catch(Exception e) {e.printStackTrace();}
	}

	void speakText(String text)
	{
		try
		{
			// <delay> 구문일 경우
			if(FileUtils.isSame(text, "<delay>"))
			{
				// A bare "<delay>" pauses for 1000 ms and speaks nothing.
				activity.ttsEngine.playSilence(1000); // 1초 대기 후 딜레이 처리
			}
			else
			{
				// <delay time=""> 구문일 경우
				if(FileUtils.regionMatches(text, 0, "<delay "))
				{
					// The pause length comes from the time attribute, parsed by TimeTag.
					String time=FileUtils.getAttributeValue(text, "time");
					FileUtils.TimeTag timeTag=new FileUtils.TimeTag();
					timeTag.setText(time);
					timeTag.parse();
					activity.ttsEngine.playSilence(timeTag.millis);
				}
				else
				{
					int textLen=text.length();
					boolean hasCpTag=false;
					// This only scans for the first "<cp>". The rewrite below runs only if one
					// exists.
					for(int i=0;i<textLen;i++) {char ch=text.charAt(i);if(ch=="<cp>".charAt(0)) {if(i+"<cp>".length()<=textLen) {boolean isDiff=false;for(int j=0;j<"<cp>".length();j++){char ch2=text.charAt(i+j);if("<cp>".charAt(j)!=ch2){isDiff=true;break;}}if(isDiff==false){hasCpTag=true;break;}}}}
					// <cp> 구문이 있으면 <to> 안의 텍스트로 바꿔서 읽는다
					if(hasCpTag)
					{
						StringBuilder converted=new StringBuilder();
						int indexLen=text.length();
						for(int i=0;i<indexLen;i++)
						{
							char ch=text.charAt(i);
							if(ch=="<cp>".charAt(0))
							{
								if(i+"<cp>".length()<=textLen)
								{
									boolean isDiff=false;
									for(int j=0;j<"<cp>".length();j++)
									{
										char ch2=text.charAt(i+j);
										if("<cp>".charAt(j)!=ch2) {isDiff=true;break;}
									}
									if(isDiff==false)
									{
										// A "<cp>" block without a "<to>" part falls through and
										// is copied as typed, tags included.
										String patternedWord=FileUtils.extractBetween(text, i, "<cp>", "</cp>");
										if(patternedWord!=null)
										{
											int patternedWordLen=patternedWord.length();
											String replacement=FileUtils.extractBetween(patternedWord, 0, "<to>", "</to>");
											if(replacement!=null)
											{
												int replacementLen=replacement.length();
												for(int k=0;k<replacementLen;k++)
												{
													ch=replacement.charAt(k);
													converted.append(ch);
												}
												// 8 plus the loop's own increment makes 9, the
												// combined length of "<cp>" and "</cp>". For
												// "<cp>ab</cp>" with a 2-character inner part, i
												// moves 11 places to just past the closing tag.
												i+=patternedWordLen+8;
												continue;
											}
										}
									}
								}
							}
							converted.append(ch);
						}
						activity.ttsEngine.speak(converted.toString());
					}
					else activity.ttsEngine.speak(text);
				}
			}
		}
		catch(Exception e) {e.printStackTrace();}
	}

	/**
	 * Replaces each "<cp>" block with its "<to>" text. If an exception is thrown, the text comes
	 * back unchanged.
	 */
	String extractToText(String text)
	{
		try {
			// Delay tags are shown as a single space rather than their markup.
			if(FileUtils.isSame(text, "<delay>")) return " ";
			if(FileUtils.regionMatches(text, 0, "<delay ")) return " ";
			int textLen=text.length();
			boolean hasCpTag=false;
			for(int i=0;i<textLen;i++) {char ch=text.charAt(i);if(ch=="<cp>".charAt(0)) {if(i+"<cp>".length()<=textLen) {boolean isDiff=false;for(int j=0;j<"<cp>".length();j++){char ch2=text.charAt(i+j);if("<cp>".charAt(j)!=ch2){isDiff=true;break;}}if(isDiff==false){hasCpTag=true;break;}}}}
			if(hasCpTag)
			{
				StringBuilder converted=new StringBuilder();
				char ch=(char)0;
				int indexLen=text.length();
				for(int i=0;i<indexLen;i++)
				{
					ch=text.charAt(i);
					if(ch=="<cp>".charAt(0))
					{
						if(i+"<cp>".length()<=textLen)
						{
							boolean isDiff=false;
							for(int j=0;j<"<cp>".length();j++)
							{
								char ch2=text.charAt(i+j);
								if("<cp>".charAt(j)!=ch2) {isDiff=true;break;}
							}
							if(isDiff==false)
							{
								String patternedWord=FileUtils.extractBetween(text, i, "<cp>", "</cp>");
								if(patternedWord!=null)
								{
									int patternedWordLen=patternedWord.length();
									String replacement=FileUtils.extractBetween(patternedWord, 0, "<to>", "</to>");
									if(replacement!=null)
									{
										int replacementLen=replacement.length();
										for(int k=0;k<replacementLen;k++)
										{
											ch=replacement.charAt(k);
											converted.append(ch);
										}
										i+=patternedWordLen+8;
										continue;
									}
								}
							}
						}
					}
					converted.append(ch);
				}
				text=converted.toString();
			}
		} catch (Exception e) {e.printStackTrace();}
		return text;
	}

	String extractFromText(String text)
	{
		boolean hasCpTag=false;
		int textLen=text.length();
		for(int i=0;i<textLen;i++) {char ch=text.charAt(i);if(ch=="<cp>".charAt(0)) {if(i+"<cp>".length()<=textLen) {boolean isDiff=false;for(int j=0;j<"<cp>".length();j++){char ch2=text.charAt(i+j);if("<cp>".charAt(j)!=ch2){isDiff=true;break;}}if(isDiff==false){hasCpTag=true;break;}}}}
		if(hasCpTag)
		{
			StringBuilder converted=new StringBuilder();
			char ch=(char)0;
			int indexLen=text.length();
			for(int i=0;i<indexLen;i++)
			{
				ch=text.charAt(i);
				if(ch=="<cp>".charAt(0)) {
					if(i+"<cp>".length()<=textLen) {
						boolean isDiff=false;
						for(int j=0;j<"<cp>".length();j++) {
							char ch2=text.charAt(i+j);
							if("<cp>".charAt(j)!=ch2) {
								isDiff=true;
								break;
							}
						}
						if(!isDiff) {
							String patternedWord=FileUtils.extractBetween(text, i, "<cp>", "</cp>");
							if(patternedWord!=null) {
								int patternedWordLen=patternedWord.length();
								// Same "<cp>" rewrite as extractToText, but this keeps the
								// "<from>" part instead of "<to>". Unlike that method there is no
								// try block, and text must not be null.
								String replacement=FileUtils.extractBetween(patternedWord, 0, "<from>", "</from>");
								if(replacement!=null) {
									int replacementLen=replacement.length();
									for(int k=0;k<replacementLen;k++) {
										ch=replacement.charAt(k);
										converted.append(ch);
									}
									i+=patternedWordLen+8;
									continue;
								}
							}
						}
					}
				}
				converted.append(ch);
			}
			text=converted.toString();
		}
		return text;
	}

   void showText(String value) {
		try {
			
			if (FileUtils.isEmpty(value)){
				return;
			}
			// Text conversion
			speakText(value);
		
			if (!slidePlaying){
				return;
			}
			String label=extractFromText(value);
			boolean select=false;
			// Prepare(fetch) the next image file
			if(items!=null){
				if(imageIndex==0){
					if(pageInterval>0){
						slideLineCount++;
						// With pageInterval 3, the count reaches 3 on the third line, so
						// imageIndex becomes 1 and the next slide can show. The first slide only
						// advances the index and never selects an image.
						if(slideLineCount>0&&(slideLineCount%pageInterval==0)){
							imageIndex++;
						}
					}else{
						imageIndex++;
					}
				}else if(imageIndex<items.length){
					if(pageInterval>0){
						// Checked before incrementing, so later slides change on every
						// pageInterval-th line. For example, with pageInterval 3 a slide shows on
						// counts 0, 3, 6.
						if(slideLineCount%pageInterval==0){
							select=true;
						}
						slideLineCount++;
					}else{
						select=true;
					}
				}
				// An explicit page map overrides the interval. A slide shows only when some entry
				// equals currentIndex, and the last matching entry wins.
				if(wallpaperStartItems!=null){
					select=false;
					for(int i=0;i<wallpaperStartItems.length;i++){
						if(wallpaperStartItems[i]==currentIndex){
							imageIndex=i;
							select=true;
						}
					}
				}
				if(select){
					Bitmap image=items[imageIndex].image;
					if(image==null) {
						host.showMessage("Fail: The next wallpaper you set is an invalid image file that cannot be read");
					}else {
						// The previous slide panel is released before it is replaced, so only one
						// slide panel is held at a time.
						if (slidePanel != null) {
							slidePanel.release(true);
							slidePanel = null;
						}
						slidePanel = playStopButton.addButton(image,
								screenWidth, screenHeight);
						slidePanel.setPosition(0, 0);
						slidePanel.setTouchListener(new FileUtils.TouchListener() {
							@Override
							public void onTouchEvent(FileUtils.ArgList<Object> event) {
								confirmCloseSlide();
							}
						});
						reorderPrimary();
						reorderSecondary();
						
					}
					// This advances even when the image was unreadable, so a bad file is skipped
					// rather than retried.
					imageIndex++;
				}
			}
			
			// The subtitle board is built only after the first slide panel exists, because it is
			// created as a child of that panel.
			if (subtitleBoard == null && slidePanel != null) {
				// Now, the first image is completely opened, display the
				// default GUI outline
				if (boardBitmap != null) {
					if (widescreenSave)
						subtitleBoard = slidePanel.addButton(
								boardBitmap, percentOf(landscapeWidth, 60),
								percentOf(landscapeHeight, 20));
					else
						subtitleBoard = slidePanel.addButton(
								boardBitmap, percentOf(screenWidth, 90),
								percentOf(screenHeight, 30));
				} else {
					if (widescreenSave) 
						subtitleBoard = slidePanel.addButton(
								R.drawable.wideboard,
								percentOf(landscapeWidth, 60),
								percentOf(landscapeHeight, 20));
					else
						subtitleBoard = slidePanel.addButton(
								R.drawable.clapperboard,
								percentOf(screenWidth, 90),
								percentOf(screenHeight, 30));
				}
				if (widescreenSave) 
					subtitleBoard.setPosition(0,
								percentOf(screenHeight, 70));
				else
					subtitleBoard.setPosition(percentOf(screenWidth, 5),
							percentOf(screenHeight, 60));
				
				
				// A tap on the board does what a tap on the slide panel under it does
				subtitleBoard.setTouchListener(slidePanel.request.listener);
				subtitleBoard.setStyle(7, Color.WHITE);
				if(typeface!=null)subtitleBoard.setTypeface(typeface);
				subtitleBoard.label=new FileUtils.StringList("1");
				
				if(boardBitmap!=null){
					subtitleBoard.setTextColor(selectedColor);
					nudgeSprites();
					
				}else if(widescreenSave){
					subtitleBoard.offsetX+=percentOf(screenWidth, 5);
					subtitleBoard.offsetY+=percentOf(screenHeight, 1);
					
				}else{
					subtitleBoard.offsetX+=percentOf(screenWidth, 5);
					subtitleBoard.offsetY+=percentOf(screenHeight, 2);
				}
				
				subtitleBoard.label=wrapText(subtitleBoard, label);
				
			}else if (subtitleBoard != null && subtitleBoard.label != null) {// The
																	// big
																	// subtitle
																	// flash
																	// composite
																	// process
				subtitleBoard.setFontSize(7);
				subtitleBoard.label.release();
				subtitleBoard.label=null;
				subtitleBoard.label=wrapText(subtitleBoard, label);
				
			}else if (subtitleBoard != null && subtitleBoard.label == null) {
				
				subtitleBoard.setStyle(7, Color.WHITE);
				if(typeface!=null)subtitleBoard.setTypeface(typeface);
				subtitleBoard.label=new FileUtils.StringList("1");
				
				if(boardBitmap!=null){
					subtitleBoard.setTextColor(selectedColor);
					nudgeSprites();
				}else{
					subtitleBoard.offsetX+=percentOf(screenWidth, 5);
					subtitleBoard.offsetY+=percentOf(screenHeight, 2);
				}
				subtitleBoard.label=wrapText(subtitleBoard, label);
			}
			
			// Without an output path, the subtitle is only shown on screen and no frame is
			// composed or saved.
			if (frameSaveName==null)
				return;
			
			Bitmap image = slidePanel.getBitmap();
			Bitmap panelImage = subtitleBoard.getBitmap();
			Bitmap output;                       
			Bitmap scaled; 
			if(widescreenSave){
				if(transparentWallpaper&&transparentFrame==null){
					transparentFrame=new FileUtils.BitmapLoader().load(R.drawable.onepixel_transparency, landscapeWidth, landscapeHeight);
			    }
				if(transparentWallpaper&&transparentFrame!=null){
					scaled=transparentFrame;
				}else{
					scaled=FileUtils.scaleBitmap(image,  landscapeWidth, landscapeHeight,false);
				}
					
				int frameWidth=scaled.getWidth();
				int frameHeight=scaled.getHeight();
				int boardWidth=panelImage.getWidth();
				int boardHeight=panelImage.getHeight();
				
				// Centres the board horizontally with a 1% bottom margin. For a 1000x500 frame and
				// a 600x100 board, left is 200 and top is 395.
				frameWidth/=2;
				frameHeight-=percentOf(frameHeight, 1);
					
				int left=frameWidth-(boardWidth/2);
				int top=frameHeight-boardHeight;
					
				output=FileUtils.overlayBitmap(scaled,panelImage,left,top);
				
				FileUtils.TextStyle style= new FileUtils.TextStyle(subtitleBoard.getTextColor());
				style.paint=subtitleBoard.getPaint();
				// Text is inset 5% of the board width, and one line height plus 10% of the board
				// height, from the board's corner.
				left+=percentOf(boardWidth, 5);
				top=(int)(top+subtitleBoard.getLineHeight())+percentOf(boardHeight, 10);
				FileUtils.drawText(output,  subtitleBoard.label,
						left, top, style);
					
			}else{
				if(transparentWallpaper&&transparentFrame==null){
					transparentFrame=new FileUtils.BitmapLoader().load(R.drawable.onepixel_transparency, image.getWidth(), image.getHeight());
					
				}
				if(transparentWallpaper&&transparentFrame!=null){
					output=FileUtils.overlayBitmap(transparentFrame, panelImage,
							percentOf(screenWidth, 5),
							percentOf(screenHeight, 60));
				}else{
					output=FileUtils.overlayBitmap(image, panelImage,
							percentOf(screenWidth, 5),
							percentOf(screenHeight, 60));
				}
			
				FileUtils.TextStyle style= new FileUtils.TextStyle(subtitleBoard.getTextColor());
				style.paint=subtitleBoard.getPaint();
				style.fromTop=true;
				FileUtils.drawText(output, subtitleBoard.label,
						subtitleBoard.offsetX, subtitleBoard.offsetY, style);
				
			}
			// Each subtitle index gets its own frame, named path plus index. Frames go to the
			// document saver, or to PNGList/<path>/ under the external directory.
			if(host.useDocumentSaver){
				if(host.documentSaver!=null)
				host.documentSaver.saveImage(output, frameSaveName+currentIndex);
			}else{
				FileUtils.saveBitmap(output, host.externalDirPath+"PNGList/"+frameSaveName+"/", frameSaveName+currentIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
}

	void showStopButton() {
		try {
			   if (playStopButton!=null) {
			    	if(playStopButton.imageFrames!=null){
			    		playStopButton.imageFrames.setFrame(1);
			    	}
					if(playStopButton.label!=null)
					playStopButton.label.set(0,"Stop");
					
			   }
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void startPlayback(int startIndex) {
		try {
			if(assemTextList==null){
				 new DialogBuilder(host.context).showToastDelayed("Fail: No assemed text");
				 return;
			}
			playItems = assemTextList.getItems();
			if(playItems==null){
				 new DialogBuilder(host.context).showToastDelayed("Fail: No assemed text");
				 return;
			}
			itemCount=playItems.size();
			// Each of the three guards shows the same toast and leaves the playback state
			// untouched.
			if(itemCount<=0) {
				 new DialogBuilder(host.context).showToastDelayed("Fail: No assemed text");
				 return;
			}
			//stop
			showStopButton();
			
			playing=true;
			currentIndex=startIndex;
			
			if(slidePlaying){
					if(!assemTextList.isHidden()) assemTextList.hide();
					slideLineCount=0;
					imageIndex=0;
				    if (audioPaths != null) {
				    		audioController.restartSequence();
					} else {
						if(mediaPlayer!=null){
							mediaPlayer.seekTo(0);
							mediaPlayer.start();
						}
					}
			}else{
				 new DialogBuilder(host.context).showToastDelayed("Play the assemed Text List");
			}
			
			// Clear any previously selected pageInterval
			slideLineCount=0;
			pageInterval=0;
		
			if (items != null) {
				int totalItems=assemTextList.getItems().size();
				int imageCount = items.length;
				// Integer division. With 10 lines and 3 images, pageInterval is 3. When there are
				// at least as many images as lines, it stays 0 and every line takes the next
				// image.
				if(imageCount<totalItems){
					pageInterval=totalItems / imageCount;
				}
			}
			
			String value=playItems.get(currentIndex);
			// A leading menu entry is skipped only when starting from the first line.
			if (startIndex == 0&& FileUtils.regionMatches(value,"* List Menu")){
				advancePlayback();
			}else{
				showText(value);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text before the first delimiter, or the whole string if the delimiter is absent.
	 * A null argument returns the string unchanged. For example, "abc\ndef" with "\n" gives "abc".
	 */
	String truncateAt(String string,String delimiter) {
		if(string!=null&&delimiter!=null){
			StringBuilder sb= new StringBuilder();
			int length=string.length();
			for(int i=0;i<length;i++){
				if(FileUtils.regionMatches(string, i, delimiter)) break;
				sb.append(string.charAt(i));
			}
			string=sb.toString();
		}
		return string;
	}

	void showHelpDialog() {
		try {
			String phone;
			// Falls back to a fixed number when no help value has been loaded.
			if (FileUtils.isEmpty(supportPhone)){
				phone = "5550100123";
			}else{
				phone =supportPhone;
			}
			OptionDialog dialog = new OptionDialog(activity);
			TextView textView = viewFactory.createTextView(
							"*Questions\n\n"
							+ "If you find a bug or abnormal behavior, please report it to the email address below\n\n"
							+ "-email: support@mail.example\n" 
							+ "-tel:" + phone
							+ "\n\n"
							+ getLicenseText(), 2);
			textView.setShadowLayer(2, 1, 1, Color.BLACK);
			dialog.showDialog(false, 0, null, "close", null, null,
					new View[] { textView });
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * The help dialog is shown in every case: offline, on download failure, and on success.
	 * Success first replaces supportPhone with the first line of the downloaded data.
	 */
	void loadSupportPhone() {
		try {
			if (!FileUtils.isNetworkAvailable(activity)) {
				showHelpDialog();
			} else {
				FirebaseHelper.StorageHelper helper = new FirebaseHelper.StorageHelper();
				StorageReference ref = helper.getRootReference().child(
						"css.phn");
				helper.onFailureCallback=new FileUtils.ActionCallback() {
					@Override
					public void onComplete(FileUtils.ArgList<Object> event) {
						
						showHelpDialog();
					}
				};
				helper.onSuccessCallback=new FileUtils.ActionCallback() {
				@Override
				public void onComplete(FileUtils.ArgList<Object> event) {
						try{
							byte[] data = (byte[]) event.get(0);
							if(data!=null){
								supportPhone = FileUtils.bytesToString(data);
								supportPhone=truncateAt(supportPhone,"\n");
								supportPhone = FileUtils.normalizeText(supportPhone);
							}
							showHelpDialog();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				helper.download(ref,false);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void loadSavedLocale(){
		try {
			// Layout: a 4-byte length at offset 0, followed by that many string bytes starting at
			// offset 4. A length of zero or less leaves the label unchanged.
			if(!FileUtils.fileExists(host.externalDirPath+"locale.dat")) return;
			int size=FileUtils.readInt(host.externalDirPath+"locale.dat", 0);
			if(size>0){
				byte[] bytes=FileUtils.readBytes(host.externalDirPath+"locale.dat", 4, size);
				if(bytes!=null){
					String localeStr=FileUtils.bytesToString(bytes);
					if(localeStr!=null){
						if(activity!=null&&activity.ttsEngine!=null){
							Locale locale=activity.ttsEngine.findLocale(localeStr);
							if(locale!=null){
								localeStr=activity.ttsEngine.setLanguageChecked(locale);
								if(FileUtils.isBlank(localeStr)){
									// The label's text list is created lazily on first use, with
									// size 4 and currentColor.
									if(languageButton.label==null){
										languageButton.setStyle(4, currentColor);
										languageButton.label=new FileUtils.StringList();
										languageButton.placeLabelBelow();
									}
									localeStr=toEnglishLanguageName(locale.getDisplayName());
									languageButton.label.set(0, localeStr);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Shows the popup list of saved TXL/TXT files. Picking a file offers loading it as assem text,
	// renaming or deleting it; the first entry opens the storage menu.
	void reloadFileList(final ButtonLayer.IconButton listPanel) {
		// Failures here and in every nested callback are only printed, so an error leaves the
		// dialogs in whatever state they reached.
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// A popup left from an earlier call is released before a new one is built.
						// This lets the delete and rename paths call reloadFileList without
						// stacking popups.
						if (textFilePopup != null) {
							textFilePopup.release();
							textFilePopup = null;
						}

						String dir = host.externalDirPath + "TXLs/";
						String[] names = FileUtils.listFiles(dir);

						FileUtils.StringList files = new FileUtils.StringList(names);
						FileUtils.StringList items = new FileUtils.StringList(" [ Menu ]");

						int k = 0;
						int len = files.size();
						for (k = 0; k < len; k++) {
							String s = files.get(k);
							if (FileUtils.isNotEmpty(s)) {
								String ext = FileUtils.getExtension(s);
								boolean isTextFile = ((FileUtils.hasExtension(ext, "TXL")) || (FileUtils.hasExtension(ext, "TXT")));
								if (isTextFile) {
									items.add(s);
								}
							}
						}

						// Array copy of the rows for the click listener. Its index 0 is the menu
						// entry, matching the row positions.
						final String[] menuFiles = items.toArray();

						if (FileUtils.isEmpty(items.toText())) {
							host.showMessage("Canceled: No assembly text file saved");
							return;
						}

						textFilePopup = new FileUtils.ExplorerListView(activity.rootLayout, listPanel, percentOf(screenWidth, 80), percentOf(screenHeight, 40));
						textFilePopup.itemHandler = new FileUtils.Request();
						textFilePopup.itemHandler.listener = new FileUtils.TouchListener() {
							@Override
							public void onTouchEvent(FileUtils.ArgList<Object> args) {
								try {
									final int index = (Integer)args.get(0);
									// Row 0 is the " [ Menu ]" entry, so file rows start at 1 and
									// index straight into menuFiles, which was built from the same
									// list.
									if (index >= 1) {
										final String fileName = menuFiles[index];
										final String ext = FileUtils.getExtension(fileName);
										DialogBuilder dlg = new DialogBuilder(host.context);
										// The positive action loads the file as assem text, the
										// negative one asks to confirm deletion, and the neutral
										// one renames.
										dlg.positiveCallback = new EventDispatcher();
										dlg.positiveCallback.resultListener = new EventDispatcher.ResultListener() {
											@Override
											public void onEvent(FileUtils.ArgList<Object> args) {
												try {
													// The file popup is closed before the progress
													// dialog appears and is not reopened after loading.
													if (textFilePopup != null) {
														textFilePopup.release();
														textFilePopup = null;
													}

													ProgressDialogHelper progressDlg = new ProgressDialogHelper(activity);
													progressDlg.showProgress(null, "Please wait...\nit may take a long time if the file size is large...");

													// The load runs 500 ms later, after the progress
													// dialog has been shown. The progress dialog goes
													// along in the bundle so the later callbacks can
													// dismiss it.
													DelayedDispatcher dispatcher = new DelayedDispatcher();
													dispatcher.pending = new FileUtils.ArgList<Object>();
													dispatcher.pending.put(0, progressDlg);
													dispatcher.consumer = new FileUtils.ActionCallback() {
														@Override
														public void onComplete(FileUtils.ArgList<Object> args) {
															try {
																ProgressDialogHelper progressDlg = (ProgressDialogHelper)args.get(0);

																// File reading happens in this task. List and
																// message updates are posted back with
																// runOnUiThread.
																FileUtils.BackgroundTask task = new FileUtils.BackgroundTask();
																task.handler = new FileUtils.Request();
																task.handler.args = new FileUtils.ArgList<Object>();
																task.handler.args.put(0, progressDlg);
																task.handler.listener = new FileUtils.TouchListener() {
																	@Override
																	public void onTouchEvent(FileUtils.ArgList<Object> args) {
																		try {
																			final ProgressDialogHelper progressDlg = (ProgressDialogHelper)args.get(0);
																			String dir = host.externalDirPath + "TXLs/";
																			if (FileUtils.hasExtension(ext, "TXL")) {
																				LengthPrefixedBuffer storeInfo = new LengthPrefixedBuffer(dir, fileName);
																				final FileUtils.StringList items = storeInfo.getAllStrings();

																				if (items != null) {
																					activity.runOnUiThread(new Runnable() {
																						@Override
																						public void run() {
																							try {
																								int len = items.size();
																								// showListMenu may leave assemTextList null, so it
																								// is checked again before use.
																								if (assemTextList == null) showListMenu();
																								if (assemTextList != null) {
																									// With fewer than two entries the list held at most
																									// one text, so assemFileName takes this file's name.
																									if (assemTextList.getCount() < 2) assemFileName = fileName;

																									int addedCount = 0;
																									int k = 0;
																									for (k = 0; k < len; k++) {
																										String s = items.get(k);
																										// Only lines passing isNotEmpty are added, and
																										// addedCount counts just those. A file whose lines all fail
																										// this check still reports "Added 0 items".
																										if (FileUtils.isNotEmpty(s)) {
																											assemTextList.appendText(s, false);
																											addedCount++;
																										}
																									}

																									host.showMessage("Success: Added " + addedCount + " items");
																								}

																								progressDlg.dismissProgress();
																							}
																							catch (Exception e) {
																								e.printStackTrace();
																							}
																						}
																					});
																				}
																				else {
																					// With no strings read, the progress dialog is
																					// dismissed and no message is shown.
																					progressDlg.dismissProgress();
																				}
																			}
																			else if (FileUtils.hasExtension(ext, "TXT")) {
																				byte[] utf8Bytes = FileUtils.readBytes(dir + fileName, 0, 0);
																				final String text = FileUtils.bytesToString(utf8Bytes);
																				activity.runOnUiThread(new Runnable() {
																					@Override
																					public void run() {
																						try {
																							if (assemTextList == null) showListMenu();
																							if (assemTextList != null) {
																								// With two or more entries the text is appended with
																								// the true flag. Otherwise the file's name becomes
																								// assemFileName and the new entry is selected.
																								if (assemTextList.getCount() > 1) {
																									assemTextList.appendText(text, true);
																								}
																								else {
																									assemFileName = fileName;
																									assemTextList.appendText(text, false);
																									assemTextList.setSelection(0);
																								}

																								host.showMessage("Success: item added");
																							}

																							progressDlg.dismissProgress();
																						}
																						catch (Exception e) {
																							e.printStackTrace();
																						}
																					}
																				});
																			}
																		}
																		catch (Exception e) {
																			e.printStackTrace();
																		}
																	}
																};

																task.run();
															}
															catch (Exception e) {
																e.printStackTrace();
															}
														}
													};

													dispatcher.run(500L);
												}
												catch (Exception e) {
													e.printStackTrace();
												}
											}
										};

										dlg.negativeCallback = new EventDispatcher();
										dlg.negativeCallback.noArgListener = new EventDispatcher.NoArgListener() {
											@Override
											public void onEvent() {
												try {
													DialogBuilder dlg = new DialogBuilder(host.context);
													dlg.positiveCallback = new EventDispatcher();
													dlg.positiveCallback.noArgListener = new EventDispatcher.NoArgListener() {
														@Override
														public void onEvent() {
															try {
																String dir = host.externalDirPath + "TXLs/";
																// The companion .bmk with the same base name is
																// removed only after the main file was deleted. It
																// is never listed here, since only TXL and TXT pass
																// the filter.
																if (FileUtils.deleteFile(dir + fileName)) {
																	if (textFilePopup != null) {
																		textFilePopup.release();
																		textFilePopup = null;
																	}

																	reloadFileList(listPanel);

																	new DialogBuilder(host.context).showToastDelayed("Successful deletion of files!");
																	
																	String baseFileName = FileUtils.getBaseName(fileName);
																	if (FileUtils.fileExists(dir + baseFileName + ".bmk")) {
																		FileUtils.deleteFile(dir + baseFileName + ".bmk");
																	}
																}
																else {
																	new DialogBuilder(host.context).showToastDelayed("Failed: File deletion failed due to unknown error");
																}
															}
															catch (Exception e) {
																e.printStackTrace();
															}
														}
													};

													dlg.showDelayedDialog("TXL file deletion", "Delete " + fileName + " file?", "delete", "cancel");
												}
												catch (Exception e) {
													e.printStackTrace();
												}
											}
										};

										dlg.neutralCallback = new EventDispatcher();
										dlg.neutralCallback.noArgListener = new EventDispatcher.NoArgListener() {
											@Override
											public void onEvent() {
												try {
													FileUtils.ConfirmDialog dlg = new FileUtils.ConfirmDialog(host.context);
													dlg.onConfirm = new FileUtils.ActionCallback() {
														@Override
														public void onComplete(FileUtils.ArgList<Object> args) {
															try {
																String newName = (String)args.get(0);
																String ext = FileUtils.getExtension(fileName);
																// The original extension is always kept. An empty
																// name becomes the current-time name, and "notes"
																// for "a.TXL" becomes "notes.TXL".
																if (FileUtils.isEmpty(newName)) {
																	newName = FileUtils.currentTimeName() + "." + ext;
																}
																else {
																	newName = newName + "." + ext;
																}

																String dir = host.externalDirPath + "TXLs/";
																String result = FileUtils.renameFile(dir + fileName, dir + newName);
																if (FileUtils.isSuccess(result)) {
																	String baseFileName = FileUtils.getBaseName(fileName);
																	if (FileUtils.fileExists(dir + baseFileName + ".bmk")) {
																		String newBaseFileName = FileUtils.getBaseName(newName);
																		// The .bmk is renamed to the new base name so it
																		// stays paired with its file. Its result is not
																		// checked.
																		FileUtils.renameFile(dir + baseFileName + ".bmk", dir + newBaseFileName + ".bmk", false);
																	}
																	
																	new DialogBuilder(host.context).showToastDelayed("Succss: \"" + newName + "\" File name changed");
																	reloadFileList(listPanel);
																}
																else {
																	// On a failed rename the list is left as it was and
																	// the result text is shown.
																	FileUtils.showError(result);
																}
															}
															catch (Exception e) {
																FileUtils.showError(e.getMessage());

																e.printStackTrace();
															}
														}
													};
													dlg.showDialog("Rename file",
															"*Selected file:\n\n" + fileName +
																	"\n\n*Please enter a new file name to set\n(If nothing is entered, the file name will be changed to the current time)",
															"save", "cancel");
												}
												catch (Exception e) {
													e.printStackTrace();
												}
											}
										};

										dlg.showDelayedDialog(false, " ", "Selected file:\n\n" + fileName, "to assem", "delete", "rename");
									}
									else {
										// replaceDialog takes the previous menu dialog and returns
										// the one used below.
										menuDialog = replaceDialog(menuDialog);

										View[] children = new View[3];
										FileUtils.ActionButton button = new FileUtils.ActionButton(activity, "open TXT storage");
										button.init();
										button.handler = new FileUtils.Request();
										button.handler.listener = new FileUtils.TouchListener() {
											@Override
											public void onTouchEvent(FileUtils.ArgList<Object> args) {
												try {
													FileBrowser2 browser = new FileBrowser2(activity);
													boolean closeBrowserAfterFileSelected = false;
													boolean showPopupMenu = true;
													browser.browseDirectory(host.externalDirPath + "TXLs/", closeBrowserAfterFileSelected, showPopupMenu);
												}
												catch (Exception e) {
													e.printStackTrace();
												}
											}
										};
										children[0] = button.view;

										button = new FileUtils.ActionButton(activity, "Restore TXL files");
										button.init();
										button.handler = new FileUtils.Request();
										button.handler.listener = new FileUtils.TouchListener() {
											@Override
											public void onTouchEvent(FileUtils.ArgList<Object> args) {
												try {
													activity.pickAnyFileMulti(true);
													host.showMessage("Please select TXL files");
												}
												catch (Exception e) {
													e.printStackTrace();
												}
											}
										};
										children[1] = button.view;

										View msg = viewFactory.createTextView("* Only for users prior to app version 1.35\n" +
												"Reasons why previously saved files are not visible:\n" +
												"Due to change the Android storage policy, the storage location was unavoidably changed.\n" +
												"The previously saved TXL files are saved in the default storage:/acmeapps/TTS/.\n" +
												"To restore previously saved TXL files to this location, click the \"Restore TXL File\" button, " +
												"move to the folder where TXL files are saved, and select all TXL files to restore.\n" +
												"Assem text that is newly saved in the future is automatically registered here as a .TXT file instead of a .TXL.\n" +
												"Both .TXL and .TXT files can be read here and applied as assem text.");
										children[2] = msg;

										menuDialog.showDialog(false, 0, "menu", "close", null, null, children);
									}
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						// -1 leaves no row preselected.
						textFilePopup.setSelectedIndex(-1);
						// The popup sits at 5% of the width across and just below
						// assemBoard, with a 1% screen-height gap.
						textFilePopup.show(percentOf(screenWidth, 5), assemBoard.getHeight() + percentOf(screenHeight, 1), items.entries,
								true, R.drawable.redvelvet);

						// Any open wavFilePopup is released once the file list is shown.
						if (wavFilePopup != null) {
							wavFilePopup.release();
							wavFilePopup = null;
						}

						reorderSecondary();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    void changeBackground(boolean useOldWallpaper) {
        try {
            // A true flag loads bg_old, and false loads bg. Both are scaled to the full screen
            // size.
            final Bitmap newBackground = new FileUtils.BitmapLoader().load(useOldWallpaper ? R.drawable.bg_old : R.drawable.bg, screenWidth, screenHeight);

            // A failed load reports error 2034 and returns before any state changes, so the old
            // background, colours and sprite remain.
            if (newBackground == null) {
                host.showUndefinedError(2034);
                return;
            }
            background.setBitmap(newBackground);
            // The old wallpaper removes the speaker sprite. The default one recreates it only if it
            // is absent, at 30% of the screen size, placed 5% from the left and 30% from the top.
            if (useOldWallpaper) {
                if (speakerSprite != null) {
                    speakerSprite.release();
                    speakerSprite = null;
                }
            } else {
                if (speakerSprite == null) {
                    speakerSprite = background.addButton(R.drawable.speaker_blue, percentOf(screenWidth, 30), percentOf(screenHeight, 30));
                    speakerSprite.setPosition(percentOf(screenWidth, 5), percentOf(screenHeight, 30));
                }
            }
            if (useOldWallpaper) currentColor = Color.BLACK;
            else currentColor = Color.WHITE;
            textToVoiceButton.setTextColor(currentColor);
            voiceFileButton.setTextColor(currentColor);
            textAssemButton.setTextColor(currentColor);
            updateNoteButton.setTextColor(currentColor);
            questionsButton.setTextColor(currentColor);
            // The mode flag is set only after every panel has taken the new text colour.
            oldWallpaper = useOldWallpaper;

            // walp.dat stores 1 for the old wallpaper and 0 for the default one.
            if (useOldWallpaper)
                FileUtils.writeByte((byte) 1, host.externalDirPath, "walp.dat", 0);
            else FileUtils.writeByte((byte) 0, host.externalDirPath, "walp.dat", 0);
            host.showMessage("Changed");
            reorderPrimary();
            reorderSecondary();
        } catch (Exception ee) {
            ee.printStackTrace();
        }


    }

    void addSpeakerSprite() {
        try {
            speakerSprite = background.addButton(R.drawable.speaker_blue, percentOf(screenWidth, 30), percentOf(screenHeight, 30));
            speakerSprite.setPosition(percentOf(screenWidth, 5), percentOf(screenHeight, 30));
            speakerSprite.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> result) {
                    try {
                        final DialogBuilder dialog = new DialogBuilder(TtsSettingsView.this.activity);
                        dialog.positiveCallback = new EventDispatcher();
                        dialog.positiveCallback.noArgListener = new EventDispatcher.NoArgListener() {
                            @Override
                            public void onEvent() {
                                try {
                                    // The null check keeps a repeated confirmation from removing
                                    // the sprite twice or rewriting spk.dat.
                                    if (speakerSprite != null) {
                                        speakerSprite.release();
                                        speakerSprite = null;
                                        FileUtils.writeByte((byte) 1, host.externalDirPath, "spk.dat", 0);
                                        host.showMessage("Success: I cleared the speaker");
                                    }
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }

                        };
                        dialog.showDelayedDialog(false, 0, " ", "Should I put the speaker away?", "Put away", "cancel");
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            });


        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    void addAssemblyText(final String charset, final String message, final ProgressDialogHelper callback, final boolean ignoreLineBreak) {
        try {
            if (ignoreLineBreak) {
                final String singleLineText = FileUtils.lineBreaksToSpaces(message);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TtsSettingsView.this.assemTextList.appendText(singleLineText, true);
                            host.showMessage("Added to assem text" + "\n\n" + "Charset: " + charset);
                            callback.dismissProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TtsSettingsView.this.assemTextList.appendText(message, true);
                            TtsSettingsView.this.assemTextList.scrollTo(0);
                            host.showMessage("Added to assem text" + "\n\n" + "Charset: " + charset);
                            callback.dismissProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        } catch (
                Exception ee) {
            ee.printStackTrace();
        }
    }

    // Moves "English (US)" to the front, then bubble-sorts the remaining entries,
    // keeping the locale list in step with the names. ascending == true sorts them Z to A;
    // false, as the language list passes, sorts them A to Z.
    private void sortLanguages(String[] list, boolean ascending, FileUtils.ArgList<Locale> localeBundle) {
        if (list == null) return;
        try {
            // Zero or one entry needs no reordering.
            if (list.length < 2) return;
            if (!FileUtils.isSame(list[0], "English (US)")) {
                // Only the first "English (US)" found is moved to the front. Its old front entry
                // takes the vacated slot.
                for (int i = 0; i < list.length; i++) {
                    if (FileUtils.isSame(list[i], "English (US)")) {
                        String tmp = list[0];
                        list[0] = list[i];
                        list[i] = tmp;
                        if (localeBundle != null) {
                            Locale tmpLocale = localeBundle.get(0);
                            localeBundle.put(0, localeBundle.get(i));
                            localeBundle.put(i, tmpLocale);
                        }
                        break;
                    }
                }
            }

            // Both loops start at 1, so the entry placed at index 0 is never moved by the sort.
            // With n entries, n-2 passes over the n-1 remaining entries are enough for a bubble
            // sort.
            for (int i = 1; i < list.length - 1; i++)
                for (int y = 1; y < list.length - 1; y++) {
                    boolean canSort;
                    if (ascending) {
                        // A neighbouring pair is swapped when compareText returns '<' in ascending
                        // mode, or '>' otherwise. Any other result leaves the pair in place.
                        canSort = FileUtils.compareText(list[y], list[y + 1]) == '<';
                    } else
                        canSort = FileUtils.compareText(list[y], list[y + 1]) == '>';
                    if (canSort) {
                        String tmp = list[y];
                        list[y] = list[y + 1];
                        list[y + 1] = tmp;
                        if (localeBundle != null) {
                            Locale tmpLocale = localeBundle.get(y);
                            localeBundle.put(y, localeBundle.get(y + 1));
                            localeBundle.put(y + 1, tmpLocale);
                        }
                    }
                }
        } catch (
                Exception ee) {
            ee.printStackTrace();
        }
    }

    // Maps a Korean language display name to its English name with region code; unknown names are returned unchanged.
    String toEnglishLanguageName(String name) {
        // Each check compares the whole display string, language and region together. That is why
        // "벵골어 (인도)" and "벵골어 (방글라데시)" need separate entries. The first match returns, but each
        // Korean key appears only once, so reordering the checks does not change any result.
        if (FileUtils.isSame(name, "한국어 (대한민국)"))
            return "Korean (Korea) KR";
        if (FileUtils.isSame(name, "구자라트어 (인도)"))
            return "Gujarati (India) IN";
        if (FileUtils.isSame(name, "그리스어 (그리스)"))
            return "Greek (Greece) GR";
        if (FileUtils.isSame(name, "네덜란드어 (네덜란드)"))
            return "Dutch (Netherlands) NL";
        if (FileUtils.isSame(name, "네팔어 (네팔)"))
            return "Nepali (Nepal) NP";
        if (FileUtils.isSame(name, "노르웨이어(보크말) (노르웨이)"))
            return "Norwegian (Bokmal) (Norway) NO";
        if (FileUtils.isSame(name, "덴마크어 (덴마크)"))
            return "Danish (Denmark) DK";
        if (FileUtils.isSame(name, "독일어 (독일)"))
            return "German (Germany) DE";
        // Names without a region in parentheses map to a bare English name with no trailing code,
        // for example "라틴어" gives "Latin". Callers cannot assume the last token is a two-letter
        // region code.
        if (FileUtils.isSame(name, "라틴어"))
            return "Latin";
        if (FileUtils.isSame(name, "러시아어 (러시아)"))
            return "Russian (Russia) RU";
        if (FileUtils.isSame(name, "루마니아어 (루마니아)"))
            return "Romanian (Romania) RO";
        // Several languages end in the same code IN (Marathi, Malayalam, Hindi and others). The
        // trailing code alone does not identify the language.
        if (FileUtils.isSame(name, "마라티어 (인도)"))
            return "Marathi (India) IN";
        if (FileUtils.isSame(name, "말라얄람어 (인도)"))
            return "Malayalam (India) IN";
        if (FileUtils.isSame(name, "베트남어 (베트남)"))
            return "Vietnamese (Vietnam) VN";
        if (FileUtils.isSame(name, "벵골어 (방글라데시)"))
            return "Bengali (Bangladesh) BD";
        if (FileUtils.isSame(name, "벵골어 (인도)"))
            return "Bengali (India) IN";
        if (FileUtils.isSame(name, "보스니아어"))
            return "Bosnian";
        if (FileUtils.isSame(name, "세르비아어"))
            return "Serbian";
        if (FileUtils.isSame(name, "순다어 (인도네시아)"))
            return "Sundanese (Indonesia) ID";
        if (FileUtils.isSame(name, "스리랑카어 (스리랑카)"))
            return "Sri Lankan (Sri Lanka) LK";
        if (FileUtils.isSame(name, "스와힐리어"))
            return "Swahili";
        if (FileUtils.isSame(name, "스웨덴어 (스웨덴)"))
            return "Swedish (Sweden) SE";
        if (FileUtils.isSame(name, "스페인어 (미국)"))
            return "Spanish (US) US";
        if (FileUtils.isSame(name, "스페인어 (스페인)"))
            return "Spanish (Spain) ES";
        if (FileUtils.isSame(name, "슬로바키아어 (슬로바키아)"))
            return "Slovak (Slovak) SK";
        if (FileUtils.isSame(name, "아랍어"))
            return "Arabic";
        if (FileUtils.isSame(name, "알바니아어"))
            return "Albanian";
        if (FileUtils.isSame(name, "에스토니아어 (에스토니아)"))
            return "Estonian (Estonian) EE";
        if (FileUtils.isSame(name, "영어 (나이지리아)"))
            return "English (Nigeria) NG";
        if (FileUtils.isSame(name, "영어 (미국)"))
            return "English (US) US";
        if (FileUtils.isSame(name, "영어 (영국)"))
            return "English (UK) GB";
        if (FileUtils.isSame(name, "영어 (오스트레일리아)"))
            return "English (Australia) AU";
        if (FileUtils.isSame(name, "영어 (인도)"))
            return "English (India) IN";
        if (FileUtils.isSame(name, "우르두어 (파키스탄)"))
            return "Urdu (Pakistan) PK";
        if (FileUtils.isSame(name, "우크라이나어 (우크라이나)"))
            return "Ukrainian (Ukrainian) UA";
        if (FileUtils.isSame(name, "웨일스어"))
            return "Welsh";
        if (FileUtils.isSame(name, "이탈리아어 (이탈리아)"))
            return "Italian (Italy) IT";
        if (FileUtils.isSame(name, "인도네시아어 (인도네시아)"))
            return "Indonesian (Indonesia) ID";
        if (FileUtils.isSame(name, "일본어 (일본)"))
            return "Japanese (Japan) JP";
        if (FileUtils.isSame(name, "자바어 (인도네시아)"))
            return "Javanese (Indonesia) ID";
        if (FileUtils.isSame(name, "중국어 (대만)"))
            return "Chinese (Taiwan) TW";
        if (FileUtils.isSame(name, "중국어 (중국)"))
            return "Chinese (China) CN";
        if (FileUtils.isSame(name, "체코어 (체코)"))
            return "Czech (Czech Republic) CZ";
        if (FileUtils.isSame(name, "카탈로니아어"))
            return "Catalan";
        if (FileUtils.isSame(name, "칸나다어 (인도)"))
            return "Kannada (India) IN";
        if (FileUtils.isSame(name, "쿠르드어"))
            return "Kurdish";
        if (FileUtils.isSame(name, "크로아티아어"))
            return "Croatian";
        if (FileUtils.isSame(name, "크메르어 (캄보디아)"))
            return "Khmer (Cambodia) KH";
        if (FileUtils.isSame(name, "타밀어 (인도)"))
            return "Tamil (India) IN";
        if (FileUtils.isSame(name, "태국어 (태국)"))
            return "Thai (Thailand) TH";
        if (FileUtils.isSame(name, "터키어 (터키)"))
            return "Turkish (Turkey) TR";
        if (FileUtils.isSame(name, "텔루구어 (인도)"))
            return "Telugu (India) IN";
        if (FileUtils.isSame(name, "포르투갈어 (브라질)"))
            return "Portuguese (Brazilian) BR";
        if (FileUtils.isSame(name, "포르투갈어 (포르투갈)"))
            return "Portuguese (Portugal) PT";
        if (FileUtils.isSame(name, "폴란드어 (폴란드)"))
            return "Polish (Poland) PL";
        if (FileUtils.isSame(name, "프랑스어 (캐나다)"))
            return "French (Canada) CA";
        if (FileUtils.isSame(name, "프랑스어 (프랑스)"))
            return "French (France) FR";
        if (FileUtils.isSame(name, "핀란드어 (핀란드)"))
            return "Finnish (Finland) FI";
        if (FileUtils.isSame(name, "필리핀어 (필리핀)"))
            return "Filipino (Philippines) PH";
        if (FileUtils.isSame(name, "광둥어 (홍콩)"))
            return "Cantonese (Hong Kong) HK";
        if (FileUtils.isSame(name, "헝가리어 (헝가리)"))
            return "Hungarian (Hungarian) HU";
        if (FileUtils.isSame(name, "힌디어 (인도)"))
            return "Hindi (India) IN";
        // Unmatched input comes back unchanged and still in Korean. A caller can detect a miss
        // only by comparing the result with its argument.
        return name;
    }

    // 언어 선택 팝업을 표시한다
    void showLanguageDialog() {
        try {
            // 언어를 알아낸다
            final FileUtils.ArgList<Locale> localeArgs = activity.ttsEngine.availableLocales();
            if (localeArgs == null) {
                (new DialogBuilder(host.context)).showToastDelayed("Fail: no language available");
                return;
            }

            String[] languageNames = activity.ttsEngine.listLocaleNames(localeArgs);
            if (languageNames == null) {
                (new DialogBuilder(host.context)).showToastDelayed("Fail: no language available");
                return;
            }

            // locale 값을 표시용 문자열로 변환한다
            for (int scan = 0; scan < languageNames.length; scan++) {
                // Each name is replaced in place, so the converted string is used both in the list
                // and in the button text after a selection.
                languageNames[scan] = toEnglishLanguageName(languageNames[scan]);
            }

            // 언어 목록을 정렬한다
            sortLanguages(languageNames, false, localeArgs);

            // 만일 이전에 숨어있던 메뉴가 있으면 정리해서 없앤다
            if (languagePopup != null) {
                languagePopup.release();
            }

            // 선택할때 수행할 액션을 정의한다
            languagePopup = new FileUtils.ExplorerListView(
                activity.rootLayout, languageButton, percentOf(screenWidth, 90), percentOf(screenHeight, 53));
            languagePopup.itemHandler = new FileUtils.Request();
            languagePopup.itemHandler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        // 터치이벤트 처리를 수행한다

                        int index = (int) args.get(0);
                        // A null entry skips the whole selection: no engine change, no button
                        // update and no save.
                        Locale targetLocale = localeArgs.get(index);
                        if (targetLocale == null) {
                            return;
                        }

                        String err = activity.ttsEngine.setLanguageChecked(targetLocale);
                        if (FileUtils.isFailure(err)) {
                            (new DialogBuilder(host.context)).showDelayedDialog("fail", err, "confirm");
                            return;
                        }

                        if (languageButton.label == null) {
                            languageButton.setStyle(4.0f, currentColor);
                            languageButton.label = new FileUtils.StringList();
                            languageButton.placeLabelBelow();
                        }

                        languageButton.label.set(0, languageNames[index]);

                        // 언어 선택 팝업을 닫는다
                        if (languagePopup != null) {
                            languagePopup.release();
                        }

                        // 위에서 입력된 설정값을 설정 파일에 기록해 둔다
                        String languageCode = targetLocale.getLanguage();
                        if (languageCode != null) {
                            // locale.dat stores a length at offset 0 and the language bytes from
                            // offset 4. For "en", the file holds 2 and then the two bytes of "en".
                            byte[] bytes = languageCode.getBytes();
                            if (bytes != null) {
                                String sizeError = FileUtils.writeInt(bytes.length, host.externalDirPath, "locale.dat", 0);
                                if (!FileUtils.isSuccess(sizeError)) {
                                    (new DialogBuilder(host.context)).showDelayedDialog(true, "Failed to save settings(size)", sizeError, "confirm");
                                }
                                else {
                                    // The data is written only after the length write succeeds, so
                                    // a failed length write never leaves new bytes behind an old
                                    // length.
                                    String dataError = FileUtils.writeBytes(
                                        false, bytes, host.externalDirPath, "locale.dat", 4L);
                                    if (FileUtils.isFailure(dataError)) {
                                        (new DialogBuilder(host.context)).showDelayedDialog(true, "Failed to save settings(data)", dataError, "confirm");
                                    }
                                }
                            }
                        }

                        (new DialogBuilder(host.context)).showToastDelayed("Success: set");
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // 언어 리스트를 화면에 표시한다
            languagePopup.show(
                percentOf(screenWidth, 5),
                activity.speedSlider.getBottom() + percentOf(screenHeight, 15),
                languageNames,
                true,
                0
            );

            reorderSecondary();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 배경 음악 목록 팝업을 표시한다
    void showMusicDialog(String[] audioFilePaths) {
        try {
            // 만일 이전에 숨어있던 메뉴가 있으면 정리해서 없앤다
            if (musicListPopup != null) {
                musicListPopup.release();
                musicListPopup = null;
            }

            // 입력값 예외처리
            if (FileUtils.isEmpty(audioFilePaths)) {
                // 외부 음악 파일 리스트 파일을 찾아본다
                LengthPrefixedBuffer csMusic = new LengthPrefixedBuffer(host.externalDirPath, "bgmusic.dat");
                FileUtils.StringList storedPaths = csMusic.getAllStrings();
                if (storedPaths == null) {
                    host.showMessage("There is no background music stored");
                    return;
                }

                // The stored list gets an extra entry at position 0, so stored file i appears at
                // index i + 1.
                storedPaths.insert(0, "<Open external background music file>");
                audioFilePaths = storedPaths.toArray();
                if (FileUtils.isEmpty(audioFilePaths)) {
                    host.showMessage("There is no background music stored");
                    return;
                }
            }

            // 표시할 이름 목록을 만든다
            String[] audioNames = FileUtils.getFileNames(audioFilePaths, 0);

            // 선택할때 수행할 액션을 정의한다
            musicListPopup = new FileUtils.ExplorerListView(
                activity.rootLayout, playStopButton, percentOf(screenWidth, 85), percentOf(screenHeight, 40));

            musicListPopup.itemHandler = new FileUtils.Request();
            musicListPopup.itemHandler.args = new FileUtils.ArgList<>();
            // Slot 0 is read as the selected index in the listener, so the paths go in slot 1.
            musicListPopup.itemHandler.args.put(1, audioFilePaths);
            musicListPopup.itemHandler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        int index = (Integer) args.get(0);

                        String[] selectionList = (String[]) args.get(1);
                        // Index 0 always opens the picker, whatever list the caller passed in. A
                        // caller's own list therefore needs a placeholder at position 0.
                        if (index == 0) {
                            // "<Open external background music file>"를 클릭하면
                            if (musicListPopup != null) {
                                musicListPopup.release();
                                musicListPopup = null;
                            }
                            requestMusicPick();
                        }
                        else {
                            // 선택된 음악 파일을 배경 음악으로 설정한다
                            setBackgroundMusic(selectionList[index], true, index, null);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // 음악 리스트를 화면에 표시
            musicListPopup.show(
                percentOf(screenWidth, 5),
                assemBoard.getHeight() + percentOf(screenHeight, 1),
                audioNames,
                true,
                0
            );

            reorderPrimary();
            reorderSecondary();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 자막 보드 목록 팝업을 표시한다
    void showSubtitleDialog(String[] boardFilePaths, String currentBoardFilePath) {
        try {
            // 만일 이전에 숨어있던 메뉴가 있으면 정리해서 없앤다
            if (boardListPopup != null) {
                boardListPopup.release();
                boardListPopup = null;
            }

            // 입력값 예외처리
            if (boardFilePaths == null) {
                // 외부 자막 파일 리스트 파일을 찾아본다
                LengthPrefixedBuffer csSubtitle = new LengthPrefixedBuffer(host.externalDirPath, "subtitle.dat");
                FileUtils.StringList subtitleFilePaths = csSubtitle.getAllStrings();
                if (subtitleFilePaths == null) {
                    host.showMessage("No subtitle board saved");
                    return;
                }

                // The stored list gets an extra entry at position 0, so stored board i appears at
                // index i + 1.
                subtitleFilePaths.insert(0, "<Open external subtitle board>");
                boardFilePaths = subtitleFilePaths.toArray();
                if (boardFilePaths == null) {
                    host.showMessage("No subtitle board saved");
                    return;
                }
            }

            // 표시할 이름 목록을 만든다
            String[] boardNames = FileUtils.getFileNames(boardFilePaths, 0);

            // 선택할때 수행할 액션을 정의한다
            boardListPopup = new FileUtils.ExplorerListView(
                activity.rootLayout, playStopButton, percentOf(screenWidth, 80), percentOf(screenHeight, 40));

            boardListPopup.itemHandler = new FileUtils.Request();
            boardListPopup.itemHandler.args = new FileUtils.ArgList<>();
            // Slot 0 is read as the selected index, so the paths and the current board go in slots
            // 1 and 2.
            boardListPopup.itemHandler.args.put(1, boardFilePaths);
            boardListPopup.itemHandler.args.put(2, currentBoardFilePath);
            boardListPopup.itemHandler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        int index = (Integer) args.get(0);

                        String[] boardFilePaths = (String[]) args.get(1);
                        String currentBoardFilePath = (String) args.get(2);

                        // 만일 "<Open external subtitle board>"를 클릭하면
                        if (index == 0) {
                            if (boardListPopup != null) {
                                boardListPopup.release();
                                boardListPopup = null;
                            }
                            showImageSourceMenu(currentBoardFilePath);
                        }
                        else {
                            // 자막파일이 선택되었으면, 메세지박스
                            OptionDialog d = new OptionDialog(activity);
                            // Values are passed to the dialog callbacks through args, and each
                            // callback reads them back by position: 0 is the selected path, 1 is
                            // the current board.
                            d.positiveCallback = new FileUtils.Request();
                            d.positiveCallback.args = new FileUtils.ArgList<>();
                            d.positiveCallback.args.add(boardFilePaths[index]);
                            d.positiveCallback.args.add(currentBoardFilePath);

                            d.positiveCallback.listener = new FileUtils.TouchListener() {
                                @Override
                                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                    try {
                                        String selectedBoardFilePath = (String) args.get(0);
                                        String currentBoardFilePath = (String) args.get(1);

                                        if (boardListPopup != null) {
                                            boardListPopup.release();
                                            boardListPopup = null;
                                        }

                                        loadSubtitleBoard(selectedBoardFilePath, null, currentBoardFilePath);
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            };

                            d.negativeCallback = new FileUtils.Request();
                            d.negativeCallback.args = new FileUtils.ArgList<>();
                            d.negativeCallback.args.add(boardFilePaths[index]);
                            // The list index is kept so the same row can be removed from the popup
                            // once subtitle.dat has been updated.
                            d.negativeCallback.args.add(index);

                            d.negativeCallback.listener = new FileUtils.TouchListener() {
                                @Override
                                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                    try {
                                        String selectedBoardFilePath = (String) args.get(0);
                                        int index = (Integer) args.get(1);

                                        OptionDialog d2 = new OptionDialog(activity);
                                        d2.positiveCallback = new FileUtils.Request();
                                        d2.positiveCallback.args = new FileUtils.ArgList<>();
                                        d2.positiveCallback.args.add(selectedBoardFilePath);
                                        d2.positiveCallback.args.add(index);

                                        // This removes the entry only from subtitle.dat and from
                                        // the shown list. The board file itself stays on disk.
                                        d2.positiveCallback.listener = new FileUtils.TouchListener() {
                                            @Override
                                            public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                                boolean success = false;
                                                try {
                                                    String selectedBoardFilePath = (String) args.get(0);
                                                    int index = (Integer) args.get(1);

                                                    // 자막 목록 파일에서 항목을 제거한다
                                                    LengthPrefixedBuffer subtitleStore = new LengthPrefixedBuffer(host.externalDirPath, "subtitle.dat");
                                                    if (subtitleStore.isValid()) {
                                                        // The popup row is removed only after the stored
                                                        // entry was found and removed by its path, so the
                                                        // list never drops a row that is still in
                                                        // subtitle.dat.
                                                        if (subtitleStore.removeByValue(selectedBoardFilePath)) {
                                                            // 리스트에서 항목을 1개 제거한다
                                                            boardListPopup.removeItem(index);
                                                            // 성공한 경우
                                                            success = true;
                                                        }
                                                    }

                                                    if (success) {
                                                        host.showMessage("Success: removed");
                                                    }
                                                    else {
                                                        host.showUndefinedError(9842);
                                                    }
                                                }
                                                catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        };

                                        d2.showDialog(false, null, selectedBoardFilePath + "\n\n* Are you sure you want to remove this file from the list? The actual file is not deleted, it is excluded from the list", "remove", "cancel");
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            };

                            d.showDialog(false, null, boardFilePaths[index] + "", "apply", "remove", "cancel");
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // 자막 리스트를 화면에 표시한다
            boardListPopup.show(
                percentOf(screenWidth, 5),
                assemBoard.getHeight() + percentOf(screenHeight, 1),
                boardNames,
                true,
                0
            );

            reorderPrimary();
            reorderSecondary();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the position of the first character that is not a digit, for example 2 for "12ab".
     * It returns -1 for null, for an empty string and for a string made only of digits, so -1
     * alone does not tell these cases apart.
     */
    int findFirstNonDigit(String s) {
        if (s == null) {
            return -1;
        }

        int len = s.length();
        for (int index = 0; index < len; index++) {
            if (!FileUtils.isDigit(s.charAt(index))) {
                return index;
            }
        }

        return -1;
    }

    // 배경화면 리스트 보기
     void showWallpaperOrderDialog() {
        try {
            // Any open list dialog is closed first so only one instance exists and wallpaperOrderPopup always
            // points to it.
            if (wallpaperOrderPopup != null) {
                wallpaperOrderPopup.release();
                wallpaperOrderPopup = null;
            }
            // Without wallpapers there is nothing to order, so no dialog is built.
            if (items == null) {
                host.showMessage("There is no set wallpaper");
                return;
            }

            String[] list = null;
            // Number prefixes are only shown when wallpaperStartItems has one slot per wallpaper. Otherwise
            // the plain captions below are used.
            if(wallpaperStartItems != null && wallpaperStartItems.length == items.length) {
                int ln = items.length;
                list = new String[ln];
                for(int idx = 0; idx < ln; idx++) {
                    list[idx] = items[idx].caption;
                    // A label looks like "3: caption". Wallpapers holding 0 keep their bare
                    // caption.
                    if(wallpaperStartItems[idx] > 0) list[idx] = wallpaperStartItems[idx] + ": " + list[idx];
                }
            }
            if(list == null) {
                int ln = items.length;
                list = new String[ln];
                for(int idx = 0; idx < ln; idx++) {
                    list[idx] = items[idx].caption;
                }
            }
            FileUtils.StringList itemList = new FileUtils.StringList();
            // This leading row shifts every wallpaper row down by one. The handlers below depend
            // on that offset.
            itemList.add("Complete or Cancel");
            itemList.addAll(list);

            String[] rowLabels = itemList.toArray();
            wallpaperOrderPopup = new FileUtils.ExplorerListView(activity.rootLayout, assemBoard, percentOf(screenWidth, 85), percentOf(screenHeight, 40));
            wallpaperOrderPopup.itemHandler= new FileUtils.Request();
            wallpaperOrderPopup.itemHandler.args = new FileUtils.ArgList<>();
            // Slot 1 carries the labels. The click listener reads it back as rowLabels and indexes it
            // with the row position.
            wallpaperOrderPopup.itemHandler.args.put(1, rowLabels);
            wallpaperOrderPopup.itemHandler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        int position = (int) args.get(0);
                        // Row 0 opens the complete/cancel choice. Any other row opens move and
                        // number actions for that wallpaper.
                        if (position == 0) {
                            OptionDialog optDlg = new OptionDialog(activity);
                            optDlg.positiveCallback = new FileUtils.Request();
                            optDlg.positiveCallback.listener = new FileUtils.TouchListener() {
                                @Override
                                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                    try {
                                        if (wallpaperOrderPopup != null) {
                                            wallpaperOrderPopup.release();
                                            wallpaperOrderPopup = null;
                                        }
                                        // The menu is rebuilt only after the dialog is gone, so it
                                        // reflects the current item order and wallpaperStartItems.
                                        buildMenu(true);
                                        host.showMessage("Applied");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } // onTouchEvent
                            };
                            optDlg.negativeCallback = new FileUtils.Request();
                            optDlg.negativeCallback.listener = new FileUtils.TouchListener() {
                                @Override
                                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                    try {
                                        // Cancel drops every assigned number but keeps the
                                        // wallpaper order already changed by moves, as the dialog
                                        // text states.
                                        wallpaperStartItems = null;
                                        if (wallpaperOrderPopup != null) {
                                            wallpaperOrderPopup.release();
                                            wallpaperOrderPopup = null;
                                        }
                                        buildMenu(true);
                                        host.showMessage("The specified voice number was canceled");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } // onTouchEvent
                            };
                            optDlg.showDialog(false, null, "* Cannot cancel the order of wallpapers that have already been moved.\n" +
                                            "* Can cancel the application of the specified voice number.",
                                    "complete", "Cancel numbering", "close");
                        } else {
                            String[] rowLabels = (String[]) args.get(1);
                            FileUtils.ConfirmDialog confDlg = new FileUtils.ConfirmDialog(activity);
                            confDlg.onConfirm = new FileUtils.ActionCallback() {
                                @Override
                                public void onComplete(FileUtils.ArgList<Object> args) {
                                    try {
                                        // The list has a "Complete or Cancel" row at 0, so row p
                                        // shows items[p - 1]. nextPosition is the selected
                                        // wallpaper's index, and raising needs it to be at least
                                        // 1. For example, row 3 swaps list rows 2 and 3 and
                                        // items[1] and items[2].
                                        int nextPosition = position - 1;
                                        if (nextPosition > 0) {
                                            FileUtils.StringList shownLabels = wallpaperOrderPopup.getItems();
                                            String selectedLabel = shownLabels.get(position);
                                            String neighbourLabel = shownLabels.get(position - 1);
                                            shownLabels.set(position - 1, selectedLabel);
                                            shownLabels.set(position, neighbourLabel);
                                            WallpaperItem tmpitem = items[nextPosition - 1];
                                            WallpaperItem nitem = items[nextPosition];
                                            items[nextPosition - 1] = nitem; items[nextPosition] = tmpitem;
                                            // wallpaperStartItems is swapped in step with items so each
                                            // sequence number stays with its wallpaper after the
                                            // move.
                                            if(wallpaperStartItems != null) {
                                                int tmpid = wallpaperStartItems[nextPosition - 1];
                                                wallpaperStartItems[nextPosition - 1] = wallpaperStartItems[nextPosition];
                                                wallpaperStartItems[nextPosition] = tmpid;
                                            }
                                            wallpaperOrderPopup.refresh();
                                        } else {
                                            host.showMessage("Fail: First item cannot be raised upward");
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } // run
                            };
                            confDlg.onCancel = new FileUtils.ActionCallback() {
                                @Override
                                public void onComplete(FileUtils.ArgList<Object> args) {
                                    try {
                                        int ln = items.length;
                                        // Lowering swaps row position with row position + 1, which
                                        // is items[position - 1] with items[position]. The last
                                        // row equals items.length and is refused. For example,
                                        // with 4 wallpapers, row 4 cannot move down.
                                        if (position < ln) {
                                            FileUtils.StringList shownLabels = wallpaperOrderPopup.getItems();
                                            String selectedLabel = shownLabels.get(position);
                                            String neighbourLabel = shownLabels.get(position + 1);
                                            shownLabels.set(position, neighbourLabel);
                                            shownLabels.set(position + 1, selectedLabel);
                                            WallpaperItem tmpitem = items[position-1];
                                            WallpaperItem nitem = items[position];
                                            items[position-1] = nitem; items[position] = tmpitem;
                                            if(wallpaperStartItems != null) {
                                                int tmpid = wallpaperStartItems[position-1];
                                                wallpaperStartItems[position-1] = wallpaperStartItems[position];
                                                wallpaperStartItems[position] = tmpid;
                                            }
                                            wallpaperOrderPopup.refresh();
                                        } else {
                                            host.showMessage("Failed: Last item cannot be lowered");
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } // run
                            };
                            confDlg.onToggle = new FileUtils.ActionCallback() {
                                @Override
                                public void onComplete(FileUtils.ArgList<Object> args) {
                                    try {
                                        // Row 1 is the first wallpaper. It always shows first, so
                                        // it never carries a sequence number.
                                        if(position == 1) {
                                            host.showMessage("Fail: The first item is unconditionally displayed from the beginning, so the sequence number cannot be specified");
                                        } else {
                                            String typedNumber = FileUtils.trim((String) args.get(0));
                                            if (!FileUtils.isEmpty(typedNumber)) {
                                                int pid = FileUtils.parseInt(typedNumber);
                                                if (pid < 2) {
                                                    host.showMessage("Fail: Numbers less than 2 cannot be entered");
                                                } else {
                                                    if(assemTextList == null) {
                                                        host.showMessage("Fail: no assem text list");
                                                    } else {
                                                        int maxCount = assemTextList.getItems().size();
                                                        if (maxCount < 2) {
                                                            host.showMessage("Fail: No items registered in assem text");
                                                        } else if (pid > maxCount-1) {
                                                            host.showMessage("Fail: You cannot specify a sequence number greater than the number of assem text items");
                                                        } else {
                                                            if(wallpaperStartItems == null) {
                                                                // The first number creates a zero-filled array,
                                                                // where 0 means no number. No ordering checks are
                                                                // needed because no other wallpaper has a number
                                                                // yet.
                                                                wallpaperStartItems = new int[items.length];
                                                            } else {
                                                                int ln = wallpaperStartItems.length;
                                                                // This duplicate scan also covers the selected
                                                                // wallpaper's own slot, so entering the number it
                                                                // already has is rejected.
                                                                for (int idx = 0; idx < ln; idx++) {
                                                                    if (wallpaperStartItems[idx] == pid) {
                                                                        host.showMessage("Fail: The sequence number already assigned to the " + (idx + 1) + " wallpaper");
                                                                        return;
                                                                    }
                                                                }
                                                                // Numbers must rise with wallpaper order. Wallpapers
                                                                // after the selected one (from index position) may
                                                                // not hold a smaller number, and those before it
                                                                // (below index position - 1) may not hold a larger
                                                                // one.
                                                                for (int idx = position; idx < ln; idx++) {
                                                                    if (wallpaperStartItems[idx] > 0 && pid > wallpaperStartItems[idx]) {
                                                                        host.showMessage("Fail: Faster sequence number assigned to the " + (idx + 1) + " wallpaper");
                                                                        return;
                                                                    }
                                                                }
                                                                for (int idx = 0; idx < position - 1; idx++) {
                                                                    if (wallpaperStartItems[idx] > 0 && pid < wallpaperStartItems[idx]) {
                                                                        host.showMessage("Fail: A slower sequence number is specified for the " + (idx + 1) + " wallpaper");
                                                                        return;
                                                                    }
                                                                }
                                                            }
                                                            // The new number is stored under the wallpaper
                                                            // index, which is one less than the row.
                                                            wallpaperStartItems[position - 1] = pid;
                                                            FileUtils.StringList shownLabels = wallpaperOrderPopup.getItems();
                                                            String label = shownLabels.get(position);
                                                            // 기존 "순번: " 접두어 제거
                                                            if(FileUtils.isDigit(label.charAt(0))) {
                                                                int prefixEnd = findFirstNonDigit(label);
                                                                // A negative index from findFirstNonDigit is treated
                                                                // as having no prefix.
                                                                if(prefixEnd >= 0) if(label.charAt(prefixEnd) == ':') {
                                                                    // If the colon is the last character, charAt(prefixEnd +
                                                                    // 1) throws. That exception is caught here, and the
                                                                    // label is left unstripped.
                                                                    try {
                                                                        if(label.charAt(prefixEnd+1) == ' ') {
                                                                            label = label.substring(prefixEnd+2,label.length());
                                                                        }
                                                                    } catch(Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                            shownLabels.set(position, pid + ": " + label);
                                                            wallpaperOrderPopup.refresh();
                                                            host.showMessage("Applied to come out from the " + pid + ")");
                                                        }
                                                    }
                                                }
                                            } else {
                                                host.showMessage("Fail: No value entered");
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } // run
                            };
                            confDlg.showDialog(false, null, "* Selected wallpaper: " + rowLabels[position] +
                                            "\n\nIf you select the numbering menu after entering the voice number, the voice of the number entered on the selected background is connected",
                                    "up", "Down", "Numbering");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } // onTouchEvent
            };
            wallpaperOrderPopup.rowBindHandler = new FileUtils.Request();
            wallpaperOrderPopup.rowBindHandler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        int position = (int) args.get(0);
                        View itemView = (View) args.get(1);
                        ImageView img = itemView.findViewById(R.id.folderimg); // 파일 이미지
                        // Row 0 is the control row and has no picture. Other rows show a thumbnail
                        // of items[position - 1], or no image when its bitmap is null.
                        if (position > 0) {
                            int itemIndex = position - 1; // 첫 아이템이건 "적용,취소"이니까 하나 작게 설정해야 됨
                            Bitmap bmp = items[itemIndex].image;
                            if (bmp != null) {
                                bmp = FileUtils.scaleBitmap(bmp, host.percentOf(host.screenWidth, 15), host.percentOf(host.screenHeight, 6), false);
                            }
                            img.setImageBitmap(bmp);
                        } else {
                            img.setImageBitmap(null);
                        }
                        TextView nameText = itemView.findViewById(R.id.filetext); // 파일 이름
                        nameText.setTextColor(wallpaperOrderPopup.textColor);
                        nameText.setTextSize(wallpaperOrderPopup.textSize);
                        // The text comes from the dialog's live item list, so labels changed by
                        // moves or numbering are what get drawn.
                        nameText.setText(wallpaperOrderPopup.getItems().get(position));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } // onTouchEvent
            };
            wallpaperOrderPopup.show(percentOf(screenWidth, 5), playStopButton.getHeight() + percentOf(screenHeight, 1), rowLabels, true, 0, R.layout.fexpl_layout);
            reorderPrimary();
            reorderSecondary();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } // showWallpaperOrderDialog

    // Builds an array with the given first element followed by the rest; null when both are absent
    String[] prependItem(String first, String[] rest) {
        int idx = 0;
        int pos = 1;
        try {
            int total;
            if (first != null) {
                total = 1;
            } else {
                total = 0;
            }
            if (rest != null) {
                total += rest.length;
            }
            if (total > 0) {
                String[] result = new String[total];
                if (first != null) {
                    result[0] = first;
                } else {
                    // Without a first element, copying starts at slot 0 so no gap is left.
                    pos = 0;
                }
                if (rest != null) {
                    while (idx < rest.length) {
                        result[pos] = rest[idx];
                        idx++;
                        pos++;
                    }
                }
                return result;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    } // prependItem

    // Shows the saved WAV files in a popup list; entry 0 is the menu, the others open a play/rename/delete dialog.
    void refreshVoiceFiles() {
        try {

            // All popup and dialog work runs on the UI thread; exceptions inside the runnable are
            // printed only, not logged.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {

                        // Delete and rename call back into this method, so the previous list must
                        // be released here before the new one takes its place.
                        if (wavFilePopup != null) {

                            wavFilePopup.release();

                            wavFilePopup = null;

                        }


                        // The menu's "open wav file storage" button repeats this folder name as a
                        // literal; change both together.
                        final String VOICE_FOLDER_NAME = "TextToWAV/";

                        final String voiceFolderPath = host.externalDirPath + VOICE_FOLDER_NAME;

                        String[] wavFiles = FileUtils.listFiles(voiceFolderPath, "WAV");


                        // The menu entry occupies index 0 and shifts every file by one: tapping
                        // row 2 opens wavFiles[1].
                        String[] listEntries = prependItem(" [ Menu ]", wavFiles);


                        if (FileUtils.isEmpty(listEntries)) {

                            // Only a message is shown here; the old popup was already released
                            // above, so no list remains open.
                            new DialogBuilder(host.context).showDelayedDialog("No audio file", "There is no saved voice file(.wav)", "confirm");

                            return;
                        }


                        wavFilePopup = new FileUtils.ExplorerListView(activity.rootLayout, assemBoard, percentOf(screenWidth, 80), percentOf(screenHeight, 40));

                        wavFilePopup.itemHandler = new FileUtils.Request();

                        wavFilePopup.itemHandler.args = new FileUtils.ArgList();

                        // The touch listener reads the path back from key 1 and the list from key
                        // 2, with the tapped index at key 0; keep these keys in step.
                        wavFilePopup.itemHandler.args.put(1, voiceFolderPath); // folder path


                        wavFilePopup.itemHandler.args.put(2, listEntries); // file list


                        wavFilePopup.itemHandler.listener = new FileUtils.TouchListener() {
                            @Override
                            public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                try {

                                    // Index 0 is the menu row; 1 and above are files.
                                    int selectedIndex = (int) args.get(0);

                                    final String voiceFolderPath = (String) args.get(1);

                                    final String[] wavFileList = (String[]) args.get(2);


                                    if (selectedIndex >= 1) {


                                        // Every callback below captures fileName, while the folder
                                        // path travels separately in each payload under key 0.
                                        final String fileName = wavFileList[selectedIndex];


                                        DialogBuilder dialog = new DialogBuilder(host.context);


                                        // Positive callback plays the selected file and shows a
                                        // toast.
                                        dialog.positiveCallback = new EventDispatcher();

                                        dialog.positiveCallback.payload = new FileUtils.ArgList();

                                        dialog.positiveCallback.payload.put(0, voiceFolderPath);


                                        dialog.positiveCallback.resultListener = new EventDispatcher.ResultListener() {
                                            @Override
                                            public void onEvent(FileUtils.ArgList<Object> args) {


                                                try {

                                                    final String voiceFolderPath = (String) args.get(0);


                                                    audioController.playFileOrGet(voiceFolderPath + fileName, false);

                                                    new DialogBuilder(host.context).showToastDelayed("Play a voice " + fileName + " file");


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

                                        dialog.neutralCallback.payload.put(0, voiceFolderPath);

                                        dialog.neutralCallback.resultListener = new EventDispatcher.ResultListener() {

                                            @Override
                                            public void onEvent(FileUtils.ArgList<Object> args) {

                                                try {


                                                    final String voiceFolderPath = (String) args.get(0);


                                                    DialogBuilder dialog = new DialogBuilder(host.context);


                                                    dialog.positiveCallback = new EventDispatcher();
                                                    dialog.positiveCallback.payload = new FileUtils.ArgList();
                                                    dialog.positiveCallback.payload.put(0, voiceFolderPath);


                                                    dialog.positiveCallback.resultListener = new EventDispatcher.ResultListener() {

                                                        @Override
                                                        public void onEvent(FileUtils.ArgList<Object> args) {

                                                            // delete the wav file
                                                            try {

                                                                final String filePath = (String) args.get(0) + fileName;


                                                                boolean deleteDone = FileUtils.deleteFile(filePath);


                                                                if (deleteDone) {


                                                                    new DialogBuilder(host.context).showToastDelayed("Success: " + fileName + " file deleted");


                                                                    // Rebuilds the list so the deleted file disappears;
                                                                    // on failure the list is left as it is.
                                                                    refreshVoiceFiles();

                                                                } else {

                                                                    new DialogBuilder(host.context).showToastDelayed("Failed: Failed to delete due to unknown error");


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

                                        dialog.negativeCallback.payload.put(0, voiceFolderPath);

                                        dialog.negativeCallback.resultListener = new EventDispatcher.ResultListener() {
                                            @Override
                                            public void onEvent(FileUtils.ArgList<Object> args) {

                                                try {


                                                    final String voiceFolderPath = (String) args.get(0);


                                                    FileUtils.ConfirmDialog confirmDialog = new FileUtils.ConfirmDialog(host.context);


                                                    confirmDialog.request = new FileUtils.Request();

                                                    confirmDialog.request.args = new FileUtils.ArgList();

                                                    // The prompt's listener gets the typed text at key 0
                                                    // and this path back at key 1.
                                                    confirmDialog.request.args.put(1, voiceFolderPath);


                                                    confirmDialog.request.listener = new FileUtils.TouchListener() {
                                                        @Override
                                                        public void onTouchEvent(FileUtils.ArgList<Object> args) {


                                                            try {


                                                                final String userTyped = (String) args.get(0);
                                                                final String voiceFolderPath = (String) args.get(1);



                                                                String finalFileName;
                                                                // Blank input falls back to a timestamp name;
                                                                // otherwise ".wav" is appended to what was typed, so
                                                                // "intro" becomes "intro.wav".
                                                                if (FileUtils.isBlank(userTyped)) {
                                                                    finalFileName = FileUtils.currentTimeName() + ".wav";
                                                                } else {
                                                                    finalFileName = userTyped + ".wav";
                                                                }

                                                                // Old and new paths share the same folder, so only
                                                                // the file name changes.
                                                                String result = FileUtils.renameFile(voiceFolderPath + fileName, voiceFolderPath + finalFileName);


                                                                // A failed rename is only logged, with no toast, and
                                                                // the list is not refreshed.
                                                                if (FileUtils.isSuccess(result)) {

                                                                    new DialogBuilder(host.context).showToastDelayed("Success: \"" + finalFileName + "\" File name changed");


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
                                        alertDialog = new OptionDialog(activity);

                                        View[] children = new View[3];


                                        FileUtils.ActionButton openButton = new FileUtils.ActionButton(activity, "open wav file storage");

                                        openButton.init();

                                        openButton.handler = new FileUtils.Request();
                                        openButton.handler.listener = new FileUtils.TouchListener() {
                                            @Override
                                            public void onTouchEvent(FileUtils.ArgList<Object> args) {


                                                try {


                                                    new FileBrowser2(activity).browseDirectory(host.externalDirPath + "TextToWAV/", false, true);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        };

                                        children[0] = openButton.view;


                                        // restore wav files
                                        FileUtils.ActionButton restoreButton = new FileUtils.ActionButton(activity, "restore wav files");

                                        restoreButton.init();

                                        restoreButton.handler = new FileUtils.Request();


                                        restoreButton.handler.listener = new FileUtils.TouchListener() {
                                            @Override
                                            public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                                try {


                                                    activity.pickAudioFile(true);


                                                    host.showMessage("Please select a WAV file to restore");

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

                        wavFilePopup.setSelectedIndex(-1);


                        // The popup is given listEntries, so the menu row is listed above the files.
                        wavFilePopup.show(percentOf(screenWidth, 5), assemBoard.getHeight() + percentOf(screenHeight, 1), listEntries, true, R.drawable.grass);


                        if (textFilePopup != null) {


                            textFilePopup.release();
                            textFilePopup = null;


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


                assemTextList = new FileUtils.ExplorerListView(activity.rootLayout, background, assemListWidth, percentOf(screenHeight, 24));


                assemTextList.setSelectedIndex(-1);
                assemTextList.setTextSize(12);


                installListMenuListener();


                assemTextList.show(percentOf(screenWidth, 45), activity.speedSlider.getValue() + percentOf(screenHeight, 5), newList, false, R.drawable.blackboard);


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

    // ==================== 播放历史对话框 ====================

    void refreshPlaylist(final ButtonLayer.IconButton page) {
        try {
            // At most one playlist popup exists at a time; the old one is released before a new
            // one is built.
            if (playlistPopup != null) {
                playlistPopup.release();
                playlistPopup = null;
            }
            int textCount = (historyList != null) ? historyList.size() : 0;
            // A null list counts as empty: only a toast is shown and no popup is created.
            if (historyList == null || textCount < 1) {
                new DialogBuilder(host.context).showToastDelayed("No text has been played in the meantime");
                return;
            } else {
                // 80 and 40 are percentages of the screen size passed to percentOf.
                int width = percentOf(screenWidth, 80);
                int height = percentOf(screenHeight, 40);
                playlistPopup = new FileUtils.ExplorerListView(activity.rootLayout, page, width, height);
                final String[] names = historyList.toArray();
                playlistPopup.itemHandler = new FileUtils.Request();
                playlistPopup.itemHandler.listener = new FileUtils.TouchListener() {

                    @Override
                    public void onTouchEvent(FileUtils.ArgList<Object> bundle) {
                        try {
                            // Index of the tapped row in names; every dialog action below reads
                            // names[i].
                            final int i = (Integer) bundle.get(0);
                            DialogBuilder dialogBuilder = new DialogBuilder(host.context);
                            dialogBuilder.positiveCallback = new EventDispatcher();
                            dialogBuilder.positiveCallback.noArgListener = new EventDispatcher.NoArgListener() {

                                @Override
                                public void onEvent() {
                                    try {
                                        if (assemTextList == null) showListMenu();
                                        if (assemTextList != null) {
                                            assemTextList.selectItem(names[i], true);
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }

                            };
                            dialogBuilder.negativeCallback = new EventDispatcher();
                            dialogBuilder.negativeCallback.noArgListener = new EventDispatcher.NoArgListener() {

                                @Override
                                public void onEvent() {
                                    try {
                                        DialogBuilder confirmBuilder = new DialogBuilder(host.context);
                                        confirmBuilder.positiveCallback = new EventDispatcher();
                                        confirmBuilder.positiveCallback.noArgListener = new EventDispatcher.NoArgListener() {

                                            @Override
                                            public void onEvent() {
                                                try {
                                                    // names is a snapshot taken when the popup opened,
                                                    // so the live list is checked again before deleting.
                                                    if (historyList.contains(names[i])) {
                                                        if (historyStore.removeByValue(names[i])) {
                                                            // The popup is rebuilt after a delete so the shown
                                                            // names and their indices match the list again.
                                                            historyList = historyStore.getAllStrings();
                                                            refreshPlaylist(page);
                                                            new DialogBuilder(host.context).
                                                                    showToastDelayed("Success: deleted(" + names[i] + ")");
                                                        } else {
                                                            new DialogBuilder(host.context).showToastDelayed("Failed: failed to delete");
                                                        }
                                                    } else {
                                                        new DialogBuilder(host.context).showToastDelayed("Failed: failed to delete");
                                                    }
                                                } catch (Exception exception) {
                                                    exception.printStackTrace();
                                                }
                                            }

                                        };
                                        // Deleting needs a second confirmation; nothing is removed
                                        // unless "delete" is pressed here.
                                        confirmBuilder.showDelayedDialog(true, 0, " ",
                                                "Delete text \"" + names[i] + "\" from playlist?", "delete", "cancel");
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }

                            };

                            dialogBuilder.neutralCallback = new EventDispatcher();
                            dialogBuilder.neutralCallback.noArgListener = new EventDispatcher.NoArgListener() {

                                @Override
                                public void onEvent() {
                                    try {
                                        // Speaks only when the activity and its engine exist;
                                        // otherwise the tap does nothing.
                                        if (activity != null && activity.ttsEngine != null) {
                                            activity.ttsEngine.speak(names[i]);
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                        // This handler also passes the error to logError; the
                                        // other handlers here only print it.
                                        FileUtils.logError(exception);
                                    }
                                }
                            };

                            // Button order maps to the callbacks: "to assem" is positive, "delete"
                            // is negative, "speak" is neutral.
                            dialogBuilder.showDelayedDialog(false, " ",
                                    "selected text:\n" + names[i], "to assem", "delete", "speak");
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                };
                // The left edge sits at 5 percent of screen width; the top sits below
                // assemBoard plus 1 percent of screen height.
                playlistPopup.show(percentOf(screenWidth, 5),
                        assemBoard.getHeight() + percentOf(screenHeight, 1), names, true, 0);
                reorderSecondary();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // ==================== 添加更多应用功能 ====================

    void loadAddMoreApps(final boolean autoShow) {
        try {
            // Dispatched by the other-apps button handlers before a board is shown; it hides
            // assemTextList.
            pageManager.otherAppsListener = new FileUtils.Request();
            pageManager.otherAppsListener.listener = new FileUtils.TouchListener() {

                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> bundle) {
                    try {
                        if (assemTextList != null) {
                            assemTextList.hide();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };
            // Counterpart of otherAppsListener; it shows assemTextList again.
            pageManager.clickListener = new FileUtils.Request();
            pageManager.clickListener.listener = new FileUtils.TouchListener() {

                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> bundle) {
                    try {
                        if (assemTextList != null) {
                            assemTextList.unhide();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };
            (new Thread() {

                @Override
                public void run() {
                    try {
                        // The network check and file access run on a worker thread. When offline,
                        // the cached list is used if present; otherwise the default page is shown.
                        if (FileUtils.isNetworkAvailable(host.context)) {
                            // Callbacks are assigned before loadUpdateInfo runs, so they are in
                            // place when it reports back. This one only falls back to the cached
                            // list or the default page.
                            pageManager.updateLoadFailedCallback = new FileUtils.ActionCallback() {

                                @Override
                                public void onComplete(FileUtils.ArgList<Object> bundle) {
                                    try {
                                        if (FileUtils.fileExists(host.externalDirPath + "addmoreapps.dat")) {
                                            showCachedAddMoreApps();
                                        } else {
                                            showDefaultPage();
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            };
                            pageManager.updateLoadedCallback = new FileUtils.ActionCallback() {

                                @Override
                                public void onComplete(FileUtils.ArgList<Object> bundle) {
                                    try {
                                        // The update payload arrives through this callback. Null
                                        // bytes or text that does not decode leave the page
                                        // unchanged.
                                        byte bytes[] = (byte[]) bundle.get(0);
                                        if (bytes != null) {
                                            String s = FileUtils.bytesToString(bytes);
                                            if (s != null) {
                                                // The parsed version is kept in pageManager.updateVersion;
                                                // downloadAddMoreUpdate later writes it as the
                                                // version of the cache.
                                                pageManager.updateVersion = FileUtils.parseInt(s);
                                                if (FileUtils.fileExists(host.externalDirPath + "addmoreappsupdate.dat")) {
                                                    // The stored number is the version of the cached
                                                    // list. If it is lower than the parsed count, an
                                                    // update is downloaded. If it is equal, the cache is
                                                    // shown only when the file exists. If it is higher,
                                                    // nothing is shown.
                                                    int cachedVersion = FileUtils.readInt(host.externalDirPath + "addmoreappsupdate.dat", 0);
                                                    if (cachedVersion < pageManager.updateVersion) {
                                                        downloadAddMoreUpdate();
                                                    } else if (cachedVersion == pageManager.updateVersion && FileUtils.fileExists(host.externalDirPath + "addmoreapps.dat")) {
                                                        showCachedAddMoreApps();
                                                    }
                                                } else if (pageManager.updateVersion > 0) {
                                                    downloadAddMoreUpdate();
                                                }
                                            }
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }

                            };
                            pageManager.loadUpdateInfo(false);
                        } else if (FileUtils.fileExists(host.externalDirPath + "addmoreapps.dat")) {
                            showCachedAddMoreApps();
                        } else {
                            showDefaultPage();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // ==================== 页面管理 ====================

    void showPage(ButtonLayer.IconButton page) {
        // A null page is ignored.
        if (page != null) {
            try {
                page.setPosition(percentOf(screenWidth, 1), percentOf(screenHeight, 86));
                // iconSize is set to 29 percent of screen height before the page is attached and
                // the button is updated.
                pageManager.iconSize = percentOf(screenHeight, 29);
                accessButton.setPage(page);
                pageManager.updateOtherAppsButton();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Built with flag false, as is the cached list; only a fresh download passes true. A tap
     * dispatches otherAppsListener, then shows the default board.
     */
    void showDefaultPage() {
        try {
            showPage(pageManager.getOrCreateOtherAppsButton(false, new FileUtils.TouchListener() {

                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> bundle) {
                    try {
                        if (pageManager.otherAppsListener != null) {
                            pageManager.otherAppsListener.invoke();
                        }
                        pageManager.showDefaultBoard();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

            }));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    void showCachedAddMoreApps() {
        (new Thread() {

            @Override
            public void run() {
                try {
                    // The whole cache file is read. Null bytes leave the page unchanged; data that
                    // loadAppData rejects falls back to the default page.
                    byte bytes[] = FileUtils.readBytes(host.externalDirPath + "addmoreapps.dat", 0, 0);
                    if (bytes != null) {
                        if (!pageManager.loadAppData(bytes)) {
                            showDefaultPage();
                            return;
                        }
                        ButtonLayer.IconButton panel = pageManager.getOrCreateOtherAppsButton(false, new FileUtils.TouchListener() {

                            @Override
                            public void onTouchEvent(FileUtils.ArgList<Object> bundle) {
                                try {
                                    if (pageManager.otherAppsListener != null) {
                                        pageManager.otherAppsListener.invoke();
                                    }
                                    // No pending indices are passed when the list comes from the
                                    // cache.
                                    pageManager.showSelectedBoard(null);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        });
                        showPage(panel);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        }).start();
    }

    void downloadAddMoreUpdate() {
        (new Thread() {

            @Override
            public void run() {
                try {
                    // Callbacks are set before loadMoreApps runs. The failure callback only shows
                    // the default page; the downloaded list is handled in the loaded callback,
                    // which carries the bytes.
                    pageManager.moreAppsLoadFailedCallback = new FileUtils.ActionCallback() {

                        @Override
                        public void onComplete(FileUtils.ArgList<Object> bundle) {
                            try {
                                showDefaultPage();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    };
                    pageManager.moreAppsLoadedCallback = new FileUtils.ActionCallback() {

                        @Override
                        public void onComplete(FileUtils.ArgList<Object> bundle) {
                            try {
                                // A null or empty payload, or data that loadAppData rejects, ends
                                // on the default page.
                                byte bytes[] = (byte[]) bundle.get(0);
                                if (bytes != null) {
                                    if (bytes.length < 1) {
                                        showDefaultPage();
                                        return;
                                    }
                                    if (!pageManager.loadAppData(bytes)) {
                                        showDefaultPage();
                                        return;
                                    }
                                    if (pageManager.appData != null) {
                                        if (FileUtils.fileExists(host.externalDirPath + "addmoreapps.dat")) {
                                            byte cachedBytes[] = FileUtils.readBytes(host.externalDirPath + "addmoreapps.dat", 0, 0);
                                            if (cachedBytes != null) {
                                                PageManager.AppList list = pageManager.parseAppData(cachedBytes);
                                                if (list != null) {
                                                    // Compare the downloaded list with the previous
                                                    // cache here, before the cache file is overwritten
                                                    // below; after the write the old entries can no
                                                    // longer be read.
                                                    pageManager.pendingIndices = pageManager.findNewAppIndices(list, pageManager.appData);
                                                }
                                            }
                                        } else {
                                            // With no earlier cache there is nothing to compare
                                            // against, so selectable is set and pendingIndices is
                                            // left as it was.
                                            pageManager.selectable = true;
                                        }
                                    }
                                    FileUtils.writeBytes(true, bytes, host.externalDirPath, "addmoreapps.dat", 0L);
                                    ButtonLayer.IconButton panel = pageManager.getOrCreateOtherAppsButton(true, new FileUtils.TouchListener() {

                                        @Override
                                        public void onTouchEvent(FileUtils.ArgList<Object> bundle) {
                                            try {
                                                if (pageManager.otherAppsListener != null) {
                                                    pageManager.otherAppsListener.invoke();
                                                }
                                                // Passes the indices found by the comparison above;
                                                // if no comparison ran, pendingIndices keeps its
                                                // earlier value.
                                                pageManager.showSelectedBoard(pageManager.pendingIndices);
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }
                                        }
                                    });
                                    showPage(panel);
                                    // The version number is written last, so if any earlier step
                                    // throws, the next run still finds an older number and
                                    // downloads again.
                                    FileUtils.writeInt(pageManager.updateVersion, host.externalDirPath, "addmoreappsupdate.dat", 0);
                                } else {
                                    showDefaultPage();
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    };
                    pageManager.loadMoreApps(false);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns null for a null exception and "Undefined error" when the message is null or blank,
     * so callers can treat any non-null result as a failure text.
     */
    String getErrorMessage(Exception e) {
        if (e != null) {
            try {
                String msg = e.getMessage();
                return FileUtils.isBlank(msg) ? "Undefined error" : msg;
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
    String[] synthesizeWavFile(String displayText, String root/*output file location*/, String fname) {
        final String[] outValues = new String[2];
        try {
            // Without a given name the file is named after the current time.
            if (FileUtils.isBlank(fname)) {
                fname = FileUtils.currentTimeName() + ".wav";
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
            if (FileUtils.isEmpty(output)) {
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
                    FileUtils.ActionButton button = new FileUtils.ActionButton(activity, "Open saved Location");
                    button.init();
                    button.handler = new FileUtils.Request();
                    // The folder travels in the handler's args at index 0 and is read back from
                    // there when the button is touched.
                    button.handler.args = new FileUtils.ArgList<>();
                    button.handler.args.put(0, root);
                    button.handler.listener = new FileUtils.TouchListener()/*Open saved location 클릭시 리스너*/ {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> args) {
                            try {
                                String root = (String) args.get(0);
                                FileBrowser2 browser = new FileBrowser2(activity);
                                browser.browseDirectory(root, false, true);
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
     * Does nothing unless checkInternetConnection() returns true. The synthesis runs in the progress dialog's
     * show callback, and its result is shown 1.5 seconds later.
     */
    void saveWithProgress(String item, String fname) {

        try {
            boolean prepared = checkInternetConnection();
            if (!prepared) return;

            // Only one progress dialog is tracked, so any earlier one is released before it is
            // replaced.
            if (assemDialog != null) assemDialog.release();
            assemDialog = new OptionDialog(activity);
            View[] views = { viewFactory.createTextView("Saving.\nPlease wait...\n") };
            assemDialog.showCallback = new FileUtils.Request();
            assemDialog.showCallback.args = new FileUtils.ArgList<>();
            // Index 0 holds the file name and index 1 the text. The listener reads them back by
            // these same indices.
            assemDialog.showCallback.args.put(0, fname);
            assemDialog.showCallback.args.put(1, item);
            assemDialog.showCallback.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        String fname = (String) args.get(0);
                        String item = (String) args.get(1);
                        // The folder is passed with a trailing "/" for writing, and without it for
                        // the result dialog and browsing.
                        String root = host.externalDirPath + "TextToWAV";
                        String output[] = synthesizeWavFile(item, root + "/"/*저장될 폴더 경로*/, fname/*저장될 wav 파일명*/);

                        // Shows the result after a short delay.
                        DelayedDispatcher resultDelay = new DelayedDispatcher();
                        // Indices 0, 1 and 2 (root, name, result array) must match the reads in
                        // onComplete.
                        resultDelay.pending = new FileUtils.ArgList<>();
                        resultDelay.pending.put(0, root);
                        resultDelay.pending.put(1, fname);
                        resultDelay.pending.put(2, output);
                        resultDelay.consumer = new FileUtils.ActionCallback() {
                            @Override
                            public void onComplete(FileUtils.ArgList<Object> args) {
                                try {
                                    String root = (String) args.get(0);
                                    String fname = (String) args.get(1);
                                    String output[] = (String[]) args.get(2);


                                    // Every branch releases the progress dialog before the result
                                    // is shown. During a pending first run with an ad manager,
                                    // this happens only when the ad manager's pending handler
                                    // fires.
                                    if (activity.firstRunPending) {
                                        if (activity.adManager != null) {
                                            if (activity.adManager.closeCallback != null) {
                                                // Only the latest save result stays pending. An
                                                // earlier handler is released.
                                                activity.adManager.closeCallback.release();
                                            }
                                            activity.adManager.closeCallback = new FileUtils.Request();
                                            activity.adManager.closeCallback.args = new FileUtils.ArgList<>();
                                            activity.adManager.closeCallback.args.put(0, root);
                                            activity.adManager.closeCallback.args.put(1, fname);
                                            activity.adManager.closeCallback.args.put(2, output);
                                            activity.adManager.closeCallback.listener = new FileUtils.TouchListener() {
                                                @Override
                                                public void onTouchEvent(FileUtils.ArgList<Object> args) {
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
                                            activity.adManager.showInterstitial();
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
                        resultDelay.run(1500L);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            assemDialog.showDialog(false, 0, "AD after a while", null, null, null, views);
        }
        catch(Exception x) {
            FileUtils.logError(x.getMessage());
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
            dialog.negativeCallback = new FileUtils.Request();
            dialog.negativeCallback.args = new FileUtils.ArgList<>();
            dialog.negativeCallback.args.put(1, editText);
            dialog.negativeCallback.args.put(2, item);
            dialog.negativeCallback.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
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
            if (FileUtils.isBlank(sentence)) return false;

            if (FileUtils.isBlank(closeTag)) return false;

            final int length = sentence.length();
            for (int i = start; i < length; i++) {
                if (FileUtils.regionMatches(sentence, i, closeTag)) {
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

            if (FileUtils.isBlank(sentence)) return null;

            if (FileUtils.isBlank(search)) return null;

            if (FileUtils.isBlank(substitute)) return null;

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
                if (FileUtils.regionMatches(sentence, i, open)) {
                    // Matched a cp start tag.
                    if (!hasClosingTagFrom(sentence, i, "</cp>")) {
                        // An unclosed start tag is dropped character by character.
                        continue;
                    }
                    for (int j = i; j < length; j++) {
                        char ch2 = sentence.charAt(j);
                        if (FileUtils.regionMatches(sentence, j, "</cp>")) {
                            // Passes through a tagged area (unchanged).
                            modified.append("</cp>");
                            // The loop's i++ then lands on the first character after the tag. With
                            // </cp> at j=10, i becomes 14 and the next pass reads 15.
                            i = j + "</cp>".length() - 1;
                            break;
                        }
                        modified.append(ch2);
                    }
                } else if (FileUtils.regionMatches(sentence, i, search)) {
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

        if (FileUtils.isBlank(sentence)) return false;

        if (FileUtils.isBlank(search)) return false;

        String open = "<cp>";
        final int length = sentence.length();
        final int searchLen = search.length();
        for (int i = 0; i < length; i++) {
            if (FileUtils.regionMatches(sentence, i, open)) {
                // Matched a cp start tag.
                boolean skipped = false;
                for (int j = i; j < length; j++) {
                    if (FileUtils.regionMatches(sentence, j, "</cp>")) {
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
                boolean mismatched = false;
                // A first-character hit that would run past the end returns false. Every later
                // start position would overrun as well.
                if ((i+searchLen) > length) return mismatched;
                for (int j = 0; j < searchLen; j++) {
                    if (search.charAt(j) != sentence.charAt(i+j)) {
                        // Here mismatched turns true on the first differing character. Only a full
                        // run with no difference returns true.
                        mismatched = true;
                        break;
                    }
                }
                if (!mismatched) return true;
            }
        }
        return false;
    }

    /**
     * Records the original text, replaces entry current with the new text, and redraws the list.
     * Selection and the read-along text are set only after the list is refreshed.
     */
    void applyCorrection(int current, String originalText, String replaceText) {
        try {
            this.textBeforeCorrection = originalText;
            assemTextList.setItem(current, replaceText);
            String[] items = assemTextList.getItems().toArray();
            showTextItems(items);
            // move focus
            assemTextList.setSelection(current);
            readAlongBubble.setText(replaceText);
            this.host.showMessage("Success: Corrected");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the replacement pronunciation of selectedText within the item at index. If no other
     * list item contains selectedText, only that item is corrected. Otherwise the user chooses
     * between this item only and all matching items.
     */
    void promptCorrection(final int index, final String assemTextItem, final String selectedText) {
        try {
            String msg = null;

            String displayText = selectedText;

            // The cut only affects the prompt text. Strings of 20 or more characters show their
            // first 20 plus "...skip", while the listener still gets the full selectedText.
            if (FileUtils.getStrLen(displayText) >= 20) {
                displayText = displayText.substring(0, 20) + "...skip";
            }

            msg = displayText;

            if (msg == null) {
                msg = "";
            }


            FileUtils.ConfirmDialog dialog = new FileUtils.ConfirmDialog(activity);

            dialog.request = new FileUtils.Request();
            dialog.request.args = new FileUtils.ArgList<Object>();
            // Slot 0 is left free, and the listener reads the typed correction from it. Slots 1
            // and 2 carry the selected text and this dialog.
            dialog.request.args.put(1, selectedText);
            dialog.request.args.put(2, dialog);
            dialog.request.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        String correctStr = (String) args.get(0);

                        String selectedText = (String) args.get(1);

                        FileUtils.ConfirmDialog dialog = (FileUtils.ConfirmDialog) args.get(2);

                        activity.hideKeyboard(dialog.input.getEditText());


                        // With "abc" selected and "xyz" entered, each match becomes
                        // "<cp><from>abc</from><to>xyz</to></cp>". A null result leads to the
                        // error dialog below.
                        String newAssemTextItem = replaceOutsideTags(assemTextItem, selectedText, "<cp><from>" + selectedText + "</from><to>" + correctStr + "</to></cp>");

                        if (newAssemTextItem != null) {

                            if (assemTextList != null) {
                                FileUtils.StringList list = assemTextList.getItems();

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
                                    OptionDialog helper = new OptionDialog(activity);

                                    helper.positiveCallback = new FileUtils.Request();
                                    helper.positiveCallback.args = new FileUtils.ArgList<Object>();
                                    helper.positiveCallback.args.add(newAssemTextItem);
                                    helper.positiveCallback.listener = new FileUtils.TouchListener() {
                                        @Override
                                        public void onTouchEvent(FileUtils.ArgList<Object> args) {
                                            try {
                                                String correctedText = (String) args.get(0);

                                                // This path corrects only the current item.
                                                applyCorrection(index, assemTextItem, correctedText);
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
                                                FileUtils.StringList list = assemTextList.getItems();

                                                int num = list.size();
                                                int n = 0;
                                                String correctedCurrentItem = null;

                                                for (int m=0; m<num; m++) {
                                                    String item = list.get(m);


                                                    if (containsOutsideTags(item, selectedText)) {
                                                        String correctedItem = replaceOutsideTags(item, selectedText, "<cp><from>" + selectedText + "</from><to>" + correctStr + "</to></cp>");

                                                        if (correctedItem != null) {

                                                            // correctedCurrentItem is set only when the item at index is
                                                            // among those rewritten, and layout then shows it.
                                                            if (m == index) {
                                                                correctedCurrentItem = correctedItem;
                                                            }

                                                            assemTextList.setItem(m, correctedItem);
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
                                                    textBeforeCorrection = assemTextItem;

                                                    String[] items = assemTextList.getItems().toArray();
                                                    showTextItems(items);

                                                    // Re-selects the same index after the list is
                                                    // rebuilt from its new contents.
                                                    assemTextList.setSelection(index);

                                                    readAlongBubble.setText(correctedCurrentItem);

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

                        activity.hideKeyboard(dialog.input.getEditText());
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

            String selectedText = readAlongBubble.getSelectedText();

            // Nothing usable selected: ask the user to type the string instead
            if (FileUtils.isEmpty(selectedText)) {

                FileUtils.ConfirmDialog dialog = new FileUtils.ConfirmDialog(activity);

                dialog.request = new FileUtils.Request();
                dialog.request.args = new FileUtils.ArgList<Object>();
                // As above, slot 0 is read back as the string the user typed, and slot 1 holds the
                // item text.
                dialog.request.args.put(1, assemTextItem);
                dialog.request.listener = new FileUtils.TouchListener() {
                    @Override
                    public void onTouchEvent(FileUtils.ArgList<Object> args) {
                        try {
                            String selectedText = (String) args.get(0);

                            String assemTextItem = (String) args.get(1);

                            // A typed string must occur in the item before promptCorrection is
                            // opened with it. Otherwise only an error dialog is shown.
                            if (FileUtils.contains(assemTextItem, selectedText)) {
                                promptCorrection(index, assemTextItem, selectedText);
                            } else {
                                host.showErrorDialog("The entered string cannot be found in the voice string");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };


                // This extra action calls closeReadAlongBubble and corrects nothing.
                dialog.onCancel = new FileUtils.ActionCallback() {
                    @Override
                    public void onComplete(FileUtils.ArgList<Object> args) {
                        closeReadAlongBubble();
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

	/**
	 * Builds and shows a nine-entry action menu for item textIndex of assemTextList. Nothing is
	 * shown when the item list or the entry is null. Any exception, including a null
	 * assemTextList, is printed and swallowed.
	 */
	void showItemMenu(int textIndex)
	{
		try
		{
			FileUtils.StringList items=assemTextList.getItems();
			if(items!=null)
			{
				final int selectedIndex=textIndex;
				String text=items.get(textIndex);
				if(text!=null)
				{
					// activeDialog is reassigned before the buttons are built, so the handlers
					// that release activeDialog close this menu.
					activeDialog=replaceDialog(activeDialog);
					
					String displayText=null;
					// Only the header is shortened. For example, an 80-character item shows its
					// first 50 characters plus "...", while an item of exactly 50 characters shows
					// unchanged.
					if(text.length()>50)
						displayText=text.substring(0, 50)+"...";
					else displayText=text;

					// The size must match the highest menus index used below (0 to 8). A new
					// button needs a larger array.
					View[] menus=new View[9];
					
					menus[0]=viewFactory.createTextView("* Line number: "+selectedIndex+"\n* selected item:\n\n"+displayText+"\n");
					
					FileUtils.ActionButton goToFirst=new FileUtils.ActionButton(activity,"\u2191 Go to first item");
					goToFirst.init();

					goToFirst.handler=new FileUtils.Request();
					goToFirst.handler.args=new FileUtils.ArgList<>();
					goToFirst.handler.args.put(0,selectedIndex);
					goToFirst.handler.listener =new FileUtils.TouchListener(){

							@Override
							public void onTouchEvent(FileUtils.ArgList<Object> args)
							{
								try
								{
									if(assemTextList!=null)
									{
										if(activeDialog!=null){
											activeDialog.release();activeDialog=null;}
										int itemIndex=(int)args.get(0);

										// Goes to row 0: at once when the index is above 100,
										// smoothly when it is 100 or less.
										if(itemIndex>100)
											assemTextList.scrollToRow(0,false);
										else 
											assemTextList.scrollToRow(0,true);

									}
								}
								catch (Exception e)
								{e.printStackTrace();}
							}
						};

					menus[1]=goToFirst.view;
					
					FileUtils.ActionButton delItem=new FileUtils.ActionButton(activity,"delete");
					delItem.init();
					
					delItem.handler=new FileUtils.Request();
					delItem.handler.args=new FileUtils.ArgList<>();
					delItem.handler.args.put(0,selectedIndex);
					// Slot 1 holds the truncated header text, so the confirmation shows at most 50
					// characters plus "...".
					delItem.handler.args.put(1,displayText);
					delItem.handler.listener =new FileUtils.TouchListener(){

							@Override
							public void onTouchEvent(FileUtils.ArgList<Object> args)
							{
								try
								{
									int itemIndex=(int)args.get(0);
									String itemText=(String)args.get(1);

									final OptionDialog od=new OptionDialog(activity);

									View[] views=new View[2];

									views[0]=viewFactory.createTextView("* line num: "+itemIndex+"\n\n* target item:\n\n"+itemText+"\n\n* To delete this item, check \"Confirm Delete\" and select the Delete menu\n");
									CheckBox confirmBox=viewFactory.createCheckBox("\uc0ad\uc81c \ud655\uc778(Confirm Delete)");
									views[1]=confirmBox;

									od.negativeCallback=new FileUtils.Request();

									od.negativeCallback.listener=new FileUtils.TouchListener(){

											@Override
											public void onTouchEvent(FileUtils.ArgList<Object> args)
											{
												try
												{

													// The callback expects the confirmation CheckBox in
													// its own args slot 0. A null there does nothing at
													// all.
													CheckBox confirmBox=(CheckBox) args.get(0);
													if(confirmBox!=null)
													{
														if(confirmBox.isChecked())
														{
															// Removal also requires isRemovable. The menu is
															// still closed when the box is checked, even if
															// nothing was removed.
															if (assemTextList.isRemovable(itemIndex)) { 
																assemTextList.removeItem(itemIndex);
																new DialogBuilder(host.context).showToastDelayed("Success: deleted");
															}

															if(activeDialog!=null){
																activeDialog.release();activeDialog=null;}
														}else{
															host.showMessage("Cancel deletion because the deletion confirmation did not check");
														}
													}
												}
												catch (Exception e)
												{e.printStackTrace();}
											}

										};

									od.showDialog(false,0,"Final confirmation of deletion","cancel","delete",null,views);

								}
								catch (Exception e)
								{e.printStackTrace();}
							}

						};

					menus[2]=delItem.view;

					FileUtils.ActionButton editItem=new FileUtils.ActionButton(activity,"edit");
					editItem.init();
					
					editItem.handler=new FileUtils.Request();
					editItem.handler.args=new FileUtils.ArgList<>();
					editItem.handler.args.put(0,selectedIndex);
					editItem.handler.args.put(1,text);
					editItem.handler.listener =new FileUtils.TouchListener(){

							@Override
							public void onTouchEvent(FileUtils.ArgList<Object> args)
							{
								try
								{
									int itemIndex=(int)args.get(0);
									String itemText=(String)args.get(1);

									final OptionDialog od=new OptionDialog(activity);

									View[] views=new View[2];

									views[0]=viewFactory.createTextView("* Save after editing");

									EditText edit=viewFactory.createEditText(" [ Edit text ]");
									edit.setText(itemText);
									FileUtils.applyEditTextStyle(edit);

									views[1]=edit;

									od.negativeCallback=new FileUtils.Request();
									od.negativeCallback.args=new FileUtils.ArgList<>();
									// Slot 1 carries the index. Slot 0 is read back in the
									// callback as the edited text.
									od.negativeCallback.args.put(1,itemIndex);
									od.negativeCallback.listener =new FileUtils.TouchListener(){

											@Override
											public void onTouchEvent(FileUtils.ArgList<Object> args)
											{
												try
												{
													String edittedText=(String)args.get(0);
													int itemIndex=(int)args.get(1);

													// A null result means the insert succeeded. Any
													// other value is shown as the error text.
													String result=assemTextList.insertAfter(itemIndex,edittedText);
													if(result==null)
													{
														String[] texts=FileUtils.cloneArray(assemTextList.getItems().entries);
														// showTextItems is given every entry after the edit.
														// A null return is the success case, and any other
														// return is displayed as the error.
														String msg=showTextItems(texts);
														if(msg==null)
														{
															assemTextList.removeItem(itemIndex);

															host.showMessage("Editing Success: Saved");

															// Reopens the menu on the same index after saving.
															showItemMenu(itemIndex);

														}else{
															new DialogBuilder(host.context).showDelayedDialog(true,"error",msg,"confirm");
														}
													}else{
														new DialogBuilder(host.context).showDelayedDialog(true,"error",result,"confirm");
													}


												}
												catch (Exception e)
												{e.printStackTrace();}
											}

										};

									od.showDialog(true,0,"edit","cancel","save",null,views);
								}
								catch (Exception e)
								{e.printStackTrace();}
							}
						};

					menus[3]=editItem.view;

					FileUtils.ActionButton saveToWav=new FileUtils.ActionButton(activity,"Save as WAV");
					saveToWav.init();
					
					saveToWav.handler=new FileUtils.Request();
					saveToWav.handler.args=new FileUtils.ArgList<>();
					// Saving uses the full item text, not the shortened header.
					saveToWav.handler.args.put(0,text);
					saveToWav.handler.listener =new FileUtils.TouchListener(){

							@Override
							public void onTouchEvent(FileUtils.ArgList<Object> args)
							{
								try
								{
									String text=(String)args.get(0);
									askFileName(text);
								}
								catch (Exception e)
								{e.printStackTrace();}
							}
						};

					menus[4]=saveToWav.view;
					
					FileUtils.ActionButton replaceWord=new FileUtils.ActionButton(activity,"replace word");
					replaceWord.init();
					
					replaceWord.handler=new FileUtils.Request();
					replaceWord.handler.args=new FileUtils.ArgList<>();
					replaceWord.handler.args.put(0,selectedIndex);
					replaceWord.handler.listener =new FileUtils.TouchListener(){

							@Override
							public void onTouchEvent(FileUtils.ArgList<Object> args)
							{
								try
								{
									int itemIndex=(int)args.get(0);

									final OptionDialog od=new OptionDialog(activity);

									View[] views=new View[4];

									views[0]=viewFactory.createTextView("Replace one word with another in all items in the assem list");

									final EditText oldWordEdit=viewFactory.createEditText(" [ exist word ]");						
									views[1]=oldWordEdit;
									
									final EditText newWordEdit=viewFactory.createEditText(" [ new word ]");						
									views[2]=newWordEdit;	

									FileUtils.ActionButton actionButton=new FileUtils.ActionButton(activity,"replace");
									actionButton.init();
									
									actionButton.handler=new FileUtils.Request();
									actionButton.handler.args=new FileUtils.ArgList<>();
									actionButton.handler.args.put(0,oldWordEdit);
									actionButton.handler.args.put(1,newWordEdit);
									actionButton.handler.args.put(2,od);

									actionButton.handler.listener =new FileUtils.TouchListener(){

											@Override
											public void onTouchEvent(FileUtils.ArgList<Object> args)
											{
												try
												{
													EditText oldWordEdit=(EditText) args.get(0);
													EditText newWordEdit=(EditText) args.get(1);
													OptionDialog myDialog=(OptionDialog) args.get(2);

													String from=FileUtils.textOf(oldWordEdit);
													if(FileUtils.isEmpty(from))
													{
														host.showMessage("Fail: Nothing entered");
													}else{
														String to=FileUtils.textOf(newWordEdit);
														// A null replacement becomes empty, so the word is
														// removed from each item.
														if(to==null)to="";

														FileUtils.StringList itemList=assemTextList.getItems();
														if(itemList==null)
														{
															host.showUndefinedError(7234);
														}else{
															int updatedCount=0;
															int sz=itemList.size();
															// Records the first changed item and stays -1 if
															// none changed.
															int firstChangedIndex=-1;
															for(int i=0;i<sz;i++){
																String text=itemList.get(i);
																if(text!=null)
																{
																	String replaced=FileUtils.replaceWord(text,from,to);
																	// A non-null result counts as a change. Null leaves
																	// the item untouched and uncounted.
																	if(replaced!=null){
																		itemList.set(i,replaced);
																		if(firstChangedIndex==-1)firstChangedIndex=i;
																		updatedCount++;}

																}

															}

															if(updatedCount>0)
															{

																String[] texts=itemList.toArray();
																if(texts==null)
																{
																	host.showUndefinedError(7235);
																}else{																	

																	String msg=showTextItems(texts);
																	if(msg==null)
																	{
																		
																		// Selects only the first changed index, not every
																		// updated item.
																		if(firstChangedIndex>=0)
																			assemTextList.setSelection(firstChangedIndex);

																		new DialogBuilder(host.context).showToastDelayed("Success: replaced count "+updatedCount);
																		if(myDialog!=null){
																			myDialog.release();}

																		if(activeDialog!=null){
																			activeDialog.release();activeDialog=null;}

																	}else{
																		new DialogBuilder(host.context).showDelayedDialog(true,"fail",msg,"confirm");
																	}

																}
															}else{
																host.showMessage("No word to replace");
															}
														}
													}
												}
												catch (Exception e)
												{e.printStackTrace();}
											}
										};

									views[3]=actionButton.view;

									// No positive button: the replace action is the embedded
									// button. On failure this dialog stays open for another try,
									// and on success both it and the item menu are released.
									od.showDialog(false,0,"Replace Word","cancel",null,null,views);

								}
								catch (Exception e)
								{e.printStackTrace();}
							}
						};

					menus[5]=replaceWord.view;

					FileUtils.ActionButton replacePronounce=new FileUtils.ActionButton(activity,"Correct pronunciation");
					replacePronounce.init();
					
					replacePronounce.handler=new FileUtils.Request();
					replacePronounce.handler.args=new FileUtils.ArgList<>();
					replacePronounce.handler.args.put(0,selectedIndex);
					replacePronounce.handler.args.put(1,text);
					replacePronounce.handler.listener =new FileUtils.TouchListener(){

							@Override
							public void onTouchEvent(FileUtils.ArgList<Object> args)
							{
								try
								{
									int itemIndex=(int)args.get(0);
									String itemText=(String)args.get(1);

									// the manual is shown unless dscm.dat holds 1 ("don't look again")
									boolean bShowManual= !FileUtils.fileExists(host.externalDirPath+"dscm.dat") || FileUtils.readInt(host.externalDirPath+"dscm.dat",0)!=1;

									if(bShowManual){
										OptionDialog od=new OptionDialog(activity);

										od.negativeCallback=new FileUtils.Request();

										od.negativeCallback.listener =new FileUtils.TouchListener(){
												@Override
												public void onTouchEvent(FileUtils.ArgList<Object> args){
													try{
														// On failure the returned text is shown as the error
														// dialog.
														String result=FileUtils.writeByte((byte)1,host.externalDirPath,"dscm.dat",0);
														if(FileUtils.isSuccess(result)){
															host.showMessage("Success: Saved the pronunciation correction manual so that it does not appear again");	
														}else{
															host.showErrorDialog(result);	
														}

													}catch(Exception ex){
														ex.printStackTrace();
													}
												}
											};


											String manual="* Pronunciation correction manual\n"+
											"The pronunciation correction function is used to make the subtitles and voices displayed in the slide mode different.\n"+
											"For example, in subtitles, you can make it appear as \"ASAP\" and voice pronunciation as \"as soon as possible\".\n\n"+
											"# How to use\nFind and hold the word you want to pronounce on the whiteboard and select the string.\n"+
											"When the desired string is selected, click the Bunny button.\n"+
											"Check if the selected string is correct and correct it and input the string to pronounce.\n"+
											"If the selected string is not displayed in the selected string, cancel it and copy the target string itself to the clipboard.\n"+
											"Paste the string into the message box that comes out by pressing the rabbit button again and proceed to the next step.\n"+
											"If the correction is successful, the string is wrapped with <cp> ~ </cp> tags.\n"+
											"The content of <from> in the <cp> tag is the string to be shown in the subtitles, and the content of <to> is the string to be pronounced in real speech.\n"+
											"For example, after correction, the string\n"+
											"<cp><from>ASAP</from><to>as soon as possible</to></cp>\n"+
											"If it is like this\n"+
											"In subtitles, it is shown as \"ASAP\" and voice pronunciation is played as \"as soon as possible\".\n"+											
											"The tag strings <cp>, <from>, <to>, etc. are not output in voice and are not displayed in subtitles.\n"+
											"\n-End-";

											od.showDialog(false,null,manual,"close","Don't look at the manual again");
										}



										// Only one read-along bubble may exist, so the previous
										// one is released before a new one is built.
										if(readAlongBubble != null)
										{
											readAlongBubble.release();
											readAlongBubble = null;
										}

										// Looked up once and then cached in the fields for later
										// bubbles.
										if(container==null)container=(RelativeLayout)activity.findViewById(R.id.toplayout);
										if(scrollView==null)scrollView=(ScrollView)activity.findViewById(R.id.scrollview);
										if(infoView==null)infoView=(TextView)activity.findViewById(R.id.tvinsv);

										ButtonLayer.IconButton parentLayer=null;
										// playStopButton is the parent only when assemBoard
										// exists. Otherwise, or if playStopButton is null,
										// textAssemButton is used. A null result here ends the handler
										// at createIconButton.
										if(assemBoard!=null)parentLayer=playStopButton;
										if(parentLayer==null)parentLayer=textAssemButton;

										int top=percentOf(screenHeight,56)-0;

										readAlongBubble = new ReadAlongTextManager(holder,activity,activity.rootLayout,container,scrollView,infoView);
										readAlongBubble.setPosition(0.0F,top);
										readAlongBubble.showBubble(percentOf(screenHeight,37),percentOf(screenHeight,2), Color.BLACK,false,R.drawable.whiteboard,parentLayer);

										// The bubble starts from the unshortened item text.
										readAlongBubble.setText(itemText);
										readAlongBubble.attachTouchListeners();

										// Released first so repeated corrections never stack menu
										// buttons.
										if(menuButton!=null){menuButton.release();menuButton=null;}

										menuButton=parentLayer.addButton(R.drawable.btn_menu,percentOf(screenWidth,40),percentOf(screenHeight,20));
										// Places the button above the bubble's top edge, offset by
										// the button's width.
										menuButton.setPosition(0,top-menuButton.getWidth());

										menuButton.setTouchListener(new FileUtils.TouchListener(){
												@Override
												public void onTouchEvent(FileUtils.ArgList<Object> args){
													try{
														if(assemTextList!=null)		
														{
															// With textBeforeCorrection set, the user chooses between
															// playing and correcting. Without it, correction
															// starts directly.
															if(textBeforeCorrection!=null)
															{
																OptionDialog od=new OptionDialog(activity);

																od.positiveCallback=new FileUtils.Request();
																od.positiveCallback.listener =new FileUtils.TouchListener(){
																		@Override
																		public void onTouchEvent(FileUtils.ArgList<Object> args){
																			try{

																				// Reads the bubble's current text, so edits made in
																				// the bubble are what gets spoken.
																				String txt=readAlongBubble.getText();
																				speakText(txt);

																			}catch(Exception ex){
																				ex.printStackTrace();
																			}
																		}
																	};

																od.negativeCallback=new FileUtils.Request();
																od.negativeCallback.listener =new FileUtils.TouchListener(){
																		@Override
																		public void onTouchEvent(FileUtils.ArgList<Object> args){
																			// itemIndex is the index captured from the enclosing
																			// correction handler.
																			correctItem(itemIndex);
																		}
																	};

																od.showDialog(false,null,null,"play","correct","cancel");


															}else{
																correctItem(itemIndex);
															}
														}else{
															host.showMessage("Fail: assem text list not found");
														}
													}catch(Exception e){
														e.printStackTrace();
													}
												}										
											});

										// Runs after the bubble and menu button exist.
										reorderPrimary();
										reorderSecondary();

										// Closes only the item menu. The manual dialog is not held
										// in activeDialog and stays open.
										if(activeDialog!=null){
											activeDialog.release();activeDialog=null;}
									}
									catch (Exception e)
									{e.printStackTrace();}
								}
							};

						menus[6]=replacePronounce.view;

						CheckBox playToEndBox=viewFactory.createCheckBox("Speaking option:\nPlay from selection to end");
						menus[7]=playToEndBox;

						FileUtils.ActionButton speak=new FileUtils.ActionButton(activity,"speaking");
						speak.init();
						
						speak.handler=new FileUtils.Request();
						speak.handler.args=new FileUtils.ArgList<>();
						speak.handler.args.put(0,selectedIndex);
						speak.handler.args.put(1,playToEndBox);
						speak.handler.args.put(2,text);
						speak.handler.listener =new FileUtils.TouchListener(){

								@Override
								public void onTouchEvent(FileUtils.ArgList<Object> args)
								{
									try
									{
										// Without a TTS engine the button silently does nothing.
										if(activity!=null&&activity.ttsEngine!=null)
										{
											int itemIndex=(int)args.get(0);
											CheckBox playToEndBox=(CheckBox) args.get(1);
											// A missing checkbox is treated as unchecked.
											boolean playToEnd = playToEndBox!=null ? playToEndBox.isChecked() : false;
											String text=(String)args.get(2);

											// Checked: playback runs from this index to the end
											// and the menu closes. Unchecked: only this item is
											// spoken and the menu stays open.
											if(playToEnd){

												startPlayback(itemIndex);

												host.showMessage("Play: From selection to end");

												if(activeDialog!=null){
													activeDialog.release();activeDialog=null;}

											}else{
												speakText(text);
											}

										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
										FileUtils.logError(e);}
								}
							};

						menus[8]=speak.view;
						


						// The menu has only a "close" button. Each action lives in its own
						// embedded button.
						activeDialog.showDialog(false, 0, null, "close",null, null, menus);
					}
				}
			
		}catch(Exception e){e.printStackTrace();}
	}

	public void showSavedLocation()
	{
		try
		{
			OptionDialog optionDlg = new OptionDialog(activity);
			
			View[] items = new View[2];
			items[0] = viewFactory.createTextView("* Save is over");
			
			FileUtils.ActionButton btn = new FileUtils.ActionButton(activity, "Open Saved Location");
			btn.init();
				
			btn.handler = new FileUtils.Request();
			btn.handler.args = new FileUtils.ArgList<>();
			btn.handler.args.put(0, optionDlg);
			btn.handler.listener = new FileUtils.TouchListener()
			{
			  @Override
			  public void onTouchEvent(FileUtils.ArgList<Object> args)
			  {
			  	try
			  	{
			  		OptionDialog optionDlg = (OptionDialog)args.get(0);
			  		
			  		// Browses the folder of the last batch save. wavListFolder is cleared right after,
			  		// so this button works once per save.
			  		new FileBrowser2(activity).browseDirectory(wavListFolder, false, true);
			  		
			  		wavListFolder = null;
			  		
			  		if (optionDlg != null)
			  			optionDlg.release();
			  	}
			  	catch (Exception ex)
			  	{
			  		ex.printStackTrace();
			  	}
			  }
			};
			
			items[1] = btn.view;
					
			optionDlg.showDialog(false, 0, null, "close", null, null, items);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/*
	* installs the menu listener of the assembled text list (key 0 opens the list menu)
	*/
	void installListMenuListener()
	{
		try
		{
			// The listener is installed only once. Later calls leave an existing itemHandler in
			// place.
			if (assemTextList != null && assemTextList.itemHandler == null)
			{
				assemTextList.itemHandler = new FileUtils.Request();
				assemTextList.itemHandler.listener = new FileUtils.TouchListener()
				{
				  @Override
				  public void onTouchEvent(FileUtils.ArgList<Object> args)
				  {
				  	try
				  	{
				  		int optionKey = (Integer)args.get(0);
				  		
				  		// Key 0 opens the list menu. Any other key is forwarded to showItemMenu.
				  		if (optionKey == 0)
				  		{
				  			OptionDialog optionDlg = new OptionDialog(activity);
				  			
				  			// There are 8 slots. Slot 7 stays null unless a bookmark with a
				  			// positive line exists.
				  			View[] items = new View[8];
				  			
				  			FileUtils.StringList list = assemTextList.getItems();
				  			int itemCount = 0;
				  			if (list != null)
				  				itemCount = list.size();
				  			// the first entry is the list header
				  			if (itemCount > 0)
				  				itemCount--;
				  			String titleLine = (assemFileName == null) ? "" : (assemFileName + "\n");
				  			items[0] = viewFactory.createTextView(titleLine + "* items count: " +itemCount);
				  			
				  			FileUtils.ActionButton closeBtn = new FileUtils.ActionButton(activity, "close list");
							closeBtn.init();
								
							closeBtn.handler = new FileUtils.Request();
							closeBtn.handler.args = new FileUtils.ArgList<>();
							closeBtn.handler.args.put(0, optionDlg);
							closeBtn.handler.listener = new FileUtils.TouchListener()
							{
							  @Override
							  public void onTouchEvent(FileUtils.ArgList<Object> args)
							  {
							  	try
							  	{
							  		OptionDialog optionDlg = (OptionDialog)args.get(0);
							  		
							  		// Closing releases the list and the alternate default button
							  		// and forgets assemFileName. The menu actions that follow then
							  		// report that there is no list.
							  		if (assemTextList != null)
							  		{
							  			assemTextList.release();
							  			assemTextList = null;
							  		}
							  		
							  		if (assemBoard != null)
							  		{
							  			assemBoard.release();
							  			assemBoard = null;
							  		}
							  		
							  		assemFileName = null;
							  		
							  		host.showMessage("Closed");
							  	
							  		if (optionDlg != null)
							  			optionDlg.release();
							  	}
							  	catch (Exception ex)
							  	{
							  		ex.printStackTrace();
							  	}
							  }
							};
			  		
			  				items[1] = closeBtn.view;
			  	
			  				FileUtils.ActionButton mergeBtn = new FileUtils.ActionButton(activity, "merge items");
							mergeBtn.init();
								
							mergeBtn.handler = new FileUtils.Request();
							mergeBtn.handler.args = new FileUtils.ArgList<>();
							mergeBtn.handler.args.put(0, optionDlg);
							mergeBtn.handler.listener = new FileUtils.TouchListener()
							{
							  @Override
							  public void onTouchEvent(FileUtils.ArgList<Object> args)
							  {
							  	try
							  	{
							  		if (assemTextList == null)
							  		{
							  			host.showMessage("Failed: no assem text list");	
							  			return;
							  		}
							  		
							  		FileUtils.StringList list = assemTextList.getItems();
							  		// Counts include the header entry. Size 1 means there are no
							  		// real items, and size 2 means only one item.
							  		if (list.size() < 2)
							  		{
							  			host.showMessage("There are no items to merge");	
							  			return;
							  		}
							  		else if (list.size() < 3)
							  		{
							  			host.showMessage("At least 2 items are required");	
							  			return;
							  		}
							  		
							  		// The header is dropped so that only real items are joined.
							  		// For example, [header, "a", "b"] becomes "a b" under a new "*
							  		// List Menu" header.
							  		list.removeAt(0);
							  		
							  		String[] items = {"* List Menu", FileUtils.joinLines(list.toArray(), false, ' ')};
							  		showTextItems(items);
							  		
							  		host.showMessage("Success: Merged the list");	
							  		
							  		OptionDialog optionDlg = (OptionDialog)args.get(0);
									if (optionDlg != null)
										optionDlg.release();
							  	}
							  	catch (Exception ex)
							  	{
							  		ex.printStackTrace();
							  	}
							  }
							};
			  		
			  				items[2] = mergeBtn.view;
			  				
			  				FileUtils.ActionButton saveAllBtn = new FileUtils.ActionButton(activity, "Save all items as Wav files");
							saveAllBtn.init();
								
							saveAllBtn.handler = new FileUtils.Request();
							saveAllBtn.handler.listener = new FileUtils.TouchListener()
							{
							  @Override
							  public void onTouchEvent(FileUtils.ArgList<Object> args)
							  {
							  	try
							  	{
							  		if (assemTextList == null)
							  		{
							  			host.showMessage("Fail: no assem text list");
							  			return;
							  		}
						  		
							  		FileUtils.ConfirmDialog confirmDlg = new FileUtils.ConfirmDialog(activity);
							  		confirmDlg.onConfirm = new FileUtils.ActionCallback(){
									@Override
									public void onComplete(FileUtils.ArgList<Object> args)
									{
										try
										{
											String fileName = (String)args.get(0);
											// An empty name falls back to FileUtils.currentTimeName(),
											// which the prompt describes as the current time.
											if (FileUtils.isBlank(fileName))
									     			fileName = FileUtils.currentTimeName();

											// The path ends with a slash, so synthesizeToFile receives a
											// folder. For example, "note" gives externalDirPath +
											// "WavList/note/".
											wavListFolder = host.externalDirPath + "WavList/" + fileName + "/";
											
											String[] items = assemTextList.getItems().toArray();
											if (items == null)
											{
												host.showMessage("Fail: No items to save");
												return;
											}
											else if (items.length < 2)
											{
												host.showMessage("Fail: No items to save");
												return;
											}
											
											savingWavs = true;
											
											host.showMessage("Start saving. Please wait...");
											
											// This starts at 1 to skip the header. The item index
											// goes into the file name: with name "note", item 3 is
											// saved as "note3.wav".
											for (int i = 1; i < items.length; i++)
											{
												final String text = extractToText(items[i]);
										        		final String wavFileName = fileName + String.valueOf(i) + ".wav";
												
										        		// Each item is saved on its own thread, so saves can
										        		// run at the same time and finish in any order.
										        		// wavListFolder is read when each thread runs, not when
										        		// it is created.
										        		Thread t = new Thread()
												{
													@Override
													public void run()
													{
														try
														{
															String ret = activity.ttsEngine.synthesizeToFile(text, wavListFolder, wavFileName);
												     			// A non-null result from synthesizeToFile is treated as an
												     			// error text and shown for that file.
												     			if (ret != null)
												     				host.showInfoDialog("fail save: " + wavFileName + " : " + ret);
														}
														catch (Exception ex)
														{
															ex.printStackTrace();
														}
													}
												};
												t.start();	
											}
										}
										catch (Exception ex)
										{
											ex.printStackTrace();
										}
									}};
							  		confirmDlg.showDialog(false, " ", "Each item in the list is saved as a wav file (10 wav files are created if there are 10 items)\nEnter the name of the new wav file to be created and select the Save menu (if nothing is entered, the name will be set to the current time)", "save", "cancel");	
							  	}
							  	catch (Exception ex)
							  	{
							  		ex.printStackTrace();
							  	}
							  }
							};
			  		
			  				items[3] = saveAllBtn.view;
			  				
			  				FileUtils.ActionButton openSavedBtn = new FileUtils.ActionButton(activity, "Open WAV file storage");
							openSavedBtn.init();
								
							openSavedBtn.handler = new FileUtils.Request();
							openSavedBtn.handler.listener = new FileUtils.TouchListener()
							{
							  @Override
							  public void onTouchEvent(FileUtils.ArgList<Object> args)
							  {
							  	try
							  	{	
							  			new FileBrowser2(activity).browseDirectory(host.externalDirPath + "WavList/", false, true);
							  	}
							  	catch (Exception ex)
							  	{
							  		ex.printStackTrace();
							  	}
							  }
							};
			  		
			  				items[4] = openSavedBtn.view;
			  				
			  				final EditText lineNumberEdit = viewFactory.createEditText(" [ input line number ]");
			  				items[5] = lineNumberEdit;
			  		
			  				FileUtils.ActionButton searchLineNumberBtn = new FileUtils.ActionButton(activity, "\u2191 Go to input line number");
							searchLineNumberBtn.init();
								
							searchLineNumberBtn.handler = new FileUtils.Request();
							searchLineNumberBtn.handler.args = new FileUtils.ArgList<>();
							searchLineNumberBtn.handler.args.put(0, optionDlg);
							searchLineNumberBtn.handler.args.put(1, lineNumberEdit);
							searchLineNumberBtn.handler.listener = new FileUtils.TouchListener()
							{
							  @Override
							  public void onTouchEvent(FileUtils.ArgList<Object> args)
							  {
							  	try
							  	{
							  		OptionDialog optionDlg = (OptionDialog)args.get(0);
							  		
							  		String lineData = FileUtils.trim(FileUtils.textOf((EditText)args.get(1)));
								
							  		// Blank input is rejected before parsing.
							  		if (FileUtils.isBlank(lineData))
							  		{
							  			host.showMessage("Canceled: Please enter the line number");
							  			return;
							  		}
									
					  				int lineNumber = FileUtils.parseInt(lineData);
					  				// parseInt is taken to return a negative value for input that
					  				// cannot be used, and such input is rejected.
					  				if (lineNumber < 0)
					  				{
					  					host.showMessage("Canceled: Abnormal line number entered");
					  					return;
					  				}
					
							  		// The dialog stays open when there is no list, so the jump is
							  		// silently skipped.
							  		if (assemTextList != null)
							  		{
							  			if (optionDlg != null)
							  				optionDlg.release();
							  	
							  			assemTextList.setSelection(lineNumber);
							  		}
							  		
							  	}
							  	catch (Exception ex)
							  	{
							  		ex.printStackTrace();
							  	}
							  }
							};
			  		
			  				items[6] = searchLineNumberBtn.view;
			  				
			  				if (FileUtils.isNotEmpty(assemFileName))
			  				{
			  					String fileName = FileUtils.getBaseName(assemFileName);

			  					// Bookmarks live in TXLs/<base name of assemFileName>.bmk.
			  					if (FileUtils.fileExists(host.externalDirPath + "TXLs/" + fileName + ".bmk"))
			  					{
			  						// A missing or unreadable value falls back to 0. Only positive
			  						// lines get a button.
			  						int lineNumber = FileUtils.readInt(host.externalDirPath + "TXLs/" + fileName + ".bmk", 0);
			  						if (lineNumber > 0 )
			  						{
			  							FileUtils.ActionButton bookmarkedLineBtn = new FileUtils.ActionButton(activity, "Go to bookmark line " + lineNumber);
										bookmarkedLineBtn.init();
											
										bookmarkedLineBtn.handler = new FileUtils.Request();
										bookmarkedLineBtn.handler.args = new FileUtils.ArgList<>();
										// The line is stored in the request args and read back as
										// an Integer when touched.
										bookmarkedLineBtn.handler.args.put(0, lineNumber);
										bookmarkedLineBtn.handler.args.put(1, optionDlg);
										bookmarkedLineBtn.handler.listener = new FileUtils.TouchListener()
										{
										  @Override
										  public void onTouchEvent(FileUtils.ArgList<Object> args)
										  {
										  	try
										  	{
										  		int lineNumber = (Integer)args.get(0);
										  		
										  		OptionDialog optionDlg = (OptionDialog)args.get(1);
									  	
										  		if (assemTextList != null)
										  		{
										  			if (optionDlg != null)
										  				optionDlg.release();
										  	
										  			assemTextList.setSelection(lineNumber);
										  		}
										  		
										  	}
										  	catch (Exception ex)
										  	{
										  		ex.printStackTrace();
										  	}
										  }
										};
							  		
							  			items[7] = bookmarkedLineBtn.view;
			  						}
			  					}
			  				}

				  			optionDlg.showDialog(false, 0, null, "close", null, null, items);
				  		}
				  		else
				  			showItemMenu(optionKey);
				  	}
				  	catch (Exception ex)
				  	{
				  		ex.printStackTrace();
				  	}
				  }
				};
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	void speakInputLine(FileUtils.InputLine inputBar, boolean registHistory)
	{
		if (inputBar != null)
		{
			try
	     		{
	     			String text = inputBar.getString();
	        			// Empty input does nothing: no speech, no clearing and no history.
	        			if (FileUtils.isNotEmpty(text))
	        			{
	        				if (activity != null)
	    					{
	    						if (activity.ttsEngine != null)
	    						  	activity.ttsEngine.speakAdd(text);
	    	    					
	    						// The input is cleared and the keyboard is shown again, so the
	    						// next line can be typed right away. This happens even when
	    						// ttsEngine is null.
	    						EditText inputLine = inputBar.getEditText();
	    						if (inputLine != null)
	    						{
	    							inputLine.setText("");
	    							activity.showKeyboard(inputLine);	
	    						}
	    					}
	        				
	        				if (registHistory)
	        				{
	        					// The history list is created on first use.
	        					if (historyList == null)
	        						historyList = new FileUtils.StringList();
	        	        		historyList.add(text);

	        	        		// The same text is also handed to historyStore with flag true,
	        	        		// after the in-memory list.
	        	        		historyStore.append(text, true);
	        				}
	        			}
	     		}
	     		catch (Exception ex)
	     		{
	     			ex.printStackTrace();
	     		}	
		}
	}

    // creates the ad banner once the device is online; otherwise tells the user to connect
    boolean checkInternetConnection() {
        try {
            if (host.debugEnabled) {
                return true;
            }
            if (FileUtils.isNetworkAvailable(host.context)) {
                // The banner is created once. Later calls while online leave the existing one
                // alone.
                if (activity.adManager == null) {
                    activity.adManager = new AdManager(activity, activity.rootLayout, !activity.firstRunPending);
                    activity.adManager.loadInterstitial();
                    activity.adManager.loadBanner(0.0F);
                }
                return true;
            }
            new DialogBuilder(host.context)
                    .showDelayedDialog(true, "ads", "Disconnected internet, connect to Wifi or internet and try again", "confirm");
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
            FileUtils.InputLine inputline = new FileUtils.InputLine(editText);


            inputline.setup();
            inputline.handler = new FileUtils.Request();
            inputline.handler.args = new FileUtils.ArgList<>();
            // Slot 0 holds the input line and slot 1 the checkbox. The listener reads them back by
            // these indexes.
            inputline.handler.args.put(0, inputline);
            inputline.handler.args.put(1,checkbox);
            inputline.handler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(final FileUtils.ArgList<Object> args) {
                    try {
                        FileUtils.InputLine inputline = (FileUtils.InputLine) args.get(0);
                        CheckBox box=(CheckBox)args.get(1);

                        // A missing checkbox counts as unchecked, so the text is not saved.
                        boolean storeInPlaylist= box!=null && box.isChecked();
                        speakInputLine(inputline,storeInPlaylist);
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

            if (FileUtils.isNotEmpty(simpleInitText)) inputline.setText(simpleInitText);

            options[2] = inputline.getEditText();

            //set the buttons

            FileUtils.ActionButton btnplay = new FileUtils.ActionButton(activity, "play voice");

            btnplay.init();


            btnplay.handler = new FileUtils.Request();
            btnplay.handler.args = new FileUtils.ArgList<>();
            btnplay.handler.args.put(0, inputline);
            btnplay.handler.args.put(1,checkbox);
            btnplay.handler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(final FileUtils.ArgList<Object> args) {
                    try {
                        FileUtils.InputLine inputline = (FileUtils.InputLine) args.get(0);
                        CheckBox box=(CheckBox) args.get(1);
                        boolean storeInList= box!=null && box.isChecked();
                        speakInputLine(inputline,storeInList);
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
     * Opens the say-mode dialog. sayToPlaylist decides whether spoken text is also added to the
     * playlist and history. Confirming or toggling builds a fresh dialog through a recursive call.
     */
    void showSayDialog(boolean doShowKeyboard) {

        try {
            final FileUtils.ConfirmDialog btndialog = new FileUtils.ConfirmDialog(activity);
            btndialog.input = new FileUtils.InputLine(new EditText(activity), percentOf(host.screenHeight, 20));
            if (btndialog.input != null) {

                btndialog.input.setup();

                //handle clicking

                btndialog.input.handler = new FileUtils.Request();

                // The listener reads the dialog's input through the closure and leaves args
                // unused.
                btndialog.input.handler.listener = new FileUtils.TouchListener() {
                    @Override
                    public void onTouchEvent(final FileUtils.ArgList<Object> args) {
                        try {

                            String text=btndialog.input.getString();
                            activity.ttsEngine.speak(text);
                            // Clears the field after speaking, so the next entry starts empty.
                            btndialog.input.setText("");
                            // Empty text is spoken but never stored. The playlist is created on
                            // first use.
                            if(sayToPlaylist && FileUtils.isNotEmpty(text)) {
                                if (historyList == null)
                                    historyList = new FileUtils.StringList();
                                historyList.add(text);
                                historyStore.append(text,true);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
            }

            //the button handlers

            btndialog.onConfirm = new FileUtils.ActionCallback() {
                @Override
                public void onComplete(final FileUtils.ArgList<Object> args) {
                    try {
                        String text=(String)args.get(0);

                        activity.ttsEngine.speak(text);
                        if(sayToPlaylist && FileUtils.isNotEmpty(text)) {
                            if (historyList == null)
                                historyList = new FileUtils.StringList();
                            historyList.add(text);
                            historyStore.append(text, true);
                        }

                        // Reopens the dialog with the keyboard shown, so the user can keep saying
                        // lines.
                        showSayDialog(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            btndialog.onCancel = new FileUtils.ActionCallback() {
                @Override
                public void onComplete(final FileUtils.ArgList<Object> args) {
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
            btndialog.onToggle = new FileUtils.ActionCallback() {
                @Override
                public void onComplete(final FileUtils.ArgList<Object> args) {

                    try {
                        if(sayToPlaylist) {
                            sayToPlaylist=false;
                            host.showMessage("Not set to playlist");
                        }
                        else {
                            sayToPlaylist =true;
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
                btndialog.onShow = new FileUtils.Request();
                btndialog.onShow.args = new FileUtils.ArgList<>();
                btndialog.onShow.args.put(0, btndialog);

                btndialog.onShow.listener = new FileUtils.TouchListener() {
                    @Override
                    public void onTouchEvent(final FileUtils.ArgList<Object> args) {
                        try {
                            FileUtils.ConfirmDialog btndialog = (FileUtils.ConfirmDialog) args.get(0);


                            DelayedDispatcher dispatcher = new DelayedDispatcher();
                            dispatcher.pending = new FileUtils.ArgList<>();
                            dispatcher.pending.put(0, btndialog);
                            dispatcher.consumer = new FileUtils.ActionCallback() {
                                @Override
                                public void onComplete(final FileUtils.ArgList<Object> args) {
                                    try {

                                        FileUtils.ConfirmDialog btndialog = (FileUtils.ConfirmDialog) args.get(0);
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
            if(sayToPlaylist)
             btndialog.showDialog(false, "say mode", "What you say here is stored in the playlist", "say", "quit", "playlist ON");
            else btndialog.showDialog(false, "say mode", "What you say here is not stored in the playlist", "say", "quit", "playlist OFF");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases owned objects and nulls each field. A second call skips anything already released.
     */
    void releaseResources() {
        try {
            delayTime = null;
            if (transparentFrame != null) {
                // Recycles only if not already recycled, because the bitmap may have been recycled
                // elsewhere.
                if (!transparentFrame.isRecycled()) transparentFrame.recycle();
                transparentFrame = null;
            }
            if (boardBitmap != null) {
                if (!boardBitmap.isRecycled()) boardBitmap.recycle();
                boardBitmap = null;
            }

            if (activeDialog != null) {
                activeDialog.release();
                activeDialog = null;
            }
            if (secondaryDialog != null) {
                secondaryDialog.release();
                secondaryDialog = null;
            }

            if (readAlongBubble!= null) {
                readAlongBubble.release();
                readAlongBubble = null;
            }

            container = null;
            scrollView = null;
            infoView = null;
            if (colorPicker != null) {
                colorPicker.release();
                colorPicker = null;
            }

            if (wallpaperOrderPopup != null) {
                wallpaperOrderPopup.release();
                wallpaperOrderPopup = null;
            }


            if (musicListPopup != null) {
                musicListPopup.release();
                musicListPopup = null;
            }

            if (playlistPopup != null) {
                playlistPopup.release();
                playlistPopup = null;
            }

            if (assemTextList != null) {
                assemTextList.release();
                assemTextList = null;
            }

            if (textFilePopup != null) {
                textFilePopup.release();
                textFilePopup = null;
            }
            if (wavFilePopup != null) {
                wavFilePopup.release();
                wavFilePopup = null;
            }

            if (languagePopup != null) {
                languagePopup.release();
                languagePopup = null;
            }

            if (boardListPopup != null) {
                boardListPopup.release();
                boardListPopup = null;
            }


            if (assemBoard != null) {
                assemBoard.release();
                assemBoard = null;
            }

            if (historyList != null) {
                historyList.release();
                historyList = null;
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

                            ButtonLayer.IconButton button;
                            // The tick plays on every touch down, whether or not a button is hit.
                            audioController.playResourceOneShot(R.raw.tick, host.context, false);
                            if (buttonList != null) {
                                // Resets the cursor so each touch scans the button list from the
                                // start.
                                touchCursor.index=0;

                                while ((button = buttonList.next(touchCursor)) != null) {

                                    // The first button in list order that contains the point wins.
                                    // Overlapping buttons after it are not checked.
                                    if (button.contains(x, y)) {
                                        //we have a valid button
                                        if (button.request != null)
                                            button.request.invoke();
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

	public static class DelayedDispatcher {
		FileUtils.ArgList<Object> pending;
		FileUtils.ActionCallback consumer;
		public void release() {
			if(pending != null) {
				pending.clear();
				pending = null;
			}
			consumer = null;
		}
		public void run(long milliSeconds) {
			// With no consumer nothing is posted.
			if(consumer == null) return;
			try {
				// Posts to the main looper, so the consumer always runs on the UI thread, after
				// the given delay.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					public void run() {
						try {
							// Checked again when the delay expires, so calling release() before
							// then suppresses the callback.
							if(consumer == null) return;
							consumer.onComplete(pending);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, milliSeconds);
			} catch(RuntimeException r) {
				r.printStackTrace();
			}
		}
	}

	class RenderThread extends Thread {
		boolean paused = false;
		public RenderThread(SurfaceHolder surfaceHolder) {
			// Stores into the outer view's field, so the view and the thread always share one
			// holder.
			holder = surfaceHolder;
		}
		public void setPaused(boolean p) {
			try {
				if (p == paused) return;
				paused = p;
				synchronized (this) {
					notify();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void requestStop() {
			try {
				// Notifies too, so a thread paused in wait() wakes, sees the cleared flag and
				// leaves the loop.
				renderRunning = false;
				synchronized (this) {
					this.notify();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void run() {
			Canvas canvas = null;
			while(renderRunning) {
				try {
					if(holder != null) {
						canvas = holder.lockCanvas();
						synchronized(holder) {
							// Re-checked after acquiring the holder's monitor so a stop requested
							// while waiting skips the frame. The break still passes through
							// finally, so the locked canvas is posted.
							if(!renderRunning) break;
							if (!paused) {
								drawItems(canvas);
							}
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					// lockCanvas can return null when the surface is unavailable; only a canvas
					// that was actually locked is posted.
					if(canvas != null && holder != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
				// Waits on the thread's own monitor, the same one that setPaused and requestStop
				// notify, so either call wakes a paused loop.
				synchronized(this) {
					if (paused && renderRunning) {
						try {
							wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		public void drawItems(Canvas canvas) {
			if (canvas == null) return;
			if (drawables != null) {
				try {
					// The shared cursor is rewound every frame, so each frame walks the drawing
					// list from the start; cursor must be set before drawing begins.
					cursor.index = 0;
					while (true) {
						ButtonLayer.IconButton element = drawables.next(cursor);
						if (element == null) {
							break;
						}
						// Expired buttons are dropped from the list instead of drawn. Any
						// exception ends the current frame early, and drawing resumes on the next
						// frame.
						if (element.isExpired()) {
							drawables.remove(element);
						} else {
							if (element.animating) {
								// The offset is stepped before the animation frame, and both
								// before drawing, so the drawn frame reflects this tick's state.
								element.stepAnimationOffset();
								element.stepAnimation();
								element.draw(canvas);
							} else {
								element.drawIdle(canvas);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void startRendering() {
		try {
			renderRunning = true;
			if(renderThread == null) {
				if(holder == null) {
					holder = this.getHolder();
				}
				if(holder != null) {
					renderThread = new RenderThread(holder);
					// Starts at once only if the surface already exists; otherwise the thread is
					// created here and started later by surfaceCreated.
					if(holder.getSurface().isValid()) renderThread.start();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void stopRendering() {
		try {
			if (renderThread == null) return;
			// Clearing the flag (and waking a paused loop) lets the loop exit at its next check; join
			// then waits for it, and nulling allows startRendering to build a fresh thread.
			renderThread.requestStop();
			try {
				renderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			renderThread = null;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// After surfaceDestroyed ended the thread a fresh one is built; one already running is left.
		if (renderThread == null) startRendering();
		if (renderThread != null && renderThread.getState() == Thread.State.NEW) {
			renderThread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) { }

	/**
	 * Stops the render thread and blocks until it ends, retrying after interrupts, so the surface
	 * is not torn down while a frame may still be drawn on it; surfaceCreated builds a fresh one.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		try {
			if(renderThread == null) return;
			renderThread.requestStop();
			boolean retry = true;
			while (retry) {
				try {
					renderThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
			renderThread = null;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Integer math, multiply before divide: percentOf(250, 30) = 7500 / 100 = 75, while
	 * percentOf(5, 10) = 50 / 100 = 0 because the result truncates. baseValue * percent must fit
	 * in an int.
	 */
	public int percentOf(int baseValue, int percent) {
		return baseValue * percent/100;
	}

	public float percentOfFloat(float baseValue, float percent) {
		return baseValue * percent / 100.0f;
	}

	// rebuilds buttonList ordered by ascending secondary layer
	public void reorderSecondary() {
		try {
			// Starting at 0 means an empty list still makes one bucket pass and ends empty.
			int maxLayer = 0;
			FileUtils.Cursor2 cursor = new FileUtils.Cursor2();
			while(true) {
				ButtonLayer.IconButton element = buttonList.next(cursor);
				if(element == null) break;
				if(maxLayer < element.secondaryLayer) {
					maxLayer = element.secondaryLayer;
				}
			}
			FileUtils.ArgList<ButtonLayer.IconButton> cloneItems = buttonList.copy();
			// A null copy returns before clear(), leaving buttonList unchanged.
			if (cloneItems == null) return;
			buttonList.clear();
			int layer = 0;
			while(layer < maxLayer + 1) {
				cursor = new FileUtils.Cursor2();
				while(true) {
					ButtonLayer.IconButton element = cloneItems.next(cursor);
					if(element == null) break;
					if(element.secondaryLayer == layer) {
						buttonList.add(element);
					}
				}
				layer++;
			}
			cloneItems.clear();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	// rebuilds drawables ordered by ascending primary layer
	public void reorderPrimary() {
		try {
			// Copied before the clear below, so the copy is the only source for refilling
			// drawables.
			FileUtils.ArgList<ButtonLayer.IconButton> cloneItems = drawables.copy();
			// A null copy returns before any change, leaving drawables as it was.
			if (cloneItems == null) return;
			int maxLayer = 0;
			FileUtils.Cursor2 cursor = new FileUtils.Cursor2();
			while (true) {
				ButtonLayer.IconButton element = drawables.next(cursor);
				if (element == null) break;
				if (maxLayer < element.primaryLayer) {
					maxLayer = element.primaryLayer;
				}
			}
			drawables.clear();
			int layer = 0;
			while (layer < maxLayer + 1) {
				cursor = new FileUtils.Cursor2();
				while (true) {
					ButtonLayer.IconButton element = cloneItems.next(cursor);
					if (element == null) break;
					if (element.primaryLayer == layer) {
						drawables.add(element);
					}
				}
				layer++;
			}
			cloneItems.clear();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	String getVersionHistory() {
		// Entries are listed newest first; a new entry belongs at the start of the string.
		return "*Version 1.38\n-Fixed to move quickly when moving to an item farther from the assem text\n-Changed to activate the automatic bookmark function when saving assem text\n" +

				"\n*Ver1.37\n-Performance improvement: Speed up when reading large TXT file" +
				"\n-Added function: Added automatic bookmark function for saved assem text\nAfter saving the assem text, the text read from the storage will be automatically bookmarked." +
				"\nWhen automatic bookmarking is enabled, the line number of the last played item is saved when playback is stopped in the middle of the text after playback." +
				"\nWhen the line number is saved, a button is automatically created to navigate to the saved line number in the list menu."+

				"\n"+
				"\n*Ver1.36\n-Added a function button to open the storage location after saving all items of the assem text as a WAV files"+
				"\n"+
				"\n*Ver1.35\n-Apply the changed Android storage policy"+
				"\n(The previously saved TXL and WAV files are no longer displayed in the app. If you enter the menu of the file list, previously saved files can be loaded into the app. Newly saved files in the future can be viewed within the app.)"+
				"\n-Say mode included in Text→Voice output function"+
				"\n(Text→Voice output function is changed so that the continuously inputted text can be played back by voice like the before say mode)"+
				"\n"+
				"\n*Ver1.33\n-Fixed a problem where the options set in the slide mode were initialized when the text assem board was closed"+
				"\n→The option is not initialized even when the board is closed, and the initialization menu can be selected when the play button is pressed." +
				"\n"+
				"\n*Ver1.32\n-Corrected a problem in which pronunciation was corrected by overlapping words that have already been corrected"+
				"\n"+
				"\n*Ver1.31\n-Fixed a problem where subtitles were not visible under special conditions after changing the subtitle board"+
				"\n"+
				"\n*Ver1.30\n-Slide mode changes:"+
				"\n1. Reconfigure Menu"+
				"\n2. Change the default subtitle board"+
				"\n3. Applying external font to subtitle"+
				"\n(If you have a TTF or OTF font file, it can be applied to subtitles)"+
				"\n"+
				"\n*Ver1.29\n-Fixed a problem that data was not saved in Android Q (version 10)"+
				"\n"+
				"\n*Ver1.28\n-Bug Fix: Fixed a problem where the app was abnormally terminated when selecting the slide menu in version 1.27"+
				"\n"+
				"\n*Ver1.27.01\nThe menu text in the message box entering the pronunciation correction function was incorrectly marked as \"cancel\" and changed to \"correct pronunciation\"."+
				"\nHow to enter the pronunciation correction function:" +
				"\nFirst screen → Text Assem → Add text item to the list by \"add text\" or any other possible way → select any text item in list → select \"SPEAKING\" menu → select \"CORRECT PRONUNCIATION\" menu"+
				"\n"+
				"\n*Ver1.27" +
				"\n-Changed the voice change button to a button that can move to the mobile phone's own accessibility menu" +
				"\nVoice change can only be done through the TTS setting of the mobile phone's own accessibility menu, and the options that can be set may differ or may not be supported depending on the phone model."+
				"\n"+
				"\n*Ver1.26"+
				"\n-Slide mode subtitle text placement algorithm modification"+
				"\n-When saving subtitle files in slide wide mode, the width of the subtitle board is changed to be larger"+
				"\n-Eliminate delay when the voice is played for the first time after running the app" +
				"\n(The voice of \"test speak\" is automatically output when the app is launched)"+
				"\n"+
				"\n*Ver1.25\n-Added option to allow users to enter the desired resolution when saving the screen in slide mode widescreen"+
				"\n"+
				"\n*Ver1.24\n-Added the function to select the default gallery for the phone when selecting the slide mode wallpaper or subtitle board"+
				"\n"+
				"\n*Ver1.23\n-Added the function to save the background image transparently when saving the screen image file in slide mode"+
				"\n@ How to use" +
				"\nAdded a check box to select whether to process transparent in the message box to select the screen type when entering the file name before playback."+
				"\nIf the external wallpaper has already been set, transparent processing is not possible and the checkbox option does not appear."+
				"\n"+
				"\n*Ver1.22\n-Sound correction function added" +
				"\nThis is a function to select a specific word to make the subtitles displayed on the slide mode different from the voice played."+
				"\n@ How to use"+
				"\nFrom the list of assem texts, select the item that contains the word whose pronunciation you need to correct."+
				"\nSelect the Speaking menu and choose the correct pronunciation menu."+
				"\nPress and hold the word to be corrected to highlight it, then press the rabbit button."+
				"\nEntering the string that should actually be played completes the correction."+
				"\n"+
				"\n*Ver1.21\n-Bug fix: Fixed an issue where the app crashed when the assem text menu board was closed when the entire assem text was finished playing" +
				"\n"+
				"\n*Ver1.20\n-Added slide mode related functions" +
				"\n1.Added the ability to change the display order of the wallpapers set in slide mode"+
				"\n2.Add voice number designation to the wallpaper" +
				"\nWhen a voice number is assigned to the wallpaper, the specified wallpaper is displayed when the voice is played" +
				"\n# How to use the added function" +
				"\nAfter setting the wallpaper, if you enter the wallpaper menu again, the menu for the added function will appear."+
				"\n"+
				"\n-Added saving function for wide screen when saving slide screen" +
				"\n" +
				"\n*Ver1.19\n-Sort folders and files in alphabetical order in File Explorer"+
				"\n-Fixed the problem that the last line sentence goes out of the board when English is displayed on the main subtitle board in slide mode" +
				"\n"+
				"\n*Ver1.18\n-Bug fix: Fixed an issue where an incorrect file was selected under special conditions when selecting a subtitle board file in File Explorer" +
				"\n-Added slide mode background music setting function"+
				"\n"+
				"\n*Ver1.17\n-Added [Add Text] function in the text assem menu"+
				"\n-Added function to use external image files as subtitle board in slide mode"+
				"\n-Added the ability to use external image files as wallpaper in slide mode"+
				"\n"+
				"\n*Ver1.16\n-Fixed an issue where the previously stored pitch and voice speed values were incorrectly set when starting the application."+
				"\n-Add a menu to set the value directly to the right of the voice setting control bar (note picture button)" +
				"\n"+
				"\n*Ver1.15\n-Bug fix: Fixed an issue where the voice setting value was not saved when changing the voice gender"+
				"\n-Added function: Added slide mode when playing the entire list in assem text (test version)"+
				"\nSlide mode: The audio output when playing the list is displayed as a subtitle on a separate screen."+
				"\nIf you specify a file name before entering the slide mode, each screen of the slide can be saved as an image file (.png)."+
				"\nIf no file name is specified, playback is performed without saving."+
				"\n"+
				"\n*Ver1.14\n-At the end of the application, the last set pitch and voice speed are saved, and the settings are restored at the next execution."+
				"\n-When playing a assem text list, it automatically scrolls to the item being played."+
				"\n-Fixed an issue where the message box button was not visible because the number of characters was too large when a assem text item was selected" +
				"\n(If the number of characters is large, the message box has been changed so that all of them are omitted instead of all)"+
				"\n"+
				"\n*Ver1.13\n-Added the ability to save all items in the assem text as wav files"+
				"\n# How to use" +
				"\nSelect the first fixed item in the list of assem text, Then select the [all to wav] menu."+
				"\n"+
				"\n*Ver1.12\n-assem text list merge function added"+
				"\nCombine multiple assem text lists into one item"+
				"\n# How to use" +
				"\nIn the list of assem text, select the first fixed item."+
				"\nThen select the merge menu"+
				"\n"+
				"\n*Ver1.11\n-Bug fix: Fixed an issue where the folder picture disappeared under special circumstances when looking for text file in File Explorer"+
				"\n"+
				"\n*Ver1.10\n-In say mode, pressing the input key (or enter key) on the keyboard changes the audio output"+
				"\n-A menu has been added so that you can save what you are saying in the play list in the say mode"+
				"\n"+
				"\n*Ver1.09\n-Say mode added"+
				"\nSay mode: continuous speaking"+
				"\nVoices output from the say mode are not saved in the playlist"+
				"\nHow to execute: Select [Say Mode] from the [Text → Voice] menu"+
				"\n"+
				"\n*Ver1.08\n" +
				"\n-Change wallpaper" +
				"\nYou can revert back to your existing wallpaper in the Update note menu."+
				"\n"+
				"\n-Added the ability to close the assem text list"+
				"\nIf you select the first fixed item of the assem text, a menu that can be closed appears."+
				"\n"+
				"\n-assem text word replacement function added"+
				"\nWhen you need to replace one word with another in assen text list" +
				"\nEnter any item in the assem text, select the Speak menu, and select the Replace Word menu"+
				"\n" +
				"\n-Added a newline delete function when opening text files and applying them to assem text list"+
				"\nAdded menu to select delete newline before applying text file to assem text list"+
				"\nDelete new line function: Delete all new lines in the text file and apply them to the assem text"+
				"\nWhen applied as a line break, all the contents of the text file, not applied line by line, are applied to one item of the assem text."+
				"\n" +
				"\n*Ver1.07\n-Changed text assem to not load blank lines with no content when loading text files";
	}

	String getLicenseText() {
		return
				"* license" +
				"\n* use library nativetemplates" +
				"\n\nCopyright 2019 Google LLC\n" +
				"\n" +
				"Licensed under the Apache License, Version 2.0 (the \"License\");\n" +
				"you may not use this file except in compliance with the License.\n" +
				"You may obtain a copy of the License at\n" +
				"\n" +
				"      http://www.apache.org/licenses/LICENSE-2.0\n" +
				"\n" +
				"Unless required by applicable law or agreed to in writing, software\n" +
				"distributed under the License is distributed on an \"AS IS\" BASIS,\n" +
				"WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.\n" +
				"See the License for the specific language governing permissions and\n" +
				"limitations under the License.";
	}
}
