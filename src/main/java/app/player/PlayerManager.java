/*
 * Drives one shared ExoPlayer inside a PlayerView and answers commands that attachChannel wires to
 * onMethodCall. attachActivity must run before initPlayer or setupDataSource, since both read
 * context and playerView. attachChannel must run before playback, since the listener and
 * reportProgress pass loading, playing, progress and error events to channel.c. onMethodCall
 * switches on call.a: setupDataSource rebuilds the player and loads a URL, while other commands
 * pause, seek, pick tracks or scale the view. playerType, resumePosition and isExpanded carry
 * state between commands, and every track pick goes through the shared trackSelector's parameters.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import k6.j_2;
import k6.k_2;

public class PlayerManager {
    /**
     * Created on the first getInstance call; every caller then shares its player and fields.
     */
    private static PlayerManager instance;
    /**
     * Null until initPlayer first runs; each initPlayer call replaces it with a newly built
     * player.
     */
    private SimpleExoPlayer player;
    private Context context;
    private Activity activity;
    /**
     * Created by the first initPlayer and reused by later players, so parameters set by
     * setVideoTrack and the override methods persist across setupDataSource calls.
     */
    private DefaultTrackSelector trackSelector;
    private PlayerView playerView;
    /**
     * Assigned by attachChannel; the listener and reportProgress read it.
     */
    private k_2 channel;
    /**
     * Start position in milliseconds from setupDataSource; onRenderedFirstFrame seeks to it once
     * and resets it to 0, so a start of 0 means no seek.
     */
    private long resumePosition = 0;
    private int resolutionIndex;
    private int subtitleIndex;
    private String defaultUrl = "https://bitmovin-a.akamaihd.net/content/sintel/hls/playlist.m3u8";
    private boolean autoPlay = true;
    /**
     * Whether the view is at full scale; big and small check it so the animation only runs on a
     * real change of size.
     */
    private boolean isExpanded = true;
    /**
     * Starts as Exo; setPlayerType returns early when asked for the type already held.
     */
    private static PlayerType playerType = PlayerType.Exo;


    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /**
     * Builds one map per format across every renderer's track groups. A first pass over the
     * current selections records the selected audio and text format ids and the selected video
     * bitrate; the second pass marks a format "default" when its id matches the audio or text id,
     * or its bitrate matches the video one. Both "index" and "id" hold the group's position within
     * its renderer, not the format's, so formats in one group share them, and "id" is put as an
     * Integer while the other values are strings or null. Under Vlc the list is empty.
     */
    private ArrayList<HashMap<String, String>> getTrackList() {
        if (playerType == PlayerType.Exo) {
            ArrayList<HashMap<String, String>> list = new ArrayList<>(50);
            TrackSelectionArray tracks = player.getCurrentTrackSelections();
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            String audioId = null;
            String subId = null;
            String videoBr = null;
            for (int i = 0; i < tracks.length; i++) {
                // Each selection's first format stands for it; a null selection or a null MIME
                // type is skipped. The checks are substring tests, so "audio/mp4a-latm" counts as
                // audio.
                if (tracks.get(i) != null && tracks.get(i).getFormat(0).sampleMimeType != null) {
                    if (tracks.get(i).getFormat(0).sampleMimeType.contains("audio")) {
                        audioId = tracks.get(i).getFormat(0).id;
                    }

                    if (tracks.get(i).getFormat(0).sampleMimeType.contains("text")) {
                        subId = tracks.get(i).getFormat(0).id;
                    }

                    if (tracks.get(i).getFormat(0).sampleMimeType.contains("video")) {
                        // The bitrate is kept as text for the later string comparison; an unknown
                        // bitrate in Format is -1, which gives "-1".
                        videoBr = String.valueOf(tracks.get(i).getFormat(0).bitrate);
                    }
                }
            }

            // mappedTrackInfo is null before the selector has mapped any tracks, and then no map
            // is added.
            for (int j = 0; mappedTrackInfo != null && j < mappedTrackInfo.getRendererCount(); j++) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(j);
                for (int i = 0; i < trackGroups.length; i++) {
                    Log.d("TRACKS", String.valueOf(trackGroups.get(i).id));
                    for (int k = 0; k < trackGroups.get(i).length; k++) {
                        Log.d("VIDEOTRACKS", String.valueOf(trackGroups.get(i).getFormat(k)));
                        String mimType = Objects.toString(trackGroups.get(i).getFormat(k).sampleMimeType, "");
                        String lang = trackGroups.get(i).getFormat(k).language;
                        String id = trackGroups.get(i).getFormat(k).id;
                        String label = trackGroups.get(i).getFormat(k).label;
                        String codecs = trackGroups.get(i).getFormat(k).codecs;
                        int bitrate = trackGroups.get(i).getFormat(k).bitrate;
                        // A format with no language falls back to its label, and "name" copies
                        // whichever value results.
                        if (lang == null) {
                            lang = label;
                        }
                        String type = "";

                        // Order matters: a MIME type containing "audio" is audio even if codecs
                        // contain "sub". Any other MIME type, including the empty string used for
                        // a null one, leaves type empty unless it holds "text", "sub" or "video".
                        if (mimType.contains("audio")) {
                            type = "audio";
                        } else if (mimType.contains("text") || (codecs != null && codecs.contains("sub")) ||
                                mimType.contains("sub")
                        ) {
                            type = "subtitle";
                        } else if (mimType.contains("video")) {
                            type = "video";
                        }

                        HashMap map = new HashMap<>();
                        map.put("index", String.valueOf(i));
                        map.put("lang", lang);
                        map.put("id", i);
                        map.put("type", type);
                        map.put("label", label);
                        map.put("name", lang);
                        map.put("codecs", codecs);
                        map.put("bitrate", String.valueOf(bitrate));
                        // Several checks can set "default", and once set it stays "true". Matching
                        // by bitrate marks every format that shares the selected bitrate, so two
                        // formats at 800000 both get it.
                        if (videoBr != null && videoBr.equals(String.valueOf(bitrate))) {
                            map.put("default", "true");
                        }
                        if (audioId != null && audioId.equals(id)) {
                            map.put("default", "true");
                        }
                        if (subId != null && subId.equals(id)) {
                            map.put("default", "true");
                        }

                        list.add(map);
                    }
                }
            }

            return list;
        } else {
            return new ArrayList<>();
        }

    }

    /**
     * Position over duration, e.g. 30000 of 120000 gives 0.25, is sent and then re-sent every 500
     * ms while isPlaying() is true. A duration of 0 sends NaN or infinity.
     */
    private void reportProgress() {
        float prog = player.getCurrentPosition() * 1.0f / player.getDuration();
        channel.c("getCurrentPlayerPosition", prog);
        channel.c("getCurrentPlayerDuration", player.getDuration());
        if (player.isPlaying()) {
            playerView.postDelayed(() -> reportProgress(), 500);
        }
    }

    /**
     * Each case except exit ends by handing its value to result.b; exit returns without doing so,
     * and an unknown call.a throws IllegalStateException out of this method, as do exceptions from
     * the handlers.
     */
    private void onMethodCall(j_2 call, k_2.d_2 result) {
        Object res;
        switch (call.a) {
            case "setupDataSource":
                String streamType = call.a("type");
                // type must be present. startAt is parsed from its string form, so 5000 or "5000"
                // works but 5000.0 throws NumberFormatException.
                Objects.requireNonNull(streamType);
                setupDataSource(call.a("url"), streamType, Long.parseLong(call.a("startAt").toString()));
                res = true;
                break;
            case "setResolution":
                // The argument reaches setVideoTrack, where it becomes a maximum video bitrate,
                // not a list position.
                setResolution(call.a("index"));
                res = true;
                break;
            case "getTracks":
                res = getTrackList();
                break;
            case "setAudioTrack":
                setAudioTrack(call.a("label"), call.a("index"));
                res = true;
                break;
            case "stop":
                stop();
                res = true;
                break;
            case "play":
                resume();
                res = true;
                break;
            case "pause":
                pause();
                res = true;
                break;
            case "setPlayWhenReady":
                // The value is applied only when call.c("value") is true; either way the call
                // answers true.
                if (call.c("value")) {
                    player.setPlayWhenReady(call.a("value"));
                }
                res = true;
                break;
            case "seekTo":
                // A missing value leaves the position alone but still answers true; the value is
                // parsed from its string form and passed to seekTo as milliseconds.
                if (call.a("value") != null) {
                    long value = Long.parseLong(call.a("value").toString());
                    player.seekTo(value);
                }
                res = true;
                break;
            case "exit":
                // The player is released before the activity finishes.
                releaseExoPlayer();
                activity.finish();
                return;
            case "setSubtitle":
                setSubtitleTrack(call.a("label"), call.a("index"));
                res = true;
                break;
            case "big":
                // 0.325 is the reduced scale; isExpanded keeps repeated big or small calls from
                // replaying the animation.
                if (!isExpanded) {
                    animateScale(playerView, 0.325f, 1f);
                }
                isExpanded = true;
                res = true;
                break;
            case "small":
                if (isExpanded) {
                    animateScale(playerView, 1f, 0.325f);
                }
                isExpanded = false;
                res = true;
                break;
            case "setPlayer":
                // The requested type is only echoed back. Exo is always passed, and playerType is
                // only ever set to Exo, so setPlayerType returns at once.
                String playMode = call.a("type");
                setPlayerType(PlayerType.Exo);
                res = playMode;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + call.a);
        }
        result.b(res);
    }


    /**
     * Builds a new player on the shared trackSelector, adds the listener, binds the view and
     * starts playback. It does not release an earlier player; setupDataSource and setPlayerType
     * call releaseExoPlayer first.
     */
    public void initPlayer() {
        Log.d("TAG", playerType.toString());
        // Undoes the alpha of 0 set by releaseExoPlayer, so the view shows again.
        playerView.setAlpha(1);

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        if (trackSelector == null) {
            trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        }
        // Built-in controls are hidden; play, pause and seek arrive through onMethodCall instead.
        playerView.setUseController(false);

        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(context)
                .setTrackSelector(trackSelector);

        player = playerBuilder.build();

        // Only onIsLoadingChanged, onRenderedFirstFrame, onPlayerError and onIsPlayingChanged act
        // on events here; the other overrides keep the listener's defaults.
        player.addListener(new Player.Listener() {


            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                channel.c("onIsLoadingChanged", isLoading);
            }

            @Override
            public void onRenderedFirstFrame() {
                // The seek waits for the first rendered frame, so startAt applies to the loaded
                // source; resetting to 0 stops later first frames from seeking back.
                if (resumePosition > 0) {
                    player.seekTo(resumePosition);
                    resumePosition = 0;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // errorCode goes in as an int; the message may be null.
                HashMap err = new HashMap<>();
                err.put("code", error.errorCode);
                err.put("message", error.getMessage());
                channel.c("error", err);
            }

            @Override
            public void onMetadata(Metadata metadata) {
                Player.Listener.super.onMetadata(metadata);
            }

            @Override
            public void onCues(CueGroup cueGroup) {
                Player.Listener.super.onCues(cueGroup);
            }

            @Override
            public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
                Player.Listener.super.onAudioAttributesChanged(audioAttributes);
            }

            @Override
            public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
                Player.Listener.super.onDeviceInfoChanged(deviceInfo);
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Player.Listener.super.onLoadingChanged(isLoading);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Only a change to playing starts the reportProgress loop; the loop ends by itself
                // once isPlaying() is false on a tick.
                if (isPlaying) {
                    reportProgress();
                }
                channel.c("onIsPlayingChanged", isPlaying);

            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
            }

            @Override
            public void onPlayerErrorChanged(PlaybackException error) {
                Player.Listener.super.onPlayerErrorChanged(error);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
            }

            @Override
            public void onVolumeChanged(float volume) {
                Player.Listener.super.onVolumeChanged(volume);
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                Player.Listener.super.onTracksChanged(tracks);
            }

            @Override
            public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
                Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Player.Listener.super.onRepeatModeChanged(repeatMode);
            }

            @Override
            public void onEvents(Player player, Player.Events events) {
                Player.Listener.super.onEvents(player, events);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Player.Listener.super.onPositionDiscontinuity(reason);
            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands availableCommands) {
                Player.Listener.super.onAvailableCommandsChanged(availableCommands);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.Listener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                Player.Listener.super.onVideoSizeChanged(videoSize);
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                Player.Listener.super.onSurfaceSizeChanged(width, height);
            }

            @Override
            public void onCues(List cues) {
                Player.Listener.super.onCues(cues);
            }

            @Override
            public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
                Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
            }

            @Override
            public void onDeviceVolumeChanged(int volume, boolean muted) {
                Player.Listener.super.onDeviceVolumeChanged(volume, muted);
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                Player.Listener.super.onMediaItemTransition(mediaItem, reason);
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition,
                                                int reason) {
                Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
            }
        });


        // The view is bound here and again in setupDataSource once the source is set.
        playerView.setPlayer(player);
        playerView.requestFocus();
        // A transparent shutter lets whatever is behind the view show until the first frame is
        // drawn.
        playerView.setShutterBackgroundColor(Color.TRANSPARENT);

        // autoPlay is applied before play(), which is the same call the play method makes.
        player.setPlayWhenReady(autoPlay);
        player.play();

    }

    private void releaseVlcPlayer() {

    }

    /**
     * Hides the view before releasing the player; initPlayer sets the alpha back to 1.
     */
    private void releaseExoPlayer() {
        playerView.setAlpha(0);
        if (player != null) {
            player.release();
        }
    }

    /**
     * Scales both axes together over 200 ms, so 1 to 0.325 shrinks the view to about a third.
     * fill-after keeps the final scale once the animation ends instead of snapping back.
     */
    public void animateScale(final View view, float fromDims, float toDims) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                fromDims, toDims, // Start and end values for the X axis scaling
                fromDims, toDims, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_PARENT, 0.102f, // Pivot point of X scaling
                Animation.RELATIVE_TO_PARENT, 0.13f); // Pivot point of Y scaling
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(200);
        view.startAnimation(scaleAnimation);
    }

    private void pause() {
        // Under Vlc the switch takes no action, so the call does nothing.
        switch (playerType) {
            case Exo:
                player.pause();
                break;
        }
    }

    private void resume() {
        switch (playerType) {
            case Exo:
                player.play();
                break;
            case Vlc:
                break;
        }
    }

    private void stop() {
        // Unlike pause and resume, stop does not check playerType.
        player.stop();
    }

    /**
     * Replaces any override on this renderer with one that selects only trackIndex within
     * groupIndex, and enables the renderer in case it was disabled. Nothing changes until tracks
     * are mapped.
     */
    private void selectAudioTrackOverride(int rendererIndex, int groupIndex, int trackIndex) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.getParameters().buildUpon();
            parametersBuilder.clearSelectionOverrides(rendererIndex).setRendererDisabled(rendererIndex, false);
            int[] tracks = {trackIndex};
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(groupIndex, tracks);
            parametersBuilder.setSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex), override);
            trackSelector.setParameters(parametersBuilder);
        }
    }

    /**
     * Searches the audio renderers. The first branch fires whenever groupIndex equals index, so
     * that group's first format is chosen. A name only decides in an earlier group, and only if
     * some format's id is "1/15". A null name or index throws inside the try; it is logged and
     * thrown on, so the channel answers with an error.
     */
    public void setAudioTrack(String name, Integer index) {
        switch (playerType) {
            case Exo:
                try {
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                    if (mappedTrackInfo != null) {
                        // Audio renderers are searched in order; the first match in any of them
                        // ends the search, and no match leaves the selection unchanged.
                        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                            if (mappedTrackInfo.getRendererType(rendererIndex) != C.TRACK_TYPE_AUDIO) {
                                continue;
                            }
                            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                            // First pass: every format of the renderer is scanned before any
                            // choice is made, because the later branches need to know whether any
                            // format lacks a label or has id "1/15".
                            boolean hasUnlabelledFormat = false;
                            boolean hasTransportStreamAac = false;
                            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                                TrackGroup group = trackGroups.get(groupIndex);
                                for (int i = 0; i < group.length; i++) {
                                    Format format = group.getFormat(i);
                                    if (format.label == null) {
                                        hasUnlabelledFormat = true;
                                    }
                                    if (format.id != null && format.id.equals("1/15")) {
                                        hasTransportStreamAac = true;
                                    }
                                }
                            }
                            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                                TrackGroup group = trackGroups.get(groupIndex);
                                // The branches sit inside the format loop, so a group with no
                                // formats is never chosen, even when its position equals index.
                                for (int i = 0; i < group.length; i++) {
                                    String label = group.getFormat(i).label;
                                    if (index == groupIndex) {
                                        selectAudioTrackOverride(rendererIndex, groupIndex, i);
                                        return;
                                    } else if (name.equals(
                                            label
                                    ) && index == groupIndex) {
                                        selectAudioTrackOverride(rendererIndex, groupIndex, i);
                                        return;
                                    } else {
                                        if (!hasTransportStreamAac && hasUnlabelledFormat && index == groupIndex) {
                                            selectAudioTrackOverride(rendererIndex, groupIndex, i);
                                            Log.d("VlcTestTracks", "setAudioTrack: " + name + " " + index);
                                            return;
                                        } else if (hasTransportStreamAac && name.equals(label)) {
                                            selectAudioTrackOverride(rendererIndex, groupIndex, i);
                                            return;
                                        }

                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("EXO PLAYER", "setAudioTrack failed" + e.toString());
                    // Logged and rethrown, so the failure still reaches onMethodCall's caller.
                    throw e;
                }
                break;
            case Vlc:
                break;
        }

    }

    public void setSubtitleIndex(int index) {
        subtitleIndex = index;
    }

    /**
     * Same steps as selectAudioTrackOverride, used here with a text renderer's index.
     */
    private void selectSubtitleTrackOverride(int rendererIndex, int groupIndex, int trackIndex) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.getParameters().buildUpon();
            parametersBuilder.clearSelectionOverrides(rendererIndex).setRendererDisabled(rendererIndex, false);
            int[] tracks = {trackIndex};
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(groupIndex, tracks);
            parametersBuilder.setSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex), override);
            trackSelector.setParameters(parametersBuilder);
        }
    }

    /**
     * Picks the first format of group index in the first text renderer that has that group, then
     * stops. An index past the last group changes nothing and reports no error. Under
     * Vlc the call only logs.
     */
    public void setSubtitleTrack(String name, int index) {
        switch (playerType) {
            case Exo:
                try {
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

                    if (mappedTrackInfo != null) {
                        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                            // Only text renderers are searched; non-text renderers are skipped.
                            if (mappedTrackInfo.getRendererType(rendererIndex) != C.TRACK_TYPE_TEXT) {
                                continue;
                            }
                            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                                TrackGroup group = trackGroups.get(groupIndex);
                                for (int i = 0; i < group.length; i++) {
                                    Log.d("VlcTestTracks", "setSubtitleTrackCount: " + group.getFormat(i).id + " " + index + " " + i);

                                    // The check sits inside the format loop, so it fires on the
                                    // group's first format; an empty group at index is skipped and
                                    // the search moves on to later renderers.
                                    if (index == groupIndex) {
                                        Log.d("VlcTestTracks", "setSubtitleTrack: " + index + " " + i);
                                        selectSubtitleTrackOverride(rendererIndex, groupIndex, i);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Logged and rethrown, so the failure reaches onMethodCall's caller.
                    Log.e("EXO PLAYER", "setAudioTrack failed" + e.toString());
                    throw e;
                }
                break;
            case Vlc:
                Log.d("VlcTestTracks", "SETSUBTITLETRACK: " + index);
                break;
        }

    }


    /**
     * index needs a string form that parses as an int: "2" and 2 work, but 2.0 throws. Errors here
     * are not caught and surface from onMethodCall.
     */
    private void setVideoTrack(Object index) {
        int idx = Integer.parseInt(index.toString());
        DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.getParameters().buildUpon();
        // The parsed value caps the video bitrate in bits per second: 800000 excludes formats
        // above 800 kbps from selection.
        parametersBuilder.setMaxVideoBitrate(idx);
        Log.d("VlcTestTracks", "setVideoTrack: " + idx);
        // Setting new parameters makes the selector evaluate the current player's tracks again.
        trackSelector.setParameters(parametersBuilder.build());
    }

    /**
     * Returns at once when the type is unchanged; otherwise it releases the engine being left and
     * rebuilds through initPlayer, which builds an ExoPlayer whatever the type.
     */
    private void setPlayerType(PlayerType _playerType) {
        if (_playerType == playerType) return;
        playerType = _playerType;
        if (playerType == PlayerType.Vlc) {
            releaseExoPlayer();
        } else {
            releaseVlcPlayer();
        }
        initPlayer();
    }

    /**
     * Passes index straight on; setVideoTrack reads it as a bitrate cap.
     */
    private void setResolution(int index) {
        setVideoTrack(index);
    }

    public void setResolutionIndex(int index) {
        resolutionIndex = index;
    }

    /**
     * Each call discards the player and builds a new one before loading, so listeners are
     * registered again; the track selector and its parameters carry over. Playback starts at once
     * through setPlayWhenReady(true), whatever autoPlay holds.
     */
    private void setupDataSource(String url, String streamType, long startAt) {
        Log.d("VlcTestTracks", "setupDataSource: " + url);
        // Stored before initPlayer so the new player's listener seeks to it on the first rendered
        // frame.
        resumePosition = startAt;

        playerView.setAlpha(1);
        // The old player is released before initPlayer replaces the field, so only the new one
        // stays active.
        releaseExoPlayer();

        initPlayer();

        // Util.getUserAgent combines "exampleplayer" with details of the app and library into the
        // user agent string.
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(context, Util.getUserAgent(context, "exampleplayer"));

        // DefaultMediaSourceFactory picks the kind of source from the URI itself, for example HLS
        // for a path ending in .m3u8.
        MediaSource mediaSource = new DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(MediaItem.fromUri(url));

        // Prepare the player with the source.
        player.setMediaSource(mediaSource);
        player.setPlayWhenReady(true);
        // prepare comes after the source is set and starts loading; onRenderedFirstFrame then
        // applies resumePosition.
        player.prepare();
        playerView.setPlayer(player);
    }

    /**
     * Hands in the activity, which is the context too, and the view that shows the player.
     */
    public void attachActivity(Activity activity, PlayerView playerView) {
        this.context = activity;
        this.activity = activity;
        this.playerView = playerView;
    }

    public void attachChannel(k_2 channel) {
        this.channel = channel;
        // onMethodCall is handed to channel.e as a method reference; call this after
        // attachActivity, since the handlers read activity, context and playerView.
        this.channel.e(this::onMethodCall);
    }
}
