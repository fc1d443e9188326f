package r3;

/** Stand-in for the video player library's cue group; used only as a parameter type. */
public class f_2 {
}
