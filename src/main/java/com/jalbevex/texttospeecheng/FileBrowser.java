/*
 * Shows a file picker inside a caller's RelativeLayout: a TextView holding the current path above
 * a ListView of that directory's entries. init either lists the default external storage at once
 * or, when a scene button is set and a /storage volume named like 1A2B-3C4D is mounted, first
 * draws a two-button chooser on that scene whose taps call showDirectory. Row clicks read the
 * shown path from pathView, then goUp or enterDirectory refill the shared entries list in place
 * and notify the adapter. A click that reaches a file hands its path to fileSelectedCallback and
 * itemListener; results starting with '_' are shown as a toast instead.
 */
package com.jalbevex.texttospeecheng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FileBrowser {
    /**
     * Invoked after fileSelectedCallback when a file is chosen; if its args map exists, slot 0 is
     * overwritten with the chosen path first.
     */
    public FileUtils.Request itemListener;
    /**
     * Receives the chosen file path as the single element of an ArgList.
     */
    public FileUtils.ActionCallback fileSelectedCallback;
    /**
     * Directory whose names fill entries; getView and sortEntries both build child paths as
     * currentDir + "/" + name, so it must match the listing on screen.
     */
    public String currentDir;
    private ButtonLayer.IconButton storageItem;
    /**
     * Button layer the storage chooser is built on; it is set by the three-argument setTextStyle
     * or by showOverlay, and init skips the chooser when it is null.
     */
    private ButtonLayer.IconButton scene;
    private ButtonLayer.IconButton overlayItem;
    private ArrayList<String> entries;
    private ArrayAdapter<String> entryAdapter;
    private RelativeLayout parentLayout;
    private RelativeLayout ownerLayout;
    private ListView listView;
    private LayoutInflater inflater;
    private Context viewContext;
    private String rootDir = "";
    /**
     * pendingPath, previousPath and currentPath are scratch state for one navigation step;
     * currentPath is re-read from pathView on every click.
     */
    private String pendingPath = "";
    private String previousPath = "";
    private String currentPath = "";
    /**
     * Row index last entered, so goUp can scroll the parent listing back near it; only one level
     * is remembered.
     */
    private int lastSelectedPosition;
    private TextView pathView;
    /**
     * Volume name under /storage found by findExternalStorage, or null; goUp only returns to the
     * chooser when this is non-null.
     */
    private String externalStoragePath;
    private int textColor;
    private float textSize;

    /**
     * A size of zero or less falls back to AppHelper.percentOf(screenHeight, 2).
     */
    public void setTextStyle(int color, float size) {
        textColor = color;
        textSize = size;

        if (size <= 0) {
            AppHelper apps = AppHelper.getInstance();
            textSize = apps.percentOf(apps.screenHeight, 2);
        }
    }

    /**
     * Same as the two-argument form but also stores the scene, which has to happen before init for
     * the storage chooser to be offered.
     */
    public void setTextStyle(ButtonLayer.IconButton owner, int color, float size) {
        scene = owner;
        textColor = color;
        textSize = size;

        if (size <= 0) {
            AppHelper apps = AppHelper.getInstance();
            textSize = apps.percentOf(apps.screenHeight, 2);
        }
    }

    /**
     * Attaches layout to main before the main init runs, so the list views end up inside main;
     * noStorageMode is always false on this path.
     */
    public String init(Context context, RelativeLayout main, RelativeLayout layout) {
        parentLayout = main;
        if (main != null && layout != null) {
            main.addView(layout);
        }

        return init(context, layout, false);
    }

    /**
     * Returns null on success or when the chooser is shown, a "false:" string for a missing
     * context or layout, or an error string from listDirectory. With noStorageMode true the
     * default storage directory is listed without looking for a card.
     */
    public String init(Context context, RelativeLayout layout, boolean noStorageMode) {
        if (context == null) {
            return "false:empty context";
        }
        if (layout == null) {
            return "false:empty owner layout";
        }

        // The inflater is kept for getView, which inflates fexpl_layout rows when no recycled view
        // is given.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewContext = context;
        ownerLayout = layout;

        //TextView와 ListView 준비...
        pathView = new TextView(context);
        listView = new ListView(context);

        //Mount Check...
        if (noStorageMode == true) {
            return showDirectory(null);
        }
        // This is a bare volume name under /storage, not a full path. It is used later as
        // "/storage/" + name, and it is null when no name matches. Without a scene no chooser can
        // be built, so the card is then left out and the default storage is listed.
        externalStoragePath = scene != null ? findExternalStorage() : null;
        if (FileUtils.isMounted(externalStoragePath)) {
            showStorageChoices(externalStoragePath);
        }
        else {
            return showDirectory(null);
        }

        return null;
    }

    /**
     * Scrolls after a 100 ms delay, giving the ListView time to take in the adapter's new row
     * count; a position past the end is clamped, so 30 with 12 rows scrolls to row 11. The Handler
     * is tied to the calling thread's Looper.
     */
    public void scrollToPosition(final int position) {
        try {
            if (listView != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int pos = position;
                            int count = listView.getCount();
                            if (pos >= count && count > 0) {
                                pos = count - 1;
                            }

                            listView.smoothScrollToPosition(pos);
                        }
                        catch (Exception ex) {
                            FileUtils.logError(ex);
                            ex.printStackTrace();
                        }
                    }
                }, 100);
            }
        }
        catch (Exception ex) {
            FileUtils.logError(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Builds the chooser as a child of scene: a full-width panel covering the lower 90 percent of
     * the screen, holding a built-in storage button and an SD card button to its right. Either tap
     * releases the panel and clears storageItem before listing, so the chooser is gone before the
     * list views are added. Does nothing without a scene.
     */
    private void showStorageChoices(final String externalStoragePath) {
        //Menu...
        if (scene != null) {
            AppHelper apps = AppHelper.getInstance();

            storageItem = scene.addButton(R.drawable.fexpl_seldisk,
                            apps.screenWidth, apps.percentOf(apps.screenHeight, 90));
            storageItem.setPosition(0, apps.percentOf(apps.screenHeight, 10));

            ButtonLayer.IconButton innerItem = storageItem.addButton(R.drawable.fexpl_internal,
                    apps.percentOf(apps.screenWidth, 20), apps.percentOf(apps.screenHeight, 20));
            innerItem.setPosition(storageItem.getX(), storageItem.getY());
            innerItem.setOffset(apps.percentOf(apps.screenWidth, 10), apps.percentOf(apps.screenHeight, 40));
            innerItem.setStyle(4, Color.BLACK);
            innerItem.label = new FileUtils.StringList("Built-in storage");
            innerItem.placeLabelBelow();
            innerItem.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    if (storageItem != null) {
                        storageItem.release();
                        storageItem = null;
                    }

                    showDirectory(null);
                }
            });

            ButtonLayer.IconButton outerItem = storageItem.addButton(R.drawable.fexpl_sdcard, innerItem.getWidth(), innerItem.getHeight());
            innerItem.attachRight(outerItem, true);
            outerItem.setOffset(apps.percentOf(apps.screenWidth, 20), 0);
            outerItem.setStyle(4, Color.BLACK);
            outerItem.label = new FileUtils.StringList("Additional mounting");
            outerItem.label.set(1, "SD Card");
            outerItem.placeLabelBelow();
            outerItem.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                    if (storageItem != null) {
                        storageItem.release();
                        storageItem = null;
                    }

                    // The card's root is /storage/ plus the bare volume name, such as
                    // /storage/1A2B-3C4D.
                    showDirectory("/storage/" + externalStoragePath);
                }
            });
        }
    }

    /**
     * Adds the path and list views to ownerLayout, makes a fresh entries list and adapter, lists
     * rootPath (or the default external storage when it is empty) and wires row clicks. The views
     * must not already have a parent, which is why goUp removes them before the chooser comes
     * back; any exception is reported through showException and null is returned.
     */
    private String showDirectory(String rootPath) {
        try {
            ownerLayout.addView(pathView);
            ownerLayout.addView(listView);

            //Release previous lists...
            if (entries != null) {
                entries.clear();
            }
            // The adapter below is bound to this list object, so later listings clear and refill
            // it rather than replace it.
            entries = new ArrayList<>();
            AppHelper apps = AppHelper.getInstance();

            if (entryAdapter != null) {
                entryAdapter.clear();
            }
            entryAdapter = new ArrayAdapter<String>(viewContext, R.layout.fexpl_layout, entries) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View itemView = convertView;
                    try {
                        // Restyles the TextViews already inside the ListView, recursing into
                        // nested groups, before this row is filled.
                        applyTextStyle(parent);

                        if (itemView == null) {
                            itemView = inflater.inflate(R.layout.fexpl_layout, parent, false);
                        }

                        TextView nameView = itemView.findViewById(R.id.filetext);
                        nameView.setTextColor(textColor);
                        nameView.setTextSize(textSize);

                        //파일명...
                        String path = entries.get(position);
                        nameView.setText(path);

                        // Whether the row is a folder is decided against currentDir, so the icon
                        // is only right while currentDir matches the listing.
                        File file = new File(currentDir + "/" + path);
                        ImageView image = itemView.findViewById(R.id.folderimg);
                        if (file.isDirectory()) {
                            image.setImageBitmap(
                                    BitmapFactory.decodeResource(
                                            AppHelper.getInstance().context.getResources(), R.drawable.folder));
                        }
                        else {
                            AppHelper apps = AppHelper.getInstance();
                            Bitmap bitmap = null;

                            // Files pick an icon by extension; image extensions are flagged for a
                            // real thumbnail instead, and any other extension leaves bitmap null.
                            String ext = FileUtils.getExtension(path);
                            boolean loadAsImage = false;
                            if (FileUtils.hasExtension(ext, "png") == true ||
                                FileUtils.hasExtension(ext, "jpg") == true ||
                                FileUtils.hasExtension(ext, "webp") == true ||
                                FileUtils.hasExtension(ext, "gif") == true ||
                                FileUtils.hasExtension(ext, "jpeg") == true) {
                                loadAsImage = true;
                            }
                            else if (FileUtils.hasExtension(ext, "txt") == true) {
                                bitmap = BitmapFactory.decodeResource(apps.context.getResources(), R.drawable.icon_text);
                            }
                            else if (FileUtils.hasExtension(ext, "hwp") == true) {
                                bitmap = BitmapFactory.decodeResource(apps.context.getResources(), R.drawable.icon_text);
                            }
                            else if (FileUtils.hasExtension(ext, "doc") == true) {
                                bitmap = BitmapFactory.decodeResource(apps.context.getResources(), R.drawable.icon_text);
                            }
                            else if (FileUtils.hasExtension(ext, "pdf") == true) {
                                bitmap = BitmapFactory.decodeResource(apps.context.getResources(), R.drawable.icon_pdf);
                            }
                            else if (FileUtils.hasExtension(ext, "mp3") == true) {
                                bitmap = BitmapFactory.decodeResource(apps.context.getResources(), R.drawable.icon_music_tape);
                            }
                            else if (FileUtils.hasExtension(ext, "ogg") == true) {
                                bitmap = BitmapFactory.decodeResource(apps.context.getResources(), R.drawable.icon_music_cd);
                            }
                            else if (FileUtils.hasExtension(ext, "wav") == true) {
                                bitmap = BitmapFactory.decodeResource(apps.context.getResources(), R.drawable.icon_music_vinyl);
                            }
                            else if (FileUtils.hasExtension(ext, "mp4") == true) {
                                bitmap = BitmapFactory.decodeResource(apps.context.getResources(), R.drawable.icon_videotape);
                            }
                            else if (FileUtils.hasExtension(ext, "mkv") == true) {
                                bitmap = BitmapFactory.decodeResource(apps.context.getResources(), R.drawable.icon_videotape);
                            }
                            else if (FileUtils.hasExtension(ext, "avi") == true) {
                                bitmap = BitmapFactory.decodeResource(apps.context.getResources(), R.drawable.icon_videotape);
                            }
                            else if (FileUtils.hasExtension(ext, "webm") == true) {
                                bitmap = BitmapFactory.decodeResource(apps.context.getResources(), R.drawable.icon_videotape);
                            }
                            else if (FileUtils.hasExtension(ext, "zip") == true) {
                                bitmap = BitmapFactory.decodeResource(apps.context.getResources(), R.drawable.icon_zip);
                            }
                            else if (FileUtils.hasExtension(ext, "7z") == true) {
                                bitmap = BitmapFactory.decodeResource(apps.context.getResources(), R.drawable.icon_zip);
                            }
                            else if (FileUtils.hasExtension(ext, "rar") == true) {
                                bitmap = BitmapFactory.decodeResource(apps.context.getResources(), R.drawable.icon_zip);
                            }
                            else if (FileUtils.hasExtension(ext, "lzh") == true) {
                                bitmap = BitmapFactory.decodeResource(apps.context.getResources(), R.drawable.icon_zip);
                            }

                            //Load image...
                            if (loadAsImage) {
                                // Image files are decoded from disk at the largest power-of-two
                                // fraction that still covers the thumbnail, and only then shrunk,
                                // so a photo of many megapixels fits in memory.
                                BitmapFactory.Options bounds = new BitmapFactory.Options();
                                // The first pass reads only the size into outWidth and outHeight
                                // without decoding pixels.
                                bounds.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(currentDir + "/" + path, bounds);
                                bounds.inJustDecodeBounds = false;
                                bounds.inSampleSize = 1;
                                // Doubles inSampleSize while the image at the next step would
                                // still exceed the thumbnail box in both directions. For a 4000 by
                                // 3000 photo and a 162 by 115 box, steps 2, 4, 8 and 16 pass, then
                                // 4000/32 is 125, not over 162, so inSampleSize ends at 16 and the
                                // decode is about 250 by 187. If the bounds pass could not read
                                // the file its sizes stay -1 and the loop does not run.
                                while (bounds.outWidth / (bounds.inSampleSize * 2) > apps.percentOf(apps.screenWidth, 15)
                                        && bounds.outHeight / (bounds.inSampleSize * 2) > apps.percentOf(apps.screenHeight, 6)) {
                                    bounds.inSampleSize *= 2;
                                }
                                bitmap = BitmapFactory.decodeFile(currentDir + "/" + path, bounds);
                            }

                            //Create thumbnail...
                            if (bitmap != null) {
                                // Scales any decoded bitmap to a box of 15 percent of screen width
                                // by 6 percent of screen height through FileUtils.scaleBitmap.
                                bitmap = FileUtils.scaleBitmap(bitmap,
                                        apps.percentOf(apps.screenWidth, 15), apps.percentOf(apps.screenHeight, 6), true);
                            }
                            // Setting null for unknown types matters because convertView may be a
                            // recycled row still showing another file's icon.
                            image.setImageBitmap(bitmap);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return itemView;
                }
            };

            //루트...
            rootDir = rootPath;
            if (FileUtils.isEmpty(rootPath)) {
                rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            // A listing error is returned with the views already added and no adapter set on the
            // list.
            String error = listDirectory(rootDir);
            if (error != null) {
                return error;
            }

            // The ListView takes the full screen width and 85 percent of screen height, starting
            // 10 percent down.
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.width = apps.screenWidth;
            layoutParams.height = apps.percentOf(apps.screenHeight, 85);
            listView.setLayoutParams(layoutParams);
            listView.setAdapter(entryAdapter);
            listView.setY(apps.percentOf(apps.screenHeight, 10));

            //리스트 선택...(클릭 한번만에 선택이 되게 처리)
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The path text is the source of truth for where the click happened;
                        // enterDirectory and goUp both start from it.
                        currentPath = pathView.getText().toString();

                        String result;
                        String path = entries.get(position);
                        // ".." rows go up; any other row is entered, or returned as a file path
                        // when it is not a directory.
                        if (path.equals("..")) {
                            result = goUp(path);
                        }
                        else {
                            lastSelectedPosition = position;
                            result = enterDirectory(path);
                        }

                        // A '_' prefix marks an error message for the toast; any other non-empty
                        // result is treated as the chosen path.
                        if (result != null && result.length() > 0) {
                            if (result.charAt(0) == '_') { //에러메세지이면...
                                DialogBuilder toast = new DialogBuilder(viewContext);
                                toast.showToast(result);
                            }
                            else {
                                if (fileSelectedCallback != null) {
                                    FileUtils.ArgList<Object> params = new FileUtils.ArgList<>();
                                    params.add(result);

                                    fileSelectedCallback.onComplete(params);
                                }
                                if (itemListener != null) {
                                    if (itemListener.args != null) {
                                        itemListener.args.put(0, result);
                                    }

                                    itemListener.invoke();
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AppHelper.getInstance().showException(2938, ex);
        }

        return null;
    }

    /**
     * Detaches everything init and showOverlay created and drops the scene and callback;
     * itemListener and the entries list are left as they are.
     */
    public void release() {
        //Layer...
        scene = null;
        fileSelectedCallback = null;

        if (storageItem != null) {
            storageItem.release();
            storageItem = null;
        }
        if (overlayItem != null) {
            overlayItem.release();
            overlayItem = null;
        }

        //Removed by owner layout...
        if (ownerLayout != null) {
            if (listView != null) {
                ownerLayout.removeView(listView);
                listView = null;
            }
            if (pathView != null) {
                ownerLayout.removeView(pathView);
                pathView = null;
            }

            ownerLayout = null;
        }
        viewContext = null;
    }

    /**
     * Covers the screen with a single drawable button; a zero id returns null without touching the
     * current overlay. Any earlier overlay is released first. With an owner, that owner becomes
     * the new scene and the overlay is added as a child and to the scene's children and touchables
     * lists.
     */
    public ButtonLayer.IconButton showOverlay(int drawableId, ButtonLayer.IconButton owner) {
        if (drawableId == 0) {
            return null;
        }

        AppHelper apps = AppHelper.getInstance();
        if (overlayItem != null) {
            overlayItem.release();
        }
        overlayItem = new ButtonLayer.IconButton(drawableId, apps.screenWidth, apps.screenHeight);

        if (owner != null) {
            scene = owner;
            scene.addChild(overlayItem); //직접 Scene에 추가...
            scene.children.add(overlayItem);

            // The listener is empty, so a touch on the overlay triggers nothing here.
            overlayItem.setTouchListener(new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> args) {
                }
            });
            scene.touchables.add(overlayItem); //터치에 반응하도록...
        }

        return overlayItem;
    }

    /**
     * Sets currentDir before anything else because sortEntries resolves names against it. Errors
     * come back without the '_' prefix, and unlike enterDirectory and goUp only one ".." row is
     * added, at the top.
     */
    private String listDirectory(String path) {
        currentDir = path;
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return "Not Directory";
        }

        pathView.setText(path);

        String names[] = dir.list();
        if (names == null) {
            return "Failed: Unable to get the file list. Please allow file read/write permission";
        }
        sortEntries(names);

        entries.clear();
        entries.add("..");
        for (int i = 0; i < names.length; i++) {
            entries.add(names[i]);
        }
        entryAdapter.notifyDataSetChanged(); //리프레시...

        return null;
    }

    /**
     * Re-lists currentDir after outside changes; if it no longer exists currentDir is moved to its
     * parent once, and when that also fails or cannot be read the list is left as it was.
     */
    public void refresh() {
        File dir = new File(currentDir);
        if (!dir.isDirectory()) {
            currentDir = FileUtils.getParentPath(currentDir);
            dir = new File(currentDir);
            if (!dir.isDirectory()) {
                return;
            }
        }

        String names[] = dir.list();
        if (names == null) {
            return;
        }
        sortEntries(names); //이름 정렬

        entries.clear();
        entries.add("..");
        for (int i = 0; i < names.length; i++) {
            entries.add(names[i]);
        }
        pathView.setText(currentDir);
        entryAdapter.notifyDataSetChanged(); //리프레시...
    }

    /**
     * Treats name as a child of the shown path, so /storage/emulated/0 plus Music gives
     * /storage/emulated/0/Music. A non-directory returns that full path, which the click handler
     * passes on as the chosen file; currentDir is only moved once the target is known to be a
     * directory.
     */
    private String enterDirectory(String name) {
        previousPath = currentPath;
        pendingPath = currentPath + "/" + name;

        File dir = new File(pendingPath);
        if (!dir.isDirectory()) {
            return pendingPath;
        }
        currentDir = pendingPath;

        String names[] = dir.list();
        if (names == null) {
            return "_Can't load file list";
        }
        sortEntries(names); //이름 정렬

        entries.clear();
        entries.add("..");
        for (int i = 0; i < names.length; i++) {
            entries.add(names[i]);
        }
        // Listings reached by clicking carry a ".." row at both ends, so going up is also
        // reachable from the bottom.
        entries.add("..");

        pathView.setText(pendingPath);
        entryAdapter.notifyDataSetChanged(); //리프레시...

        // A newly entered directory opens at its first row.
        scrollToPosition(0);
        return null;
    }

    /**
     * Cuts the shown path at its last '/', so /storage/emulated/0/Music becomes
     * /storage/emulated/0 and /storage becomes the empty string; name is not used. currentDir is
     * moved before the parent is checked.
     */
    private String goUp(String name) {
        pendingPath = currentPath;
        previousPath = pendingPath;

        int pos = previousPath.lastIndexOf("/");
        currentDir = previousPath = previousPath.substring(0, pos);

        File dir = new File(previousPath);
        if (!dir.isDirectory()) {
            //Root...
            if (externalStoragePath != null && FileUtils.isEmpty(previousPath)) {
                if (ownerLayout != null && listView != null) {
                    // The views are detached because showDirectory adds them again, and adding a
                    // view that already has a parent throws.
                    ownerLayout.removeView(listView);
                }
                if (ownerLayout != null && pathView != null) {
                    ownerLayout.removeView(pathView);
                }
                showStorageChoices(externalStoragePath);

                return null;
            }
            // Any other non-directory parent is returned as a plain result, which the click
            // handler hands on like a chosen path.
            return previousPath;
        }

        String names[] = dir.list();
        if (names == null) {
            //Reached Root...
            if (externalStoragePath != null && FileUtils.isUnderRoot(pendingPath, rootDir)) {
                if (ownerLayout != null && listView != null) {
                    ownerLayout.removeView(listView);
                }
                if (ownerLayout != null && pathView != null) {
                    ownerLayout.removeView(pathView);
                }
                showStorageChoices(externalStoragePath);

                return null;
            }

            previousPath = currentDir = currentPath;
            return "_Can't load file list";
        }
        sortEntries(names); //이름 정렬

        entries.clear();
        entries.add("..");
        for (int i = 0; i < names.length; i++) {
            entries.add(names[i]);
        }
        entries.add("..");

        pathView.setText(previousPath);
        entryAdapter.notifyDataSetChanged(); //리프레시...

        // Scrolls back toward the row that was entered, using its index in this parent listing.
        scrollToPosition(lastSelectedPosition);
        return null;
    }

    /**
     * Returns the names directly under /storage, or null if it cannot be listed.
     */
    private String[] listStorageRoots() {
        File root = new File("/storage/");
        return root.list();
    }

    //XXXX-XXXX 형식의 볼륨 이름인지...
    private boolean isVolumeId(String id) {
        // Accepts exactly nine characters: four digits or upper-case letters, a '-', then four
        // more, so 1A2B-3C4D passes while emulated and self fail on length.
        if (FileUtils.isEmpty(id)) {
            return false;
        }

        int len = id.length();
        if (len != 9) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            char c = id.charAt(i);
            if (FileUtils.isDigit(c) == false && FileUtils.isUpperLetter(c) == false) {
                return false;
            }
        }
        if (id.charAt(4) != '-') {
            return false;
        }
        for (int i = 5; i < len; i++) {
            char c = id.charAt(i);
            if (FileUtils.isDigit(c) == false && FileUtils.isUpperLetter(c) == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the first name under /storage that looks like a volume id, in the order File.list
     * gives, or null when none does or the listing fails.
     */
    public String findExternalStorage() {
        String[] items = listStorageRoots(); //Roots...
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (isVolumeId(items[i]) == true) {
                    return items[i];
                }
            }
        }

        return null;
    }

    /**
     * Recursion reaches TextViews nested at any depth; an exception is printed and stops the loop
     * at that level.
     */
    private void applyTextStyle(ViewGroup parent) {
        try {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(textColor);
                    ((TextView) child).setTextSize(textSize);
                }
                else if (child instanceof ViewGroup) {
                    applyTextStyle((ViewGroup) child);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reorders the array in place: directories first, then regular files, each group sorted by
     * FileUtils.sortStrings. Names are resolved against currentDir, so it must already point at
     * the listed directory; the first pass only counts so the two arrays can be sized exactly.
     */
    private void sortEntries(String[] entries) {
        if (entries == null) {
            return;
        }

        File[] files = new File[entries.length];
        int dircnt = 0;
        int cnt = 0;

        for (int i = 0; i < entries.length; i++) {
            files[i] = new File(currentDir + "/" + entries[i]);
            if (files[i].isDirectory()) {
                dircnt++;
            }
            else if (files[i].isFile()) {
                cnt++;
            }
        }

        // A group with no members stays null and is skipped when copying back.
        String[] dirNames = null;
        if (dircnt > 0) {
            dirNames = new String[dircnt];
        }
        String[] fileNames = null;
        if (cnt > 0) {
            fileNames = new String[cnt];
        }
        dircnt = cnt = 0;
        for (int i = 0; i < entries.length; i++) {
            if (files[i].isDirectory()) {
                dirNames[dircnt] = entries[i];
                dircnt++;
            }
            else if (files[i].isFile()) {
                fileNames[cnt] = entries[i];
                cnt++;
            }
        }

        //Dir Sort...
        int pos = 0;
        if (dirNames != null) {
            FileUtils.sortStrings(dirNames, false, true);
            for (int i = 0; i < dirNames.length; i++) {
                entries[pos] = dirNames[i];
                pos++;
            }
        }

        //File Sort...
        if (fileNames != null) {
            FileUtils.sortStrings(fileNames, false, true);
            for (int i = 0; i < fileNames.length; i++) {
                entries[pos] = fileNames[i];
                pos++;
            }
        }
    }
}
