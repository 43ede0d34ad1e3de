/*
 * Builds a photo album for the configured time range and hands it to the callback. init stores the
 * config, context, model wrapper and callback and calls three ensure methods with str, so it must
 * run before generate or generateRandom. generate caps the load at 1500 photos and then alternates
 * scoring and filtering: dedupByPhash, scoreAge with a person-count filter, scoreIoDoor with an
 * outdoor filter, and scoreNima with a 4.5 cutoff. It then thins large sets, ranks the photos and
 * orders at most 15 of them by date, and passes null when nothing loads. generateRandom samples
 * shuffled batches of 20 without dedup or scoreNima.
 */
package com.baidu.feedcv.aiphoto.album;

import android.content.Context;
import android.util.Log;

import com.baidu.feedcv.aiphoto.api.AlbumCallback;
import com.baidu.feedcv.aiphoto.api.AlbumConfig;
import com.baidu.feedcv.aiphoto.api.AlbumItem;
import com.baidu.feedcv.aiphoto.api.AlbumResult;
import com.baidu.feedcv.aiphoto.model.ModelWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class BabyAlbumGenerator implements AlbumGenerator {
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
        model.ensureNima(str);
        model.ensureAge2(str);
        model.ensureIoDoor(str);
    }

    @Override
    public AlbumConfig getConfig() {
        return this.config;
    }

    /**
     * Maps photos to AlbumItems in list order, described by their toString text; the first becomes
     * the cover, so an empty list gives a null cover.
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

        // Default subtitle: field 1 of the end time plus a fixed suffix, used only when the
        // configured subtitle is null or empty.
        String subtitle = String.valueOf(config.getEndTime().get(1)) + "年";
        String title = (config.getTitle() == null || config.getTitle().equals("")) ? "宝宝出行" : config.getTitle();
        String sub = (config.getSubtitle() == null || config.getSubtitle().equals("")) ? subtitle : config.getSubtitle();
        
        AlbumItem cover = list.size() > 0 ? list.get(0) : null;
        return new AlbumResult(config.getId(), title, sub, "", cover, list);
    }

    /**
     * Keeps photos with personCount 0 or 1, but returns nothing when they are too small a share of
     * the input. The +0.1 avoids dividing by zero, so empty input gives 0 and an empty list.
     * Example: 3 of 100 gives 3 / 100.1 ≈ 0.02997, below 0.03, so all are dropped; 1 in a 20-photo
     * batch gives ≈ 0.0498 and is kept.
     */
    private static List<DetailPhotoInfo> filterBabyPhotos(List<DetailPhotoInfo> items) {
        List<DetailPhotoInfo> filtered = new ArrayList<>();
        int filterCount = 0;
        for (DetailPhotoInfo info : items) {
            if (info.personCount <= 1) {
                filterCount++;
                filtered.add(info);
            }
        }

        double rito = (double) filterCount / ((double) items.size() + 0.1);
        Log.d("age2 ", "baby_rito baby_num total_num: " + String.valueOf(rito) + " " + String.valueOf(filterCount) + " " + String.valueOf(items.size()));
        
        if (rito < 0.03) {
            return new ArrayList<>();
        }
        return filtered;
    }

    /**
     * A photo still holding the default inDoor of -2.0 also passes this at-most-0.5 test.
     */
    private static List<DetailPhotoInfo> keepOutdoorPhotos(List<DetailPhotoInfo> items) {
        List<DetailPhotoInfo> outDoor = new ArrayList<>();
        for (DetailPhotoInfo info : items) {
            if (info.inDoor <= 0.5) {
                outDoor.add(info);
            }
        }
        return outDoor;
    }

    @Override
    public void generate() {
        PhotoLoader loader = new PhotoLoader(this.context);
        List<DetailPhotoInfo> fullList = loader.load(this.config.getStartTime(), this.config.getEndTime());
        
        // Keeps only the last 1500 entries, in the loader's order.
        if (fullList.size() > 1500) {
            fullList = fullList.subList(fullList.size() - 1500, fullList.size());
        }

        AlbumResult result = null;
        if (fullList == null || fullList.size() == 0) {
            // empty
        } else {
            double rmsDiff = 4.5;
            double diff = 5.0;
            
            this.model.resetRms(rmsDiff, diff);
            List<DetailPhotoInfo> deduped = this.model.dedupByPhash(fullList);
            
            this.model.scoreAge(deduped);
            List<DetailPhotoInfo> babyFiltered = filterBabyPhotos(deduped);
            
            this.model.scoreIoDoor(babyFiltered);
            List<DetailPhotoInfo> outdoorFiltered = keepOutdoorPhotos(babyFiltered);
            
            this.model.scoreNima(outdoorFiltered);
            
            List<DetailPhotoInfo> candidates = new ArrayList<>();
            for (DetailPhotoInfo info : outdoorFiltered) {
                if (info.nimaScore >= 4.5) {
                    candidates.add(info);
                }
            }

            // Above 20 candidates, dedup is re-run after resetRms with 4.8, then 5.1, then 5.5,
            // stopping as soon as 20 or fewer remain.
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
            // Ranks by score, keeps the best 10 and up to 5 runners-up, and date-orders each group
            // separately so the best ten stay first. Example: 13 candidates give 10 + 3 photos.
            if (candidates.size() > 10) {
                Collections.sort(candidates, new Comparator<DetailPhotoInfo>() {
                    @Override
                    public int compare(DetailPhotoInfo p1, DetailPhotoInfo p2) {
                        // Descending score; scaling by 1000 and truncating makes 4.5612 and 4.5618
                        // tie at 4561, and the stable sort keeps such ties in their prior order.
                        return Long.compare((long)(p2.nimaScore * 1000.0f), (long)(p1.nimaScore * 1000.0f));
                    }
                });

                // Copies, so the date sorts do not reorder the candidates list behind the views.
                List<DetailPhotoInfo> top10 = new ArrayList(candidates.subList(0, 10));
                List<DetailPhotoInfo> next5 = new ArrayList(candidates.subList(10, Math.min(15, candidates.size())));
                
                Collections.sort(top10, new Comparator<DetailPhotoInfo>() {
                    @Override
                    public int compare(DetailPhotoInfo p1, DetailPhotoInfo p2) {
                        // Oldest first, at whole-second resolution.
                        return (int)(p1.dateMillis / 1000 - p2.dateMillis / 1000);
                    }
                });
                Collections.sort(next5, new Comparator<DetailPhotoInfo>() {
                    @Override
                    public int compare(DetailPhotoInfo p1, DetailPhotoInfo p2) {
                        return (int)(p1.dateMillis / 1000 - p2.dateMillis / 1000);
                    }
                });
                finalList.addAll(top10);
                finalList.addAll(next5);
            } else {
                finalList.addAll(candidates);
                Collections.sort(finalList, new Comparator<DetailPhotoInfo>() {
                    @Override
                    public int compare(DetailPhotoInfo p1, DetailPhotoInfo p2) {
                        return (int)(p1.dateMillis / 1000 - p2.dateMillis / 1000);
                    }
                });
            }
            
            result = buildAlbum(this.config, finalList);
            // Counts the capped load, at most 1500, not the album size.
            result.setTotalCount(fullList.size());
        }
        
        this.callback.onGenerateAlbum(result, this.config.getType(), true);
    }


    @Override
    public void generateRandom() {
        PhotoLoader loader = new PhotoLoader(this.context);
        List<DetailPhotoInfo> fullList = loader.load(this.config.getStartTime(), this.config.getEndTime());
        
        // Shuffling the subList view reorders the first up-to-120 entries of fullList itself.
        List<DetailPhotoInfo> source = fullList.subList(0, Math.min(120, fullList.size()));
        Collections.shuffle(source);
        
        List<DetailPhotoInfo> filtered = new ArrayList<>();
        // The at-least-6 check runs before each batch, so one batch can overshoot it; 120 entries
        // allow at most six batches.
        for (int i = 0; i < source.size(); i += 20) {
            if (filtered.size() >= 6) {
                break;
            }
            
            List<DetailPhotoInfo> batch = source.subList(i, Math.min(i + 20, source.size()));
            this.model.scoreAge(batch);
            List<DetailPhotoInfo> babyFiltered = filterBabyPhotos(batch);
            this.model.scoreIoDoor(babyFiltered);
            filtered.addAll(keepOutdoorPhotos(babyFiltered));
        }

        // No date sort here: at most 15 photos stay in shuffled order, and an empty load still
        // yields a non-null album.
        List<DetailPhotoInfo> topItems = filtered.subList(0, Math.min(15, filtered.size()));
        AlbumResult result = buildAlbum(this.config, topItems);
        this.callback.onGenerateAlbum(result, this.config.getType(), false);
    }
}
