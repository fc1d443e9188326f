package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import k6.k_2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts MainActivity and plays the Dart side: sends each call of the file named by -Dcalls (a
 * method name, then optionally a JSON object of arguments, a line each), runs one second of the
 * main looper's clock after each, and prints the reply and the events that the app sent.
 * Run: mvn test -Dtest=Start -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        k_2 channel = k_2.find(MainActivity.CHANNEL);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            int space = line.indexOf(' ');
            String method = space < 0 ? line : line.substring(0, space);
            Map<String, Object> arguments = new HashMap<>();
            if (space >= 0) {
                JSONObject json = new JSONObject(line.substring(space + 1));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    arguments.put(key, json.isNull(key) ? null : json.get(key));
                }
            }
            System.out.println("> " + line);
            k_2.Reply reply = channel.send(method, arguments);
            System.out.println("  " + (reply == null ? "no reply" : reply));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Map.Entry<String, Object> event : channel.takeEvents()) {
                System.out.println("  event " + event.getKey() + " " + event.getValue());
            }
        }
    }
}
