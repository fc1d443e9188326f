package k6;

import java.util.Map;

/** Stand-in for Flutter's method call: a method name and its map of arguments. */
public class j_2 {
    /** The method name. */
    public final String a;
    private final Map<String, Object> arguments;

    public j_2(String method, Map<String, Object> arguments) {
        a = method;
        this.arguments = arguments;
    }

    /** The argument under key, null when absent. */
    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        return arguments == null ? null : (T) arguments.get(key);
    }

    public boolean c(String key) {
        return arguments != null && arguments.containsKey(key);
    }
}
