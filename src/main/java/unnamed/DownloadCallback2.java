/*
 * Receives a download's outcome: a success flag and the saved file path, or an empty path on
 * failure.
 */
package unnamed;

public interface DownloadCallback2 {
    void onComplete(boolean success, String filePath);
}
