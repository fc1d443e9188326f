package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.time.Duration;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * What a phone gives the player and Robolectric doesn't: decoders, which here pass the samples
 * through, a surface for the video and time for the player's own threads.
 */
final class Device {

    private Device() {
    }

    /** Adds an H.264 decoder of the main and high profiles up to 1080p and an AAC decoder. */
    static void addDecoders() {
        addDecoder(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080),
                new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible}, (in, out) -> out.put(in),
                avc(CodecProfileLevel.AVCProfileMain), avc(CodecProfileLevel.AVCProfileHigh));
        // An AAC frame holds 1024 samples; the sample's audio is mono, so they take 2048 bytes.
        addDecoder(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2), null,
                (in, out) -> out.put(new byte[2048]));
    }

    private static CodecProfileLevel avc(int profile) {
        CodecProfileLevel profileLevel = new CodecProfileLevel();
        profileLevel.profile = profile;
        profileLevel.level = CodecProfileLevel.AVCLevel42;
        return profileLevel;
    }

    private static void addDecoder(MediaFormat format, int[] colorFormats, ShadowMediaCodec.CodecConfig.Codec codec,
                                   CodecProfileLevel... profileLevels) {
        String name = "decoder." + format.getString(MediaFormat.KEY_MIME);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setColorFormats(colorFormats).setProfileLevels(profileLevels)
                        .build())
                .build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(100_000, 100_000, codec));
    }

    /** The player that the activity's view shows. */
    static ExoPlayer player(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ExoPlayer) ((PlayerView) content.getChildAt(0)).getPlayer();
    }

    /** Gives the player a surface to draw on, as the view's SurfaceView does on a phone. */
    static void giveSurface(Activity activity) {
        player(activity).setVideoSurface(new Surface(new SurfaceTexture(false)));
    }

    /**
     * Runs the clock by millis in steps of 10 ms. At each step the playback thread runs what is
     * due and the loading threads get a moment.
     */
    static void run(Activity activity, long millis) {
        Looper playback = player(activity).getPlaybackLooper();
        for (long step = 0; step <= millis; step += 10) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (playback.getThread().isAlive()) {
                shadowOf(playback).idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step < millis ? 10 : 0));
        }
    }
}
