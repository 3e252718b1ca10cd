package com.jalbevex.texttospeecheng;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class FileBrowser2 {

    private AppUtils.ActionButton itemHolder;

    private String currentPath;

    private boolean loading;

    private boolean ignoreCase;

    private boolean naturalSort; // sort files by their numeric key instead of by name.

    private boolean dirty; // set when items are selected.

    private String[] fileNames;

    /**
     * One flag per entry of fileNames at the same index; getSelectedNames relies on this
     * alignment.
     */
    private boolean[] checkedStates;

    private AppUtils.PopupDialog listDialog;

    private int position;

    private boolean keepOriginal;

    private String[] copySourceNames;
    private String copySourceDir;

    private boolean animating;

    public AppUtils.ActionHandler currentEntry;

    public AppUtils.ActionHandler primaryEntry, audioEntry;

    public AppUtils.ActionHandler locationItem;

    private AppUtils.ActionHandler currentItem;

    private OptionDialog currentDialog;

    private TextStore activity;

    public FileBrowser2(TextStore activity)
    {
        this.activity = activity;
    }

    /**
     * Releases each held dialog and entry once and nulls it, so a second call skips them. The
     * checked flags are cleared but the array is kept.
     */
    public void reset()
    {
        try {
            this.activity = null;

            this.currentPath = null;

            if(checkedStates!=null) {
                for (int i = 0; i < this.checkedStates.length; ++i) {
                    this.checkedStates[i] = false;
                }
            }

            if (this.itemHolder != null) {
                this.itemHolder.release();
                this.itemHolder = null;
            }

            if (this.listDialog != null) {
                this.listDialog.release();
                this.listDialog = null;
            }

            if (this.currentDialog != null) {
                this.currentDialog.release();
                this.currentDialog = null;
            }

            if(this.primaryEntry != null)
            {
                this.primaryEntry.release();
                this.primaryEntry = null;
            }

            if(this.audioEntry != null)
            {
                this.audioEntry.release();
                this.audioEntry = null;
            }

            if(this.locationItem != null)
            {
                this.locationItem.release();
                this.locationItem = null;
            }

            this.dirty = false;
        }catch (Exception ex) { ex.printStackTrace(); }
    }

    private char toLowerChar(char chr)
    {
        if(AppUtils.isUpperLetter(chr)) {
            // Adds the ASCII distance between cases, e.g. 'B' (66) becomes 'b' (98).
            chr += 32;
        }
        return chr;
    }

    private boolean bothLetters(char chrA, char chrB)
    {
        if(AppUtils.isLetter(chrA) && AppUtils.isLetter(chrB))
            return true;
        return false;
    }

    /**
     * Letters compare case-insensitively only when both characters are letters; any other pair
     * compares by raw char value. Null input gives 'X', and an empty text falls back to
     * String.compareTo, so an empty name sorts before any non-empty one.
     */
    private char compareNames(String textA, String textB) // return '=' if equal; '>' means A sorts after B; '<' means A sorts before B; 'X' error occur.
    {
        char valueA, valueB;
        char lowerValueA, lowerValueB;
        boolean useDefault = false;
        int lengthA, lengthB, minLength;

        do{
            if(textA==null || textB==null) break;

            try{
                lengthA = textA.length();
                lengthB = textB.length();

                if(lengthA>0 && lengthB>0) {
                    minLength = lengthA < lengthB ? lengthA : lengthB;

                    for(int i=0;i<minLength;++i) {
                        valueA = textA.charAt(i);
                        valueB = textB.charAt(i);

                        if(valueA!=valueB) {
                            if(bothLetters(valueA, valueB)) {
                                lowerValueA = toLowerChar(valueA);
                                lowerValueB = toLowerChar(valueB);

                                if (lowerValueA > lowerValueB) return '>';
                                else if (lowerValueA < lowerValueB) return '<';
                                else continue;
                            }
                            else
                            {
                                // When one side passes isBetweenZAndA and the other is an
                                // upper-case letter, the first sorts before the upper-case letter,
                                // overriding the raw char order used below.
                                if(isBetweenZAndA(valueA)) {
                                    if(AppUtils.isUpperLetter(valueB)) return '<';
                                }
                                else if (isBetweenZAndA(valueB)) {
                                    if(AppUtils.isUpperLetter(valueA)) return '>';
                                }

                                if (valueA > valueB) return '>';
                                else if (valueA < valueB) return '<';
                                else continue;
                            }
                        }
                    }

                    // Equal prefixes are decided by length, so "ab" sorts before "abc".
                    if(lengthA>lengthB) return '>'; // when all compared chars are equal, the longer text sorts after.
                    else if(lengthA<lengthB) return '<';
                    else return '='; // when same length and all chars are the same.
                }
                useDefault = true;
            } catch(Exception ex) {ex.printStackTrace();}

            if(useDefault) { // an empty text: use Java default comparison instead.
                int result = textA.compareTo(textB);

                if(result==0) return '=';
                else if(result>0) return '>';
                else return '<';
            }
        } while(false);

        // Also reached when an exception is caught above, since useDefault is then still false.
        return 'X'; // cannot compare.
    }

    /**
     * Bubble sort in place, always doing n-1 full passes, so O(n²). Swaps happen only on a strict
     * '>' (or '<' when descending), so equal names keep their order. A pair that yields 'X' is
     * never swapped, which leaves null entries where they are.
     */
    private void sortStrings(String[] values, boolean orderDesc)
    {
        if(values==null) return;
        try{
            if(values.length<2) return;

            boolean toSwap;
            String tempValue;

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
     * Each key is read from prefix plus the name, so the key is taken from the full path. Equal
     * keys are never swapped and keep their relative order.
     */
    private void sortByKey(String prefix, String[] values, boolean orderDesc)
    {
        if(values==null) return;
        try{
            if(values.length<2) return;

            long numberA, numberB;
            boolean toSwap;
            String tempValue;

            for(int i=0;i<values.length-1;++i) {
                for (int j = 0; j < values.length - 1; ++j) {

                    numberA = AppUtils.toNumber(prefix + values[j]);
                    numberB = AppUtils.toNumber(prefix + values[j + 1]);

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
     * Rewrites entries in place with directories first, each group sorted ascending. The first
     * pass only counts, so the group arrays can be sized exactly before the second pass fills
     * them.
     */
    private void sortDirectoryEntries(String path, String[] entries)
    {
        if(entries==null) return;
        try{
            File entryF;
            File[] entryF2s = new File[entries.length];

            String[] dirs = null, files = null;
            int numDirs, numFiles, fileCount;

            for(int i=numDirs=fileCount=numFiles=0;i<entries.length;++i) {
                entryF = new File(path +"/"+ entries[i]);
                entryF2s[i] = entryF;
                if(entryF.isDirectory()) ++numDirs;
                else if(entryF.isFile()) ++numFiles;
            }

            if(numDirs>0) dirs = new String[numDirs];
            if(numFiles>0) files = new String[numFiles];

            for(int i=numDirs=numFiles=fileCount=0;i<entries.length;++i) { // list directories first.
                entryF = entryF2s[i];
                if(entryF.isDirectory()) {
                    dirs[numDirs]=entries[i];
                    ++numDirs;
                }
                else if(entryF.isFile()) {
                    files[numFiles]=entries[i];
                    ++numFiles;
                }
            }

            // Slots past the directories and files are not written, so entries that are neither
            // keep whatever values were there before.
            fileCount = 0;
            if(dirs!=null) {
                sortStrings(dirs, false);
                for (int i = 0; i < dirs.length; ++i) {
                    entries[fileCount] = dirs[i];
                    ++fileCount;
                }
            }
            if(files!=null) {

                if(naturalSort)
                    sortByKey(withTrailingSlash(path), files, false);
                else
                    sortStrings(files, false);

                for (int i = 0; i < files.length; ++i) {
                    entries[fileCount] = files[i];
                    ++fileCount;
                }
            }
        }catch (Exception ex) { ex.printStackTrace(); }
    }

    public boolean isImageFile(String fileName)
    {
        if(AppUtils.hasExtension(fileName, "png")) return true;
        if(AppUtils.hasExtension(fileName, "jpg")) return true;
        if(AppUtils.hasExtension(fileName, "webp")) return true;
        if(AppUtils.hasExtension(fileName, "gif")) return true;
        if(AppUtils.hasExtension(fileName, "jpeg")) return true;
        return false;
    }

    public static boolean isAudioFile(String fileName)
    {
        if(AppUtils.hasExtension(fileName, "ogg")) return true;
        if(AppUtils.hasExtension(fileName, "wav")) return true;
        if(AppUtils.hasExtension(fileName, "mp3")) return true;
        return false;
    }

    /**
     * Uses decimal units (steps of 1000) and three significant digits rounded down, e.g. 1234567
     * gives "1.23MB", 1500 gives "1.5KB" and 1000 gives "1KB".
     */
    public static String formatSize(long size) // returns null below 1000 bytes.
    {
        MathContext context = new MathContext(3, RoundingMode.DOWN);
        if(size>=1000000000000L) return new BigDecimal(size).divide(new BigDecimal(1000000000000L), context).toString() + "TB";
        if(size>=1000000000L) return new BigDecimal(size).divide(new BigDecimal(1000000000L), context).toString() + "GB";
        if(size>=1000000L) return new BigDecimal(size).divide(new BigDecimal(1000000L), context).toString() + "MB";
        if(size>=1000L) return new BigDecimal(size).divide(new BigDecimal(1000L), context).toString() + "KB";
        return null;
    }

    /**
     * Index 0 holds the formatted byte count. Index 1 holds the short form, which is null below
     * 1000 bytes.
     */
    public static String[] getSizeTexts(long size)
    {
        return new String[]{AppUtils.formatNumber("" + size), formatSize(size)};
    }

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
        try{
            dirty = false;
            if(checkedStates==null) return;
            for(int i=0;i<checkedStates.length;++i) {
                checkedStates[i]=false;
            }
        }catch (Exception ex) { ex.printStackTrace(); }
    }

    private void resetCheckboxes(AppUtils.ActionButton checkBoxHolder)
    {
        try{
            CheckBox checkBox;
            View listItem;
            // Returns before clearing any state when there is no list container.
            if(listDialog.container==null) return;

            clearCheckedStates();

            if(checkBoxHolder!=null) {
                Button button = checkBoxHolder.button;
                if(button!=null) {
                    // The selection button stays disabled until something is checked again.
                    button.setEnabled(false);
                }
            }

            ViewGroup fileContainer = listDialog.container;
            for(int i=0,l=fileContainer.getChildCount();i<l;++i) {
                listItem = fileContainer.getChildAt(i);
                if(listItem==null) continue;
                checkBox = (CheckBox) listItem.findViewById(R.id.selector);

                if (checkBox != null) {
                    checkBox.setChecked(false);
                    // INVISIBLE hides the box but keeps its layout space, so the rows do not
                    // shift.
                    checkBox.setVisibility(View.INVISIBLE);
                }
            }
        }catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Returns only checked names, always leaving out "..". Returns null rather than an empty array
     * when nothing is selected. The first pass counts so the result array is sized exactly.
     */
    private String[] getSelectedNames()
    {
        try {
            if(checkedStates==null || fileNames==null) return null;
            int count = 0, offset = 0;

            for(int i=0;i<checkedStates.length;++i) {
                if(checkedStates[i]) {
                    if(!AppUtils.sameName("..", fileNames[i])) ++count;
                }
            }
            if(count>0) {
                String[] selectedList = new String[count];
                for(int i=0;i<checkedStates.length;++i) {
                    if(checkedStates[i]) {
                        if(!AppUtils.sameName("..", fileNames[i])) {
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


    AppUtils.Bundle2<String[]> classifyEntries(String path, String[] entries)
    {
        if(entries==null) return null;
        try{
            int numDirs, numFiles, otherFiles;
            File entryF;
            File[] entryF2s = new File[entries.length];
            String[] dirs = null, files = null, optionals = null;
            for(int i=numDirs=numFiles=otherFiles=0;i<entries.length;++i) {
                entryF2s[i] = entryF = new File(path +"/"+ entries[i]);

                if(entryF2s[i]==null) continue;
                if(entryF.isFile()) {
                    ++numFiles;
                    continue;
                }
                else if(entryF.isDirectory()) {
                    if(AppUtils.sameName(entries[i], "..")) continue; // skip this directory.
                    ++numDirs;
                    continue;
                }

                ++otherFiles; // neither a file nor a directory.
            }

            // Only reached when entries held nothing, since every entry lands in exactly one count
            // unless it is "..".
            if(numDirs<1 && numFiles<1 && otherFiles<1) return null;

            if(numDirs>0) dirs = new String[numDirs];
            if(numFiles>0) files = new String[numFiles];
            if(otherFiles>0) optionals = new String[otherFiles];
            // Repeats the same tests as the counting pass so each slot index matches the sizes
            // allocated above.
            for(int i=numDirs=otherFiles=numFiles=0;i<entries.length;++i) {
                entryF = entryF2s[i];
                if(entryF.isFile()) {
                    if(files!=null) {
                        files[numFiles] = entries[i];
                        ++numFiles;
                    }
                }
                else if(entryF.isDirectory()) {
                    if(dirs!=null) {
                        if(!AppUtils.sameName(entries[i], "..")) { // skip this directory.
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

            AppUtils.Bundle2 dataBox = new AppUtils.Bundle2<>(3);
            dataBox.set(0, dirs);
            dataBox.set(1, files);
            dataBox.set(2, optionals);
            return dataBox; // 0=dir; 1=file; 2=other.
        }catch (Exception ex) { ex.printStackTrace(); }
        return null;
    }
}
