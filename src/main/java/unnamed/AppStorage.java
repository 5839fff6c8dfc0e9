/*
 * Resolves and creates the app's storage directories: a per-install folder on external storage
 * whose name is chosen once and kept in the default shared preferences, subfolders under it, a
 * per-package cache tree, and a size-bounded fallback cache under the internal files directory.
 * getStorageFolderName supplies the folder name that createStorageDirs builds the tree from.
 * getExternalDataDir and getExternalSubdir rebuild the whole tree whenever their own subfolder is
 * missing. getCacheDirectory uses external storage when PushHelper reports the card mounted, and
 * otherwise trims and reuses internal storage.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Holds only static members, so all lasting state lives in the filesystem and in shared
 * preferences.
 */
public final class AppStorage {

    /**
     * Wrapped in separators on both sides so getCacheDirectory can append it straight to
     * getFilesDir() and then append a directory name.
     */
    public static final String rootPath = File.separator + decode("") + File.separator;
    /**
     * Index 0 and 2 name subfolders of the storage folder, 1 prefixes the external parent folder,
     * 4 is the preference key for the chosen folder, and 6 is the file-name pattern used by
     * clearTempFiles.
     */
    private static final String[] pathParts = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Undoes the XOR mask on the stored strings
    private static String decode(String s) {
        // Each character is XORed with a mask picked by its position modulo 5, so positions 0, 5,
        // 10 share one mask and positions 1, 6, 11 another; since XOR is its own inverse, the same
        // loop both applies and removes the mask.
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 77;
                    break;
                case 1:
                    mask = 87;
                    break;
                case 2:
                    mask = 99;
                    break;
                case 3:
                    mask = 20;
                    break;
                default:
                    mask = 119;
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * The suffix is appended without a separator, so the caller supplies any leading separator.
     * mkdir creates only the last level, and the path is returned whether or not creation
     * succeeded.
     */
    public static String createFilesDir(Context context, String s) {
        final String path = context.getFilesDir() + s;
        final File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        return path + "";
    }

    /**
     * Null or empty input gives an empty string; otherwise exactly one trailing separator is
     * ensured, e.g. "/sdcard" becomes "/sdcard/" while "/sdcard/" is returned unchanged.
     */
    private static String appendSeparator(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        if (!s.endsWith(File.separator)) {
            return s + File.separator;
        }
        return s;
    }


    /**
     * Creates four directories under external storage: the storage folder, its pathParts[0] and
     * pathParts[2] subfolders, and a subfolder named after the package. mkdirs also creates
     * missing parents and existing directories are skipped, so repeated calls are harmless. When
     * the card is not mounted it only logs and returns.
     */
    public static void createStorageDirs(Context context) {

        if (!PushHelper.isSdCardMounted()) {
            Logger.error();
            return;
        }
        // Resolved first because every path below starts with it; on the first call this also
        // chooses and stores the name.
        final String folder = getStorageFolderName(context);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + folder;

        File file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        path = Environment.getExternalStorageDirectory().getAbsolutePath() + folder + pathParts[0];
        file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        path = Environment.getExternalStorageDirectory().getAbsolutePath() + folder + pathParts[2];
        file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        path = Environment.getExternalStorageDirectory().getAbsolutePath() + folder + File.separator + context.getPackageName();
        file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }

    }

    /**
     * Deletes depth-first and returns only whether the top-level delete succeeded; failures on
     * nested entries are not reported. A missing file, or any exception (which is logged), yields
     * false.
     */
    private static boolean deleteRecursively(File file) {
        boolean delete = false;

        try {
            if (file.exists())
            {
                if (file.isFile()) {
                    delete = file.delete();
                } else {
                    final String[] files = file.list();
                    for (String temp : files) {
                        File fileDelete = new File(file, temp);

                        if (fileDelete.isDirectory()) {
                            deleteRecursively(fileDelete);
                        } else {
                            fileDelete.delete();
                        }
                    }
                    // The directory is deleted last because File.delete fails on a directory that
                    // still has entries.
                    delete = file.delete();
                }
            }
        } catch (Exception e) {
            Logger.error();
        }

        return delete;
    }

    /**
     * Returns an empty string when no card is mounted; otherwise returns the pathParts[0]
     * subfolder with a trailing separator, rebuilding the directory tree first if that subfolder
     * is missing.
     */
    public static String getExternalDataDir(Context context) {
        String path = "";

        if (PushHelper.isSdCardMounted()) {
            path = appendSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) + getStorageFolderName(context) + pathParts[0];
            if (!new File(path).isDirectory()) {
                createStorageDirs(context);
            }
            path += File.separator;
        }

        return path;
    }

    /**
     * With a card mounted the result is external storage + pathParts[1] + package + "/" + dirName
     * + "/". Otherwise it is filesDir + rootPath + dirName + "/", and before that directory is
     * created the root is trimmed. With 11 entries the list is sorted newest first and index 10,
     * the oldest, is deleted, leaving 10. Only one entry goes per call, so 13 entries drop to 12.
     */
    public static String getCacheDirectory(Context context, String dirName) {
        String directory;

        if (PushHelper.isSdCardMounted()) {
            directory = Environment.getExternalStorageDirectory().getAbsolutePath() + pathParts[1] + context.getPackageName() + File.separator + dirName + File.separator;
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else {

            String path = context.getFilesDir() + rootPath;

            File root = new File(path);
            if (root.exists() && root.isDirectory()) {

                // keep at most ten entries: drop the oldest one
                final File[] files = root.listFiles();
                if (files.length > 10) {
                    // FileRecencyComparator puts newer files first, so the last element is the
                    // least recently modified.
                    Arrays.sort(files, new FileRecencyComparator());
                    deleteRecursively(files[files.length - 1]);
                }
            }

            directory = context.getFilesDir() + rootPath + dirName;
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            directory += File.separator;
        }

        return directory;
    }

    /**
     * Returns the name stored under preference key pathParts[4]. When none is stored it picks one.
     * If the parent folder holds subdirectories it reuses the middle one at index size/2 (5
     * entries give index 2, 4 entries give index 2). If there are none it uses the first five
     * characters of a random UUID. listFiles gives no ordering guarantee, so which directory is
     * the middle one depends on the filesystem. commit() writes synchronously, so later calls
     * return the same name.
     */
    private static String getStorageFolderName(Context context) {

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String folder = preferences.getString(pathParts[4], "");

        if (TextUtils.isEmpty(folder)) {

            final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + pathParts[1];
            final File file = new File(path);

            if (file.exists()) {

                final List<String> existFolders = new ArrayList<>();
                final File[] files = file.listFiles();
                if (files != null) {
                    for (File temp : files) {
                        if (temp.isDirectory()) {
                            existFolders.add(temp.getName());
                            new StringBuilder(pathParts[3]).append(temp.getName());
                            Logger.debug();
                        }
                    }
                }
                int indexFolder = existFolders.size();
                if (indexFolder > 0) {
                    folder = pathParts[1] + existFolders.get(indexFolder / 2);
                } else {
                    folder = pathParts[1] + UUID.randomUUID().toString().substring(0, 5);
                }
            } else {
                // The parent is created here so createStorageDirs can later build the chosen
                // folder under it.
                file.mkdirs();
                folder = pathParts[1] + UUID.randomUUID().toString().substring(0, 5);
            }
            new StringBuilder(pathParts[5]).append(folder);
            Logger.info();
            preferences.edit().putString(pathParts[4], folder).commit();
        }

        return folder;
    }

    /**
     * Like getExternalDataDir but for the pathParts[2] subfolder, and the returned path has no
     * trailing separator.
     */
    public static String getExternalSubdir(Context context) {
        String path = "";

        if (PushHelper.isSdCardMounted()) {
            path = appendSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) + getStorageFolderName(context) + pathParts[2];
            if (!new File(path).isDirectory()) {
                createStorageDirs(context);
            }
            path += "";
        }

        return path;
    }

    /**
     * Scans only the top level of the internal files directory and removes, with all contents,
     * each entry whose name fully matches the pattern in pathParts[6]; the pattern is recompiled
     * for each entry.
     */
    public static void clearTempFiles(Context context) {
        final File filesDir = context.getFilesDir();
        final File[] listFiles = filesDir.listFiles();
        for (final File f : listFiles) {
            final String name = f.getName();
            boolean matches = !TextUtils.isEmpty(name) && Pattern.compile(pathParts[6]).matcher(name).matches();

            if (matches) {
                FileUtils.deleteRecursively(f.getAbsolutePath());
            }
        }
    }

}
