package w2;

/** Stand-in for the video player library's metadata; used only as a parameter type. */
public class a_2 {
}
