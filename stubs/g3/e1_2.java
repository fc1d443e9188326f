package g3;

import c2.x1_2;

/** Stand-in for the video player library's track group: formats of one kind. */
public class e1_2 {
    /** The group's id. */
    public final String h;
    /** The format count. */
    public final int f;
    private final x1_2[] formats;

    public e1_2(String id, x1_2... formats) {
        h = id;
        f = formats.length;
        this.formats = formats;
    }

    public x1_2 d(int index) {
        return formats[index];
    }
}
