package g3;

/** Stand-in for the video player library's track group array: the groups of one renderer. */
public class g1_2 {
    /** The group count. */
    public final int f;
    private final e1_2[] groups;

    public g1_2(e1_2... groups) {
        f = groups.length;
        this.groups = groups;
    }

    public e1_2 c(int index) {
        return groups[index];
    }
}
