package com.jalbevex.texttospeecheng;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Locale;

/**
 * Settings surface that builds the language, background music and subtitle board list popups. Each
 * popup is released before a new one is built, so at most one of each kind is kept in its field.
 */
public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {
    SettingsControls.TextButton altDefaultButton;
    /**
     * Background music list popup. It is set back to null whenever it is released.
     */
    CommonUtil.ExplorerListView buttonSprite;
    SettingsControls.TextButton downButton;
    /**
     * Language list popup. After release the field still holds the released view until the next
     * popup replaces it.
     */
    CommonUtil.ExplorerListView hintText;
    SettingsControls.TextButton alternateButton;
    /**
     * Subtitle board list popup. It is set back to null whenever it is released.
     */
    CommonUtil.ExplorerListView fontText;
    AppContext host;

    // 화면 크기
    public int screenWidth;
    public int screenHeight;

    TtsSettingsActivity activity;

    public int currentColor;

    // 언어 선택 팝업을 표시한다
    void showLanguageDialog() {
        try {
            // 언어를 알아낸다
            final CommonUtil.ArgList<Locale> localeArgs = activity.ttsEngine.getAvailableLocales();
            if (localeArgs == null) {
                (new DialogToastHelper(host.context)).showToastDelayed("Fail: no language available");
                return;
            }

            String[] languageNames = activity.ttsEngine.getDisplayNames(localeArgs);
            if (languageNames == null) {
                (new DialogToastHelper(host.context)).showToastDelayed("Fail: no language available");
                return;
            }

            // locale 값을 표시용 문자열로 변환한다
            for (int scan = 0; scan < languageNames.length; scan++) {
                // Each name is replaced in place, so the converted string is used both in the list
                // and in the button text after a selection.
                languageNames[scan] = languageToLocale(languageNames[scan]);
            }

            // 언어 목록을 정렬한다
            sortLanguages(languageNames, false, localeArgs);

            // 만일 이전에 숨어있던 메뉴가 있으면 정리해서 없앤다
            if (hintText != null) {
                hintText.release();
            }

            // 선택할때 수행할 액션을 정의한다
            hintText = new CommonUtil.ExplorerListView(
                activity.rootLayout, downButton, percentOf(screenWidth, 90), percentOf(screenHeight, 53));
            hintText.onSelect = new CommonUtil.Request();
            hintText.onSelect.listener = new CommonUtil.TouchListener() {
                @Override
                public void onTouchEvent(CommonUtil.ArgList<Object> args) {
                    try {
                        // 터치이벤트 처리를 수행한다

                        int index = (int) args.get(0);
                        // A null entry skips the whole selection: no engine change, no button
                        // update and no save.
                        Locale targetLocale = (Locale) localeArgs.get(index);
                        if (targetLocale == null) {
                            return;
                        }

                        String err = activity.ttsEngine.setLocale(targetLocale);
                        if (CommonUtil.hasError(err)) {
                            (new DialogToastHelper(host.context)).showDelayedDialog("fail", err, "confirm");
                            return;
                        }

                        if (downButton.textLines == null) {
                            downButton.setBorder(4.0f, currentColor);
                            downButton.textLines = new CommonUtil.StringList();
                            downButton.relayout();
                        }

                        downButton.textLines.set(0, languageNames[index]);

                        // 언어 선택 팝업을 닫는다
                        if (hintText != null) {
                            hintText.release();
                        }

                        // 위에서 입력된 설정값을 설정 파일에 기록해 둔다
                        String locale_string = targetLocale.getLanguage();
                        if (locale_string != null) {
                            // locale.dat stores a length at offset 0 and the language bytes from
                            // offset 4. For "en", the file holds 2 and then the two bytes of "en".
                            byte[] bytes = CommonUtil.toBytes(locale_string);
                            if (bytes != null) {
                                String err2 = CommonUtil.writeLength(bytes.length, host.externalDirPath, "locale.dat", 0);
                                if (!CommonUtil.isSuccess(err2)) {
                                    (new DialogToastHelper(host.context)).showDelayedDialog(true, "Failed to save settings(size)", err2, "confirm");
                                }
                                else {
                                    // The data is written only after the length write succeeds, so
                                    // a failed length write never leaves new bytes behind an old
                                    // length.
                                    String err3 = CommonUtil.writeBytes(
                                        false, bytes, host.externalDirPath, "locale.dat", 4L);
                                    if (CommonUtil.isFailure(err3)) {
                                        (new DialogToastHelper(host.context)).showDelayedDialog(true, "Failed to save settings(data)", err3, "confirm");
                                    }
                                }
                            }
                        }

                        (new DialogToastHelper(host.context)).showToastDelayed("Success: set");
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // 언어 리스트를 화면에 표시한다
            hintText.show(
                percentOf(screenWidth, 5),
                activity.speedSlider.getBottomY() + percentOf(screenHeight, 15),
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
            if (buttonSprite != null) {
                buttonSprite.release();
                buttonSprite = null;
            }

            // 입력값 예외처리
            if (CommonUtil.isEmpty(audioFilePaths)) {
                // 외부 음악 파일 리스트 파일을 찾아본다
                LengthPrefixedBuffer csMusic = new LengthPrefixedBuffer(host.externalDirPath, "bgmusic.dat");
                CommonUtil.StringList strings2 = csMusic.getAllStrings();
                if (strings2 == null) {
                    host.showMessage("There is no background music stored");
                    return;
                }

                // The stored list gets an extra entry at position 0, so stored file i appears at
                // index i + 1.
                strings2.insert(0, "<Open external background music file>");
                audioFilePaths = strings2.toArray();
                if (CommonUtil.isEmpty(audioFilePaths)) {
                    host.showMessage("There is no background music stored");
                    return;
                }
            }

            // 표시할 이름 목록을 만든다
            String[] audioNames = CommonUtil.getFileNames(audioFilePaths, 0);

            // 선택할때 수행할 액션을 정의한다
            buttonSprite = new CommonUtil.ExplorerListView(
                activity.rootLayout, alternateButton, percentOf(screenWidth, 85), percentOf(screenHeight, 40));

            buttonSprite.onSelect = new CommonUtil.Request();
            buttonSprite.onSelect.args = new CommonUtil.ArgList<>();
            // Slot 0 is read as the selected index in the listener, so the paths go in slot 1.
            buttonSprite.onSelect.args.set(1, audioFilePaths);
            buttonSprite.onSelect.listener = new CommonUtil.TouchListener() {
                @Override
                public void onTouchEvent(CommonUtil.ArgList<Object> args) {
                    try {
                        int index = (Integer) args.get(0);

                        String[] selectionList = (String[]) args.get(1);
                        // Index 0 always opens the picker, whatever list the caller passed in. A
                        // caller's own list therefore needs a placeholder at position 0.
                        if (index == 0) {
                            // "<Open external background music file>"를 클릭하면
                            if (buttonSprite != null) {
                                buttonSprite.release();
                                buttonSprite = null;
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
            buttonSprite.show(
                percentOf(screenWidth, 5),
                altDefaultButton.getBottom() + percentOf(screenHeight, 1),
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
            if (fontText != null) {
                fontText.release();
                fontText = null;
            }

            // 입력값 예외처리
            if (boardFilePaths == null) {
                // 외부 자막 파일 리스트 파일을 찾아본다
                LengthPrefixedBuffer csSubtitle = new LengthPrefixedBuffer(host.externalDirPath, "subtitle.dat");
                CommonUtil.StringList subtitleFilePaths = csSubtitle.getAllStrings();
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
            String[] boardNames = CommonUtil.getFileNames(boardFilePaths, 0);

            // 선택할때 수행할 액션을 정의한다
            fontText = new CommonUtil.ExplorerListView(
                activity.rootLayout, alternateButton, percentOf(screenWidth, 80), percentOf(screenHeight, 40));

            fontText.onSelect = new CommonUtil.Request();
            fontText.onSelect.args = new CommonUtil.ArgList<>();
            // Slot 0 is read as the selected index, so the paths and the current board go in slots
            // 1 and 2.
            fontText.onSelect.args.set(1, boardFilePaths);
            fontText.onSelect.args.set(2, currentBoardFilePath);
            fontText.onSelect.listener = new CommonUtil.TouchListener() {
                @Override
                public void onTouchEvent(CommonUtil.ArgList<Object> args) {
                    try {
                        int index = (Integer) args.get(0);

                        String[] boardFilePaths = (String[]) args.get(1);
                        String currentBoardFilePath = (String) args.get(2);

                        // 만일 "<Open external subtitle board>"를 클릭하면
                        if (index == 0) {
                            if (fontText != null) {
                                fontText.release();
                                fontText = null;
                            }
                            openExternalSubtitleBoard(currentBoardFilePath);
                        }
                        else {
                            // 자막파일이 선택되었으면, 메세지박스
                            AlertDialogHelper d = new AlertDialogHelper(activity);
                            // Values are passed to the dialog callbacks through args, and each
                            // callback reads them back by position: 0 is the selected path, 1 is
                            // the current board.
                            d.positiveCallback = new CommonUtil.Request();
                            d.positiveCallback.args = new CommonUtil.ArgList<>();
                            d.positiveCallback.args.add(boardFilePaths[index]);
                            d.positiveCallback.args.add(currentBoardFilePath);

                            d.positiveCallback.listener = new CommonUtil.TouchListener() {
                                @Override
                                public void onTouchEvent(CommonUtil.ArgList<Object> args) {
                                    try {
                                        String selectedBoardFilePath = (String) args.get(0);
                                        String currentBoardFilePath = (String) args.get(1);

                                        if (fontText != null) {
                                            fontText.release();
                                            fontText = null;
                                        }

                                        loadSubtitleBoard(selectedBoardFilePath, null, currentBoardFilePath);
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            };

                            d.negativeCallback = new CommonUtil.Request();
                            d.negativeCallback.args = new CommonUtil.ArgList<>();
                            d.negativeCallback.args.add(boardFilePaths[index]);
                            // The list index is kept so the same row can be removed from the popup
                            // once subtitle.dat has been updated.
                            d.negativeCallback.args.add(index);

                            d.negativeCallback.listener = new CommonUtil.TouchListener() {
                                @Override
                                public void onTouchEvent(CommonUtil.ArgList<Object> args) {
                                    try {
                                        String selectedBoardFilePath = (String) args.get(0);
                                        int index = (Integer) args.get(1);

                                        AlertDialogHelper d2 = new AlertDialogHelper(activity);
                                        d2.positiveCallback = new CommonUtil.Request();
                                        d2.positiveCallback.args = new CommonUtil.ArgList<>();
                                        d2.positiveCallback.args.add(selectedBoardFilePath);
                                        d2.positiveCallback.args.add(index);

                                        // This removes the entry only from subtitle.dat and from
                                        // the shown list. The board file itself stays on disk.
                                        d2.positiveCallback.listener = new CommonUtil.TouchListener() {
                                            @Override
                                            public void onTouchEvent(CommonUtil.ArgList<Object> args) {
                                                boolean success = false;
                                                try {
                                                    String selectedBoardFilePath = (String) args.get(0);
                                                    int index = (Integer) args.get(1);

                                                    // 자막 목록 파일에서 항목을 제거한다
                                                    LengthPrefixedBuffer csBegin = new LengthPrefixedBuffer(host.externalDirPath, "subtitle.dat");
                                                    if (csBegin.isValid()) {
                                                        // The popup row is removed only after the stored
                                                        // entry was found and removed by its path, so the
                                                        // list never drops a row that is still in
                                                        // subtitle.dat.
                                                        if (csBegin.removeByValue(selectedBoardFilePath)) {
                                                            // 리스트에서 항목을 1개 제거한다
                                                            fontText.removeItem(index);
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

                                        String s = selectedBoardFilePath + "\n\n* Are you sure you want to remove this file from the list? The actual file is not deleted, it is excluded from the list";
                                        d2.showDialog(false, null, s, "remove", "cancel");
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
            fontText.show(
                percentOf(screenWidth, 5),
                altDefaultButton.getBottom() + percentOf(screenHeight, 1),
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
            if (!CommonUtil.isDigit(s.charAt(index))) {
                return index;
            }
        }

        return -1;
    }
}
