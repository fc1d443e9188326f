/*
 * Static helpers that build a platform Notification.MediaStyle, set its compact-view action
 * indices and its media session token, and install it on a Notification.Builder. configureStyle
 * skips either setting when its argument is null and returns the same style object it was given,
 * so its result can go straight into applyStyle.
 */
package app.media;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

public class MediaStyleHelper {


    public static Notification.MediaStyle createMediaStyle() {
        return new Notification.MediaStyle();
    }

    public static Notification.MediaStyle configureStyle(Notification.MediaStyle style,
                                                         int[] actionIndices,
                                                         MediaSessionCompat.Token token) {
        // A null array leaves the style's compact-view actions as the new style holds them; no
        // empty array is put in its place.
        if (actionIndices != null) {
            setCompactActions(style, actionIndices);
        }
        if (token != null) {
            // The cast assumes token.getToken() returns a platform MediaSession.Token; any other
            // type throws ClassCastException.
            setSessionToken(style, (MediaSession.Token) token.getToken());
        }
        return style;
    }

    public static void setSessionToken(Notification.MediaStyle style, MediaSession.Token token) {
        style.setMediaSession(token);
    }


    public static void applyStyle(Notification.Builder builder, Notification.MediaStyle style) {
        builder.setStyle(style);
    }


    public static void setCompactActions(Notification.MediaStyle style, int... actionIndices) {

        style.setShowActionsInCompactView(actionIndices);
    }

}
