package g4;

/** Stand-in for the video player library's video size; used only as a parameter type. */
public class c0_2 {
}
