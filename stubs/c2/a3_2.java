package c2;

/** Stand-in for the video player library's playback parameters; used only as a parameter type. */
public class a3_2 {
}
