/*
 * Narrows a list of VUContentMetadata according to the chosen enum constant, and each constant
 * hands filter(target, selection) to its own private Filter strategy. All returns the list
 * untouched. Movies drops every entry that has TV info. TvSeries collapses the TV entries into one
 * built entry per series name. TvProgram keeps only the episodes of the series named by selection.
 * Movies and TvProgram remove from the caller's list in place and return that same instance, so
 * target must be mutable; TvSeries leaves target unchanged and returns a new list. Only TvProgram
 * reads selection.
 */
package com.draratro.snei.vu.vuplugin.storeprovider;

import android.text.TextUtils;
import android.util.Pair;

import com.draratro.snei.vu.vuplugin.coreservice.VUContentMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

enum DrmContentFilter {
    All(new NoFilter()),
    Movies(new MoviesFilter()),
    TvSeries(new TvSeriesFilter()),
    TvProgram(new TvProgramFilter());

    private final Filter mFilter;

    DrmContentFilter(Filter filter) {
        mFilter = filter;
    }

    /**
     * Dispatches to the strategy bound to this constant, so the returned list may be target itself
     * or a new list, depending on the constant.
     */
    List<VUContentMetadata> filter(List<VUContentMetadata> target, String selection) {
        return mFilter.filter(target, selection);
    }

    private interface Filter {
        List<VUContentMetadata> filter(List<VUContentMetadata> target, String selection);
    }

    private static class NoFilter implements Filter {
        @Override
        public List<VUContentMetadata> filter(List<VUContentMetadata> target, String selection) {
            return target;
        }
    }

    private static class MoviesFilter implements Filter {
        @Override
        public List<VUContentMetadata> filter(List<VUContentMetadata> target, String selection) {
            // Removal goes through the iterator so the list can shrink during the walk without a
            // ConcurrentModificationException; an entry counts as a movie exactly when getTvInfo()
            // is null.
            Iterator<VUContentMetadata> ite = target.iterator();
            while (ite.hasNext()) {
                VUContentMetadata data = ite.next();
                if (data.getTvInfo() != null) {
                    ite.remove();
                }
            }
            return target;
        }
    }

    private static class TvSeriesFilter implements Filter {
        @Override
        public List<VUContentMetadata> filter(List<VUContentMetadata> target, String selection) {
            // Pair: the episode VUMetadata which has the minimum episode number and the episode count.
            // Key: The Series name.
            Map<String, Pair<VUContentMetadata, Integer>> map = new HashMap<String, Pair<VUContentMetadata, Integer>>();
            // Entries without TV info are skipped, so movies never appear in the result.
            for (VUContentMetadata data : target) {
                if (data.getTvInfo() == null) {
                    continue;
                }
                addToMap(map, data);
            }
            List<VUContentMetadata> ret = new ArrayList<VUContentMetadata>();
            // The output follows HashMap iteration order, not the order of the input list.
            for (Pair<VUContentMetadata, Integer> val : map.values()) {
                ret.add(buildSeriesMetadata(val.first, val.second));
            }
            return ret;
        }

        private void addToMap(Map<String, Pair<VUContentMetadata, Integer>> map, VUContentMetadata data) {
            String seriesName = data.getTvInfo().getSeriesName();
            Pair<VUContentMetadata, Integer> val = map.get(seriesName);
            if (val == null) {
                map.put(seriesName, Pair.create(data, 1));
            } else {
                int count = val.second;
                count++;
                // Keeps the entry with the strictly smaller episode number, so on a tie the one
                // seen first stays; for example, episodes 3, 1 and 2 of one series end as the pair
                // (episode 1, count 3).
                if (val.first.getTvInfo().getEpisodeNumber() > data.getTvInfo().getEpisodeNumber()) {
                    map.put(seriesName, Pair.create(data, count));
                } else {
                    map.put(seriesName, Pair.create(val.first, count));
                }
            }
        }

        private VUContentMetadata buildSeriesMetadata(VUContentMetadata data, int count) {
            // The series name, the chosen episode's image URL and product id, and the episode
            // count go into the builder, with zero for the other numeric arguments; copying the
            // episode's TV info keeps the result recognisable as TV content with that series name.
            VUContentMetadata.Builder builder = new VUContentMetadata.Builder(0L, data.getTvInfo().getSeriesName(),
                    data.getImageUrl(), count, 0L, 0L, 0L, 0L, true, data.getProductId());
            builder.setTvInfo(data.getTvInfo());
            return builder.build();
        }
    }

    private static class TvProgramFilter implements Filter {
        @Override
        public List<VUContentMetadata> filter(List<VUContentMetadata> target, String selection) {
            if (TextUtils.isEmpty(selection)) {
                // if selection argument is empty, clear all metadata.
                target.clear();
            } else {
                Iterator<VUContentMetadata> ite = target.iterator();
                while (ite.hasNext()) {
                    VUContentMetadata data = ite.next();
                    // Entries without TV info are dropped, and the series name must equal
                    // selection exactly, case included.
                    if (data.getTvInfo() == null || !selection.equals(data.getTvInfo().getSeriesName())) {
                        ite.remove();
                    }
                }
            }
            return target;
        }
    }
}
