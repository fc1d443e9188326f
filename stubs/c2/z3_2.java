package c2;

/** Stand-in for the video player library's timeline; used only as a parameter type. */
public class z3_2 {
}
