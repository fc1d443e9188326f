package c2;

/** Stand-in for the video player library's media item. */
public class g2_2 {
    public final String uri;

    private g2_2(String uri) {
        this.uri = uri;
    }

    public static g2_2 e(String uri) {
        return new g2_2(uri);
    }
}
