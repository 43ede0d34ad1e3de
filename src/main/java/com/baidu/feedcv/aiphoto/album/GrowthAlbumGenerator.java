/*
 * Builds a growth album from photos in the configured time range. generate deduplicates them,
 * scores their ages, keeps shots with at most one person, scores their quality and thins them to a
 * short list. While more than 20 photos remain it deduplicates again with rising thresholds. It
 * then either spreads its picks across time clusters (more than 30 photos) or takes the best
 * scored, and both paths output time-ordered lists. generateRandom is a quicker preview that
 * shuffles up to 120 photos and age-filters them in batches without quality scoring, and init must
 * be called before either.
 */
package com.baidu.feedcv.aiphoto.album;

import android.content.Context;
import android.util.Log;

import com.baidu.feedcv.aiphoto.algo.cluster.Cluster;
import com.baidu.feedcv.aiphoto.algo.cluster.Clusterer;
import com.baidu.feedcv.aiphoto.algo.cluster.DataPoint;
import com.baidu.feedcv.aiphoto.api.Album;
import com.baidu.feedcv.aiphoto.api.AlbumCallback;
import com.baidu.feedcv.aiphoto.api.AlbumConfig;
import com.baidu.feedcv.aiphoto.api.AlbumItem;
import com.baidu.feedcv.aiphoto.model.ModelWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class GrowthAlbumGenerator implements AlbumGenerator {

    /**
     * Assigned only by init; generate and generateRandom read all four.
     */
    private Context context;
    private AlbumConfig config;
    private AlbumCallback callback;
    private ModelWrapper model;


    /**
     * Wraps each photo as a type-1 item in list order, with its toString as info; the first item
     * is the cover, or null for an empty list, which still yields an album. A non-empty configured
     * title or subtitle replaces 成长日记 and the subtitle built from field 1 of the end time.
     */
    private static Album buildAlbum(AlbumConfig config, List<DetailPhotoInfo> list) {
        List<AlbumItem> items = new ArrayList<>();
        for (DetailPhotoInfo info : list) {
            AlbumItem item = new AlbumItem();
            item.setType(1);
            item.setPath(info.path);
            String photoInfo = info.toString();
            item.setInfo(photoInfo);
            items.add(item);
        }
        String subTitle = config.getEndTime().get(1) + "年";
        String albumName = config.getTitle() == null || config.getTitle().equals("") ? "成长日记" : config.getTitle();
        String albumSubTitle = config.getSubTitle() == null || config.getSubTitle().equals("") ? subTitle : config.getSubTitle();
        AlbumItem cover = items.size() > 0 ? items.get(0) : null;
        Album album = new Album(config.getType(), albumName, albumSubTitle, "", cover, items);
        return album;
    }

    @Override
    public void init(AlbumConfig config, Context context, ModelWrapper model, String modelDir, AlbumCallback callback) {
        this.config = config;
        this.context = context;
        this.model = model;
        this.callback = callback;
        this.model.ensureNima(modelDir);
        this.model.ensureAge2(modelDir);
    }

    /**
     * Keeps the photos with at most one person; returns an empty list when their ratio is below 0.03.
     * @param list photo list
     * @return the kept photos
     */
    private static List<DetailPhotoInfo> filterBabies(List<DetailPhotoInfo> list) {
        List<DetailPhotoInfo> rlt = new ArrayList<>();
        int num = 0;
        for (DetailPhotoInfo p : list) {
            if (p.personCount <= 1) {
                num++;
                rlt.add(p);
            }
        }

        // Reject when the ratio is too small
        double left = num / (list.size() + 0.1);
        Log.d("age2 ", "baby_rito baby_num total_num: " +  String.valueOf(left)+ " " + String.valueOf(num) + " " + String.valueOf(list.size()));
        // The 0.1 added to the size avoids division by zero on an empty list; for example 2 kept
        // of 100 gives 2 / 100.1 ≈ 0.02, below 0.03, so nothing is returned, while 4 of 100 gives
        // about 0.04 and is kept.
        if (left < 0.03) {
            rlt = new ArrayList<>();
        }
        return rlt;
    }

    /**
     * Clusters the photos into time periods by shooting time, largest cluster first.
     * @param photos photo list
     * @return the non-empty clusters
     */
    private List<List<DetailPhotoInfo>> clusterByTime(List<DetailPhotoInfo> photos) {
        List<float[]> dataSet = new ArrayList<>();
        for (int i = 0; i < photos.size(); ++i) {
            // Offsets each shooting time from a fixed reference instant and converts milliseconds
            // to hours, giving a one-dimensional point; for example 7,200,000 ms after the
            // reference becomes 2.0.
            long diff = (photos.get(i).dateMillis - 1262275200000L) ;
            float data[] = new float[]{ (float)(diff/ 1000F / 60 / 60) };
            // Point i is built from photo i; the loop below relies on that ordering when it reads
            // photos.get(t.index).
            dataSet.add(i, data);
        }
        // One cluster per ten photos, capped at 10; generate only calls this with more than 30
        // photos, so the count is at least 3, and 55 photos give 5.
        int clusterCount = Math.min(10, (photos.size() / 10));
        Clusterer cluster = new Clusterer(clusterCount, dataSet);
        // Get the clusters, largest first
        List<Cluster> centroids = new ArrayList<>(cluster.getClusters());
        Collections.sort(centroids, new Comparator<Cluster>() {
            @Override
            public int compare(Cluster x, Cluster y) {
                return y.points.size() - x.points.size();
            }
        });
        List<List<DetailPhotoInfo>> groups = new ArrayList<>();
        for (Cluster s : centroids) {
            // Empty clusters are dropped, so every returned group has at least one photo, which
            // generate relies on when it takes g.get(0).
            if (s.points.size() == 0) continue;
            List<DetailPhotoInfo> subList = new ArrayList<>();
            for (DataPoint t : s.points) {
                subList.add(photos.get(t.index));
            }
            groups.add(subList);
        }
        return groups;
    }

    @Override
    public void generate() {
        // Load the photo list
        List<DetailPhotoInfo> all = new PhotoLoader(context).load(config.getStartTime(), config.getEndTime());

        // For large galleries only the latest 1500 photos are kept, for performance
        if (all.size() > 1500) {
            // subList is a view of the loaded list, and all is reassigned to it, so the total
            // count reported later is the trimmed size, at most 1500.
            List<DetailPhotoInfo> photos_end = all.subList(all.size()-1500, all.size());
                all = photos_end;
        }

        List<DetailPhotoInfo> all1 = all;
        List<DetailPhotoInfo> all2;
        // An empty range ends early with a null album.
        if (all1 == null || all1.size() == 0) {
            callback.onGenerateAlbum(null, config.getId(), true);
            return;
        }
        // Remove duplicates
        model.resetRms(4.5, 5);
        // resetRms is called before each dedupByPhash pass; its first argument rises 4.5, 4.8,
        // 5.1, 5.5 across the passes made here.
        all2 = model.dedupByPhash(all1);
        // Estimate ages
        model.scoreAge(all2);

        // The ratio check inside filterBabies can empty the whole list, which sends generate to
        // the null-album branch.
        all2 = filterBabies(all2);

        // Score image quality
        model.scoreNima(all2);

        // Keep photos with a quality score of at least 4.5
        List<DetailPhotoInfo> left = new ArrayList<>();
        for (DetailPhotoInfo p : all2) {
            // Only photos scoring at least 4.5 survive; scoreNima ran on the already filtered
            // list, so rejected photos are never scored.
            if (p.nimaScore >= 4.5) {
                left.add(p);
            }
        }

        all2 = left;

        if (all2.size() != 0) {
            // Deduplicate more strictly while more than 20 photos remain
            if ((all2.size() > 20)) {
                // Each stricter pass runs only if the previous one still left more than 20 photos,
                // so at most three extra passes happen and more than 20 may remain afterwards.
                model.resetRms(4.8, 5);
                all2 = model.dedupByPhash(all2);
                if ((all2.size() > 20)) {
                    model.resetRms(5.1, 5);
                    all2 = model.dedupByPhash(all2);
                    if ((all2.size() > 20)) {
                        model.resetRms(5.5, 5);
                        all2 = model.dedupByPhash(all2);
                    }
                }
            }

            List<DetailPhotoInfo> out = new ArrayList<>();
            // More than 30 photos take the time-cluster path; 30 or fewer go straight to the top
            // 15 by score.
            if (all2.size() > 30) {
                // golden is the target size of the main section, and backup / 3 (5) caps the
                // backups.
                int golden = 10;
                int backup = 15;
                List<List<DetailPhotoInfo>> groups = clusterByTime(all2);
                List<DetailPhotoInfo> mostGood = new ArrayList<>();
                List<DetailPhotoInfo> betterGood = new ArrayList<>();
                for (List<DetailPhotoInfo> g : groups) {
                    Collections.sort(g, new Comparator<DetailPhotoInfo>() {
                        @Override
                        public int compare(DetailPhotoInfo s0, DetailPhotoInfo s1) {
                            // Higher scores come first; only equal scores compare equal.
                            return Double.compare(s1.nimaScore, s0.nimaScore);
                        }
                    });
                    // Each group is sorted best first, so its top photo goes to mostGood and the
                    // rest become candidates for the remaining slots.
                    mostGood.add(g.get(0));
                    betterGood.addAll(g.subList(1, g.size()));
                }
                Collections.sort(betterGood, new Comparator<DetailPhotoInfo>() {
                    @Override
                    public int compare(DetailPhotoInfo s0, DetailPhotoInfo s1) {
                        return Double.compare(s1.nimaScore, s0.nimaScore);
                    }
                });

                List<DetailPhotoInfo> most = new ArrayList<>();
                List<DetailPhotoInfo> better = new ArrayList<>();

                // Add the best photo of each cluster, so the photos are spread evenly over time
                most.addAll(mostGood);
                // Add the next best
                if (betterGood.size() > 0) {
                    // Fills the main section up to golden: with 4 clusters, 6 more of the best
                    // remaining photos are taken; once most already holds 10, the bound is 0 and
                    // nothing is added.
                    List<DetailPhotoInfo> cc = betterGood.subList(0, Math.min(betterGood.size(), golden - most.size()));
                    most.addAll(cc);
                    // Removes the promoted photos so the backups below are drawn only from what is
                    // left; cc was already copied into most by addAll.
                    betterGood.removeAll(cc);
                }

                // Sort by time
                Collections.sort(most, new Comparator<DetailPhotoInfo>() {
                    @Override
                    public int compare(DetailPhotoInfo s0, DetailPhotoInfo s1) {
                        // Ascending by shooting time in whole seconds, so the album reads
                        // chronologically.
                        return (int) (s0.dateMillis / 1000 - s1.dateMillis / 1000);
                    }
                });

                // Up to five backup photos, sorted by time
                if (betterGood.size() > 0) {
                    // The next best remaining photos, at most backup / 3 = 5, become backups
                    // placed after the main section.
                    List<DetailPhotoInfo> cc = betterGood.subList(0, Math.min(backup / 3, betterGood.size()));
                    better.addAll(cc);
                }
                Collections.sort(better, new Comparator<DetailPhotoInfo>() {
                    @Override
                    public int compare(DetailPhotoInfo s0, DetailPhotoInfo s1) {
                        return (int) (s0.dateMillis / 1000 - s1.dateMillis / 1000);
                    }
                });
                out.addAll(most);
                out.addAll(better);
            } else {
                // Few photos: take the 15 best scored
                List<DetailPhotoInfo> most = new ArrayList<>();
                most.addAll(all2);
                Collections.sort(most, new Comparator<DetailPhotoInfo>() {
                    @Override
                    public int compare(DetailPhotoInfo s0, DetailPhotoInfo s1) {
                        return Double.compare(s1.nimaScore, s0.nimaScore);
                    }
                });
                // Keeps at most the 15 highest scores before reordering them by time; with 12
                // photos all 12 stay.
                most = most.subList(0, Math.min(15, most.size()));
                // Sort by time
                Collections.sort(most, new Comparator<DetailPhotoInfo>() {
                    @Override
                    public int compare(DetailPhotoInfo s0, DetailPhotoInfo s1) {
                        return (int) (s0.dateMillis / 1000 - s1.dateMillis / 1000);
                    }
                });
                out.addAll(most);
            }
            all2 = out;

            Album album = buildAlbum(config, all2);
            // The total is the number of loaded photos after the 1500 trim, not the number
            // selected.
            album.setTotalCount(all.size());
            callback.onGenerateAlbum(album, config.getId(), true);
        } else {
            Album album = null;
            callback.onGenerateAlbum(album, config.getId(), true);
        }
    }

    @Override
    public AlbumConfig getConfig() {
        return config;
    }

    @Override
    public void generateRandom() {
        // Load the photo list
        List<DetailPhotoInfo> all = new PhotoLoader(context).load(config.getStartTime(), config.getEndTime());

        // Shuffle, handling only the first 120 photos
        all = all.subList(0, Math.min(120, all.size()));
        // Shuffles the first up-to-120 loaded photos in place through the view, so the batches
        // below sample them in random order.
        Collections.shuffle(all);

        // Filter in batches of 20
        List<DetailPhotoInfo> sublist = new ArrayList<>();

        // Batches are age-scored and filtered one at a time until at least 6 photos pass; the
        // check comes before each batch, so one batch can overshoot, for example 5 then 12 gives
        // 17.
        for (int i = 0; i < all.size(); i += 20) {
            // Stop once at least 6 photos are found
            if (sublist.size() >= 6) {
                break;
            }
            List<DetailPhotoInfo> tmp = all.subList(i, Math.min(all.size(), i + 20));
            model.scoreAge(tmp);
            // The ratio rule applies per batch here: one kept photo out of 20 gives 1 / 20.1 ≈
            // 0.05, so any batch with a kept photo contributes it.
            List<DetailPhotoInfo> left = filterBabies(tmp);
            sublist.addAll(left);
        }

        // Trims to 15, so the 17 from the example above becomes 15; no quality score is computed
        // on this path.
        sublist = sublist.subList(0, Math.min(15, sublist.size()));

        // An empty sublist still produces an album, with no items and a null cover.
        Album album = buildAlbum(config, sublist);

        // Unlike generate, this passes false as the last callback argument.
        callback.onGenerateAlbum(album, config.getId(), false);
    }

}
