package com.jalbevex.texttospeecheng;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 文本转语音界面视图
 */
public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {

    // ==================== 字段 ====================

    AppContext host;
    TextStore activity;
    PageManager listener;
    public int screenWidth;
    public int screenHeight;
    FileStore historyStore;
    /**
     * May be null; it is then treated as an empty list.
     */
    AppUtils.ItemList textList;

    PageHost.ListPanel accessButton;
    PageHost.ListPanel altDefaultButton;
    /**
     * The current playlist popup, or null.
     */
    AppUtils.PopupDialog activeSpeech;
    /**
     * May be null; every use checks for that first.
     */
    AppUtils.PopupDialog assemTextList;

    // ==================== 播放历史对话框 ====================

    void refreshPlaylist(final PageHost.ListPanel page) {
        try {
            // At most one playlist popup exists at a time; the old one is released before a new
            // one is built.
            if (activeSpeech != null) {
                activeSpeech.release();
                activeSpeech = null;
            }
            int textCount = (textList != null) ? textList.size() : 0;
            // A null list counts as empty: only a toast is shown and no popup is created.
            if (textList == null || textCount < 1) {
                new DialogBuilder(host.context).showToastDelayed("No text has been played in the meantime");
                return;
            } else {
                // 80 and 40 are percentages of the screen size passed to percentOf.
                int width = percentOf(screenWidth, 80);
                int height = percentOf(screenHeight, 40);
                activeSpeech = new AppUtils.PopupDialog(activity.rootLayout, page, width, height);
                final String[] names = textList.toArray();
                activeSpeech.touchHandler = new AppUtils.ActionHandler();
                activeSpeech.touchHandler.listener = new AppUtils.ClickListener() {

                    @Override
                    public void onTouchEvent(AppUtils.Bundle2<Object> bundle) {
                        try {
                            // Index of the tapped row in names; every dialog action below reads
                            // names[i].
                            final int i = (Integer) bundle.get(0);
                            DialogBuilder dialogBuilder = new DialogBuilder(host.context);
                            dialogBuilder.positiveCallback = new MenuAction();
                            dialogBuilder.positiveCallback.noArgListener = new MenuAction.ActionListener() {

                                @Override
                                public void onEvent() {
                                    try {
                                        if (assemTextList != null) {
                                            assemTextList.selectItem(names[i], true);
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }

                            };
                            dialogBuilder.negativeCallback = new MenuAction();
                            dialogBuilder.negativeCallback.noArgListener = new MenuAction.ActionListener() {

                                @Override
                                public void onEvent() {
                                    try {
                                        DialogBuilder dialogBuilder1 = new DialogBuilder(host.context);
                                        dialogBuilder1.positiveCallback = new MenuAction();
                                        dialogBuilder1.positiveCallback.noArgListener = new MenuAction.ActionListener() {

                                            @Override
                                            public void onEvent() {
                                                try {
                                                    // names is a snapshot taken when the popup opened,
                                                    // so the live list is checked again before deleting.
                                                    if (textList.contains(names[i])) {
                                                        if (historyStore.removeByValue(names[i])) {
                                                            // The popup is rebuilt after a delete so the shown
                                                            // names and their indices match the list again.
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
                                        dialogBuilder1.showDelayedDialog(true, 0, " ",
                                                "Delete text \"" + names[i] + "\" from playlist?", "delete", "cancel");
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }

                            };

                            dialogBuilder.neutralCallback = new MenuAction();
                            dialogBuilder.neutralCallback.noArgListener = new MenuAction.ActionListener() {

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
                                        // This handler also passes the error to reportError; the
                                        // other handlers here only print it.
                                        AppUtils.reportError(exception);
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
                // altDefaultButton plus 1 percent of screen height.
                activeSpeech.show(percentOf(screenWidth, 5),
                        altDefaultButton.getHeight() + percentOf(screenHeight, 1), names, true, 0);
                reorderSecondary();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // ==================== 添加更多应用功能 ====================

    void loadAddMoreApps(final boolean autoShow) {
        try {
            // Dispatched by the other-apps button handlers before a board is shown; it opens
            // assemTextList.
            listener.otherAppsListener = new AppUtils.ActionHandler();
            listener.otherAppsListener.listener = new AppUtils.ClickListener() {

                @Override
                public void onTouchEvent(AppUtils.Bundle2<Object> bundle) {
                    try {
                        if (assemTextList != null) {
                            assemTextList.open();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };
            // Counterpart of otherAppsListener; it closes assemTextList.
            listener.clickListener = new AppUtils.ActionHandler();
            listener.clickListener.listener = new AppUtils.ClickListener() {

                @Override
                public void onTouchEvent(AppUtils.Bundle2<Object> bundle) {
                    try {
                        if (assemTextList != null) {
                            assemTextList.close();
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
                        if (AppUtils.isNetworkAvailable(host.context)) {
                            // Callbacks are assigned before loadUpdateInfo runs, so they are in
                            // place when it reports back. This one only falls back to the cached
                            // list or the default page.
                            listener.updateSuccessCallback = new AppUtils.Callback() {

                                @Override
                                public void onComplete(AppUtils.Bundle2<Object> bundle) {
                                    try {
                                        if (AppUtils.fileExists(host.externalDirPath + "addmoreapps.dat")) {
                                            showCachedAddMoreApps();
                                        } else {
                                            showDefaultPage();
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            };
                            listener.updateFailureCallback = new AppUtils.Callback() {

                                @Override
                                public void onComplete(AppUtils.Bundle2<Object> bundle) {
                                    try {
                                        // The update payload arrives through this callback. Null
                                        // bytes or text that does not decode leave the page
                                        // unchanged.
                                        byte bytes[] = (byte[]) bundle.get(0);
                                        if (bytes != null) {
                                            String s = AppUtils.decodeText(bytes);
                                            if (s != null) {
                                                // The parsed count is kept on listener.cellSpacing;
                                                // downloadAddMoreUpdate later writes it as the
                                                // version of the cache.
                                                listener.cellSpacing = AppUtils.parseCount(s);
                                                if (AppUtils.fileExists(host.externalDirPath + "addmoreappsupdate.dat")) {
                                                    // The stored number is the version of the cached
                                                    // list. If it is lower than the parsed count, an
                                                    // update is downloaded. If it is equal, the cache is
                                                    // shown only when the file exists. If it is higher,
                                                    // nothing is shown.
                                                    int i = AppUtils.readIntFile(host.externalDirPath + "addmoreappsupdate.dat", 0);
                                                    if (i < listener.cellSpacing) {
                                                        downloadAddMoreUpdate();
                                                    } else if (i == listener.cellSpacing && AppUtils.fileExists(host.externalDirPath + "addmoreapps.dat")) {
                                                        showCachedAddMoreApps();
                                                    }
                                                } else if (listener.cellSpacing > 0) {
                                                    downloadAddMoreUpdate();
                                                }
                                            }
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }

                            };
                            listener.loadUpdateInfo(false);
                        } else if (AppUtils.fileExists(host.externalDirPath + "addmoreapps.dat")) {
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

    void showPage(PageHost.ListPanel page) {
        // A null page is ignored.
        if (page != null) {
            try {
                page.setPosition(percentOf(screenWidth, 1), percentOf(screenHeight, 86));
                // iconSize is set to 29 percent of screen height before the page is attached and
                // the button is updated.
                listener.iconSize = percentOf(screenHeight, 29);
                accessButton.setPage(page);
                listener.updateOtherAppsButton();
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
            showPage(listener.getOrCreateOtherAppsButton(false, new AppUtils.ClickListener() {

                @Override
                public void onTouchEvent(AppUtils.Bundle2<Object> bundle) {
                    try {
                        if (listener.otherAppsListener != null) {
                            listener.otherAppsListener.dispatch();
                        }
                        listener.showDefaultBoard();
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
                    byte bytes[] = AppUtils.readBytes(host.externalDirPath + "addmoreapps.dat", 0, 0);
                    if (bytes != null) {
                        if (!listener.loadAppData(bytes)) {
                            showDefaultPage();
                            return;
                        }
                        PageHost.ListPanel panel = listener.getOrCreateOtherAppsButton(false, new AppUtils.ClickListener() {

                            @Override
                            public void onTouchEvent(AppUtils.Bundle2<Object> bundle) {
                                try {
                                    if (listener.otherAppsListener != null) {
                                        listener.otherAppsListener.dispatch();
                                    }
                                    // No pending indices are passed when the list comes from the
                                    // cache.
                                    listener.showSelectedBoard(null);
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
                    // Callbacks are set before loadMoreApps runs. The success callback only shows
                    // the default page; the downloaded list is handled in the failure callback,
                    // which carries the bytes.
                    listener.moreAppsSuccessCallback = new AppUtils.Callback() {

                        @Override
                        public void onComplete(AppUtils.Bundle2<Object> bundle) {
                            try {
                                showDefaultPage();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    };
                    listener.moreAppsFailureCallback = new AppUtils.Callback() {

                        @Override
                        public void onComplete(AppUtils.Bundle2<Object> bundle) {
                            try {
                                // A null or empty payload, or data that loadAppData rejects, ends
                                // on the default page.
                                byte bytes[] = (byte[]) bundle.get(0);
                                if (bytes != null) {
                                    if (bytes.length < 1) {
                                        showDefaultPage();
                                        return;
                                    }
                                    if (!listener.loadAppData(bytes)) {
                                        showDefaultPage();
                                        return;
                                    }
                                    if (listener.appData != null) {
                                        if (AppUtils.fileExists(host.externalDirPath + "addmoreapps.dat")) {
                                            byte cachedBytes[] = AppUtils.readBytes(host.externalDirPath + "addmoreapps.dat", 0, 0);
                                            if (cachedBytes != null) {
                                                PageManager.AppList list = listener.parseAppData(cachedBytes);
                                                if (list != null) {
                                                    // Compare the downloaded list with the previous
                                                    // cache here, before the cache file is overwritten
                                                    // below; after the write the old entries can no
                                                    // longer be read.
                                                    listener.pendingIndices = listener.findNewAppIndices(list, listener.appData);
                                                }
                                            }
                                        } else {
                                            // With no earlier cache there is nothing to compare
                                            // against, so selectable is set and pendingIndices is
                                            // left as it was.
                                            listener.selectable = true;
                                        }
                                    }
                                    AppUtils.writeFile(true, bytes, host.externalDirPath, "addmoreapps.dat", 0L);
                                    PageHost.ListPanel panel = listener.getOrCreateOtherAppsButton(true, new AppUtils.ClickListener() {

                                        @Override
                                        public void onTouchEvent(AppUtils.Bundle2<Object> bundle) {
                                            try {
                                                if (listener.otherAppsListener != null) {
                                                    listener.otherAppsListener.dispatch();
                                                }
                                                // Passes the indices found by the comparison above;
                                                // if no comparison ran, pendingIndices keeps its
                                                // earlier value.
                                                listener.showSelectedBoard(listener.pendingIndices);
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }
                                        }
                                    });
                                    showPage(panel);
                                    // The version number is written last, so if any earlier step
                                    // throws, the next run still finds an older number and
                                    // downloads again.
                                    AppUtils.writeIntFile(listener.cellSpacing, host.externalDirPath, "addmoreappsupdate.dat", 0);
                                } else {
                                    showDefaultPage();
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    };
                    listener.loadMoreApps(false);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }).start();
    }

}
