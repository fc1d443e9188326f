/*
 * Drives PlayerManager end to end through the method channel's host side. Each test starts
 * MainActivity with freshly registered decoders, sends calls through send, advances the clock with
 * Device.run and checks the replies and the events drained from the channel. Because run and
 * runUntil pair clock steps with takeEvents, each event is seen once and in order. load must come
 * before anything that needs playback, and most tests wait for the first onIsPlayingChanged before
 * acting. Position reports are compared as fractions of the 36000 ms duration.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import app.player.PlayerManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import k6.k_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The jobs of the method channel, sent to the app that MainActivity started, on the sample: 36 s
 * of HLS with three video variants, up to 1080p, two audio renditions and two subtitle renditions.
 * The screen is 1080p, so that every variant fits it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class PlayerManagerTest {
    private static final String SAMPLE = url("master.m3u8");
    private MainActivity activity;
    private k_2 channel;

    /**
     * File.toURI resolves the relative path against the working directory, so the tests must run
     * from the project root.
     */
    private static String url(String file) {
        return new File("src/test/resources/hls", file).toURI().toString();
    }

    @Before
    public void start() throws ReflectiveOperationException {
        // Each test starts the app afresh, with a new PlayerManager and track selector.
        Field instance = PlayerManager.class.getDeclaredField("instance");
        // Passing null as the target of set works because the field is static, so
        // PlayerManager.getInstance in onCreate meets a null field.
        instance.setAccessible(true);
        instance.set(null, null);
        // Registered before the activity is built, so the codecs are listed before initPlayer
        // runs.
        Device.addDecoders();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // find gives the channel last registered under CHANNEL, so it must be looked up after
        // setup() has run onCreate.
        channel = k_2.find(MainActivity.CHANNEL);
    }

    /** Releases the player, so that it sends nothing into the next test. */
    @After
    public void exit() {
        // The reply is ignored; exit gives none, as the exit test checks.
        send("exit");
    }

    /** Sends a call with its arguments as keys and values. */
    private k_2.Reply send(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Keys and values alternate, so an odd count throws at i + 1; a null value stays a null
        // entry, which is how setAudioTrack's test sends an index of null.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return channel.send(method, arguments);
    }

    /** Runs the clock, then gives the events sent, as name and value. */
    private List<String> run(long millis) {
        Device.run(activity, millis);
        // Taking the events clears the channel's list, so each call sees only events sent since
        // the previous take.
        return text(channel.takeEvents());
    }

    /** Runs the clock until an event named name is sent, for at most 20 s, and gives the events. */
    private List<Map.Entry<String, Object>> runUntil(String name) {
        List<Map.Entry<String, Object>> events = new ArrayList<>();
        // The name is checked before each 100 ms round, so the list ends with the round in which
        // the event appeared and may hold later events from that round; if it never appears, the
        // list is returned after 200 rounds anyway.
        for (int i = 0; i < 200 && events.stream().noneMatch(event -> event.getKey().equals(name)); i++) {
            Device.run(activity, 100);
            events.addAll(channel.takeEvents());
        }
        return events;
    }

    private static List<String> text(List<Map.Entry<String, Object>> events) {
        List<String> text = new ArrayList<>();
        for (Map.Entry<String, Object> event : events) {
            // Each event becomes its name, a space and its value, for example onIsPlayingChanged
            // true, which is the form assertions compare against.
            text.add(event.getKey() + " " + event.getValue());
        }
        return text;
    }

    private static List<Float> positions(List<Map.Entry<String, Object>> events) {
        List<Float> positions = new ArrayList<>();
        for (Map.Entry<String, Object> event : events) {
            if (event.getKey().equals("getCurrentPlayerPosition")) {
                // Only position reports are kept, and their value must be a Float or the cast
                // throws.
                positions.add((Float) event.getValue());
            }
        }
        return positions;
    }

    /** Loads url and gives the player the surface that the device would. */
    private void load(String url, long startAt) {
        // This fails unless the reply value is Boolean true, since an error reply carries a
        // message instead.
        assertEquals(true, send("setupDataSource", "url", url, "type", "hls", "startAt", startAt).value);
        // The surface is given only after the data source is accepted, as Start does after a
        // successful setupDataSource.
        Device.giveSurface(activity);
    }

    /** The labels, for video the bitrates, of the tracks of type that getTracks flags default. */
    @SuppressWarnings("unchecked")
    private List<Object> defaults(String type) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> track : (List<Map<String, Object>>) send("getTracks").value) {
            // getTracks's default flag is a string, so it is compared with "true"; video tracks
            // are identified by their bitrate string and the others by label.
            if (type.equals(track.get("type")) && "true".equals(track.get("default"))) {
                found.add(track.get(type.equals("video") ? "bitrate" : "label"));
            }
        }
        return found;
    }

    private Object errorCode() {
        // Gives the code of the first error event's map, or null when none arrives within
        // runUntil's limit, which then fails the caller's assertEquals.
        for (Map.Entry<String, Object> event : runUntil("error")) {
            if (event.getKey().equals("error")) {
                return ((Map<?, ?>) event.getValue()).get("code");
            }
        }
        return null;
    }

    @Test
    public void setupDataSourcePlaysFromStartAt() {
        load(SAMPLE, 9000);
        List<Map.Entry<String, Object>> events = runUntil("onIsPlayingChanged");
        assertEquals("onIsLoadingChanged true", text(events).get(0));
        assertTrue(text(events).contains("getCurrentPlayerDuration 36000"));
        // startAt is in milliseconds, so the first position report is expected at 9000 / 36000 =
        // 0.25, within 0.01.
        assertEquals("onIsPlayingChanged true", text(events).get(events.size() - 1));
        // The first report is sent as playing starts, at startAt.
        assertEquals(0.25f, positions(events).get(0), 0.01f);
    }

    @Test
    public void setupDataSourceWithoutTypeOrStartAtFails() {
        // Each call leaves out one required key and must come back as an error reply, meaning the
        // handler threw.
        assertTrue(send("setupDataSource", "url", SAMPLE, "startAt", 0).error);
        assertTrue(send("setupDataSource", "url", SAMPLE, "type", "hls").error);
    }

    @Test
    public void httpUrlPlaysLikeFile() throws Exception {
        // Filled on the server's thread as each request arrives, so the first entry belongs to the
        // first request, for master.m3u8.
        List<String> agents = new ArrayList<>();
        // Port 0 asks the system for a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            // The request path is resolved under the resource directory, so every path the player
            // requests is served from the same files as in the file: tests.
            byte[] body = Files.readAllBytes(Paths.get("src/test/resources/hls", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            load("http://127.0.0.1:" + server.getAddress().getPort() + "/master.m3u8", 0);
            assertTrue(text(runUntil("onIsPlayingChanged")).contains("onIsPlayingChanged true"));
            assertTrue(agents.get(0).startsWith("exampleplayer"));
        } finally {
            // Runs even when an assertion fails, and stops without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void progressIsReportedWhilePlayingOnly() {
        load(SAMPLE, 0);
        runUntil("onIsPlayingChanged");
        // After the wait, one more second is run and its events are taken directly; the second of
        // them must be the 36000 ms duration report.
        Device.run(activity, 1000);
        List<Map.Entry<String, Object>> events = channel.takeEvents();
        assertEquals("getCurrentPlayerDuration 36000", text(events).get(1));
        List<Float> positions = positions(events);
        assertTrue(positions.size() >= 2);
        assertTrue(positions.get(0) < positions.get(positions.size() - 1));
        // The first run after pause drains what stopping playback sends; the following two seconds
        // must bring nothing, so no reports are sent while paused.
        send("pause");
        run(1000);
        assertEquals(List.of(), run(2000));
    }

    @Test
    public void unreadableUrlOrNoPlaylistSendsError() {
        load(url("missing.m3u8"), 0);
        // load asserts a true reply both times, so setupDataSource accepts a missing file and a
        // non-playlist alike, and the failure arrives later as an error event whose code tells the
        // two cases apart.
        assertEquals(2005, errorCode());
        load(new File("pom.xml").toURI().toString(), 0);
        assertEquals(3003, errorCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getTracksListsFormatsAndFlagsTheSelection() {
        load(SAMPLE, 0);
        runUntil("onIsPlayingChanged");
        List<Map<String, Object>> tracks = (List<Map<String, Object>>) send("getTracks").value;
        // Eight entries: three video variants, two audio renditions, two subtitle renditions and
        // one metadata track at index 7.
        assertEquals(8, tracks.size());
        // Every value except id is a string, and index 1 is the value setAudioTrack is given to
        // pick Deutsch.
        assertEquals(Map.of("type", "audio", "lang", "de", "label", "Deutsch", "name", "de", "bitrate", "-1",
                "index", "1", "id", 1, "codecs", "mp4a.40.2"), tracks.get(4));
        assertEquals("avc1.4d401f", tracks.get(1).get("codecs"));
        // The ID3 metadata of the segments matches no type.
        assertEquals("", tracks.get(7).get("type"));
        // Without constraints the top variant, 3200000, is flagged, English audio is selected and
        // no subtitle is.
        assertEquals(List.of("3200000"), defaults("video"));
        assertEquals(List.of("English"), defaults("audio"));
        assertEquals(List.of(), defaults("subtitle"));
    }

    @Test
    public void setAudioTrackSelectsTheGroupAtIndex() {
        load(SAMPLE, 0);
        runUntil("onIsPlayingChanged");
        assertEquals(true, send("setAudioTrack", "label", "Deutsch", "index", 1).value);
        // The clock runs before the flags are read, so the new selection has reached the player.
        run(500);
        assertEquals(List.of("Deutsch"), defaults("audio"));
        // A null index is rejected as an error and leaves Deutsch selected.
        assertTrue(send("setAudioTrack", "label", "English", "index", null).error);
        assertEquals(List.of("Deutsch"), defaults("audio"));
    }

    @Test
    public void setSubtitleSelectsTheGroupAtIndex() {
        load(SAMPLE, 0);
        runUntil("onIsPlayingChanged");
        assertEquals(true, send("setSubtitle", "label", "Français", "index", 1).value);
        run(500);
        assertEquals(List.of("Français"), defaults("subtitle"));
        // Index 2 still replies true, yet the flagged subtitle stays Français.
        assertEquals(true, send("setSubtitle", "label", "English", "index", 2).value);
        run(500);
        assertEquals(List.of("Français"), defaults("subtitle"));
    }

    @Test
    public void setResolutionCapsTheVideoBitrate() {
        load(SAMPLE, 0);
        runUntil("onIsPlayingChanged");
        // The index argument serves as a bitrate cap: 2000000 admits 800000 and 1600000, and the
        // higher one is chosen.
        assertEquals(true, send("setResolution", "index", 2000000).value);
        run(500);
        assertEquals(List.of("1600000"), defaults("video"));
        // A cap of 100 admits no variant, and the lowest, 800000, is expected to play.
        send("setResolution", "index", 100);
        run(500);
        assertEquals(List.of("800000"), defaults("video"));
    }

    @Test
    public void playbackCallsChangeWhatThePlayerDoes() {
        load(SAMPLE, 0);
        runUntil("onIsPlayingChanged");
        assertEquals(true, send("pause").value);
        // run(0) still makes one step, idling the playback looper once and the main looper for no
        // time, which is enough for the pause event.
        assertTrue(run(0).contains("onIsPlayingChanged false"));
        // Seeking to 18000 of 36000 ms while paused makes the first position after play 0.5.
        assertEquals(true, send("seekTo", "value", 18000).value);
        assertEquals(true, send("play").value);
        List<Map.Entry<String, Object>> events = runUntil("onIsPlayingChanged");
        assertTrue(text(events).contains("onIsPlayingChanged true"));
        assertEquals(0.5f, positions(events).get(0), 0.01f);
        // setPlayWhenReady false stops playing as pause does, and stop below sends the same event.
        assertEquals(true, send("setPlayWhenReady", "value", false).value);
        assertTrue(run(0).contains("onIsPlayingChanged false"));
        send("setPlayWhenReady", "value", true);
        runUntil("onIsPlayingChanged");
        assertEquals(true, send("stop").value);
        assertTrue(run(0).contains("onIsPlayingChanged false"));
    }

    @Test
    public void smallThenBigScalesTheView() {
        // The PlayerView that MainActivity set as its content.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(true, send("small").value);
        Animation shrink = view.getAnimation();
        assertEquals(0.325f, endScale(shrink), 1e-6);
        // A second small while the view is already small starts no new animation, so the same
        // object stays on the view.
        send("small");
        assertSame(shrink, view.getAnimation());
        send("big");
        assertEquals(1f, endScale(view.getAnimation()), 1e-6);
    }

    private static float endScale(Animation animation) {
        // getTransformation at time 0 fixes the start, and the call at 1000 ms reads the end for
        // any animation no longer than a second; MSCALE_X is the horizontal scale.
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
        runUntil("onIsPlayingChanged");
        // The reply is null because the handler never calls the result.
        assertNull(send("exit"));
        assertTrue(activity.isFinishing());
        // The first run drains what stopping sends; the next two seconds must bring nothing from
        // the released player.
        run(1000);
        assertEquals(List.of(), run(2000));
    }

    @Test
    public void unknownMethodGivesErrorNamingIt() {
        k_2.Reply reply = send("rewind");
        assertTrue(reply.error);
        // The error reply's value is the thrown exception's message, which must name the unknown
        // method.
        assertTrue(reply.value.toString().contains("rewind"));
    }
}
