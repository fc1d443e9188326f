package z;

import android.widget.RemoteViews;

/** Stand-in for AndroidX notification compat; only its style base class is used. */
public class i_2 {

    /** A compat notification style. */
    public abstract static class d_2 {

        /** Applies the style to the builder. */
        public abstract void b(h_2 builder);

        /** The custom content view, null for none. */
        public abstract RemoteViews e(h_2 builder);

        /** The custom big content view, null for none. */
        public abstract RemoteViews d(h_2 builder);
    }
}
