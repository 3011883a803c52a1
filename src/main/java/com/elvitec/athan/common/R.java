package com.elvitec.athan.common;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int common_google_play_services_enable_button = 2131689531;
        public static final int common_google_play_services_enable_text = 2131689532;
        public static final int common_google_play_services_enable_title = 2131689533;
        public static final int common_google_play_services_install_button = 2131689534;
        public static final int common_google_play_services_install_text = 2131689535;
        public static final int common_google_play_services_install_title = 2131689536;
        public static final int common_google_play_services_notification_channel_name = 2131689537;
        public static final int common_google_play_services_notification_ticker = 2131689538;
        public static final int common_google_play_services_unknown_issue = 2131689539;
        public static final int common_google_play_services_unsupported_text = 2131689540;
        public static final int common_google_play_services_update_button = 2131689541;
        public static final int common_google_play_services_update_text = 2131689542;
        public static final int common_google_play_services_update_title = 2131689543;
        public static final int common_google_play_services_updating_text = 2131689544;
        public static final int common_google_play_services_wear_update_text = 2131689545;
        public static final int common_open_on_phone = 2131689546;
        public static final int common_signin_button_text = 2131689547;
        public static final int common_signin_button_text_long = 2131689548;
        public static final int status_bar_notification_info_overflow = 2131689785;
    }

    public static final class attr {
        private attr() {
        }

        public static final int buttonSize = 2130903118;
        public static final int circleCrop = 2130903148;
        public static final int colorScheme = 2130903165;
        public static final int font = 2130903222;
        public static final int fontProviderAuthority = 2130903224;
        public static final int fontProviderCerts = 2130903225;
        public static final int fontProviderFetchStrategy = 2130903226;
        public static final int fontProviderFetchTimeout = 2130903227;
        public static final int fontProviderPackage = 2130903228;
        public static final int fontProviderQuery = 2130903229;
        public static final int fontStyle = 2130903230;
        public static final int fontWeight = 2130903231;
        public static final int imageAspectRatio = 2130903247;
        public static final int imageAspectRatioAdjust = 2130903248;
        public static final int scopeUris = 2130903361;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        private color() {
        }

        public static final int common_google_signin_btn_text_dark = 2131034167;
        public static final int common_google_signin_btn_text_dark_default = 2131034168;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034169;
        public static final int common_google_signin_btn_text_dark_focused = 2131034170;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034171;
        public static final int common_google_signin_btn_text_light = 2131034172;
        public static final int common_google_signin_btn_text_light_default = 2131034173;
        public static final int common_google_signin_btn_text_light_disabled = 2131034174;
        public static final int common_google_signin_btn_text_light_focused = 2131034175;
        public static final int common_google_signin_btn_text_light_pressed = 2131034176;
        public static final int common_google_signin_btn_tint = 2131034177;
        public static final int notification_action_color_filter = 2131034221;
        public static final int notification_icon_bg_color = 2131034222;
        public static final int notification_material_background_media_default_color = 2131034223;
        public static final int primary_text_default_material_dark = 2131034229;
        public static final int ripple_material_light = 2131034234;
        public static final int secondary_text_default_material_dark = 2131034235;
        public static final int secondary_text_default_material_light = 2131034236;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131099728;
        public static final int compat_button_inset_vertical_material = 2131099729;
        public static final int compat_button_padding_horizontal_material = 2131099730;
        public static final int compat_button_padding_vertical_material = 2131099731;
        public static final int compat_control_corner_material = 2131099732;
        public static final int notification_action_icon_size = 2131099786;
        public static final int notification_action_text_size = 2131099787;
        public static final int notification_big_circle_margin = 2131099788;
        public static final int notification_content_margin_start = 2131099789;
        public static final int notification_large_icon_height = 2131099790;
        public static final int notification_large_icon_width = 2131099791;
        public static final int notification_main_column_padding_top = 2131099792;
        public static final int notification_media_narrow_margin = 2131099793;
        public static final int notification_right_icon_size = 2131099794;
        public static final int notification_right_side_padding_top = 2131099795;
        public static final int notification_small_icon_background_padding = 2131099796;
        public static final int notification_small_icon_size_as_large = 2131099797;
        public static final int notification_subtext_size = 2131099798;
        public static final int notification_top_pad = 2131099799;
        public static final int notification_top_pad_large_text = 2131099800;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int common_full_open_on_phone = 2131165276;
        public static final int common_google_signin_btn_icon_dark = 2131165277;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165278;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165279;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165280;
        public static final int common_google_signin_btn_icon_disabled = 2131165281;
        public static final int common_google_signin_btn_icon_light = 2131165282;
        public static final int common_google_signin_btn_icon_light_focused = 2131165283;
        public static final int common_google_signin_btn_icon_light_normal = 2131165284;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165285;
        public static final int common_google_signin_btn_text_dark = 2131165286;
        public static final int common_google_signin_btn_text_dark_focused = 2131165287;
        public static final int common_google_signin_btn_text_dark_normal = 2131165288;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165289;
        public static final int common_google_signin_btn_text_disabled = 2131165290;
        public static final int common_google_signin_btn_text_light = 2131165291;
        public static final int common_google_signin_btn_text_light_focused = 2131165292;
        public static final int common_google_signin_btn_text_light_normal = 2131165293;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165294;
        public static final int googleg_disabled_color_18 = 2131165303;
        public static final int googleg_standard_color_18 = 2131165304;
        public static final int notification_action_background = 2131165315;
        public static final int notification_bg = 2131165316;
        public static final int notification_bg_low = 2131165317;
        public static final int notification_bg_low_normal = 2131165318;
        public static final int notification_bg_low_pressed = 2131165319;
        public static final int notification_bg_normal = 2131165320;
        public static final int notification_bg_normal_pressed = 2131165321;
        public static final int notification_icon_background = 2131165322;
        public static final int notification_template_icon_bg = 2131165323;
        public static final int notification_template_icon_low_bg = 2131165324;
        public static final int notification_tile_bg = 2131165325;
        public static final int notify_panel_notification_icon_bg = 2131165326;
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 2131296617;
        public static final int action_container = 2131296630;
        public static final int action_divider = 2131296633;
        public static final int action_image = 2131296637;
        public static final int action_text = 2131296649;
        public static final int actions = 2131296651;
        public static final int adjust_height = 2131296654;
        public static final int adjust_width = 2131296655;
        public static final int async = 2131296670;
        public static final int auto = 2131296671;
        public static final int blocking = 2131296673;
        public static final int cancel_action = 2131296682;
        public static final int chronometer = 2131296688;
        public static final int dark = 2131296704;
        public static final int end_padder = 2131296716;
        public static final int forever = 2131296726;
        public static final int icon = 2131296732;
        public static final int icon_group = 2131296733;
        public static final int icon_only = 2131296734;
        public static final int info = 2131296737;
        public static final int italic = 2131296738;
        public static final int light = 2131296742;
        public static final int line1 = 2131296743;
        public static final int line3 = 2131296744;
        public static final int media_actions = 2131296748;
        public static final int none = 2131296756;
        public static final int normal = 2131296757;
        public static final int notification_background = 2131296758;
        public static final int notification_main_column = 2131296759;
        public static final int notification_main_column_container = 2131296760;
        public static final int right_icon = 2131296771;
        public static final int right_side = 2131296772;
        public static final int standard = 2131296807;
        public static final int status_bar_latest_event_content = 2131296809;
        public static final int text = 2131296815;
        public static final int text2 = 2131296816;
        public static final int time = 2131296822;
        public static final int title = 2131296823;
        public static final int wide = 2131296841;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131361796;
        public static final int google_play_services_version = 2131361799;
        public static final int status_bar_notification_info_maxnum = 2131361802;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131427448;
        public static final int notification_action_tombstone = 2131427449;
        public static final int notification_media_action = 2131427450;
        public static final int notification_media_cancel_action = 2131427451;
        public static final int notification_template_big_media = 2131427452;
        public static final int notification_template_big_media_custom = 2131427453;
        public static final int notification_template_big_media_narrow = 2131427454;
        public static final int notification_template_big_media_narrow_custom = 2131427455;
        public static final int notification_template_custom_big = 2131427456;
        public static final int notification_template_icon_group = 2131427457;
        public static final int notification_template_lines_media = 2131427458;
        public static final int notification_template_media = 2131427459;
        public static final int notification_template_media_custom = 2131427460;
        public static final int notification_template_part_chronometer = 2131427461;
        public static final int notification_template_part_time = 2131427462;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131755255;
        public static final int TextAppearance_Compat_Notification_Info = 2131755256;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755257;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755258;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755259;
        public static final int TextAppearance_Compat_Notification_Media = 2131755260;
        public static final int TextAppearance_Compat_Notification_Time = 2131755261;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755262;
        public static final int TextAppearance_Compat_Notification_Title = 2131755263;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755264;
        public static final int Widget_Compat_NotificationActionContainer = 2131755382;
        public static final int Widget_Compat_NotificationActionText = 2131755383;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = new int[]{attr.fontProviderAuthority, attr.fontProviderCerts, attr.fontProviderFetchStrategy, attr.fontProviderFetchTimeout, attr.fontProviderPackage, attr.fontProviderQuery};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, attr.font, attr.fontStyle, attr.fontWeight};

        public static final int[] LoadingImageView = new int[]{attr.circleCrop, attr.imageAspectRatio, attr.imageAspectRatioAdjust};

        public static final int[] SignInButton = new int[]{attr.buttonSize, attr.colorScheme, attr.scopeUris};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
