package z;

import android.app.Notification;

/** Stand-in for AndroidX notification compat's builder accessor. */
public interface h_2 {

    /** The platform builder. */
    Notification.Builder a();
}
