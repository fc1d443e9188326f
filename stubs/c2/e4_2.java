package c2;

/** Stand-in for the video player library's tracks; used only as a parameter type. */
public class e4_2 {
}
