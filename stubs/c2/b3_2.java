package c2;

import java.util.List;

/** Stand-in for the video player library's player type, with its listener and parameter types. */
public interface b3_2 {

    /** Player events; the defaults that overrides may call are in d3_2. */
    interface d_2 {
        void M();

        void T(boolean playWhenReady, int playbackState);

        void a0(boolean shuffleModeEnabled);

        /** Loading starts (true) and ends (false). */
        void J(boolean isLoading);

        /** Prepared media is ready to show its first frame. */
        void L();

        /** The media can't be played. */
        void R(x2_2 error);

        void t(w2.a_2 metadata);

        void V(e2.e_2 cueGroup);

        void c(r3.f_2 cueGroup);

        void U(v_2 metadata);

        void A(boolean playWhenReady, int reason);

        void C(int state);

        void B(boolean isPlaying);

        /** "Is playing" changed. */
        void p0(boolean isPlaying);

        void h(int playbackState);

        void k0(x2_2 error);

        void i(a3_2 playbackParameters);

        void Q(float volume);

        void X(e4_2 tracks);

        void i0(l2_2 mediaMetadata);

        void S(int repeatMode);

        void H(b3_2 player, c_2 events);

        void z(int state);

        void Z(b_2 availableCommands);

        void P(z3_2 timeline, int reason);

        void w(g4.c0_2 videoSize);

        void e0(int width, int height);

        void k(List cues);

        void a(boolean muted);

        void o0(int windowIndex, boolean isPlaying);

        void O(g2_2 mediaItem, int reason);

        void m0(e_2 oldPosition, e_2 newPosition, int reason);
    }

    /** Used only as a parameter type. */
    class b_2 {
    }

    /** Used only as a parameter type. */
    class c_2 {
    }

    /** Used only as a parameter type. */
    class e_2 {
    }
}
