/*
 * parse reads the server's memories config text into the public fields, and parseToConfigEntity
 * then copies the part the album loader needs into an AlbumConfigEntity, so parse has to run
 * first. The static methods find the entity in the SDK's start data and keep three counters in
 * SpUtils. isShowBanner compares the show and close counters with the limits read by parse.
 */
package com.baidu.ugc.bean;

import android.text.TextUtils;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.utils.SpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The memories ("album MV") config: the banner of the albums tab, the photo and video picking
 * limits, the main timeline album, the AI album types (memory_sdk) and the default MV template.
 * How often the banner was shown or closed and how often the albums tab was opened are kept in
 * SpUtils.
 */
public class AlbumMemoryEntity {
    /**
     * Each counter starts at 0 when absent and rises by one per upgrade call; this class never
     * lowers or resets them.
     */
    private static final String KEY_RESUME_COUNT = "album_memory_resume_count";
    private static final String KEY_BANNER_SHOW_COUNT = "album_memory_banner_show_count";
    private static final String KEY_BANNER_CLOSE_COUNT = "album_memory_banner_close_count";

    /**
     * Upper limits for the SpUtils counters; a config without a banner leaves both at 0, and since
     * 0 < 0 fails, the banner stays hidden.
     */
    public int bannerCloseTimes;
    public int bannerShowTimes;
    public String bannerImageUrl;
    public int videoMixSwitch;
    public int selectPhotoNum;
    public int minPhotoNum;
    public int maxPhotoNum;
    /**
     * Kept as text; parseToConfigEntity turns the cut times into doubles.
     */
    public String videoCutStartTime;
    public String videoCutEndTime;
    public ArrayList<String> titleSuffix = new ArrayList<>();
    public String mainStartTime;
    public String mainEndTime;
    public String mainTitle;
    public String mainSubTitle;
    public int aiSwitch;
    public ArrayList<String> aiEntityList = new ArrayList<>();
    public TemplateBean defaultTemplateBean;
    public String minVideoSeconds;
    public String maxVideoSeconds;
    public String maxVideoNum;

    /**
     * Returns false when the text is not a JSON object; the fields then keep their values.
     */
    public boolean parse(String json) {
        // Null or empty text returns before any field is touched.
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONObject banner = object.optJSONObject("banner");
            // Only a present banner object overwrites these three fields, so a config without one
            // keeps the values of an earlier parse; main_album, memory_sdk and default_template
            // work the same way.
            if (banner != null) {
                bannerCloseTimes = banner.optInt("close_times");
                bannerShowTimes = banner.optInt("show_times");
                bannerImageUrl = banner.optString("banner_url");
            }
            // optInt gives 0 and optString gives "" for a missing key, so absent plain fields are
            // reset rather than kept.
            videoMixSwitch = object.optInt("video_mix_switch");
            selectPhotoNum = object.optInt("select_photo_num");
            minPhotoNum = object.optInt("min_photo_num");
            maxPhotoNum = object.optInt("max_photo_num");
            videoCutStartTime = object.optString("video_cut_startTime");
            videoCutEndTime = object.optString("video_cut_endTime");
            // A fresh list on each parse, so suffixes from an earlier parse never pile up.
            titleSuffix = new ArrayList<>();
            JSONArray suffix = object.optJSONArray("title_suffix");
            if (suffix != null) {
                for (int i = 0; i < suffix.length(); i++) {
                    titleSuffix.add(suffix.optString(i));
                }
            }
            JSONObject mainAlbum = object.optJSONObject("main_album");
            if (mainAlbum != null) {
                mainStartTime = mainAlbum.optString("start_time");
                mainEndTime = mainAlbum.optString("end_time");
                mainTitle = mainAlbum.optString("title");
                mainSubTitle = mainAlbum.optString("sub_title");
            }
            // The AI list is reset like titleSuffix, but aiSwitch keeps its old value when
            // memory_sdk is missing.
            aiEntityList = new ArrayList<>();
            JSONObject memorySdk = object.optJSONObject("memory_sdk");
            if (memorySdk != null) {
                aiSwitch = memorySdk.optInt("switch");
                JSONArray conf = memorySdk.optJSONArray("conf");
                if (conf != null) {
                    for (int i = 0; i < conf.length(); i++) {
                        // Entries of conf that are not objects are skipped; each object is stored
                        // as its JSON text.
                        JSONObject item = conf.optJSONObject(i);
                        if (item != null) {
                            aiEntityList.add(item.toString());
                        }
                    }
                }
            }
            JSONObject template = object.optJSONObject("default_template");
            if (template != null) {
                defaultTemplateBean = TemplateBean.parseInit(template);
            }
            minVideoSeconds = object.optString("min_video_seconds");
            maxVideoSeconds = object.optString("max_video_seconds");
            maxVideoNum = object.optString("max_video_num");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies what the album loader needs into entity.
     */
    public void parseToConfigEntity(AlbumConfigEntity entity) {
        entity.aiSwitch = aiSwitch;
        // The lists are copied, so the loader can change its own lists without touching this
        // entity's.
        entity.aiEntityList = new ArrayList<>(aiEntityList);
        entity.mTitleSuffix = new ArrayList<>(titleSuffix);
        entity.mainStart = mainStartTime;
        entity.mainEnd = mainEndTime;
        entity.mainTitle = mainTitle;
        entity.minPhotoNum = minPhotoNum;
        entity.maxPhontoNum = maxPhotoNum;
        entity.selectPhotoNum = selectPhotoNum;
        // The video second limits go into the config's time-limit fields as text.
        entity.minTimePhotoLimit = minVideoSeconds;
        entity.maxTimePhotoLimit = maxVideoSeconds;
        entity.videoMixSwitch = videoMixSwitch;
        // Parsing "" or null throws, and the catch leaves the failed field unchanged. With "1.5"
        // and "", videoStartTime becomes 1.5 and videoEndTime keeps its previous value (0.0 on a
        // new entity).
        try {
            entity.videoStartTime = Double.parseDouble(videoCutStartTime);
            entity.videoEndTime = Double.parseDouble(videoCutEndTime);
        } catch (Exception e) {
        }
    }

    /**
     * The banner shows while it was shown fewer than show_times and closed fewer than close_times.
     */
    public static boolean isShowBanner() {
        AlbumMemoryEntity entity = UgcSdk.getInstance().getStartData() != null
                ? UgcSdk.getInstance().getStartData().albumMemoryEntity : null;
        if (entity == null) {
            return false;
        }
        // With show_times 3, a stored show count of 2, close_times 1 and a close count of 0, both
        // tests pass; one more upgradeShowCount makes the count 3 and hides the banner.
        return SpUtils.getLong(KEY_BANNER_SHOW_COUNT, 0) < entity.bannerShowTimes
                && SpUtils.getLong(KEY_BANNER_CLOSE_COUNT, 0) < entity.bannerCloseTimes;
    }

    public static void upgradeShowCount() {
        SpUtils.putLong(KEY_BANNER_SHOW_COUNT, SpUtils.getLong(KEY_BANNER_SHOW_COUNT, 0) + 1);
    }

    public static void upgradeCloseCount() {
        SpUtils.putLong(KEY_BANNER_CLOSE_COUNT, SpUtils.getLong(KEY_BANNER_CLOSE_COUNT, 0) + 1);
    }

    /**
     * How often the albums tab was opened.
     */
    public static long getResumeCount() {
        return SpUtils.getLong(KEY_RESUME_COUNT, 0);
    }

    public static void upgradeResumeCount() {
        SpUtils.putLong(KEY_RESUME_COUNT, getResumeCount() + 1);
    }
}
