/*
 * Blocking helper that reads the whole body of a GET into a string, releasing the stream and the
 * connection in finally blocks even when reading throws.
 */
package net.quanotec.app.yodoosaas.api;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a text from a URL on the calling thread (never the main thread).
 */
final class ContentDownloader {

    /**
     * Used for both the connect and the read timeout, 30 seconds each.
     */
    private static final int TIMEOUT = 30 * 1000;

    private ContentDownloader() {
    }

    /**
     * The body of a GET on url, read as UTF-8; null when the server answers with an error.
     *
     * @param context the caller's context (not needed for the download itself)
     */
    static String download(Context context, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status outside 200–299 gives null, not an exception: for 404, 404 / 100 is 4, so
            // null is returned.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // Decoded as UTF-8 whatever charset the server declares.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Done in finally, so the connection is released on a null return and on IOException
            // too.
            connection.disconnect();
        }
    }
}
