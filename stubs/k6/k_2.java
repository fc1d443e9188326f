package k6;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flutter's method channel. Its far end, the Dart app and the engine, is a host that
 * isn't here: the host side below finds a channel by name, sends calls as the engine does and
 * reads the events that the app sent.
 */
public class k_2 {
    private static final Map<String, k_2> CHANNELS = new HashMap<>();
    private final List<Map.Entry<String, Object>> events = new ArrayList<>();
    private c_2 handler;

    public k_2(String name) {
        CHANNELS.put(name, this);
    }

    /** Handles the calls from the Dart side. */
    public interface c_2 {
        void a(j_2 call, d_2 result);
    }

    /** The reply to one call. */
    public interface d_2 {
        void b(Object result);
    }

    public void e(c_2 handler) {
        this.handler = handler;
    }

    /** Sends an event to the Dart side. */
    public void c(String method, Object arguments) {
        events.add(new AbstractMap.SimpleImmutableEntry<>(method, arguments));
    }

    /** Host side: the channel last made under name. */
    public static k_2 find(String name) {
        return CHANNELS.get(name);
    }

    /**
     * Host side: sends a call as the Dart side does. Gives null when the handler gives no reply,
     * and an error reply with the message when it throws.
     */
    public Reply send(String method, Map<String, Object> arguments) {
        Reply[] reply = {null};
        try {
            handler.a(new j_2(method, arguments), result -> reply[0] = new Reply(result, false));
        } catch (RuntimeException e) {
            return new Reply(e.getMessage(), true);
        }
        return reply[0];
    }

    /** Host side: the events sent since the last take, in order. */
    public List<Map.Entry<String, Object>> takeEvents() {
        List<Map.Entry<String, Object>> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    /** Host side: a reply, its value or, for an error, its message. */
    public static class Reply {
        public final Object value;
        public final boolean error;

        Reply(Object value, boolean error) {
            this.value = value;
            this.error = error;
        }

        @Override
        public String toString() {
            return (error ? "error " : "reply ") + value;
        }
    }
}
