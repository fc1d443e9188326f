package g3;

import c2.g2_2;
import c2.x1_2;
import c2.x2_2;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the video player library's HLS media source. When the player prepares, it reads
 * the playlist into track groups and a duration; it loads no segments.
 */
public class b0_2 {
    private static final Pattern SEGMENT = Pattern.compile("^#EXTINF:([0-9.]+)", Pattern.MULTILINE);
    private final d4.v_2 dataSource;
    private final g2_2 mediaItem;
    /** The groups of the video, audio and text renderers; none until read. */
    public g1_2[] groups = {new g1_2(), new g1_2(), new g1_2()};
    public long durationMs;

    b0_2(d4.v_2 dataSource, g2_2 mediaItem) {
        this.dataSource = dataSource;
        this.mediaItem = mediaItem;
    }

    /**
     * A master playlist gives a video format per variant and a group per audio or subtitle
     * rendition; a media playlist one video format. The duration is that of the first variant.
     */
    public void read() throws x2_2 {
        try {
            URL url = new URL(mediaItem.uri);
            String playlist = dataSource.read(url);
            if (!playlist.startsWith("#EXTM3U")) {
                throw new x2_2(3001, mediaItem.uri + " is not a playlist");
            }
            List<x1_2> variants = new ArrayList<>();
            List<e1_2> audio = new ArrayList<>();
            List<e1_2> text = new ArrayList<>();
            String firstVariant = null;
            String[] lines = playlist.split("\\R");
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].startsWith("#EXT-X-STREAM-INF:")) {
                    // The sample type comes from the codecs, so a variant without them has none.
                    String codecs = attribute(lines[i], "CODECS");
                    variants.add(new x1_2("video:" + variants.size(), null, null,
                            Integer.parseInt(attribute(lines[i], "BANDWIDTH")),
                            codecs, codecs == null ? null : "video/mp4"));
                    if (firstVariant == null && i + 1 < lines.length) {
                        firstVariant = lines[i + 1].trim();
                    }
                } else if (lines[i].startsWith("#EXT-X-MEDIA:")) {
                    String type = attribute(lines[i], "TYPE");
                    List<e1_2> renditions = "AUDIO".equals(type) ? audio
                            : "SUBTITLES".equals(type) ? text : null;
                    if (renditions != null) {
                        String id = type.toLowerCase() + ":" + renditions.size();
                        renditions.add(new e1_2(id, new x1_2(id, attribute(lines[i], "NAME"),
                                attribute(lines[i], "LANGUAGE"), -1, null,
                                renditions == audio ? "audio/mp4a-latm" : "text/vtt")));
                    }
                }
            }
            if (firstVariant == null) {
                variants.add(new x1_2("video:0", null, null, -1, null, "video/mp4"));
            } else {
                playlist = dataSource.read(new URL(url, firstVariant));
            }
            double seconds = 0;
            Matcher segment = SEGMENT.matcher(playlist);
            while (segment.find()) {
                seconds += Double.parseDouble(segment.group(1));
            }
            durationMs = Math.round(seconds * 1000);
            groups = new g1_2[] {new g1_2(new e1_2("video", variants.toArray(new x1_2[0]))),
                    new g1_2(audio.toArray(new e1_2[0])), new g1_2(text.toArray(new e1_2[0]))};
        } catch (IOException e) {
            throw new x2_2(2001, "Can't read " + mediaItem.uri + ": " + e);
        } catch (NumberFormatException e) {
            throw new x2_2(3002, "Malformed playlist " + mediaItem.uri + ": " + e.getMessage());
        }
    }

    /** The value of a tag's attribute, unquoted, or null. */
    private static String attribute(String line, String name) {
        Matcher value = Pattern.compile("[:,]" + name + "=(\"([^\"]*)\"|[^,]*)").matcher(line);
        return !value.find() ? null : value.group(2) != null ? value.group(2) : value.group(1);
    }
}
