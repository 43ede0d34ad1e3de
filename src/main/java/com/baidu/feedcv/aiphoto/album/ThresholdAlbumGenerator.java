/*
 * Builds an album from loaded photos whose predictResults entry 27 is at least 0.6 and reports it
 * through the callback. init must run first: it stores the config, context, model and callback and
 * calls ensureMobilenet and ensureNima with str. generate narrows up to 1500 loaded photos by
 * dedupByPhash, classifyGroups with that threshold, and scoreNima with a 4.5 cutoff. It thins sets
 * above 20 with further dedup, returns at most 15 photos, and passes null when nothing loads.
 * generateRandom classifies shuffled batches of 20 and keeps up to 15, newest first.
 */
package com.baidu.feedcv.aiphoto.album;

import android.content.Context;

import com.baidu.feedcv.aiphoto.api.AlbumCallback;
import com.baidu.feedcv.aiphoto.api.AlbumConfig;
import com.baidu.feedcv.aiphoto.api.AlbumItem;
import com.baidu.feedcv.aiphoto.api.AlbumResult;
import com.baidu.feedcv.aiphoto.model.ModelWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ThresholdAlbumGenerator implements AlbumGenerator {
    private ModelWrapper model;
    private Context context;
    private AlbumConfig config;
    private AlbumCallback callback;

    @Override
    public void init(AlbumConfig config, Context context, ModelWrapper modelWrapper, String str, AlbumCallback albumCallback) {
        this.config = config;
        this.context = context;
        this.model = modelWrapper;
        this.callback = albumCallback;
        model.ensureMobilenet(str);
        model.ensureNima(str);
    }

    @Override
    public AlbumConfig getConfig() {
        return this.config;
    }

    /**
     * Photos map to AlbumItems in list order, so the first, which both callers make the newest of
     * its group, is the cover; an empty list gives a null cover.
     */
    private static AlbumResult buildAlbum(AlbumConfig config, List<DetailPhotoInfo> items) {
        List<AlbumItem> list = new ArrayList<>();
        for (DetailPhotoInfo info : items) {
            AlbumItem item = new AlbumItem();
            item.setType(1);
            item.setPath(info.path);
            item.setDescription(info.toString());
            list.add(item);
        }

        String subtitle = String.valueOf(config.getEndTime().get(1)) + "年";
        String title = (config.getTitle() == null || config.getTitle().equals("")) ? "个人美食展" : config.getTitle();
        String sub = (config.getSubtitle() == null || config.getSubtitle().equals("")) ? subtitle : config.getSubtitle();
        
        AlbumItem cover = list.size() > 0 ? list.get(0) : null;
        return new AlbumResult(config.getId(), title, sub, "", cover, list);
    }

    /**
     * Parses predictResults entry 27 and keeps photos at 0.6 or above, so 0.6 passes and 0.59 does
     * not; each photo needs at least 28 entries, and both callers run classifyGroups on the same
     * list just before.
     */
    private static List<DetailPhotoInfo> filterHighScore(List<DetailPhotoInfo> items) {
        List<DetailPhotoInfo> filtered = new ArrayList<>();
        for (DetailPhotoInfo info : items) {
            double score = Float.parseFloat(info.predictResults.get(27));
            if (score >= 0.6) {
                filtered.add(info);
            }
        }
        return filtered;
    }

    @Override
    public void generate() {
        PhotoLoader loader = new PhotoLoader(this.context);
        List<DetailPhotoInfo> fullList = loader.load(this.config.getStartTime(), this.config.getEndTime());
        
        // Caps at the last 1500 loaded entries; totalCount later reports this capped size.
        if (fullList.size() > 1500) {
            fullList = fullList.subList(fullList.size() - 1500, fullList.size());
        }

        AlbumResult result = null;
        if (fullList == null || fullList.size() == 0) {
            // empty
        } else {
            double rmsDiff = 4.5;
            double diff = 5.0;
            
            // Each filter below runs on the survivors of the previous stage, so classifyGroups and
            // scoreNima only score photos still in play.
            this.model.resetRms(rmsDiff, diff);
            List<DetailPhotoInfo> deduped = this.model.dedupByPhash(fullList);
            
            this.model.classifyGroups(deduped);
            List<DetailPhotoInfo> highScore = filterHighScore(deduped);
            
            this.model.scoreNima(highScore);
            
            List<DetailPhotoInfo> candidates = new ArrayList<>();
            for (DetailPhotoInfo info : highScore) {
                if (info.nimaScore >= 4.5) {
                    candidates.add(info);
                }
            }

            // Up to three more dedup passes, after resetRms with 4.8, 5.1 and then 5.5, stop once
            // 20 or fewer candidates remain.
            if (candidates.size() > 20) {
                this.model.resetRms(4.8, 5.0);
                candidates = this.model.dedupByPhash(candidates);
                if (candidates.size() > 20) {
                    this.model.resetRms(5.1, 5.0);
                    candidates = this.model.dedupByPhash(candidates);
                    if (candidates.size() > 20) {
                        this.model.resetRms(5.5, 5.0);
                        candidates = this.model.dedupByPhash(candidates);
                    }
                }
            }

            List<DetailPhotoInfo> finalList = new ArrayList<>();
            // Example: 12 candidates give the 10 best by score, newest first, followed by the
            // other 2, newest first.
            if (candidates.size() > 10) {
                // Highest nimaScore first.
                Collections.sort(candidates, new Comparator<DetailPhotoInfo>() {
                    @Override
                    public int compare(DetailPhotoInfo p1, DetailPhotoInfo p2) {
                        return Double.compare(p2.nimaScore, p1.nimaScore);
                    }
                });

                // New lists, since sorting the subList views would reorder candidates itself.
                List<DetailPhotoInfo> top10 = new ArrayList(candidates.subList(0, 10));
                List<DetailPhotoInfo> next5 = new ArrayList(candidates.subList(10, Math.min(15, candidates.size())));
                
                Collections.sort(top10, new Comparator<DetailPhotoInfo>() {
                    @Override
                    public int compare(DetailPhotoInfo p1, DetailPhotoInfo p2) {
                        // Newest first, with timestamps cut to whole seconds.
                        return (int)(p2.dateMillis / 1000 - p1.dateMillis / 1000);
                    }
                });
                Collections.sort(next5, new Comparator<DetailPhotoInfo>() {
                    @Override
                    public int compare(DetailPhotoInfo p1, DetailPhotoInfo p2) {
                        return (int)(p2.dateMillis / 1000 - p1.dateMillis / 1000);
                    }
                });
                finalList.addAll(top10);
                finalList.addAll(next5);
            } else {
                // At 10 or fewer candidates there is no score ranking: all are kept, newest first.
                finalList.addAll(candidates);
                Collections.sort(finalList, new Comparator<DetailPhotoInfo>() {
                    @Override
                    public int compare(DetailPhotoInfo p1, DetailPhotoInfo p2) {
                        return (int)(p2.dateMillis / 1000 - p1.dateMillis / 1000);
                    }
                });
            }
            
            result = buildAlbum(this.config, finalList);
            result.setTotalCount(fullList.size());
        }
        
        // The flag is true here and false in generateRandom.
        this.callback.onGenerateAlbum(result, this.config.getType(), true);
    }


    @Override
    public void generateRandom() {
        PhotoLoader loader = new PhotoLoader(this.context);
        List<DetailPhotoInfo> fullList = loader.load(this.config.getStartTime(), this.config.getEndTime());
        
        // Only the first 120 loaded entries are drawn from; shuffling the view reorders them
        // inside fullList.
        List<DetailPhotoInfo> source = fullList.subList(0, Math.min(120, fullList.size()));
        Collections.shuffle(source);
        
        List<DetailPhotoInfo> filtered = new ArrayList<>();
        // Stops before a new batch once 6 or more photos qualify, so the total can exceed 6; for
        // example, batches yielding 4 and 5 end at 9.
        for (int i = 0; i < source.size(); i += 20) {
            if (filtered.size() >= 6) {
                break;
            }
            
            List<DetailPhotoInfo> batch = source.subList(i, Math.min(i + 20, source.size()));
            this.model.classifyGroups(batch);
            filtered.addAll(filterHighScore(batch));
        }
        
        Collections.sort(filtered, new Comparator<DetailPhotoInfo>() {
            @Override
            public int compare(DetailPhotoInfo p1, DetailPhotoInfo p2) {
                return (int)(p2.dateMillis / 1000 - p1.dateMillis / 1000);
            }
        });

        // At most 15 of the date-sorted photos are used; without dedup or scoreNima, this path
        // only applies the entry-27 test.
        List<DetailPhotoInfo> topItems = filtered.subList(0, Math.min(15, filtered.size()));
        AlbumResult result = buildAlbum(this.config, topItems);
        this.callback.onGenerateAlbum(result, this.config.getType(), false);
    }
}
