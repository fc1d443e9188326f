/*
 * Builds notifications through NotificationCompat.Builder with a MediaSessionStyle and reads the
 * extras that building writes. One test checks that a set session token and action indices reach
 * the platform's media-session and compact-action keys, and the other checks that a style left
 * unset writes neither.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import app.media.MediaSessionStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The style applied by notification compat's builder. */
@RunWith(RobolectricTestRunner.class)
public class MediaSessionStyleTest {

    /**
     * The style is applied during build(), so every assertion reads the extras of the finished
     * Notification rather than the builder.
     */
    private static Notification build(MediaSessionStyle style) {
        return new NotificationCompat.Builder(RuntimeEnvironment.getApplication(), "media").setStyle(style).build();
    }

    @Test
    public void notificationCarriesTokenAndCompactActions() {
        MediaSession session = new MediaSession(RuntimeEnvironment.getApplication(), "player");
        // The compat token wraps the platform session's token, so the extra is expected to equal
        // the platform token itself; setActionIndices returns the style, which lets the calls
        // chain.
        Notification notification = build(new MediaSessionStyle()
                .setToken(MediaSessionCompat.Token.fromToken(session.getSessionToken()))
                .setActionIndices(0, 2));
        assertEquals(session.getSessionToken(),
                notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertArrayEquals(new int[] {0, 2}, notification.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));
    }

    @Test
    public void unsetPartsStayUnset() {
        MediaSessionStyle style = new MediaSessionStyle();
        Notification notification = build(style);
        assertNull(notification.extras.get(Notification.EXTRA_MEDIA_SESSION));
        assertNull(notification.extras.get(Notification.EXTRA_COMPACT_ACTIONS));
        // Calling setActionIndices with no arguments stores an empty array, which is written as an
        // empty array, whereas never calling it leaves the key null; the same style object is
        // reused here.
        assertArrayEquals(new int[0], build(style.setActionIndices()).extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));
        // Both content-view hooks return null even when handed a null builder, and neither throws.
        assertNull(style.makeContentView(null));
        assertNull(style.makeBigContentView(null));
    }
}
