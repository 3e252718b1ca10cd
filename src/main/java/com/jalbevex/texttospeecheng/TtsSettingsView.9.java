package com.jalbevex.texttospeecheng;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Surface view for setting up a subtitle board: importing the board image, picking a font color,
 * starting playback, closing the board or slide, and saving the selected item.
 */
public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {

    FileUtils.ExplorerListView assemTextList;
    String currentText;
    MediaPlayer mediaPlayer;
    String[] audioPaths;
    String assemText;
    String slideFilePath;
    ButtonLayer.IconButton iconButton;
    Bitmap backgroundBitmap2;
    FileUtils.Balloon colorPicker;
    ImagePicker galleryPicker;
    boolean backgroundSet;
    boolean isDrawing;
    String currentFilePath;
    ReadAlongTextManager layout;
    ButtonLayer.IconButton menuButton;
    OptionDialog activeDialog;
    ButtonLayer.IconButton closeButton;
    AppContext host;
    public int screenWidth;
    public int screenHeight;
    TtsSettingsActivity activity;
    SequentialAudioPlayer audioController;
    FileUtils.ArgList<ButtonLayer.IconButton> drawables;
    FileUtils.ArgList<ButtonLayer.IconButton> buttonList;
    ViewFactory viewFactory;
    public int selectedColor;

    /**
     * Uses only the first result, whose third element must be a Bitmap. The picker is released
     * even when results is null. In that case currentText is kept, because the return happens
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
                loadSubtitleBoard(null, (Bitmap) result[2], this.currentText);
            }
            this.currentText = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Offers gallery import or a transparent board for the given text. Any open dialog is released
     * first so activeDialog tracks only one.
     */
    void showImageSourceMenu(String text) {
        try {
            if (this.activeDialog != null) {
                this.activeDialog.release();
                this.activeDialog = null;
            }
            this.activeDialog = new OptionDialog(this.activity);

            View[] views = new View[3];

            views[0] = this.viewFactory.createTextView("Please select a way to import subtitle board images\n");

            FileUtils.ActionButton actionButton = new FileUtils.ActionButton(this.activity, "Gallery");
            actionButton.build();
            actionButton.request = new FileUtils.Request();
            actionButton.request.args = new FileUtils.ArgList<>();
            actionButton.request.args.put(0, text);
            actionButton.request.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        if (TtsSettingsView.this.activeDialog != null) {
                            TtsSettingsView.this.activeDialog.release();
                            TtsSettingsView.this.activeDialog = null;
                        }
                        // Holds the text until handlePickerResult consumes and clears it.
                        TtsSettingsView.this.currentText = (String) args.getValue(0);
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
            actionButton.build();
            actionButton.request = new FileUtils.Request();
            actionButton.request.args = new FileUtils.ArgList<>();
            actionButton.request.args.put(0, text);
            actionButton.request.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        if (TtsSettingsView.this.activeDialog != null) {
                            TtsSettingsView.this.activeDialog.release();
                            TtsSettingsView.this.activeDialog = null;
                        }

                        String boardText = (String) args.getValue(0);
                        // A one-pixel transparent drawable serves as the board image. With a null
                        // path, it is not recorded either.
                        Bitmap bitmap = (new FileUtils.BitmapLoader()).load(R.drawable.onepixel_transparency);
                        TtsSettingsView.this.loadSubtitleBoard(null, bitmap, boardText);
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
            if (this.iconButton != null) {
                this.iconButton.x += percentOf(this.screenWidth, 10);
                this.iconButton.y += percentOf(this.screenHeight, 2);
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
    void loadSubtitleBoard(String imagePath, Bitmap bitmap, String audioText) {
        try {
            if (this.backgroundBitmap2 != null) {
                this.backgroundBitmap2 = null;
            }

            if (bitmap != null) {
                this.backgroundBitmap2 = bitmap;
            } else {
                this.backgroundBitmap2 = BitmapFactory.decodeFile(imagePath);
            }

            // By this point the previous board bitmap has already been dropped. A failed decode
            // therefore leaves no board bitmap, while the existing button and list are untouched.
            if (this.backgroundBitmap2 == null) {
                this.host.showMessage("Fail: Cannot read due to bad image file");
                return;
            }

            setWallpaper(audioText);
            this.assemTextList.reset();
            // Releases the previous board button so repeated imports keep only one in the
            // closeButton layer.
            if (this.iconButton != null) {
                this.iconButton.release();
                this.iconButton = null;
            }
            this.iconButton = new ButtonLayer.IconButton(this.backgroundBitmap2, percentOf(this.screenWidth, 90), percentOf(this.screenHeight, 30));
            this.closeButton.addButton(this.iconButton);
            this.iconButton.setPosition(percentOf(this.screenWidth, 5), percentOf(this.screenHeight, 60));
            this.iconButton.setTextStyle(7.0F, -1);
            this.iconButton.text = new FileUtils.StringList("Setting font color");
            // This is the same offset nudgeSprites adds. It stacks on top of setPosition, moving
            // the button 10% of the width and 2% of the height beyond the set position.
            this.iconButton.x += percentOf(this.screenWidth, 10);
            this.iconButton.y += percentOf(this.screenHeight, 2);
            this.drawables.add(this.iconButton);

            this.colorPicker = new FileUtils.Balloon(this.activity, this.activity.rootLayout, percentOf(this.screenWidth, 90), percentOf(this.screenHeight, 5), 16777215);
            this.colorPicker.setPosition(percentOf(this.screenWidth, 5), percentOf(this.screenHeight, 52));
            this.colorPicker.request = new FileUtils.Request();
            this.colorPicker.request.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        // The picker is expected to return a 24-bit RGB value in 0..0xFFFFFF.
                        // Subtracting 0x1000000 wraps it into the alpha byte: for example,
                        // 0x00FF00 becomes 0xFF00FF00, which is -16711936 as an int.
                        int color = (Integer) args.getValue(0);
                        // Adds full alpha to the picked RGB value
                        TtsSettingsView.this.selectedColor = color - 16777216;
                        TtsSettingsView.this.iconButton.setColor(TtsSettingsView.this.selectedColor);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };

            ButtonLayer.IconButton button = this.closeButton.createButton(R.drawable.btn_sky, percentOf(this.screenWidth, 30), percentOf(this.screenHeight, 10));
            button.enable();
            button.setTextStyle(4.0F, -1);
            button.text = new FileUtils.StringList("Decide Color");
            button.setCentered();
            button.y -= percentOf(this.screenHeight, 1);
            button.request = new FileUtils.Request();
            button.request.args = new FileUtils.ArgList<>();
            // The button passes itself as argument 0 so its listener can release it.
            button.request.args.add(button);
            button.request.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    try {
                        ButtonLayer.IconButton pressed = (ButtonLayer.IconButton) args.getValue(0);
                        pressed.release();

                        TtsSettingsView.this.colorPicker.release();

                        // Ends the color step: the button and picker are gone, then drawing is
                        // flagged before playback begins.
                        TtsSettingsView.this.isDrawing = true;
                        TtsSettingsView.this.startPlayback(0);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };
            this.buttonList.append(button);

            reorderPrimary();
            reorderSecondary();

            // Remembers the imported image path in the subtitle list file
            if (FileUtils.isNotEmpty(imagePath)) {
                FileStore fileStore = new FileStore(this.host.externalDirPath, "subtitle.dat");
                // The existence check joins the strings directly, so it names the same file that
                // FileStore opens only if externalDirPath ends with a separator.
                String listPath = this.host.externalDirPath + "subtitle.dat";

                // The write call depends on whether subtitle.dat exists. The two-argument write is
                // used only when the file already exists.
                if (FileUtils.exists(listPath)) {
                    fileStore.write(imagePath, true);
                } else {
                    fileStore.write(imagePath);
                }
                fileStore.clear();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The null checks let this be called repeatedly. After the first call, only currentFilePath is
     * reset.
     */
    void clearSelection() {
        try {
            this.currentFilePath = null;
            if (this.layout != null) {
                this.layout.release();
                this.layout = null;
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
                    TtsSettingsView.this.clearSelection();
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
                        TtsSettingsView.this.isDrawing = false;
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
                        if (TtsSettingsView.this.iconButton != null) {
                            TtsSettingsView.this.iconButton.release();
                            TtsSettingsView.this.iconButton = null;
                        }
                        if (TtsSettingsView.this.closeButton != null) {
                            TtsSettingsView.this.closeButton.release();
                            // closeButton stays null after this. Since loadSubtitleBoard uses it
                            // without a check, it must be recreated before another board is
                            // loaded.
                            TtsSettingsView.this.closeButton = null;
                        }
                        if (TtsSettingsView.this.assemTextList != null) {
                            // The list is closed but kept, unlike the released fields above.
                            TtsSettingsView.this.assemTextList.close();
                        }
                        TtsSettingsView.this.activity.pitchSlider.reset();
                        TtsSettingsView.this.activity.speedSlider.reset();
                        TtsSettingsView.this.activity.toneSlider1.clear();
                        TtsSettingsView.this.activity.toneSlider2.clear();

                        TtsSettingsView.this.slideFilePath = null;
                        TtsSettingsView.this.backgroundSet = false;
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
     * Copies the bytes of the selected list item's file into a file named title, on a separate
     * thread. The text is passed through to saveFile.
     */
    void saveToFile(final String text, final String title) {
        try {
            final ProgressDialogHelper pd = new ProgressDialogHelper(this.activity);
            pd.showProgress(null, "Please wait...\nIf you have a lot of items to save, it may take a very long time...");

            (new Thread() {
                @Override
                public void run() {
                    try {
                        if (TtsSettingsView.this.assemTextList == null)
                            return;
                        FileUtils.StringList stringList = TtsSettingsView.this.assemTextList.getSelectedItem();
                        if (stringList == null)
                            return;
                        String itemPath = stringList.getText(true);
                        if (!FileUtils.isNotEmpty(itemPath)) {
                            TtsSettingsView.this.host.showUndefinedError(9823);
                            pd.dismissProgress();
                            return;
                        }
                        byte[] bytes = FileUtils.readBytes(itemPath);
                        if (bytes == null) {
                            TtsSettingsView.this.host.showUndefinedError(9823);
                            pd.dismissProgress();
                            return;
                        }
                        String result = FileUtils.saveFile(false, bytes, text, title, 0L);
                        if (FileUtils.isSuccessMessage(result)) {
                            // The title is recorded only after saveFile reports success.
                            TtsSettingsView.this.assemText = title;
                            DialogBuilder dialogBuilder = new DialogBuilder(TtsSettingsView.this.host.context);
                            dialogBuilder.showDelayedDialog(false, "OK", "Saved to " + title + " file successfully", "confirm");
                        } else {
                            TtsSettingsView.this.host.showErrorDialog(result);
                        }
                        pd.dismissProgress();
                    } catch (Exception exception) {
                        exception.printStackTrace();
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
}
