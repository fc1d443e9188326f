package g3;

import c2.g2_2;

/** Stand-in for the video player library's HLS media source factory. */
public class q_2 {
    private final d4.v_2 dataSourceFactory;

    public q_2(d4.v_2 dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    public b0_2 c(g2_2 mediaItem) {
        return new b0_2(dataSourceFactory, mediaItem);
    }
}
