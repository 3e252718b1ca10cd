/*
 * Hosts the main screen of a text-to-speech app: it builds a settings view plus pitch and speed
 * sliders, checks for TTS voice data, and sets up either ads or a debug mode depending on a marker
 * file. Setup runs from onCreate into setupViews. File pickers, the TTS data check, a document
 * saver and a gallery picker all report back through onActivityResult, which routes each result by
 * request code, mostly to the settings view. Pitch and speed live in two float fields: the sliders
 * update them, onActivityResult restores them from pitch.dat and speed.dat, and finishApp writes
 * them back before exiting. A broadcast receiver, registered only between onResume and onPause,
 * tells the view when the TTS queue has drained.
 */
package com.jalbevex.texttospeecheng;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Registers itself as the context of the AppHelper singleton in onCreate. The fields below are per
 * instance and are read by the anonymous listeners defined in setupViews and onActivityResult.
 */
public class TextStore extends Activity {


    /**
     * Process-wide singleton from AppHelper.getInstance(). It holds the external directory path,
     * screen size, debug flag and document saver read throughout this class.
     */
    AppHelper appState;

    /**
     * Fetched lazily by the keyboard methods on first use and reused afterwards. It stays null
     * until one of them runs.
     */
    InputMethodManager inputMethod;
    /**
     * The rlayout container from activity_main. The settings view, labels and sliders created in
     * setupViews are attached to it.
     */
    RelativeLayout rootLayout;


    /**
     * Its touch listener reports a whole percent, which percentToFactor turns into pitchValue.
     * setProgress also moves it when a saved pitch is restored.
     */
    public FileUtils.Balloon pitchSlider;
    /**
     * Its bounds fix where pitchSlider is placed, and its text shows the current pitch factor.
     */
    public FileUtils.LabelPanel pitchPanel;

    /**
     * Speed counterpart of pitchSlider, feeding speedValue and ttsEngine.setSpeechRate.
     */
    public FileUtils.Balloon speedSlider;
    /**
     * Placed below pitchSlider's bottom edge; it anchors speedSlider the same way pitchPanel
     * anchors pitchSlider.
     */
    public FileUtils.LabelPanel speedPanel;

    // The engine's normal pitch and rate, saved on quit until a slider, the dialog or the saved
    // files set them.
    float pitchValue = 1.0f;
    float speedValue = 1.0f;

    /**
     * Alias of this activity, used inside anonymous listeners and dialogs where a bare this would
     * mean the inner object.
     */
    TextStore self;
    /**
     * Created in setupViews. Its ttsCheckRequestCode is the first code tested in onActivityResult,
     * and finishApp shuts it down and nulls it.
     */
    TtsHelper ttsEngine;
    /**
     * Receives nearly every picker result. Its slidePanel and readAlongBubble fields decide what
     * the back button does.
     */
    TtsSettingsView mainView;



    /**
     * Set when the ad exit dialog is shown, so repeated back presses do not open it again. Only
     * the Cancel callbacks of the two quit dialogs set it back to false.
     */
    public boolean quitPending;
    /**
     * Starts true. While it stays true, requestQuit goes through the ad exit dialog, the device
     * model check in setupViews is skipped, and both ad helpers are built with false as their
     * flag.
     */
    public boolean firstRunPending = true;

    /**
     * Used when useAlternateUi is false. It is created in setupViews unless debug mode is on, or
     * lazily in requestQuit.
     */
    public AdManager adManager;
    /**
     * Used only when useAlternateUi is true; onDestroy calls destroyAds on it.
     */
    public AdController adController;

    /**
     * Copied into appState.usePlayStore at the start of setupViews.
     */
    public boolean usePlayStore = true;
    /**
     * Chooses AdController over AdManager in setupViews, and makes the back button go straight to
     * showQuitDialog.
     */
    public boolean useAlternateUi = false;

    /**
     * onActivityResult checks ttsEngine.ttsCheckRequestCode, then the DocumentSaver code, before these
     * five, so none of them may equal either. The gallery picker's REQUEST_PICK is
     * checked only after all five, so it must differ from them too.
     */
    int REQUEST_TEXT_FILE=28345;
    int REQUEST_ANY_FILE_MULTI=28346;
    int REQUEST_ANY_FILE=28347;
    int REQUEST_AUDIO_FILE=28348;
    int REQUEST_AUDIO_SINGLE=28349;

    /**
     * Everything, including super.onCreate, sits in one try block. A failure anywhere leaves the
     * activity running with whatever had been built by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            this.appState = AppHelper.getInstance();
            // The singleton's context is pointed at this activity before the directory path is
            // computed and before setupViews reads appState.
            this.appState.context = this;
            this.self = this;
            this.appState.updateExternalDirPath();

            // documentSaver is set only on API 29 and up. Below that it stays null and the saver branch
            // in onActivityResult is skipped. Below 23 neither useDocumentSaver nor sandboxEnabled is
            // set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                this.appState.useDocumentSaver=true;
                this.appState.documentSaver = new DocumentSaver(this);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.appState.sandboxEnabled=true;
            }

            // setupViews is called here and again from onRequestPermissionsResult for request code
            // 1.
            this.setupViews();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the whole screen in this order: content view, settings view, TTS check, the two
     * labelled sliders, then either debug mode or ads, and finally the render thread. Calling it
     * again replaces the content view and creates a new view, engine and listeners rather than
     * reusing the old ones.
     */
    private void setupViews() {
        try {

            setContentView(R.layout.activity_main);

            this.rootLayout =(RelativeLayout) findViewById(R.id.rlayout);

            this.appState.usePlayStore = this.usePlayStore;

            // firstRunPending starts out true, so the device check below runs only after it has
            // been cleared. deviceModel holds the model string, with "NullDevice" when
            // no model is reported.
            if (!this.firstRunPending) {
                // these Samsung models turn the fast path off
                appState.deviceModel = FileUtils.getDeviceModel();
                if (this.appState.deviceModel != null) {
                    if (this.appState.deviceModel.equals("Samsung SM-G935S")|| this.appState.deviceModel.equals("Samsung SM-N950N")||this.appState.deviceModel.equals("Samsung SM-G950N")) {
                        FileUtils.fastPathEnabled=false;
                    }
                }
                else {
                    this.appState.deviceModel="NullDevice";
                }
            }

            // The settings view is added to rootLayout before the sliders. RelativeLayout draws
            // later children on top, so the labels and sliders created afterwards are stacked
            // above it.
            this.mainView = new TtsSettingsView(this,this);
            this.rootLayout.addView(mainView);

            try {
                // The helper is created before the check so that ttsEngine.ttsCheckRequestCode
                // exists. The platform's answer to ACTION_CHECK_TTS_DATA comes back in
                // onActivityResult, where initTts runs only if voice data is present.
                this.ttsEngine = new TtsHelper(this);
                Intent ttsChecker = new Intent();
                ttsChecker.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                startActivityForResult(ttsChecker, ttsEngine.ttsCheckRequestCode);
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            // slider
            this.pitchPanel = new FileUtils.LabelPanel(this,rootLayout);
            // Positions and sizes are scaled from appState.screenWidth and screenHeight through
            // percentOf, so the layout follows the screen size rather than using fixed pixels.
            pitchPanel.setPosition(appState.percentOf(appState.screenWidth,5),appState.percentOf(appState.screenHeight,15));
            pitchPanel.setTextSize(appState.percentOf(appState.screenHeight,1.3f));
            pitchPanel.setLabel("Pitch",Color.BLACK);
            pitchSlider = new FileUtils.Balloon(this,rootLayout,appState.percentOf(appState.screenWidth,55),appState.percentOf(appState.screenHeight,5),400);
            FileUtils.Bounds pitchBounds = pitchPanel.getBounds();
            // The slider is placed from the label's own bounds, offset down by 2 percent of screen
            // height. Moving the label therefore moves the slider with it.
            pitchSlider.setPosition(pitchBounds.x,pitchBounds.y + appState.percentOf(appState.screenHeight,2));
            pitchSlider.handler = new FileUtils.Request();
            // The first event argument is unboxed as an int percent. For example, 120 gives 1.2f,
            // which is applied to the engine at once and shown as "Pitch : 1.2". An argument that
            // is not an Integer throws inside the try and leaves pitch unchanged.
            pitchSlider.handler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> list) {
                    try {
                        int currPct = (int)(list.get(0));
                        pitchValue = percentToFactor(currPct) ;
                        ttsEngine.setPitch(pitchValue);
                        if (pitchPanel != null) pitchPanel.setText("Pitch : "+pitchValue);
                }
                catch(Exception e) {
                e.printStackTrace();
            }}};

            this.speedPanel = new FileUtils.LabelPanel(this, rootLayout);
            // This position is taken from pitchSlider.getBottom(), so the pitch slider must
            // already exist; the gap below it is 5 percent of screen height.
            speedPanel.setPosition(appState.percentOf(appState.screenWidth,5),pitchSlider.getBottom() + appState.percentOf(appState.screenHeight,5));
            speedPanel.setTextSize(appState.percentOf(appState.screenHeight,1.3f));
            speedPanel.setLabel("Speed",Color.BLACK);
            speedSlider = new FileUtils.Balloon(this,rootLayout,appState.percentOf(appState.screenWidth,55),appState.percentOf(appState.screenHeight,5),400);
            FileUtils.Bounds speedBounds = speedPanel.getBounds();
            speedSlider.setPosition(speedBounds.x,speedBounds.y + appState.percentOf(appState.screenHeight,2));
            speedSlider.handler = new FileUtils.Request();
            // Same flow as the pitch listener, but the factor goes to setSpeechRate. For example,
            // 75 gives 0.75f, which the engine treats as three quarters of its normal rate.
            speedSlider.handler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> list) {
                    try {
                        int currPct = (int)(list.get(0));
                        speedValue = percentToFactor(currPct);
                        ttsEngine.setSpeechRate(speedValue);
                        if (speedPanel != null) speedPanel.setText("Speed) : x"+ speedValue);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }}};



            // A marker file in the external directory turns on debug mode, shows a start message
            // and skips all ad setup. Without the file, useAlternateUi picks which ad helper is
            // built.
            if (FileUtils.fileExists(this.appState.externalDirPath+"pofpzeli.dat")) {
                this.appState.debugEnabled=true;
                this.appState.showMessage("start");
            }
                else {
                    if (useAlternateUi) {
                        // Both ad helpers receive !firstRunPending, so they get false while the
                        // first-run flag is still set.
                        this.adController = new AdController(!this.firstRunPending, this);
                        this.adController.resumeAds();
                        this.adController.loadFallbackBanner();
                        this.adController.setupInterstitial();
                        this.adController.loadInterstitial();
                    }
                    else {
                        this.adManager = new AdManager(this, rootLayout, !this.firstRunPending);
                        this.adManager.loadBanner(0.0f);
                        this.adManager.loadInterstitial();
                    }
                }
            // The render thread is created last, after the sliders and ads exist. onResume and
            // onPause then start and stop rendering.
            if (mainView!=null) {
                mainView.createRenderThread();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the soft keyboard for the window rather than for a given editor. The manager is
     * cached in inputMethod, and if the service is null nothing happens.
     */
    void toggleKeyboard() {
        try {
            if (this.inputMethod == null) {
                this.inputMethod = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            if (this.inputMethod != null) {
                this.inputMethod.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focus moves to the editor first because showSoftInput acts on the view being edited. A null
     * editor returns before the manager is fetched.
     */
    void showKeyboard(EditText editor) {
        if (editor == null) return;
        try {
            if (this.inputMethod == null) {
                this.inputMethod = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            }

            editor.requestFocus();
            if (this.inputMethod != null) {
                this.inputMethod.showSoftInput(editor, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard through the editor's window token, so the editor must be attached to a
     * window to have any effect. A null editor returns at once.
     */
    void hideKeyboard(EditText editor) {
        if (editor == null) return;
        try {
            if (this.inputMethod == null) {
                this.inputMethod = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            if (this.inputMethod != null) {
                this.inputMethod.hideSoftInputFromWindow(editor.getWindowToken(), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The five pickers differ only in MIME filter and request code. This one accepts any type and
     * answers on REQUEST_ANY_FILE, which onActivityResult passes to onFontFileSelected.
     */
    void pickAnyFile(boolean multiple) {
        try {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction( Intent.ACTION_GET_CONTENT);
            // With EXTRA_ALLOW_MULTIPLE the chooser may return a ClipData of several items instead
            // of a single data URI. Both shapes are handled when the result is read.
            if (multiple) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent,this.REQUEST_ANY_FILE);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Limited to text/plain. The result arrives on REQUEST_TEXT_FILE, is read as raw streams by
     * getSelectedStreams, and goes to onTextFileSelected.
     */
    void pickTextFile(boolean multiple) {
        try {
            Intent intent = new Intent();
            intent.setType("text/plain");
            intent.setAction( Intent.ACTION_GET_CONTENT);
            if (multiple) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent,this.REQUEST_TEXT_FILE);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same any-type filter as pickAnyFile, but it answers on REQUEST_ANY_FILE_MULTI, whose results
     * go to importTxlFiles. Multiple selection still depends on the argument, not on the method
     * name.
     */
    void pickAnyFileMulti(boolean multiple) {
        try {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction( Intent.ACTION_GET_CONTENT);
            if (multiple) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent,this.REQUEST_ANY_FILE_MULTI);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Audio filter answered on REQUEST_AUDIO_SINGLE, whose results go to onWavFilesSelected.
     * Passing true still allows several files.
     */
    void pickAudioFile(boolean multiple) {
        try {
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction( Intent.ACTION_GET_CONTENT);
            if (multiple) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent,this.REQUEST_AUDIO_SINGLE);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Audio filter answered on REQUEST_AUDIO_FILE, whose results go to importAudioFiles.
     */
    void pickAudioFileMulti(boolean multiple) {
        try {
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction( Intent.ACTION_GET_CONTENT);
            if (multiple) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent,this.REQUEST_AUDIO_FILE);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Turns a picker result into AudioItem entries, each with an open input stream, the URI path
     * and a MIME type guessed from that path. A result without ClipData is read as one file from
     * getData, and a ClipData with items yields one entry per item, in order. A null intent, an
     * empty ClipData or any exception returns null, so callers get either a fully filled array or
     * null.
     */
    FileUtils.AudioItem[] getSelectedFiles(Intent data) {
        try {
            if (data == null) {
                this.appState.showMessage("canceled: data is null");
                return null;
            }

            ContentResolver resolver = this.getContentResolver();
            ClipData clipData = data.getClipData();
            if (clipData == null) {
                Uri resource = data.getData();
                Cursor cursor = resolver.query(resource, null, null, null, null);
                cursor.moveToFirst();
                FileUtils.AudioItem[] received = new FileUtils.AudioItem[1];
                received[0] = new FileUtils.AudioItem();
                // The stream is returned open; nothing in this class closes it.
                received[0].stream = resolver.openInputStream(resource);
                // This is the URI's path part, not a file system path, so getMimeType sees
                // whatever segments the provider chose, which may have no file extension.
                received[0].path = resource.getPath();
                received[0].mimeType = FileUtils.getMimeType(received[0].path);
                return received;
            } else {
                // For a ClipData of three picked files, count is 3 and the array holds them in
                // ClipData order.
                int count = clipData.getItemCount();
                if (count > 0) {
                    FileUtils.AudioItem[] received = new FileUtils.AudioItem[count];
                    for (int i = 0; i < count; i++) {
                        Uri resource = clipData.getItemAt(i).getUri();
                        Cursor cursor = resolver.query(resource, null, null, null, null);
                        cursor.moveToFirst();
                        received[i] = new FileUtils.AudioItem();
                        received[i].stream = resolver.openInputStream(resource);
                        received[i].path = resource.getPath();
                        received[i].mimeType = FileUtils.getMimeType(received[i].path);
                    }
                    return received;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same selection handling as getSelectedFiles, but it returns only the opened input streams,
     * with no path or MIME type. It serves the text-file picker.
     */
    InputStream[] getSelectedStreams(Intent data) {
        try {
            if (data == null) {
                this.appState.showMessage("canceled: data is null");
                return null;
            }

            ContentResolver resolver = this.getContentResolver();
            ClipData clipData = data.getClipData();
            if (clipData == null) {
                Uri resource = data.getData();
                Cursor cursor = resolver.query(resource, null, null, null, null);
                cursor.moveToFirst();
                InputStream[] received = new InputStream[1];
                received[0] = resolver.openInputStream(resource);
                return received;
            } else {
                int count = clipData.getItemCount();
                if (count > 0) {
                    InputStream[] received = new InputStream[count];
                    for (int i = 0; i < count; i++) {
                        Uri resource = clipData.getItemAt(i).getUri();
                        Cursor cursor = resolver.query(resource, null, null, null, null);
                        cursor.moveToFirst();
                        received[i] = resolver.openInputStream(resource);
                    }
                    return received;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The TTS data check is tested first, and every other code goes through one else chain, so the
     * first match wins: the document saver, then the five picker codes, then the gallery picker. A
     * result whose code matches none of these is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == ttsEngine.ttsCheckRequestCode) {
                // CHECK_VOICE_DATA_PASS means the engine has the data it needs. Only then is
                // initTts called, with a completion callback that loads the saved locale into the
                // view and speaks a test phrase.
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    ttsEngine.listener=new FileUtils.ActionCallback() {
                        @Override public void onComplete(FileUtils.ArgList<Object> list) {
                            if (mainView!=null) {
                                mainView.loadSavedLocale();
                            }
                            self.ttsEngine.speak("test speak");
                        }
                    };
                    ttsEngine.initTts();
                    // Saved pitch and speed are restored right after initTts is started, without
                    // waiting for the completion callback.
                    AppHelper app = AppHelper.getInstance();
                if (FileUtils.fileExists(app.externalDirPath + "pitch.dat")) {
                    byte[] buffer = FileUtils.readBytes(app.externalDirPath + "pitch.dat", 0, 0);
                    if (buffer != null) {
                        String snapshot = FileUtils.bytesToString(buffer);
                        if (FileUtils.isNotEmpty(snapshot)) {
                            // The text is normalized before parsing. Values outside 0 to 4
                            // inclusive, such as 4.5, are ignored, and the field keeps its
                            // default.
                            float saved = FileUtils.parseFloat(FileUtils.normalizeNumber(snapshot));
                            if (saved >= 0f && saved <= 4.0f) {
                                pitchValue = saved;
                                // The slider level is the factor times 100, computed through
                                // BigDecimal rounded to seven significant digits. For example,
                                // 0.29f is stored as slightly less than 0.29, so truncating its
                                // exact product would give 28. Rounding first gives 0.2900000, and
                                // times 100 that is 29.
                                int level = new BigDecimal(saved, MathContext.DECIMAL32).multiply(new BigDecimal(100)).intValue();
                                pitchSlider.setProgress(level);
                            }
                          }
                    }
                }
                if (FileUtils.fileExists(app.externalDirPath + "speed.dat")) {
                    byte[] buffer = FileUtils.readBytes(app.externalDirPath + "speed.dat", 0, 0);
                    if (buffer != null) {
                        String snapshot = FileUtils.bytesToString(buffer);
                        if (FileUtils.isNotEmpty(snapshot)) {
                            float saved = FileUtils.parseFloat(FileUtils.normalizeNumber(snapshot));
                            if (saved >= 0f && saved <= 4.0f) {
                                speedValue = saved;
                                // Same conversion as for pitch: a saved 1.5 becomes level 150.
                                int level = new BigDecimal(saved, MathContext.DECIMAL32).multiply(new BigDecimal(100)).intValue();
                                speedSlider.setProgress(level);
                            }
                        }
                    }
                }
                }
                else {
                    // Missing data, install it
                    boolean success = true;
                    // success turns false only when no activity handles ACTION_INSTALL_TTS_DATA.
                    // Any other failure is printed but still counts as an attempt, and the dialog
                    // appears in every case.
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    try {
                        this.startActivity(installIntent);
                    }
                    catch(ActivityNotFoundException n) {
                        success = false;
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    String message = "No TTS on device";
                    if (success) {
                        message+= "\n\nAttempt to install TTS";
                    }
                    new DialogBuilder(self).showDialog(true,0, " " , message,"confirm");
                }
            }
            else {
                DocumentSaver saver = appState.documentSaver;
                // Only reachable on API 29 and up, where documentSaver is set in onCreate.
                if (saver != null && saver.requestCode == requestCode) {
                    // The saver is handed the returned intent only on RESULT_OK with non-null
                    // data; a cancelled save does nothing.
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            saver.copyToUri(data);
                        }
                    }
                }
                else
                if (requestCode == this.REQUEST_TEXT_FILE) {
                    if (resultCode == Activity.RESULT_OK) {
                        // If getSelectedStreams yields null, for example after a failed read,
                        // mainView still receives that null.
                        InputStream[] streams = getSelectedStreams(data);
                        if (this.mainView!=null) {
                            mainView.onTextFileSelected(streams);
                        }
                    }
                }
                else
                if (requestCode == this.REQUEST_ANY_FILE_MULTI) {
                    if (resultCode == Activity.RESULT_OK) {
                        FileUtils.AudioItem[] streams = getSelectedFiles(data);
                        if (this.mainView!=null) {
                            mainView.importTxlFiles(streams);
                        }
                    }
                }
                else
                if (requestCode == this.REQUEST_ANY_FILE) {
                    if (resultCode == Activity.RESULT_OK) {
                        FileUtils.AudioItem[] streams = getSelectedFiles(data);
                        if (this.mainView!=null) {
                            mainView.onFontFileSelected(streams);
                        }
                    }
                }
                else
                if (requestCode == this.REQUEST_AUDIO_FILE) {
                    if (resultCode == Activity.RESULT_OK) {
                        FileUtils.AudioItem[] streams = getSelectedFiles(data);
                        if (this.mainView!=null) {
                            mainView.importAudioFiles(streams);
                        }
                    }
                }
                else
                if (requestCode == this.REQUEST_AUDIO_SINGLE) {
                    if (resultCode == Activity.RESULT_OK) {
                        FileUtils.AudioItem[] streams = getSelectedFiles(data);
                        if (this.mainView!=null) {
                            mainView.onWavFilesSelected(streams);
                        }
                    }
                }
                else
                if (this.mainView!=null) {
                    // The gallery picker is checked last, and its maxCount selects the handler:
                    // 1111 goes to setWallpapers, 2222 to handlePickerResult, and any other value
                    // drops the result. parseResult receives the intent whatever the result code.
                    if (mainView.galleryPicker!=null) {
                        if (requestCode == mainView.galleryPicker.REQUEST_PICK) {
                            FileUtils.ArgList<Object[]> args = mainView.galleryPicker.parseResult(data);
                            if (mainView.galleryPicker.maxCount == 1111) {
                                mainView.setWallpapers(args);
                            } else if (mainView.galleryPicker.maxCount == 2222) {
                                mainView.handlePickerResult(args);
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Scans the results up to the first denial. If that permission was denied and the system no
     * longer offers a rationale, as after "do not ask again", request code 3 shows a dialog that
     * leads to this app's settings page; the scan stops there either way. If any results arrived,
     * request code 1 then rebuilds the screen through setupViews, whether or not anything was
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            if (requestCode == 3) {
                                DialogBuilder dialog = new DialogBuilder(this.self);
                                dialog.positiveCallback = new EventDispatcher();
                                dialog.positiveCallback.noArgListener = new EventDispatcher.NoArgListener() {
                                    @Override
                                    public void onEvent() {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                                .setData(Uri.parse("package:" + self.getPackageName()));
                                        self.startActivity(intent);
                                    }
                                };
                                dialog.showDialog(true, 0, " ",
                                        "You need the \"storage\" permission to use this feature.\n" +
                                                "In the app settings screen that follows, go to \"Permissions\" and allow \"storage\" permission.","next","cancel");
                            }
                        }
                        break;
                    }
                }
                if (requestCode == 1) {
                    this.setupViews();
                }
            }
        }

    }

    /**
     * Does nothing below API 23 or when the permission is already held. If the system says a
     * rationale should be shown, an explanatory dialog comes first, and its positive button
     * requests the filtered permission with code 2. Otherwise the request goes out directly with
     * code 3, the only code whose permanent denial leads to the settings dialog.
     */
    public void requestPermissionIfNeeded(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (FileUtils.hasPermission(permission)) return;
            final String[] permissions=new String[] {permission};
            if(shouldShowRequestPermissionRationale(permission)){
                DialogBuilder dialog = new DialogBuilder(this.self);
                dialog.positiveCallback = new EventDispatcher();
                // The permission array travels in the callback payload and is read back as element
                // 0, cast to String[].
                dialog.positiveCallback.payload = new FileUtils.ArgList<Object>();
                dialog.positiveCallback.payload.add(permissions);
                dialog.positiveCallback.resultListener = new EventDispatcher.ResultListener() {
                    @Override
                    public void onEvent(FileUtils.ArgList<Object> args) {
                        String[] permissions = (String[])args.get(0);
                        permissions = FileUtils.filterPermissions(permissions);
                        requestPermissions(permissions,2);
                    }
                };
                dialog.showDialog(true, 0, " ", "You need the permission to use this feature.\n" +
                        "In the message window that follows, select Allow.\n" +
                        "Caution: if you check the \"Do not ask again\" checkbox, the app will display the \"access permission notice\" every time app runs.","next","cancel");
            }
            else requestPermissions(permissions, 3);
        }
    }


    /**
     * Any exception from startActivity, such as when no app can view the URI, propagates to the
     * caller.
     */
    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Like openUrl, this does not catch a missing handler.
     */
    public void openAccessibilitySettings() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivity(intent);
    }



    /**
     * The single menu entry has item id 1, the id that onOptionsItemSelected checks.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // GroupID, ItemID, Order, Title
        menu.add(Menu.NONE, 1, Menu.NONE, "Quit");
        return true;
    }

    /**
     * Id 1 ends the process at once through System.exit, without savePitchAndSpeed or the cleanup
     * in finishApp. true is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) System.exit(0);
        return true;
    }


    /**
     * Sets up the same Quit and Cancel callbacks as showQuitDialog, but uses the four-argument
     * showDialog overload with the title "Ask Quit".
     */
    void showExitPrompt() {
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.positiveCallback=new EventDispatcher();
        dialog.positiveCallback.noArgListener=new EventDispatcher.NoArgListener() {
            //추상메서드 구현
            @Override public void onEvent() {
                finishApp();
            }
        };
        dialog.negativeCallback=new EventDispatcher();
        dialog.negativeCallback.noArgListener=new EventDispatcher.NoArgListener() {
            //추상메서드 구현
            @Override public void onEvent() {
                quitPending = false;
            }
        };
        dialog.showDialog("Ask Quit" ,"Are you sure you want to quit the app?","Quit" ,"Cancel");
    }


    /**
     * Writes the current factors as decimal text, so 1.5f becomes "1.5", the form onActivityResult
     * parses back. Each old file is deleted before its write. An exception stops the remaining
     * writes and is only printed.
     */
    void savePitchAndSpeed() {
        try {
            String pitch = ""+pitchValue;
            String speed = ""+speedValue;
            // A float's string form is never empty, so this check passes for every value.
            if (FileUtils.isNotEmpty(pitch)) {
                if (FileUtils.fileExists(appState.externalDirPath+"pitch.dat")) {
                    FileUtils.deleteFile(appState.externalDirPath+"pitch.dat");
                }
                FileUtils.writeBytes(true, pitch.getBytes(), appState.externalDirPath, "pitch.dat", 0L);
            }
            if (FileUtils.isNotEmpty(speed)) {
                if (FileUtils.fileExists(appState.externalDirPath+"speed.dat")) {
                    FileUtils.deleteFile(appState.externalDirPath+"speed.dat");
                }
                FileUtils.writeBytes(true,speed.getBytes(),appState.externalDirPath,"speed.dat",0L);
            }
        }
        catch(Exception e){
            e.printStackTrace();;
        }
    }

    /**
     * Back closes the innermost open element first: the slide panel, then the read-along bubble.
     * Only when neither is open does it move toward quitting, through showQuitDialog for the
     * alternate UI or through requestQuit otherwise.
     */
    @Override
    public void onBackPressed() {
        if (this.mainView!=null&&this.mainView.slidePanel!=null) this.mainView.confirmCloseSlide();
        else
        if (this.mainView!=null && this.mainView.readAlongBubble!=null) this.mainView.confirmCloseBoard();
        else
        if (useAlternateUi) this.showQuitDialog();
        else
        this.requestQuit();
    }

    /**
     * Quit runs finishApp. Cancel clears quitPending, so a later back press can open the ad exit
     * dialog again.
     */
    void showQuitDialog() {
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.positiveCallback=new EventDispatcher();
        dialog.positiveCallback.noArgListener=new EventDispatcher.NoArgListener() {
            //추상메서드 구현
            @Override public void onEvent() {
                finishApp();
            }
        };
        dialog.negativeCallback=new EventDispatcher();
        dialog.negativeCallback.noArgListener=new EventDispatcher.NoArgListener() {
            //추상메서드 구현
            @Override public void onEvent() {
                quitPending = false;
            }
        };
        // The leading true and 0 select the six-argument showDialog form, also used by the TTS and
        // permission dialogs in this class.
        dialog.showDialog(true,0,"Quit" ,"Are you sure you want to quit the app?","Quit" ,"Cancel");
    }



    /**
     * There are three outcomes. With debugEnabled the plain quit dialog opens at once. While
     * firstRunPending is set, the ad exit dialog is shown once, and further calls do nothing until
     * quitPending is cleared. Otherwise the plain quit dialog is shown.
     */
    public void requestQuit() {
        // Debug mode skips the ad exit flow.
        if (this.appState.debugEnabled) {
            showQuitDialog();
        }
        else
        if (this.firstRunPending) {
            if (!this.quitPending) {
                this.quitPending=true;
                if (this.adManager!=null) {
                    this.adManager.showExitDialog();
                }
                else {
                    // adManager is null here when setupViews took the AdController or debug path
                    // or failed before creating one. A manager is then built on the spot so the
                    // exit dialog can still be shown.
                    this.adManager = new AdManager(this,this.rootLayout, !this.firstRunPending);
                    if (this.adManager!=null) {
                        this.adManager.showExitDialog();
                    }
                    else {
                        showQuitDialog();
                    }
                }
            }
        }
        else {
            showQuitDialog();
        }
    }




    public void openImage(String path) {
        try {

            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.setDataAndType(
                        FileProvider.getUriForFile(
                                this,
                                "com.jalbevex.texttospeecheng",
                                new File(path)),
                        "image/*"
                );
            }
            else {
                intent.setDataAndType(Uri.parse("file://" + path), "image/*");
            }
            startActivity(intent);

        }
        catch (ActivityNotFoundException n)  {
            // A missing viewer is reported to the user; every other exception is only printed.
            this.appState.showMessage("죄송합니다. 이 기기에서 지원하지 않는 기능입니다.\n(Sorry, this feature is not supported by this device)");
            n.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Pauses the banner, stops rendering and unregisters ttsReceiver, mirroring onResume.
     * Unregistering a receiver that is not registered throws, and the catch absorbs it after the
     * earlier steps have run.
     */
    @Override
    protected void onPause() {
        try {
            super.onPause();
            if (this.adManager!=null) {
                adManager.pauseBanner();
            }
            if (this.mainView != null) {
                this.mainView.stopRendering();
            }
            unregisterReceiver(ttsReceiver);

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver is registered on every resume and removed on every pause, so queue-completion
     * broadcasts are handled only while the activity is in the foreground.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
            if (this.mainView != null) {
                this.mainView.startRendering();
            }
            if (this.adManager!=null) {
                adManager.resumeBanner();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
            registerReceiver(ttsReceiver, filter);

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the ad helpers; each is checked because either may be null.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            if (this.adManager!=null) {
                adManager.destroyBanner();
            }
            if (this.adController!=null) {
                this.adController.destroyAds();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the factors before anything is released. It then releases the labels and the pitch
     * slider, shuts down the engine, releases the view and nulls each reference. System.exit
     * follows finish directly, so the process ends right after finishing is requested.
     */
    public void finishApp() {
        savePitchAndSpeed();
        if (pitchPanel!=null) this.pitchPanel.release();
        this.pitchPanel=null;
        if (speedPanel!=null) this.speedPanel.release();
        this.speedPanel=null;
        if (pitchSlider!=null)this.pitchSlider.release();
        this.pitchSlider=null;
        if (this.ttsEngine!=null) this.ttsEngine.shutdown();
        this.ttsEngine=null;
        if (this.mainView != null) {
            this.mainView.releaseResources();
        }
        this.mainView=null;
        this.finish();
        System.exit(0);
    }



    /**
     * Handles ACTION_TTS_QUEUE_PROCESSING_COMPLETED, which the platform broadcasts when the engine
     * has worked through its queue.
     */
    BroadcastReceiver ttsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A batch WAV save takes precedence: it clears savingWavs and shows the saved
            // location instead of advancing playback.
            if (action.equals(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED)) {
                if (mainView!=null) {
                    if (mainView.savingWavs) {
                        mainView.savingWavs = false;
                        mainView.showSavedLocation();
                    }
                    else
                    if (mainView.playing) {
                        // If no batch save is running, a drained queue during playback moves the
                        // view on to its next step.
                        mainView.advancePlayback();
                    }
                }
            }
        }
    };

    /**
     * Divides by 100 in float: 150 gives 1.5f, 0 gives 0.0f and 400 gives 4.0f. Negative or larger
     * inputs are not clamped.
     */
    float percentToFactor(int value) {
        // result is 0.0f ~ 4.0f
        return (float)value / (float)100;
    }


}
