package b4;

import g3.g1_2;

/** Stand-in for the video player library's mapping track selector; only its track info is used. */
public class t_2 {

    /** The track groups of each renderer: video, audio and text. */
    public static class a_2 {
        private static final int[] TYPES = {2, 1, 3};
        private final g1_2[] groups;

        public a_2(g1_2[] groups) {
            this.groups = groups;
        }

        public int d() {
            return groups.length;
        }

        /** The renderer's type: 2 video, 1 audio, 3 text. */
        public int e(int renderer) {
            return TYPES[renderer];
        }

        public g1_2 f(int renderer) {
            return groups[renderer];
        }
    }
}
