/*
 * Downloads one URL with a fresh Apache HttpClient into destDir, naming the file after the URL's
 * last path segment, and reports the result through DownloadCallback2. An existing file whose size
 * equals the reported content length is reported as done without downloading again; otherwise it
 * is replaced. Every stream is closed and the client's connection manager is shut down in finally,
 * whatever the outcome.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DownloadTask implements Runnable {
    final String url;
    final String destDir;
    final DownloadCallback2 listener;

    DownloadTask(String url, String destDir, DownloadCallback2 listener) {
        this.url = url;
        this.destDir = destDir;
        this.listener = listener;
    }

    @Override
    public final void run() {

        DefaultHttpClient httpClient = HttpClientFactory.createClient();
        HttpGet httpGet = new HttpGet(url);

        HttpResponse response;

        InputStream input = null;
        BufferedInputStream bufferedInput = null;
        FileOutputStream output = null;
        File file = null;

        try {
            response = httpClient.execute(httpGet);
            // Any status other than 200, including other 2xx codes, is reported as a failure.
            if (response.getStatusLine().getStatusCode() != 200) {
                
                listener.onComplete(false,"");
                return;
            }

            // might be -1: server did not report the length
            long fileLength = response.getEntity().getContentLength();

            // the file is named after the last segment of the URL
            int index = url.lastIndexOf("/");
            // For a URL ending in "a/b/c.zip" the name is "c.zip"; any query string stays part of
            // the name.
            String fileName = url.substring(index + 1);
            file = new File(destDir, fileName);

            if (file.exists()) {
                // check length
                if (file.length() == fileLength && fileLength != 0) {
                    
                    listener.onComplete(true, file.getAbsolutePath());

                    return;
                }

                // otherwise delete and recreate it
                file.delete();
                // Deleting and recreating discards a stale or partial copy before the new download
                // is written.
                file.createNewFile();
            } else {
                // create necessary folders and the file itself
                File folders = new File(destDir);
                if (!folders.exists()) {
                    folders.mkdirs();
                }
                file.createNewFile();

            }

            // download the file
            input = response.getEntity().getContent();
            bufferedInput = new BufferedInputStream(input);

            output = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte data[] = new byte[1024];
            int count;




            while ((count = bufferedInput.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();

            // Reported after flush; the streams are closed afterwards in finally.
            listener.onComplete(true,file.getAbsolutePath());

        } catch (Exception e) {

            Logger.warning();
            
            listener.onComplete(false,"");

        } finally {
            // Each close has its own try so one failure does not skip the others; output is closed
            // first and the connection manager is shut down last.
            try {
                if (output != null) output.close();
            } catch (IOException ignored) {
            }

            try {
                if (bufferedInput != null) bufferedInput.close();
            } catch (IOException ignored) {
            }

            try {
                if (input != null) input.close();
            } catch (IOException ignored) {
            }

            httpClient.getConnectionManager().shutdown();
        }
    }
}
