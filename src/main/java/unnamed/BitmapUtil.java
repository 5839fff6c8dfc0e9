/*
 * Two static helpers: one encodes a bitmap to PNG bytes, the other sends a text body by HTTP POST
 * and returns whatever body comes back. Neither helper throws: network errors are logged, and the
 * caller gets the bytes read so far.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
    private static final String TAG = LogUtil.tagFor(BitmapUtil.class);

    /** 图片转 PNG 字节（如分享缩略图），needRecycle 时回收原图 */
    public static byte[] toByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            // Recycling happens only after compress has written every byte, so the result is
            // unaffected.
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** POST 请求体（每个字符一个字节），返回应答内容；出错时返回空数组 */
    public static byte[] post(String url, String body) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("ISO-8859-1"));
            out.close();
            // For status 400 and above, the error stream is read instead, so an error response
            // body is still returned; if it is null, the result stays empty.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                // Copies in 4 KB chunks until read returns end of stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    content.write(buf, 0, n);
                }
                in.close();
            }
        } catch (IOException e) {
            // Bytes already copied before a failure are still returned.
            Log.e(TAG, "post " + url + " fail: " + e);
        } finally {
            if (conn != null) {
                // The connection is released whether or not the request succeeded.
                conn.disconnect();
            }
        }
        return content.toByteArray();
    }
}
