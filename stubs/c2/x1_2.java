package c2;

/** Stand-in for the video player library's format: what one track of the media is. */
public class x1_2 {
    /** Id, unique within the media. */
    public final String f;
    /** Label. */
    public final String g;
    /** Language. */
    public final String h;
    /** Bitrate, -1 when unknown. */
    public final int m;
    /** Codecs. */
    public final String n;
    /** Sample MIME type. */
    public final String q;

    public x1_2(String id, String label, String language, int bitrate, String codecs,
                String sampleMimeType) {
        f = id;
        g = label;
        h = language;
        m = bitrate;
        n = codecs;
        q = sampleMimeType;
    }
}
