/*
 * Collects the string constants used to build analytics reports: field names, event keys, page
 * tabs and tags, and event values. As the album MV logger uses them, a KEY_ constant fills the
 * first argument of doOtherKeyReport, a VALUE_ constant or an empty string the second, a TAB_
 * constant the third and a TAG_ constant the fourth. Several constants share the same string, so a
 * report's text alone does not tell which constant produced it.
 */
package com.baidu.ugc.logreport;

public class ReportConstants {
    /**
     * REPORT_ constants are field names rather than field values; REPORT_TAG is the same string as
     * VALUE_TAG.
     */
    public static final String REPORT_T = "t";
    public static final String REPORT_K = "k";
    public static final String REPORT_V = "v";
    public static final String REPORT_TAB = "tab";
    public static final String REPORT_TAG = "tag";
    public static final String REPORT_TYPE = "type";
    public static final String REPORT_SID = "sid";
    public static final String REPORT_LID = "lid";
    public static final String REPORT_VID = "vid";
    public static final String REPORT_POS = "pos";
    public static final String REPORT_VIDEO_TYPE = "videotype";
    /**
     * Key of the from entry that AlbumMVLogger adds to its extra key/value list.
     */
    public static final String REPORT_FROM = "from";
    /**
     * AlbumMVLogger passes TAB_SOURCE_SELECT and TAB_EDIT_PAGE. Several of its methods also pass
     * the literal vlog_edit, which is the same string as TAB_EDIT_PAGE, so changing this constant
     * alone would split those events.
     */
    public static final String TAB_SOURCE_SELECT = "vlog_upload";
    public static final String TAB_EDIT_PAGE = "vlog_edit";
    public static final String TAB_CLIP_IMAGE = "vlog_clip_image";
    public static final String TAB_PUBLISH = "vlog_release";
    public static final String TAB_SHOOTING = "vlog_shooting";
    public static final String TAB_VIDEO_PREVIEW = "vlog_video_preview";
    public static final String TAB_IMAGE_PREVIEW = "vlog_image_preview";
    /**
     * TAG_PHOTOS shares its string with VALUE_SHOOTING_PHOTOS.
     */
    public static final String TAG_PHOTOS = "photos";
    public static final String TAG_MY_PHOTOS = "my_photos";
    public static final String TAG_MY_VIDEO = "video";
    /**
     * TAG_MY_VIDEO, TYPE_VIDEO and VALUE_TOKENTYPE_VIDEO are all the string video, so they cannot
     * be told apart once sent.
     */
    public static final String TYPE_VIDEO = "video";
    public static final String STYLE_AUTH = "style";
    //用户使用后是否成功
    public static final String DO_STATUS = "status";
    //成功
    public static final String DO_STATUS_SUC = "1";
    //失败
    public static final String DO_STATUS_FAIL = "0";
    /**
     * Event key that AlbumMVLogger uses for its list, preview and template displays;
     * VALUE_SHOOTING_DISPLAY holds the same string.
     */
    public static final String KEY_DISPLAY = "display";
    //是否登录
    public static final String KEY_IS_LOGIN = "is_login";
    //失败原因
    public static final String KEY_FALIUREREASON = "fail_reason";
    //文件大小
    public static final String KEY_FILESIZE = "file_size";
    //视频是短视频还是长视频
    public static final String DO_STATUS_SHORT = "short";
    /**
     * Paired with DO_STATUS_SHORT as the two text values of the length flag.
     */
    public static final String DO_STATUS_LONG = "long";
    public static final String ALBUM_TYPE = "album_type";

    /**
     * Event keys: AlbumMVLogger passes KEY_CLICK, KEY_ACCESS and KEY_NOTICE, along with
     * KEY_DISPLAY, as the first report argument.
     */
    public static final String KEY_CLICK = "click";
    public static final String KEY_CLICK_CLOSE = "click_close";
    public static final String KEY_TIME = "time";
    public static final String KEY_ACCESS = "access";
    public static final String KEY_ACTION = "action";
    /**
     * These are strings, not booleans, so a reader must compare the text.
     */
    public static final String STYLE_TRUE = "style_true";
    public static final String STYLE_FALSE = "style_false";
    public static final String KEY_NOTICE = "notice";
    public static final String KEY_LOGIN_SUC = "login_suc";
    public static final String KEY_CLICK_REUPLOAD = "click_reupload";

    /**
     * STYLE_ALBUM and STYLE_SHOOT reuse the strings 1 and 0 that DO_STATUS_SUC and DO_STATUS_FAIL
     * also use, so the meaning of a reported 1 or 0 depends on the field it is sent under.
     */
    public static final String STYLE_ALBUM = "1";
    public static final String STYLE_SHOOT = "0";
    /**
     * Each constant's string is what gets reported, so renaming a constant leaves reports
     * unchanged, while editing its string changes the reported data.
     */
    public static final String MIC_POP = "mic_pop";
    public static final String CAMERA_POP = "camara_pop";
    public static final String PHOTO_POP = "photo_pop";

    public static final String VLOG_PERMIS_POP = "vlog_permis_pop";
    public static final String STORAGE_POP = "storage_pop";
    public static final String VALUE_CAPTURE_PULL = "shooting_button";
    /**
     * Follows the TAB_ naming but sits among the values, and unlike the tabs above its string has
     * no vlog_ prefix.
     */
    public static final String TAB_MUSIC_LIBRARY = "music_library";
    //id
    public static final String VALUE_AUTO_ID = "auto_id";
    //清空
    public static final String VALUE_DELETE = "delete";
    /**
     * Same string as REPORT_TAG; one is used as a value and the other as a field name.
     */
    public static final String VALUE_TAG = "tag";
    public static final String VALUE_WORK_LIMIT = "work_limit";
    public static final String VALUE_MOVE = "move";
    public static final String VALUE_ADD_MUSIC = "add_music";
    //导入素材
    public static final String VALUE_ADD_MATERIAL = "add_material";
    /**
     * A TAG_ constant placed among the values.
     */
    public static final String TAG_CHECK = "check";
    public static final String VALUE_LETTER_SCRIPT = "letter_script";
    public static final String VALUE_EXCERPT = "excerpt";
    public static final String VALUE_REPLACE = "replace";
    public static final String VALUE_MANUAL_ADD = "manual_add";
    //导入素材
    public static final String VALUE_IMPORT_MATERIAL = "import_material";
    public static final String VALUE_NORMAL = "normal";
    public static final String VALUE_CONFIRM_EXIT = "confirm_exit";
    //左右移动箭头
    public static final String VALUE_RIGHT_ARROW = "right_arrow";
    public static final String VALUE_LEFT_ARROW = "left_arrow";
    //发布失败
    public static final String VALUE_PUBLISH_FAIL = "vlog_release_fail";
    //发布成功
    public static final String VALUE_PUBLISH_SUC = "vlog_release_suc";
    //静音
    public static final String VALUE_SHOOTING_MUTE_BTN = "shooting_mute_btn";
    public static final String VALUE_MUSIC_MUTE = "music_mute";
    //停留时间
    public static final String VALUE_PUBLISH_STATYTIME = "staytime";
    public static final String VALUE_CANCEL_EXIT = "cancel_exit";
    public static final String VALUE_CHANGE_LANGUAGE = "change_language";
    public static final String VALUE_STICKERS_STYLE = "stickers_style";
    //英文字幕
    public static final String VALUE_ENGLISH_SUBTITLES = "english_subtitles";
    //中文字幕
    public static final String VALUE_CHINESE_SUBTITLES = "chinese_subtitles";
    //双语
    public static final String VALUE_BILINGUAL = "bilingual";

    //图片视频id
    public static final String VALUE_VLOG_MEDIAID = "vlog_mediaid";
    public static final String VALUE_VLOG_GORELEASE_FAIL = "vlog_gorelease_fail";
    public static final String TAB_VLOG_MATERIAL_PREVIEW = "vlog_material_preview";
    //素材箱
    public static final String VALUE_MATERIAL_BOX = "material_box";
    public static final String VALUE_DELETE_WORDS = "delete_words";
    /**
     * Edit-page tags; TAG_EDIT_FILTER shares the string filter with VALUE_SHOOTING_FILTER.
     */
    public static final String TAG_EDIT_WORDS = "words";
    public static final String TAG_EDIT_MUSIC = "music";
    public static final String TAG_EDIT_FILTER = "filter";
    public static final String TAG_EDIT_CUTTING = "cutting";
    //编辑字幕
    public static final String VALUE_EDIT_WORDS = "edit_words";
    /**
     * AlbumMVLogger passes this as the tag for template clicks and template displays on
     * TAB_EDIT_PAGE.
     */
    public static final String TAG_EDIT_TEMPLATE = "template";
    public static final String VALUE_CLOSE_BTN = "close_click";

    //原声音量
    public static final String VALUE_ORIGINAL_VOLUME = "original_volume";
    //背景音量
    public static final String VALUE_MUSIC_VOLUME = "music_volume";
    //顺序调整
    public static final String VALUE_SORT = "sort";
    public static final String VALUE_SHOOTING_VLOG_POP = "vlog_shooting_pop";
    public static final String TAG_WORKS_GOPUB = "works_gopub";
    //全局调整
    public static final String VALUE_GLOBAL_ADJUSTMENT = "global_adjustment";
    //局部调整
    public static final String VALUE_SECTIONAL_ADJUSTMENT = "sectional_adjustment";
    public static final String VALUE_ONLY_KEEP_PHOTOS = "only_keep_photos";
    public static final String TAB_LOCAL_IMAGE_COVER = "vlog_local_image_cover";
    public static final String VALUE_VLOG_FRAGMENTATION_COMPOSE = "vlog_fragment_compose";
    public static final String VALUE_VLOG_DRAFT_LOGIN_POP = "vlog_draft_login_pop";
    public static final String TAB_EDIT_COVER = "vlog_edit_cover";
    public static final String VALUE_ORIGINAL_BTN = "original_btn";
    public static final String VALUE_ORIGIN_MUTE = "original_mute";
    public static final String VALUE_DRAG_HANDLE = "drag_handle";
    public static final String VALUE_DRAG_AUDIO_TRACK = "drag_audio_track";
    public static final String VALUE_VLOG_TOKEN = "vlog_token";
    public static final String VALUE_EXIT_REPLAY = "exit_replay";
    public static final String VALUE_EXIT_POP = "exit_pop";
    //删除全部字幕
    public static final String VALUE_DELETE_GLOBAL_SUBTITLES = "delete_global_subtitles";
    public static final String VALUE_CANCEL_ORIGIN_MUTE = "cancel_original_mute";
    public static final String VALUE_REPLAY = "replay";
    public static final String VALUE_ROTATE = "rotate";
    /**
     * Plain media-type words; the video one equals TYPE_VIDEO.
     */
    public static final String VALUE_TOKENTYPE_IMAGE = "image";
    public static final String VALUE_TOKENTYPE_VIDEO = "video";
    //vlog草稿箱
    public static final String VALUE_DRAFT_SAVE = "vlog_keep_draft";
    public static final String VALUE_PLAY_START = "playstart";
    public static final String VALUE_CANCEL_MUSIC_MUTE = "cancel_music_mute";
    public static final String VALUE_SHOOTING_THIN_FACE = "thin_face";
    public static final String VALUE_VLOG_FRAGMENTATION_UPLOAD = "vlog_fragment_upload";
    public static final String VALUE_STORAGE_VLOG_POP = "vlog_storage_pop";
    public static final String VALUE_STORAGE = "vlog_storage";
    public static final String VALUE_PUBLISH_LOGIN = "vlog_login";
    public static final String VALUE_CUT_BEFORE = "cut_before";
    public static final String VALUE_PUBLISH_UPLOAD_SUC = "vlog_upload_suc";
    public static final String VALUE_ROTATE_CONFIRM = "rotate_confirm";
    /**
     * Same string as TAG_EDIT_FILTER.
     */
    public static final String VALUE_SHOOTING_FILTER = "filter";
    public static final String TAG_VLOG_ROTATE = "vlog_rotate";
    public static final String VALUE_DRAFT_SAVE_POP = "vlog_draft_save_pop";
    public static final String VALUE_RECORDING_REPLAY = "recording_replay";
    public static final String VALUE_SHOOTING_IMPORT = "confirm_import";
    public static final String VALUE_VLOG_FRAGMENTATION_INIT = "vlog_fragment_init";
    public static final String VALUE_SHOOTING_DELETE_CONFIRM = "confirm_delete";
    public static final String VALUE_LOGIN_CLOSE = "login_close";
    public static final String VALUE_VLOG_PUBLISH = "vlog_publish";
    public static final String VALUE_LOGIN_PANELE = "login_panel";
    public static final String VALUE_ROTATE_CANCEL = "rotate_cancel";
    /**
     * These are keys, not values: AlbumMVLogger uses LOG_MODEL_ID and LOG_MV_TEMPLATE_ID as entry
     * names in its extra key/value list.
     */
    public static final String LOG_MODEL_ID = "model_id";
    public static final String LOG_MV_TEMPLATE_ID = "mv_template_id";
    public static final String VALUE_RECORDING_NEXT = "recording_next";
    public static final String VALUE_ORIGINAL_INSTRUCTIONS = "original_instructions";
    public static final String VALUE_STORAGE_POP = "set_storage_pop";
    public static final String VALUE_SHOOTING_POP = "set_shooting_pop";
    public static final String VALUE_SHOOTING_STICKERS = "stickers";
    //视频合成
    public static final String VALUE_PUBLISH_COMPOSE_SUC = "vlog_compose_suc";
    public static final String VALUE_VLOG_VIDEO_UPLOAD = "vlog_video_upload";
    public static final String VALUE_EDIT_COVER_FINISH = "finish";
    //裁剪
    public static final String VALUE_CUT_APART = "cut_apart";
    /**
     * Same string as TAB_SHOOTING.
     */
    public static final String VALUE_SHOOTING_VLOG = "vlog_shooting";
    public static final String VALUE_SHOOTING_START = "shooting_start";
    public static final String VALUE_SHOOTING_STOP = "shooting_stop";
    public static final String VALUE_SHOOTING_LENS_TURN = "lens_turn";
    /**
     * Same string as TAG_PHOTOS.
     */
    public static final String VALUE_SHOOTING_PHOTOS = "photos";
    public static final String VALUE_PUBLISH_COMPOSE_FAIL = "vlog_compose_fail";
    public static final String VALUE_SHOOTING_TO_SET = "to_set";
    public static final String VALUE_NEXT_STEP = "next_step";
    public static final String VALUE_RECORDING_COVER = "recording_cover";
    /**
     * Same string as KEY_DISPLAY.
     */
    public static final String VALUE_SHOOTING_DISPLAY = "display";
    public static final String VALUE_CONTINUE_EDIT = "continue_edit";
    public static final String VALUE_ROTATE_NEW = "rotate_new";
    //视频生成
    public static final String VALUE_VLOG_COMPOSE_START = "vlog_compose_start";
    public static final String VALUE_VLOG_COMPOSE_END = "vlog_compose_end";
    public static final String KEY_DRAFT_IMPORT_ERROR = "draft_import_error";
    public static final String VALUE_VLOG_TRANS_START = "vlog_trans_start";
    public static final String VALUE_EDIT_COVER_LOCALLY = "upload_locally";
    public static final String VALUE_VLOG_VIDEO_IMAGE_UPLOAD = "vlog_video_image_upload";
    public static final String VALUE_SHOOTING_SKIN_CARE = "skin_care";
    public static final String VALUE_SHOOTING_BEAUTIFY = "beautify";
    public static final String VALUE_SHOOTING_DELETE_UP = "delete_up";
    public static final String VALUE_PUBLISH_COMPOSE_UPLOAD = "vlog_compose_upload";
    public static final String VALUE_PUBLISH_UPLOAD_FAIL = "vlog_upload_fail";
    public static final String VALUE_CUT_AFTER = "cut_after";
    public static final String VALUE_VLOG_TRANS_END = "vlog_trans_end";
    public static final String VALUE_PUBLISH = "release";
    /**
     * AlbumMVLogger passes this tag for theme clicks and album list displays on TAB_SOURCE_SELECT.
     */
    public static final String TAG_ALBUM_MV = "album_mv";
    /**
     * AlbumMVLogger sends these two with the vlog_edit tab literal and an empty tag, and attaches
     * the prefixed theme id under from only when a theme id is set.
     */
    public static final String VALUE_DEL_ALBUM_MV_BTN = "del_album_mv_btn";
    public static final String VALUE_EDIT_ALBUM_MV_BTN = "edit_album_mv_btn";

    /**
     * Sort-button value, sent the same way as the edit and delete values above.
     */
    public static final String VALUE_ALBUM_MV_SORT_BTN = "album_mv_sort_btn";
    /**
     * Named with KEY_ like the event keys, but their strings end in _click; nothing in this class
     * ties them to KEY_CLICK.
     */
    public static final String KEY_VLOG_EXIT_CLICK = "exit_click";
    public static final String KEY_VLOG_CANCEL_CLICK = "cancel_click";
    public static final String KEY_VLOG_SAVE_CLICK = "save_click";

    /**
     * Value of the notice event that AlbumMVLogger.sendLoginSuc sends.
     */
    public static final String VALUE_VLOG_DRAFT_LOGIN_SUC = "vlog_draft_login_suc";

    /**
     * VALUE_ALBUM_MV_TOPIC goes with KEY_CLICK on TAB_SOURCE_SELECT and TAG_ALBUM_MV, while
     * VALUE_ALBUM_MV_TEMPLATE goes with KEY_CLICK on TAB_EDIT_PAGE and TAG_EDIT_TEMPLATE.
     */
    public static final String VALUE_ALBUM_MV_TOPIC = "album_mv_topic";
    public static final String VALUE_ALBUM_MV_TEMPLATE = "album_mv_template";
}
