/*
 * Provides static helpers for strings, little-endian byte packing, paths and files, plus the small
 * carrier types the app wires together. The file helpers catch their exceptions and report them as
 * null, -1, false or an error string, where a null string means success. ArgList holds positional
 * arguments, and Request pairs one with a TouchListener. The UI wrappers (ActionButton,
 * ConfirmDialog, Balloon, RadioHelper, ExplorerListView) fill slot 0, or slots 0 to 2, of their
 * Request's args before invoking it. BoardConfig builds a paged grid of ButtonLayer sprites into
 * draw and touch lists supplied by the caller.
 */
package com.jalbevex.texttospeecheng;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

//
// Static helpers (files, text, bitmaps) and the small data types the app passes around
//
public class FileUtils
{
    // Some devices turn the fast path off at start (TextStore)
    public static boolean fastPathEnabled = true;

    // ---- Text ----

    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(String[] a)
    {
        return a == null || a.length < 1;
    }

    public static boolean isNotEmpty(String s)
    {
        return !isEmpty(s);
    }

    public static boolean isNotEmpty(String[] a)
    {
        return !isEmpty(a);
    }

    // Null, empty or only white space
    public static boolean isBlank(String s)
    {
        // trim strips only characters up to the space code, so a string of non-breaking spaces
        // does not count as blank.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s)
    {
        return !isBlank(s);
    }

    // Whole-string, case-sensitive; null never matches
    public static boolean isSame(String a, String b)
    {
        return a != null && a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b)
    {
        return a != null && a.equalsIgnoreCase(b);
    }

    // '<' a sorts before b, '>' after, '=' equal, 'X' for null input; letters ignore case
    public static char compareText(String a, String b)
    {
        if (a == null || b == null) return 'X';
        final int c = a.compareToIgnoreCase(b);
        // "apple" against "Banana" gives '<', and "ABC" against "abc" gives '='.
        return c < 0 ? '<' : (c > 0 ? '>' : '=');
    }

    public static boolean contains(String s, String part)
    {
        return s != null && part != null && s.contains(part);
    }

    // s holds part at index at
    public static boolean regionMatches(String s, int at, String part)
    {
        // An index past the end simply fails to match; a negative one is turned away before
        // startsWith is called.
        return s != null && part != null && at >= 0 && s.startsWith(part, at);
    }

    // s starts with part
    public static boolean regionMatches(String s, String part)
    {
        return regionMatches(s, 0, part);
    }

    public static String trim(String s)
    {
        return s == null ? null : s.trim();
    }

    public static String normalizeText(String s)
    {
        // Currently does no more than trim.
        return trim(s);
    }

    // Keeps what a number is written with; a comma becomes a decimal point
    public static String normalizeNumber(String s)
    {
        if (s == null) return null;
        final StringBuilder sb = new StringBuilder();
        for (char c : s.trim().toCharArray())
        {
            if (c == ',') c = '.';
            // " -1,25 %" becomes "-1.25"; any letter other than e or E is dropped.
            if (isDigit(c) || c == '.' || c == '-' || c == '+' || c == 'e' || c == 'E') sb.append(c);
        }
        return sb.toString();
    }

    // -1 when the text is no number
    public static int parseInt(String s)
    {
        try
        {
            // The text "-1" gives the same -1 as a failure; a null argument ends up in the catch
            // through trim.
            return Integer.parseInt(s.trim());
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    // NaN when the text is no number
    public static float parseFloat(String s)
    {
        try
        {
            // Java's parser also accepts forms such as "1.5f", "Infinity" and "NaN"; a null
            // argument ends up in the catch.
            return Float.parseFloat(s.trim());
        }
        catch (Exception e)
        {
            return Float.NaN;
        }
    }

    public static int getStrLen(String s)
    {
        return s == null ? 0 : s.length();
    }

    public static boolean isDigit(char c)
    {
        // Only ASCII 0 to 9; digits of other scripts do not count, unlike Character.isDigit.
        return c >= '0' && c <= '9';
    }

    public static boolean isUpperLetter(char c)
    {
        return c >= 'A' && c <= 'Z';
    }

    public static boolean isLetter(char c)
    {
        return isUpperLetter(c) || (c >= 'a' && c <= 'z');
    }

    // Text between open and close, from the first open at or after from; null when either is missing
    public static String extractBetween(String s, int from, String open, String close)
    {
        if (s == null || open == null || close == null || from < 0) return null;
        final int start = s.indexOf(open, from);
        if (start < 0) return null;
        // close is searched only after open, so ("<a>x</a>", 0, "<a>", "</a>") gives "x".
        final int end = s.indexOf(close, start + open.length());
        if (end < 0) return null;
        return s.substring(start + open.length(), end);
    }

    // Value of attr in a tag such as <delay time=3seconds> or <delay time="3seconds">
    public static String getAttributeValue(String tag, String attr)
    {
        if (tag == null || attr == null) return null;
        // The first "attr=" anywhere in the tag is taken, including one at the end of a longer
        // name.
        int i = tag.indexOf(attr + "=");
        if (i < 0) return null;
        i += attr.length() + 1;
        if (i < tag.length() && (tag.charAt(i) == '"' || tag.charAt(i) == '\''))
        {
            final int end = tag.indexOf(tag.charAt(i), i + 1);
            // <delay time="3seconds"> gives 3seconds; a missing closing quote gives the rest of
            // the tag.
            return end < 0 ? tag.substring(i + 1) : tag.substring(i + 1, end);
        }
        int end = i;
        // Unquoted values stop at a space or '>': time=3seconds> gives 3seconds.
        while (end < tag.length() && tag.charAt(end) != ' ' && tag.charAt(end) != '>')
        {
            end++;
        }
        return tag.substring(i, end);
    }

    // Null when the text does not hold the word
    public static String replaceWord(String text, String from, String to)
    {
        if (isEmpty(text) || isEmpty(from) || !text.contains(from)) return null;
        // Every occurrence is replaced, including those inside longer words; a null replacement
        // deletes them.
        return text.replace(from, to == null ? "" : to);
    }

    // "1920x1080" gives {"1920", "1080"}
    public static String[] splitByX(String s)
    {
        if (s == null) return null;
        // "1920 X 1080" also gives {"1920", "1080"}; text without an x gives a one-element array.
        return s.trim().split("\\s*[xX]\\s*");
    }

    // Line breaks become spaces
    public static String lineBreaksToSpaces(String text)
    {
        if (text == null) return null;
        // "\r\n" is replaced first so that it becomes one space rather than two.
        return text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
    }

    // Digits grouped by three, e.g. "1234567" gives "1,234,567"
    public static String formatNumber(String digits)
    {
        if (digits == null) return null;
        final StringBuilder sb = new StringBuilder(digits);
        // Works from the right in steps of three; inserting at i leaves everything left of i in
        // place, so the remaining indexes stay valid.
        for (int i = sb.length() - 3; i > 0; i -= 3)
        {
            // The digit check keeps a comma away from a leading sign: "-123456" gives "-123,456",
            // not "-,123,456".
            if (isDigit(sb.charAt(i - 1))) sb.insert(i, ',');
        }
        return sb.toString();
    }

    public static boolean matchesLanguage(String a, String b)
    {
        // Whole-text match ignoring case, so "en" does not match "en-US".
        return equalsIgnoreCase(a, b);
    }

    // The items one a line; null items are skipped
    public static String joinLines(String[] a)
    {
        return joinLines(a, true, '\0');
    }

    // Items parted by sep (none for '\0') and, with newLines, a line break
    public static String joinLines(String[] a, boolean newLines, char sep)
    {
        if (a == null) return null;
        final StringBuilder sb = new StringBuilder();
        for (String s : a)
        {
            if (s == null) continue;
            // Separators go only between items that were appended, so a skipped null leaves no
            // blank line: {"a", null, "b"} with ',' and newLines gives "a,\nb".
            if (sb.length() > 0)
            {
                if (sep != '\0') sb.append(sep);
                if (newLines) sb.append('\n');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    public static String[] cloneArray(String[] a)
    {
        // A shallow copy; the array is new but the strings are the same.
        return a == null ? null : a.clone();
    }

    public static void sortStrings(String[] a, boolean descending, boolean ignoreCase)
    {
        if (a == null) return;
        java.util.Arrays.sort(a, new java.util.Comparator<String>()
        {
            @Override
            public int compare(String x, String y)
            {
                // Nulls always sort last, in either direction, because this return comes before
                // descending is applied.
                if (x == null || y == null) return x == null ? (y == null ? 0 : 1) : -1;
                final int c = ignoreCase ? x.compareToIgnoreCase(y) : x.compareTo(y);
                return descending ? -c : c;
            }
        });
    }

    public static void sortPaths(String[] paths)
    {
        // Ascending and case-insensitive.
        sortStrings(paths, false, true);
    }

    public static String currentTimeName()
    {
        // Locale.US keeps ASCII digits whatever the device's locale; year-first fields make the
        // names sort by time as text.
        return new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US).format(new java.util.Date());
    }

    public static String randomSuffix()
    {
        // Always four digits, 1000 to 9999.
        return String.valueOf(1000 + new java.util.Random().nextInt(9000));
    }

    public static String textOf(TextView view)
    {
        if (view == null || view.getText() == null) return null;
        return view.getText().toString();
    }

    public static float percentOf(float base, float percent)
    {
        // 25 percent of 200 gives 50.
        return base * percent / 100;
    }

    public static float difference(float a, float b)
    {
        return Math.abs(a - b);
    }

    // ---- Encodings ----

    // Two bytes a character, low byte first
    public static String toText(byte[] data)
    {
        if (data == null) return null;
        // An odd trailing byte is ignored.
        final char[] chars = new char[data.length / 2];
        for (int i = 0; i < chars.length; i++)
        {
            // The bytes 0x41, 0x00 give 'A'.
            chars[i] = (char) ((data[2 * i] & 0xff) | ((data[2 * i + 1] & 0xff) << 8));
        }
        return new String(chars);
    }

    // Inverse of toText
    public static byte[] toBytes(String s)
    {
        if (s == null) return null;
        final byte[] data = new byte[s.length() * 2];
        for (int i = 0; i < s.length(); i++)
        {
            // The cast keeps the low 8 bits, and the next line keeps the high 8, so every 16-bit
            // char, including halves of surrogate pairs, comes back through toText.
            data[2 * i] = (byte) s.charAt(i);
            data[2 * i + 1] = (byte) (s.charAt(i) >> 8);
        }
        return data;
    }

    // One byte a character (ASCII / UTF-8)
    public static String bytesToString(byte[] data)
    {
        if (data == null) return null;
        // Invalid UTF-8 sequences are replaced with the replacement character rather than
        // rejected.
        return new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }

    // Null when the charset is unknown
    public static String decodeString(byte[] data, String charsetName)
    {
        if (data == null) return null;
        try
        {
            // Charset.forName throws for a null, malformed or unsupported name; the catch turns
            // that into null.
            return new String(data, java.nio.charset.Charset.forName(charsetName));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static StringList createCharsetList()
    {
        // availableCharsets is a sorted map, so the names come out in case-insensitive order.
        return new StringList(java.nio.charset.Charset.availableCharsets().keySet().toArray(new String[0]));
    }

    // count bytes from offset, fewer when data is shorter
    public static byte[] copyRange(byte[] data, int offset, int count)
    {
        if (data == null || offset < 0 || count < 0 || offset > data.length) return null;
        // Data of 10 bytes with offset 8 and count 5 gives 2 bytes; an offset equal to the length
        // gives an empty array.
        return java.util.Arrays.copyOfRange(data, offset, offset + Math.min(count, data.length - offset));
    }

    // A 4-byte int, low byte first; 0 past the end
    public static int readInt(byte[] data, int offset)
    {
        int value = 0;
        for (int i = 0; i < 4 && data != null && offset + i < data.length; i++)
        {
            // Missing bytes leave the high bytes zero: {0x01, 0x02} gives 0x0201, which is 513;
            // negative positions are skipped.
            if (offset + i >= 0) value |= (data[offset + i] & 0xff) << (8 * i);
        }
        return value;
    }

    // ---- Paths ----

    public static String getExtension(String name)
    {
        if (name == null) return null;
        final int dot = name.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, so "/a.b/c" has none; "x.tar.gz" gives
        // "gz" and "name." gives "".
        if (dot < 0 || dot < name.lastIndexOf('/')) return null;
        return name.substring(dot + 1);
    }

    public static boolean hasExtension(String ext, String wanted)
    {
        return equalsIgnoreCase(ext, wanted);
    }

    public static String getBaseName(String name)
    {
        if (name == null) return null;
        final String ext = getExtension(name);
        // Strips the extension and its dot from the whole path: "/m/song.mp3" gives "/m/song".
        return ext == null ? name : name.substring(0, name.length() - ext.length() - 1);
    }

    public static String fileNameOf(String path)
    {
        if (path == null) return null;
        // Text without a slash is returned whole; a path ending in '/' gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // The name of each path; mode is not used
    public static String[] getFileNames(String[] paths, int mode)
    {
        if (paths == null) return null;
        final String[] names = new String[paths.length];
        for (int i = 0; i < paths.length; i++)
        {
            names[i] = fileNameOf(paths[i]);
        }
        return names;
    }

    // {directory with its trailing '/', name}; null without a '/'
    public static String[] splitPath(String path)
    {
        if (path == null || path.lastIndexOf('/') < 0) return null;
        final int slash = path.lastIndexOf('/');
        // "/a/b.txt" gives {"/a/", "b.txt"}.
        return new String[]{path.substring(0, slash + 1), path.substring(slash + 1)};
    }

    // "/a/b/c/" and "/a/b/c" give "/a/b/"; null without a '/'
    public static String getParentPath(String path)
    {
        if (path == null) return null;
        String p = path;
        while (p.endsWith("/") && p.length() > 1) p = p.substring(0, p.length() - 1);
        final int slash = p.lastIndexOf('/');
        return slash < 0 ? null : p.substring(0, slash + 1);
    }

    // A volume name under /storage
    public static boolean isMounted(String volumeName)
    {
        return isNotEmpty(volumeName) && new File("/storage/" + volumeName).exists();
    }

    public static boolean isUnderRoot(String path, String root)
    {
        // A plain text prefix test, so "/sdcard2/x" counts as under "/sdcard".
        return path != null && root != null && path.startsWith(root);
    }

    public static String getMimeType(String path)
    {
        final String ext = getExtension(path);
        if (ext == null) return null;
        // The lookup table holds lower-case extensions, so "MP3" is lowered first.
        return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
    }

    private static String pathOf(String dir, String name)
    {
        // A null dir means name is already a full path; removeRange relies on this.
        if (dir == null) return name;
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }

    // ---- Files ----

    public static boolean fileExists(String path)
    {
        return path != null && new File(path).exists();
    }

    // -1 when missing
    public static long fileSize(String path)
    {
        if (!fileExists(path)) return -1;
        return new File(path).length();
    }

    public static boolean deleteFile(String path)
    {
        return path != null && new File(path).delete();
    }

    // Names in dir, null when it cannot be listed
    public static String[] listFiles(String dir)
    {
        if (dir == null) return null;
        // File.list gives null when dir is not a folder or cannot be read.
        return new File(dir).list();
    }

    // Names in dir with the extension
    public static String[] listFiles(String dir, String ext)
    {
        return listFiles(dir, new String[]{ext}, false);
    }

    // Names (or full paths) in dir with any of the extensions
    public static String[] listFiles(String dir, String[] exts, boolean fullPaths)
    {
        final String[] names = listFiles(dir);
        if (names == null) return null;
        final ArrayList<String> list = new ArrayList<String>();
        for (String name : names)
        {
            // exts must not be null; a name without an extension never matches.
            for (String ext : exts)
            {
                if (hasExtension(getExtension(name), ext))
                {
                    list.add(fullPaths ? pathOf(dir, name) : name);
                    break;
                }
            }
        }
        return list.toArray(new String[0]);
    }

    // length 0 reads to the end; null when missing or unreadable
    public static byte[] readBytes(String path, int offset, int length)
    {
        if (path == null || offset < 0 || length < 0) return null;
        RandomAccessFile file = null;
        try
        {
            file = new RandomAccessFile(path, "r");
            final long available = file.length() - offset;
            // An offset past the end gives null; one exactly at the end gives an empty array.
            if (available < 0) return null;
            // A 10-byte file read from offset 4 gives 6 bytes with length 0, and 2 bytes with
            // length 2.
            final int count = (int) (length == 0 ? available : Math.min(length, available));
            final byte[] data = new byte[count];
            file.seek(offset);
            file.readFully(data);
            return data;
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            close(file);
        }
    }

    public static byte[] readBytes(String path)
    {
        return readBytes(path, 0, 0);
    }

    // A 4-byte int, low byte first; a shorter file gives the bytes it has, a missing one 0
    public static int readInt(String path, long offset)
    {
        // readBytes gives null for a missing file, which readInt(byte[], int) turns into 0.
        return readInt(readBytes(path, (int) offset, 4), 0);
    }

    // Null on success, else the error text. replace starts a new file; otherwise the bytes go over
    // the file at offset and past its end.
    public static String writeBytes(boolean replace, byte[] data, String dir, String name, long offset)
    {
        if (data == null) return "fail: no data";
        RandomAccessFile file = null;
        try
        {
            final File target = new File(pathOf(dir, name));
            final File parent = target.getParentFile();
            // Missing parent folders are created; a failure there surfaces when the file is
            // opened.
            if (parent != null && !parent.exists()) parent.mkdirs();
            file = new RandomAccessFile(target, "rw");
            // Without replace the file keeps its length: 2 bytes at offset 4 of a 10-byte file
            // overwrite bytes 4 and 5 only.
            if (replace) file.setLength(0);
            file.seek(offset);
            file.write(data);
            return null;
        }
        catch (Exception e)
        {
            // The failure text is the full stack trace, not just the message.
            return getExceptionTraceString(e);
        }
        finally
        {
            close(file);
        }
    }

    // A 4-byte int, low byte first (read back by readInt)
    public static String writeInt(int value, String dir, String name, long offset)
    {
        // 513 is written as 01 02 00 00, the order readInt reads back.
        return writeBytes(false, new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)},
                dir, name, offset);
    }

    public static String writeByte(byte value, String dir, String name, long offset)
    {
        return writeBytes(false, new byte[]{value}, dir, name, offset);
    }

    // Cuts length bytes at offset out of the file
    public static String removeRange(String path, int offset, int length)
    {
        final byte[] data = readBytes(path);
        if (data == null) return "fail: cannot read " + path;
        // offset + length must stay within the file; equal to its size is allowed.
        if (offset < 0 || length < 0 || offset + length > data.length) return "fail: out of range";
        final byte[] rest = new byte[data.length - length];
        System.arraycopy(data, 0, rest, 0, offset);
        // 10 bytes with offset 2 and length 3 keep bytes 0-1 and 5-9, 7 in all.
        System.arraycopy(data, offset + length, rest, offset, data.length - offset - length);
        // replace truncates first, so the file really shrinks; a null dir makes path the full
        // target.
        return writeBytes(true, rest, null, path, 0);
    }

    // A result string: null is success
    public static boolean isSuccess(String result)
    {
        return result == null;
    }

    // True when the result carries an error
    public static boolean isFailure(String result)
    {
        return result != null;
    }

    // A length-prefixed list file: a count, then that many [length][data] records filling the file
    public static boolean isValid(String path)
    {
        final byte[] data = readBytes(path);
        if (data == null || data.length < 4) return false;
        final int count = readInt(data, 0);
        if (count < 0) return false;
        // pos is a long so that pos + 4 + length cannot overflow even for a length near the int
        // maximum.
        long pos = 4;
        for (int i = 0; i < count; i++)
        {
            if (pos + 4 > data.length) return false;
            final int length = readInt(data, (int) pos);
            // A negative or too-long length makes the file invalid; bytes after the last record
            // are not checked.
            if (length < 0 || pos + 4 + length > data.length) return false;
            pos += 4 + length;
        }
        // Count 2 with records of 3 and 0 bytes needs 4 + 7 + 4 = 15 bytes.
        return true;
    }

    // No usable list file, or one without records
    public static boolean isEmptyData(String path)
    {
        // A valid file whose count is 0 counts as empty, just like a broken one.
        return !isValid(path) || readInt(path, 0) < 1;
    }

    public static String copyFile(String srcPath, String dstDir, String dstName)
    {
        return copyFileTo(srcPath, pathOf(dstDir, dstName), false);
    }

    // keepExisting refuses a target that exists
    public static String copyFileTo(String srcPath, String dstPath, boolean keepExisting)
    {
        // Any non-null result, this marker included, counts as a failure for isFailure.
        if (keepExisting && fileExists(dstPath)) return "ALREADY EXIST";
        InputStream in = null;
        FileOutputStream out = null;
        try
        {
            final File target = new File(dstPath);
            // A file copied onto itself is left as it is.
            if (target.getCanonicalFile().equals(new File(srcPath).getCanonicalFile())) return null;
            final File parent = target.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(target);
            final byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end, which ends the loop.
            while ((n = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, n);
            }
            return null;
        }
        catch (Exception e)
        {
            return getExceptionTraceString(e);
        }
        finally
        {
            close(in);
            close(out);
        }
    }

    public static String moveFileTo(String srcPath, String dstDir, String dstName)
    {
        // A target that already exists is replaced.
        return renameFile(srcPath, pathOf(dstDir, dstName), false);
    }

    // "ALREADY EXIST" when the target exists
    public static String renameFile(String from, String to)
    {
        return renameFile(from, to, true);
    }

    // keepExisting refuses a target that exists; otherwise it is replaced
    public static String renameFile(String from, String to, boolean keepExisting)
    {
        if (!fileExists(from)) return "fail: no file " + from;
        if (fileExists(to))
        {
            if (keepExisting) return "ALREADY EXIST";
            deleteFile(to);
        }
        // renameTo fails between storage volumes, among other cases; copying and then deleting
        // covers that.
        if (new File(from).renameTo(new File(to))) return null;
        final String result = copyFileTo(from, to, false);
        // The source is deleted only after the copy succeeded.
        if (result == null) deleteFile(from);
        return result;
    }

    private static void close(Closeable c)
    {
        try
        {
            // Close errors are printed and swallowed, so a finally block never throws from here.
            if (c != null) c.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // ---- Errors ----

    public static void logError(String msg)
    {
        Log.e("FileUtils", msg == null ? "null" : msg);
    }

    public static void logError(Throwable e)
    {
        Log.e("FileUtils", "error", e);
    }

    public static void showError(String msg)
    {
        AppHelper.getInstance().showErrorDialog(msg);
    }

    public static String getExceptionTraceString(Throwable e)
    {
        if (e == null) return null;
        final java.io.StringWriter writer = new java.io.StringWriter();
        e.printStackTrace(new java.io.PrintWriter(writer));
        return writer.toString();
    }

    // ---- Device ----

    public static boolean isNetworkAvailable(Context context)
    {
        try
        {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo info = cm.getActiveNetworkInfo();
            // A null context or a missing manager ends up in the catch as false.
            return info != null && info.isConnected();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static boolean hasPermission(String permission)
    {
        final Context context = AppHelper.getInstance().context;
        // With no context yet, every permission counts as not granted.
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // The permissions not yet granted
    public static String[] filterPermissions(String[] permissions)
    {
        if (permissions == null) return null;
        final ArrayList<String> list = new ArrayList<String>();
        for (String p : permissions)
        {
            // {A, B} with only A granted gives {B}.
            if (!hasPermission(p)) list.add(p);
        }
        return list.toArray(new String[0]);
    }

    // e.g. "Samsung SM-G935S"
    public static String getDeviceModel()
    {
        final String maker = Build.MANUFACTURER;
        final String model = Build.MODEL;
        if (maker == null || model == null) return model;
        // The maker's first letter is raised: "samsung" and "SM-G935S" give "Samsung SM-G935S".
        return Character.toUpperCase(maker.charAt(0)) + maker.substring(1) + " " + model;
    }

    // Downloaded bytes are kept as they are
    public static void markBytesPersistent(byte[] data)
    {
    }

    public static void validateBytes(byte[] data)
    {
        // Only logs a warning; the data passes on unchanged.
        if (data == null || data.length == 0) Log.w("FileUtils", "empty upload");
    }

    public static void applyEditTextStyle(EditText edit)
    {
        if (edit == null) return;
        edit.setTextColor(Color.BLACK);
        edit.setBackgroundColor(Color.WHITE);
    }

    // ---- Bitmaps ----

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height)
    {
        return scaleBitmap(bitmap, width, height, true);
    }

    // Null when it cannot be scaled
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter)
    {
        try
        {
            // createScaledBitmap throws for a null bitmap or a size of 0 or less; the catch turns
            // that into null.
            return Bitmap.createScaledBitmap(bitmap, width, height, filter);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    // A new bitmap: base with top drawn at x, y
    public static Bitmap overlayBitmap(Bitmap base, Bitmap top, int x, int y)
    {
        if (base == null) return null;
        // Draws onto a mutable ARGB_8888 copy, so base is left untouched; top is drawn unscaled
        // with its left-top corner at x, y.
        final Bitmap output = base.copy(Bitmap.Config.ARGB_8888, true);
        if (top != null)
        {
            new Canvas(output).drawBitmap(top, x, y, null);
        }
        return output;
    }

    // The lines from x, y down, in the style's colour and paint
    public static void drawText(Bitmap bitmap, StringList lines, int x, int y, TextStyle style)
    {
        // A Canvas needs a mutable bitmap, so an immutable one is left as it is.
        if (bitmap == null || lines == null || !bitmap.isMutable()) return;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Copies the style's paint rather than using it, so the colour set below does not change
        // the caller's paint.
        if (style != null && style.paint != null) paint.set(style.paint);
        else paint.setTextSize(Math.max(12f, bitmap.getHeight() / 25f));
        paint.setColor(style == null ? Color.WHITE : style.color);
        final Canvas canvas = new Canvas(bitmap);
        // With fromTop, y is the top of the first line and ascent (negative) moves it down to the
        // baseline; otherwise y is the first baseline.
        float lineY = style != null && style.fromTop ? y - paint.ascent() : y;
        for (String line : lines.toArray())
        {
            if (line != null) canvas.drawText(line, x, lineY, paint);
            // A null line draws nothing but still advances y.
            lineY += paint.getFontSpacing();
        }
    }

    // dir/name as PNG (".png" is added when missing)
    public static void saveBitmap(Bitmap bitmap, String dir, String name)
    {
        if (bitmap == null || name == null) return;
        FileOutputStream out = null;
        try
        {
            new File(dir).mkdirs();
            // The ".png" test ignores case, so "a.PNG" is kept as it is.
            out = new FileOutputStream(pathOf(dir, name.toLowerCase().endsWith(".png") ? name : name + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            close(out);
        }
    }

    //
    // Index-addressed list. Slots past the end read as null; put grows the list with nulls.
    //
    public static class ArgList<T>
    {
        /**
         * All access goes through synchronized methods, so lists shared between threads are read
         * and changed one call at a time.
         */
        private final ArrayList<T> items;

        public ArgList()
        {
            items = new ArrayList<T>();
        }

        public ArgList(int capacity)
        {
            items = new ArrayList<T>(Math.max(0, capacity));
        }

        public synchronized void put(int index, T value)
        {
            // put(3, x) on an empty list gives [null, null, null, x].
            while (items.size() <= index)
            {
                items.add(null);
            }
            items.set(index, value);
        }

        // Callers that fill slots 1..n leave slot 0 for the producer: add fills it while it is free.
        public synchronized void add(T value)
        {
            // [null, b] with add(a) becomes [a, b]; an empty list becomes [a].
            if (!items.isEmpty() && items.get(0) == null) items.set(0, value);
            else items.add(value);
        }

        public synchronized void add(int index, T value)
        {
            // Pads with nulls up to index, then inserts and shifts the rest: add(0, x) puts x
            // first.
            while (items.size() < index)
            {
                items.add(null);
            }
            items.add(index, value);
        }

        public synchronized T get(int index)
        {
            // Returns null out of range, which loops such as IconButton.release use as their end
            // mark.
            if (index < 0 || index >= items.size()) return null;
            return items.get(index);
        }

        public synchronized int size()
        {
            return items.size();
        }

        // Returns the element at the cursor and moves the cursor on; null at the end
        public synchronized T next(Cursor2 cursor)
        {
            if (cursor == null || cursor.index < 0 || cursor.index >= items.size()) return null;
            // Returns the element at the cursor, then moves the cursor on by one.
            return items.get(cursor.index++);
        }

        public synchronized void remove(T value)
        {
            // value is passed as an Object, so an Integer is removed by value, never taken as an
            // index.
            items.remove(value);
        }

        public synchronized void clear()
        {
            items.clear();
        }

        public synchronized ArgList<T> copy()
        {
            // A new list holding the same elements.
            final ArgList<T> list = new ArgList<T>(items.size());
            list.items.addAll(items);
            return list;
        }

        public synchronized void addAll(ArgList<T> other)
        {
            if (other == null) return;
            // Goes through a snapshot taken under other's lock, so other is not read while it
            // changes.
            items.addAll(other.copy().items);
        }

        public synchronized Object[] toArray()
        {
            return items.toArray();
        }

        // The result value goes to slot 0
        public void setValue(T value)
        {
            put(0, value);
        }

        // Extras are appended after the value
        public void attach(ArgList<T> extra)
        {
            addAll(extra);
        }
    }

    //
    // List of strings; entries always holds exactly the items
    //
    public static class StringList
    {
        /**
         * add, insert and removeAt each replace the array; set writes in place unless it has to
         * grow.
         */
        public String[] entries = new String[0];

        public StringList()
        {
        }

        public StringList(int capacity)
        {
        }

        public StringList(String firstLine)
        {
            add(firstLine);
        }

        public StringList(String[] items)
        {
            addAll(items);
        }

        public synchronized void add(String text)
        {
            insert(entries.length, text);
        }

        public synchronized void addAll(String[] items)
        {
            if (items == null) return;
            for (String text : items)
            {
                add(text);
            }
        }

        public synchronized void insert(int index, String text)
        {
            if (index < 0) index = 0;
            // An index past the end pads with nulls: inserting at 5 into 2 entries gives 6 with
            // slots 2 to 4 null; a negative index counts as 0.
            final String[] list = new String[Math.max(entries.length, index) + 1];
            System.arraycopy(entries, 0, list, 0, Math.min(index, entries.length));
            list[index] = text;
            if (index < entries.length)
            {
                System.arraycopy(entries, index, list, index + 1, entries.length - index);
            }
            entries = list;
        }

        public synchronized void set(int index, String text)
        {
            if (index < 0) return;
            if (index >= entries.length)
            {
                // Grows with null slots up to index.
                final String[] list = new String[index + 1];
                System.arraycopy(entries, 0, list, 0, entries.length);
                entries = list;
            }
            entries[index] = text;
        }

        public synchronized String get(int index)
        {
            if (index < 0 || index >= entries.length) return null;
            return entries[index];
        }

        public synchronized int size()
        {
            return entries.length;
        }

        public synchronized String[] toArray()
        {
            // A copy, so changing the result leaves the list untouched.
            return entries.clone();
        }

        // The items joined one a line
        public synchronized String toText()
        {
            // Null entries are skipped, so the result can have fewer lines than size() reports.
            return joinLines(entries);
        }

        // All lines joined, or the first line only
        public String getText(boolean allLines)
        {
            return allLines ? toText() : get(0);
        }

        public synchronized boolean contains(String text)
        {
            for (String s : entries)
            {
                // A null text never matches, since isSame rejects a null first argument only for
                // the entry; a null entry is skipped.
                if (isSame(s, text)) return true;
            }
            return false;
        }

        public synchronized void removeAt(int index)
        {
            if (index < 0 || index >= entries.length) return;
            final String[] list = new String[entries.length - 1];
            System.arraycopy(entries, 0, list, 0, index);
            System.arraycopy(entries, index + 1, list, index, entries.length - index - 1);
            entries = list;
        }

        public synchronized void clear()
        {
            entries = new String[0];
        }

        public void release()
        {
            clear();
        }
    }

    //
    // List of ints
    //
    public static class IntList
    {
        private int[] values;
        private int count;

        public IntList()
        {
            this(8);
        }

        public IntList(int capacity)
        {
            // At least 1, so doubling in add never stays at 0.
            values = new int[Math.max(1, capacity)];
        }

        public void add(int value)
        {
            if (count == values.length)
            {
                // Doubles when full: 8 slots become 16, then 32.
                final int[] list = new int[count * 2];
                System.arraycopy(values, 0, list, 0, count);
                values = list;
            }
            values[count++] = value;
        }

        public int get(int index)
        {
            // index must be below size(); slots from size up to the capacity read as 0, and beyond
            // that they throw.
            return values[index];
        }

        public int size()
        {
            return count;
        }
    }

    // Position of a walk over an ArgList (see ArgList.next)
    public static class Cursor2
    {
        public int index;
    }

    // Receives the arguments of a touch, a tap or a fired Request
    public interface TouchListener
    {
        void onTouchEvent(ArgList<Object> e);
    }

    // Receives a result
    public interface ActionCallback
    {
        void onComplete(ArgList<Object> result);
    }

    //
    // Arguments plus the listener that gets them when the request is fired
    //
    public static class Request
    {
        public ArgList<Object> args;
        public TouchListener listener;

        public void invoke()
        {
            // Read once into a local so the listener cannot be cleared between the check and the
            // call.
            final TouchListener l = listener;
            if (l != null)
            {
                l.onTouchEvent(args);
            }
        }

        public void release()
        {
            // Drops both, so a later invoke does nothing.
            args = null;
            listener = null;
        }
    }

    // A picked file (TextStore.getSelectedFiles)
    public static class AudioItem
    {
        public InputStream stream;
        public String path;
        public String extension;
        public String mimeType;
    }

    public static class Bounds
    {
        public int x;
        public int y;
    }

    // Colour of the text drawText puts on a bitmap
    public static class TextStyle
    {
        public int color;
        // Size, typeface and line height of the text, from the paint the lines were wrapped in
        public Paint paint;
        // y is the top of the first line, as IconButton.draw places it, not its baseline
        public boolean fromTop;

        public TextStyle(int color)
        {
            this.color = color;
        }
    }

    //
    // Time value of a delay tag, e.g. "3minutes", "10seconds", "500milliseconds", "0.5second"
    //
    public static class TimeTag
    {
        private String text;
        public long millis;

        public void setText(String text)
        {
            this.text = text;
        }

        // False when the text is no number followed by a time unit; millis is then 0
        public boolean parse()
        {
            millis = 0;
            if (text == null) return false;
            // "\"0.5 Second\"" becomes "0.5second".
            final String s = text.replace(" ", "").replace("\"", "").toLowerCase();
            int i = 0;
            // Takes leading digits and dots: "1.2.3s" fails to parse, and "seconds" alone gives an
            // empty number, which also fails.
            while (i < s.length() && (isDigit(s.charAt(i)) || s.charAt(i) == '.'))
            {
                i++;
            }
            final float number = parseFloat(s.substring(0, i));
            if (Float.isNaN(number) || number < 0) return false;
            final String unit = s.substring(i);
            long scale;
            // "ms" and "milli" are tested before "m" so that milliseconds are not read as minutes;
            // "min" and "minutes" give minutes.
            if (unit.startsWith("ms") || unit.startsWith("milli")) scale = 1L;
            else if (unit.length() == 0 || unit.startsWith("s")) scale = DateUtils.SECOND_IN_MILLIS;
            else if (unit.startsWith("m")) scale = DateUtils.MINUTE_IN_MILLIS;
            else if (unit.startsWith("h")) scale = DateUtils.HOUR_IN_MILLIS;
            else return false;
            // "0.5second" gives 500; the cast drops any fraction of a millisecond.
            millis = (long) (number * scale);
            return true;
        }
    }

    //
    // The delay time set by the user
    //
    public static class DelayTime
    {
        private String value = "1second";

        // Null when the input is taken, else the error text
        public String validate(String input)
        {
            final TimeTag tag = new TimeTag();
            tag.setText(input);
            // A failed parse leaves the previous value in place.
            if (isBlank(input) || !tag.parse())
            {
                return "Please enter a number followed by a time unit\n(e.g. 3minutes, 10seconds, 500milliseconds)";
            }
            // Stores the text without spaces but keeps its case and quotes; TimeTag.parse handles
            // those when the value is read again.
            value = input.replace(" ", "");
            return null;
        }

        public String getValue()
        {
            return value;
        }
    }

    //
    // Fires a Request once after a delay, on the main thread
    //
    public static class RetryTimer
    {
        private Handler timerHandler = new Handler(Looper.getMainLooper());
        private Runnable pending;

        public void startTimer(long delayMillis, final Request handler)
        {
            // Cancels first, so at most one fire is pending.
            cancel();
            if (timerHandler == null || handler == null) return;
            pending = new Runnable()
            {
                @Override
                public void run()
                {
                    // Cleared before invoke so the request may start the timer again from inside
                    // its handler.
                    pending = null;
                    handler.invoke();
                }
            };
            timerHandler.postDelayed(pending, delayMillis);
        }

        public void cancel()
        {
            if (timerHandler != null && pending != null)
            {
                timerHandler.removeCallbacks(pending);
            }
            pending = null;
        }

        public void release()
        {
            cancel();
            // After release, startTimer and cancel do nothing.
            timerHandler = null;
        }
    }

    //
    // Fires its handler on a worker thread
    //
    public static class BackgroundTask
    {
        public Request handler;

        public void run()
        {
            // Read once, so a handler swapped after run still leaves this call with the one it
            // started with.
            final Request request = handler;
            if (request == null) return;
            // A new thread on every run; the listener runs off the main thread.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    request.invoke();
                }
            }).start();
        }
    }

    //
    // Loads a drawable resource as a Bitmap; null on failure
    //
    public static class BitmapLoader
    {
        public Bitmap load(int resId)
        {
            return load(resId, 0, 0);
        }

        // A width and height above 0 scale the bitmap to that size
        public Bitmap load(int resId, int width, int height)
        {
            try
            {
                final AppHelper app = AppHelper.getInstance();
                // Falls back to the context's resources while no resources were stored.
                final Resources res = app.resources != null ? app.resources : app.context.getResources();
                Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
                // decodeResource gives null for drawables that are not bitmap files, such as
                // shapes and vectors.
                if (bitmap == null)
                {
                    // Not a bitmap file (e.g. a shape): draw it
                    final Drawable drawable = res.getDrawable(resId, null);
                    // Shapes without a size report -1, so each side is at least 1 px.
                    final int w = width > 0 ? width : Math.max(1, drawable.getIntrinsicWidth());
                    final int h = height > 0 ? height : Math.max(1, drawable.getIntrinsicHeight());
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    drawable.setBounds(0, 0, w, h);
                    drawable.draw(new Canvas(bitmap));
                    // Returned at its drawn size, without going through scaleBitmap.
                    return bitmap;
                }
                if (width > 0 && height > 0)
                {
                    // scaleBitmap gives null on failure, so load then returns null.
                    bitmap = scaleBitmap(bitmap, width, height);
                }
                return bitmap;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
    }

    // ---- UI types (dialog buttons, lists, dialogs, sliders, the app board) ----

    // Puts a view brought to the front back at its place (layer) among its parent's views
    private static void putBack(View view, int layer)
    {
        // A layer of -1 means the view was never added to a root.
        if (layer < 0 || !(view.getParent() instanceof ViewGroup)) return;
        final ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
        // Clamped to the current child count, since other views may have left the parent in the
        // meantime.
        parent.addView(view, Math.min(layer, parent.getChildCount()));
    }

    //
    // A Button whose tap fires handler
    //
    public static class ActionButton
    {
        public Request handler;
        public Button view;

        public ActionButton(Context context, String label)
        {
            view = new Button(context);
            view.setText(label);
        }

        public void init()
        {
            // Taps do nothing until init is called; handler is read at tap time, so it can be set
            // or replaced afterwards.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final Request request = handler;
                    if (request != null) request.invoke();
                }
            });
        }

        public void setEnabled(boolean enabled)
        {
            view.setEnabled(enabled);
        }

        public void release()
        {
            handler = null;
            // Drops the click listener so a released button no longer fires.
            view.setOnClickListener(null);
        }
    }

    //
    // A list of text rows. With a root layout, show puts it there at x, y, over a background
    // sprite made from the anchor; createListView only builds the ListView (for dialogs).
    // A tapped row fires itemHandler with the row index in slot 0; a bound row fires
    // rowBindHandler with the position, the row view and the list in slots 0 to 2.
    //
    public static class ExplorerListView
    {
        public Request itemHandler;
        public Request rowBindHandler;
        public ViewGroup itemGroup;
        public ListView listView;
        /**
         * Applied with TextView.setTextSize, so textSize is in scaled pixels.
         */
        public int textColor = Color.WHITE;
        public float textSize = 14;

        private final ViewGroup root;
        private final ButtonLayer.IconButton anchor;
        private final int width;
        private final int height;
        private StringList items = new StringList();
        private BaseAdapter adapter;
        private ButtonLayer.IconButton frame;
        /**
         * -1 for no selection.
         */
        private int selectedIndex = -1;
        private boolean hidden;

        public ExplorerListView(ViewGroup root, ButtonLayer.IconButton anchor, int width, int height)
        {
            this.root = root;
            this.anchor = anchor;
            this.width = width;
            this.height = height;
        }

        public void show(float x, float y, String[] rows, boolean singleLine, int backgroundRes)
        {
            show(x, y, rows, singleLine, backgroundRes, 0);
        }

        public void show(float x, float y, String[] rows, boolean singleLine, int backgroundRes, int layoutRes)
        {
            // Builds the list first, so listView exists before the background step.
            createListView(x, y, rows, layoutRes, singleLine);
            if (backgroundRes != 0)
            {
                if (anchor != null)
                {
                    // The frame sprite is a child of anchor in anchor's lists; its anchor is 0, so
                    // setPosition puts it at the list's screen x, y.
                    frame = anchor.addButton(backgroundRes, width, height);
                    frame.setPosition((int) x, (int) y);
                }
                else
                {
                    // Without an anchor sprite, the background goes on the ListView itself.
                    listView.setBackgroundResource(backgroundRes);
                }
            }
            // Without a root the caller places listView itself, as a dialog does.
            if (root != null) root.addView(listView);
        }

        public ListView createListView(float x, float y, String[] rows, final int layoutRes, final boolean singleLine)
        {
            final Context context = root != null ? root.getContext() : AppHelper.getInstance().context;
            // A fresh StringList on every build, so rows from an earlier show are gone.
            items = new StringList();
            if (rows != null)
            {
                for (String row : rows)
                {
                    // Null rows are dropped, so item indexes match row positions.
                    if (row != null) items.add(row);
                }
            }
            adapter = new BaseAdapter()
            {
                @Override
                public int getCount()
                {
                    return items.size();
                }

                @Override
                public Object getItem(int position)
                {
                    return items.get(position);
                }

                @Override
                public long getItemId(int position)
                {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    View row = convertView;
                    if (layoutRes != 0)
                    {
                        // Inflated rows get no text here; rowBindHandler has to fill them.
                        if (row == null) row = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
                    }
                    else
                    {
                        // A recycled row is reused only if it is a TextView.
                        final TextView text = row instanceof TextView ? (TextView) row : new TextView(parent.getContext());
                        text.setText(items.get(position));
                        // A list in a dialog (not in the root that show put it in) has dark text on the
                        // dialog's light background.
                        text.setTextColor(parent.getParent() == root ? textColor : Color.DKGRAY);
                        text.setTextSize(textSize);
                        text.setSingleLine(singleLine);
                        text.setPadding(16, 12, 16, 12);
                        row = text;
                    }
                    // Set on every bind because recycled rows keep their old background; only the
                    // selected row gets the highlight.
                    row.setBackgroundColor(position == selectedIndex ? 0x60FFFF00 : Color.TRANSPARENT);
                    final Request bind = rowBindHandler;
                    if (bind != null)
                    {
                        if (bind.args == null) bind.args = new ArgList<>();
                        // The same args list is overwritten for every row, so the handler must
                        // read slots 0 to 2 during invoke.
                        bind.args.put(0, position);
                        bind.args.put(1, row);
                        bind.args.put(2, parent);
                        bind.invoke();
                    }
                    return row;
                }
            };
            listView = new ListView(context);
            // Its size comes from the constructor, not from the number of rows.
            listView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            listView.setX(x);
            listView.setY(y);
            listView.setCacheColorHint(Color.TRANSPARENT);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    final Request tap = itemHandler;
                    if (tap == null) return;
                    if (tap.args == null) tap.args = new ArgList<>();
                    // Only slot 0 is written; anything a caller put in later slots stays.
                    tap.args.put(0, position);
                    tap.invoke();
                }
            });
            itemGroup = listView;
            return listView;
        }

        public void release()
        {
            // Only the root that show put it in; a dialog's list leaves with its dialog (and may be
            // released off the UI thread).
            if (listView != null && root != null && listView.getParent() == root)
            {
                root.removeView(listView);
            }
            if (frame != null)
            {
                // Releasing the frame sprite also takes it out of anchor's draw and touch lists.
                frame.release();
                frame = null;
            }
            itemHandler = null;
            rowBindHandler = null;
        }

        // Steps aside (the list is hidden) while the slide or the app board is up; unhide brings
        // it back.
        public void hide()
        {
            hidden = true;
            // INVISIBLE keeps the list's place in the layout, unlike GONE.
            if (listView != null) listView.setVisibility(View.INVISIBLE);
        }

        public void unhide()
        {
            hidden = false;
            if (listView != null) listView.setVisibility(View.VISIBLE);
        }

        public boolean isHidden()
        {
            return hidden;
        }

        // Steps aside as hide does (loadSubtitleBoard)
        public void reset()
        {
            hide();
        }

        // The rows as shown; after changing them, refresh redraws the list
        public StringList getItems()
        {
            return items;
        }

        public void refresh()
        {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        public int getCount()
        {
            return items.size();
        }

        public String getItem(int index)
        {
            return items.get(index);
        }

        public void setItem(int index, String text)
        {
            // An index past the end grows the rows with null entries, through StringList.set.
            items.set(index, text);
            refresh();
        }

        // Puts the edited text in after the item; the caller then removes the old one.
        // Null on success, else the error text.
        public String insertAfter(int index, String text)
        {
            if (text == null || index < 0 || index >= items.size()) return "invalid item";
            // [a, b] with insertAfter(0, x) gives [a, x, b].
            items.insert(index + 1, text);
            refresh();
            return null;
        }

        public boolean isRemovable(int index)
        {
            return index >= 0 && index < items.size();
        }

        public void removeItem(int index)
        {
            if (!isRemovable(index)) return;
            items.removeAt(index);
            // Only a selection of the removed row itself is cleared.
            if (selectedIndex == index) selectedIndex = -1;
            refresh();
        }

        // Each line of text becomes a row; with scroll the list moves to the last one
        public void appendText(String text, boolean scroll)
        {
            if (text == null) return;
            // Splits on both \n and \r\n; empty lines are dropped.
            for (String line : text.split("\r?\n"))
            {
                if (line.length() > 0) items.add(line);
            }
            refresh();
            if (scroll) scrollTo(items.size() - 1);
        }

        // The selected row (-1 for none) is highlighted
        public void setSelectedIndex(int index)
        {
            selectedIndex = index;
            refresh();
        }

        public void setSelection(int index)
        {
            setSelectedIndex(index);
            scrollTo(index);
        }

        // Selects the row holding text; with add it is appended when no row holds it
        public void selectItem(String text, boolean add)
        {
            int index = -1;
            for (int i = 0; i < items.size(); i++)
            {
                // No break, so the last matching row wins.
                if (text != null && text.equals(items.get(i))) index = i;
            }
            if (index < 0 && add && text != null)
            {
                items.add(text);
                index = items.size() - 1;
            }
            // Not found and not added gives -1, which clears the highlight; scrollTo ignores -1.
            setSelection(index);
        }

        public void scrollTo(int index)
        {
            if (listView != null && index >= 0) listView.setSelection(index);
        }

        // Goes to the row, smoothly or at once
        public void scrollToRow(int index, boolean smooth)
        {
            if (listView == null) return;
            if (smooth) listView.smoothScrollToPosition(index);
            else listView.setSelection(index);
        }

        public void setTextSize(float size)
        {
            textSize = size;
            refresh();
        }

        public void setTextColor(int color)
        {
            textColor = color;
            refresh();
        }
    }

    //
    // A dialog with a text field and up to three buttons. A button hands the typed text over in
    // slot 0: to onConfirm/request (positive), onCancel/negativeRequest (negative), onToggle (third).
    //
    public static class ConfirmDialog
    {
        public InputLine input;
        public ActionCallback onConfirm;
        public ActionCallback onCancel;
        public ActionCallback onToggle;
        public Request request;
        public Request negativeRequest;
        public Request onShow;

        private final Context context;
        private AlertDialog dialog;

        public ConfirmDialog(Context context)
        {
            this.context = context;
            // One EditText is kept for every showDialog call, so its text carries over from one
            // dialog to the next.
            input = new InputLine(new EditText(context));
        }

        public void showDialog(String title, String message, String positive, String negative)
        {
            showDialog(false, title, message, positive, negative, null);
        }

        public void showDialog(boolean cancelable, String title, String message, String positive, String negative)
        {
            showDialog(cancelable, title, message, positive, negative, null);
        }

        public void showDialog(boolean cancelable, String title, String message, String positive, String negative, String third)
        {
            final EditText edit = input.getEditText();
            // A view can have only one parent, and setView would fail while the field still sits
            // in an earlier dialog, so it is detached first.
            if (edit.getParent() instanceof ViewGroup) ((ViewGroup) edit.getParent()).removeView(edit);
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (title != null) builder.setTitle(title);
            builder.setMessage(message);
            builder.setView(edit);
            // With cancelable false, the back key and taps outside do not close the dialog.
            builder.setCancelable(cancelable);
            if (positive != null) builder.setPositiveButton(positive, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface d, int which)
                {
                    // Both the callback and the request fire, the callback first.
                    handOver(onConfirm, request);
                }
            });
            if (negative != null) builder.setNegativeButton(negative, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface d, int which)
                {
                    handOver(onCancel, negativeRequest);
                }
            });
            if (third != null) builder.setNeutralButton(third, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface d, int which)
                {
                    // The third button has a callback only, no Request.
                    handOver(onToggle, null);
                }
            });
            dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener()
            {
                @Override
                public void onShow(DialogInterface d)
                {
                    if (onShow != null) onShow.invoke();
                }
            });
            dialog.show();
        }

        private void handOver(ActionCallback callback, Request handler)
        {
            // The text is read once, so callback and request get the same text.
            final String text = input.getString();
            if (callback != null)
            {
                // The callback gets a fresh list, while the request's own args are reused.
                final ArgList<Object> args = new ArgList<>();
                args.put(0, text);
                callback.onComplete(args);
            }
            if (handler != null)
            {
                if (handler.args == null) handler.args = new ArgList<>();
                handler.args.put(0, text);
                handler.invoke();
            }
        }
    }

    //
    // A text field; the keyboard's done (or enter) key fires handler
    //
    public static class InputLine
    {
        public Request handler;
        private final EditText editText;

        public InputLine(EditText editText)
        {
            this.editText = editText;
        }

        public InputLine(EditText editText, int height)
        {
            this(editText);
            editText.setHeight(height);
        }

        public void setup()
        {
            // Nothing fires until setup is called.
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // A hardware Enter arrives as a down and an up event; only the down, or an
                    // editor action with no event, fires, so one press fires once.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
                    final Request request = handler;
                    if (request != null) request.invoke();
                    // Returning true marks the action handled, so the system's own done handling
                    // does not run.
                    return true;
                }
            });
        }

        public String getString()
        {
            return editText.getText().toString();
        }

        public void setText(String text)
        {
            editText.setText(text);
        }

        public EditText getEditText()
        {
            return editText;
        }
    }

    //
    // A slider (also the colour picker); every change of its value fires handler with the value in
    // slot 0, after the timeout when one is set
    //
    public static class Balloon
    {
        public Request handler;
        private final SeekBar seekBar;
        private final int height;
        private int y;
        private int timeout;
        /**
         * Stays -1 without a root, and restoreLayer then does nothing.
         */
        private int layer = -1;
        /**
         * Reads the progress when it runs, so a delayed fire sends the latest value.
         */
        private final Runnable fire = new Runnable()
        {
            @Override
            public void run()
            {
                final Request request = handler;
                if (request == null) return;
                if (request.args == null) request.args = new ArgList<>();
                request.args.put(0, seekBar.getProgress());
                request.invoke();
            }
        };

        public Balloon(Context context, ViewGroup root, int width, int height, int max)
        {
            this.height = height;
            seekBar = new SeekBar(context);
            seekBar.setMax(max);
            seekBar.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
                {
                    // Without a timeout every change fires at once, including changes made by
                    // setProgress, since fromUser is not checked.
                    if (timeout <= 0)
                    {
                        fire.run();
                        return;
                    }
                    // Drops the pending fire and posts a new one: a drag that changes every 50 ms
                    // with a 300 ms timeout fires once, 300 ms after the last change.
                    bar.removeCallbacks(fire);
                    bar.postDelayed(fire, timeout);
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar)
                {
                }
            });
            if (root != null)
            {
                root.addView(seekBar);
                layer = root.indexOfChild(seekBar);
            }
        }

        public View build()
        {
            return seekBar;
        }

        public void setPosition(int x, int y)
        {
            // Kept for getBottom: y 500 with height 60 gives 560.
            this.y = y;
            seekBar.setX(x);
            seekBar.setY(y);
        }

        public void setProgress(int progress)
        {
            seekBar.setProgress(progress);
        }

        public int getValue()
        {
            return seekBar.getProgress();
        }

        // Screen y of the slider's lower edge
        public int getBottom()
        {
            return y + height;
        }

        public void setTimeout(int milliSeconds)
        {
            timeout = milliSeconds;
        }

        public void bringToFront()
        {
            seekBar.bringToFront();
        }

        // Back to its place among the root's views, undoing bringToFront
        public void restoreLayer()
        {
            putBack(seekBar, layer);
        }

        public void release()
        {
            handler = null;
            // Removes a pending delayed fire, so nothing fires after release.
            seekBar.removeCallbacks(fire);
            if (seekBar.getParent() instanceof ViewGroup) ((ViewGroup) seekBar.getParent()).removeView(seekBar);
        }
    }

    //
    // A line of text over the main screen; sizes in pixels
    //
    public static class LabelPanel
    {
        private final TextView textView;
        private int layer = -1;

        public LabelPanel(Context context, ViewGroup root)
        {
            textView = new TextView(context);
            if (root != null)
            {
                root.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layer = root.indexOfChild(textView);
            }
        }

        public void setPosition(int x, int y)
        {
            textView.setX(x);
            textView.setY(y);
        }

        public void setTextSize(float size)
        {
            // The size is in raw pixels, not scaled by the user's font setting.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }

        public void setLabel(String label, int color)
        {
            textView.setText(label);
            textView.setTextColor(color);
        }

        public void setText(String text)
        {
            textView.setText(text);
        }

        public void bringForward()
        {
            textView.bringToFront();
        }

        // Back to its place among the root's views, undoing bringForward
        public void restoreLayer()
        {
            putBack(textView, layer);
        }

        public Bounds getBounds()
        {
            final Bounds bounds = new Bounds();
            // Only x and y are filled; the panel's size is not measured.
            bounds.x = (int) textView.getX();
            bounds.y = (int) textView.getY();
            return bounds;
        }

        public void release()
        {
            if (textView.getParent() instanceof ViewGroup) ((ViewGroup) textView.getParent()).removeView(textView);
        }
    }

    //
    // Radio buttons in a group; checking one fires handler with its value in slot 0
    //
    public static class RadioHelper
    {
        public Request handler;
        public RadioGroup view;

        public RadioHelper(Context context)
        {
            view = new RadioGroup(context);
            // Also fires when the check is cleared, and getSelectedValue then gives null.
            view.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    final Request request = handler;
                    if (request == null) return;
                    if (request.args == null) request.args = new ArgList<>();
                    request.args.put(0, getSelectedValue());
                    request.invoke();
                }
            });
        }

        public RadioButton addRadio(String label)
        {
            final RadioButton button = new RadioButton(view.getContext());
            // Each button needs its own id for the group to track which one is checked.
            button.setId(View.generateViewId());
            button.setText(label);
            view.addView(button);
            return button;
        }

        // The last word of the checked button's label ("By file size" gives "size"), or null
        public String getSelectedValue()
        {
            // No checked button means an id of -1, for which findViewById gives null.
            final RadioButton button = view.findViewById(view.getCheckedRadioButtonId());
            if (button == null) return null;
            final String label = button.getText().toString().trim();
            // A label without a space is returned whole.
            return label.substring(label.lastIndexOf(' ') + 1);
        }
    }

    //
    // A board of app icons with their titles, paged with arrows, drawn as sprites over the main
    // screen. Tapping an icon hands the icon (its label holds the title) to the touch listener in
    // slot 0; tapping the board elsewhere closes it and fires clickListener.
    //
    public static class BoardConfig
    {
        public static class Grid
        {
            // Entries marked on the board
            public IntList selection;
        }

        /**
         * grid.selection marks entries in yellow, while selection only picks the opening page.
         */
        public final Grid grid = new Grid();
        // The board opens on the page of its first entry
        public IntList selection;
        public Request clickListener;

        private final int boardRes;
        private final int leftArrowRes;
        private final int rightArrowRes;
        private final int[] iconIds;
        private final Bitmap[] icons;
        private final ArgList<StringList> titles;
        private final Typeface typeface;
        private final int iconWidth;
        private final int iconHeight;
        private final ArgList<ButtonLayer.IconButton> drawList;
        private final ArgList<ButtonLayer.IconButton> touchList;
        private int columns = 1;
        private int paddingTop;
        private int paddingLeft;
        private int spacing;
        private TouchListener touchListener;
        private ButtonLayer.IconButton board;
        private final ArgList<ButtonLayer.IconButton> pageItems = new ArgList<>();
        private int page;

        public BoardConfig(int boardRes, int leftArrowRes, int rightArrowRes, int[] iconIds, ArgList<StringList> titles,
                           Typeface typeface, int iconWidth, int iconHeight,
                           ArgList<ButtonLayer.IconButton> drawList, ArgList<ButtonLayer.IconButton> touchList)
        {
            this(boardRes, leftArrowRes, rightArrowRes, iconIds, null, titles, typeface, iconWidth, iconHeight, drawList, touchList);
        }

        public BoardConfig(int boardRes, int leftArrowRes, int rightArrowRes, Bitmap[] icons, ArgList<StringList> titles,
                           Typeface typeface, int iconWidth, int iconHeight,
                           ArgList<ButtonLayer.IconButton> drawList, ArgList<ButtonLayer.IconButton> touchList)
        {
            this(boardRes, leftArrowRes, rightArrowRes, null, icons, titles, typeface, iconWidth, iconHeight, drawList, touchList);
        }

        private BoardConfig(int boardRes, int leftArrowRes, int rightArrowRes, int[] iconIds, Bitmap[] icons,
                            ArgList<StringList> titles, Typeface typeface, int iconWidth, int iconHeight,
                            ArgList<ButtonLayer.IconButton> drawList, ArgList<ButtonLayer.IconButton> touchList)
        {
            this.boardRes = boardRes;
            this.leftArrowRes = leftArrowRes;
            this.rightArrowRes = rightArrowRes;
            this.iconIds = iconIds;
            this.icons = icons;
            this.titles = titles;
            this.typeface = typeface;
            this.iconWidth = iconWidth;
            this.iconHeight = iconHeight;
            this.drawList = drawList;
            this.touchList = touchList;
        }

        public void setColumns(int columns)
        {
            this.columns = Math.max(1, columns);
        }

        public void setPaddingTop(int padding)
        {
            paddingTop = padding;
        }

        public void setPaddingLeft(int padding)
        {
            paddingLeft = padding;
        }

        public void setSpacing(int spacing)
        {
            this.spacing = spacing;
        }

        public void setTouchListener(TouchListener listener)
        {
            touchListener = listener;
        }

        // Takes the board off the screen
        public void clear()
        {
            if (board != null)
            {
                board.release();
                board = null;
            }
        }

        // Shows the board at x, y with that size
        public void show(int x, int y, int width, int height)
        {
            clear();
            // clear releases the earlier board, and with it the earlier page's icons and arrows,
            // which are its children.
            board = new ButtonLayer.IconButton(boardRes, width, height);
            board.bindLists(drawList, touchList);
            // Drawn over and hit-tested before the main screen's sprites
            board.primaryLayer = ButtonLayer.IconButton.TOUCH_LAYERS;
            board.secondaryLayer = 1;
            board.spacing = spacing;
            // The board's anchor is 0, so x and y are screen pixels.
            board.setPosition(x, y);
            // A tap on the board outside any icon or arrow closes it.
            board.setTouchListener(new TouchListener()
            {
                @Override
                public void onTouchEvent(ArgList<Object> e)
                {
                    clear();
                    if (clickListener != null) clickListener.invoke();
                }
            });
            add(board);
            final int first = selection != null && selection.size() > 0 ? selection.get(0) : 0;
            // A first entry of 13 with 6 entries a page opens page 2.
            showPage(first / getPageSize());
        }

        private int getCount()
        {
            return iconIds != null ? iconIds.length : (icons != null ? icons.length : 0);
        }

        private int getRowHeight()
        {
            return iconHeight + spacing;
        }

        private int getPageSize()
        {
            // A band half an icon high at the bottom is kept for the arrows: height 600,
            // paddingTop 40, iconHeight 80 and spacing 20 give (600 - 40 - 40) / 100 = 5 rows.
            final int rows = (board.getHeight() - paddingTop - iconHeight / 2) / getRowHeight();
            return Math.max(1, rows) * columns;
        }

        private void add(ButtonLayer.IconButton sprite)
        {
            if (drawList != null) drawList.add(sprite);
            // Put first, so page sprites, added after the board, are hit-tested before it.
            if (touchList != null) touchList.add(0, sprite);
        }

        private boolean isMarked(int index)
        {
            final IntList marks = grid.selection;
            if (marks == null) return false;
            for (int i = 0; i < marks.size(); i++)
            {
                if (marks.get(i) == index) return true;
            }
            return false;
        }

        private void showPage(int number)
        {
            ButtonLayer.IconButton item;
            // Releasing each item also takes it out of the board's children and both lists.
            while ((item = pageItems.get(0)) != null)
            {
                pageItems.remove(item);
                item.release();
            }
            final int size = getPageSize();
            final int count = getCount();
            // Clamped to the last page: 16 entries at 15 a page allow pages 0 and 1; with no
            // entries, (0 - 1) / size truncates to 0.
            page = Math.max(0, Math.min(number, (count - 1) / size));
            // Width 600, paddingLeft 30 and 3 columns give columns 190 wide.
            final int columnWidth = (board.getWidth() - paddingLeft) / columns;
            for (int slot = 0; slot < size && page * size + slot < count; slot++)
            {
                final int index = page * size + slot;
                if (iconIds != null) item = new ButtonLayer.IconButton(iconIds[index], iconWidth, iconHeight);
                else item = new ButtonLayer.IconButton(icons[index], iconWidth, iconHeight);
                // addChild anchors the item at the board's top-left, so setPosition below is
                // board-relative; it does not add the item to any list.
                board.addChild(item);
                item.setPosition(paddingLeft + (slot % columns) * columnWidth, paddingTop + (slot / columns) * getRowHeight());
                item.setStyle(3, isMarked(index) ? Color.YELLOW : Color.WHITE);
                if (typeface != null) item.setTypeface(typeface);
                item.label = titles != null ? titles.get(index) : null;
                // Called after the label and the position are set, since it places the text from
                // both.
                item.placeLabelRight();
                // Icons share one listener, which receives the tapped icon in slot 0.
                item.setTouchListener(touchListener);
                addToPage(item);
            }
            if (page > 0) addArrow(leftArrowRes, paddingLeft, page - 1);
            // The right arrow's own width is iconWidth / 2, so it ends paddingLeft short of the
            // board's right edge.
            if ((page + 1) * size < count) addArrow(rightArrowRes, board.getWidth() - paddingLeft - iconWidth / 2, page + 1);
        }

        private void addArrow(int drawableRes, int x, final int target)
        {
            final ButtonLayer.IconButton arrow = new ButtonLayer.IconButton(drawableRes, iconWidth / 2, iconHeight / 2);
            board.addChild(arrow);
            // Sits in the bottom band that getPageSize leaves free.
            arrow.setPosition(x, board.getHeight() - iconHeight / 2);
            arrow.setTouchListener(new TouchListener()
            {
                @Override
                public void onTouchEvent(ArgList<Object> e)
                {
                    showPage(target);
                }
            });
            addToPage(arrow);
        }

        private void addToPage(ButtonLayer.IconButton sprite)
        {
            // pageItems tracks what showPage must release when the page changes.
            pageItems.add(sprite);
            add(sprite);
        }
    }

    // Declared by TtsSettingsView (colorMarker), never used
    public static class Marker
    {
    }
}
