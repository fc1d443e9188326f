package android.support.v4.media.session;

import android.media.session.MediaSession;

/** Stand-in for the support library's media session; only its token is used. */
public class MediaSessionCompat {

    /** Wraps a platform session token. */
    public static final class Token {
        private final MediaSession.Token token;

        public Token(MediaSession.Token token) {
            this.token = token;
        }

        /** The platform token. */
        public Object o() {
            return token;
        }
    }
}
