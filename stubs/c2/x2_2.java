package c2;

/** Stand-in for the video player library's playback error. */
public class x2_2 extends Exception {
    /** The error code. */
    public final int f;

    public x2_2(int code, String message) {
        super(message);
        f = code;
    }
}
