package app.media;

import android.app.PendingIntent;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;

/**
 * Notification style that attaches a media session token and compact view actions.
 */
public class MediaSessionStyle extends NotificationCompat.Style {

    /**
     * Stays null until setActionIndices is called, and configureStyle then skips the compact-view
     * setup.
     */
    private int[] actionIndices = null;
    private PendingIntent pendingIntent;
    protected MediaSessionCompat.Token token;

    /**
     * Builds a fresh platform media style on each call and installs it on builder.getBuilder().
     */
    @Override
    public void apply(NotificationBuilderWithBuilderAccessor builder) {
        MediaStyleHelper.applyStyle(builder.getBuilder(), MediaStyleHelper.configureStyle(
                MediaStyleHelper.createMediaStyle(), actionIndices, token
        ));
    }

    @Override
    public RemoteViews makeContentView(NotificationBuilderWithBuilderAccessor builder) {
        return null;
    }

    @Override
    public RemoteViews makeBigContentView(NotificationBuilderWithBuilderAccessor builder) {
        return null;
    }

    public MediaSessionStyle setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
        return this;
    }

    /**
     * Sets the media session token passed on to the native media style.
     */
    public MediaSessionStyle setToken(MediaSessionCompat.Token token) {
        this.token = token;
        return this;
    }

    /**
     * Sets the indices of the actions that should be shown in compact mode.
     */
    public MediaSessionStyle setActionIndices(int... actionIndices) {
        // The array is stored as given. Calling with no arguments stores an empty array, not null,
        // so compact setup still runs.
        this.actionIndices = actionIndices;
        return this;
    }


    /**
     * Has no effect.
     */
    public MediaSessionStyle setShowCancelButton(boolean showCancelButton) {
        return this;
    }
}
