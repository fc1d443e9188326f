package d4;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/** Stand-in for the video player library's data source factory: reads http(s) and file: URLs. */
public class v_2 {
    private final String userAgent;

    public v_2(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    /** Reads all of url as text, sending the user agent over http. */
    public String read(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
