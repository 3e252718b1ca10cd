package com.jalbevex.texttospeecheng;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Locale;

// This file is one excerpt of a larger class. It holds the speaker-sprite setup, the
// background switching, the assembly text insertion and the language sorting code.
// Members declared elsewhere in the class and used here:
//   public void reorderPrimary()
//   public void reorderSecondary()
//   public int percentOf(int, int)
public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {
    TextStore activity;
    UiHost host;
    boolean darkMode = false;
    public int screenHeight, screenWidth;
    public int currentColor;
    AppUtils.PopupDialog assemTextList;

    PageHost.ListPanel frameLayer, backButton, footerLayer, bottomLayer, pageButton;
    PageHost.ListPanel background, cancelButton;

    void changeBackground(boolean dark) {
        try {
            // A true flag loads bg_old, and false loads bg. Both are scaled to the full screen
            // size.
            final Bitmap newBackground = new AppUtils.BitmapLoader().loadScaled(dark ? R.drawable.bg_old : R.drawable.bg, screenWidth, screenHeight);

            // A failed load reports error 2034 and returns before any state changes, so the old
            // background, colours and sprite remain.
            if (newBackground == null) {
                host.showUndefinedError(2034);
                return;
            }
            background.setBitmap(newBackground);
            // Dark mode removes the speaker sprite. Light mode recreates it only if it is absent,
            // at 30% of the screen size, placed 5% from the left and 30% from the top.
            if (dark) {
                if (cancelButton != null) {
                    cancelButton.remove();
                    cancelButton = null;
                }
            } else {
                if (cancelButton == null) {
                    cancelButton = background.addImage(R.drawable.speaker_blue, percentOf(screenWidth, 30), percentOf(screenHeight, 30));
                    cancelButton.setPosition(percentOf(screenWidth, 5), percentOf(screenHeight, 30));
                }
            }
            if (dark) currentColor = Color.BLACK;
            else currentColor = Color.WHITE;
            backButton.setTextColor(currentColor);
            footerLayer.setTextColor(currentColor);
            bottomLayer.setTextColor(currentColor);
            pageButton.setTextColor(currentColor);
            frameLayer.setTextColor(currentColor);
            // The mode flag is set only after every panel has taken the new text colour.
            darkMode = dark;

            // walp.dat stores 1 for dark and 0 for light.
            if (dark)
                AppUtils.writeByte((byte) 1, host.externalDirPath, "walp.dat", 0);
            else AppUtils.writeByte((byte) 0, host.externalDirPath, "walp.dat", 0);
            host.showMessage("Changed");
            reorderPrimary();
            reorderSecondary();
        } catch (Exception ee) {
            ee.printStackTrace();
        }


    }

    void addSpeakerSprite() {
        try {
            cancelButton = background.addImage(R.drawable.speaker_blue, percentOf(screenWidth, 30), percentOf(screenHeight, 30));
            cancelButton.setPosition(percentOf(screenWidth, 5), percentOf(screenHeight, 30));
            cancelButton.setTouchListener(new AppUtils.ClickListener() {
                @Override
                public void onTouchEvent(AppUtils.Bundle2<Object> result) {
                    try {
                        final DialogBuilder dialog = new DialogBuilder(TtsSettingsView.this.activity);
                        dialog.positiveCallback = new MenuAction();
                        dialog.positiveCallback.noArgListener = new MenuAction.ActionListener() {
                            @Override
                            public void onEvent() {
                                try {
                                    // The null check keeps a repeated confirmation from removing
                                    // the sprite twice or rewriting spk.dat.
                                    if (cancelButton != null) {
                                        cancelButton.remove();
                                        cancelButton = null;
                                        AppUtils.writeByte((byte) 1, host.externalDirPath, "spk.dat", 0);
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

    void addAssemblyText(final String title, final String message, final ProgressCallback callback, final boolean b) {
        try {
            if (b) {
                final String decode = AppUtils.decodeText(message);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TtsSettingsView.this.assemTextList.appendText(decode, true);
                            host.showMessage("Added to assem text" + "\n\n" + "Charset: " + title);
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
                            TtsSettingsView.this.assemTextList.scrollToLine(0);
                            host.showMessage("Added to assem text" + "\n\n" + "Charset: " + title);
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
    // keeping the locale list in step with the names.
    private void sortLanguages(String[] list, boolean ascending, AppUtils.Bundle2<Locale> localeBundle) {
        if (list == null) return;
        try {
            // Zero or one entry needs no reordering.
            if (list.length < 2) return;
            if (!AppUtils.textEquals(list[0], "English (US)")) {
                // Only the first "English (US)" found is moved to the front. Its old front entry
                // takes the vacated slot.
                for (int i = 0; i < list.length; i++) {
                    if (AppUtils.textEquals(list[i], "English (US)")) {
                        String tmp = list[0];
                        list[0] = list[i];
                        list[i] = tmp;
                        if (localeBundle != null) {
                            Locale tmpLocale = localeBundle.get(0);
                            localeBundle.set(0, localeBundle.get(i));
                            localeBundle.set(i, tmpLocale);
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
                        canSort = AppUtils.compareText(list[y], list[y + 1]) == '<';
                    } else
                        canSort = AppUtils.compareText(list[y], list[y + 1]) == '>';
                    if (canSort) {
                        String tmp = list[y];
                        list[y] = list[y + 1];
                        list[y + 1] = tmp;
                        if (localeBundle != null) {
                            Locale tmpLocale = localeBundle.get(y);
                            localeBundle.set(y, localeBundle.get(y + 1));
                            localeBundle.set(y + 1, tmpLocale);
                        }
                    }
                }
        } catch (
                Exception ee) {
            ee.printStackTrace();
        }
    }

}
