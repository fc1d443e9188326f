package c2;

import java.util.List;

/** Stand-in for the video player library's listener defaults: each does nothing. */
public final class d3_2 {

    public static void y(b3_2.d_2 listener) {
    }

    public static void n(b3_2.d_2 listener, boolean playWhenReady, int playbackState) {
    }

    public static void z(b3_2.d_2 listener, boolean shuffleModeEnabled) {
    }

    public static void m(b3_2.d_2 listener, w2.a_2 metadata) {
    }

    public static void a(b3_2.d_2 listener, e2.e_2 cueGroup) {
    }

    public static void d(b3_2.d_2 listener, r3.f_2 cueGroup) {
    }

    public static void e(b3_2.d_2 listener, v_2 metadata) {
    }

    public static void t(b3_2.d_2 listener, boolean playWhenReady, int reason) {
    }

    public static void u(b3_2.d_2 listener, int state) {
    }

    public static void j(b3_2.d_2 listener, boolean isPlaying) {
    }

    public static void x(b3_2.d_2 listener, int playbackState) {
    }

    public static void s(b3_2.d_2 listener, x2_2 error) {
    }

    public static void o(b3_2.d_2 listener, a3_2 playbackParameters) {
    }

    public static void F(b3_2.d_2 listener, float volume) {
    }

    public static void D(b3_2.d_2 listener, e4_2 tracks) {
    }

    public static void l(b3_2.d_2 listener, l2_2 mediaMetadata) {
    }

    public static void p(b3_2.d_2 listener, int repeatMode) {
    }

    public static void g(b3_2.d_2 listener, b3_2 player, b3_2.c_2 events) {
    }

    public static void q(b3_2.d_2 listener, int state) {
    }

    public static void b(b3_2.d_2 listener, b3_2.b_2 availableCommands) {
    }

    public static void C(b3_2.d_2 listener, z3_2 timeline, int reason) {
    }

    public static void E(b3_2.d_2 listener, g4.c0_2 videoSize) {
    }

    public static void B(b3_2.d_2 listener, int width, int height) {
    }

    public static void c(b3_2.d_2 listener, List cues) {
    }

    public static void A(b3_2.d_2 listener, boolean muted) {
    }

    public static void f(b3_2.d_2 listener, int windowIndex, boolean isPlaying) {
    }

    public static void k(b3_2.d_2 listener, g2_2 mediaItem, int reason) {
    }

    public static void v(b3_2.d_2 listener, b3_2.e_2 oldPosition, b3_2.e_2 newPosition, int reason) {
    }
}
