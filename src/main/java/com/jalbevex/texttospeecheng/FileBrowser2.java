/*
 * Runs a folder browser inside the TextStore activity. browseDirectory lists a folder on a worker
 * thread, sorts it with folders first, and shows it as an OptionDialog holding a tool panel and an
 * ExplorerListView; its row-bind and item handlers draw the rows and react to taps. Tapping a
 * folder or a ".." row calls reloadFolder, which builds the whole dialog again, while tapping a
 * file opens a file dialog for rename, delete, image preview, text reading through showCopyDialog,
 * or audio playback. The selection flags, the copy/move clipboard, the sort order and the
 * thumbnail setting live in fields that outlast these rebuilds, and checkedStates is created again
 * with each listing. Paste and delete go through classifyEntries, countFiles, copyRecursive,
 * resolveCopyName and deleteRecursiveReport, and a one-shot pendingAction stored before a reload
 * is fired by the show callback of the new list dialog.
 */
package com.jalbevex.texttospeecheng;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * This class helps the file browser for TextStore. It keeps at most one pending handler
 * at a time in pendingAction.
 */
public class FileBrowser2 {

    /**
     * Cancel button of the tool panel. browseDirectory creates a new one for every listing, Move
     * and Copy hand it to resetCheckboxes so that it is disabled, and reset releases it.
     */
    private FileUtils.ActionButton cancelButton;

    /**
     * Folder recorded when browseDirectory is called with remember true. While it is non-null, the
     * menu leaves out its "Current Location" line and the single-file delete confirmation shows
     * only the file name instead of the full path.
     */
    private String startPath;

    /**
     * One-shot flag read by the show callback of the next list dialog, which restores the scroll
     * position and then clears it.
     */
    private boolean restoreScroll;

    /**
     * Read by the paste thread to decide whether the copied sources are deleted afterwards. That
     * thread clears it before deleting, so it holds only until one paste has used it.
     */
    private boolean pasteIsMove;

    /**
     * Applies only to regular files, because sortDirectoryEntries always sorts folders by name.
     * The radio handler in the menu changes it, and the new order shows on the next reload.
     */
    private boolean orderBySize; // sort files by their size instead of by name.

    /**
     * Set to true only by the Select File button and to false by clearCheckedStates.
     * rowBindHandler reads it to decide whether rows show checkboxes, and the menu reads it to
     * choose between the bulk actions and the settings.
     */
    private boolean selectionMode; // set when items are selected.

    /**
     * Names of the current list in row order, as passed to the list view. Outside the start folder
     * the sorted entries sit between two ".." rows, for example [.., docs, a.txt, ..], while an
     * empty folder gets a single "..".
     */
    private String[] fileNames;

    /**
     * One flag per entry of fileNames at the same index; getSelectedNames relies on this
     * alignment.
     * Selection for each row, indexed like fileNames and including the ".." rows.
     */
    private boolean[] checkedStates;

    /**
     * Wrapper of the list in the current dialog. Its itemGroup is set by rowBindHandler whenever a
     * row is bound and stays null until the first row has been drawn, so Select File and
     * resetCheckboxes do nothing before then.
     */
    private FileUtils.ExplorerListView listDialog;

    /**
     * Row index of the folder last opened from the list, set by the item handler just before it
     * reloads into that folder.
     */
    private int position;

    /**
     * Tells rowBindHandler whether to decode small images as row icons. It is set on every
     * browseDirectory call and by the menu checkbox, and reloadFolder passes it on unchanged.
     */
    private boolean showThumbnails;

    /**
     * Clipboard of a pending copy or move: the names chosen by Move or Copy, and the folder they
     * were chosen in. The Paste button appears only while copySourceNames is not empty, and the
     * paste thread nulls both fields when it is done.
     */
    private String[] copySourceNames;
    private String copySourceDir;

    /**
     * Set by the thumbnail checkbox so that the dismiss callback of the menu knows a reload is
     * needed.
     */
    private boolean thumbnailSettingChanged;

    /**
     * One-shot action invoked by the show callback of each newly built list dialog when it is
     * non-null. It is how a result is shown over the refreshed listing.
     */
    public FileUtils.Request pendingAction;

    /**
     * Requests set by the caller. closeHandler is invoked when browsing ends, either because the
     * list dialog was dismissed or because a folder gave nothing to show. filePickHandler, when
     * set, receives the tapped file's path in slot 0 and replaces the file dialog.
     */
    public FileUtils.Request closeHandler, filePickHandler;

    /**
     * When non-null, the settings menu offers "Select Current Location", which puts the listed
     * folder path into slot 0 and invokes this request.
     */
    public FileUtils.Request locationHandler;

    /**
     * When non-null, it receives the new thumbnail setting as a Boolean in slot 0 every time the
     * menu checkbox is clicked.
     */
    private FileUtils.Request thumbnailHandler;

    /**
     * The list dialog now on screen. browseDirectory releases the previous one before it creates
     * the next.
     */
    private OptionDialog currentDialog;

    /**
     * Context for every dialog, view and UI-thread post in this class. reset sets it to null.
     */
    private TextStore activity;

    /**
     * Only stores the activity. Nothing is shown until browseDirectory is called.
     */
    public FileBrowser2(TextStore activity)
    {
        this.activity = activity;
    }

    /**
     * Ends a browsing session. It drops the activity and the start folder, clears the selection
     * flags and selection mode, and releases the cancel button, the list view, the list dialog and
     * the close, file-pick and location handlers. The clipboard fields, orderBySize,
     * showThumbnails, thumbnailHandler and pendingAction keep their values. Any exception is
     * printed, and the steps after it are skipped.
     */
    public void reset()
    {
        try {
            this.activity = null;

            this.startPath = null;

            // The flags are cleared in place and the array is kept, so its length still matches
            // fileNames.
            if(checkedStates!=null) {
                for (int i = 0; i < this.checkedStates.length; ++i) {
                    this.checkedStates[i] = false;
                }
            }

            if (this.cancelButton != null) {
                this.cancelButton.release();
                this.cancelButton = null;
            }

            if (this.listDialog != null) {
                this.listDialog.release();
                this.listDialog = null;
            }

            if (this.currentDialog != null) {
                this.currentDialog.release();
                this.currentDialog = null;
            }

            if(this.closeHandler != null)
            {
                this.closeHandler.release();
                this.closeHandler = null;
            }

            if(this.filePickHandler != null)
            {
                this.filePickHandler.release();
                this.filePickHandler = null;
            }

            if(this.locationHandler != null)
            {
                this.locationHandler.release();
                this.locationHandler = null;
            }

            this.selectionMode = false;
        }catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Adds 32, the gap between 'A' (65) and 'a' (97), to any char that FileUtils.isUpperLetter
     * accepts; other chars come back as they were. Example: 'C' (67) becomes 'c' (99).
     */
    private char toLowerChar(char chr)
    {
        if(FileUtils.isUpperLetter(chr)) {
            chr += 32;
        }
        return chr;
    }

    /**
     * True only when FileUtils.isLetter accepts both chars. compareNames uses it to decide when
     * case is ignored.
     */
    private boolean bothLetters(char chrA, char chrB)
    {
        if(FileUtils.isLetter(chrA) && FileUtils.isLetter(chrB))
            return true;
        return false;
    }

    /**
     * Compares char by char. Two differing letters compare without regard to case, so "apple"
     * sorts before "Banana". Any other difference compares raw char codes, except that the six
     * symbols between 'Z' and 'a' sort before capitals: "_x" comes before "Ax" although '_' is 95
     * and 'A' is 65. A case-only difference counts as equal, so "abc" against "ABC" gives '='.
     */
    private char compareNames(String textA, String textB) // return '=' if equal; '>' means A sorts after B; '<' means A sorts before B; 'X' error occur.
    {
        char valueA, valueB;
        char lowerValueA, lowerValueB;
        boolean useDefault = false;
        int lengthA, lengthB, minLength;

        // The do-while(false) block lets a null text break straight out to the final 'X'.
        do{
            if(textA==null || textB==null) break;

            try{
                lengthA = textA.length();
                lengthB = textB.length();

                if(lengthA>0 && lengthB>0) {
                    // Only the common prefix is walked; for "ab" against "abc" minLength is 2 and
                    // the lengths decide after the loop.
                    minLength = lengthA < lengthB ? lengthA : lengthB;

                    for(int i=0;i<minLength;++i) {
                        valueA = textA.charAt(i);
                        valueB = textB.charAt(i);

                        if(valueA!=valueB) {
                            // Case is ignored only when both chars are letters. For 'a' against
                            // 'B' the lowered 'a' (97) against 'b' (98) gives '<'.
                            if(bothLetters(valueA, valueB)) {
                                lowerValueA = toLowerChar(valueA);
                                lowerValueB = toLowerChar(valueB);

                                // Letters that are equal once lowered, such as 'a' and 'A', do not
                                // decide the order, and the scan moves to the next char.
                                if (lowerValueA > lowerValueB) return '>';
                                else if (lowerValueA < lowerValueB) return '<';
                                else continue;
                            }
                            else
                            {
                                // A symbol from '[' to '`' placed against a capital letter sorts
                                // first whichever side it is on. Against anything else it falls
                                // through to the raw code comparison below.
                                if(isBetweenZAndA(valueA)) {
                                    if(FileUtils.isUpperLetter(valueB)) return '<';
                                }
                                else if (isBetweenZAndA(valueB)) {
                                    if(FileUtils.isUpperLetter(valueA)) return '>';
                                }

                                // Raw char codes decide between digits, punctuation and letters
                                // against non-letters: '1' (49) sorts before 'a' (97).
                                if (valueA > valueB) return '>';
                                else if (valueA < valueB) return '<';
                                else continue;
                            }
                        }
                    }

                    if(lengthA>lengthB) return '>'; // when all compared chars are equal, the longer text sorts after.
                    else if(lengthA<lengthB) return '<';
                    else return '='; // when same length and all chars are the same.
                }
                // Reached only when at least one text is empty, because every path through the
                // non-empty branch returns. An exception leaves useDefault false and ends in 'X'.
                useDefault = true;
            } catch(Exception ex) {ex.printStackTrace();}

            if(useDefault) { // an empty text: use Java default comparison instead.
                // With one empty text, compareTo puts the empty one first: "" against "a" gives a
                // negative result and so '<'.
                int result = textA.compareTo(textB);

                if(result==0) return '=';
                else if(result>0) return '>';
                else return '<';
            }
        } while(false);

        return 'X'; // cannot compare.
    }

    /**
     * Bubble sort in place using compareNames. It makes length-1 full passes, each swapping
     * neighbours that are out of order. Pairs that give '=' or 'X' are never swapped, so equal
     * names keep their order. Example, ascending: [b, A, c] swaps b and A on the first pass and
     * ends as [A, b, c]. orderDesc swaps on '<' and gives the reverse order.
     */
    private void sortStrings(String[] values, boolean orderDesc)
    {
        if(values==null) return;
        try{
            // Zero or one element is already sorted.
            if(values.length<2) return;

            boolean toSwap;
            String tempValue;

            // The outer counter only repeats the passes and is not used inside; length-1 passes
            // are enough for the largest remaining element to sink into place each time.
            for(int i=0;i<values.length-1;++i) {
                for (int j = 0; j < values.length - 1; ++j) {
                    if(orderDesc) toSwap = compareNames(values[j], values[j + 1])=='<';
                    else  toSwap = compareNames(values[j], values[j + 1])=='>';

                    if(toSwap) {
                        tempValue = values[j];
                        values[j]=values[j+1];
                        values[j+1]=tempValue;
                    }
                }
            }
        }catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Each size is read from prefix plus the name, so the size is taken from the full path. Equal
     * sizes are never swapped and keep their relative order.
     */
    private void sortBySize(String prefix, String[] values, boolean orderDesc)
    {
        if(values==null) return;
        try{
            if(values.length<2) return;

            long numberA, numberB;
            boolean toSwap;
            String tempValue;

            for(int i=0;i<values.length-1;++i) {
                for (int j = 0; j < values.length - 1; ++j) {

                    // Both sizes are read from the file system again for every compared pair, so
                    // one sort makes about length squared calls to FileUtils.fileSize.
                    numberA = FileUtils.fileSize(prefix + values[j]);
                    numberB = FileUtils.fileSize(prefix + values[j + 1]);

                    // Ascending order swaps when the left size is larger. Example: sizes [10, 5,
                    // 7] become [5, 7, 10].
                    if(orderDesc) toSwap = numberA < numberB;
                    else  toSwap = numberA > numberB;

                    if(toSwap) {
                        tempValue = values[j];
                        values[j]= values[j+1];
                        values[j+1]=tempValue;
                    }
                }
            }
        }catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Reorders entries in place, writing from index 0: directories come first and are sorted by
     * name, then regular files are sorted by name or, when orderBySize is set, by size. Example:
     * [notes.txt, Music, a.png, docs] with two folders becomes [docs, Music, a.png, notes.txt].
     */
    private void sortDirectoryEntries(String path, String[] entries)
    {
        if(entries==null) return;
        try{
            File entryFile;
            File[] entryFiles = new File[entries.length];

            String[] dirs = null, files = null;
            int numDirs, numFiles, outIndex;

            // The first pass only counts folders and files so that both arrays can be sized
            // exactly. The File objects are kept for the second pass.
            for(int i=numDirs=outIndex=numFiles=0;i<entries.length;++i) {
                entryFile = new File(path +"/"+ entries[i]);
                entryFiles[i] = entryFile;
                if(entryFile.isDirectory()) ++numDirs;
                else if(entryFile.isFile()) ++numFiles;
            }

            if(numDirs>0) dirs = new String[numDirs];
            if(numFiles>0) files = new String[numFiles];

            // The counters are reset and reused as write positions while the entries are split
            // into the two arrays in listing order.
            for(int i=numDirs=numFiles=outIndex=0;i<entries.length;++i) { // list directories first.
                entryFile = entryFiles[i];
                if(entryFile.isDirectory()) {
                    dirs[numDirs]=entries[i];
                    ++numDirs;
                }
                else if(entryFile.isFile()) {
                    files[numFiles]=entries[i];
                    ++numFiles;
                }
            }

            // outIndex is the next slot of entries to overwrite; folders fill the front and the
            // files follow straight after them.
            outIndex = 0;
            if(dirs!=null) {
                sortStrings(dirs, false);
                for (int i = 0; i < dirs.length; ++i) {
                    entries[outIndex] = dirs[i];
                    ++outIndex;
                }
            }
            if(files!=null) {

                // fileSize is looked up by full path, so the folder gets a trailing slash first:
                // "/sdcard/Music" plus "a.mp3" becomes "/sdcard/Music/a.mp3".
                if(orderBySize)
                    sortBySize(withTrailingSlash(path), files, false);
                else
                    sortStrings(files, false);

                for (int i = 0; i < files.length; ++i) {
                    entries[outIndex] = files[i];
                    ++outIndex;
                }
            }
        }catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Checks five extensions through FileUtils.hasExtension. The list code in this class passes
     * the extension already cut off by FileUtils.getExtension rather than the whole name.
     */
    public boolean isImageFile(String fileName)
    {
        if(FileUtils.hasExtension(fileName, "png")) return true;
        if(FileUtils.hasExtension(fileName, "jpg")) return true;
        if(FileUtils.hasExtension(fileName, "webp")) return true;
        if(FileUtils.hasExtension(fileName, "gif")) return true;
        if(FileUtils.hasExtension(fileName, "jpeg")) return true;
        return false;
    }

    /**
     * Static, like formatSize, and checks three extensions through FileUtils.hasExtension. Callers
     * in this class pass the result of FileUtils.getExtension.
     */
    public static boolean isAudioFile(String fileName)
    {
        if(FileUtils.hasExtension(fileName, "ogg")) return true;
        if(FileUtils.hasExtension(fileName, "wav")) return true;
        if(FileUtils.hasExtension(fileName, "mp3")) return true;
        return false;
    }

    /**
     * Uses decimal steps of 1000 and three significant digits rounded down. Example: 1,234,567
     * bytes gives "1.23MB", 999,999 gives "999KB" and 1,500 gives "1.5KB".
     */
    public static String formatSize(long size) // returns null below 1000 bytes.
    {
        // RoundingMode.DOWN truncates, so the text never shows a size above the real one:
        // 1,999,999 gives "1.99MB".
        MathContext context = new MathContext(3, RoundingMode.DOWN);
        if(size>=1000000000000L) return new BigDecimal(size).divide(new BigDecimal(1000000000000L), context).toString() + "TB";
        if(size>=1000000000L) return new BigDecimal(size).divide(new BigDecimal(1000000000L), context).toString() + "GB";
        if(size>=1000000L) return new BigDecimal(size).divide(new BigDecimal(1000000L), context).toString() + "MB";
        if(size>=1000L) return new BigDecimal(size).divide(new BigDecimal(1000L), context).toString() + "KB";
        return null;
    }

    /**
     * Slot 0 is the exact byte count formatted by FileUtils.formatNumber, and slot 1 is the short
     * form, which is null below 1000 bytes. The array itself is always created, so callers only
     * need to check slot 1.
     */
    public static String[] getSizeTexts(long size)
    {
        return new String[]{FileUtils.formatNumber("" + size), formatSize(size)};
    }

    /**
     * Reads a TextView's text as a String and returns null when either the view or its text is
     * null.
     */
    public String getText(TextView textView)
    {
        if(textView!=null) {
            CharSequence text = textView.getText();
            if(text!=null) return text.toString();
        }
        return null;
    }

    //region - Checkbox action
    private void clearCheckedStates()
    {
        // Leaves selection mode and sets every flag to false. The array keeps its length, so it
        // stays aligned with fileNames. Checkboxes on screen are not changed here.
        try{
            selectionMode = false;
            if(checkedStates==null) return;
            for(int i=0;i<checkedStates.length;++i) {
                checkedStates[i]=false;
            }
        }catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Clears the flags through clearCheckedStates, disables the given cancel button, then unchecks
     * and hides the selector of every row now attached to itemGroup. Rows that are not attached
     * get their state from checkedStates and selectionMode the next time they are bound.
     */
    private void resetCheckboxes(FileUtils.ActionButton cancelButton)
    {
        try{
            CheckBox checkBox;
            View listItem;
            // Until a row has been bound, itemGroup is null and the method returns before even the
            // flags are cleared.
            if(listDialog.itemGroup==null) return;

            clearCheckedStates();

            if(cancelButton!=null) {
                Button button = cancelButton.view;
                if(button!=null) {
                    button.setEnabled(false);
                }
            }

            ViewGroup fileContainer = listDialog.itemGroup;
            for(int i=0,l=fileContainer.getChildCount();i<l;++i) {
                listItem = fileContainer.getChildAt(i);
                if(listItem==null) continue;
                // Rows without a selector view are skipped.
                checkBox = (CheckBox) listItem.findViewById(R.id.selector);

                if (checkBox != null) {
                    checkBox.setChecked(false);
                    checkBox.setVisibility(View.INVISIBLE);
                }
            }
        }catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Works in two passes. The first counts the checked rows whose name is not "..", and the
     * second copies those names into an array of exactly that size, in row order. Example:
     * fileNames [.., docs, a.txt, ..] with flags [true, false, true, true] gives [a.txt]. When
     * nothing qualifies it returns null rather than an empty array.
     */
    private String[] getSelectedNames()
    {
        try {
            if(checkedStates==null || fileNames==null) return null;
            int count = 0, offset = 0;

            for(int i=0;i<checkedStates.length;++i) {
                if(checkedStates[i]) {
                    // ".." rows can be flagged, for example by Select all, but they are never
                    // counted or returned.
                    if(!FileUtils.isSame("..", fileNames[i])) ++count;
                }
            }
            if(count>0) {
                String[] selectedList = new String[count];
                for(int i=0;i<checkedStates.length;++i) {
                    if(checkedStates[i]) {
                        if(!FileUtils.isSame("..", fileNames[i])) {
                            selectedList[offset] = fileNames[i];
                            ++offset;
                        }
                    }
                }
                return selectedList;
            }
        }catch (Exception ex) { ex.printStackTrace(); }
        return null;
    }

    //endregion


    FileUtils.ArgList<String[]> classifyEntries(String path, String[] entries)
    {
        // Sorts the names under path into three kinds: directories other than "..", regular files,
        // and anything that is neither. They come back as slots 0, 1 and 2 of an ArgList, and a
        // kind with no members is a null slot. Example: [.., Music, a.txt] gives [[Music],
        // [a.txt], null]. The result is null when entries is null, when no name qualifies, or on
        // an exception.
        if(entries==null) return null;
        try{
            int numDirs, numFiles, otherFiles;
            File entryFile;
            File[] entryFiles = new File[entries.length];
            String[] dirs = null, files = null, optionals = null;
            for(int i=numDirs=numFiles=otherFiles=0;i<entries.length;++i) {
                // The File built for each name is kept in entryFiles so that the second pass
                // checks the same paths.
                entryFiles[i] = entryFile = new File(path +"/"+ entries[i]);

                if(entryFiles[i]==null) continue;
                if(entryFile.isFile()) {
                    ++numFiles;
                    continue;
                }
                else if(entryFile.isDirectory()) {
                    if(FileUtils.isSame(entries[i], "..")) continue; // skip this directory.
                    ++numDirs;
                    continue;
                }

                ++otherFiles; // neither a file nor a directory.
            }

            // A list that held only ".." ends up here with all counts at zero.
            if(numDirs<1 && numFiles<1 && otherFiles<1) return null;

            if(numDirs>0) dirs = new String[numDirs];
            if(numFiles>0) files = new String[numFiles];
            if(otherFiles>0) optionals = new String[otherFiles];
            // The second pass queries the file system again, and each array is filled only if it
            // was created in the first pass.
            for(int i=numDirs=otherFiles=numFiles=0;i<entries.length;++i) {
                entryFile = entryFiles[i];
                if(entryFile.isFile()) {
                    if(files!=null) {
                        files[numFiles] = entries[i];
                        ++numFiles;
                    }
                }
                else if(entryFile.isDirectory()) {
                    if(dirs!=null) {
                        if(!FileUtils.isSame(entries[i], "..")) { // skip this directory.
                            dirs[numDirs] = entries[i];
                            ++numDirs;
                        }
                    }
                }
                else { // could be other types of files.
                    if(optionals!=null) {
                        optionals[otherFiles] = entries[i];
                        ++otherFiles;
                    }
                }
            }

            FileUtils.ArgList dataBox = new FileUtils.ArgList<>(3);
            dataBox.put(0, dirs);
            dataBox.put(1, files);
            dataBox.put(2, optionals);
            return dataBox; // 0=dir; 1=file; 2=other.
        }catch (Exception ex) { ex.printStackTrace(); }
        return null;
    }

	/*
	 *删除文件
	 *删除文件列表，排除列表中的文件除外
	 *
	 */


	//递归删除目录及其内容，返回删除的项目数
	private int deleteRecursive(String path)
	{
		// Deletes path and everything under it depth first, counting every file and directory
		// actually removed. Example: a folder holding two files and one empty subfolder gives 4:
		// two files, the subfolder and the folder. A failed delete is not counted and does not
		// stop the walk.
		int count = 0;
		File fp = null;
		try
		{
			if (!FileUtils.isNotEmpty(path))
			{
				return count;
			}

			fp = new File(path);
			if (!fp.exists())
			{
				return count;
			}

			// File.list returns null for a path that is not a readable directory, and the child
			// loop is then skipped.
			String[] list = fp.list();
			if (FileUtils.isNotEmpty(list))
			{
				for (int i = 0; i < list.length; i++)
				{
					// Children are joined with "/" and handled by kind: a file is deleted
					// directly, and a subfolder recurses and adds its own count.
					String childPath = path + "/" + list[i];
					File childFile = new File(childPath);
					if (childFile.exists())
					{
						if (childFile.isFile())
						{
							if (childFile.delete())
							{
								count++;
							}
						}
						else if (childFile.isDirectory())
						{
							count += deleteRecursive(childPath);
						}
					}

				}
			}
			// The directory goes last, after its children, because File.delete only removes an
			// empty directory; any child that stayed makes this delete fail.
			if (fp.delete())
			{
				count++;
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return count;
	}

	//递归删除文件，结果记录在报告中
	private DeleteReport deleteRecursiveReport(String path, FileUtils.StringList exceptPaths, DeleteReport reports)
	{
		// Walks path depth first, as deleteRecursive does, but records each outcome. Removed paths
		// go into deletedPaths, failed ones into failedPaths, and files listed in exceptPaths,
		// which are left in place, into failedOthers. One report object is passed down the
		// recursion and returned; when null it is created on first use. In the paste, exceptPaths
		// is the list of sources that failed to copy, so such a file stays where it was and its
		// folder then fails to delete.
		try
		{
			if (FileUtils.isEmpty(path))
			{
				return reports;
			}
			if (reports == null)
			{
				reports = new DeleteReport();
			}

			File fp = new File(path);
			if (fp.isDirectory())
			{
				String[] list = fp.list();
				if (list != null)
				{
					// From here on path ends in "/", so children are joined without a double slash
					// and the directory is recorded in that form, for example "/sdcard/a/".
					path = withTrailingSlash(path);
					for (int i = 0; i < list.length; i++)
					{
						reports = deleteRecursiveReport(path + list[i], exceptPaths, reports);
					}
				}
				// Deleted after its children, so it fails while any child was kept or could not be
				// removed.
				if (fp.delete())
				{
					if (reports.deletedPaths == null)
						reports.deletedPaths = new FileUtils.StringList();
					reports.deletedPaths.add(path);
				}
				else
				{
					if (reports.failedPaths == null)
						reports.failedPaths = new FileUtils.StringList();
					reports.failedPaths.add(path);
				}
			}
			else if (fp.isFile())
			{
				// Only files are matched against exceptPaths. The match is on the exact path
				// string, so the list has to be built with the same prefix and separators used
				// here.
				if (exceptPaths != null)
				{
					if (exceptPaths.contains(path))
					{
						//在排除列表中，不删除
						if (reports.failedOthers == null)
							reports.failedOthers = new FileUtils.StringList();
						reports.failedOthers.add(path);
					}
					else
					{
						// Files are removed through FileUtils.deleteFile, and its boolean result
						// picks the list the path goes into.
						if (FileUtils.deleteFile(path))
						{
							if (reports.deletedPaths == null)
								reports.deletedPaths = new FileUtils.StringList();
							reports.deletedPaths.add(path);
						}
						else
						{
							if (reports.failedPaths == null)
								reports.failedPaths = new FileUtils.StringList();
							reports.failedPaths.add(path);
						}

					}
				}
				else
				{
					if (FileUtils.deleteFile(path))
					{
						if (reports.deletedPaths == null)
							reports.deletedPaths = new FileUtils.StringList();
						reports.deletedPaths.add(path);
					}
					else
					{
						if (reports.failedPaths == null)
							reports.failedPaths = new FileUtils.StringList();
						reports.failedPaths.add(path);
					}
				}

			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return reports;

	}







	/*
	 *拷贝文件
	 *
	 */


	//递归拷贝文件
	private CopyResult copyRecursive(String fromPath, String toPath, CopyResult cr, ProgressDialogHelper pdh)
	{

		// Copies fromPath to toPath. A directory is created at the target, or reused when it
		// already exists, and its entries are copied recursively. A file is copied in 1 KB chunks
		// over the target. One CopyResult collects counts and error paths through the whole
		// recursion; each empty path or exception adds one error. When a progress helper is given,
		// it shows the folder being entered as its title and the target file as its message, and
		// it moves one step per copied file.
		File fin = null, fout = null;
		try
		{
			if (cr == null)
			{
				cr = new CopyResult();
			}
			// An empty source adds to errorCount but not to errorPaths, since there is no path to
			// record.
			if (FileUtils.isEmpty(fromPath))
			{
				cr.errorCount++;
				return cr;
			}
			if (FileUtils.isEmpty(toPath))
			{
				cr.errorCount++;
				if (cr.errorPaths == null)
				{
					cr.errorPaths = new FileUtils.StringList();
				}
				cr.errorPaths.add(fromPath);
				return cr;
			}
			fin = new File(fromPath);			//文件来源
			fout = new File(toPath);			//目标所在
			//判断文件类型
			if (fin.isDirectory())
			{
				//文件夹的话，就得需要递归操作
				if (pdh != null)
				{
					// The source folder becomes the progress title while its contents are copied.
					pdh.setProgressTitle(fromPath);
				}
				// existingFolderCount counts target directories that already existed, and copiedFolderCount
				// counts the ones created here.
				if (fout.exists())
				{
					//已存在
					cr.existingFolderCount++;
				}
				else
				{
					//不存在的，新建
					fout.mkdir();
					cr.copiedFolderCount++;
				}
				// File.list returns null for an unreadable directory; the loop then throws, and
				// the catch below records fromPath as one error.
				String[] list = fin.list();
				for (int i = 0; i < list.length; i++)
				{
					// Each child uses the same name under both roots, so the tree structure is
					// kept: "/a/x/y.txt" goes to "/b/x/y.txt".
					cr = copyRecursive(fromPath + "/" + list[i], toPath + "/" + list[i], cr, pdh);
				}

			}
			// A file pasted onto itself (a folder pasted into its own folder) is left as it is:
			// opening it as the target would empty it before it is read.
			else if (fin.isFile() && !fin.getCanonicalFile().equals(fout.getCanonicalFile()))
			{
				if (pdh != null)
				{
					pdh.setProgressMessage(toPath);
				}
				// Before the existing target is overwritten, it is copied to a " - origin" name.
				// renamedPaths keeps the full path of that copy. targetParts[0] and targetParts[1]
				// are used as directory and name.
				if (fout.exists())
				{
					//目标已存在，先将原文件另存一份带 " - origin" 后缀的副本
					String[] targetParts = FileUtils.splitPath(toPath);
					if (targetParts != null)
					{
						// move is false, so the existing target is copied to its " - origin" name
						// and then overwritten by the stream copy below. Example: with "/b/x.txt"
						// already present, a copy "/b/x - origin.txt" is made and that path is
						// added to renamedPaths.
						String originName = resolveCopyName(targetParts[0], targetParts[1], false);
						if (FileUtils.isNotEmpty(originName))
						{
							targetParts[0] = withTrailingSlash(targetParts[0]);
							if (cr.renamedPaths == null)
							{
								cr.renamedPaths = new FileUtils.StringList();
							}
							cr.renamedPaths.add(targetParts[0] + originName);
						}
					}
				}
				//copy文件
				InputStream fis = new FileInputStream(fin);
				// Opening FileOutputStream truncates an existing target, which is why its " -
				// origin" copy has to be made first.
				OutputStream fos = new FileOutputStream(fout);
				byte[] buff = new byte[1024];
				int len;
				// The loop copies at most 1024 bytes per round until read reports the end of the
				// stream.
				while ((len = fis.read(buff)) > 0)
				{
					fos.write(buff, 0, len);
				}
				fis.close();
				fos.close();

				// Only files copied by this method are counted; folders are counted separately
				// above.
				cr.copiedCount++;
				if (pdh != null)
				{
					pdh.incrementProgress(1);
				}

			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Any exception counts one error against the source path, whether it came from a file
			// copy or from a directory step.
			cr.errorCount++;
			if (cr.errorPaths == null)
			{
				cr.errorPaths = new FileUtils.StringList();
			}
			cr.errorPaths.add(fromPath);

		}
		return cr;

	}



	//获取字符串终点，没传就返回-1,否则返回length-1
	int lastIndex(String s)
	{

		// Example: "abc" gives 2, and a value that FileUtils.isEmpty rejects gives -1.
		if (FileUtils.isEmpty(s))
		{
			return -1;
		}
		return s.length() - 1;
	}

	//这个是获取文件夹的路径，最后如果不是/就补充一个
	String withTrailingSlash(String s)
	{
		// Example: "/sdcard/Music" becomes "/sdcard/Music/", while "/sdcard/" and empty values
		// come back unchanged.
		if (FileUtils.isEmpty(s))
		{
			return s;
		}
		// maxIndex is -1 only for values already returned above, so the charAt call stays in
		// range.
		int maxIndex = lastIndex(s);
		if (maxIndex >= 0 && s.charAt(maxIndex) != '/')
		{
			return s + "/";
		}
		return s;
	}

	//取路径的第一段（包括开头和结尾的/）
	private String rootSegment(String path)
	{
		try
		{
			// Returns the first path segment including its slashes. Example: "/storage/emulated/0"
			// gives "/storage/", "data/x" gives "data/", and a path with no further slash, such as
			// "/tmp", comes back whole.
			if (FileUtils.isEmpty(path))
			{
				return null;
			}
			StringBuilder sb = new StringBuilder();
			int maxIndex = path.length();
			int ndx = 0;
			char ch = path.charAt(ndx);
			// A leading "/" is kept and skipped, so that it does not end the segment at once.
			if (ch == '/')
			{
				//以/开头时保留它并跳过
				sb.append(ch);
				ndx++;
			}
			for (int i = ndx; i < maxIndex; i++)
			{
				ch = path.charAt(i);
				if (ch == '/')
				{
					sb.append(ch);
					break;
				}
				else
				{
					sb.append(ch);
				}
			}
			return sb.toString();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}


	//取列表中各条目（文件或除..以外的目录）的选择框
	CheckBox[] findCheckBoxes(String folderPath, ListView list)
	{
		// Collects, in child order, the selector checkboxes of the rows now attached to the
		// ListView whose name text is a file or a directory other than "..". A first pass counts
		// them so the array can be sized exactly. Example: visible rows [.., docs, a.txt] give two
		// checkboxes. The result is null when no row qualifies, when a child is not laid out as
		// expected, or on an exception.
		if (list == null)
		{
			return null;
		}
		try
		{
			if (FileUtils.isEmpty(folderPath))
			{
				return null;
			}
			String folderPrefix = withTrailingSlash(folderPath);
			File fp = null;
			// getChildCount covers only the rows the ListView currently has attached, not every
			// entry of the listing.
			int linearCount = list.getChildCount();
			int memberCount = 0;
			for (int i = 0; i < linearCount; i++)
			{
				LinearLayout linear = (LinearLayout) list.getChildAt(i);
				if (linear != null)
				{
					LinearLayout upperLine = (LinearLayout) linear.findViewById(R.id.upline);
					if (upperLine != null)
					{
						TextView tv = (TextView) upperLine.findViewById(R.id.filetext);
						if (tv != null)
						{
							String s = getText(tv);
							if (FileUtils.isNotEmpty(s))
							{
								fp = new File(folderPrefix + s);
								// The same test is repeated in the second pass, so both passes
								// agree on which rows belong in the array.
								if (fp.isFile() || (fp.isDirectory() && !FileUtils.isSame(s, "..")))
								{
									memberCount++;
								}
							}
						}
					}
				}
			}
			if (memberCount < 1)
			{
				return null;
			}
			CheckBox[] results = new CheckBox[memberCount];
			int realCount = 0;
			for (int i = 0; i < linearCount; i++)
			{
				LinearLayout linear = (LinearLayout) list.getChildAt(i);
				if (linear != null)
				{
					LinearLayout upperLine = (LinearLayout) linear.findViewById(R.id.upline);
					if (upperLine != null)
					{
						TextView tv = (TextView) upperLine.findViewById(R.id.filetext);
						if (tv != null)
						{
							String s = getText(tv);
							if (FileUtils.isNotEmpty(s))
							{
								fp = new File(folderPrefix + s);
								if (fp.isFile())
								{
									// The selector is looked up inside the row's "upline" layout,
									// which is also where the name text was found.
									results[realCount++] = (CheckBox) upperLine.findViewById(R.id.selector);
								}
								else if (fp.isDirectory() && !FileUtils.isSame(s, ".."))
								{
									results[realCount++] = (CheckBox) upperLine.findViewById(R.id.selector);
								}
							}
						}
					}
				}
			}
			return results;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}





	//计算目录/文件总大小
	FileStats countFiles(String dirPath, FileStats stats)
	{
		// Adds the contents of dirPath into stats, recursively. Each file adds its length to
		// totalSize and one to fileCount, each subfolder adds one to dirCount, and anything else
		// adds one to otherCount. The folder itself is not counted. Example: a folder with a.txt
		// of 10 bytes and sub/ holding b.txt of 5 bytes gives 2 files, 1 folder and 15 bytes.
		// stats is changed in place and also returned, so callers may use either.
		try
		{
			if (FileUtils.isNotEmpty(dirPath))
			{
				File dir = new File(dirPath);
				String[] list = dir.list();
				if (FileUtils.isNotEmpty(list))
				{
					// The trailing slash is added only after the folder has been listed, so
					// children are joined as dirPath + name.
					dirPath = withTrailingSlash(dirPath);
					for (int i = 0; i < list.length; i++)
					{
						if (list[i] != null)
						{
							File child = new File(dirPath + list[i]);
							if (child.isFile())
							{
								stats.totalSize += child.length();
								stats.fileCount++;
							}
							else if (child.isDirectory())
							{
								stats.dirCount++;
								//递归统计子目录
								stats = countFiles(dirPath + list[i], stats);
							}
							else
							{
								stats.otherCount++;
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return stats;
	}



	/**
	 * 处理重名：目录中已存在同名文件时，将其复制或移动为带 " - origin" 后缀的副本
	 * 返回副本名称，失败或无需处理时返回null
	 */
	String resolveCopyName(String dirPath, String newName, boolean move)
	{
		// When dirPath/newName exists, the file is copied (move false) or moved (move true) to a
		// free " - origin" name in the same folder, and that new name is returned. The result is
		// null when newName is free, when an argument is empty, or when the unnumbered attempt
		// fails. Example: for "x.txt" the names tried are "x - origin.txt", then "x -
		// origin(2).txt", "x - origin(3).txt" and so on.
		try
		{
			if (FileUtils.isEmpty(dirPath))
			{
				return null;
			}
			if (FileUtils.isEmpty(newName))
			{
				return null;
			}
			// dirPath may come with or without a trailing slash; from here on it has one.
			dirPath = withTrailingSlash(dirPath);
			if (FileUtils.fileExists(dirPath + newName))
			{
				String ext = FileUtils.getExtension(newName);
				// The dot goes with the extension, so a name without one gets none.
				ext = ext == null ? "" : "." + ext;
				// The suffix goes on the base name, before the extension: "photo.jpg" gives "photo
				// - origin" plus ".jpg".
				String originBase = FileUtils.getBaseName(newName) + " - origin";
				if (FileUtils.fileExists(dirPath + originBase + ext))
				{
					// Numbering starts at 2, with the unnumbered " - origin" name counting as the
					// first.
					int ndx = 2;
					// The loop runs, raising ndx each time, until a number whose name does not
					// exist is found.
					for (; ndx > 0; )
					{
						String candidatePath = dirPath + originBase + "(" + ndx + ")" + ext;
						if (FileUtils.fileExists(candidatePath))
						{
							ndx++;
						}
						else
						{
							//找到未被占用的编号，移动或复制到该名称
							if (move)
							{
								// moveFileTo gets the folder and the new name separately, while
								// copyFileTo below gets the whole target path.
								FileUtils.moveFileTo(dirPath + newName, dirPath, originBase + "(" + ndx + ")" + ext);

							}
							else
							{
								FileUtils.copyFileTo(dirPath + newName, candidatePath, false);
							}
							return originBase + "(" + ndx + ")" + ext;
						}
					}
				}
				else
				{
					String result;
					if (move)
					{
						result = FileUtils.moveFileTo(dirPath + newName, dirPath, originBase + ext);
					}
					else
					{
						result = FileUtils.copyFileTo(dirPath + newName, dirPath + originBase + ext, false);
					}
					if (FileUtils.isSuccess(result))
					{
						return originBase + ext;
					}
					// On failure, the text returned by FileUtils is shown in an error dialog and
					// null is returned.
					AppHelper.getInstance().showErrorDialog(result);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

    /**
     * Lists the names in path, or in "/storage/" when path is empty. File.list returns null when
     * the target is not a readable directory, and so does this method.
     */
    private String[] listDirectory(String path) {
        try {
            File target = FileUtils.isEmpty(path) ? new File("/storage/") : new File(path);
            if (target != null) {
                return target.list();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * True only for exactly nine chars: four letters or digits, a '-', then four letters or
     * digits, as FileUtils.isLetter and isDigit define them. Example: "AB12-34CD" passes, while
     * "AB12_34CD" fails at index 4 and "AB1-234CD" fails at index 3.
     */
    private boolean isDashedCode(String value) {
        try {
            if (FileUtils.isEmpty(value)) {
                return false;
            }

            int length = value.length();
            if (length != 9) {
                return false;
            }

            for (int index = 0; index < 4; index++) {
                char current = value.charAt(index);
                if (!(FileUtils.isLetter(current) || FileUtils.isDigit(current))) {
                    return false;
                }
            }

            if (value.charAt(4) != '-') {
                return false;
            }

            // Index 5 up to the end covers the four chars after the dash, since length has already
            // been checked to be 9.
            for (int index = 5; index < length; index++) {
                char current = value.charAt(index);
                if (!(FileUtils.isLetter(current) || FileUtils.isDigit(current))) {
                    return false;
                }
            }

            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * Keeps, in order, only the entries that pass isDashedCode. Example: [abc, AB12-34CD] gives
     * [AB12-34CD]. It returns null when entries is null or nothing matches, never an empty array.
     */
    private String[] filterDashedCodes(String[] entries) {
        try {
            if (entries != null) {
                FileUtils.StringList results = null;

                for (int index = 0; index < entries.length; index++) {
                    if (entries[index] != null && isDashedCode(entries[index])) {
                        if (results == null) {
                            // The list is created only at the first match and sized to the whole
                            // input, so no match at all means no allocation.
                            results = new FileUtils.StringList(entries.length);
                        }

                        results.add(entries[index]);
                    }
                }

                if (results != null) {
                    return results.toArray();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * This builds the copy dialog from four slots: the edit button, the count field with its copy
     * button, the text-size slider and the scrollable text. Exceptions are printed and swallowed,
     * so a failure partway leaves no dialog.
     */
    private void showCopyDialog(final String currentPath, String filePath, OptionDialog parentDialog, String charsetName, OptionDialog readingDialog) {
        try {
            // The file is read with FileUtils.readBytes(filePath, 0, 0) and decoded with
            // charsetName. The resulting fileText feeds the edit button, the copy button and the
            // text view alike.
            String fileText = FileUtils.decodeString(FileUtils.readBytes(filePath, 0, 0), charsetName);

            AppHelper helper = AppHelper.getInstance();

            OptionDialog copyDialog = new OptionDialog(activity);

            ViewFactory factory = new ViewFactory(activity);

            View[] dialogViews = new View[4];

            // Slots 0 to 3 carry the text, this copy dialog, the file path and the file dialog to
            // the listener, which reads them back in the same order.
            FileUtils.ActionButton editTextButton = new FileUtils.ActionButton(activity, "Edit Text");
            editTextButton.init();

            editTextButton.handler = new FileUtils.Request();
            editTextButton.handler.args = new FileUtils.ArgList<>();
            editTextButton.handler.args.put(0, fileText);
            editTextButton.handler.args.put(1, copyDialog);
            editTextButton.handler.args.put(2, filePath);
            editTextButton.handler.args.put(3, parentDialog);

            editTextButton.handler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> data) {
                    try {
                        String fileText = (String) data.get(0);
                        OptionDialog dialog = (OptionDialog) data.get(1);
                        String filePath = (String) data.get(2);
                        OptionDialog oldDialog = (OptionDialog) data.get(3);

                        // The copy dialog is closed before the editor opens, so only one of the
                        // two is on screen.
                        if (dialog != null) {
                            dialog.release();
                        }

                        OptionDialog editDialog = new OptionDialog(activity);
                        ViewFactory viewFactory = new ViewFactory(activity);

                        View[] views = new View[1];

                        EditText textBox = viewFactory.createEditText(null);
                        textBox.setText(fileText);

                        views[0] = textBox;

                        // Slot 0 is left free; the listener reads the edited text from it, so the
                        // path and the old file dialog sit in slots 1 and 2.
                        editDialog.negativeCallback = new FileUtils.Request();
                        editDialog.negativeCallback.args = new FileUtils.ArgList<>();
                        editDialog.negativeCallback.args.put(1, filePath);
                        editDialog.negativeCallback.args.put(2, oldDialog);

                        editDialog.negativeCallback.listener = new FileUtils.TouchListener() {
                            @Override
                            public void onTouchEvent(FileUtils.ArgList<Object> data) {
                                try {
                                    String editedText = (String) data.get(0);
                                    String sourcePath = (String) data.get(1);
                                    OptionDialog previousDialog = (OptionDialog) data.get(2);

                                    // splitPath gives the folder in slot 0 and the name in slot 1.
                                    // resolveCopyName first copies the current file to its " -
                                    // origin" name, and writeBytes then writes the edited text
                                    // under the original folder and name.
                                    String[] parts = FileUtils.splitPath(sourcePath);
                                    String previousName = resolveCopyName(parts[0], parts[1], false);

                                    // String.getBytes uses the platform default charset, which is
                                    // UTF-8 on Android, whatever charset the file was read with.
                                    String result = FileUtils.writeBytes(true, editedText.getBytes(), parts[0], parts[1], 0L);
                                    if (FileUtils.isSuccess(result)) {
                                        if (previousDialog != null) {
                                            previousDialog.release();
                                        }

                                        // Release any previous pending handler
                                        if (pendingAction != null) {
                                            pendingAction.release();
                                        }

                                        // pendingAction holds at most one pending handler, and its
                                        // listener clears the field once it has run.
                                        pendingAction = new FileUtils.Request();
                                        pendingAction.args = new FileUtils.ArgList<>();
                                        // The name of the kept copy, or null from resolveCopyName,
                                        // becomes part of the "Saved." message when the action
                                        // fires.
                                        pendingAction.args.put(0, previousName);

                                        pendingAction.listener = new FileUtils.TouchListener() {
                                            @Override
                                            public void onTouchEvent(FileUtils.ArgList<Object> data) {
                                                try {
                                                    String finalName = (String) data.get(0);

                                                    // Shows the save result with the name of the kept
                                                    // original, then clears pendingAction below so that
                                                    // the message appears only once.
                                                    new OptionDialog(activity)
                                                            .showDialog(true, 0, "success", "close", null, null,
                                                            new View[]{new ViewFactory(activity)
                                                            .createTextView("Saved.\n\n* Existing original file was kept in the "
                                                            + finalName + " file.")});
                                                } catch (Exception exception) {
                                                    exception.printStackTrace();
                                                }

                                                // Release the pending handler once it has run
                                                if (pendingAction != null) {
                                                    pendingAction.release();
                                                    pendingAction = null;
                                                }
                                            }
                                        };

                                        // The current folder is re-read with the present
                                        // showThumbnails setting, so the listing shows the saved
                                        // result.
                                        reloadFolder(currentPath);

                                    } else {
                                        AppHelper.getInstance().showErrorDialog(2942, result);
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                    AppHelper.getInstance().showUndefinedError(2943, exception.getMessage());
                                }
                            }
                        };

                        editDialog.showDialog(true, 0, null, "close", "save", null, views);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };

            dialogViews[0] = editTextButton.view;

            LinearLayout linearLayout = new LinearLayout(activity);

            // A second row holds the count box and the copy button side by side in one
            // LinearLayout.
            EditText editText = factory.createEditText(" [ Option: Number of\ncharacters to copy ]");
            // The box is set to a signed decimal input type, so the text is handed to
            // FileUtils.parseInt below.
            helper.setSignedDecimalInputType(editText);
            linearLayout.addView(editText);

            FileUtils.ActionButton copyButton = new FileUtils.ActionButton(activity, "copy");
            copyButton.init();

            copyButton.handler = new FileUtils.Request();
            copyButton.handler.args = new FileUtils.ArgList<>();
            // The count box itself is passed rather than its text, so the listener reads whatever
            // was typed at the moment of the tap.
            copyButton.handler.args.put(0, editText);
            copyButton.handler.args.put(1, fileText);

            copyButton.handler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> data) {
                    try {
                        EditText countBox = (EditText) data.get(0);
                        String fileText = (String) data.get(1);
                        // The typed text is trimmed and parsed. Only a result above zero goes on,
                        // so 0, a negative number or text that FileUtils.parseInt turns into zero
                        // shows the prompt at the bottom.
                        int characterCount = FileUtils.parseInt(FileUtils.trim(FileUtils.textOf(countBox)));
                        if (characterCount > 0) {
                            int totalCharacters = fileText.length();

                            // A count equal to the total length is accepted and copies the whole
                            // text. For a 20-character text, 20 copies everything and 21 is
                            // refused.
                            if (characterCount > totalCharacters) {
                                AppHelper.getInstance().showMessage("fail: You must enter a lower number than the total number of characters(" + totalCharacters + ") in the text");
                            } else {
                                // substring counts UTF-16 chars from the start: a count of 5 on
                                // "Hello world" copies "Hello".
                                String targetText = fileText.substring(0, characterCount);

                                OptionDialog copyDialog = new OptionDialog(activity);

                                View[] dialogViews = {new ViewFactory(activity).createTextView(targetText)};

                                copyDialog.negativeCallback = new FileUtils.Request();
                                copyDialog.negativeCallback.args = new FileUtils.ArgList<>();
                                // The chosen text goes in slot 2, where its listener reads it;
                                // slots 0 and 1 are not used.
                                copyDialog.negativeCallback.args.put(2, targetText);

                                copyDialog.negativeCallback.listener = new FileUtils.TouchListener() {
                                    @Override
                                    public void onTouchEvent(FileUtils.ArgList<Object> data) {
                                        try {
                                            AppHelper helper = AppHelper.getInstance();
                                            String value = (String) data.get(2);
                                            // An empty piece of text shows a failure message
                                            // instead of touching the clipboard.
                                            if (FileUtils.isNotEmpty(value)) {
                                                new ClipboardHelper(activity).copyToClipboard(value);
                                                helper.showMessage("Success: Copy Successful");
                                            } else {
                                                helper.showMessage("Fail: No text to copy");
                                            }
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                };

                                copyDialog.showDialog(false, 0, "Text to copy", "cancel", "copy", null, dialogViews);
                            }
                        } else {
                            AppHelper.getInstance().showMessage("Please enter the number of characters to copy");
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };
            linearLayout.addView(copyButton.view);

            dialogViews[1] = linearLayout;

            // Text size control
            FileUtils.Balloon balloon = new FileUtils.Balloon(
                    activity, null,
                    helper.percentOf(helper.screenWidth, 60),
                    helper.percentOf(helper.screenHeight, 5),
                    100);

            TextView textView = factory.createTextView(fileText);
            balloon.handler = new FileUtils.Request();
            balloon.handler.args = new FileUtils.ArgList<>();
            balloon.handler.args.put(1, textView);

            balloon.handler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> data) {
                    try {
                        // Slot 0 holds the slider value and slot 1 the text view set above.
                        int value = (Integer) data.get(0);
                        TextView view = (TextView) data.get(1);
                        if (view != null) {
                            AppHelper helper = AppHelper.getInstance();

                            // Zero is raised to 1, so the smallest value handed to percentOf is
                            // 0.1.
                            if (value == 0) {
                                value = 1;
                            }

                            // The slider value is divided by 10 before FileUtils.percentOf is
                            // applied: a value of 12 passes 1.2 of the screen height.
                            view.setTextSize(FileUtils.percentOf(helper.screenHeight, value / 10.0f));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };

            // The text is made selectable so the user can also pick part of the text by hand.
            textView.setTextIsSelectable(true);
            // build runs after the handler is set, so the built slider already has its listener.
            dialogViews[2] = balloon.build();

            ScrollView scrollView = new ScrollView(activity);
            scrollView.addView(textView);
            dialogViews[3] = scrollView;

            // Runs once the copy dialog is on screen. The scroll area is resized there, and the
            // "Reading file..." dialog passed in as readingDialog is closed.
            copyDialog.showCallback = new FileUtils.Request();
            copyDialog.showCallback.args = new FileUtils.ArgList<>();
            copyDialog.showCallback.args.put(0, scrollView);
            copyDialog.showCallback.args.put(1, readingDialog);

            copyDialog.showCallback.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> data) {
                    try {
                        ScrollView scrollView = (ScrollView) data.get(0);
                        OptionDialog readingDialog = (OptionDialog) data.get(1);
                        
                        // The layout change is posted to the UI thread, because views may only be
                        // changed there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AppHelper helper = AppHelper.getInstance();
                                    ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                                    // The scroll area's height is fixed at half the screen height,
                                    // so a long text scrolls inside it instead of stretching the
                                    // dialog.
                                    params.height = helper.percentOf(helper.screenHeight, 50);
                                    scrollView.setLayoutParams(params);

                                    // readingDialog is the waiting dialog opened by the charset
                                    // step; closing it here leaves the copy dialog as the only
                                    // dialog.
                                    if (readingDialog != null) {
                                        readingDialog.release();
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };

            // The title shows the full length of the decoded text, in chars, which is also the
            // upper limit for the copy count.
            copyDialog.showDialog(false, 0, "Number of characters: " + fileText.length(), "close", null, null, dialogViews);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns entries without any ".." names, keeping their order. Example: [.., a, ..] gives [a].
     * The same array is returned when there is no ".." or on an exception.
     */
    public String[] removeParentEntries(String[] entries) {
        try {
            if (entries != null) {
                int parentEntryCount = 0;
                int regularEntryCount = 0;

                for (int index = 0; index < entries.length; index++) {
                    if (FileUtils.isSame("..", entries[index])) {
                        // Found parent entry (..)
                        parentEntryCount++;
                    } else {
                        regularEntryCount++;
                    }
                }

                // A new array is built only when at least one ".." was found, sized to the
                // remaining count.
                if (parentEntryCount > 0) {
                    String[] filteredEntries = new String[regularEntryCount];

                    int filteredIndex = 0;
                    for (int index = 0; index < entries.length; index++) {
                        if (!FileUtils.isSame("..", entries[index])) {
                            // Not a parent entry (..), add to filtered array
                            filteredEntries[filteredIndex] = entries[index];
                            filteredIndex++;
                        }
                    }

                    return filteredEntries;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return entries;
    }

    /**
     * This browses currentPath again with the current showThumbnails flag and false as the third
     * argument.
     */
    public void reloadFolder(String currentPath) {
        // remember is false, so the startPath set by the first call stays in force during
        // navigation.
        browseDirectory(currentPath, showThumbnails, false);
    }

  /**
   * Counters filled by countFiles and shown by the folder-information and delete dialogs;
   * totalSize is in bytes.
   */
  class FileStats
  {
    public int otherCount;
    public int dirCount;
    public int fileCount;
    public long totalSize;

    /**
     * Sets all four counters to zero so that one object can be reused, as the delete dialog does
     * once per folder.
     */
    public void reset()
    {
      otherCount = 0;
      fileCount = 0;
      dirCount = 0;
      totalSize = 0L;
    }

    /**
     * Sum of folders, files and other items. It does not include the folder the counting started
     * from.
     */
    public int getTotalCount()
    {
      return dirCount + fileCount + otherCount;
    }

    /**
     * Adds another set of counters into this one; a null argument changes nothing.
     */
    public void accumulate(FileStats other)
    {
      if (other != null) {
        dirCount += other.dirCount;
        fileCount += other.fileCount;
        otherCount += other.otherCount;
        totalSize += other.totalSize;
      }
    }
  }

  /**
   * Running totals for one paste. The paste loop creates it when a rename or failure needs
   * recording, and copyRecursive receives and returns it. A null list means nothing of that kind
   * happened.
   */
  private class CopyResult
  {
    /**
     * Source paths that failed to copy. In a move they are passed to deleteRecursiveReport as the
     * paths to keep, so a failed file is not removed from its origin.
     */
    FileUtils.StringList errorPaths;
    int errorCount;
    /**
     * Files copied by copyRecursive inside folders; the top-level files of a paste are counted by
     * the paste loop instead.
     */
    int copiedCount;
    /**
     * Target folders created by the paste, as opposed to folders that were already there.
     */
    int copiedFolderCount;
    int existingFolderCount;
    /**
     * Full paths of the " - origin" copies made during a paste; the result dialog offers to delete
     * them.
     */
    FileUtils.StringList renamedPaths;
  }

  /**
   * Outcome lists of one move, built by deleteRecursiveReport. A list stays null until its first
   * entry is added.
   */
  private class DeleteReport
  {
    FileUtils.StringList failedPaths;
    FileUtils.StringList failedOthers;
    FileUtils.StringList deletedPaths;
  }

  /**
   * Opens a list dialog for folder dirPath. withThumbnails sets whether image rows get thumbnails.
   * remember stores dirPath as startPath, the start folder above which ".." is not offered; while it
   * is set, the dialog titles leave out the location. Every change made through these dialogs ends
   * by calling browseDirectory again to rebuild the list.
   */
  public void browseDirectory(final String dirPath, boolean withThumbnails, boolean remember)
  {
    // Both fields are set on the calling thread before the worker thread starts.
    showThumbnails = withThumbnails;
    if (remember) {
      startPath = dirPath;
    }
    // Listing, sorting and dialog building run on a new thread for every call. Two view changes
    // below are posted to the UI thread explicitly with runOnUiThread.
    new Thread() {
      @Override
      public void run() {
        try {
          File rootFolder = new File(dirPath);
          if (rootFolder.isDirectory()) {
            AppHelper helper = AppHelper.getInstance();
            String[] filelist = rootFolder.list();
            // list is null when the folder cannot be read; browsing then ends as it does when the
            // dialog is closed, with closeHandler and reset.
            if (filelist == null) {
              helper.showMessage("No data was saved.\nExit the navigation.");
              if (closeHandler != null) {
                closeHandler.invoke();
              }
              reset();
              return;
            }
            // Folders first, then files, in the order set by orderBySize.
            sortDirectoryEntries(dirPath, filelist);
            boolean addParentRows = true;
            // At the start folder no ".." rows are added, so the list offers no way above it.
            if (startPath != null && FileUtils.isSame(dirPath, startPath)) {
              addParentRows = false;
            }
            if (addParentRows) {
              // The list gets two spare slots for the ".." rows, one at the top and one at the
              // bottom, so that either end of a long list leads back up.
              FileUtils.StringList alllist = new FileUtils.StringList(filelist.length + 2);
              alllist.add("..");
              if (FileUtils.isNotEmpty(filelist)) {
                alllist.addAll(filelist);
                alllist.add("..");
              }
              fileNames = alllist.toArray();
            } else {
              fileNames = filelist;
            }
            // fileNames is empty only at the start folder when it has no entries, and the else
            // branch at the end then closes browsing.
            if (FileUtils.isNotEmpty(fileNames)) {
              if (currentDialog != null) {
                currentDialog.release();
              }
              // A new dialog is built on every listing, including a reload of the same folder.
              currentDialog = new OptionDialog(activity);
              LinearLayout toolPanel = new LinearLayout(activity);
              FileUtils.ActionButton optionButton = new FileUtils.ActionButton(activity, "menu");
              optionButton.init();
              optionButton.handler = new FileUtils.Request();
              optionButton.handler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                  try {
                    AppHelper helper = AppHelper.getInstance();
                    OptionDialog dialog = new OptionDialog(activity);
                    ViewFactory viewFactory = new ViewFactory(activity);
                    // argpos is the next free slot among the eight in dialogChild; slots left
                    // unused stay null.
                    int argpos = 0;
                    View[] dialogChild = new View[8];
                    if (startPath == null) {
                      dialogChild[argpos++] = viewFactory.createTextView("* Current Location:" + dirPath);
                    }
                    // selectionMode is turned on by "Select File". In that mode the
                    // menu offers bulk actions; otherwise it offers settings, new folder, and
                    // paste or the sort options.
                    if (selectionMode) {
                      String[] selectedNames = getSelectedNames();
                      // Folder information is offered only when exactly one item is selected and
                      // that item is a folder.
                      if (FileUtils.isNotEmpty(selectedNames) && selectedNames.length == 1) {
                        File selectedFile = new File(dirPath + "/" + selectedNames[0]);
                        if (selectedFile.isDirectory()) {
                          FileUtils.ActionButton totalInfo = new FileUtils.ActionButton(activity, "View folder information");
                          totalInfo.init();
                          totalInfo.handler = new FileUtils.Request();
                          totalInfo.handler.args = new FileUtils.ArgList<Object>();
                          totalInfo.handler.args.put(0, dirPath + "/" + selectedNames[0]);
                          totalInfo.handler.listener = new FileUtils.TouchListener() {
                            @Override
                            public void onTouchEvent(FileUtils.ArgList<Object> e) {
                              try {
                                String folderPath = (String) e.get(0);
                                FileStats stats = new FileStats();
                                // countFiles fills the new stats object and returns it, so stats
                                // and result are the same object here.
                                FileStats result = countFiles(folderPath, stats);
                                OptionDialog dialog = new OptionDialog(activity);
                                ViewFactory viewFactory = new ViewFactory(activity);
                                View[] dialogChild = new View[1];
                                StringBuilder builder = new StringBuilder();
                                // The folder line is left out when there are no subfolders, and
                                // the other-items line when there are none.
                                if (result.dirCount > 0) {
                                  builder.append("Total folders: " + result.dirCount);
                                }
                                builder.append("\nTotal Files: " + result.fileCount);
                                if (result.otherCount > 0) {
                                  builder.append("\nUnclear Item Count: " + result.otherCount);
                                }
                                int totalCount = result.getTotalCount();
                                // Total entries is folders plus files plus other items under the
                                // selected folder, without the folder itself.
                                builder.append("\n\n* Total Entries: " + totalCount);
                                long totalSize = result.totalSize;
                                // getSizeTexts gives the byte count text at 0 and an optional
                                // readable size at 1. A null result skips the size line.
                                String[] display = getSizeTexts(totalSize);
                                if (display != null) {
                                  builder.append("\n\n* Total Size: " + display[0] + " bytes");
                                  if (display[1] != null) {
                                    builder.append(" (" + display[1] + ")");
                                  }
                                }
                                dialogChild[0] = viewFactory.createTextView(builder.toString());
                                dialog.showDialog(false, 0, null, "close", null, null, dialogChild);
                              } catch (Exception ex) {
                                ex.printStackTrace();
                              }
                            }
                          };
                          dialogChild[argpos++] = totalInfo.view;
                        }
                      }
                      FileUtils.ActionButton selectAll = new FileUtils.ActionButton(activity, "Select all");
                      selectAll.init();
                      selectAll.handler = new FileUtils.Request();
                      selectAll.handler.args = new FileUtils.ArgList<Object>();
                      // The menu dialog is passed along so the button can close it before acting.
                      selectAll.handler.args.put(0, dialog);
                      selectAll.handler.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                          try {
                            OptionDialog dialog = (OptionDialog) e.get(0);
                            dialog.release();
                            // Every flag is set, including those of the ".." rows;
                            // getSelectedNames drops ".." later.
                            if (checkedStates != null) {
                              for (int i = 0; i < checkedStates.length; i++) {
                                checkedStates[i] = true;
                              }
                            }
                            // Only rows now attached to the ListView are ticked on screen; other
                            // rows pick up the flags when they are bound.
                            CheckBox[] listcheck = findCheckBoxes(dirPath, listDialog.listView);
                            if (listcheck != null) {
                              for (int i = 0; i < listcheck.length; i++) {
                                if (listcheck[i] != null) {
                                  listcheck[i].setChecked(true);
                                }
                              }
                            }
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                      dialogChild[argpos++] = selectAll.view;
                      FileUtils.ActionButton deselectAll = new FileUtils.ActionButton(activity, "Deselect all");
                      deselectAll.init();
                      deselectAll.handler = new FileUtils.Request();
                      deselectAll.handler.args = new FileUtils.ArgList<Object>();
                      deselectAll.handler.args.put(0, dialog);
                      deselectAll.handler.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                          try {
                            OptionDialog dialog = (OptionDialog) e.get(0);
                            dialog.release();
                            if (checkedStates != null) {
                              for (int i = 0; i < checkedStates.length; i++) {
                                checkedStates[i] = false;
                              }
                            }
                            CheckBox[] listcheck = findCheckBoxes(dirPath, listDialog.listView);
                            if (listcheck != null) {
                              for (int i = 0; i < listcheck.length; i++) {
                                if (listcheck[i] != null) {
                                  listcheck[i].setChecked(false);
                                }
                              }
                            }
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                      dialogChild[argpos++] = deselectAll.view;
                      FileUtils.ActionButton deleteItems = new FileUtils.ActionButton(activity, "Delete selection");
                      deleteItems.init();
                      deleteItems.handler = new FileUtils.Request();
                      deleteItems.handler.args = new FileUtils.ArgList<Object>();
                      deleteItems.handler.args.put(0, dialog);
                      // selectedNames was taken when the menu opened, so the delete acts on the
                      // selection as it was at that moment.
                      deleteItems.handler.args.put(1, selectedNames);
                      deleteItems.handler.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                          try {
                            AppHelper helper = AppHelper.getInstance();
                            OptionDialog dialog = (OptionDialog) e.get(0);
                            dialog.release();
                            String[] selectedNames = (String[]) e.get(1);
                            if (FileUtils.isEmpty(selectedNames)) {
                              helper.showMessage("No file or folder selected");
                            } else {
                              // The names are classified afresh, so an item that no longer exists
                              // drops out; null means nothing was found and no dialog opens.
                              FileUtils.ArgList types = classifyEntries(dirPath, selectedNames);
                              if (types != null) {
                                String[] dirs = (String[]) types.get(0);
                                String[] files = (String[]) types.get(1);
                                String[] others = (String[]) types.get(2);
                                OptionDialog deleteDialog = new OptionDialog(activity);
                                ViewFactory viewFactory = new ViewFactory(activity);
                                View[] dialogChild = new View[1];
                                StringBuilder builder = new StringBuilder();
                                FileStats stats = new FileStats();
                                // The text depends on what is selected: a folder warning when
                                // folders are included, otherwise a file warning, then one list
                                // per kind.
                                if (FileUtils.isNotEmpty(dirs)) {
                                  builder.append("* Caution!\nThe item you want to delete contains a folder.\nWhen you delete a folder, all folders and files inside the folder are deleted.\nIf you accidentally delete a folder or file, it cannot be restored.\nMake sure that the folder or file you want to delete is correct.");
                                  if (dirs.length == 1) {
                                    builder.append("\n\n* Delete Destination Folder: 1");
                                  } else {
                                    builder.append("\n\n* List of folders to delete: " + dirs.length);
                                  }
                                  FileStats counter = new FileStats();
                                  for (int i = 0; i < dirs.length; i++) {
                                    if (dirs[i] == null) {
                                      continue;
                                    }
                                    // The counter is reset and filled for each folder, and
                                    // dirCount++ adds the folder itself before the counts are
                                    // added to stats.
                                    counter.reset();
                                    counter = countFiles(dirPath + "/" + dirs[i], counter);
                                    counter.dirCount++;
                                    // Only the number of files under each folder is listed, one
                                    // line per folder.
                                    builder.append("\n/" + dirs[i] + "/ file count: " + counter.fileCount);
                                    stats.accumulate(counter);
                                  }
                                } else if (FileUtils.isNotEmpty(files)) {
                                  builder.append("* Caution!\nIf you accidentally delete a file, it cannot be restored again.\nPlease make sure that the file you want to delete is correct.");
                                }
                                if (FileUtils.isNotEmpty(files)) {
                                  String list = FileUtils.joinLines(files);
                                  if (files.length == 1) {
                                    builder.append("\n\n* Delete Destination File: 1\n" + list);
                                  } else {
                                    builder.append("\n\n* List of files to delete: " + files.length + "\n" + list);
                                  }
                                  stats.fileCount += files.length;
                                }
                                if (FileUtils.isNotEmpty(others)) {
                                  String list = FileUtils.joinLines(others);
                                  builder.append("\n\n* items to be deleted: " + others.length + "\n" + list);
                                  stats.otherCount += others.length;
                                }
                                // The total shown is stats.fileCount: files inside the selected
                                // folders plus the selected top-level files. Folders and other
                                // items are counted in stats but not in this line. Example: one
                                // folder holding 3 files plus 2 files gives 5.
                                int totalCount = stats.fileCount;
                                builder.append("\n\n* Total number of files to be deleted: " + totalCount);
                                dialogChild[0] = viewFactory.createTextView(builder.toString());
                                // negativeCallback holds the next step. Its listener does not
                                // delete anything and only opens a final confirmation with a
                                // checkbox.
                                deleteDialog.negativeCallback = new FileUtils.Request();
                                deleteDialog.negativeCallback.args = new FileUtils.ArgList<Object>();
                                deleteDialog.negativeCallback.args.put(0, dirs);
                                deleteDialog.negativeCallback.args.put(1, files);
                                deleteDialog.negativeCallback.args.put(2, others);
                                deleteDialog.negativeCallback.listener = new FileUtils.TouchListener() {
                                  @Override
                                  public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                    try {
                                      String[] dirsInner = (String[]) e.get(0);
                                      String[] filesInner = (String[]) e.get(1);
                                      String[] othersInner = (String[]) e.get(2);
                                      OptionDialog confirmDialog = new OptionDialog(activity);
                                      ViewFactory viewFactory = new ViewFactory(activity);
                                      View[] dialogChild = new View[2];
                                      dialogChild[0] = viewFactory.createTextView("If you decide to delete it, check the check box below and proceed with the deletion.");
                                      CheckBox check = viewFactory.createCheckBox("Confirm deletion");
                                      dialogChild[1] = check;
                                      confirmDialog.negativeCallback = new FileUtils.Request();
                                      confirmDialog.negativeCallback.args = new FileUtils.ArgList<Object>();
                                      // Slot 0 is left free for the confirmation checkbox, which
                                      // the listener reads from there; the three name lists sit in
                                      // slots 1 to 3.
                                      confirmDialog.negativeCallback.args.put(1, dirsInner);
                                      confirmDialog.negativeCallback.args.put(2, filesInner);
                                      confirmDialog.negativeCallback.args.put(3, othersInner);
                                      confirmDialog.negativeCallback.listener = new FileUtils.TouchListener() {
                                        @Override
                                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                          try {
                                            AppHelper helper = AppHelper.getInstance();
                                            CheckBox check = (CheckBox) e.get(0);
                                            if (check != null) {
                                              // Nothing is deleted unless the "Confirm deletion"
                                              // box is ticked.
                                              if (check.isChecked()) {
                                                String[] dirsDeep = (String[]) e.get(1);
                                                String[] filesDeep = (String[]) e.get(2);
                                                String[] othersDeep = (String[]) e.get(3);
                                                int count = 0;
                                                // Other items go first, then files, then folders
                                                // through deleteRecursive. count mixes single items
                                                // with everything removed inside folders: one file
                                                // plus a folder holding 2 files gives 1 + 3 = 4.
                                                if (othersDeep != null) {
                                                  for (int i = 0; i < othersDeep.length; i++) {
                                                    File target = new File(dirPath + "/" + othersDeep[i]);
                                                    if (target.exists()) {
                                                      if (target.delete()) {
                                                        count++;
                                                      }
                                                    }
                                                  }
                                                }
                                                if (filesDeep != null) {
                                                  for (int i = 0; i < filesDeep.length; i++) {
                                                    File target = new File(dirPath + "/" + filesDeep[i]);
                                                    if (target.exists()) {
                                                      if (target.delete()) {
                                                        count++;
                                                      }
                                                    }
                                                  }
                                                }
                                                if (dirsDeep != null) {
                                                  for (int i = 0; i < dirsDeep.length; i++) {
                                                    String folderPath = dirPath + "/" + dirsDeep[i];
                                                    if (new File(folderPath).exists()) {
                                                      count += deleteRecursive(folderPath);
                                                    }
                                                  }
                                                }
                                                // With nothing removed, an error is shown and the
                                                // selection and the list stay as they are.
                                                if (count > 0) {
                                                  helper.showMessage("Success: Deleted " + count + " items");
                                                  // After a delete the selection is cleared and the
                                                  // folder is listed again, which also builds a new
                                                  // checkedStates.
                                                  clearCheckedStates();
                                                  reloadFolder(dirPath);
                                                } else {
                                                  helper.showUndefinedError(4326, "Deletion failed");
                                                }
                                              } else {
                                                helper.showInfoDialog("The deletion was canceled because the deletion was not confirmed.\nIf you want to delete it, check the delete confirmation check box and proceed with the deletion.");
                                              }
                                            }
                                          } catch (Exception ex) {
                                            ex.printStackTrace();
                                          }
                                        }
                                      };
                                      confirmDialog.showDialog(false, 0, "Final confirmation", "cancel", "delete", null, dialogChild);
                                    } catch (Exception ex) {
                                      ex.printStackTrace();
                                    }
                                  }
                                };
                                deleteDialog.showDialog(false, 0, null, "cancel", "delete", null, dialogChild);
                              }
                            }
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                      dialogChild[argpos++] = deleteItems.view;
                      FileUtils.ActionButton moveItems = new FileUtils.ActionButton(activity, "Move");
                      moveItems.init();
                      moveItems.handler = new FileUtils.Request();
                      moveItems.handler.args = new FileUtils.ArgList<Object>();
                      moveItems.handler.args.put(0, dialog);
                      moveItems.handler.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                          try {
                            AppHelper helper = AppHelper.getInstance();
                            OptionDialog dialog = (OptionDialog) e.get(0);
                            dialog.release();
                            String[] selectedNames = getSelectedNames();
                            if (FileUtils.isEmpty(selectedNames)) {
                              helper.showMessage("No file or folder selected");
                            } else {
                              // Move and copy share one clipboard: the chosen names and their
                              // folder. pasteIsMove true marks the pending paste as a move, so the
                              // sources are deleted after copying; copy sets it false.
                              copySourceNames = selectedNames;
                              copySourceDir = dirPath;
                              // The checkboxes are cleared right away, because the paste happens
                              // later from the menu of the target folder.
                              resetCheckboxes(cancelButton);
                              pasteIsMove = true;
                              helper.showMessage("Paste it after moving to the folder to be moved");
                            }
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                      dialogChild[argpos++] = moveItems.view;
                      FileUtils.ActionButton copyItems = new FileUtils.ActionButton(activity, "Copy");
                      copyItems.init();
                      copyItems.handler = new FileUtils.Request();
                      copyItems.handler.args = new FileUtils.ArgList<Object>();
                      copyItems.handler.args.put(0, dialog);
                      copyItems.handler.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                          try {
                            AppHelper helper = AppHelper.getInstance();
                            OptionDialog dialog = (OptionDialog) e.get(0);
                            dialog.release();
                            String[] selectedNames = getSelectedNames();
                            if (FileUtils.isEmpty(selectedNames)) {
                              helper.showMessage("No file or folder selected");
                            } else {
                              // Copy sets the same clipboard as Move; only pasteIsMove differs.
                              copySourceNames = selectedNames;
                              copySourceDir = dirPath;
                              resetCheckboxes(cancelButton);
                              pasteIsMove = false;
                              helper.showMessage("Move to the folder to be copied and paste");
                            }
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                      dialogChild[argpos++] = copyItems.view;
                    } else {
                      // Changing this setting sets thumbnailSettingChanged, so closing the menu reloads
                      // the list to add or drop thumbnails. thumbnailHandler receives the new value in slot 0.
                      CheckBox thumbnailCheck = viewFactory.createCheckBox("image thumbnail display when browsing files\n(Increase search speed when off)");
                      if (showThumbnails) {
                        thumbnailCheck.setChecked(true);
                      }
                      // CheckBoxHolder sets its own click listener, which puts the clicked view in
                      // slot 0 and invokes the handler.
                      CheckBoxHolder checkHolder = new CheckBoxHolder(thumbnailCheck);
                      checkHolder.handler = new FileUtils.Request();
                      checkHolder.handler.args = new FileUtils.ArgList<Object>();
                      checkHolder.handler.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                          try {
                            CheckBox check = (CheckBox) e.get(0);
                            if (check != null) {
                              // showThumbnails follows the box directly, so the reload after the
                              // menu closes uses the new value.
                              if (check.isChecked()) {
                                showThumbnails = true;
                              } else {
                                showThumbnails = false;
                              }
                              thumbnailSettingChanged = true;
                              if (thumbnailHandler != null) {
                                // args is created when missing before slot 0 is written.
                                if (thumbnailHandler.args == null) {
                                  thumbnailHandler.args = new FileUtils.ArgList<Object>();
                                }
                                thumbnailHandler.args.put(0, showThumbnails);
                                thumbnailHandler.invoke();
                              }
                            }
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                      dialogChild[argpos++] = thumbnailCheck;
                      FileUtils.ActionButton createDir = new FileUtils.ActionButton(activity, "Create a new folder");
                      createDir.init();
                      createDir.handler = new FileUtils.Request();
                      createDir.handler.args = new FileUtils.ArgList<Object>();
                      createDir.handler.args.put(0, dialog);
                      createDir.handler.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                          try {
                            OptionDialog dialog = (OptionDialog) e.get(0);
                            OptionDialog folderDialog = new OptionDialog(activity);
                            ViewFactory viewFactory = new ViewFactory(activity);
                            View[] dialogChild = new View[2];
                            dialogChild[0] = viewFactory.createTextView("Enter the name of the new folder to create");
                            EditText editFolder = viewFactory.createEditText(" [ Enter the folder name to be created ]");
                            dialogChild[1] = editFolder;
                            // When the dialog appears, the edit box is handed to a
                            // DelayedDispatcher so that the keyboard opens for it after a delay of
                            // 100 passed to run.
                            folderDialog.showCallback = new FileUtils.Request();
                            folderDialog.showCallback.args = new FileUtils.ArgList<Object>();
                            folderDialog.showCallback.args.put(0, editFolder);
                            folderDialog.showCallback.listener = new FileUtils.TouchListener() {
                              @Override
                              public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                try {
                                  EditText editFolder = (EditText) e.get(0);
                                  TtsSettingsView.DelayedDispatcher call = new TtsSettingsView.DelayedDispatcher();
                                  call.pending = new FileUtils.ArgList<Object>();
                                  call.pending.put(0, editFolder);
                                  call.consumer = new FileUtils.ActionCallback() {
                                    @Override
                                    public void onComplete(FileUtils.ArgList<Object> e) {
                                      try {
                                        EditText editFolder = (EditText) e.get(0);
                                        if (activity != null) {
                                          activity.showKeyboard(editFolder);
                                        }
                                      } catch (Exception ex) {
                                        ex.printStackTrace();
                                      }
                                    }
                                  };
                                  call.run(100L);
                                } catch (Exception ex) {
                                  ex.printStackTrace();
                                }
                              }
                            };
                            folderDialog.negativeCallback = new FileUtils.Request();
                            folderDialog.negativeCallback.args = new FileUtils.ArgList<Object>();
                            // The menu dialog sits in slot 1 and the edit box in slot 2; the
                            // listener reads the typed name from slot 0.
                            folderDialog.negativeCallback.args.put(1, dialog);
                            folderDialog.negativeCallback.args.put(2, editFolder);
                            folderDialog.negativeCallback.listener = new FileUtils.TouchListener() {
                              @Override
                              public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                try {
                                  AppHelper helper = AppHelper.getInstance();
                                  String inputFolder = (String) e.get(0);
                                  OptionDialog dialog = (OptionDialog) e.get(1);
                                  EditText editFolder = (EditText) e.get(2);
                                  boolean isNoname = false;
                                  // A blank name becomes "noname". If that exists, one random
                                  // suffix is tried, and then the current time in milliseconds
                                  // until a free name is found. Example: with "noname" taken,
                                  // "noname" plus the suffix is tried next. A typed name that
                                  // already exists is refused.
                                  if (FileUtils.isBlank(inputFolder)) {
                                    isNoname = true;
                                    inputFolder = "noname";
                                  }
                                  File folder = new File(dirPath + "/" + inputFolder);
                                  if (folder.exists()) {
                                    if (isNoname) {
                                      String suffix = FileUtils.randomSuffix();
                                      String uniqueName = inputFolder + suffix;
                                      folder = new File(dirPath + "/" + uniqueName);
                                      if (folder.exists()) {
                                        do {
                                          long value = System.currentTimeMillis();
                                          uniqueName = inputFolder + value;
                                          folder = new File(dirPath + "/" + uniqueName);
                                        } while (folder.exists());
                                      }
                                      inputFolder = uniqueName;
                                    } else {
                                      helper.showMessage("Fail: This folder already exists(" + inputFolder + ")");
                                      return;
                                    }
                                  }
                                  // mkdirs also creates missing parents, so a name with "/"
                                  // creates nested folders. Success is judged by whether the
                                  // folder exists afterwards.
                                  folder.mkdirs();
                                  if (folder.exists()) {
                                    helper.showMessage("Success: \"" + inputFolder + "\" Created a folder");
                                    if (dialog != null) {
                                      dialog.release();
                                    }
                                    if (editFolder != null) {
                                      activity.hideKeyboard(editFolder);
                                    }
                                    reloadFolder(dirPath);
                                  } else {
                                    helper.showUndefinedError(3492, "fail");
                                  }
                                } catch (Exception ex) {
                                  ex.printStackTrace();
                                }
                              }
                            };
                            folderDialog.showDialog(false, 0, null, "cancel", "create", null, dialogChild);
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                      dialogChild[argpos++] = createDir.view;
                      // Paste replaces the sort options while the clipboard holds names. Otherwise
                      // the menu shows the order radio buttons and, when set, the location button.
                      if (FileUtils.isNotEmpty(copySourceNames)) {
                        FileUtils.ActionButton pasteItems = new FileUtils.ActionButton(activity, "Paste");
                        pasteItems.init();
                        pasteItems.handler = new FileUtils.Request();
                        pasteItems.handler.args = new FileUtils.ArgList<Object>();
                        pasteItems.handler.args.put(0, dialog);
                        pasteItems.handler.listener = new FileUtils.TouchListener() {
                          @Override
                          public void onTouchEvent(FileUtils.ArgList<Object> e) {
                            try {
                              // The wait message is started on its own thread before the copy
                              // thread starts.
                              new Thread() {
                                @Override
                                public void run() {
                                  AppHelper.getInstance().showMessage("Pasting... Please wait...");
                                }
                              }.start();
                              OptionDialog dialog = (OptionDialog) e.get(0);
                              dialog.release();
                              new Thread() {
                                @Override
                                public void run() {
                                  try {
                                    AppHelper helper = AppHelper.getInstance();
                                    // The clipboard is checked again on the copy thread, since the
                                    // fields could have changed after the menu was built.
                                    if (FileUtils.isBlank(copySourceDir)) {
                                      helper.showMessage("Failed: No folders have been specified to paste");
                                    } else if (FileUtils.isEmpty(copySourceNames)) {
                                      helper.showMessage("Failed: No files or folders copied");
                                    } else {
                                      // The sources are classified at paste time, so items removed
                                      // since Move or Copy drop out; null means none was found.
                                      FileUtils.ArgList types = classifyEntries(copySourceDir, copySourceNames);
                                      if (types == null) {
                                        helper.showUndefinedError(3063, "Copy failed");
                                      } else {
                                        String[] dirs = (String[]) types.get(0);
                                        String[] files = (String[]) types.get(1);
                                        String[] others = (String[]) types.get(2);
                                        // stats.fileCount becomes the progress maximum: top-level
                                        // files plus every file under the folders being copied.
                                        // Example: 2 files and a folder holding 3 files gives 5.
                                        FileStats stats = new FileStats();
                                        if (files != null) {
                                          stats.fileCount += files.length;
                                        }
                                        if (dirs != null) {
                                          for (int i = 0; i < dirs.length; i++) {
                                            if (dirs[i] != null) {
                                              stats = countFiles(copySourceDir + "/" + dirs[i], stats);
                                            }
                                          }
                                        }
                                        ProgressDialogHelper progress = new ProgressDialogHelper(activity);
                                        progress.showDeterminateProgress(null, null, stats.fileCount);
                                        StringBuilder builder = new StringBuilder();
                                        CopyResult copyResult;
                                        if (files != null) {
                                          builder.append("* Number of files to copy: " + files.length);
                                          progress.setProgressTitle(copySourceDir);
                                          FileUtils.StringList failedCopies = null;
                                          copyResult = null;
                                          int successCount = 0;
                                          boolean renameHeaderShown = false;
                                          // The top-level files are copied one by one here;
                                          // folders follow through copyRecursive.
                                          for (int i = 0; i < files.length; i++) {
                                            progress.setProgressMessage(files[i]);
                                            // an existing file of the same name is renamed before the copy
                                            String renamed = resolveCopyName(dirPath + "/", files[i], false);
                                            if (FileUtils.isNotEmpty(renamed)) {
                                              if (renameHeaderShown) {
                                                builder.append("\n" + files[i] + " \u2192 " + renamed);
                                              } else {
                                                builder.append("\n* Existence and rename list of files of the same name:\n" + files[i] + " \u2192 " + renamed);
                                                renameHeaderShown = true;
                                              }
                                              // copyResult is created only when there is something
                                              // to record, here a rename.
                                              if (copyResult == null) {
                                                copyResult = new CopyResult();
                                              }
                                              if (copyResult.renamedPaths == null) {
                                                copyResult.renamedPaths = new FileUtils.StringList();
                                              }
                                              copyResult.renamedPaths.add(dirPath + "/" + renamed);
                                            }
                                            // copyFile gets the source path, the target folder
                                            // with a trailing "/" and the unchanged name.
                                            if (FileUtils.isSuccess(FileUtils.copyFile(withTrailingSlash(copySourceDir) + files[i], dirPath + "/", files[i]))) {
                                              successCount++;
                                            } else {
                                              if (failedCopies == null) {
                                                failedCopies = new FileUtils.StringList();
                                              }
                                              // The failed source path is stored with the same
                                              // prefix that the move step builds, so
                                              // deleteRecursiveReport can match it exactly.
                                              failedCopies.add(withTrailingSlash(copySourceDir) + files[i]);
                                            }
                                            progress.incrementProgress(1);
                                          }
                                          builder.append("\nSuccess Copy: " + successCount);
                                          if (failedCopies != null) {
                                            int failedCount = failedCopies.size();
                                            builder.append("\n! Fail copy: " + failedCount + "\nCopy Failed List:");
                                            for (int i = 0; i < failedCount; i++) {
                                              String failedPath = failedCopies.get(i);
                                              if (failedPath != null) {
                                                builder.append("\n" + failedPath);
                                              }
                                            }
                                            if (copyResult == null) {
                                              copyResult = new CopyResult();
                                            }
                                            // The top-level failures become errorPaths, and
                                            // copyRecursive appends folder failures to the same
                                            // list.
                                            copyResult.errorPaths = failedCopies;
                                          }
                                        } else {
                                          // Without top-level files, copyResult starts null.
                                          // copyRecursive receives the running result and returns it,
                                          // so the result is threaded through the folder loop.
                                          copyResult = null;
                                        }
                                        if (dirs != null) {
                                          for (int i = 0; i < dirs.length; i++) {
                                            copyResult = copyRecursive(withTrailingSlash(copySourceDir) + dirs[i], dirPath + "/" + dirs[i], copyResult, progress);
                                          }
                                          // Folder totals are reported only for counts above zero.
                                          if (copyResult != null) {
                                            if (copyResult.copiedFolderCount > 0) {
                                              builder.append("\n* Copied folders: " + copyResult.copiedFolderCount);
                                            }
                                            if (copyResult.existingFolderCount > 0) {
                                              builder.append("\n* Folders already exists: " + copyResult.existingFolderCount);
                                            }
                                            if (copyResult.copiedCount > 0) {
                                              builder.append("\n* Copied Files: " + copyResult.copiedCount);
                                            }
                                          }
                                        }
                                        // a move is a copy followed by deleting the sources
                                        if (pasteIsMove) {
                                          // It is cleared before the sources are deleted, so a
                                          // later paste in this session is a copy unless Move sets
                                          // it again.
                                          pasteIsMove = false;
                                          // Pasted into their own folder, the sources are the
                                          // targets, so they are not deleted.
                                          if (copySourceNames != null && !new File(dirPath).getCanonicalFile().equals(new File(copySourceDir).getCanonicalFile())) {
                                            // ".." is removed from the names so the parent folder
                                            // is never handed to the delete.
                                            copySourceNames = removeParentEntries(copySourceNames);
                                            String sourcePrefix = withTrailingSlash(copySourceDir);
                                            // Sources that failed to copy are passed as paths to
                                            // keep, so a failed file stays at its origin.
                                            FileUtils.StringList failedList = copyResult != null ? copyResult.errorPaths : null;
                                            DeleteReport report = new DeleteReport();
                                            for (int i = 0; i < copySourceNames.length; i++) {
                                              report = deleteRecursiveReport(sourcePrefix + copySourceNames[i], failedList, report);
                                            }
                                            if (report != null) {
                                              if (report.failedPaths != null) {
                                                // failedPaths and failedOthers share a single "Move
                                                // Failed item" heading.
                                                builder.append("\n* Move Failed item:\n" + report.failedPaths.toText());
                                              }
                                              if (report.failedOthers != null) {
                                                if (report.failedPaths != null) {
                                                  builder.append("\n" + report.failedOthers.toText());
                                                } else {
                                                  builder.append("\n* Move Failed item:\n" + report.failedOthers.toText());
                                                }
                                              }
                                              if (report.deletedPaths != null) {
                                                builder.append("\n * Success Move: " + report.deletedPaths.size());
                                              }
                                            }
                                          }
                                        }
                                        String summary = builder.toString();
                                        // The clipboard is emptied after every paste, so Paste
                                        // leaves the menu until the next Move or Copy.
                                        if (copySourceNames != null) {
                                          for (int i = 0; i < copySourceNames.length; i++) {
                                            copySourceNames[i] = null;
                                          }
                                          copySourceNames = null;
                                          copySourceDir = null;
                                        }
                                        // pendingAction is a one-shot action. It is stored here,
                                        // the list is reloaded at the end of the paste, and the
                                        // new list dialog's show callback fires it, so the summary
                                        // appears over the refreshed listing. Any earlier pending
                                        // action is reset first, so only the latest one fires.
                                        if (pendingAction != null) {
                                          pendingAction.release();
                                        }
                                        pendingAction = new FileUtils.Request();
                                        pendingAction.args = new FileUtils.ArgList<Object>();
                                        pendingAction.args.put(0, summary);
                                        // copyResult may be null when nothing was renamed or
                                        // failed; the listener checks for null before offering to
                                        // delete originals.
                                        pendingAction.args.put(1, copyResult);
                                        pendingAction.listener = new FileUtils.TouchListener() {
                                          @Override
                                          public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                            try {
                                              String summary = (String) e.get(0);
                                              // textpos is the slot of the summary text: 1, or 2
                                              // when the delete-originals button takes slot 1.
                                              int textpos = 1;
                                              CopyResult result = (CopyResult) e.get(1);
                                              OptionDialog resultDialog = new OptionDialog(activity);
                                              ViewFactory viewFactory = new ViewFactory(activity);
                                              View[] dialogChild = new View[3];
                                              FileUtils.ActionButton help = new FileUtils.ActionButton(activity, "Help");
                                              help.init();
                                              help.handler = new FileUtils.Request();
                                              help.handler.listener = new FileUtils.TouchListener() {
                                                @Override
                                                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                                  try {
                                                    new OptionDialog(activity).showDialog(false, 0, null, "close", null, null,
                                                      new View[]{new ViewFactory(activity).createTextView("* Copy and Move files\n-When copying and moving files, when a file with the same name exists in the place to be copied:\nThe existing file name is renamed with the word \" - origin\" appended to the end of the file name.\nAnd the new file is copied with the original file name.\n\nexample)\nWhen copying the /image/sample.jpg file to a folder named /image2/\n\n1. If there is no file with the same name as sample.jpg in the /image2/ folder\nThe file name is copied as it is.\n/image/sample.jpg \u2192 /image2/sample.jpg\n\n2. If a file named sample.jpg with the same name already exists in the /image2/ folder\nThe existing /image2/sample.jpg file name is changed to \u2192 /image2/sample - origin.jpg.\nAnd the /image/sample.jpg file is copied to the /image2/sample.jpg file.\n(Even if there is an existing file with the same name, only the name will be changed without erasing or overwriting the existing file)\n\nAfter copying or moving, you will be given the option to delete the existing file(sample - origin.jpg).")});
                                                  } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                  }
                                                }
                                              };
                                              dialogChild[0] = help.view;
                                              // "Delete existing file" appears only when a " -
                                              // origin" copy was made during this paste.
                                              if (result != null && result.renamedPaths != null) {
                                                FileUtils.ActionButton deleteOriginals = new FileUtils.ActionButton(activity, "Delete existing file");
                                                deleteOriginals.init();
                                                deleteOriginals.handler = new FileUtils.Request();
                                                deleteOriginals.handler.args = new FileUtils.ArgList<Object>();
                                                deleteOriginals.handler.args.put(0, result.renamedPaths);
                                                deleteOriginals.handler.args.put(1, resultDialog);
                                                deleteOriginals.handler.listener = new FileUtils.TouchListener() {
                                                  @Override
                                                  public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                                    try {
                                                      FileUtils.StringList renamedPaths = (FileUtils.StringList) e.get(0);
                                                      OptionDialog resultDialog = (OptionDialog) e.get(1);
                                                      if (renamedPaths != null) {
                                                        int pathCount = renamedPaths.size();
                                                        if (pathCount > 0) {
                                                          // Only names that are not empty are stored, so
                                                          // nameCount can end below pathCount.
                                                          String[] names = new String[pathCount];
                                                          int nameCount = 0;
                                                          for (int i = 0; i < pathCount; i++) {
                                                            String fileName = FileUtils.fileNameOf(renamedPaths.get(i));
                                                            if (FileUtils.isNotEmpty(fileName)) {
                                                              names[nameCount] = fileName;
                                                              nameCount++;
                                                            }
                                                          }
                                                          String list = FileUtils.joinLines(names, true, '\0');
                                                          if (FileUtils.isNotEmpty(list)) {
                                                            OptionDialog confirmDialog = new OptionDialog(activity);
                                                            ViewFactory viewFactory = new ViewFactory(activity);
                                                            View[] confirmChild = new View[3];
                                                            if (pathCount == 1) {
                                                              confirmChild[0] = viewFactory.createTextView("* Are you sure you want to delete an existing file with the same name?");
                                                            } else {
                                                              confirmChild[0] = viewFactory.createTextView("* Are you sure you want to delete all existing files with the same name?");
                                                            }
                                                            confirmChild[1] = viewFactory.createCheckBox("Confirm Delete");
                                                            confirmChild[2] = viewFactory.createTextView("* List of files to delete:\n" + list);
                                                            confirmDialog.negativeCallback = new FileUtils.Request();
                                                            confirmDialog.negativeCallback.args = new FileUtils.ArgList<Object>();
                                                            // Slot 0 is left for the confirmation checkbox; the
                                                            // paths and the result dialog are in slots 1 and 2.
                                                            confirmDialog.negativeCallback.args.put(1, renamedPaths);
                                                            confirmDialog.negativeCallback.args.put(2, resultDialog);
                                                            confirmDialog.negativeCallback.listener = new FileUtils.TouchListener() {
                                                              @Override
                                                              public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                                                try {
                                                                  CheckBox check = (CheckBox) e.get(0);
                                                                  FileUtils.StringList targets = (FileUtils.StringList) e.get(1);
                                                                  OptionDialog resultDialog = (OptionDialog) e.get(2);
                                                                  AppHelper helper = AppHelper.getInstance();
                                                                  if (check != null) {
                                                                    if (check.isChecked()) {
                                                                      if (targets != null) {
                                                                        int targetCount = targets.size();
                                                                        int deletedCount = 0;
                                                                        // Deletion uses the full paths from renamedPaths,
                                                                        // not the names shown in the list.
                                                                        for (int i = 0; i < targetCount; i++) {
                                                                          if (FileUtils.deleteFile(targets.get(i))) {
                                                                            deletedCount++;
                                                                          }
                                                                        }
                                                                        // Example: 3 targets with 2 removed report "2 of 3
                                                                        // were deleted successfully" and "* fail delete: 1".
                                                                        int failedCount = targetCount - deletedCount;
                                                                        StringBuilder report = new StringBuilder();
                                                                        if (deletedCount > 0) {
                                                                          report.append(deletedCount + " of " + targetCount + " were deleted successfully");
                                                                        }
                                                                        if (failedCount > 0) {
                                                                          report.append("\n\n* fail delete: " + failedCount);
                                                                        }
                                                                        if (resultDialog != null) {
                                                                          resultDialog.release();
                                                                        }
                                                                        // The report is stored in pendingAction, and the
                                                                        // list dialog built by the reload below shows it.
                                                                        if (pendingAction != null) {
                                                                          pendingAction.release();
                                                                        }
                                                                        pendingAction = new FileUtils.Request();
                                                                        pendingAction.args = new FileUtils.ArgList<Object>();
                                                                        pendingAction.args.put(0, report.toString());
                                                                        pendingAction.listener = new FileUtils.TouchListener() {
                                                                          @Override
                                                                          public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                                                            try {
                                                                              String message = (String) e.get(0);
                                                                              AppHelper.getInstance().showInfoDialog(message);
                                                                              if (pendingAction != null) {
                                                                                pendingAction.release();
                                                                                pendingAction = null;
                                                                              }
                                                                            } catch (Exception ex) {
                                                                              ex.printStackTrace();
                                                                            }
                                                                          }
                                                                        };
                                                                        reloadFolder(dirPath);
                                                                      }
                                                                    } else {
                                                                      helper.showMessage("Cancel Delete File Operation");
                                                                    }
                                                                  }
                                                                } catch (Exception ex) {
                                                                  ex.printStackTrace();
                                                                }
                                                              }
                                                            };
                                                            confirmDialog.showDialog(false, 0, "Final confirmation", "close", "delete", null, confirmChild);
                                                          }
                                                        }
                                                      }
                                                    } catch (Exception ex) {
                                                      ex.printStackTrace();
                                                    }
                                                  }
                                                };
                                                dialogChild[1] = deleteOriginals.view;
                                                textpos = 2;
                                              }
                                              // "Pasting is done !" is followed by the summary
                                              // built on the copy thread.
                                              dialogChild[textpos] = viewFactory.createTextView("Pasting is done !\n" + summary);
                                              resultDialog.showDialog(false, 0, null, "close", null, null, dialogChild);
                                              // Clearing pendingAction once the summary is shown
                                              // stops later reloads, from navigation or deletes,
                                              // from showing it again.
                                              if (pendingAction != null) {
                                                pendingAction.release();
                                                pendingAction = null;
                                              }
                                            } catch (Exception ex) {
                                              ex.printStackTrace();
                                            }
                                          }
                                        };
                                        // The progress dialog closes before the reload, whose new
                                        // list dialog then fires pendingAction.
                                        progress.dismissProgress();
                                        reloadFolder(dirPath);
                                      }
                                    }
                                  } catch (Exception ex) {
                                    ex.printStackTrace();
                                  }
                                }
                              }.start();
                            } catch (Exception ex) {
                              ex.printStackTrace();
                            }
                          }
                        };
                        dialogChild[argpos++] = pasteItems.view;
                      } else {
                        TextView orderLabel = viewFactory.createTextView("* File List Order");
                        dialogChild[argpos++] = orderLabel;
                        FileUtils.RadioHelper radioHelper = new FileUtils.RadioHelper(activity);
                        RadioButton rb = radioHelper.addRadio("By file name");
                        // The two radios are set from orderBySize so the current order is shown
                        // ticked.
                        if (orderBySize) {
                          rb.setChecked(false);
                        } else {
                          rb.setChecked(true);
                        }
                        rb = radioHelper.addRadio("By file size");
                        if (orderBySize) {
                          rb.setChecked(true);
                        } else {
                          rb.setChecked(false);
                        }
                        radioHelper.handler = new FileUtils.Request();
                        radioHelper.handler.args = new FileUtils.ArgList<Object>();
                        radioHelper.handler.args.put(1, radioHelper);
                        // Only the choice is stored and the list is not rebuilt here. orderBySize
                        // true corresponds to "By file size", as the radio states above show.
                        radioHelper.handler.listener = new FileUtils.TouchListener() {
                          @Override
                          public void onTouchEvent(FileUtils.ArgList<Object> e) {
                            try {
                              FileUtils.RadioHelper radio = (FileUtils.RadioHelper) e.get(1);
                              if (radio != null) {
                                String value = radio.getSelectedValue();
                                // Only the value "size" switches to size order; any other value,
                                // including null, means order by name.
                                if (FileUtils.isSame(value, "size")) {
                                  orderBySize = true;
                                } else {
                                  orderBySize = false;
                                }
                              }
                            } catch (Exception ex) {
                              ex.printStackTrace();
                            }
                          }
                        };
                        dialogChild[argpos++] = radioHelper.view;
                        // The button exists only while a caller has set locationHandler.
                        if (locationHandler != null) {
                          FileUtils.ActionButton setLocation = new FileUtils.ActionButton(activity, "Select Current Location");
                          setLocation.init();
                          setLocation.handler = new FileUtils.Request();
                          setLocation.handler.args = new FileUtils.ArgList<Object>();
                          setLocation.handler.args.put(0, dialog);
                          setLocation.handler.listener = new FileUtils.TouchListener() {
                            @Override
                            public void onTouchEvent(FileUtils.ArgList<Object> e) {
                              try {
                                OptionDialog dialog = (OptionDialog) e.get(0);
                                if (dialog != null) {
                                  dialog.release();
                                }
                                if (locationHandler != null) {
                                  if (locationHandler.args == null) {
                                    locationHandler.args = new FileUtils.ArgList<Object>();
                                  }
                                  // The folder being listed is written to slot 0 before the
                                  // request is invoked.
                                  locationHandler.args.put(0, dirPath);
                                  locationHandler.invoke();
                                }
                              } catch (Exception ex) {
                                ex.printStackTrace();
                              }
                            }
                          };
                          dialogChild[argpos++] = setLocation.view;
                        }
                      }
                      // It is set in both menu modes and reloads the list only when the thumbnail
                      // box was changed.
                      dialog.dismissCallback = new FileUtils.Request();
                      dialog.dismissCallback.args = new FileUtils.ArgList<Object>();
                      dialog.dismissCallback.args.put(0, dialog);
                      dialog.dismissCallback.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                          try {
                            // thumbnailSettingChanged is cleared before the reload, so the next close
                            // of the menu does not reload again.
                            if (thumbnailSettingChanged) {
                              thumbnailSettingChanged = false;
                              OptionDialog dialog = (OptionDialog) e.get(0);
                              dialog.release();
                              reloadFolder(dirPath);
                            }
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                    }
                    dialog.showDialog(false, 0, null, "close", null, null, dialogChild,
                      FileUtils.percentOf(helper.screenHeight, 1.4f));
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              toolPanel.addView(optionButton.view);
              FileUtils.ActionButton selectItem = new FileUtils.ActionButton(activity, "Select File");
              // The cancel button is created before Select File so that its reference can go into
              // Select File's args.
              cancelButton = new FileUtils.ActionButton(activity, "cancel");
              selectItem.init();
              selectItem.handler = new FileUtils.Request();
              selectItem.handler.args = new FileUtils.ArgList<Object>();
              // Select File receives the cancel button in slot 0 and enables it when selection
              // mode starts.
              selectItem.handler.args.put(0, cancelButton);
              selectItem.handler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                  try {
                    // Turning on selection mode updates only the rows currently bound, showing
                    // their checkboxes except on ".." rows. Rows bound later pick the mode up from
                    // selectionMode.
                    if (listDialog.itemGroup != null) {
                      selectionMode = true;
                      FileUtils.ActionButton cancelButton = (FileUtils.ActionButton) e.get(0);
                      cancelButton.view.setEnabled(true);
                      // Rows are walked through itemGroup, the parent stored by rowBindHandler, so
                      // only rows already bound are updated.
                      ViewGroup listGroup = listDialog.itemGroup;
                      int childcnt = listGroup.getChildCount();
                      for (int i = 0; i < childcnt; i++) {
                        View child = listGroup.getChildAt(i);
                        if (child != null && child instanceof LinearLayout) {
                          LinearLayout row = (LinearLayout) child;
                          CheckBox check = (CheckBox) row.findViewById(R.id.selector);
                          if (check != null) {
                            check.setVisibility(View.VISIBLE);
                          }
                          TextView filetext = (TextView) row.findViewById(R.id.filetext);
                          if (filetext != null) {
                            String name = getText(filetext);
                            if (FileUtils.isNotEmpty(name)) {
                              File entryFile = new File(dirPath + "/" + name);
                              // A ".." row that is not a file gets its checkbox hidden again;
                              // every other row keeps it visible.
                              if (!entryFile.isFile()) {
                                if (FileUtils.isSame("..", name)) {
                                  if (check != null) {
                                    check.setVisibility(View.INVISIBLE);
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              toolPanel.addView(selectItem.view);
              cancelButton.init();
              cancelButton.handler = new FileUtils.Request();
              cancelButton.handler.args = new FileUtils.ArgList<Object>();
              cancelButton.handler.args.put(0, cancelButton);
              cancelButton.handler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                  try {
                    FileUtils.ActionButton cancelButton = (FileUtils.ActionButton) e.get(0);
                    // Cancel only clears the selection; browsing continues in the same folder.
                    resetCheckboxes(cancelButton);
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              toolPanel.addView(cancelButton.view);
              final Runnable uirunner = new Runnable() {
                @Override
                public void run() {
                  try {
                    // The button starts disabled, on the UI thread; Select File enables it.
                    cancelButton.setEnabled(false);
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              activity.runOnUiThread(uirunner);
              View[] childs = new View[2];
              childs[0] = toolPanel;
              if (listDialog != null) {
                listDialog.release();
              }
              // The list is sized at 70 percent of the screen width and 60 percent of the screen
              // height through helper.percentOf.
              listDialog = new FileUtils.ExplorerListView(null, null, helper.percentOf(helper.screenWidth,
                70), helper.percentOf(helper.screenHeight, 60));
              listDialog.itemHandler = new FileUtils.Request();
              listDialog.itemHandler.args = new FileUtils.ArgList<Object>();
              // fileNames and dirPath of this build are captured in the args, so taps work on the
              // listing they were drawn from. Slot 0 receives the tapped row index.
              listDialog.itemHandler.args.put(1, fileNames);
              listDialog.itemHandler.args.put(2, dirPath);
              listDialog.itemHandler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                  try {
                    int which = (Integer) e.get(0);
                    String[] fileNames = (String[]) e.get(1);
                    String curPath = (String) e.get(2);
                    // ".." goes to the parent by cutting at the last "/": "/sdcard/Music/Pop"
                    // becomes "/sdcard/Music". The selection is cleared and restoreScroll is set
                    // before the reload.
                    if (FileUtils.isSame(fileNames[which], "..")) {
                      int endpos = curPath.lastIndexOf("/");
                      String returnPath = curPath.substring(0, endpos);
                      currentDialog.release();
                      clearCheckedStates();
                      restoreScroll = true;
                      reloadFolder(returnPath);
                    } else {
                      File entryFile = null;
                      String entryPath = curPath + "/" + fileNames[which];
                      entryFile = new File(entryPath);
                      if (entryFile.isDirectory()) {
                        currentDialog.release();
                        // The row is remembered so that coming back with ".." scrolls to it.
                        position = which;
                        reloadFolder(entryPath);
                      } else {
                        // When filePickHandler is set, tapping any file hands its path to that request
                        // instead of opening the file dialog.
                        if (filePickHandler != null) {
                          if (filePickHandler.args == null) {
                            filePickHandler.args = new FileUtils.ArgList<Object>();
                          }
                          filePickHandler.args.put(0, entryPath);
                          filePickHandler.invoke();
                        } else {
                          // sizeTexts[1] is turned into "" or a bracketed short form such as
                          // "(1.23MB)" for the info text.
                          long size = FileUtils.fileSize(entryPath);
                          String[] sizeTexts = getSizeTexts(size);
                          if (sizeTexts[1] == null) {
                            sizeTexts[1] = "";
                          } else {
                            sizeTexts[1] = "(" + sizeTexts[1] + ")";
                          }
                          OptionDialog fileDialog = new OptionDialog(activity);
                          ViewFactory viewFactory = new ViewFactory(activity);
                          View[] fileViews = new View[6];
                          int idx = 0;
                          Bitmap imageBitmap = null;
                          // The file dialog has six slots: info text, an optional image, the
                          // rename box, rename, delete, and at most one action for the file type.
                          String fileExt = FileUtils.getExtension(fileNames[which]);
                          boolean isImage = false;
                          boolean isAudio = false;
                          int imRealWidth = 0;
                          int imRealHeight = 0;
                          if (isImageFile(fileExt)) {
                            // The size is read first, and the image is decoded at the largest
                            // power-of-two fraction that still covers the preview, so a photo of
                            // many megapixels fits in memory.
                            BitmapFactory.Options bounds = new BitmapFactory.Options();
                            bounds.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(entryPath, bounds);
                            imRealWidth = bounds.outWidth;
                            imRealHeight = bounds.outHeight;
                            AppHelper helper = AppHelper.getInstance();
                            bounds.inJustDecodeBounds = false;
                            bounds.inSampleSize = 1;
                            // With limit values W and H, the factor doubles while both halved
                            // sides are still above them. Example: W 972, H 500 and a 4000x3000
                            // image give 2000>972 and 1500>500, so 2; then 1000>972 and 750>500,
                            // so 4; then 500 fails, and 4 decodes the image at 1000x750.
                            while (imRealWidth / (bounds.inSampleSize * 2) > helper.percentOf(helper.screenWidth, 90)
                                && imRealHeight / (bounds.inSampleSize * 2) > helper.percentOf(helper.screenHeight, 25)) {
                              bounds.inSampleSize *= 2;
                            }
                            imageBitmap = BitmapFactory.decodeFile(entryPath, bounds);
                            if (imageBitmap != null) {
                              // The decoded bitmap is scaled again only when the full image is at
                              // least as wide or as tall as the screen.
                              if (imRealWidth >= helper.screenWidth) {
                                imageBitmap = FileUtils.scaleBitmap(imageBitmap, helper.percentOf(helper
                                    .screenWidth, 90), helper.percentOf(helper.screenHeight, 25));
                              } else if (imRealHeight >= helper.screenHeight) {
                                imageBitmap = FileUtils.scaleBitmap(imageBitmap, helper.percentOf(helper
                                    .screenWidth, 90), helper.percentOf(helper.screenHeight, 25));
                              }
                              // isImage becomes true only when decoding succeeded, so an image
                              // that cannot be decoded gets the plain info text and no image
                              // actions.
                              isImage = true;
                            }
                          } else if (isAudioFile(fileExt)) {
                            isAudio = true;
                          }
                          if (isImage) {
                            fileViews[0] = viewFactory.createTextView("Selected file:\n" + fileNames[which] +
                                                                      "\n\nfile size:\n" + sizeTexts[0] +
                                                                      " bytes" + sizeTexts[1] +
                                                                      "\nimage resolution: " +
                                                                      imRealWidth + "x" + imRealHeight);
                          } else {
                            fileViews[0] = viewFactory.createTextView("Selected file:\n" + fileNames[which] +
                                                                      "\n\nfile size:\n" + sizeTexts[0] +
                                                                      " bytes" + sizeTexts[1]);
                          }
                          // idx is the next free slot after the info text and, when present, the
                          // image.
                          if (imageBitmap != null) {
                            fileViews[1] = viewFactory.createImageView(imageBitmap);
                            idx = 2;
                          } else {
                            idx = 1;
                          }
                          EditText editRename = viewFactory.createEditText(" [ Option: Enter a new file name ]");
                          fileViews[idx++] = editRename;
                          FileUtils.ActionButton renamefile = new FileUtils.ActionButton(activity, "Rename File");
                          renamefile.init();
                          renamefile.handler = new FileUtils.Request();
                          renamefile.handler.args = new FileUtils.ArgList<Object>();
                          renamefile.handler.args.put(0, editRename);
                          renamefile.handler.args.put(1, entryPath);
                          renamefile.handler.args.put(2, curPath);
                          renamefile.handler.args.put(4, fileDialog);
                          renamefile.handler.args.put(5, fileNames[which]);
                          renamefile.handler.listener = new FileUtils.TouchListener() {
                            @Override
                            public void onTouchEvent(FileUtils.ArgList<Object> e) {
                              try {
                                AppHelper helper = AppHelper.getInstance();
                                EditText editRename = (EditText) e.get(0);
                                String newName = FileUtils.textOf(editRename);
                                if (FileUtils.isBlank(newName)) {
                                  helper.showMessage("Fail: Please enter a new file name");
                                } else {
                                  String fullPath = (String) e.get(1);
                                  String curPath = (String) e.get(2);
                                  OptionDialog fileDialog = (OptionDialog) e.get(4);
                                  String oldName = (String) e.get(5);
                                  // The typed name is compared with the old base name ignoring
                                  // case, so renaming "Photo.jpg" to "photo" is refused.
                                  String orgName = FileUtils.getBaseName(oldName);
                                  boolean isExistName = FileUtils.equalsIgnoreCase(orgName, newName);
                                  if (isExistName) {
                                    helper.showMessage("Fail: The new file name is " +
                                                       "the same as the source file name.\n" +
                                                       "Please enter a different file name");
                                  } else {
                                    // The old extension is added back: typing "trip" for "a.jpg"
                                    // gives "trip.jpg", and a name with no extension stays as
                                    // typed.
                                    String fileExt = FileUtils.getExtension(oldName);
                                    if (fileExt != null) {
                                      newName = newName + "." + fileExt;
                                    }
                                    String result = FileUtils.renameFile(fullPath,
                                      curPath + "/" + newName, true);
                                    if (FileUtils.isSuccess(result)) {
                                      helper.showMessage("Success: renamed the file");
                                      fileDialog.release();
                                      currentDialog.release();
                                      reloadFolder(curPath);
                                    } else if (FileUtils.isSame(result, "ALREADY EXIST")) {
                                      helper.showErrorDialog("A file with the same name already exists.\n" +
                                                      "Please change it to a different name.");
                                    } else {
                                      helper.showErrorDialog(result);
                                    }
                                  }
                                }
                              } catch (Exception ex) {
                                ex.printStackTrace();
                              }
                            }
                          };
                          fileViews[idx++] = renamefile.view;
                          FileUtils.ActionButton delfile = new FileUtils.ActionButton(activity, "Delete file");
                          delfile.init();
                          delfile.handler = new FileUtils.Request();
                          delfile.handler.args = new FileUtils.ArgList<Object>();
                          delfile.handler.args.put(0, entryPath);
                          delfile.handler.args.put(1, fileDialog);
                          delfile.handler.args.put(2, curPath);
                          delfile.handler.listener = new FileUtils.TouchListener() {
                            @Override
                            public void onTouchEvent(FileUtils.ArgList<Object> e) {
                              try {
                                String fullPath = (String) e.get(0);
                                OptionDialog fileDialog = (OptionDialog) e.get(1);
                                String curPath = (String) e.get(2);
                                ViewFactory viewFactory = new ViewFactory(activity);
                                OptionDialog confirmDialog = new OptionDialog(activity);
                                View[] viewArr = new View[2];
                                // The full path is shown only when no start folder is set.
                                String delName = startPath == null ? fullPath : FileUtils.fileNameOf(fullPath);
                                viewArr[0] = viewFactory.createTextView("* Delete Destination File:\n" + delName +
                                  "\n\n* Are you sure you want to delete this file?");
                                CheckBox check = (CheckBox) (viewArr[1] = viewFactory.createCheckBox("Confirm deletion"));
                                confirmDialog.negativeCallback = new FileUtils.Request();
                                confirmDialog.negativeCallback.args = new FileUtils.ArgList<Object>();
                                confirmDialog.negativeCallback.args.put(0, fullPath);
                                confirmDialog.negativeCallback.args.put(1, fileDialog);
                                confirmDialog.negativeCallback.args.put(2, curPath);
                                confirmDialog.negativeCallback.args.put(3, check);
                                confirmDialog.negativeCallback.listener = new FileUtils.TouchListener() {
                                  @Override
                                  public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                    try {
                                      AppHelper helper = AppHelper.getInstance();
                                      String fullPath = (String) e.get(0);
                                      OptionDialog fileDialog = (OptionDialog) e.get(1);
                                      String curPath = (String) e.get(2);
                                      CheckBox check = (CheckBox) e.get(3);
                                      boolean deleteConfirm = false;
                                      if (check != null) {
                                        if (check.isChecked()) {
                                          deleteConfirm = true;
                                        }
                                      }
                                      if (deleteConfirm) {
                                        // After a successful delete both the file dialog and the
                                        // list dialog close, and the folder is listed again.
                                        boolean result = FileUtils.deleteFile(fullPath);
                                        if (result) {
                                          helper.showMessage("Success: deleted");
                                          fileDialog.release();
                                          currentDialog.release();
                                          reloadFolder(curPath);
                                        } else {
                                          helper.showUndefinedError(2332, "Deletion failed");
                                        }
                                      } else {
                                        helper.showErrorDialog("File deletion was canceled because \"Confirm deletion\" was not checked");
                                      }
                                    } catch (Exception ex) {
                                      ex.printStackTrace();
                                    }
                                  }
                                };
                                confirmDialog.showDialog(false, 0, "Final confirmation", "cancel", "delete file", null, viewArr);
                              } catch (Exception ex) {
                                ex.printStackTrace();
                              }
                            }
                          };
                          fileViews[idx++] = delfile.view;
                          if (isImage) {
                            FileUtils.ActionButton viewimage = new FileUtils.ActionButton(activity, "View larger image");
                            viewimage.init();
                            viewimage.handler = new FileUtils.Request();
                            viewimage.handler.args = new FileUtils.ArgList<Object>();
                            viewimage.handler.args.put(0, fileNames[which]);
                            viewimage.handler.listener = new FileUtils.TouchListener() {
                              @Override
                              public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                try {
                                  String imageName = (String) e.get(0);
                                  // The path is rebuilt from dirPath and the name; dirPath is also
                                  // the curPath of this listing, so it matches entryPath.
                                  String fullPath = dirPath + "/" + imageName;
                                  activity.openImage(fullPath);
                                } catch (Exception ex) {
                                  ex.printStackTrace();
                                }
                              }
                            };
                            fileViews[idx++] = viewimage.view;
                          } else if (FileUtils.equalsIgnoreCase(fileExt, "txt")) {
                            FileUtils.ActionButton viewText = new FileUtils.ActionButton(activity,
                              "View file contents");
                            viewText.init();
                            viewText.handler = new FileUtils.Request();
                            viewText.handler.args = new FileUtils.ArgList<Object>();
                            viewText.handler.args.put(0, entryPath);
                            viewText.handler.args.put(1, fileDialog);
                            viewText.handler.listener = new FileUtils.TouchListener() {
                              @Override
                              public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                try {
                                  Thread async = new Thread() {
                                    @Override
                                    public void run() {
                                      try {
                                        AppHelper helper = AppHelper.getInstance();
                                        String helpText = "Choose a character set with good text visibility";
                                        helper.showMessage(helpText);
                                      } catch (Exception ex) {
                                        ex.printStackTrace();
                                      }
                                    }
                                  };
                                  async.start();
                                  String fullPath = (String) e.get(0);
                                  OptionDialog fileDialog = (OptionDialog) e.get(1);
                                  FileUtils.BackgroundTask task = new FileUtils.BackgroundTask();
                                  task.handler = new FileUtils.Request();
                                  task.handler.args = new FileUtils.ArgList<Object>();
                                  task.handler.args.put(0, fullPath);
                                  task.handler.args.put(1, fileDialog);
                                  task.handler.listener = new FileUtils.TouchListener() {
                                    @Override
                                    public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                      try {
                                        String fullPath = (String) e.get(0);
                                        OptionDialog fileDialog = (OptionDialog) e.get(1);
                                        // Row 0 of the charset list is relabelled "[ default: UTF8
                                        // ]" and decoded as "UTF-8"; every other row decodes with
                                        // its own name.
                                        FileUtils.StringList displayNames = FileUtils.createCharsetList();
                                        displayNames.set(0, "[ default: UTF8 ]");
                                        int charsetCount = displayNames.size();
                                        FileUtils.StringList charsetNames = new FileUtils.StringList(charsetCount);
                                        // readBytes(fullPath, 0, 30) supplies the preview bytes
                                        // that each charset decodes for its row.
                                        byte[] previewBuffer = FileUtils.readBytes(fullPath, 0, 30);
                                        for (int i = 0; i < charsetCount; i++) {
                                          String csetName = null;
                                          if (i == 0) {
                                            csetName = "UTF-8";
                                          } else {
                                            csetName = displayNames.get(i);
                                          }
                                          String textBuf = FileUtils.decodeString(previewBuffer, csetName);
                                          if (i == 0) {
                                            charsetNames.add("[ default: UTF8 ] : " + textBuf + "...");
                                          } else {
                                            // Each row reads as index, charset name and preview,
                                            // for example "3:<name> : <preview>...".
                                            charsetNames.add(i + ":" + csetName + " : " + textBuf + "...");
                                          }
                                        }
                                        AppHelper helper = AppHelper.getInstance();
                                        OptionDialog charsetDialog = new OptionDialog(activity);
                                        View[] childViews = new View[1];
                                        FileUtils.ExplorerListView listCharsets = new FileUtils.ExplorerListView(null,
                                          null, helper.percentOf(helper.screenWidth, 65), helper.percentOf(helper.screenHeight, 50));
                                        listCharsets.itemHandler = new FileUtils.Request();
                                        listCharsets.itemHandler.args = new FileUtils.ArgList<Object>();
                                        listCharsets.itemHandler.args.put(1, fullPath);
                                        listCharsets.itemHandler.args.put(2, fileDialog);
                                        listCharsets.itemHandler.args.put(3, displayNames);
                                        listCharsets.itemHandler.args.put(4, charsetDialog);
                                        listCharsets.itemHandler.args.put(5, listCharsets);
                                        listCharsets.itemHandler.listener = new FileUtils.TouchListener() {
                                          @Override
                                          public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                            try {
                                              OptionDialog gauge = new OptionDialog(activity);
                                              ViewFactory viewFactory = new ViewFactory(activity);
                                              View[] gaugeChilds = new View[1];
                                              gaugeChilds[0] = viewFactory.createTextView("Reading file...\n");
                                              gauge.showDialog(false, 0, null, null, null, null, gaugeChilds);
                                              // selidx is the tapped row; row 0 maps to "UTF-8" as
                                              // in the preview list.
                                              int selidx = (Integer) e.get(0);
                                              String fullPath = (String) e.get(1);
                                              OptionDialog fileDialog = (OptionDialog) e.get(2);
                                              FileUtils.StringList displayNames = (FileUtils.StringList) e.get(3);
                                              OptionDialog charsetDialog = (OptionDialog) e.get(4);
                                              FileUtils.ExplorerListView listCharsets = (FileUtils.ExplorerListView) e.get(5);
                                              String charName = null;
                                              if (selidx == 0) {
                                                charName = "UTF-8";
                                              } else {
                                                charName = displayNames.get(selidx);
                                              }
                                              // The charset list and its dialog are released
                                              // before the file is read.
                                              if (listCharsets != null) {
                                                listCharsets.release();
                                              }
                                              if (charsetDialog != null) {
                                                charsetDialog.release();
                                              }
                                              FileUtils.BackgroundTask task = new FileUtils.BackgroundTask();
                                              task.handler = new FileUtils.Request();
                                              task.handler.args = new FileUtils.ArgList<Object>();
                                              task.handler.args.put(0, fullPath);
                                              task.handler.args.put(1, fileDialog);
                                              task.handler.args.put(2, charName);
                                              task.handler.args.put(3, gauge);
                                              task.handler.listener = new FileUtils.TouchListener() {
                                                @Override
                                                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                                  try {
                                                    String fullPath = (String) e.get(0);
                                                    OptionDialog fileDialog = (OptionDialog) e.get(1);
                                                    String charName = (String) e.get(2);
                                                    OptionDialog gauge = (OptionDialog) e.get(3);
                                                    // The waiting dialog is passed as readingDialog, so
                                                    // showCopyDialog closes it once the copy dialog is
                                                    // on screen.
                                                    showCopyDialog(dirPath, fullPath, fileDialog, charName, gauge);
                                                  } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                  }
                                                }
                                              };
                                              task.run();
                                            } catch (Exception ex) {
                                              ex.printStackTrace();
                                            }
                                          }
                                        };
                                        childViews[0] = listCharsets.createListView(0, 0,
                                          charsetNames.entries,
                                          0, true);
                                        // negativeCallback holds the "default UTF8" action, which
                                        // reads the file with UTF-8 without a row being tapped.
                                        charsetDialog.negativeCallback = new FileUtils.Request();
                                        charsetDialog.negativeCallback.args = new FileUtils.ArgList<Object>();
                                        charsetDialog.negativeCallback.args.put(0, fullPath);
                                        charsetDialog.negativeCallback.args.put(1, fileDialog);
                                        charsetDialog.negativeCallback.listener = new FileUtils.TouchListener() {
                                          @Override
                                          public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                            try {
                                              OptionDialog gauge = new OptionDialog(activity);
                                              ViewFactory viewFactory = new ViewFactory(activity);
                                              View[] gaugeChilds = new View[1];
                                              gaugeChilds[0] = viewFactory.createTextView("Reading file...\n");
                                              gauge.showDialog(false, 0, null, null, null, null, gaugeChilds);
                                              String fullPath = (String) e.get(0);
                                              OptionDialog fileDialog = (OptionDialog) e.get(1);
                                              FileUtils.BackgroundTask task = new FileUtils.BackgroundTask();
                                              task.handler = new FileUtils.Request();
                                              task.handler.args = new FileUtils.ArgList<Object>();
                                              task.handler.args.put(0, fullPath);
                                              task.handler.args.put(1, fileDialog);
                                              task.handler.args.put(2, gauge);
                                              task.handler.listener = new FileUtils.TouchListener() {
                                                @Override
                                                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                                  try {
                                                    String fullPath = (String) e.get(0);
                                                    OptionDialog fileDialog = (OptionDialog) e.get(1);
                                                    OptionDialog gauge = (OptionDialog) e.get(2);
                                                    String charName = "UTF-8";
                                                    showCopyDialog(dirPath, fullPath, fileDialog, charName, gauge);
                                                  } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                  }
                                                }
                                              };
                                              task.run();
                                            } catch (Exception ex) {
                                              ex.printStackTrace();
                                            }
                                          }
                                        };
                                        charsetDialog.showDialog(false, 0, "Please select a charset", "close",
                                          "default UTF8", null, childViews);
                                      } catch (Exception ex) {
                                        ex.printStackTrace();
                                      }
                                    }
                                  };
                                  task.run();
                                } catch (Exception ex) {
                                  ex.printStackTrace();
                                }
                              }
                            };
                            fileViews[idx++] = viewText.view;
                          } else if (isAudio) {
                            FileUtils.ActionButton playAudio = new FileUtils.ActionButton(activity, "Playing a sound source");
                            playAudio.init();
                            playAudio.handler = new FileUtils.Request();
                            playAudio.handler.args = new FileUtils.ArgList<Object>();
                            playAudio.handler.args.put(0, entryPath);
                            playAudio.handler.listener = new FileUtils.TouchListener() {
                              @Override
                              public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                try {
                                  AppHelper helper = AppHelper.getInstance();
                                  String filename = (String) e.get(0);
                                  // The audio player is shared through getInstance, so playback is
                                  // not tied to this dialog.
                                  SequentialAudioPlayer audioPlayer = SequentialAudioPlayer.getInstance();
                                  audioPlayer.playFile(filename);
                                  helper.showMessage("Play the sound source");
                                } catch (Exception ex) {
                                  ex.printStackTrace();
                                }
                              }
                            };
                            fileViews[idx++] = playAudio.view;
                          }
                          // The title shows the location only when no start folder is set.
                          if (startPath == null) {
                            fileDialog.showDialog(false, 0, "Location:" + curPath + "/", "close", null, null,
                              fileViews);
                          } else {
                            fileDialog.showDialog(false, 0, null, "close", null, null,
                              fileViews);
                          }
                        }
                      }
                    }
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              // Called for each row the list draws, with the row index in slot 0, the row view in
              // slot 1 and its parent in slot 2. The parent is stored as listDialog.itemGroup,
              // which Select File and resetCheckboxes walk.
              listDialog.rowBindHandler = new FileUtils.Request();
              listDialog.rowBindHandler.args = new FileUtils.ArgList<Object>();
              listDialog.rowBindHandler.args.put(3, fileNames);
              listDialog.rowBindHandler.args.put(4, dirPath);
              listDialog.rowBindHandler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                  try {
                    int position = (Integer) e.get(0);
                    View itemView = (View) e.get(1);
                    listDialog.itemGroup = (ViewGroup) e.get(2);
                    String[] fileNames = (String[]) e.get(3);
                    String curPath = (String) e.get(4);
                    ImageView iconView = (ImageView) itemView.findViewById(R.id.folderimg);
                    TextView nameView = (TextView) itemView.findViewById(R.id.filetext);
                    CheckBox check = (CheckBox) itemView.findViewById(R.id.selector);
                    // A new click listener replaces the old one on every bind, so a reused row
                    // view toggles the flag of the row it now shows.
                    check.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        try {
                          checkedStates[position] = !checkedStates[position];
                        } catch (Exception ex) {
                          ex.printStackTrace();
                        }
                      }
                    });
                    // A ".." row never shows a checkbox, while files and other folders do in
                    // selection mode. Outside selection mode every box is hidden.
                    if (selectionMode) {
                      File entryFile = new File(curPath + "/" + fileNames[position]);
                      if (entryFile.isFile()) {
                        check.setVisibility(View.VISIBLE);
                      } else {
                        if (FileUtils.isSame("..", fileNames[position])) {
                          check.setVisibility(View.INVISIBLE);
                        } else {
                          check.setVisibility(View.VISIBLE);
                        }
                      }
                      // The checked state is copied from checkedStates so that a reused view shows
                      // the flag of its current row.
                      if (check.getVisibility() == View.VISIBLE) {
                        check.setChecked(checkedStates[position]);
                      }
                    } else {
                      check.setVisibility(View.INVISIBLE);
                    }
                    AppHelper helper = AppHelper.getInstance();
                    // Row names are sized at 1.2 percent of the screen height through
                    // FileUtils.percentOf.
                    nameView.setTextSize(FileUtils.percentOf(helper.screenHeight, 1.2f));
                    nameView.setText(fileNames[position]);
                    String fullPath = curPath + "/" + fileNames[position];
                    TextView typeView = (TextView) itemView.findViewById(R.id.filetype);
                    typeView.setTextColor(Color.GRAY);
                    TextView sizeView = (TextView) itemView.findViewById(R.id.filesize);
                    File selectedFile = new File(fullPath);
                    boolean isDir = selectedFile.isDirectory();
                    // Folders get the folder icon and empty type and size texts.
                    if (isDir) {
                      typeView.setText("");
                      sizeView.setText("");
                      iconView.setImageResource(R.drawable.folder_small);
                    } else {
                      String name = fileNames[position];
                      String exten = FileUtils.getExtension(name);
                      if (exten == null) {
                        exten = "";
                      }
                      typeView.setText("file type: " + exten);
                      // Sizes of 1000 bytes and more show the short form, such as " file size:
                      // 1.23MB"; smaller ones show the byte count, such as " file size: 512
                      // bytes".
                      long size = FileUtils.fileSize(fullPath);
                      String[] sizeTexts = getSizeTexts(size);
                      if (sizeTexts != null) {
                        if (sizeTexts[1] != null) {
                          sizeView.setText(" file size: " + sizeTexts[1]);
                        } else {
                          sizeView.setText(" file size: " + size + " bytes");
                        }
                      } else {
                        sizeView.setText(" file size: " + size + " bytes");
                      }
                      // Thumbnails are drawn only for image files under 1,000,000 bytes and only
                      // while showThumbnails is on. Larger images get the generic image icon, and
                      // with thumbnails off the icon is cleared.
                      if (isImageFile(exten)) {
                        if (showThumbnails) {
                          long filesize = FileUtils.fileSize(fullPath);
                          if (filesize >= 1000000L) {
                            iconView.setImageResource(R.drawable.icon_image);
                          } else {
                            Bitmap imageBitmap = BitmapFactory.decodeFile(fullPath);
                            if (imageBitmap != null) {
                              imageBitmap = FileUtils.scaleBitmap(imageBitmap, helper.percentOf(helper.screenWidth, 7),
                                helper.percentOf(helper.screenHeight, 6));
                              if (imageBitmap != null) {
                                iconView.setImageBitmap(imageBitmap);
                              } else {
                                iconView.setImageBitmap(null);
                              }
                            } else {
                              iconView.setImageBitmap(null);
                            }
                          }
                        } else {
                          iconView.setImageBitmap(null);
                        }
                      } else if (isAudioFile(exten)) {
                        // Audio and text files get fixed icons, loaded again on every bind at 9
                        // percent of the screen width by 6 percent of the screen height.
                        FileUtils.BitmapLoader loader = new FileUtils.BitmapLoader();
                        Bitmap icon = loader.load(R.drawable.icon_music_cd, helper.percentOf(helper.screenWidth, 9),
                          helper.percentOf(helper.screenHeight, 6));
                        iconView.setImageBitmap(icon);
                      } else if (FileUtils.equalsIgnoreCase(exten, "txt")) {
                        FileUtils.BitmapLoader loader = new FileUtils.BitmapLoader();
                        Bitmap icon = loader.load(R.drawable.docu_txt, helper.percentOf(helper.screenWidth, 9),
                          helper.percentOf(helper.screenHeight, 6));
                        iconView.setImageBitmap(icon);
                      } else {
                        iconView.setImageBitmap(null);
                      }
                    }
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              // Rows use the multi layout with selector, name, type and size views. checkedStates
              // is then created with one false flag per row, so its indexes match fileNames.
              ListView fileList = listDialog.createListView(0, 0, fileNames, R.layout.simplefexpl_layout_multi, false);
              fileList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
              checkedStates = new boolean[fileNames.length];
              childs[1] = fileList;
              final Runnable fastscroll = new Runnable() {
                @Override
                public void run() {
                  try {
                    // Fast scrolling is turned off on the UI thread, where the list view may be
                    // changed.
                    listDialog.listView.setFastScrollEnabled(false);
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              activity.runOnUiThread(fastscroll);
              // Runs when the list dialog appears and handles the two deferred steps below, scroll
              // restore first.
              currentDialog.showCallback = new FileUtils.Request();
              currentDialog.showCallback.args = new FileUtils.ArgList<Object>();
              currentDialog.showCallback.args.put(0, listDialog);
              currentDialog.showCallback.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                  try {
                    FileUtils.ExplorerListView listDialog = (FileUtils.ExplorerListView) e.get(0);
                    // restoreScroll is set only by a ".." tap, so the scroll restore happens when
                    // returning to a parent, not on plain reloads. position is the row of the
                    // folder last entered: entering row 12 and going back scrolls to row 12. Only
                    // one value is kept, so a second ".." also scrolls its list to row 12.
                    if (restoreScroll) {
                      if (listDialog != null) {
                        listDialog.scrollTo(position);
                      }
                      restoreScroll = false;
                    }
                    // Fires the pending result dialog left by a paste or by deleting renamed
                    // originals. Those listeners clear pendingAction themselves, so each one runs
                    // once.
                    if (pendingAction != null) {
                      pendingAction.invoke();
                    }
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              // Closing the list dialog ends browsing: item dialogs are cleared, closeHandler is
              // fired and the state is reset.
              currentDialog.dismissCallback = new FileUtils.Request();
              currentDialog.dismissCallback.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                  try {
                    // The selection is cleared before closeHandler runs, and reset then releases
                    // the dialogs and drops the activity.
                    clearCheckedStates();
                    if (closeHandler != null) {
                      closeHandler.invoke();
                    }
                    reset();
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              // With a start folder the list dialog has no title; otherwise the title shows the
              // folder being listed.
              if (startPath != null) {
                currentDialog.showDialog(false, 0, null, "close", null, null, childs);
              } else {
                currentDialog.showDialog(false, 0, "FileExplorer:" + dirPath + "/", "close", null, null, childs);
              }
            } else {
              // Reached when fileNames is empty, which ends browsing just as an unreadable folder
              // does.
              helper.showMessage("No data was saved.\nExit the navigation.");
              if (closeHandler != null) {
                closeHandler.invoke();
              }
              reset();
            }
          } else {
            // Only a message is shown; closeHandler is not called and the fields are left as they
            // are.
            AppHelper helper = AppHelper.getInstance();
            helper.showMessage("That location doesn't exist");
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }.start();
  }

	// True for the characters between 'Z' and 'a': [ \ ] ^ _ `
	private boolean isBetweenZAndA(char c)
	{
		// Character.toString(c).toCharArray()[0] is c itself, so this is the range check 91 to 96
		// on char codes, '[' being 91 and '`' being 96.
		int low = Character.toString('[').toCharArray()[0];
		int high = Character.toString('`').toCharArray()[0];
		int code = Character.toString(c).toCharArray()[0];
		return low <= code && code <= high;
	}

	/**
	 * Ties a CheckBox to a Request: each click invokes handler with the clicked view at the front
	 * of its args.
	 */
	class CheckBoxHolder
	{
		public CheckBox checkBox;
		public FileUtils.Request handler;

		public CheckBoxHolder(CheckBox box)
		{
			try
			{
				checkBox = box;
				if (box != null)
				{
					box.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							try
							{
								if (handler != null)
								{
									// The clicked view is passed as the first argument
									if (handler.args==null)
										handler.args = new FileUtils.ArgList<>();
									// Index 0 is used so the clicked view comes before any
									// arguments already in the list; the view put there by an
									// earlier click is taken out first.
									handler.args.remove(v);
									// add(0, v) puts the view at index 0, where the thumbnail
									// listener reads it as a CheckBox.
									handler.args.add(0, v);
									handler.invoke();
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wraps an ImageView made for the given context. Its clicks reach handler only after
	 * attachClickListener has been called, and the setImage methods return the view so it can be
	 * added to a layout.
	 */
	public class ClickableImageHolder
	{
		private ImageView imageView;
		public FileUtils.Request handler;

		public ClickableImageHolder(Context context)
		{
			try
			{
				// If creating the view throws, imageView stays null, and the later calls print
				// their exception and return null.
				imageView = new ImageView(context);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Drops the view and releases the handler. After this, setImage returns null and
		 * attachClickListener only prints the exception.
		 */
		public void release()
		{
			imageView = null;
			if (handler!=null)
			{
				handler.release();
				handler = null;
			}
		}

		/**
		 * Sets a drawable resource and returns the same view, so the call can be used inline when
		 * a layout is built.
		 */
		public ImageView setImage(int resId)
		{
			try
			{
				imageView.setImageResource(resId);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return imageView;
		}

		/**
		 * Same as the resource form, but with a Bitmap; a null bitmap clears the image.
		 */
		public ImageView setImage(Bitmap bitmap)
		{
			try
			{
				imageView.setImageBitmap(bitmap);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return imageView;
		}

		/**
		 * The listener reads the handler field at click time, so a handler assigned after this
		 * call still receives the clicks.
		 */
		public void attachClickListener()
		{
			try
			{
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						try
						{
							// A click with no handler assigned does nothing.
							if (handler != null)
								handler.invoke();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
