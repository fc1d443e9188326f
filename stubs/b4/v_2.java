package b4;

import c2.x1_2;

/** Stand-in for the video player library's current track selections, one per renderer. */
public class v_2 {
    public final int a;
    private final x1_2[][] formats;

    public v_2(x1_2[][] formats) {
        this.formats = formats;
        a = formats.length;
    }

    /** The renderer's selection, null when it has none. */
    public a_2 a(int renderer) {
        return formats[renderer] == null ? null : new a_2(formats[renderer]);
    }

    /** The formats that one renderer plays. */
    public static class a_2 {
        private final x1_2[] formats;

        a_2(x1_2[] formats) {
            this.formats = formats;
        }

        public x1_2 a(int index) {
            return formats[index];
        }
    }
}
