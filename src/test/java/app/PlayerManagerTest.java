package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import k6.k_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the method channel, sent to the app that MainActivity started, on the sample. */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    private static final String SAMPLE = "file:src/test/resources/hls/master.m3u8";
    private static final List<String> STARTED = List.of("onIsLoadingChanged true",
            "onIsLoadingChanged false", "getCurrentPlayerPosition 0.0",
            "getCurrentPlayerDuration 36000", "onIsPlayingChanged true");
    private MainActivity activity;
    private k_2 channel;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        channel = k_2.find(MainActivity.CHANNEL);
    }

    /** Sends a call with its arguments as keys and values. */
    private k_2.Reply send(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return channel.send(method, arguments);
    }

    /** Runs the main looper's clock, then gives the events sent, as name and value. */
    private List<String> run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        List<String> events = new ArrayList<>();
        for (Map.Entry<String, Object> event : channel.takeEvents()) {
            events.add(event.getKey() + " " + event.getValue());
        }
        return events;
    }

    private void load(String url, long startAt) {
        assertEquals(true, send("setupDataSource", "url", url, "type", "hls", "startAt", startAt).value);
    }

    /** The labels, for video the bitrates, of the tracks of type that getTracks flags default. */
    @SuppressWarnings("unchecked")
    private List<Object> defaults(String type) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> track : (List<Map<String, Object>>) send("getTracks").value) {
            if (type.equals(track.get("type")) && "true".equals(track.get("default"))) {
                found.add(track.get(type.equals("video") ? "bitrate" : "label"));
            }
        }
        return found;
    }

    private Map<?, ?> lastError() {
        List<Map.Entry<String, Object>> events = channel.takeEvents();
        assertEquals("error", events.get(events.size() - 1).getKey());
        return (Map<?, ?>) events.get(events.size() - 1).getValue();
    }

    @Test
    public void setupDataSourcePlaysFromStartAt() {
        load(SAMPLE, 9000);
        assertEquals(List.of("onIsLoadingChanged true", "onIsLoadingChanged false",
                "getCurrentPlayerPosition 0.25", "getCurrentPlayerDuration 36000",
                "onIsPlayingChanged true"), run(0));
    }

    @Test
    public void setupDataSourceWithoutTypeOrStartAtFails() {
        assertTrue(send("setupDataSource", "url", SAMPLE, "startAt", 0).error);
        assertTrue(send("setupDataSource", "url", SAMPLE, "type", "hls").error);
    }

    @Test
    public void httpUrlPlaysLikeFile() throws Exception {
        List<String> agents = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] body = Files.readAllBytes(Paths.get("src/test/resources/hls", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            load("http://127.0.0.1:" + server.getAddress().getPort() + "/master.m3u8", 0);
            assertEquals(STARTED, run(0));
            assertTrue(agents.get(0).startsWith("exampleplayer"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void progressIsReportedWhilePlayingOnly() {
        load(SAMPLE, 0);
        run(0);
        assertEquals(List.of("getCurrentPlayerPosition " + 500f / 36000, "getCurrentPlayerDuration 36000",
                "getCurrentPlayerPosition " + 1000f / 36000, "getCurrentPlayerDuration 36000"), run(1000));
        send("pause");
        run(1000);
        assertEquals(List.of(), run(2000));
    }

    @Test
    public void unreadableUrlOrNoPlaylistSendsError() {
        load("file:src/test/resources/hls/missing.m3u8", 0);
        Map<?, ?> error = lastError();
        assertEquals(2001, error.get("code"));
        assertTrue(error.get("message").toString().contains("missing.m3u8"));
        load("file:pom.xml", 0);
        assertEquals(3001, lastError().get("code"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getTracksListsFormatsAndFlagsTheSelection() {
        load(SAMPLE, 0);
        List<Map<String, Object>> tracks = (List<Map<String, Object>>) send("getTracks").value;
        assertEquals(7, tracks.size());
        Map<String, Object> german = tracks.get(4);
        german.remove("codecs");
        assertEquals(Map.of("type", "audio", "lang", "de", "label", "Deutsch", "name", "de",
                "bitrate", "-1", "index", "1", "id", 1), german);
        assertEquals("avc1.4d401f,mp4a.40.2", tracks.get(1).get("codecs"));
        assertEquals(List.of("3200000"), defaults("video"));
        assertEquals(List.of("English"), defaults("audio"));
        assertEquals(List.of(), defaults("subtitle"));
        // A variant without codecs has no sample type, so it is listed with an empty type.
        load("file:src/test/resources/hls/nocodecs.m3u8", 0);
        tracks = (List<Map<String, Object>>) send("getTracks").value;
        assertEquals("", tracks.get(0).get("type"));
    }

    @Test
    public void setAudioTrackSelectsTheGroupAtIndex() {
        load(SAMPLE, 0);
        assertEquals(true, send("setAudioTrack", "label", "Deutsch", "index", 1).value);
        assertEquals(List.of("Deutsch"), defaults("audio"));
        assertTrue(send("setAudioTrack", "label", "English", "index", null).error);
        assertEquals(List.of("Deutsch"), defaults("audio"));
    }

    @Test
    public void setSubtitleSelectsTheGroupAtIndex() {
        load(SAMPLE, 0);
        assertEquals(true, send("setSubtitle", "label", "Français", "index", 1).value);
        assertEquals(List.of("Français"), defaults("subtitle"));
        assertEquals(true, send("setSubtitle", "label", "English", "index", 2).value);
        assertEquals(List.of("Français"), defaults("subtitle"));
    }

    @Test
    public void setResolutionCapsTheVideoBitrate() {
        load(SAMPLE, 0);
        assertEquals(true, send("setResolution", "index", 2000000).value);
        assertEquals(List.of("1600000"), defaults("video"));
        send("setResolution", "index", 100);
        assertEquals(List.of("800000"), defaults("video"));
        // The track selector outlives the test.
        send("setResolution", "index", Integer.MAX_VALUE);
    }

    @Test
    public void playbackCallsChangeWhatThePlayerDoes() {
        load(SAMPLE, 0);
        run(0);
        assertEquals(true, send("pause").value);
        assertEquals(List.of("onIsPlayingChanged false"), run(0));
        assertEquals(true, send("seekTo", "value", 18000).value);
        assertEquals(true, send("play").value);
        assertEquals(List.of("getCurrentPlayerPosition 0.5", "getCurrentPlayerDuration 36000",
                "onIsPlayingChanged true"), run(0));
        assertEquals(true, send("setPlayWhenReady", "value", false).value);
        assertEquals(List.of("onIsPlayingChanged false"), run(0));
        send("setPlayWhenReady", "value", true);
        run(0);
        assertEquals(true, send("stop").value);
        assertEquals(List.of("onIsPlayingChanged false"), run(0));
    }

    @Test
    public void smallThenBigScalesTheView() {
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(true, send("small").value);
        Animation shrink = view.getAnimation();
        assertEquals(0.325f, endScale(shrink), 1e-6);
        send("small");
        assertSame(shrink, view.getAnimation());
        send("big");
        assertEquals(1f, endScale(view.getAnimation()), 1e-6);
    }

    private static float endScale(Animation animation) {
        Transformation transformation = new Transformation();
        animation.initialize(100, 100, 100, 100);
        animation.getTransformation(0, transformation);
        animation.getTransformation(1000, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void exitFinishesTheActivityAndStopsThePlayerWithoutReply() {
        load(SAMPLE, 0);
        run(0);
        assertNull(send("exit"));
        assertTrue(activity.isFinishing());
        run(1000);
        assertEquals(List.of(), run(2000));
    }

    @Test
    public void unknownMethodGivesErrorNamingIt() {
        k_2.Reply reply = send("rewind");
        assertTrue(reply.error);
        assertTrue(reply.value.toString().contains("rewind"));
    }
}
