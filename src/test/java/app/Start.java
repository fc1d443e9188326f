package app;

import android.app.Activity;

import java.nio.file.Files;
import java.nio.file.Paths;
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
 * clock after each, and prints the reply and the events that the app sent. The device's part is
 * played by Device.
 * Run: mvn test -Dtest=Start -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Device.addDecoders();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
            if (method.equals("setupDataSource") && reply != null && !reply.error) {
                Device.giveSurface(activity);
            }
            Device.run(activity, 1000);
            for (Map.Entry<String, Object> event : channel.takeEvents()) {
                System.out.println("  event " + event.getKey() + " " + event.getValue());
            }
        }
    }
}
