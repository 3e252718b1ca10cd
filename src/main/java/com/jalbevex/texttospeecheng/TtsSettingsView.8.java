package com.jalbevex.texttospeecheng;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Surface-backed view that keeps the slide state (screen and landscape sizes, wallpaper bitmap,
 * font, drawing flags) and builds the settings menu that starts slide playback.
 */
public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {
    boolean backgroundSet;
    Bitmap backgroundBitmap;
    TextStore activity;
    ViewFactory viewFactory;
    OptionDialog activeDialog;
    AppContext host;
    Typeface typeface;
    public int screenWidth;
    public int screenHeight;
    public int landscapeWidth;
    public int landscapeHeight;

    ListItem[] items;

    boolean isDrawing;
    boolean isSelected;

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
                            AppUtils.ArgList<Object> inputs = null;
                            if (activeDialog != null) {
                                inputs = activeDialog.collectInputs();
                                activeDialog.release();
                                activeDialog = null;
                            }
                            // Slot 0 of the collected inputs is read as the save file name.
                            String externalFilePath = (String)inputs.get(0);
                            // With a name, the widescreen or normal choice comes first. Without
                            // one, the slide plays directly.
                            if (AppUtils.isValidString(externalFilePath)) {
                                OptionDialog dlg = new OptionDialog(activity);
                                dlg.positiveCallback = new AppUtils.Request();
                                dlg.positiveCallback.args = new AppUtils.ArgList<>();
                                dlg.positiveCallback.args.put(0, externalFilePath);
                                dlg.positiveCallback.touchListener = new AppUtils.TouchListener() {
                                    @Override
                                    public void onTouchEvent(AppUtils.ArgList<Object> args) {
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
                                            if(AppUtils.isValidString(filePath))
                                            {
                                                AppUtils.ConfirmDialog confirmDialog = new AppUtils.ConfirmDialog(activity);
                                                confirmDialog.request = new AppUtils.Request();
                                                confirmDialog.request.args = new AppUtils.ArgList<>();
                                                // Slots start at 1 because the handler reads the
                                                // typed resolution text from slot 0, which is not
                                                // filled here.
                                                confirmDialog.request.args.put(1, filePath);
                                                confirmDialog.request.args.put(2, checkBox);
                                                confirmDialog.request.touchListener = new AppUtils.TouchListener() {
                                                    @Override
                                                    public void onTouchEvent(AppUtils.ArgList<Object> args) {
                                                        try
                                                        {
                                                            String editText = (String)args.get(0);
                                                            String filePath = (String)args.get(1);
                                                            CheckBox[] checkBox = (CheckBox[])args.get(2);
                                                            if(AppUtils.isValidString(editText))
                                                            {
                                                                // Expected input: width x height
                                                                String[] strings = AppUtils.splitByX(editText);
                                                                // Both stay 0 unless the text splits into at least
                                                                // two parts, so input without an 'x' separator ends
                                                                // in the format error. For "1920x1080", w is 1920
                                                                // and h is 1080.
                                                                int w = 0;
                                                                int h = 0;
                                                                if(strings != null && strings.length > 1)
                                                                {
                                                                    w = AppUtils.parseInt(strings[0]);
                                                                    h = AppUtils.parseInt(strings[1]);
                                                                }
                                                                // A zero or negative part is rejected. The landscape
                                                                // size is replaced only after the user confirms the
                                                                // entered resolution with "play".
                                                                if(w > 0 && h > 0)
                                                                {
                                                                    OptionDialog dlg = new OptionDialog(activity);
                                                                    dlg.positiveCallback = new AppUtils.Request();
                                                                    dlg.positiveCallback.args = new AppUtils.ArgList<>();
                                                                    dlg.positiveCallback.args.put(0, filePath);
                                                                    dlg.positiveCallback.args.put(1, checkBox);
                                                                    dlg.positiveCallback.args.put(2, w);
                                                                    dlg.positiveCallback.args.put(3, h);
                                                                    dlg.positiveCallback.touchListener = new AppUtils.TouchListener() {
                                                                        @Override
                                                                        public void onTouchEvent(AppUtils.ArgList<Object> args) {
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
                                dlg.negativeCallback = new AppUtils.Request();
                                dlg.negativeCallback.args = new AppUtils.ArgList<>();
                                // Only slot 0 is filled here. The handler reads the checkbox array
                                // from slot 1 and checks it for null before use.
                                dlg.negativeCallback.args.put(0, externalFilePath);
                                dlg.negativeCallback.touchListener = new AppUtils.TouchListener() {
                                    @Override
                                    public void onTouchEvent(AppUtils.ArgList<Object> args) {
                                        try
                                        {
                                            String filePath = (String)args.get(0);
                                            CheckBox[] checkBox = (CheckBox[])args.get(1);
                                            // isSelected is reset on every run and set only when
                                            // the checkbox array exists and its first box is
                                            // ticked.
                                            isSelected = false;
                                            if(checkBox != null)
                                            {
                                                if(checkBox[0].isChecked())
                                                {
                                                    isSelected = true;
                                                }
                                            }
                                            if(backgroundBitmap != null)
                                            {
                                                // Drops the reference to the previous bitmap before
                                                // the new wallpaper is set.
                                                backgroundBitmap = null;//remove old one
                                            }
                                            setWallpaper(filePath);
                                            backgroundSet = false;
                                            isDrawing = true;
                                            startPlayback(0);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                // Reset before the choice dialog so every path below starts with
                                // backgroundSet false.
                                backgroundSet = false;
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
                                // Shows the intro screen only if it exists and is not already
                                // showing.
                                if(activity.introScreen != null && !activity.introScreen.isShowing())
                                {
                                    activity.introScreen.show();
                                }

                                setWallpaper(externalFilePath);
                                // Same start sequence as the "normal" choice: set the wallpaper,
                                // clear backgroundSet, turn drawing on and call startPlayback(0).
                                backgroundSet = false;
                                isDrawing = true;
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
                                AppUtils.ArgList<Object> inputs = activeDialog.collectInputs();
                                activeDialog.release();
                                activeDialog = null;

                                String filePath = (String)inputs.get(0);
                                // This local array shadows the items field for the rest of the
                                // handler. The set-wallpaper button below tests the field.
                                String[] items = null;
                                String subtitlePath = host.externalDirPath + "subtitle.dat";
                                // The subtitle board list comes from subtitle.dat in the external
                                // directory. When the file is missing, items stays null.
                                if(AppUtils.fileExists(subtitlePath))
                                {
                                    FileStore fs = new FileStore(host.externalDirPath, "subtitle.dat");
                                    AppUtils.StringList sl = fs.getAllStrings();
                                    if(sl != null)
                                    {
                                        // Drop entries whose files no longer exist
                                        boolean isChanged = false;
                                        // Loops over an array taken from the list, so removing
                                        // stale entries from the store does not disturb the loop.
                                        String[] strings = sl.toArray();
                                        for(int i = 0; i < strings.length; ++i)
                                        {
                                            if(!AppUtils.fileExists(strings[i]))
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
                                    dlg.positiveCallback = new AppUtils.Request();
                                    dlg.positiveCallback.touchListener = new AppUtils.TouchListener() {
                                        @Override
                                        public void onTouchEvent(AppUtils.ArgList<Object> args) {
                                            showWallpaperOrderDialog();
                                        }
                                    };

                                    dlg.negativeCallback = new AppUtils.Request();
                                    dlg.negativeCallback.touchListener = new AppUtils.TouchListener() {
                                        @Override
                                        public void onTouchEvent(AppUtils.ArgList<Object> args) {
                                            showLoadingDialog();
                                        }
                                    };

                                    dlg.showDialog(false, null, null, "Change order", "New setting", "cancel");
                                }
                                else
                                {
                                    showLoadingDialog();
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
}
