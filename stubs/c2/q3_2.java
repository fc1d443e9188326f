package c2;

import android.content.Context;
import android.os.SystemClock;

import b4.DefaultTrackSelector;
import b4.v_2;

import g3.b0_2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in for the video player library's player. It decodes and shows nothing: preparing reads
 * the media, hands its tracks to the track selector, and playing runs a clock on SystemClock.
 */
public class q3_2 implements b3_2 {
    private final DefaultTrackSelector trackSelector;
    private final List<d_2> listeners = new ArrayList<>();
    private b0_2 mediaSource;
    private boolean ready;
    private boolean playWhenReady;
    private boolean playing;
    private long duration;
    /** Where the last seek or pause left the position, and when. */
    private long position;
    private long positionTime;

    private q3_2(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    /** Builds a player. */
    public static class a_2 {
        private DefaultTrackSelector trackSelector;

        public a_2(Context context) {
        }

        public a_2 b(DefaultTrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        public q3_2 a() {
            return new q3_2(trackSelector);
        }
    }

    public void S(d_2 listener) {
        listeners.add(listener);
    }

    public void Z(b0_2 mediaSource) {
        this.mediaSource = mediaSource;
    }

    /** Prepares: reads the media, then is ready, or reports the error. */
    public void c() {
        emit(listener -> listener.J(true));
        x2_2 error = null;
        try {
            mediaSource.read();
        } catch (x2_2 e) {
            error = e;
        }
        trackSelector.setTracks(mediaSource.groups);
        duration = mediaSource.durationMs;
        emit(listener -> listener.J(false));
        if (error != null) {
            x2_2 failure = error;
            emit(listener -> listener.R(failure));
            return;
        }
        ready = true;
        emit(d_2::L);
        update();
    }

    public void l(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        update();
    }

    public void d() {
        l(true);
    }

    public void b() {
        l(false);
    }

    public boolean F() {
        return ready && playWhenReady;
    }

    public long j0() {
        long now = playing ? position + SystemClock.uptimeMillis() - positionTime : position;
        return Math.min(now, duration);
    }

    public long getDuration() {
        return duration;
    }

    public void k(long positionMs) {
        position = positionMs;
        positionTime = SystemClock.uptimeMillis();
    }

    public void stop() {
        ready = false;
        update();
    }

    public void release() {
        stop();
        listeners.clear();
    }

    public v_2 v0() {
        return trackSelector.selections();
    }

    /** Tells the listeners when "is playing" changes, and stops or starts the clock. */
    private void update() {
        boolean isPlaying = F();
        if (isPlaying != playing) {
            k(j0());
            playing = isPlaying;
            emit(listener -> listener.p0(isPlaying));
        }
    }

    private void emit(Consumer<d_2> event) {
        for (d_2 listener : new ArrayList<>(listeners)) {
            event.accept(listener);
        }
    }
}
