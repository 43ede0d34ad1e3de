/*
 * Builds the start-data JSON string for capture from a capture-config JSON string, and caches
 * several config values in public static fields that other code reads. refreshUpdateData stores a
 * config only after it parses. structureStartData takes a config passed as permissionType, storing
 * it, or else reads the stored one. It copies selected keys across, fills defaults for camera
 * buttons, delay times, music and topic page entries and duration, then appends the caller's
 * arguments and the cached statics. The statics are overwritten only when a config parses, so
 * their values carry over between calls.
 */
package com.baidu.ugc;

import android.text.TextUtils;

import com.baidu.minivideo.plugin.capture.a.b;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UgcStartDataManager {
    private static final String UPDATE_KEY_DUAR_SWITCH = "filter_switch";
    /**
     * These private keys name entries in the produced JSON; delaytime, music_pageurl and
     * topic_pageurl are also read under the same names from the input config, while camerabtns is
     * filled from the input's camera_page_btn.
     */
    private static final String SOURCE_TYPE_KEY = "source_type";
    private static final String DELAY_TIME = "delaytime";
    private static final String FUNC_SWITCH = "camerabtns";
    /**
     * Fallback delay pair, written as the strings ["3","5"] when the config has no delaytime
     * array.
     */
    private static final String DELAY_TIME_MIN = "3";
    private static final String DELAY_TIME_MAX = "5";
    private static final String MUSIC_URL_KEY = "music_pageurl";
    /**
     * Fallback for music_pageurl, used when the config's value is missing or empty.
     */
    private static final String MUSIC_URL_VALUE = "https://video.example/feedvideoui/view/videomusic";
    private static final int SOURCE_TYPE_VALUE = 1;
    private static final String TOPIC_URL_KEY = "topic_pageurl";
    /**
     * Written verbatim, with no further encoding, when topic_pageurl is missing or empty.
     */
    private static final String TOPIC_URL_VALUE = "bdminivideo://webview?params=%7B%22url_key%22%3A%22http%3A%2F%2Fvideo.example%2Ffeedvideoui%2Fview%2Ftopiclist%22%7D";
    private static final String DURATION_INTERVAL = "duration";

    /**
     * Defaults are strings because the matching statics are filled with optString and copied as
     * strings into the duration object.
     */
    private static final String MIN_TIME_LIMIT_DEFAULT = "3";
    private static final String MAX_TIME_LIMIT_DEFAULT = "20";
    private static final String MIN_TIME_LIMIT_PHOTO_DEFAULT = "3";
    private static final String MAX_TIME_LIMIT_PHOTO_DEFAULT = "600";
    /**
     * The SYNC statics start at these defaults; they are used again only when a parseable
     * videoPublishAsync value lacks a key.
     */
    private static final String SYNC_VIDEO_PUBLISH_SHOW_WHERE_DEFAULT = "3";
    private static final String SYNC_VIDEO_PUBLISH_FOLLOW_SHOW_TIMES_DEFAULT = "2";
    private static final String SYNC_VIDEO_PUBLISH_INDEX_SHOW_TIMES_DEFAULT = "2";
    private static final String SYNC_VIDEO_PUBLISH_TOP_WINDOW_DUARATION_DEFAULT = "5";

    public static final String MUSIC_PANEL_RECORD_TABS = "record_panel_tabs";
    public static final String MUSIC_PANEL_PREVIEW_TABS = "preview_panel_tabs";
    public static final String NA_MUSIC = "is_na_music";
    /**
     * Set only when the config has a "music" object: true exactly when its switch is 1. Otherwise
     * it keeps its previous value, which is false at first.
     */
    public static boolean isNaMusic;

    public static final String COVER_CLARIFY = "cover_clarity_tip";
    public static final String CONFIG_SHOOT_FOR_CASH = "shootvideo4cash";
    public static final String CONFIG_PHOTO_MOVIE = "photo_movie";

    public static final String FOLLOW_RECORD_AUDIO_DESC = "follow_record_audio_desc";
    public static final String FOLLOW_RECORD_AUDIO_HAVE_REMIND = "follow_record_audio_have_remind";

    public static final String FOLLOW_TIME_PERM_SWITCH = "is_follow_time_perm_switch";
    public static final String FIRST_BOOT_CAMERA_DIRECTION = "first_boot_camera_direction";
    private static final boolean IS_FOLLOW_TIME_PERM_SWITCH_DEFAULT = true;
    /**
     * Starts true and is recomputed from the top-level follow_time_perm_switch only inside the
     * music branch, so a config without a music object leaves it unchanged.
     */
    private static boolean isFollowTimePermSwitch = IS_FOLLOW_TIME_PERM_SWITCH_DEFAULT;

    /**
     * Reset on every structureStartData call whose config parses, and back to the default when the
     * key is absent; an empty or unparseable config leaves the previous value.
     */
    public static String MAX_TIME_LIMIT = MAX_TIME_LIMIT_DEFAULT;
    public static String MIN_TIME_LIMIT = MIN_TIME_LIMIT_DEFAULT;
    public static String MAX_TIME_PHOTO_LIMIT = MAX_TIME_LIMIT_PHOTO_DEFAULT;
    public static String MIN_TIME_PHOTO_LIMIT = MIN_TIME_LIMIT_PHOTO_DEFAULT;
    /**
     * structureStartData never changes this; it serves only as the fallback in getMinTimeLimitInt.
     */
    public static int MIN_TIME_LIMIT_INT = 3;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes; the 100 variant is 104,857,600. Both fit in an int.
     */
    public static final int MIN_SD_AVALIABLE_SIZE_50 = 50 * 1024 * 1024;
    public static final int MIN_SD_AVALIABLE_SIZE_100 = 100 * 1024 * 1024;
    public static String SYNC_VIDEO_PUBLISH_SHOW_WHERE = SYNC_VIDEO_PUBLISH_SHOW_WHERE_DEFAULT;
    public static String SYNC_VIDEO_PUBLISH_FOLLOW_SHOWTIMES = SYNC_VIDEO_PUBLISH_FOLLOW_SHOW_TIMES_DEFAULT;
    public static String SYNC_VIDEO_PUBLISH_INDEX_SHOWTIMESS = SYNC_VIDEO_PUBLISH_INDEX_SHOW_TIMES_DEFAULT;
    public static String SYNC_VIDEO_PUBLISH_TOP_WINDOW_DUARATION = SYNC_VIDEO_PUBLISH_TOP_WINDOW_DUARATION_DEFAULT;

    public static final int MIN_SD_AVALIABLE_SIZE = MIN_SD_AVALIABLE_SIZE_50;
    public static final int DEFAULT_ENTER_FROM_CAPTURE = 0x01;
    public static final int DEFAULT_ENTER_FROM_DRAFT = 0x02;

    /**
     * Empty until a config parses, then holds the config's downgrade_text or, if that key is
     * absent, a string resource.
     */
    public static String DOWN_GRADE_TEXT = "";
    /**
     * optInt with default 0, so a config lacking the key resets it to 0; it is always echoed into
     * the output.
     */
    public static int PERMISSION_TUYPE_TEST = 0;
    public static String PHOTO_TITLE = "";

    // 默认 0, 相机 1以及草稿 2
    public static int enterFrom = 0;
    /**
     * Recorded from the caller on every structureStartData call; this class never reads it.
     */
    public static String mAsyncUpload;

    /**
     * Keys for the caller-supplied arguments, which are written near the end of
     * structureStartData.
     */
    public static final String PUBLISH_HINT = "publish_hint";
    public static final String PRE_TAB = "pre_tab";
    public static final String PRE_LOC = "pre_loc";
    public static final String HIDE_ALBUM = "hide_album";
    public static final String PUBLISH_TITLE_LENGTH = "publish_title_length";

    /**
     * Null or empty input returns without storing anything.
     */
    public static void refreshUpdateData(String captureData) {
        if (TextUtils.isEmpty(captureData)) {
            return;
        }
        try {
            // 只保存合法的json
            new JSONObject(captureData);
            UgcSharedPreferences.setCaptureConfig(captureData);
        } catch (JSONException e) {
        }
    }

    /**
     * Passes an empty permissionType, so the stored config is used and nothing is stored.
     */
    public static String structureStartData(boolean hideAlbum, String publishHint,
            String preTab, String preLoc, int enterfrom, String asyncUpload) {
        return structureStartData(hideAlbum, publishHint, preTab, preLoc, enterfrom, asyncUpload, "");
    }

    /**
     * Returns a JSON string. A non-empty permissionType is treated as config text, stored only if
     * it parses, and used instead of the stored config. Defaults are filled for anything the
     * config does not supply, and the caller's arguments are added after that.
     */
    public static String structureStartData(boolean hideAlbum, String publishHint,
            String preTab, String preLoc, int enterfrom, String asyncUpload, String permissionType) {
        // Recorded before any parsing, so even a call with no usable config updates these statics.
        enterFrom = enterfrom;
        mAsyncUpload = asyncUpload;
        boolean updateData;
        String capture = "";
        JSONObject toLibCaptureData = new JSONObject();
        if (!TextUtils.isEmpty(permissionType)) {
            capture = permissionType;
            updateData = true;
        } else {
            capture = UgcSharedPreferences.getCaptureConfig();
            updateData = false;
        }
        JSONArray animation = null;
        JSONArray jsonBtns = null;
        String musicUrl = null;
        String topicPageUrl = null;
        if (!TextUtils.isEmpty(capture)) {
            JSONObject captureInfo = null;
            try {
                // On a parse failure captureInfo stays null, every copy below is skipped, and the
                // output holds only defaults, caller arguments and statics left by earlier calls.
                captureInfo = new JSONObject(capture);
                // 这里更新json文件
                if (updateData) {
                    // Reached only after the parse succeeded, so an unparseable permissionType is
                    // never saved.
                    UgcSharedPreferences.setCaptureConfig(capture);
                }
            } catch (JSONException e) {
            }
            if (captureInfo != null) {
                try {
                    // getJSONArray throws when the key is missing or not an array, which leaves
                    // jsonBtns null so the default four buttons are written later.
                    JSONArray btns = captureInfo.getJSONArray("camera_page_btn");
                    toLibCaptureData.put(FUNC_SWITCH, btns);
                    jsonBtns = btns;
                } catch (JSONException e) {
                }
                try {
                    animation = captureInfo.getJSONArray(DELAY_TIME);
                    toLibCaptureData.put(DELAY_TIME, animation);
                } catch (JSONException e) {
                }
                try {
                    // An empty string counts as missing: "music_pageurl":"" leaves musicUrl null
                    // and the default is written later.
                    String musicJsonString = captureInfo.getString(MUSIC_URL_KEY);
                    if (!TextUtils.isEmpty(musicJsonString)) {
                        toLibCaptureData.put(MUSIC_URL_KEY, musicJsonString);
                        musicUrl = musicJsonString;
                    }
                } catch (JSONException e3) {
                }
                try {
                    String topic = captureInfo.getString(TOPIC_URL_KEY);
                    if (!TextUtils.isEmpty(topic)) {
                        toLibCaptureData.put(TOPIC_URL_KEY, topic);
                        topicPageUrl = topic;
                    }
                } catch (JSONException e4) {
                }
                try {
                    // getInt throws when title_max_length is missing or not numeric, and the call
                    // is then skipped.
                    b.a(PUBLISH_TITLE_LENGTH, captureInfo.getInt("title_max_length"));
                } catch (JSONException e) {
                }
                try {
                    // optJSONObject returns null instead of throwing, so a config without a
                    // "music" object skips this whole block.
                    JSONObject musicInfo = captureInfo.optJSONObject("music");
                    if (musicInfo != null) {
                        isNaMusic = 1 == musicInfo.optInt("switch");
                        toLibCaptureData.put(NA_MUSIC, isNaMusic);
                        isFollowTimePermSwitch = 1 == captureInfo.optInt("follow_time_perm_switch");
                        toLibCaptureData.put(FOLLOW_TIME_PERM_SWITCH, isFollowTimePermSwitch);
                        // Both tab arrays are stored as their string form, not as nested arrays.
                        JSONArray recordPanelTabs = musicInfo.optJSONArray(MUSIC_PANEL_RECORD_TABS);
                        if (recordPanelTabs != null) {
                            toLibCaptureData.put(MUSIC_PANEL_RECORD_TABS, recordPanelTabs.toString());
                        }
                        JSONArray previewPanelTabs = musicInfo.optJSONArray(MUSIC_PANEL_PREVIEW_TABS);
                        if (previewPanelTabs != null) {
                            toLibCaptureData.put(MUSIC_PANEL_PREVIEW_TABS, previewPanelTabs.toString());
                        }
                    }
                } catch (JSONException e) {
                }
                try {
                    // Copied as a nested JSONObject, unchanged.
                    JSONObject coverClarityTip = captureInfo.optJSONObject(COVER_CLARIFY);
                    if (coverClarityTip != null) {
                        toLibCaptureData.put(COVER_CLARIFY, coverClarityTip);
                    }
                } catch (Exception e) {
                }
                try {
                    JSONObject shootVideo4Cash = captureInfo.optJSONObject(CONFIG_SHOOT_FOR_CASH);
                    if (shootVideo4Cash != null) {
                        toLibCaptureData.put(CONFIG_SHOOT_FOR_CASH, shootVideo4Cash);
                    }
                } catch (Exception e) {
                }
                try {
                    String followRecord = captureInfo.optString("record_desc");
                    if (!TextUtils.isEmpty(followRecord)) {
                        b.a("follow_record_audio_desc", followRecord);
                    }
                } catch (Exception e) {
                }
                try {
                    String firstBootCameraDirection = captureInfo.optString(FIRST_BOOT_CAMERA_DIRECTION);
                    if (!TextUtils.isEmpty(firstBootCameraDirection)) {
                        b.a(FIRST_BOOT_CAMERA_DIRECTION, firstBootCameraDirection);
                    }
                } catch (Exception e) {
                }
                try {
                    // The broad catch leaves the previous text in place if the resource lookup
                    // fails.
                    DOWN_GRADE_TEXT = captureInfo.optString("downgrade_text", Application.get().getString(R.string.down_grade_default_text));
                } catch (Exception e) {
                }
                // Example: {"duration_max":"15"} gives MAX_TIME_LIMIT "15" and MIN_TIME_LIMIT "3",
                // and the output duration becomes {"min":"3","max":"15"}.
                MAX_TIME_LIMIT = captureInfo.optString("duration_max", MAX_TIME_LIMIT_DEFAULT);
                MIN_TIME_LIMIT = captureInfo.optString("camera_duration_min", MIN_TIME_LIMIT_DEFAULT);
                MAX_TIME_PHOTO_LIMIT = captureInfo.optString("photo_duration_max",
                        MAX_TIME_LIMIT_PHOTO_DEFAULT);
                MIN_TIME_PHOTO_LIMIT = captureInfo.optString("photo_duration_min",
                        MIN_TIME_LIMIT_PHOTO_DEFAULT);
                PHOTO_TITLE = captureInfo.optString("photo_text", "");

                PERMISSION_TUYPE_TEST = captureInfo.optInt("permission_type_test", 0);
                // 新手引导的信息拉一下放到json中
                try {
                    // optInt yields 0 and optString yields "" when a key is absent, so all of
                    // these keys are present whenever the config parses.
                    toLibCaptureData.put("first_shoot_test", captureInfo.optInt("first_shoot_test"));
                    toLibCaptureData.put("first_capture_guide_switch", captureInfo.optInt("first_capture_guide_switch"));
                    toLibCaptureData.put("first_capture_guide_txt", captureInfo.optString("first_capture_guide_txt"));
                    toLibCaptureData.put("first_capture_guide_num", captureInfo.optInt("first_capture_guide_num"));

                    toLibCaptureData.put("first_capture_giveup_text_switch", captureInfo.optInt("first_capture_giveup_text_switch"));
                    toLibCaptureData.put("first_capture_giveup_text", captureInfo.optString("first_capture_giveup_text"));

                    toLibCaptureData.put("first_preview_guide_switch", captureInfo.optInt("first_preview_guide_switch"));
                    toLibCaptureData.put("first_preview_guide_txt", captureInfo.optString("first_preview_guide_txt"));
                    toLibCaptureData.put("first_preview_guide_num", captureInfo.optInt("first_preview_guide_num"));

                    toLibCaptureData.put("first_publish_guide_switch", captureInfo.optInt("first_publish_guide_switch"));
                    toLibCaptureData.put("first_publish_guide_txt", captureInfo.optString("first_publish_guide_txt"));
                    toLibCaptureData.put("first_publish_guide_num", captureInfo.optInt("first_publish_guide_num"));

                    toLibCaptureData.put("has_publish_video_txt_switch", captureInfo.optInt("has_publish_video_txt_switch"));
                    toLibCaptureData.put("has_publish_video_txt", captureInfo.optString("has_publish_video_txt"));
                } catch (JSONException e) {
                }
                try {
                    toLibCaptureData.put("video_cdn_accelerate_domain", captureInfo.optString("video_cdn_accelerate_domain"));
                    toLibCaptureData.put("image_cdn_accelerate_domain", captureInfo.optString("image_cdn_accelerate_domain"));
                } catch (JSONException e) {
                }

                // optString returns the value's text form, so a nested object is turned into a
                // string and parsed again. If that parse fails, all four SYNC statics keep their
                // earlier values, because the exception comes before any assignment.
                String asyncUploadJson = captureInfo.optString("videoPublishAsync");
                if (!TextUtils.isEmpty(asyncUploadJson)) {
                    try {
                        JSONObject asyncUploadJsonObject = new JSONObject(asyncUploadJson);
                        SYNC_VIDEO_PUBLISH_SHOW_WHERE = asyncUploadJsonObject.optString("groupType", SYNC_VIDEO_PUBLISH_SHOW_WHERE_DEFAULT);
                        SYNC_VIDEO_PUBLISH_FOLLOW_SHOWTIMES = asyncUploadJsonObject.optString("concernProgressShowTimes", SYNC_VIDEO_PUBLISH_FOLLOW_SHOW_TIMES_DEFAULT);
                        SYNC_VIDEO_PUBLISH_INDEX_SHOWTIMESS = asyncUploadJsonObject.optString("feedProgressShowTimes", SYNC_VIDEO_PUBLISH_INDEX_SHOW_TIMES_DEFAULT);
                        SYNC_VIDEO_PUBLISH_TOP_WINDOW_DUARATION = asyncUploadJsonObject.optString("duaration", SYNC_VIDEO_PUBLISH_TOP_WINDOW_DUARATION_DEFAULT);
                    } catch (JSONException e) {
                        // ignore
                    }
                }
            }
        }
        try {
            // source_type is always written. The four locals record which config entries were
            // copied, and defaults fill only the ones still null.
            toLibCaptureData.put(SOURCE_TYPE_KEY, SOURCE_TYPE_VALUE);
            if (jsonBtns == null) {
                jsonBtns = new JSONArray();
                // Indexed puts into an empty array, giving ["timer","music","face","filter"].
                jsonBtns.put(0, "timer");
                jsonBtns.put(1, "music");
                jsonBtns.put(2, "face");
                jsonBtns.put(3, "filter");
                toLibCaptureData.put(FUNC_SWITCH, jsonBtns);
            }
            if (animation == null) {
                animation = new JSONArray();
                animation.put(0, DELAY_TIME_MIN);
                animation.put(1, DELAY_TIME_MAX);
                toLibCaptureData.put(DELAY_TIME, animation);
            }
            if (musicUrl == null) {
                toLibCaptureData.put(MUSIC_URL_KEY, MUSIC_URL_VALUE);
            }
            if (topicPageUrl == null) {
                toLibCaptureData.put(TOPIC_URL_KEY, TOPIC_URL_VALUE);
            }
            // Built from the statics, so with no config it reflects the values left by the
            // previous call, or the defaults.
            JSONObject durationObject = new JSONObject();
            durationObject.put("min", MIN_TIME_LIMIT);
            durationObject.put("max", MAX_TIME_LIMIT);
            toLibCaptureData.put(DURATION_INTERVAL, durationObject);
        } catch (JSONException e) {
        }

        try {
            // org.json's put removes the key when the value is null, so a null publishHint, preTab
            // or preLoc is left out of the output.
            toLibCaptureData.put(HIDE_ALBUM, hideAlbum);
            toLibCaptureData.put(PUBLISH_HINT, publishHint);
            toLibCaptureData.put(PRE_TAB, preTab);
            toLibCaptureData.put(PRE_LOC, preLoc);
        } catch (JSONException e) {
        }

        try {
            // Always written from the statics, whether or not this call's config held
            // videoPublishAsync.
            toLibCaptureData.put("sync_show_where", SYNC_VIDEO_PUBLISH_SHOW_WHERE);
            toLibCaptureData.put("follow_show_times", SYNC_VIDEO_PUBLISH_FOLLOW_SHOWTIMES);
            toLibCaptureData.put("index_show_times", SYNC_VIDEO_PUBLISH_INDEX_SHOWTIMESS);
            toLibCaptureData.put("top_window_show_duration", SYNC_VIDEO_PUBLISH_TOP_WINDOW_DUARATION);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            toLibCaptureData.put("permission_type_test", PERMISSION_TUYPE_TEST);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            toLibCaptureData.put("downgrade_text", DOWN_GRADE_TEXT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always returns a JSON object string, even when no config was available.
        return toLibCaptureData.toString();
    }

    /**
     * A start-data minDuration of 5 returns 5. A null start data or a minDuration of 0 or below
     * returns MIN_TIME_LIMIT_INT, which is 3 unless other code reassigns it.
     */
    public static int getMinTimeLimitInt() {
        UgcSdk.StartData startData = UgcSdk.getInstance().getStartData();
        int minDuration = 0;
        if (startData != null) {
            minDuration = startData.minDuration;
        }
        if (minDuration <= 0) {
            minDuration = MIN_TIME_LIMIT_INT;
        }
        return minDuration;
    }
}
