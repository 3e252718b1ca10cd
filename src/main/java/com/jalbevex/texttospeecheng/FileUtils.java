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
        return c < 0 ? '<' : (c > 0 ? '>' : '=');
    }

    public static boolean contains(String s, String part)
    {
        return s != null && part != null && s.contains(part);
    }

    // s holds part at index at
    public static boolean regionMatches(String s, int at, String part)
    {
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
            if (isDigit(c) || c == '.' || c == '-' || c == '+' || c == 'e' || c == 'E') sb.append(c);
        }
        return sb.toString();
    }

    // -1 when the text is no number
    public static int parseInt(String s)
    {
        try
        {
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
        final int end = s.indexOf(close, start + open.length());
        if (end < 0) return null;
        return s.substring(start + open.length(), end);
    }

    // Value of attr in a tag such as <delay time=3seconds> or <delay time="3seconds">
    public static String getAttributeValue(String tag, String attr)
    {
        if (tag == null || attr == null) return null;
        int i = tag.indexOf(attr + "=");
        if (i < 0) return null;
        i += attr.length() + 1;
        if (i < tag.length() && (tag.charAt(i) == '"' || tag.charAt(i) == '\''))
        {
            final int end = tag.indexOf(tag.charAt(i), i + 1);
            return end < 0 ? tag.substring(i + 1) : tag.substring(i + 1, end);
        }
        int end = i;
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
        return text.replace(from, to == null ? "" : to);
    }

    // "1920x1080" gives {"1920", "1080"}
    public static String[] splitByX(String s)
    {
        if (s == null) return null;
        return s.trim().split("\\s*[xX]\\s*");
    }

    // Line breaks become spaces
    public static String decodeText(String text)
    {
        if (text == null) return null;
        return text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
    }

    // Digits grouped by three, e.g. "1234567" gives "1,234,567"
    public static String formatNumber(String digits)
    {
        if (digits == null) return null;
        final StringBuilder sb = new StringBuilder(digits);
        for (int i = sb.length() - 3; i > 0; i -= 3)
        {
            if (isDigit(sb.charAt(i - 1))) sb.insert(i, ',');
        }
        return sb.toString();
    }

    public static boolean matchesLanguage(String a, String b)
    {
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
                if (x == null || y == null) return x == null ? (y == null ? 0 : 1) : -1;
                final int c = ignoreCase ? x.compareToIgnoreCase(y) : x.compareTo(y);
                return descending ? -c : c;
            }
        });
    }

    public static void sortPaths(String[] paths)
    {
        sortStrings(paths, false, true);
    }

    public static String currentTimeName()
    {
        return new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US).format(new java.util.Date());
    }

    public static String randomSuffix()
    {
        return String.valueOf(1000 + new java.util.Random().nextInt(9000));
    }

    public static String textOf(TextView view)
    {
        if (view == null || view.getText() == null) return null;
        return view.getText().toString();
    }

    public static float percentOf(float base, float percent)
    {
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
        final char[] chars = new char[data.length / 2];
        for (int i = 0; i < chars.length; i++)
        {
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
            data[2 * i] = (byte) s.charAt(i);
            data[2 * i + 1] = (byte) (s.charAt(i) >> 8);
        }
        return data;
    }

    // One byte a character (ASCII / UTF-8)
    public static String bytesToString(byte[] data)
    {
        if (data == null) return null;
        return new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }

    // Null when the charset is unknown
    public static String decodeString(byte[] data, String charsetName)
    {
        if (data == null) return null;
        try
        {
            return new String(data, java.nio.charset.Charset.forName(charsetName));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static StringList createCharsetList()
    {
        return new StringList(java.nio.charset.Charset.availableCharsets().keySet().toArray(new String[0]));
    }

    // count bytes from offset, fewer when data is shorter
    public static byte[] copyRange(byte[] data, int offset, int count)
    {
        if (data == null || offset < 0 || count < 0 || offset > data.length) return null;
        return java.util.Arrays.copyOfRange(data, offset, offset + Math.min(count, data.length - offset));
    }

    // A 4-byte int, low byte first; 0 past the end
    public static int readInt(byte[] data, int offset)
    {
        int value = 0;
        for (int i = 0; i < 4 && data != null && offset + i < data.length; i++)
        {
            if (offset + i >= 0) value |= (data[offset + i] & 0xff) << (8 * i);
        }
        return value;
    }

    // ---- Paths ----

    public static String getExtension(String name)
    {
        if (name == null) return null;
        final int dot = name.lastIndexOf('.');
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
        return ext == null ? name : name.substring(0, name.length() - ext.length() - 1);
    }

    public static String fileNameOf(String path)
    {
        if (path == null) return null;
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
        return path != null && root != null && path.startsWith(root);
    }

    public static String getMimeType(String path)
    {
        final String ext = getExtension(path);
        if (ext == null) return null;
        return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
    }

    private static String pathOf(String dir, String name)
    {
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
            if (available < 0) return null;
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
            if (parent != null && !parent.exists()) parent.mkdirs();
            file = new RandomAccessFile(target, "rw");
            if (replace) file.setLength(0);
            file.seek(offset);
            file.write(data);
            return null;
        }
        catch (Exception e)
        {
            return getExceptionTraceString(e);
        }
        finally
        {
            close(file);
        }
    }

    // A 4-byte int, low byte first (read back by readInt)
    public static String formatRecord(int value, String dir, String name, long offset)
    {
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
        if (offset < 0 || length < 0 || offset + length > data.length) return "fail: out of range";
        final byte[] rest = new byte[data.length - length];
        System.arraycopy(data, 0, rest, 0, offset);
        System.arraycopy(data, offset + length, rest, offset, data.length - offset - length);
        return writeBytes(true, rest, null, path, 0);
    }

    // A result string: null is success
    public static boolean isSuccess(String result)
    {
        return result == null;
    }

    // True when the result carries an error
    public static boolean isResultOk(String result)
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
        long pos = 4;
        for (int i = 0; i < count; i++)
        {
            if (pos + 4 > data.length) return false;
            final int length = readInt(data, (int) pos);
            if (length < 0 || pos + 4 + length > data.length) return false;
            pos += 4 + length;
        }
        return true;
    }

    // No usable list file, or one without records
    public static boolean isEmptyData(String path)
    {
        return !isValid(path) || readInt(path, 0) < 1;
    }

    public static String copyFile(String srcPath, String dstDir, String dstName)
    {
        return copyFileTo(srcPath, pathOf(dstDir, dstName), false);
    }

    // keepExisting refuses a target that exists
    public static String copyFileTo(String srcPath, String dstPath, boolean keepExisting)
    {
        if (keepExisting && fileExists(dstPath)) return "ALREADY EXIST";
        InputStream in = null;
        FileOutputStream out = null;
        try
        {
            final File target = new File(dstPath);
            final File parent = target.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(target);
            final byte[] buffer = new byte[8192];
            int n;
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
        if (new File(from).renameTo(new File(to))) return null;
        final String result = copyFileTo(from, to, false);
        if (result == null) deleteFile(from);
        return result;
    }

    private static void close(Closeable c)
    {
        try
        {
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
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // The permissions not yet granted
    public static String[] filterPermissions(String[] permissions)
    {
        if (permissions == null) return null;
        final ArrayList<String> list = new ArrayList<String>();
        for (String p : permissions)
        {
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
        return Character.toUpperCase(maker.charAt(0)) + maker.substring(1) + " " + model;
    }

    // Downloaded bytes are kept as they are
    public static void markBytesPersistent(byte[] data)
    {
    }

    public static void validateBytes(byte[] data)
    {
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
        final Bitmap output = base.copy(Bitmap.Config.ARGB_8888, true);
        if (top != null)
        {
            new Canvas(output).drawBitmap(top, x, y, null);
        }
        return output;
    }

    // The lines from x, y down, in the style's colour
    public static void drawText(Bitmap bitmap, StringList lines, int x, int y, TextStyle style)
    {
        if (bitmap == null || lines == null || !bitmap.isMutable()) return;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(style == null ? Color.WHITE : style.color);
        paint.setTextSize(Math.max(12f, bitmap.getHeight() / 25f));
        final Canvas canvas = new Canvas(bitmap);
        float lineY = y;
        for (String line : lines.toArray())
        {
            if (line != null) canvas.drawText(line, x, lineY, paint);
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
            while (items.size() <= index)
            {
                items.add(null);
            }
            items.set(index, value);
        }

        // Callers that fill slots 1..n leave slot 0 for the producer: add fills it while it is free.
        public synchronized void add(T value)
        {
            if (!items.isEmpty() && items.get(0) == null) items.set(0, value);
            else items.add(value);
        }

        public synchronized void add(int index, T value)
        {
            while (items.size() < index)
            {
                items.add(null);
            }
            items.add(index, value);
        }

        public synchronized T get(int index)
        {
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
            return items.get(cursor.index++);
        }

        public synchronized void remove(T value)
        {
            items.remove(value);
        }

        public synchronized void clear()
        {
            items.clear();
        }

        public synchronized ArgList<T> copy()
        {
            final ArgList<T> list = new ArgList<T>(items.size());
            list.items.addAll(items);
            return list;
        }

        public synchronized void addAll(ArgList<T> other)
        {
            if (other == null) return;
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
            return entries.clone();
        }

        // The items joined one a line
        public synchronized String toText()
        {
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
            values = new int[Math.max(1, capacity)];
        }

        public void add(int value)
        {
            if (count == values.length)
            {
                final int[] list = new int[count * 2];
                System.arraycopy(values, 0, list, 0, count);
                values = list;
            }
            values[count++] = value;
        }

        public int get(int index)
        {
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
            final TouchListener l = listener;
            if (l != null)
            {
                l.onTouchEvent(args);
            }
        }

        public void release()
        {
            args = null;
            listener = null;
        }
    }

    // A picked file (TextStore.getSelectedFiles)
    public static class AudioItem
    {
        public InputStream stream;
        public String name;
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
            final String s = text.replace(" ", "").replace("\"", "").toLowerCase();
            int i = 0;
            while (i < s.length() && (isDigit(s.charAt(i)) || s.charAt(i) == '.'))
            {
                i++;
            }
            final float number = parseFloat(s.substring(0, i));
            if (Float.isNaN(number) || number < 0) return false;
            final String unit = s.substring(i);
            long scale;
            if (unit.startsWith("ms") || unit.startsWith("milli")) scale = 1L;
            else if (unit.length() == 0 || unit.startsWith("s")) scale = 1000L;
            else if (unit.startsWith("m")) scale = 60000L;
            else if (unit.startsWith("h")) scale = 3600000L;
            else return false;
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
            if (isBlank(input) || !tag.parse())
            {
                return "Please enter a number followed by a time unit\n(e.g. 3minutes, 10seconds, 500milliseconds)";
            }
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
            cancel();
            if (timerHandler == null || handler == null) return;
            pending = new Runnable()
            {
                @Override
                public void run()
                {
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
            final Request request = handler;
            if (request == null) return;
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
                final Resources res = app.resources != null ? app.resources : app.context.getResources();
                Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
                if (bitmap == null)
                {
                    // Not a bitmap file (e.g. a shape): draw it
                    final Drawable drawable = res.getDrawable(resId, null);
                    final int w = width > 0 ? width : Math.max(1, drawable.getIntrinsicWidth());
                    final int h = height > 0 ? height : Math.max(1, drawable.getIntrinsicHeight());
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    drawable.setBounds(0, 0, w, h);
                    drawable.draw(new Canvas(bitmap));
                    return bitmap;
                }
                if (width > 0 && height > 0)
                {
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
}
