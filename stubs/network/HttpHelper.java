// Stand-in for the sign-in SDK's HTTP helper: a plain GET whose body is handed back to a Handler.
package network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpHelper {

    private static final String TAG = "HttpHelper";
    private static final int TIMEOUT_MILLIS = 15000;

    private HttpHelper() {
    }

    /**
     * GETs url on a background thread. On a 2xx answer, sends handler a message with the given
     * what and the body under "result" in its data; on any failure, only logs.
     * The body is decoded as ISO-8859-1, one char per byte, so callers can re-decode
     * text fields from their bytes (WXEntryActivity does so for the nickname).
     */
    public static void request(final Handler handler, final String url, final int what) {
        new Thread(() -> {
            try {
                String body = get(url);
                Message msg = handler.obtainMessage(what);
                Bundle data = new Bundle();
                data.putString("result", body);
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "GET failed: " + url, e);
            }
        }, "HttpHelper").start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
            }
        } finally {
            connection.disconnect();
        }
    }
}
