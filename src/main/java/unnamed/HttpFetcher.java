/*
 * Downloads a url into memory with one shared OkHttp client and returns the whole body as bytes.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking GET of a whole file; called off the main thread only.
 */
public class HttpFetcher {
    /**
     * One client is reused for every fetch; the connect, read and write phases each give up after
     * 10 seconds.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Returns the body; any status other than 200 throws.
     */
    public byte[] fetch(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response on every path, including the non-200 throw.
        try (Response response = client.newCall(request).execute()) {
            if (response.code() != 200) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // The entire body is held in memory at once.
            return response.body().bytes();
        }
    }
}
