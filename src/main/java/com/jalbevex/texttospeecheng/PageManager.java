/*
 * Builds and shows a one-column board that advertises other apps and opens each app's store page
 * when its icon is tapped. The board's icons come from two places: bundled drawable ids with
 * hard-coded titles (getIconIds, createIconTitle, findStoreLinks), and a downloaded binary list
 * that parseAppData turns into an AppList. The downloaded list must be loaded into appData before
 * showBoardWithData is called. On its first call, showBoardWithData appends the bundled entries
 * after the downloaded ones, so icons, titles and links keep the same indices. Firebase Storage
 * downloads run through one-shot callback fields, and a lazily created "other apps" button is
 * shared with the caller's button and hit-test lists.
 */
package com.jalbevex.texttospeecheng;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.firebase.storage.StorageReference;

public class PageManager
{
    /**
     * The activity passed to the constructor. It is used only to open the store URL chosen by a
     * board's click handler.
     */
    private TextStore urlOpener;

    public FileUtils.Request otherAppsListener;
    public ButtonLayer.IconButton otherAppsButton;
    /**
     * Set these before calling loadUpdateInfo. Each one fires at most once, because the storage
     * callbacks null the field after calling it, so a later download needs the field assigned
     * again.
     */
    public FileUtils.ActionCallback updateLoadFailedCallback;
    public FileUtils.ActionCallback updateLoadedCallback;
    /**
     * These are one-shot callbacks for loadMoreApps, with the same rule: each is cleared after it
     * fires and must be reassigned before the next download.
     */
    public FileUtils.ActionCallback moreAppsLoadFailedCallback;
    public FileUtils.ActionCallback moreAppsLoadedCallback;

    /**
     * openBoard copies this onto every BoardConfig it shows. A null here is passed through
     * unchanged.
     */
    public FileUtils.Request clickListener;
    /**
     * When true, getOrCreateOtherAppsButton skips adding the "new" badge. This class only reads
     * it, so the caller decides when the badge has been seen.
     */
    public boolean newIconShown;
    public int updateVersion;

    /**
     * These lists are owned by the caller and shared with every BoardConfig and with the
     * other-apps button. This class only appends to them and never removes entries.
     */
    private FileUtils.ArgList<ButtonLayer.IconButton> buttonList;
    private FileUtils.ArgList<ButtonLayer.IconButton> hitTestList;

    /**
     * Stores the shared lists and sets iconSize to 10% of screen height. Any exception is printed
     * and swallowed, so a failed lookup leaves iconSize at 0.
     */
    public PageManager(
            TextStore activity,
            FileUtils.ArgList<ButtonLayer.IconButton> buttonList,
            FileUtils.ArgList<ButtonLayer.IconButton> hitTestList)
    {
        try
        {
            this.urlOpener = activity;
            this.buttonList = buttonList;
            this.hitTestList = hitTestList;

            AppHelper helper = AppHelper.getInstance();
            // iconSize is later used by openBoard as the board's top y, so the board starts just
            // below a band 10% of the screen tall.
            iconSize = helper.percentOf(helper.screenHeight, 10);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a Firebase Storage download of the app-list file and reports the outcome through
     * moreAppsLoadedCallback or moreAppsLoadFailedCallback. The bytes handed to the success
     * callback are meant for loadAppData.
     */
    public void loadMoreApps(boolean verbose)
    {
        try
        {
            FirebaseHelper.StorageHelper storage = new FirebaseHelper.StorageHelper();

            StorageReference rootRef;

            StorageReference fileRef;

            rootRef = storage.getRootReference();

            // With verbose, the file is read from a folder named after this app's package;
            // otherwise it is read from the storage root. The file name is the same either way.
            if(verbose)
            {
                fileRef = rootRef.child(
                        AppHelper.getInstance().context.getPackageName()).child("addmoreapps.dat");
            }
            else
            {
                fileRef = rootRef.child("addmoreapps.dat");
            }

            // Firing the callback and then nulling it means a repeated failure notice cannot reach
            // a stale listener twice.
            storage.onFailureCallback = new FileUtils.ActionCallback() {
                @Override
                public void onComplete(FileUtils.ArgList<Object> args)
                {
                    if(moreAppsLoadFailedCallback != null)
                    {
                        moreAppsLoadFailedCallback.onComplete(args);
                        moreAppsLoadFailedCallback = null;
                    }
                }
            };

            storage.onSuccessCallback = new FileUtils.ActionCallback() {
                @Override
                public void onComplete(FileUtils.ArgList<Object> args)
                {
                    if(moreAppsLoadedCallback != null)
                    {
                        moreAppsLoadedCallback.onComplete(args);
                        moreAppsLoadedCallback = null;
                    }
                }
            };

            // Exceptions thrown while starting the download are caught below, and in that case
            // neither callback fires.
            storage.download(fileRef, false);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true for null or a zero-length array. On any other path it returns the length test,
     * with true as the fallback after an exception.
     */
    private boolean isEmptyIdList(int[] ids)
    {
        if(ids == null)
            return true;

        try
        {
            return ids.length < 1;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return true;
    }

    FileUtils.StringList createIconTitle(int id)
    {
        FileUtils.StringList titles = null;

        try
        {
            if(id == R.drawable.icon_ddi)
            {
                titles = new FileUtils.StringList(2);

                titles.set(0, "띠 나이 계산기");
                titles.set(1, "(나이에 따른 띠 계산)");
            }
            else if(id == R.drawable.icon_tts)
            {
                titles = new FileUtils.StringList(2);

                titles.set(0, "텍스트를 음성으로");
                titles.set(1, "Text to Speech(TTS)");
            }
            else if(id == R.drawable.icon_alarm)
            {
                titles = new FileUtils.StringList(2);

                titles.set(0, "간편 타이머");
                titles.set(1, "Simple Easy Timer");
            }
            else if(id == R.drawable.icon_avr)
            {
                titles = new FileUtils.StringList(2);

                titles.set(0, "평균 계산기");
                titles.set(1, "(산술,기하,가중 평균)");
            }
            else if(id == R.drawable.icon_bitcoin)
            {
                titles = new FileUtils.StringList(2);

                titles.set(0, "비트코인 계산기");
                titles.set(1, "Bitcoin Calculator");
            }
            else if(id == R.drawable.icon_ywa)
            {
                titles = new FileUtils.StringList(2);

                titles.set(0, "윷놀이 게임");
                titles.set(1, "Yutnori Game");
            }
            else if(id == R.drawable.icon_broker)
            {
                titles = new FileUtils.StringList(4);

                titles.set(0, "부동산 중개 수수료 및");
                titles.set(1, "전세→월세→전세 계산");
                titles.set(2, "Real Estate Brokerage");
                titles.set(3, "Fee Calculator");
            }
            else if(id == R.drawable.icon_lotto)
            {
                titles = new FileUtils.StringList(2);

                titles.set(0, "로또 그래프 분석기");
                titles.set(1, "Lotto Graph Analyzer");
            }
            else if(id == R.drawable.icon_rsitax)
            {
                titles = new FileUtils.StringList(3);

                titles.set(0, "양도소득세 계산기");
                titles.set(1, "(스크롤바를 조절하여");
                titles.set(2, "효율적으로 계산)");
            }
            else if(id == R.drawable.icon_blood)
            {
                titles = new FileUtils.StringList(3);

                titles.set(0, "유전 혈액형 계산기");
                titles.set(1, "inherited Blood type");
                titles.set(2, "Calculator");
            }
            else if(id == R.drawable.icon_busustudy)
            {
                titles = new FileUtils.StringList(2);

                titles.set(0, "간단한 게임을 통해");
                titles.set(1, "부수 한자 학습");
            }
            else if(id == R.drawable.icon_webconn)
            {
                titles = new FileUtils.StringList(4);

                titles.set(0, "웹페이지 안전 접속기");
                titles.set(1, "(피싱사이트 검색)");
                titles.set(2, "Webpage safe connector");
                titles.set(3, "(Phishing site blocking)");
            }
            else if(id == R.drawable.icon_qrcode)
            {
                titles = new FileUtils.StringList(4);

                titles.set(0, "QR코드 스캔 후");
                titles.set(1, "피싱사이트 검사");
                titles.set(2, "After scan QR code");
                titles.set(3, "inspect phishing site");
            }
            else if(id == R.drawable.icon_tree)
            {
                titles = new FileUtils.StringList(2);

                titles.set(0, "트리 구조 메모장");
                titles.set(1, "Tree Structure Notepad");
            }
            else if(id == R.drawable.icon_infin)
            {
                titles = new FileUtils.StringList(4);

                titles.set(0, "무한대 큰 수 계산기");
                titles.set(1, "10진수,16진수 지원");
                titles.set(2, "infinity Large number");
                titles.set(3, "Calculator");
            }
            else if(id == R.drawable.icon_num_game)
            {
                titles = new FileUtils.StringList(3);

                titles.set(0, "랜덤 숫자 맞추기 게임");
                titles.set(1, "Random Number");
                titles.set(2, "Matching Game");
            }
            else if(id == R.drawable.icon_puzz)
            {
                titles = new FileUtils.StringList(4);

                titles.set(0, "그림 숫자");
                titles.set(1, "슬라이드 퍼즐");
                titles.set(2, "Picture Number");
                titles.set(3, "Slide Puzzle");
            }
            else if(id == R.drawable.icon_puzz_trv)
            {
                titles = new FileUtils.StringList(2);

                titles.set(0, "사진 퍼즐 여행");
                titles.set(1, "Photo Puzzle Travel");
            }
            else if(id == R.drawable.icon_puzz_usa)
            {
                titles = new FileUtils.StringList(2);

                titles.set(0, "사진 퍼즐 미국 여행");
                titles.set(1, "Photo Puzzle USA Travel");
            }
            else if(id == R.drawable.icon_pwmgr)
            {
                titles = new FileUtils.StringList(2);

                titles.set(0, "패스워드 관리자");
                titles.set(1, "Password manager");
            }
            else if(id == R.drawable.icon_simul)
            {
                // This is the only bundled entry with a single line, so any code reading
                // titles.get(1) must allow for it.
                titles = new FileUtils.StringList(1);

                titles.set(0, "작업 공정 시간 계산기");
            }
            else if(AppHelper.getInstance().usePlayStore)
            {
                if(id == R.drawable.icon_compass)
                {
                    titles = new FileUtils.StringList(1);

                    titles.set(0, "나침반(Compass)");
                }
                else if(id == R.drawable.icon_recoder)
                {
                    titles = new FileUtils.StringList(2);

                    titles.set(0, "녹음기 to wav");
                    titles.set(1, "Sound Recorder");
                }
                else if(id == R.drawable.icon_stockavr)
                {
                    titles = new FileUtils.StringList(1);

                    titles.set(0, "주식 평균단가 계산기");
                }
                else if(id == R.drawable.icon_gif)
                {
                    titles = new FileUtils.StringList(2);

                    titles.set(0, "움직이는 GIF");
                    titles.set(1, "파일 생성기");
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return titles;
    }

    /**
     * Produces one entry per id, in the same order as the ids, so position i of the result belongs
     * to iconIds[i]. Unknown ids add a null entry rather than being skipped, which keeps the
     * positions aligned. Null or empty input returns null.
     */
    private FileUtils.ArgList<FileUtils.StringList> createTitleList(int[] iconIds)
    {
        FileUtils.ArgList<FileUtils.StringList> titleList = null;

        try
        {
            if(isEmptyIdList(iconIds))
                return null;

            titleList = new FileUtils.ArgList<>(iconIds.length);

            for(int i = 0; i < iconIds.length; ++i)
            {
                titleList.add(createIconTitle(iconIds[i]));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return titleList;
    }

    /**
     * Shows a board built only from drawable ids, with titles from createTitleList and clicks
     * resolved by title text through openBoardWithDefaultClick. Icon width and height are 11% of
     * screen width and height.
     */
    public void showBoard(int[] iconIds)
    {
        try
        {
            AppHelper helper = AppHelper.getInstance();

            FileUtils.BoardConfig boardInfo =
                    new FileUtils.BoardConfig(
                            R.drawable.board_moreapps,
                            R.drawable.arrow_left,
                            R.drawable.arrow_right,
                            iconIds, // iconList
                            createTitleList(iconIds), // titleList
                            null,
                            helper.percentOf(helper.screenWidth, 11), // 11%
                            helper.percentOf(helper.screenHeight, 11), // 11%
                            buttonList, hitTestList);

            openBoardWithDefaultClick(boardInfo);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Holds the parsed app list in parallel form: icons[i], titles.get(i) and links.get(i)
     * describe the same app. After parsing, count equals the number of entries kept.
     */
    public class AppList
    {
        public Bitmap[] icons;
        public FileUtils.ArgList<FileUtils.StringList> titles;
        public FileUtils.ArgList<StoreLinks> links;
        /**
         * This starts as the count declared in the data, and parseAppData lowers it to the number
         * of entries it actually kept.
         */
        public int count;
        /**
         * Set by showBoardWithData the first time it runs, so the bundled icons, titles and links
         * are appended only once.
         */
        public boolean iconsLoaded;

        public AppList(int count)
        {
            this.count = count;
            this.icons = new Bitmap[count];
            this.titles = new FileUtils.ArgList<>(count);
            this.links = new FileUtils.ArgList<>(count);
        }
    }

    /**
     * Replaced wholesale by loadAppData. It is null until a parse succeeds, and a failed parse
     * sets it back to null.
     */
    public AppList appData;
    /**
     * When true, the first showBoardWithData call pre-selects every downloaded entry, provided
     * pendingIndices is still null.
     */
    public boolean selectable;
    /**
     * Board indices to highlight. These are either supplied by the caller or filled once by
     * showBoardWithData with 0..n-1 for the n downloaded icons.
     */
    public FileUtils.IntList pendingIndices;

    /**
     * Does nothing when no app data has been loaded. Otherwise it passes appData's own icons and
     * titles, so the merge in showBoardWithData appends into appData.titles itself.
     */
    public void showSelectedBoard(FileUtils.IntList indices)
    {
        try
        {
            if(appData != null)
                showBoardWithData(appData.icons, appData.titles, indices);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the downloaded apps followed by the bundled ones. The first call merges the bundled
     * icons, titles and links after the downloaded entries. Later calls reuse the merged appData
     * as it is. A tap is resolved by finding the tapped label among the titles and using that
     * position in appData.links.
     */
    public void showBoardWithData(Bitmap[] iconList, FileUtils.ArgList<FileUtils.StringList> titleList,
                                  FileUtils.IntList indices)
    {
        try
        {
            AppHelper helper = AppHelper.getInstance();

            // The flag is set before merging, so an exception part-way through the merge is not
            // retried on the next call.
            if(appData.iconsLoaded == false)
            {
                appData.iconsLoaded = true;

                // Bundled titles and links are derived from the same id list in the same order.
                // This keeps bundled entry k at position n+k in every parallel list, where n is
                // the number of downloaded entries.
                int[] iconIds = getIconIds();

                FileUtils.ArgList<FileUtils.StringList> bundledTitles =
                        createTitleList(iconIds);

                FileUtils.ArgList<StoreLinks> bundledLinks = toStoreLinks(bundledTitles);

                // Downloaded bitmaps come first, then bundled ones. For example, 3 downloaded and
                // 21 bundled give 24 icons, and bundled icon 0 sits at index 3.
                Bitmap[] merged = mergeBitmaps(iconList, iconIds);

                // This appends to the list passed in. When called from showSelectedBoard that list
                // is appData.titles itself, so the merge edits it in place.
                titleList.addAll(bundledTitles);

                // This must run before appData.icons is replaced at the merge, because its length
                // here is still the downloaded count. For example, 3 downloaded icons yield the
                // selection [0, 1, 2], which covers only the downloaded apps.
                if(selectable && pendingIndices == null && appData.icons != null && appData.icons.length > 0)
                {
                    int newIconCount = appData.icons.length;
                    pendingIndices = new FileUtils.IntList(newIconCount);

                    for(int i = 0; i < newIconCount; ++i)
                    {
                        pendingIndices.add(i);
                    }

                    indices = pendingIndices;
                }

                // Links are appended rather than replaced, so the parsed links stay in front,
                // matching the order of the icons and titles.
                appData.icons = merged;
                appData.titles = titleList;
                appData.links.addAll(bundledLinks);
            }
            
            // Built from appData rather than the arguments, so calls after the first also show the
            // merged list.
            FileUtils.BoardConfig boardInfo =
                    new FileUtils.BoardConfig(
                            R.drawable.board_moreapps,
                            R.drawable.arrow_left,
                            R.drawable.arrow_right,
                            appData.icons,
                            appData.titles,
                            null,
                            helper.percentOf(helper.screenWidth, 11), // 11%
                            helper.percentOf(helper.screenHeight, 11), // 11%
                            buttonList, hitTestList);

            // The given indices become the board selection. On the first call with selectable set,
            // this is the freshly built pendingIndices.
            openBoard(boardInfo, indices, new FileUtils.TouchListener()
            {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args)
                {
                    try
                    {
                        ButtonLayer.IconButton iconButton =
                                (ButtonLayer.IconButton) args.get(0);

                        if(iconButton == null || iconButton.label == null || appData.titles == null)
                            return;

                        FileUtils.StringList titles;

                        FileUtils.Cursor2 cursor = new FileUtils.Cursor2();

                        while(true)
                        {
                            titles = appData.titles.next(cursor);

                            if(titles == null)
                                break;

                            if(FileUtils.isSame(titles.get(0), iconButton.label.get(0)))
                            {
                                int index = 0;

                                // The matched entry's position is taken as cursor.index - 1, or 0
                                // when the cursor is not past 0. That position indexes
                                // appData.links, which holds the same order as the titles.
                                if(cursor.index > 0)
                                    index = cursor.index - 1;

                                StoreLinks links = appData.links.get(index);

                                if(links != null)
                                {
                                    // usePlayStore selects playStoreUrl, otherwise oneStoreUrl.
                                    // Either may be null.
                                    if(AppHelper.getInstance().usePlayStore)
                                    {
                                        urlOpener.openUrl(links.playStoreUrl);
                                    }
                                    else
                                    {
                                        urlOpener.openUrl(links.oneStoreUrl);
                                    }
                                }

                                break;
                            }
                        }

                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Bundled icon ids in display order: 21 normally, 25 with usePlayStore. The array size must
     * match the highest index filled below.
     */
    public int []getIconIds()
    {
        int []iconIds = null;

        try
        {
            AppHelper helper = AppHelper.getInstance();

            // The array size depends on usePlayStore, and the ids are written into it in display
            // order. In the merged board this order is the bundled icons' order after the
            // downloaded ones.
            if(helper.usePlayStore)
            {
                iconIds = new int[25];
            }
            else
            {
                iconIds = new int[21];
            }

            iconIds[0] = R.drawable.icon_ddi;
            iconIds[1] = R.drawable.icon_tts;
            iconIds[2] = R.drawable.icon_alarm;
            iconIds[3] = R.drawable.icon_avr;
            iconIds[4] = R.drawable.icon_bitcoin;
            iconIds[5] = R.drawable.icon_ywa;
            iconIds[6] = R.drawable.icon_broker;
            iconIds[7] = R.drawable.icon_lotto;
            iconIds[8] = R.drawable.icon_rsitax;
            iconIds[9] = R.drawable.icon_blood;
            iconIds[10] = R.drawable.icon_busustudy;
            iconIds[11] = R.drawable.icon_webconn;
            iconIds[12] = R.drawable.icon_qrcode;
            iconIds[13] = R.drawable.icon_tree;
            iconIds[14] = R.drawable.icon_infin;
            iconIds[15] = R.drawable.icon_num_game;
            iconIds[16] = R.drawable.icon_puzz;
            iconIds[17] = R.drawable.icon_puzz_trv;
            iconIds[18] = R.drawable.icon_puzz_usa;
            iconIds[19] = R.drawable.icon_pwmgr;
            iconIds[20] = R.drawable.icon_simul;

            if(helper.usePlayStore)
            {
                iconIds[21] = R.drawable.icon_compass;
                iconIds[22] = R.drawable.icon_recoder;
                iconIds[23] = R.drawable.icon_stockavr;
                iconIds[24] = R.drawable.icon_gif;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return iconIds;
    }

    /**
     * Shows only the bundled apps. It is equivalent to showBoard(getIconIds()).
     */
    public void showDefaultBoard()
    {
        try
        {
            showBoard(getIconIds());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * This is 10% of screen height, set in the constructor. openBoard uses it as the board's top y
     * coordinate, not as an icon dimension.
     */
    public int iconSize;

    /**
     * Returns a new array with the given bitmaps first, followed by one bitmap loaded from
     * resources for each id, in that order. Either input may be null. If both are null or empty,
     * it returns null. An exception part-way through leaves the rest of the slots null.
     */
    public Bitmap[] mergeBitmaps(Bitmap[] bitmapList, int[] iconIds)
    {
        Bitmap[] bitmaps = null;

        try
        {
            int length = 0;

            if(bitmapList != null)
                length += bitmapList.length;

            if(iconIds != null)
                length += iconIds.length;

            if(length < 1)
                return null;

            bitmaps = new Bitmap[length];

            int index = 0;
            int i;

            if(bitmapList != null && bitmapList.length > 0)
            {
                for(i = 0; i < bitmapList.length; ++i, ++index)
                {
                    bitmaps[index] = bitmapList[i];
                }
            }

            if(iconIds != null && iconIds.length > 0)
            {
                // A single loader is reused for every id, and each loaded bitmap goes into the
                // slot right after the previous one.
                FileUtils.BitmapLoader loader = new FileUtils.BitmapLoader();

                for(i = 0; i < iconIds.length; ++i, ++index)
                {
                    bitmaps[index] = loader.load(iconIds[i]);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return bitmaps;
    }

    /**
     * Holds the two store URLs for one app. Either URL may be null, and the active one is chosen
     * by usePlayStore at click time.
     */
    private class StoreLinks
    {
        String playStoreUrl;
        String oneStoreUrl;

        /**
         * True only when both URLs are empty, as judged by FileUtils.isEmpty. findStoreLinks uses
         * it to turn an empty result into null.
         */
        public boolean hasNoUrl()
        {
            return FileUtils.isEmpty(playStoreUrl) &&
                    FileUtils.isEmpty(oneStoreUrl);
        }

        /**
         * Two entries count as the same app if either URL pair matches. findNewAppIndices relies
         * on this, so sharing one URL is enough to treat an app as already known.
         */
        public boolean isSameApp(StoreLinks appLinks)
        {
            if(appLinks == null)
                return false;

            if(FileUtils.isSame(this.playStoreUrl, appLinks.playStoreUrl))
                return true;

            if(FileUtils.isSame(this.oneStoreUrl, appLinks.oneStoreUrl))
                return true;

            return false;
        }
    }

    /**
     * Finds the hard-coded links for a title by substring match, testing the keys in order and
     * stopping at the first hit. A key found inside another app's title would therefore shadow
     * that app if it came earlier. Empty titles, unmatched titles and results with no URL return
     * null.
     */
    private StoreLinks findStoreLinks(String title)
    {
        StoreLinks links = new StoreLinks();

        try
        {
            if(FileUtils.isEmpty(title))
                return null;

            if(FileUtils.contains(title, "띠 나이 계산기"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.ageddi";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000752318";
            }
            else if(FileUtils.contains(title, "텍스트를 음성으로"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.texttospeech";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000747977";
            }
            else if(FileUtils.contains(title, "간편 타이머"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.alarmtimer";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000751447";
            }
            else if(FileUtils.contains(title, "평균 계산기"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.anycalc";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000750771";
            }
            else if(FileUtils.contains(title, "비트코인 계산기"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.coincalc";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000747071";
            }
            else if(FileUtils.contains(title, "윷놀이"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.yutwithanimal";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000734103";
            }
            else if(FileUtils.contains(title, "부동산"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.realestatebrokeragecalc";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000742570";
            }
            else if(FileUtils.contains(title, "로또 그래프 분석기"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.lotto";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000746868";
            }
            else if(FileUtils.contains(title, "양도소득세 계산기"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.realestatetransferincometax";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000750599";
            }
            else if(FileUtils.contains(title, "혈액형 계산기"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.bloodtype";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000751024";
            }
            else if(FileUtils.contains(title, "간단한 게임"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.busustudy";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000742072";
            }
            else if(FileUtils.contains(title, "웹페이지 안전 접속기"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.websitemanager";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000750695";
            }
            else if(FileUtils.contains(title, "QR코드"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.qrcodescanner";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000750701";
            }
            else if(FileUtils.contains(title, "트리 구조 메모장"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.treememo";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000750737";
            }
            else if(FileUtils.contains(title, "무한대 큰 수 계산기"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.infinitybignumbercalc";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000744362";
            }
            else if(FileUtils.contains(title, "랜덤 숫자 맞추기 게임"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.numbermatchinggame";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000751288";
            }
            else if(FileUtils.contains(title, "그림 숫자"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.photopuzzle";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000750724";
            }
            else if(FileUtils.contains(title, "사진 퍼즐 여행"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.photopuzzletravel";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000750936";
            }
            else if(FileUtils.contains(title, "사진 퍼즐 미국 여행"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.photopuzzleusa";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000751021";
            }
            else if(FileUtils.contains(title, "패스워드 관리자"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.passwordmanager";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000744363";
            }
            else if(FileUtils.contains(title, "작업 공정 시간 계산기"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.progresstimesimul";
                links.oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000748846";
            }
            else if(FileUtils.contains(title, "나침반"))
            {
                // This entry and the three after it have only playStoreUrl. Without usePlayStore
                // the default click finds no oneStoreUrl and opens nothing.
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.compass";
            }
            else if(FileUtils.contains(title, "녹음기"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.audiorecoder";
            }
            else if(FileUtils.contains(title, "주식 평균단가 계산기"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.stockaveragepricecalc";
            }
            else if(FileUtils.contains(title, "움직이는 GIF"))
            {
                links.playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.gifmaker";
            }
            else
            {
                return null;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Reached after a match, or after an exception, in which case it returns whatever URLs had
        // been filled in so far.
        return links.hasNoUrl() ? null : links;
    }

    /**
     * Builds links in title order. Null title entries are skipped rather than kept as null, while
     * unmatched titles add a null link. Null or empty input returns null.
     */
    private FileUtils.ArgList<StoreLinks> toStoreLinks(FileUtils.ArgList<FileUtils.StringList> titleList)
    {
        if(titleList == null)
            return null;

        FileUtils.ArgList<StoreLinks> linkList = null;

        try
        {
            int size = titleList.size();

            if(size < 1)
                return null;

            linkList = new FileUtils.ArgList<>(size);
            FileUtils.StringList titles;

            for(int i = 0; i < size; ++i)
            {
                titles = titleList.get(i);

                if(titles == null)
                    continue;

                linkList.add(findStoreLinks(titles.get(0)));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return linkList;
    }

    /**
     * Click handler for boards built from drawable ids. It resolves the link from the tapped
     * label's text instead of a list index, so it works without appData.
     */
    private void openBoardWithDefaultClick(FileUtils.BoardConfig boardInfo)
    {
        try
        {
            openBoard(boardInfo, null, new FileUtils.TouchListener()
            {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args)
                {
                    try
                    {
                        ButtonLayer.IconButton iconButton =
                                (ButtonLayer.IconButton) args.get(0);

                        if(iconButton == null || iconButton.label == null)
                            return;

                        String title = iconButton.label.get(0);

                        StoreLinks links = findStoreLinks(title);

                        if(links == null)
                            return;

                        // A missing URL for the active store makes the tap a no-op.
                        if(AppHelper.getInstance().usePlayStore)
                        {
                            if(links.playStoreUrl != null)
                                urlOpener.openUrl(links.playStoreUrl);
                        }
                        else
                        {
                            if(links.oneStoreUrl != null)
                                urlOpener.openUrl(links.oneStoreUrl);
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the shared layout and listeners to a board and shows it. A null config returns at
     * once.
     */
    private void openBoard(FileUtils.BoardConfig boardInfo, FileUtils.IntList indices, FileUtils.TouchListener listener)
    {
        if(boardInfo == null)
            return;

        try
        {
            AppHelper helper = AppHelper.getInstance();

            // The board is cleared before it is configured and shown, so calling this again with
            // the same config does not stack old content.
            boardInfo.setColumns(1);
            boardInfo.clear();
            // Both padding values are fractions of screen height: 2% on top and 5% on the left.
            boardInfo.setPaddingTop(helper.percentOf(helper.screenHeight, 2));
            boardInfo.setPaddingLeft(helper.percentOf(helper.screenHeight, 5));
            boardInfo.setSpacing(3);
            boardInfo.setTouchListener(listener);
            boardInfo.grid.selection = indices;
            boardInfo.selection = indices;
            boardInfo.clickListener = clickListener;

            // The board spans the full screen width. It starts at y = iconSize (10% of height) and
            // is 70% of the screen height tall.
            boardInfo.show(0, iconSize, helper.screenWidth, helper.percentOf(helper.screenHeight, 70));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the downloaded bytes and replaces appData with the result. The return value reports
     * whether parsing produced a list. A failed parse also discards any previous appData.
     */
    public boolean loadAppData(byte []bytes)
    {
        if(bytes == null)
            return false;

        this.appData = parseAppData(bytes);

        return this.appData != null;
    }

    /**
     * Returns a shorter array holding the non-null bitmaps in their original order. For example,
     * [a, null, b] gives [a, b]. An input with no non-null entries gives null.
     */
    public static Bitmap[] compactBitmaps(Bitmap[] origin)
    {
        if(origin == null)
            return null;

        Bitmap[] result = null;

        try
        {
            int count = 0;

            // The first pass counts the non-null entries so the result can be allocated at its
            // exact size.
            for(int i = 0; i < origin.length; ++i)
            {
                if(origin[i] != null)
                    count++;
            }

            if(count == 0)
                return null;

            result = new Bitmap[count];

            int index = 0;

            for(int i = 0; i < origin.length; ++i)
            {
                if(origin[i] != null)
                {
                    result[index++] = origin[i];
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Reads a 4-byte app count, then these records in sequence for each app: a name, a group of
     * title lines, the play-store URL, the other store URL and the icon bytes. Every string is a
     * 4-byte length in characters followed by length * 2 bytes. Any read error returns null
     * instead of a partial list.
     */
    public AppList parseAppData(byte[] data)
    {
        if(data == null)
            return null;

        AppList appList = null;

        try
        {
            int offset = 0;
            // Each readInt consumes 4 bytes, and the offset is advanced by hand after every field.
            // Each field's position depends on all the lengths read before it.
            int count = FileUtils.readInt(data, offset);
            offset += 4;

            // A zero or negative count means the list is empty and returns null.
            if(count < 1)
                return null;

            AppHelper helper = AppHelper.getInstance();

            appList = new AppList(count);

            // j is the next free slot in icons. Because kept entries fill the slots from 0 upward,
            // any unused slots are all at the end.
            int j = 0;
            int included = 0;

            for(int i = 0; i < count; ++i)
            {
                int appNameLength = FileUtils.readInt(data, offset);
                offset += 4;

                int byteCount = appNameLength * 2; // short(01,02) to char(A,가)

                byte[] appName = FileUtils.copyRange(data, offset, byteCount);
                // the app name is decoded but not kept
                FileUtils.toText(appName);
                offset += byteCount;

                int titleGroupCount = FileUtils.readInt(data, offset);
                offset += 4;

                byte[] appTitle = null;

                FileUtils.StringList titleGroup = new FileUtils.StringList();

                // Reads titleGroupCount strings into one group. A count of 0 leaves the group
                // empty.
                for(int t = 0; t < titleGroupCount; ++t)
                {
                    int titleLength = FileUtils.readInt(data, offset);
                    offset += 4;
                    byteCount = titleLength * 2;
                    appTitle = FileUtils.copyRange(data, offset, byteCount);
                    offset += byteCount;

                    titleGroup.add(FileUtils.toText(appTitle));
                }

                StoreLinks links = new StoreLinks();
                int storeLength;
                byte []linkData;

                // A URL length of 0 or less leaves that URL null and consumes no string bytes,
                // only the 4-byte length.
                storeLength = FileUtils.readInt(data, offset);
                offset += 4;

                if(storeLength > 0)
                {
                    byteCount = storeLength * 2;
                    linkData = FileUtils.copyRange(data, offset, byteCount);
                    offset += byteCount;
                    links.playStoreUrl = FileUtils.toText(linkData);
                }

                storeLength = FileUtils.readInt(data, offset);
                offset += 4;

                if(storeLength > 0)
                {
                    byteCount = storeLength * 2;
                    linkData = FileUtils.copyRange(data, offset, byteCount);
                    offset += byteCount;
                    links.oneStoreUrl = FileUtils.toText(linkData);
                }

                // The icon length is in bytes, not characters, so it is not doubled like the
                // string lengths.
                byteCount = FileUtils.readInt(data, offset);
                offset += 4;

                byte[] buffer = FileUtils.copyRange(data, offset, byteCount);
                offset += byteCount;

                // Without usePlayStore, apps lacking oneStoreUrl are skipped, but their bytes
                // were still consumed above, so the offset stays in step.
                if(helper.usePlayStore || links.oneStoreUrl != null)
                {
                    appList.titles.add(titleGroup);
                    appList.links.add(links);
                    // decodeByteArray may return null for bytes it cannot decode. Such a slot
                    // would be removed by compactBitmaps only when some entries were also skipped.
                    appList.icons[j] = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                    j++;

                    included++;
                }
            }

            // When some apps were skipped, the count is corrected and the trailing empty icon
            // slots are dropped. For example, 5 records with 2 skipped give count 3 and a
            // 3-element icons array.
            if(appList.count != included)
            {
                appList.count = included;
                appList.icons = compactBitmaps(appList.icons);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // Returning null here means loadAppData reports failure, rather than keeping a list
            // whose later offsets could be out of step.
            return null;
        }

        return appList;
    }

    /**
     * Downloads the update file from Firebase Storage on a new thread and reports the result
     * through updateLoadedCallback or updateLoadFailedCallback. The callbacks may therefore be
     * invoked off the UI thread.
     */
    public void loadUpdateInfo(final boolean verbose)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    FirebaseHelper.StorageHelper storage = new FirebaseHelper.StorageHelper();

                    StorageReference rootRef;

                    StorageReference fileRef;

                    rootRef = storage.getRootReference();

                    // With verbose, the file is read from the package-named folder; otherwise from
                    // the storage root.
                    if(verbose)
                    {
                        fileRef = rootRef.child(
                                AppHelper.getInstance().context.getPackageName()).
                                child("addupdate.txt");
                    }
                    else
                    {
                        fileRef = rootRef.child("addupdate.txt");
                    }

                    // These callbacks are one-shot in the same way as those in loadMoreApps: each
                    // field is nulled after it fires.
                    storage.onFailureCallback = new FileUtils.ActionCallback() {
                        @Override
                        public void onComplete(FileUtils.ArgList<Object> args)
                        {
                            if(updateLoadFailedCallback != null)
                            {
                                updateLoadFailedCallback.onComplete(args);
                                updateLoadFailedCallback = null;
                            }
                        }
                    };

                    storage.onSuccessCallback = new FileUtils.ActionCallback() {
                        @Override
                        public void onComplete(FileUtils.ArgList<Object> args)
                        {
                            if(updateLoadedCallback != null)
                            {
                                updateLoadedCallback.onComplete(args);
                                updateLoadedCallback = null;
                            }
                        }
                    };

                    storage.download(fileRef, false);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns the indices in newApps whose links match no entry in oldApps, using isSameApp. It
     * returns null when either list is null, when every app already existed, or on an exception.
     * The returned indices count from 0 in newApps.links, which fits a selection over the
     * downloaded entries only.
     */
    public FileUtils.IntList findNewAppIndices(AppList oldApps, AppList newApps)
    {
        if(oldApps == null || newApps == null)
            return null;

        FileUtils.IntList list = null;

        try
        {
            // Each new entry is compared with every old entry, so the cost is the product of the
            // two counts.
            int newCount = newApps.links.size();

            for(int i = 0; i < newCount; ++i)
            {
                StoreLinks appLinks =  newApps.links.get(i);

                boolean existed = false;

                for(int k = 0, oldCount = oldApps.links.size(); k < oldCount; ++k)
                {
                    if(appLinks.isSameApp(oldApps.links.get(k)))
                    {
                        existed = true;
                        break;
                    }
                }

                // The list is created lazily, so "no new apps" comes back as null rather than as
                // an empty list.
                if(existed == false)
                {
                    if(list == null)
                        list = new FileUtils.IntList();
                    list.add(i);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }

        return list;
    }

    /**
     * Re-runs layout, then shifts by 1% of width and 4% of height. The offsets are added after
     * placeLabelBelow() so they apply to the position it computes.
     */
    void updateOtherAppsButton()
    {
        try
        {
            // Does nothing until getOrCreateOtherAppsButton has created the button.
            if(otherAppsButton != null)
            {
                AppHelper helper = AppHelper.getInstance();

                otherAppsButton.placeLabelBelow();

                otherAppsButton.offsetX += helper.percentOf(helper.screenWidth, 1); // 1%
                otherAppsButton.offsetY += helper.percentOf(helper.screenHeight, 4); // 4%
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the other-apps button once, adds it to the shared lists and returns it. Later calls
     * return the same instance and ignore both arguments, so the first call alone sets the
     * listener and decides on the badge.
     */
    ButtonLayer.IconButton getOrCreateOtherAppsButton(boolean markNew, FileUtils.TouchListener listener)
    {
        try
        {
            // Creation happens only here, which keeps the button from being added to buttonList
            // and hitTestList twice.
            if(otherAppsButton == null)
            {
                AppHelper helper = AppHelper.getInstance();

                this.otherAppsButton = new ButtonLayer.IconButton(R.drawable.btn_moreapps,
                        helper.percentOf(helper.screenWidth, 15), // 15%
                        helper.percentOf(helper.screenHeight, 9)); // 9%

                this.otherAppsButton.setStyle(2.5f, Color.WHITE);
                this.otherAppsButton.label = new FileUtils.StringList("다른앱 소개");
                this.otherAppsButton.label.set(1, "other apps");
                // The label is placed before the offsets are added. Here the y offset is 3% of
                // screen height, while updateOtherAppsButton later uses 4%.
                this.otherAppsButton.placeLabelBelow();

                this.otherAppsButton.offsetX += helper.percentOf(helper.screenWidth, 1); // 1%
                this.otherAppsButton.offsetY += helper.percentOf(helper.screenHeight, 3); // 3%

                // Touches on the button reach the caller's listener through this request object.
                otherAppsButton.request = new FileUtils.Request();
                otherAppsButton.request.listener = listener;

                // Adding the button to hitTestList is what makes it receive touches.
                buttonList.add(this.otherAppsButton);
                hitTestList.add(this.otherAppsButton);

                // The badge is added only when markNew is requested and newIconShown is still
                // false. It goes into buttonList only, so the badge is drawn but not hit-tested.
                if(markNew)
                {
                    if(this.newIconShown == false)
                    {
                        ButtonLayer.IconButton newIconButton = new ButtonLayer.IconButton(R.drawable.new_icon,
                                helper.percentOf(helper.screenWidth, 4), // 4%
                                helper.percentOf(helper.screenHeight, 4)); // 4%

                        this.otherAppsButton.addChild(newIconButton);
                        // Centres the badge on the parent's right edge, half its width past it,
                        // and places it half its height above the button's y.
                        newIconButton.setPosition(newIconButton.parent.getWidth() - newIconButton.getWidth() / 2,
                                this.otherAppsButton.getY() - newIconButton.getHeight() / 2);

                        buttonList.add(newIconButton);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return this.otherAppsButton;
    }
}
