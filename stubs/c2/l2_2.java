package c2;

/** Stand-in for the video player library's media metadata; used only as a parameter type. */
public class l2_2 {
}
