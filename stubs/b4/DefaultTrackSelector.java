package b4;

import android.content.Context;

import c2.x1_2;

import g3.e1_2;
import g3.g1_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the video player library's track selector: selects among the tracks of the media
 * that the player read, under the parameters it is given.
 */
public class DefaultTrackSelector {
    private d_2 parameters = new d_2(null);
    private t_2.a_2 mappedTrackInfo;

    public DefaultTrackSelector(Context context, a_2.b_2 trackSelectionFactory) {
    }

    public t_2.a_2 j() {
        return mappedTrackInfo;
    }

    public d_2 F() {
        return parameters;
    }

    public void a0(d_2.a_2 builder) {
        c0(builder.A());
    }

    public void c0(d_2 parameters) {
        this.parameters = parameters;
    }

    /** Takes the track groups of the media read, one entry per renderer. */
    public void setTracks(g1_2[] groups) {
        mappedTrackInfo = new t_2.a_2(groups);
    }

    /**
     * Per renderer: none while disabled; else its override; else for video the formats of the
     * first group within the highest bitrate, highest first, or the lowest alone; for audio the
     * first group's format; for text none.
     */
    public v_2 selections() {
        int count = mappedTrackInfo == null ? 0 : mappedTrackInfo.d();
        x1_2[][] selected = new x1_2[count][];
        for (int renderer = 0; renderer < count; renderer++) {
            g1_2 groups = mappedTrackInfo.f(renderer);
            e_2 override = parameters.overrides.get(renderer);
            if (parameters.disabled.contains(renderer)) {
                continue;
            } else if (override != null && parameters.overrideGroups.get(renderer) == groups) {
                selected[renderer] = new x1_2[override.tracks.length];
                for (int i = 0; i < override.tracks.length; i++) {
                    selected[renderer][i] = groups.c(override.group).d(override.tracks[i]);
                }
            } else if (groups.f > 0 && mappedTrackInfo.e(renderer) == 2) {
                selected[renderer] = selectVideo(groups.c(0));
            } else if (groups.f > 0 && mappedTrackInfo.e(renderer) == 1) {
                selected[renderer] = new x1_2[] {groups.c(0).d(0)};
            }
        }
        return new v_2(selected);
    }

    private x1_2[] selectVideo(e1_2 group) {
        List<x1_2> within = new ArrayList<>();
        x1_2 lowest = group.d(0);
        for (int i = 0; i < group.f; i++) {
            if (group.d(i).m <= parameters.maxVideoBitrate) {
                within.add(group.d(i));
            }
            if (group.d(i).m < lowest.m) {
                lowest = group.d(i);
            }
        }
        within.sort((first, second) -> Integer.compare(second.m, first.m));
        return within.isEmpty() ? new x1_2[] {lowest} : within.toArray(new x1_2[0]);
    }

    /** Selection parameters. */
    public static class d_2 {
        final Set<Integer> disabled = new HashSet<>();
        final Map<Integer, e_2> overrides = new HashMap<>();
        final Map<Integer, g1_2> overrideGroups = new HashMap<>();
        int maxVideoBitrate = Integer.MAX_VALUE;

        d_2(d_2 from) {
            if (from != null) {
                disabled.addAll(from.disabled);
                overrides.putAll(from.overrides);
                overrideGroups.putAll(from.overrideGroups);
                maxVideoBitrate = from.maxVideoBitrate;
            }
        }

        public a_2 j() {
            return new a_2(this);
        }

        /** Builds parameters, starting from others. */
        public static class a_2 {
            private final d_2 parameters;

            a_2(d_2 from) {
                parameters = new d_2(from);
            }

            /** Clears the renderer's override. */
            public a_2 Z(int renderer) {
                parameters.overrides.remove(renderer);
                parameters.overrideGroups.remove(renderer);
                return this;
            }

            public a_2 s0(int renderer, boolean disabled) {
                if (disabled) {
                    parameters.disabled.add(renderer);
                } else {
                    parameters.disabled.remove(renderer);
                }
                return this;
            }

            /** Sets the renderer's override for its groups. */
            public a_2 t0(int renderer, g1_2 groups, e_2 override) {
                parameters.overrides.put(renderer, override);
                parameters.overrideGroups.put(renderer, groups);
                return this;
            }

            /** Sets the highest video bitrate allowed. */
            public a_2 q0(int maxVideoBitrate) {
                parameters.maxVideoBitrate = maxVideoBitrate;
                return this;
            }

            public d_2 A() {
                return new d_2(parameters);
            }
        }
    }

    /** An override: tracks of one group. */
    public static class e_2 {
        final int group;
        final int[] tracks;

        public e_2(int group, int[] tracks) {
            this.group = group;
            this.tracks = tracks;
        }
    }
}
