package com.jalbevex.texttospeecheng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Full-screen surface that registers itself as its own SurfaceHolder callback and keeps the screen
 * size in the shared AppHelper.
 */
public class TtsSettingsView extends SurfaceView implements  SurfaceHolder.Callback {

    class ImageEntry {
        Bitmap image;
        String name;
    }

    Bitmap backgroundBitmap;
    Bitmap backgroundBitmap2;


    ReadAlongTextManager readAlongManager;
    OptionDialog optionDialog;
    OptionDialog activeDialog;
    OptionDialog menuDialog;

    public int screenWidth;
    public int screenHeight;

    public int lineHeight;


    public int landscapeWidth;
    public int landscapeHeight;
    ScrollView scrollView;
    RelativeLayout mainLayout;


    FileUtils.Cursor2 cursor;
    FileUtils.Cursor2 pageListB;
    ViewFactory viewFactory;

    FileUtils.ArgList<ButtonLayer.IconButton> drawables;
    FileUtils.ArgList<ButtonLayer.IconButton> buttonList;
    ImagePicker galleryPicker;
    FileUtils.Balloon colorPicker;
    FileUtils.Marker colorMarker;


    boolean isTouched;
    public RenderThread renderThread;
    private SurfaceHolder surfaceHolder;



    boolean isEnabled = true;
    boolean isDrawing;
    boolean isReady;
    boolean isSelected;
    boolean isLoaded;

    boolean isScrolling;
    boolean isPending;
    boolean isFinished;
    public int selectedColor;
    public int currentColor;
    boolean darkMode=false;


    SequentialAudioPlayer audioController;
    MediaPlayer mediaPlayer;
    ButtonLayer.IconButton iconButton;
    ButtonLayer.IconButton frameLayer;
    ButtonLayer.IconButton bottomLayer;
    ButtonLayer.IconButton footerLayer;
    ButtonLayer.IconButton backButton;
    ButtonLayer.IconButton closeButton;
    ButtonLayer.IconButton cancelButton;
    ButtonLayer.IconButton downButton;
    ButtonLayer.IconButton altDefaultButton;
    ButtonLayer.IconButton background;
    ButtonLayer.IconButton scrollBar;
    ButtonLayer.IconButton pageButton;
    ButtonLayer.IconButton delayButton;
    ButtonLayer.IconButton alternateButton;
    ButtonLayer.IconButton accessButton;
    ButtonLayer.IconButton menuButton;
    ButtonLayer.IconButton textFileButton;


    int[] pageIds;
    String[] audioPaths;
    ImageEntry[] imageEntries;

    public int imageIndex;

    TextView infoView;




    FileUtils.StringList historyList;
    LengthPrefixedBuffer historyStore;

    FileUtils.ExplorerListView assemTextList;
    FileUtils.ExplorerListView fileList;
    FileUtils.ExplorerListView buttonSprite;

    FileUtils.ExplorerListView activeSpeech;
    FileUtils.ExplorerListView leftSprite;

    FileUtils.ExplorerListView hintText;
    FileUtils.ExplorerListView historyView;
    FileUtils.ExplorerListView fontText;


    String currentText;
    String assemText2;
    String assemText;
    public int currentIndex;
    public int itemCount;
    String currentFilePath;
    String dataPath;
    String selectedText;

    AppHelper host;
    FileUtils.StringList history;
    public int historyPosition;
    public int pageNumber;
    float musicVolume=-1;
    TtsSettingsActivity activity;
    private final String listMenuTitle = "* List Menu";

    Typeface typeface;

    AlertDialogHelper assemDialog;

    /**
     * Any failure while creating the thread is only printed, so renderThread keeps its previous
     * value, which is null on a first call.
     */
    public void startDrawing(){
        try{
            renderThread = new RenderThread(surfaceHolder);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The whole setup sits in one try block, so an exception leaves every field after the failing
     * step unset instead of stopping creation of the view.
     */
    public TtsSettingsView(Context context, TtsSettingsActivity activity) {
        super(context);
        try {
                surfaceHolder = getHolder();
                if (surfaceHolder != null)
                   surfaceHolder.addCallback(this);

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
            host.loggingEnabled= true;
            host.debugEnabled = false;
            
            this.activity = activity;
            cursor = new FileUtils.Cursor2();
            pageListB = new FileUtils.Cursor2();

            audioController = SequentialAudioPlayer.getInstance();
            drawables = new FileUtils.ArgList<>();
            buttonList = new FileUtils.ArgList<>();
            viewFactory = new ViewFactory(this.activity);

            selectedColor = Color.WHITE;
            lineHeight = percentOf(screenWidth, 50);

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
                darkMode = true;
            }
            // darkMode is only ever switched on here, never off, so a true value set earlier in
            // the constructor is kept.
            if(darkMode){
                currentColor= Color.BLACK;
            }else{
                currentColor= Color.WHITE;
            }

            // Both images are scaled to the full screen size, and the same flag that picked the
            // text colour picks the background.
            if (darkMode)
                background = new ButtonLayer.IconButton(R.drawable.bg_old, screenWidth, screenHeight);
            else
                background = new ButtonLayer.IconButton(R.drawable.bg, screenWidth, screenHeight);
            background.spacing = 10;


            // The lists are bound before the background is added to drawables, so they are in
            // place when it is first used.
            background.bindLists(drawables, buttonList);
            background.setPosition(0, 0);


            background.setBorder(4.0f, Color.BLACK);
            background.title = new FileUtils.StringList("Text to Speech(TTS) ver1.38");
            // Offset 5% of the width from the left and 13% of the height from the top.
            background.x = percentOf(screenWidth, 5);
            background.y = percentOf(screenHeight, 13);

            drawables.add(background);


            scrollBar = new ButtonLayer.IconButton(0, 0, 0);
            background.addChild(scrollBar);
            scrollBar.margin = 5;
            scrollBar.spacing = 5;

           // Runs last, so the background and its scrollBar child already exist.
           buildMenu();



        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
