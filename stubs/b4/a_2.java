package b4;

/** Stand-in for the video player library's adaptive track selection; only its factory is used. */
public class a_2 {

    /** The factory handed to DefaultTrackSelector. */
    public static class b_2 {
    }
}
