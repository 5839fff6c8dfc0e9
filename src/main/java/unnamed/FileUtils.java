/*
 * Static file helpers: reading a stream as trimmed, non-empty lines, recursive deletion, writing
 * text or bytes to a path, and splitting a URL into file name and extension. Text is read and
 * written in the charset named by strings[2]. writeBytesFile asks AppStorage to create the storage
 * directories before writing.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class FileUtils {

    /**
     * Index 0 is the message for a missing context, 1 and 3 build debug text, and 2 names the
     * charset.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode("")
    };

    // Undoes the XOR mask on the stored strings
    private static String decode(String s) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 25;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 66;
                    break;
                default:
                    mask = 47;
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
        }
        return new String(chars).intern();
    }

    /**
     * Each line is trimmed and blank lines are dropped. On any error the failure is logged and the
     * lines read so far are returned. Closing the reader through try-with-resources also closes
     * the given stream.
     */
    public static ArrayList<String> readLines(InputStream inputStream) {
        final ArrayList<String> list = new ArrayList<>();

        try (final InputStreamReader inputStreamReader = new InputStreamReader(inputStream, strings[2]);
             final BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 2048)) {
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                final String trim = line.trim();
                if (!"".equals(trim)) {
                    list.add(trim);
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
            Logger.error();
        }

        return list;
    }

    /**
     * Depth-first: children are removed before their directory, because a directory must be empty
     * to delete. A path that does not exist is a no-op, and no result is reported.
     */
    public static void deleteRecursively(String filePath) {
        final File file = new File(filePath);
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File temp : file.listFiles()) {
                    deleteRecursively(temp.getAbsolutePath());
                    temp.delete();
                }
            }
            file.delete();
        }
    }


    /**
     * A null context throws before anything else. An empty path or empty data returns false. If
     * the file cannot be created, for example when its parent directory is missing, it returns
     * false. Existing content is overwritten, and true is returned only after write and close both
     * succeed.
     */
    public static boolean writeTextFile(String filePath, String data, Context context) {

        if (context == null) {
            throw new IllegalArgumentException(strings[0]);
        }

        new StringBuilder(strings[3]).append(filePath).append(strings[1]).append(data);
        Logger.debug();

        boolean writed = false;
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(data)) {
            return false;
        }

        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException ex) {
            Logger.warning();
            return false;
        }

        FileOutputStream fileOutputStream = null;
        try {
            // The inner finally closes the stream even when the write fails; an IOException from
            // close also reaches the outer catch, so the result stays false.
            try {
                fileOutputStream = new FileOutputStream(file);

                final byte[] buffer = data.getBytes(strings[2]);
                fileOutputStream.write(buffer);
                fileOutputStream.flush();
            } finally {
                if (fileOutputStream != null) fileOutputStream.close();
            }

            writed = true;
        } catch (IOException ex) {
            Logger.warning();
        }
        return writed;
    }


    /**
     * Unlike writeTextFile, I/O errors propagate to the caller. The storage directories are
     * created even when the path or byte array is empty and false is returned. Existing content is
     * overwritten.
     */
    public static boolean writeBytesFile(String path, byte[] bytes, Context context)
            throws IOException {

        AppStorage.createStorageDirs(context);

        boolean writed = false;

        if (TextUtils.isEmpty(path) || bytes.length <= 0) {
            return writed;
        }

        File file = new File(path);
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bytes);
            fileOutputStream.flush();

            writed = true;

        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }

        return writed;
    }

    /**
     * Returns the text from the last separator to the end, separator included. It returns "" for
     * an empty URL, when the separator is absent or at index 0, or when it is the final character.
     */
    public static String getFileExtension(String url) {
        String ext = "";
        if (!StringUtils.isEmpty(url)) {

            int separator = url.lastIndexOf("");
            int i = url.length();

            if (separator > 0 && separator + 1 != i) {
                ext = url.substring(separator, url.length());
            }
        }
        return ext;
    }

    /**
     * Returns the text after the last separator; when none is found the index is -1, so the whole
     * string is returned.
     */
    public static String getFileName(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        int separatorIndex = url.lastIndexOf("");
        return url.substring(separatorIndex + 1, url.length());
    }


}
