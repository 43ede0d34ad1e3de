/*
 * Republishes this module's generated Android resource ids under four nested holder classes:
 * layouts, strings, view ids and styles. Each field copies the same-named field from R. R is
 * resolved in this package because nothing is imported. Nothing is computed and there is no shared
 * mutable state; callers read a field and hand the int to the Android resource APIs. The one
 * ordering need is at build time: R must be generated before this class can compile.
 */
package com.baidu.commonlib;

/**
 * Silences all compiler warnings for the class. That covers the nested holders and their many
 * look-alike fields.
 */
@SuppressWarnings("all")
public final class CommonLibResourceIds {

    /**
     * Holds R.layout ids, the kind of int that LayoutInflater.inflate and Activity.setContentView
     * accept. As a nested static class it has its own static initialization, separate from the
     * other holders. Reading one layout field does not by itself initialize StringIds, ViewIds or
     * StyleIds.
     */
    public final static class LayoutIds {

        /**
         * Each field is static final, so it cannot be reassigned at run time. If the matching R
         * field is itself a constant, javac treats this field as a compile-time constant too. It
         * would then inline the number into every caller, so callers must be recompiled whenever R
         * is regenerated.
         */
        public final static int edit_text_view_with_del_bt = R.layout.edit_text_view_with_del_bt;

        public final static int custom_dialog = R.layout.custom_dialog;

        public final static int frame_baidu_activity = R.layout.frame_baidu_activity;

        public final static int frame_title = R.layout.frame_title;

        public final static int globel_activity_umbrella_dialog= R.layout.globel_activity_umbrella_dialog;

        /**
         * Every field name must exactly match an existing R.layout entry. Renaming or deleting the
         * layout resource removes the R field and makes this line fail to compile. That makes the
         * break easy to find rather than silent.
         */
        public final static int login_edit_text_view_with_del_bt= R.layout.login_edit_text_view_with_del_bt;

        public final static int login_edit_text_view_with_del_pass= R.layout.login_edit_text_view_with_del_pass;

        /**
         * Names such as this one are copied verbatim from the resource names. Any spelling here
         * must stay identical to the resource file name.
         */
        public final static int marquee_item_layout= R.layout.marquee_item_layout;

        public final static int more_button= R.layout.more_button;

        public final static int more_service_layout= R.layout.more_service_layout;

        public final static int multiple_menu= R.layout.multiple_menu;

        public final static int multiple_menu_item= R.layout.multiple_menu_item;

        public final static int multiple_menu_popup_layout= R.layout.multiple_menu_popup_layout;

        public final static int tab_layout= R.layout.tab_layout;

        public final static int self_button= R.layout.self_button;

        public final static int refresh_top_header= R.layout.refresh_top_header;

        public final static int refresh_top_header_new= R.layout.refresh_top_header_new;

        /**
         * Two separate layout resources back these entries. Each id is distinct only if R gives
         * them distinct values, which this class never checks.
         */
        public final static int loading_layout= R.layout.loading_layout;

        public final static int loading1_layout= R.layout.loading1_layout;

        /**
         * These ids mirror R.layout entries that are declared alongside this library's own
         * layouts. Keeping them here lets code written against this holder reach them without
         * naming R directly.
         */
        public final static int notification_action = R.layout.notification_action;

        public final static int notification_action_tombstone = R.layout.notification_action_tombstone;

        public final static int notification_template_custom_big= R.layout.notification_template_custom_big;

        public final static int notification_template_icon_group= R.layout.notification_template_icon_group;

        public final static int notification_template_part_chronometer= R.layout.notification_template_part_chronometer;

        public final static int notification_template_part_time= R.layout.notification_template_part_time;

        public final static int pull_to_refresh_header_layout= R.layout.pull_to_refresh_header_layout;

        /**
         * The last layout entry before the holder closes. A new layout resource becomes reachable
         * through LayoutIds only once a matching field is added here; R alone does not update this
         * class.
         */
        public final static int sdk_appupdate_dialog = R.layout.sdk_appupdate_dialog;

        public final static int sdk_appupdate_notification_progressbar = R.layout.sdk_appupdate_notification_progressbar;


    }

    /**
     * Holds R.string ids, which Context.getString and Resources.getString resolve to the text for
     * the device's current configuration. The int itself carries no text, so locale changes need
     * no edit here.
     */
    public final static class StringIds {

        /**
         * As with layouts, each value is read from R when StringIds is initialized, or inlined at
         * compile time if R's field is constant. Either way, one field always yields the same int
         * for the life of the process.
         */
        public final static int refreshing = R.string.refreshing;

        public final static int time_out_hint = R.string.time_out_hint;

        public final static int suggestion = R.string.suggestion;

        public final static int yes = R.string.yes;

        public final static int no = R.string.no;

        public final static int loading = R.string.loading;

        public final static int app_name = R.string.app_name;

        /**
         * Fields are grouped only by declaration order, not by any rule in the code. Adding,
         * removing or reordering lines changes nothing at run time.
         */
        public final static int pull_to_refresh_pull_label = R.string.pull_to_refresh_pull_label;

        public final static int pull_to_refresh_release_label = R.string.pull_to_refresh_release_label;

        public final static int pull_to_refresh_refreshing_label = R.string.pull_to_refresh_refreshing_label;

        public final static int pull_refresh_header_success = R.string.pull_refresh_header_success;

        public final static int pull_to_refresh_tap_label = R.string.pull_to_refresh_tap_label;

        public final static int next = R.string.next;

        /**
         * A camel-case field name works here because Java field names follow the resource name as
         * written. R keeps the resource's own casing, so the two must agree letter for letter.
         */
        public final static int accountNameLogin = R.string.accountNameLogin;


        public final static int accountPassword = R.string.accountPassword;

        public final static int error_hint = R.string.error_hint;

        public final static int forget_password = R.string.forget_password;
        /**
         * Lines with and without blank separators behave the same. Spacing here has no meaning to
         * the compiler or to Android.
         */
        public final static int relogin_hint = R.string.relogin_hint;

        public final static int input_username = R.string.input_username;

        public final static int password_is_null = R.string.password_is_null;

        public final static int vertical_scroll_account_warning_hint = R.string.vertical_scroll_account_warning_hint;

        public final static int vertical_scroll_code_warning_hint = R.string.vertical_scroll_code_warning_hint;

        public final static int please_confirm = R.string.please_confirm;

        public final static int please_confirm_dialog = R.string.please_confirm_dialog;
        /**
         * Several string fields sit back to back without blank lines. Each is still an independent
         * static final int with no link to its neighbours.
         */
        public final static int mobile_statistics_click_label_default = R.string.mobile_statistics_click_label_default;
        public final static int exit_menu_click_id = R.string.exit_menu_click_id;
        public final static int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

        /**
         * The fields from here on use the modifier order static final rather than final static.
         * Java treats both orders as identical.
         */
        public static final int no_data = R.string.no_data;

        /**
         * Every entry in this run mirrors an R.string entry with the same prefix. They are grouped
         * by name only; this class ties none of them to the dialogs or layouts that may show them.
         */
        public static final int sdk_appupdate_no_update_tip = R.string.sdk_appupdate_no_update_tip;

        public static final int sdk_appupdate_net_error_tip = R.string.sdk_appupdate_net_error_tip;

        public static final int sdk_appupdate_is_updating_tip = R.string.sdk_appupdate_is_updating_tip;

        public static final int sdk_appupdate_update_info_dialog_title = R.string.sdk_appupdate_update_info_dialog_title;

        public static final int sdk_appupdate_dialog_btn_install = R.string.sdk_appupdate_dialog_btn_install;

        public static final int sdk_appupdate_dialog_btn_download = R.string.sdk_appupdate_dialog_btn_download;

        public static final int sdk_appupdate_dialog_btn_cancel = R.string.sdk_appupdate_dialog_btn_cancel;

        public static final int sdk_appupdate_update_download_statusbar_message = R.string.sdk_appupdate_update_download_statusbar_message;

        public static final int sdk_appupdate_install_apk_dialog_content = R.string.sdk_appupdate_install_apk_dialog_content;

        /**
         * The final string id. Adding a string resource leaves StringIds unchanged until a field
         * is written for it by hand.
         */
        public static final int sdk_appupdate_download_app_error = R.string.sdk_appupdate_download_app_error;

    }

    /**
     * Holds R.id values, the ints that View.findViewById and similar lookups match against
     * android:id attributes. The same id can appear in more than one layout. Which view a lookup
     * returns depends on the hierarchy it is called on, not on this class.
     */
    public final static class ViewIds {

        /**
         * Every field here is a plain int copy of R.id. A field exists only if some resource
         * declares that id; otherwise R has no such member and this line will not compile.
         */
        public final static int title_text_middle = R.id.title_text_middle;

        public final static int dialog_button = R.id.dialog_button;

        public final static int dialog_content = R.id.dialog_content;

        public final static int dialog_image = R.id.dialog_image;

        public final static int dialog_sub_title = R.id.dialog_sub_title;

        public final static int dialog_title = R.id.dialog_title;

        /**
         * Entries are not grouped by layout or feature. Ids used by one screen may be scattered
         * through the class.
         */
        public final static int loading_progress = R.id.loading_progress;

        public final static int forever = R.id.forever;

        public final static int loading_relavite_layout = R.id.loading_relavite_layout;

        /**
         * Several of these ids share a prefix with layout fields above. Nothing links a view id to
         * a particular layout, so a lookup with an id absent from the inflated layout finds
         * nothing.
         */
        public final static int baidu_activity_root = R.id.baidu_activity_root;

        public final static int btn_reset= R.id.btn_reset;

        public final static int ll_title= R.id.ll_title;
        public final static int baidu_activity_title= R.id.baidu_activity_title;
        public final static int baidu_activity_container= R.id.baidu_activity_container;
        public final static int title_btn_right= R.id.title_btn_right;

        public final static int title_btn_left= R.id.title_btn_left;

        /**
         * The next two fields differ only in suffix, and each maps to its own R.id member.
         * Swapping them would compile without error but look up the wrong view.
         */
        public final static int edit_text_bt= R.id.edit_text_bt;

        public final static int edit_text_ext= R.id.edit_text_ext;

        /**
         * Short generic names like these are R.id members whatever declares them. Renaming one of
         * these fields is safe only if the R member keeps its own name.
         */
        public final static int normal= R.id.normal;

        public final static int left= R.id.left;

        public final static int text= R.id.text;

        public final static int text2= R.id.text2;

        public final static int right_side= R.id.right_side;

        public final static int chronometer= R.id.chronometer;

        public final static int icon= R.id.icon;

        public final static int line3= R.id.line3;

        public final static int info= R.id.info;
        public final static int action_image= R.id.action_image;

        public final static int action_text= R.id.action_text;

        public final static int time= R.id.time;

        public final static int title= R.id.title;

        /**
         * Some R.id members are used as keys for View.setTag(int, Object) rather than as view ids.
         * Such an id serves as a unique tag key, and this class treats it like any other id.
         */
        public final static int tag_transition_group = R.id.tag_transition_group;
        public final static int tab_img = R.id.tab_img;

        public final static int tab_text  = R.id.tab_text;

        public final static int no_more_text = R.id.no_more_text;

        public final static int right = R.id.right;
        /**
         * The mixed case in this name comes straight from the resource. R preserves it, so this
         * field must keep it too.
         */
        public final static int mb_more_Btn = R.id.mb_more_Btn;
        public final static int selected_number= R.id.selected_number;
        public final static int multiple_menu_bar_item= R.id.multiple_menu_bar_item;

        public final static int multiple_menu_bar_item_text= R.id.multiple_menu_bar_item_text;

        public final static int multiple_menu_bar_item_img= R.id.multiple_menu_bar_item_img;

        public final static int multiple_menu_item_rlayout= R.id.multiple_menu_item_rlayout;

        public final static int multiple_menu_item_text= R.id.multiple_menu_item_text;

        public final static int multiple_menu_item_right_text= R.id.multiple_menu_item_right_text;

        public final static int multiple_menu_popup_bg= R.id.multiple_menu_popup_bg;

        public final static int multiple_menu_popup_list= R.id.multiple_menu_popup_list;

        public final static int multiple_menu_popup_line= R.id.multiple_menu_popup_line;

        public final static int multiple_menu_popup_empty= R.id.multiple_menu_popup_empty;

        public final static int bottom= R.id.bottom;

        public final static int action_divider = R.id.action_divider;

        /**
         * Two further ids are mirrored here. As with every ViewIds field, their values are fixed
         * once the holder is initialized.
         */
        public final static int service_icon= R.id.service_icon;

        public final static int service_name= R.id.service_name;

        /**
         * Numbered names such as line1 and line3 are separate R members. A numbered name shown
         * here does not imply that any number skipped in the sequence exists in R.
         */
        public final static int line1= R.id.line1;

        public final static int progress= R.id.progress;

        public final static int percent= R.id.percent;

        public final static int async= R.id.async;

        public final static int italic= R.id.italic;

        public final static int blocking= R.id.blocking;

        public final static int action_container= R.id.action_container;

        public final static int right_icon= R.id.right_icon;

        /**
         * The ids from here to the accessibility block share a prefix. This class does not check
         * that they belong to one layout.
         */
        public final static int pull_to_refresh_header= R.id.pull_to_refresh_header;

        public final static int refresh_time= R.id.refresh_time;

        public final static int refresh_arrow= R.id.refresh_arrow;

        public final static int refresh_hint= R.id.refresh_hint;

        public final static int refresh_progress= R.id.refresh_progress;

        public final static int refresh_circle= R.id.refresh_circle;

        /**
         * The run of accessibility_custom_action fields covers the suffixes 0 through 31,
         * thirty-two fields in all, each copied separately. Code that needs the id for index n
         * cannot compute it from this class: there is no array and no arithmetic relation between
         * the values, so each index must be read by name.
         */
        public final static int accessibility_custom_action_0 = R.id.accessibility_custom_action_0;

        public final static int tag_accessibility_actions = R.id.tag_accessibility_actions;

        public final static int accessibility_custom_action_1 = R.id.accessibility_custom_action_1;

        public final static int accessibility_custom_action_2 = R.id.accessibility_custom_action_2;

        public final static int accessibility_custom_action_3 = R.id.accessibility_custom_action_3;

        public final static int accessibility_custom_action_4 = R.id.accessibility_custom_action_4;

        public final static int accessibility_custom_action_5 = R.id.accessibility_custom_action_5;

        public final static int accessibility_custom_action_6 = R.id.accessibility_custom_action_6;

        public final static int accessibility_custom_action_7 = R.id.accessibility_custom_action_7;

        public final static int accessibility_custom_action_8 = R.id.accessibility_custom_action_8;

        public final static int accessibility_custom_action_9 = R.id.accessibility_custom_action_9;

        public final static int accessibility_custom_action_10 = R.id.accessibility_custom_action_10;

        public final static int accessibility_custom_action_11 = R.id.accessibility_custom_action_11;

        public final static int accessibility_custom_action_12 = R.id.accessibility_custom_action_12;

        public final static int accessibility_custom_action_13 = R.id.accessibility_custom_action_13;

        public final static int accessibility_custom_action_14 = R.id.accessibility_custom_action_14;

        public final static int accessibility_custom_action_15 = R.id.accessibility_custom_action_15;

        public final static int accessibility_custom_action_16 = R.id.accessibility_custom_action_16;

        public final static int accessibility_custom_action_17 = R.id.accessibility_custom_action_17;

        public final static int accessibility_custom_action_18 = R.id.accessibility_custom_action_18;

        public final static int accessibility_custom_action_19 = R.id.accessibility_custom_action_19;

        public final static int accessibility_custom_action_20 = R.id.accessibility_custom_action_20;

        public final static int accessibility_custom_action_21 = R.id.accessibility_custom_action_21;

        public final static int accessibility_custom_action_22 = R.id.accessibility_custom_action_22;

        public final static int accessibility_custom_action_23 = R.id.accessibility_custom_action_23;

        public final static int accessibility_custom_action_24 = R.id.accessibility_custom_action_24;

        public final static int accessibility_custom_action_25 = R.id.accessibility_custom_action_25;

        public final static int accessibility_custom_action_26 = R.id.accessibility_custom_action_26;

        public final static int accessibility_custom_action_27 = R.id.accessibility_custom_action_27;

        public final static int accessibility_custom_action_28 = R.id.accessibility_custom_action_28;

        public final static int accessibility_custom_action_29 = R.id.accessibility_custom_action_29;

        public final static int accessibility_custom_action_30 = R.id.accessibility_custom_action_30;

        public final static int accessibility_custom_action_31 = R.id.accessibility_custom_action_31;

        /**
         * Tag and accessibility ids appear between ordinary view ids in no fixed order. Finding
         * one means searching by name.
         */
        public final static int tag_accessibility_pane_title = R.id.tag_accessibility_pane_title;

        public final static int accessibility_action_clickable_span = R.id.accessibility_action_clickable_span;

        public final static int btn_layout = R.id.btn_layout;

        public final static int self_btn_root = R.id.self_btn_root;

        /**
         * This id and the other tag_ entries are mirrored exactly like the view ids. If the R
         * member disappears, this line stops compiling.
         */
        public final static int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;

        public final static int refresh_arrow_layout = R.id.refresh_arrow_layout;

        public final static int tag_accessibility_clickable_spans = R.id.tag_accessibility_clickable_spans;

        public final static int top = R.id.top;

        /**
         * The dialog button and divider ids come next. The holder records no pairing between a
         * button and its line; callers decide which ids belong together.
         */
        public final static int dialog_left_btn = R.id.dialog_left_btn;

        public final static int dialog_mid_btn = R.id.dialog_mid_btn;

        public final static int dialog_mid_btn_line = R.id.dialog_mid_btn_line;

        public final static int dialog_right_btn = R.id.dialog_right_btn;

        public final static int state_disable = R.id.state_disable;

        public final static int state_normal = R.id.state_normal;

        public final static int dialog_right_btn_line = R.id.dialog_right_btn_line;

        public final static int notification_background = R.id.notification_background;

        public final static int notification_main_column = R.id.notification_main_column;

        /**
         * The login-related ids are copied one by one. Their order here need not match their order
         * in any layout file.
         */
        public final static int login_edit_text_bt_pass = R.id.login_edit_text_bt_pass;

        public final static int login_edit_text_ext = R.id.login_edit_text_ext;

        public final static int login_pass_eye = R.id.login_pass_eye;

        public final static int check_box = R.id.check_box;

        public final static int login_txt = R.id.login_txt;

        public final static int login_account_change = R.id.login_account_change;

        public final static int login_account_change_img = R.id.login_account_change_img;

        public final static int button1 = R.id.button1;

        public final static int button2 = R.id.button2;

        public final static int login_edit_text_bt_account = R.id.login_edit_text_bt_account;

        public final static int login_edit_text_eye = R.id.login_edit_text_eye;

        /**
         * The field names here mix snake case and camel case, matching the resources as written,
         * for example marqueeLayout.
         */
        public final static int marquee_left = R.id.marquee_left;

        public final static int marqueeLayout = R.id.marqueeLayout;

        public final static int notification_main_column_container = R.id.notification_main_column_container;

        public final static int progressbar = R.id.progressbar;

        public final static int divider_line = R.id.divider_line;

        public final static int divider = R.id.divider;

        public final static int actions = R.id.actions;

        public final static int button_layout = R.id.button_layout;

        public final static int icon_group = R.id.icon_group;

        /**
         * The last view ids follow. Adding a view id in XML leaves ViewIds unchanged until a field
         * is written for it.
         */
        public final static int loading_big_picture = R.id.loading_big_picture;

        public final static int pull_to_refresh_image = R.id.pull_to_refresh_image;

        public final static int pull_to_refresh_progress = R.id.pull_to_refresh_progress;

        public final static int pull_to_refresh_text = R.id.pull_to_refresh_text;

        public final static int pull_to_refresh_updated_at = R.id.pull_to_refresh_updated_at;

        public final static int tag_accessibility_heading = R.id.tag_accessibility_heading;

        public final static int tag_screen_reader_focusable = R.id.tag_screen_reader_focusable;

        public final static int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;


    }

    /**
     * Holds R.style ids, the ints accepted where a theme or style resource is expected, such as
     * the Dialog constructor's theme argument or TextView.setTextAppearance.
     */
    public final static class StyleIds {

        /**
         * A style field is an id like any other. Reading it does not apply the style; the styled
         * attributes are resolved only when the id is handed to a theming or text appearance call.
         */
        public final static int LoadingDialogTheme = R.style.LoadingDialogTheme;

        /**
         * Java field names cannot contain dots. In R, aapt writes any dot in a resource name as an
         * underscore, so these underscore names are exactly what R exposes.
         */
        public final static int TextAppearance_Compat_Notification = R.style.TextAppearance_Compat_Notification;

        public final static int TextAppearance_Compat_Notification_Info = R.style.TextAppearance_Compat_Notification_Info;

        public final static int TextAppearance_Compat_Notification_Line2 = R.style.TextAppearance_Compat_Notification_Line2;

        public final static int TextAppearance_Compat_Notification_Time = R.style.TextAppearance_Compat_Notification_Time;

        public final static int TextAppearance_Compat_Notification_Title = R.style.TextAppearance_Compat_Notification_Title;

        public final static int Widget_Compat_NotificationActionContainer = R.style.Widget_Compat_NotificationActionContainer;

        public final static int Widget_Compat_NotificationActionText = R.style.Widget_Compat_NotificationActionText;

        /**
         * Lowercase and camel-case style names are copied as written. Only the R member name
         * matters for compilation.
         */
        public final static int app_update_sdk_dialog_title_style = R.style.app_update_sdk_dialog_title_style;

        public final static int autoLoadMoreProgressStyle = R.style.autoLoadMoreProgressStyle;

        public final static int baidu_wolf_sdk_appupdate_content = R.style.baidu_wolf_sdk_appupdate_content;

        public final static int baidu_wolf_sdk_appupdate_dialog = R.style.baidu_wolf_sdk_appupdate_dialog;

        public final static int baidu_wolf_sdk_appupdate_dialog_button = R.style.baidu_wolf_sdk_appupdate_dialog_button;

        public final static int sdk_appupdate_title = R.style.sdk_appupdate_title;

        /**
         * The last two style ids close the class. As with every holder here, a new style becomes
         * reachable through this class only after a matching field is added by hand.
         */
        public final static int text_style_4b = R.style.text_style_4b;

        public final static int title_divider = R.style.title_divider;


    }
}
