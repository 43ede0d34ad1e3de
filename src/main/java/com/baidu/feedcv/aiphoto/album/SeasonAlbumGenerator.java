/*
 * Builds a season album from photos in the configured time range. generate splits the photos into
 * groups: one group when there are fewer than 30, otherwise up to the five largest time clusters.
 * selectPhotos cuts each group down through dedup, classification, label filtering, inDoor and
 * quality thresholds and selectByScore. A budget of 15 is then shared among the groups by size,
 * and selectTopScored picks each share. When more than 10 are merged, the result is cut to the 10
 * best plus up to 5 backups, each part ordered by time. generateRandom instead shuffles up to 120
 * photos and label-filters them in batches, and init must run first.
 */
package com.baidu.feedcv.aiphoto.album;

import android.content.Context;

import com.baidu.feedcv.aiphoto.algo.cluster.Cluster;
import com.baidu.feedcv.aiphoto.algo.cluster.Clusterer;
import com.baidu.feedcv.aiphoto.algo.cluster.DataPoint;
import com.baidu.feedcv.aiphoto.api.Album;
import com.baidu.feedcv.aiphoto.api.AlbumCallback;
import com.baidu.feedcv.aiphoto.api.AlbumConfig;
import com.baidu.feedcv.aiphoto.api.AlbumItem;
import com.baidu.feedcv.aiphoto.utils.HashUtils;
import com.baidu.feedcv.aiphoto.model.ModelWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SeasonAlbumGenerator implements AlbumGenerator {
    /**
     * Assigned only by init; generate and generateRandom read all four.
     */
    private Context context;
    private ModelWrapper model;
    private AlbumConfig config;
    private AlbumCallback callback;


    /**
     * Wraps photos as in the other generators; the name comes from the season map unless a
     * non-empty title is configured, and a non-empty configured subtitle replaces the year-based
     * one.
     */
    private static Album buildSeasonAlbum(List<DetailPhotoInfo> list, AlbumConfig config) {
        List<AlbumItem> items = new ArrayList<>();
        for (DetailPhotoInfo info : list) {
            AlbumItem item = new AlbumItem();
            item.setType(1);
            item.setPath(info.path);
            String photoInfo = info.toString();
            item.setInfo(photoInfo);
            items.add(item);
        }

        Map<String, String> seasonFile2Nmae = new HashMap<>();
        seasonFile2Nmae.put("spring", "春季合辑");
        seasonFile2Nmae.put("summer", "夏季合辑");
        seasonFile2Nmae.put("fall", "秋季合辑");
        seasonFile2Nmae.put("winter", "冬季合辑");

        // Winter albums take the year of the start time
        String subTitle = (config.getType().equals("winter") ? config.getStartTime() : config.getEndTime()).get(1) + "年";

        String seasonFileName = config.getType();
        // Types other than spring, summer, fall and winter map to null, which stays the name
        // unless a title is set.
        String albumName = seasonFile2Nmae.get(seasonFileName);
        albumName = config.getTitle() == null || config.getTitle().equals("") ? albumName : config.getTitle();
        String albumSubTitle = config.getSubTitle() == null || config.getSubTitle().equals("") ? subTitle : config.getSubTitle();
        AlbumItem cover = items.size() > 0 ? items.get(0) : null;
        Album album = new Album(config.getType(), albumName, albumSubTitle, "", cover, items);
        return album;
    }

    /**
     * Each stage works on the survivors of the previous one, so scoreIoDoor sees only
     * label-accepted photos and scoreNima only those with inDoor at or below 0.5.
     */
    private List<DetailPhotoInfo> selectPhotos(List<DetailPhotoInfo> photos) {
        model.resetRms(4.5, 5);
        List<DetailPhotoInfo> photosWithoutDup = model.dedupByPhash(photos);
        // classifyGroups runs before filterByLabels, which parses predictResults; generateRandom
        // calls them in the same order.
        model.classifyGroups(photosWithoutDup);

        List<DetailPhotoInfo> labeledPhotos = filterByLabels(photosWithoutDup);
        model.scoreIoDoor(labeledPhotos);
        List<DetailPhotoInfo> photosWithInDoor = new ArrayList<>();
        for (DetailPhotoInfo p : labeledPhotos) {
            // Keeps photos whose inDoor value is at most 0.5; exactly 0.5 is kept.
            if (p.inDoor <= 0.5) {
                photosWithInDoor.add(p);
            }
        }

        model.scoreNima(photosWithInDoor);

        // Keep photos with a quality score of at least 5
        List<DetailPhotoInfo> leftPhotos = new ArrayList<>();
        for (DetailPhotoInfo p : photosWithInDoor) {
            if (p.nimaScore >= 5) {
                leftPhotos.add(p);
            }
        }
        photos = leftPhotos;

        // selectByScore gets the quality survivors and 0.65, and its result is what this group
        // offers to quota planning.
        photos = model.selectByScore(photos, 0.65);
        return photos;
    }

    private List<DetailPhotoInfo> selectTopScored(List<DetailPhotoInfo> photos, int count) {
        // Returns the input list itself, unchanged and not re-sorted by time, when it has no more
        // than count photos; generate relies on this to absorb quotas larger than a group.
        if (photos.size() <= count) {
            return photos;
        }

        for (DetailPhotoInfo p : photos) {
            // sharpness is overwritten with nimaScore on every photo passed in and then used as a
            // working score that the penalties below lower.
            p.sharpness = p.nimaScore;
        }

        Comparator<String> vsc = new Comparator<String>() {
            @Override
            public int compare(String v1, String v2) {
                float f1 = Float.parseFloat(v1);
                float f2 = Float.parseFloat(v2);
                // Compares probability strings after scaling by 1000 and truncating, so values
                // closer than 0.001 compare equal.
                return (int) (f1 * 1000 - f2 * 1000);
            }
        };

        // Pick the best photo repeatedly, lowering the score of photos with the same top class
        List<DetailPhotoInfo> summaryList = new ArrayList<>();
        List<DetailPhotoInfo> ltmp = new ArrayList<>(photos);
        // Each round re-sorts by working score, takes the top photo and subtracts 0.1 from each
        // remaining photo whose indexOfMax class matches; for example A 6.0 and B 5.95 sharing a
        // class and C 5.9 in another give A then C, because B drops to 5.85.
        for (int k = 0; k < count; ++k) {
            Collections.sort(ltmp, new Comparator<DetailPhotoInfo>() {
                @Override
                public int compare(DetailPhotoInfo s0, DetailPhotoInfo s1) {
                    return Double.compare(s1.sharpness, s0.sharpness);
                }
            });

            summaryList.add(ltmp.get(0));
            int max = HashUtils.indexOfMax(ltmp.get(0).predictResults, vsc);
            ltmp.remove(0);

            for (DetailPhotoInfo tmp : ltmp) {
                int clsId = HashUtils.indexOfMax(tmp.predictResults, vsc);
                if (clsId == max) {
                    tmp.sharpness = tmp.sharpness - 0.1f;
                }
            }
        }
        // The picks are returned in shooting-time order.
        Collections.sort(summaryList, new Comparator<DetailPhotoInfo>() {
            @Override
            public int compare(DetailPhotoInfo s0, DetailPhotoInfo s1) {
                return (int) (s0.dateMillis / 1000 - s1.dateMillis / 1000);
            }
        });

        return summaryList;
    }

    /**
     * A photo is accepted when any index in cates or talbe exceeds 0.4, then rejected when any
     * blackList index exceeds 0.3. The blacklist is checked last, so index 2 at 0.5 accepts
     * through cates and then rejects through blackList. predictResults needs at least 32 entries,
     * since index 31 is read.
     */
    private static List<DetailPhotoInfo> filterByLabels(List<DetailPhotoInfo> photos) {

        List<Integer> cates = Arrays.asList(new Integer[]{0, 1, 2, 5, 6, 11, 12, 13, 14, 15, 16, 18, 20, 21, 22, 23, 25, 29, 30});
        List<Integer> talbe = Arrays.asList(new Integer[]{3, 4, 10, 17});
        List<Integer> blackList = Arrays.asList(new Integer[]{2, 7, 8, 9, 19, 24, 26, 27, 31});

        List<DetailPhotoInfo> rlt = new ArrayList<>();
        for (DetailPhotoInfo p : photos) {
            boolean accept = false;
            for (Integer idx : cates) {
                float x = Float.parseFloat(p.predictResults.get(idx));
                if (x > 0.4) {
                    accept = true;
                }
            }
            for (Integer idx : talbe) {
                float x = Float.parseFloat(p.predictResults.get(idx));
                if (x > 0.4) {
                    accept = true;
                }
            }
            for (Integer idx : blackList) {
                float x = Float.parseFloat(p.predictResults.get(idx));
                if (x > 0.3) {
                    accept = false;
                }
            }
            if (accept) {
                rlt.add(p);
            }
        }
        return rlt;
    }

    @Override
    public void init(AlbumConfig config, Context context, ModelWrapper model, String modelDir, AlbumCallback callback) {
        this.config = config;
        this.context = context;
        this.model = model;
        this.callback = callback;
        this.model.ensureMobilenet(modelDir);
        this.model.ensureNima(modelDir);
        this.model.ensureIoDoor(modelDir);
    }

    @Override
    public void generate() {
        // Load the photo list
        List<DetailPhotoInfo> all = new PhotoLoader(context).load(config.getStartTime(), config.getEndTime());

        // An empty range reports a null album and skips all model work.
        if (all.size() == 0) {
            Album album = null;
            callback.onGenerateAlbum(album, config.getId(), true);
            return;
        }

        // Cluster the photos into time periods by shooting time
        List<List<DetailPhotoInfo>> groups = new ArrayList<>();
        if (all.size() < 30) {
            // Fewer than 30 photos form one group, with no clustering.
            groups = Arrays.asList(all);
        } else {
            List<float[]> dataSet = new ArrayList<>();
            for (int i = 0; i < all.size(); ++i) {
                // Hours since the reference instant, as in the growth generator; point i comes
                // from photo i, so DataPoint.index maps back into all.
                long diff = (all.get(i).dateMillis - 1262275200000L) ;
                float data[] = new float[]{ (float)(diff/ 1000F / 60 / 60) };
                dataSet.add(i, data);
            }
            // One cluster per 20 photos, capped at 10; 30 photos give 1 and 250 give 10.
            final int clusterCount = Math.min(all.size() / 20, 10);
            Clusterer cluster = new Clusterer(clusterCount, dataSet);
            // Keep at most the five largest clusters
            List<Cluster> centroids = new ArrayList<>(cluster.getClusters());
            Collections.sort(centroids, new Comparator<Cluster>() {
                @Override
                public int compare(Cluster x, Cluster y) {
                    return y.points.size() - x.points.size();
                }
            });
            // Only the min(clusterCount, 5) largest clusters become groups, and empty clusters are
            // not skipped here. Photos in the remaining clusters are left out, yet they still
            // count in all.size() for quotas and the total.
            centroids = new ArrayList<>(centroids.subList(0, Math.min(clusterCount, 5)));
            for (Cluster s : centroids) {
                List<DetailPhotoInfo> subList = new ArrayList<>();
                for (DataPoint t : s.points) {
                    subList.add(all.get(t.index));
                }
                groups.add(subList);
            }
        }

        int TOTAL_COUNT = 15;
        List<List<DetailPhotoInfo>> clippedGroups = new ArrayList<>();
        for (List<DetailPhotoInfo> subList : groups) {
            clippedGroups.add(selectPhotos(subList));
        }

        // Quota of each group in proportion to its size; the rest goes to the group with the most candidates
        int[] quotas = new int[groups.size()];
        int quotaSum = 0;
        int maxMun = 0;
        for (int qId = 0; qId < groups.size(); ++qId) {
            // A quota is the group's share of all loaded photos times 15, rounded half up; 100
            // photos in groups of 50, 30 and 20 give 8, 5 and 3, a sum of 16, so the total can
            // exceed 15.
            quotas[qId] = (int) Math.round(groups.get(qId).size() * 1.0 / all.size() * TOTAL_COUNT);
            // maxMun tracks the group with the most candidates after selectPhotos; ties keep the
            // earlier group.
            if (clippedGroups.get(qId).size() > clippedGroups.get(maxMun).size()) {
                maxMun = qId;
            }
        }
        for (int qId = 0; qId < groups.size(); ++qId) {
            quotaSum += quotas[qId];
        }
        if (quotaSum < TOTAL_COUNT) {
            // A short sum goes to maxMun; 100 photos in groups of 40 and 30 give quotas 6 and 5
            // (4.5 rounds up), a sum of 11, so maxMun gets 4 more.
            quotas[maxMun] = quotas[maxMun] + (TOTAL_COUNT - quotaSum);
        }
        // Quota that a group cannot fill also goes to the group with the most candidates
        for (int qId = 0; qId < groups.size(); ++qId) {
            // A group's shortfall is added to maxMun while its own quota stays, and
            // selectTopScored then returns its whole candidate list.
            int more = quotas[qId] - clippedGroups.get(qId).size();
            if (more > 0) {
                quotas[maxMun] = quotas[maxMun] + more;
            }
        }

        List<DetailPhotoInfo> albumList = new ArrayList<>();
        for (int qId = 0; qId < groups.size(); ++qId) {
            // Groups contribute largest cluster first; each contribution is time-sorted, or kept
            // in its original order when taken whole.
            albumList.addAll(selectTopScored(clippedGroups.get(qId), quotas[qId]));
        }

        List<DetailPhotoInfo> output = new ArrayList<>();
        // More than 10 picks: the 10 best by score form the main section and the next, at most 5,
        // become backups, each section then ordered by time; 10 or fewer are kept as they are.
        if (albumList.size() > 10) {
            // Sort by score, take the top 10 and keep up to 5 more as backups
            Collections.sort(albumList, new Comparator<DetailPhotoInfo>() {
                @Override
                public int compare(DetailPhotoInfo s0, DetailPhotoInfo s1) {
                    return Double.compare(s1.nimaScore, s0.nimaScore);
                }
            });

            ArrayList<DetailPhotoInfo> bestFromAlbum = new ArrayList<>(albumList.subList(0, 10));
            // Both slices are copied into new lists, so sorting them leaves albumList's order
            // untouched.
            ArrayList<DetailPhotoInfo> backupFromAlbum = new ArrayList<>(albumList.subList(10, Math.min(15, albumList.size())));

            Collections.sort(bestFromAlbum, new Comparator<DetailPhotoInfo>() {
                @Override
                public int compare(DetailPhotoInfo s0, DetailPhotoInfo s1) {
                    return (int) (s0.dateMillis / 1000 - s1.dateMillis / 1000);
                }
            });
            Collections.sort(backupFromAlbum, new Comparator<DetailPhotoInfo>() {
                @Override
                public int compare(DetailPhotoInfo s0, DetailPhotoInfo s1) {
                    return (int) (s0.dateMillis / 1000 - s1.dateMillis / 1000);
                }
            });
            output.addAll(bestFromAlbum);
            output.addAll(backupFromAlbum);
        } else {
            output.addAll(albumList);
        }

        Album album = buildSeasonAlbum(output, config);
        // The total counts every loaded photo, including those in clusters dropped above.
        album.setTotalCount(all.size());
        callback.onGenerateAlbum(album, config.getId(), true);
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
        // Shuffles the first up-to-120 loaded photos in place through the view.
        Collections.shuffle(all);

        // Classify and filter in batches of 20
        List<DetailPhotoInfo> rlt = new ArrayList<>();
        // Batches of 20 are classified and label-filtered until at least 6 photos pass; the check
        // precedes each batch, so the count can overshoot before the trim to 15.
        for (int i = 0; i < all.size(); i += 20) {
            if (rlt.size() >= 6) {
                break;
            }
            List<DetailPhotoInfo> tmp = all.subList(i, Math.min(all.size(), i+20));
            model.classifyGroups(tmp);
            List<DetailPhotoInfo> left = filterByLabels(tmp);

            rlt.addAll(left);
        }

        // No dedup or scoring happens here; an empty result still produces an album with no items
        // and a null cover.
        all = rlt.subList(0, Math.min(15, rlt.size()));
        Album album = buildSeasonAlbum(all, config);

        // Passes false as the last argument, where generate passes true.
        callback.onGenerateAlbum(album, config.getId(), false);
    }
}
