package f4;

import android.content.Context;
import android.os.Build;

/** Stand-in for the video player library's utilities. */
public final class z0_2 {

    /** A user agent made from the app name and the Android release. */
    public static String o0(Context context, String appName) {
        return appName + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }
}
