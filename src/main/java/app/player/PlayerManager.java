package app.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import b4.DefaultTrackSelector;
import b4.a_2;
import b4.t_2;
import b4.v_2;

import c2.a3_2;
import c2.b3_2;
import c2.d3_2;
import c2.e4_2;
import c2.g2_2;
import c2.l2_2;
import c2.q3_2;
import c2.x1_2;
import c2.x2_2;
import c2.z3_2;

import com.google.android.exoplayer2.ui.PlayerView;

import e2.e_2;

import f4.z0_2;

import g3.b0_2;
import g3.e1_2;
import g3.g1_2;
import g3.q_2;

import g4.c0_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import k6.j_2;
import k6.k_2;

import r3.f_2;

/**
 * Singleton that drives one player, its PlayerView and the method channel. The context, activity
 * and playerView fields must be non-null before any path that uses them, since none of them
 * checks.
 */
public class PlayerManager {
    private static PlayerManager instance;
    private q3_2 player;
    private Context context;
    private Activity activity;
    private DefaultTrackSelector trackSelector;
    private PlayerView playerView;
    private k_2 channel;
    private long resumePosition = 0;
    private int resolutionIndex;
    private int subtitleIndex;
    private String defaultUrl = "https://bitmovin-a.akamaihd.net/content/sintel/hls/playlist.m3u8";
    private boolean autoPlay = true;
    private boolean isExpanded = true;
    private static PlayerType playerType = PlayerType.Exo;


    /**
     * Not synchronized, so this must only be reached from one thread, or two instances can be
     * built.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /**
     * Lists every format of every renderer's groups as maps for the channel; under Vlc the list is
     * empty. The first loop records the current selection so matching entries can be flagged
     * "default".
     */
    private ArrayList<HashMap<String, String>> getTrackList() {
        if (playerType == PlayerType.Exo) {
            ArrayList<HashMap<String, String>> list = new ArrayList<>(50);
            v_2 tracks = player.v0();
            t_2.a_2 mappedTrackInfo = trackSelector.j();
            String audioId = null;
            String subId = null;
            String videoBr = null;
            // Only the first format of each group is read, and a later group of the same kind
            // overwrites an earlier one, so the last match wins.
            for (int i = 0; i < tracks.a; i++) {
                if (tracks.a(i) != null && tracks.a(i).a(0).q != null) {
                    if (tracks.a(i).a(0).q.contains("audio")) {
                        audioId = tracks.a(i).a(0).f;
                    }

                    if (tracks.a(i).a(0).q.contains("text")) {
                        subId = tracks.a(i).a(0).f;
                    }

                    if (tracks.a(i).a(0).q.contains("video")) {
                        videoBr = String.valueOf(tracks.a(i).a(0).m);
                    }
                }
            }

            for (int j = 0; mappedTrackInfo != null && j < mappedTrackInfo.d(); j++) {
                g1_2 trackGroups = mappedTrackInfo.f(j);
                for (int i = 0; i < trackGroups.f; i++) {
                    Log.d("TRACKS", String.valueOf(trackGroups.c(i).h));
                    for (int k = 0; k < trackGroups.c(i).f; k++) {
                        Log.d("VIDEOTRACKS", String.valueOf(trackGroups.c(i).d(k)));
                        String mimType = Objects.toString(trackGroups.c(i).d(k).q, "");
                        String lang = trackGroups.c(i).d(k).h;
                        String frameRate = trackGroups.c(i).d(k).f;
                        String label = trackGroups.c(i).d(k).g;
                        String codecs = trackGroups.c(i).d(k).n;
                        int bitrate = trackGroups.c(i).d(k).m;
                        // The label stands in when no language is set. Both may be null and are
                        // then stored as null.
                        if (lang == null) {
                            lang = label;
                        }
                        String type = "";

                        // Order matters: "audio" wins over text, and "sub" in the codecs makes a
                        // format a subtitle before the video test runs. Unmatched formats stay
                        // listed with an empty type.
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
                        // index holds the group position i, not the format position k, so all
                        // formats of one group share it. setAudioTrack and setSubtitleTrack read
                        // it back as a group index.
                        map.put("index", String.valueOf(i));
                        map.put("lang", lang);
                        map.put("id", i);
                        map.put("type", type);
                        map.put("label", label);
                        map.put("name", lang);
                        map.put("codecs", codecs);
                        map.put("bitrate", String.valueOf(bitrate));
                        // Bitrates compare as decimal strings on any format. With a selected video
                        // bitrate of 800000, every listed format with bitrate 800000 is marked
                        // "default".
                        if (videoBr != null && videoBr.equals(String.valueOf(bitrate))) {
                            map.put("default", "true");
                        }
                        if (audioId != null && audioId.equals(frameRate)) {
                            map.put("default", "true");
                        }
                        if (subId != null && subId.equals(frameRate)) {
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
     * ms while F() is true. A duration of 0 sends NaN or infinity.
     */
    private void reportProgress() {
        float prog = player.j0() * 1.0f / player.getDuration();
        channel.c("getCurrentPlayerPosition", prog);
        channel.c("getCurrentPlayerDuration", player.getDuration());
        if (player.F()) {
            playerView.postDelayed(() -> reportProgress(), 500);
        }
    }

    /**
     * Replies once through result.b for each handled method except exit. Unknown names throw
     * IllegalStateException instead of replying.
     */
    private void onMethodCall(j_2 call, k_2.d_2 result) {
        Object res;
        switch (call.a) {
            case "setupDataSource":
                String streamType = call.a("type");
                Objects.requireNonNull(streamType);
                // startAt is parsed from its string form, so any boxed integer works. 1.5 throws
                // NumberFormatException, and a missing value throws NullPointerException.
                setupDataSource(call.a("url"), streamType, Long.parseLong(call.a("startAt").toString()));
                res = true;
                break;
            case "setResolution":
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
                if (call.c("value")) {
                    player.l(call.a("value"));
                }
                res = true;
                break;
            case "seekTo":
                if (call.a("value") != null) {
                    long value = Long.parseLong(call.a("value").toString());

                    Float position = (value * (player.getDuration() * 1.0f));

                    Float.parseFloat((position).toString());
                    player.k(value);
                }
                res = true;
                break;
            case "exit":
                // Returns before result.b, so the caller of exit never gets a reply.
                releaseExoPlayer();
                activity.finish();
                return;
            case "setSubtitle":
                setSubtitleTrack(call.a("label"), call.a("index"));
                res = true;
                break;
            // isExpanded stops repeated big or small calls from replaying the animation; those
            // calls still answer true. This 0.325 must match the one in small, or the view jumps
            // between scales.
            case "big":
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
                String playMode = call.a("type");
                Objects.equals(playMode, "vlc");
                setPlayerType(PlayerType.Exo);
                res = playMode;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + call.a);
        }
        result.b(res);
    }


    /**
     * Builds a new player on every call but creates the track selector only once, so selection
     * parameters carry over to later players. Release the old player first, because this
     * overwrites the field.
     */
    public void initPlayer() {
        Log.d("TAG", playerType.toString());
        playerView.setAlpha(1);

        a_2.b_2 trackSelectorParameters = new a_2.b_2();

        if (trackSelector == null) {
            trackSelector = new DefaultTrackSelector(context, trackSelectorParameters);
        }
        playerView.setUseController(false);

        q3_2.a_2 playerBuilder = new q3_2.a_2(context)
                .b(trackSelector);

        player = playerBuilder.a();

        // Only J, L, R and p0 act on events here; the other overrides pass the call to d3_2.
        player.S(new b3_2.d_2() {

            @Override
            public void M() {
                d3_2.y(this);
            }


            @Override
            public void T(boolean playWhenReady, int playbackState) {
                d3_2.n(this, playWhenReady, playbackState);
            }

            @Override
            public void a0(boolean shuffleModeEnabled) {
                d3_2.z(this, shuffleModeEnabled);
            }

            @Override
            public void J(boolean isLoading) {
                channel.c("onIsLoadingChanged", isLoading);
            }

            @Override
            public void L() {
                if (resumePosition > 0) {
                    player.k(resumePosition);
                    resumePosition = 0;
                }
            }

            @Override
            public void R(x2_2 error) {
                HashMap err = new HashMap<>();
                err.put("code", error.f);
                err.put("message", error.getMessage());
                channel.c("error", err);
            }

            @Override
            public void t(w2.a_2 metadata) {
                d3_2.m(this, metadata);
            }

            @Override
            public void V(e_2 cueGroup) {
                d3_2.a(this, cueGroup);
            }

            @Override
            public void c(f_2 cueGroup) {
                d3_2.d(this, cueGroup);
            }

            @Override
            public void U(c2.v_2 metadata) {
                d3_2.e(this, metadata);
            }

            @Override
            public void A(boolean playWhenReady, int reason) {
                d3_2.t(this, playWhenReady, reason);
            }

            @Override
            public void C(int state) {
                d3_2.u(this, state);
            }

            @Override
            public void B(boolean isPlaying) {
                d3_2.j(this, isPlaying);
            }

            @Override
            public void p0(boolean isPlaying) {
                // The progress loop starts before the state change is sent, so the first position
                // report reaches the channel ahead of onIsPlayingChanged.
                if (isPlaying) {
                    reportProgress();
                }
                channel.c("onIsPlayingChanged", isPlaying);

            }

            @Override
            public void h(int playbackState) {
                d3_2.x(this, playbackState);
            }

            @Override
            public void k0(x2_2 error) {
                d3_2.s(this, error);
            }

            @Override
            public void i(a3_2 playbackParameters) {
                d3_2.o(this, playbackParameters);
            }

            @Override
            public void Q(float volume) {
                d3_2.F(this, volume);
            }

            @Override
            public void X(e4_2 tracks) {
                d3_2.D(this, tracks);
            }

            @Override
            public void i0(l2_2 mediaMetadata) {
                d3_2.l(this, mediaMetadata);
            }

            @Override
            public void S(int repeatMode) {
                d3_2.p(this, repeatMode);
            }

            @Override
            public void H(b3_2 player, b3_2.c_2 events) {
                d3_2.g(this, player, events);
            }

            @Override
            public void z(int state) {
                d3_2.q(this, state);
            }

            @Override
            public void Z(b3_2.b_2 availableCommands) {
                d3_2.b(this, availableCommands);
            }

            @Override
            public void P(z3_2 timeline, int reason) {
                d3_2.C(this, timeline, reason);
            }

            @Override
            public void w(c0_2 videoSize) {
                d3_2.E(this, videoSize);
            }

            @Override
            public void e0(int width, int height) {
                d3_2.B(this, width, height);
            }

            @Override
            public void k(List cues) {
                d3_2.c(this, cues);
            }

            @Override
            public void a(boolean muted) {
                d3_2.A(this, muted);
            }

            @Override
            public void o0(int windowIndex, boolean isPlaying) {
                d3_2.f(this, windowIndex, isPlaying);
            }

            @Override
            public void O(g2_2 mediaItem, int reason) {
                d3_2.k(this, mediaItem, reason);
            }

            @Override
            public void m0(b3_2.e_2 oldPosition, b3_2.e_2 newPosition, int reason) {
                d3_2.v(this, oldPosition, newPosition, reason);
            }
        });


        playerView.setPlayer(player);
        playerView.requestFocus();
        playerView.setShutterBackgroundColor(Color.TRANSPARENT);

        // autoPlay is applied before d(), which is the same call the play method makes.
        player.l(autoPlay);
        player.d();

    }

    private void releaseVlcPlayer() {

    }

    private void releaseExoPlayer() {
        playerView.setAlpha(0);
        if (player != null) {
            player.release();
        }
    }

    /**
     * Scales are relative to the view, where 1 is full size: 0.325 shrinks a 1080 px wide view to
     * about 351 px. setFillAfter keeps the end scale after the 200 ms run; without it the view
     * snaps back.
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

    /**
     * Only Exo is handled. Under Vlc nothing happens, yet the channel still answers true.
     */
    private void pause() {
        switch (playerType) {
            case Exo:
                player.b();
                break;
        }
    }

    private void resume() {
        switch (playerType) {
            case Exo:
                player.d();
                break;
            case Vlc:
                break;
        }
    }

    private void stop() {
        player.stop();
    }

    /**
     * Starts from the selector's current parameters, so other renderers' settings are kept, and
     * pins one track of one group. Does nothing while mappedTrackInfo is null.
     */
    private void selectAudioTrackOverride(int rendererIndex, int groupIndex, int trackIndex) {
        t_2.a_2 mappedTrackInfo = trackSelector.j();
        if (mappedTrackInfo != null) {
            DefaultTrackSelector.d_2.a_2 parametersBuilder = trackSelector.F().j();
            parametersBuilder.Z(rendererIndex).s0(rendererIndex, false);
            int[] tracks = {trackIndex};
            DefaultTrackSelector.e_2 override = new DefaultTrackSelector.e_2(groupIndex, tracks);
            parametersBuilder.t0(rendererIndex, mappedTrackInfo.f(rendererIndex), override);
            trackSelector.a0(parametersBuilder);
        }
    }

    /**
     * Searches renderers whose e() is 1. The first branch fires whenever groupIndex equals index,
     * so that group's first format is chosen. A name only decides in an earlier group, and only if
     * some format's f is "1/15". A null name or index throws inside the try; it is logged and
     * thrown on, so the channel answers with an error.
     */
    public void setAudioTrack(String name, Integer index) {
        switch (playerType) {
            case Exo:
                try {
                    t_2.a_2 mappedTrackInfo = trackSelector.j();
                    if (mappedTrackInfo != null) {
                        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.d(); rendererIndex++) {
                            if (mappedTrackInfo.e(rendererIndex) != 1) {
                                continue;
                            }
                            g1_2 trackGroups = mappedTrackInfo.f(rendererIndex);
                            boolean hasUnsignedStream = false;
                            boolean isTwentySixMinutes = false;
                            for (int groupIndex = 0; groupIndex < trackGroups.f; groupIndex++) {
                                e1_2 group = trackGroups.c(groupIndex);
                                for (int i = 0; i < group.f; i++) {
                                    x1_2 format = group.d(i);
                                    if (format.g == null) {
                                        hasUnsignedStream = true;
                                    }
                                    if (format.f != null && format.f.equals("1/15")) {
                                        isTwentySixMinutes = true;
                                    }
                                }
                            }
                            for (int groupIndex = 0; groupIndex < trackGroups.f; groupIndex++) {
                                e1_2 group = trackGroups.c(groupIndex);
                                for (int i = 0; i < group.f; i++) {
                                    String label = group.d(i).g;
                                    if (index == groupIndex) {
                                        selectAudioTrackOverride(rendererIndex, groupIndex, i);
                                        return;
                                    } else if (name.equals(
                                            label
                                    ) && index == groupIndex) {
                                        selectAudioTrackOverride(rendererIndex, groupIndex, i);
                                        return;
                                    } else {
                                        if (!isTwentySixMinutes && hasUnsignedStream && index == groupIndex) {
                                            selectAudioTrackOverride(rendererIndex, groupIndex, i);
                                            Log.d("VlcTestTracks", "setAudioTrack: " + name + " " + index);
                                            return;
                                        } else if (isTwentySixMinutes && name.equals(label)) {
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

    private void selectSubtitleTrackOverride(int rendererIndex, int groupIndex, int trackIndex) {
        t_2.a_2 mappedTrackInfo = trackSelector.j();
        if (mappedTrackInfo != null) {
            DefaultTrackSelector.d_2.a_2 parametersBuilder = trackSelector.F().j();
            parametersBuilder.Z(rendererIndex).s0(rendererIndex, false);
            int[] tracks = {trackIndex};
            DefaultTrackSelector.e_2 override = new DefaultTrackSelector.e_2(groupIndex, tracks);
            parametersBuilder.t0(rendererIndex, mappedTrackInfo.f(rendererIndex), override);
            trackSelector.a0(parametersBuilder);
        }
    }

    /**
     * Picks the first format of group index in the first renderer whose e() is 3 and has that
     * group, then stops. An index past the last group changes nothing and reports no error. Under
     * Vlc the call only logs.
     */
    public void setSubtitleTrack(String name, int index) {
        switch (playerType) {
            case Exo:
                try {
                    t_2.a_2 mappedTrackInfo = trackSelector.j();

                    if (mappedTrackInfo != null) {
                        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.d(); rendererIndex++) {
                            int subtitle = 3;
                            if (mappedTrackInfo.e(rendererIndex) != subtitle) {
                                continue;
                            }
                            g1_2 trackGroups = mappedTrackInfo.f(rendererIndex);
                            for (int groupIndex = 0; groupIndex < trackGroups.f; groupIndex++) {
                                e1_2 group = trackGroups.c(groupIndex);
                                for (int i = 0; i < group.f; i++) {
                                    Log.d("VlcTestTracks", "setSubtitleTrackCount: " + group.d(i).f + " " + index + " " + i);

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
        DefaultTrackSelector.d_2.a_2 parametersBuilder = trackSelector.F().j();
        parametersBuilder.q0(idx);
        Log.d("VlcTestTracks", "setVideoTrack: " + idx);
        trackSelector.c0(parametersBuilder.A());
    }

    /**
     * Choosing the current type is a no-op. Otherwise the backend being left is released and
     * initPlayer builds a new player.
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

    private void setResolution(int index) {
        setVideoTrack(index);
    }

    public void setResolutionIndex(int index) {
        resolutionIndex = index;
    }

    /**
     * Each call discards the player and builds a new one before loading, so listeners are
     * registered again; the track selector and its parameters carry over. Playback starts at once
     * through l(true), whatever autoPlay holds.
     */
    private void setupDataSource(String url, String streamType, long startAt) {
        Log.d("VlcTestTracks", "setupDataSource: " + url);
        resumePosition = startAt;

        playerView.setAlpha(1);
        // Release must come before initPlayer, which overwrites the player field. Otherwise the
        // old player keeps running with no reference left.
        releaseExoPlayer();

        initPlayer();

        d4.v_2 dataSourceFactory =
                new d4.v_2(context, z0_2.o0(context, "exampleplayer"));

        b0_2 mediaSource = new q_2(dataSourceFactory).c(g2_2.e(url));

        // Prepare the player with the source.
        player.Z(mediaSource);
        player.l(true);
        player.c();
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

    /**
     * Replaces any earlier channel, so events and progress go to the latest one. Attach before
     * playback, because the listener and the progress loop use channel without a null check.
     */
    public void attachChannel(k_2 channel) {
        this.channel = channel;
        this.channel.e(this::onMethodCall);
    }
}
