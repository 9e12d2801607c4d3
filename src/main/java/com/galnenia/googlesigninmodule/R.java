package com.galnenia.googlesigninmodule;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130771969;
        public static final int circleCrop = 2130771970;
        public static final int colorScheme = 2130771971;
        public static final int imageAspectRatio = 2130771983;
        public static final int imageAspectRatioAdjust = 2130771984;
        public static final int scopeUris = 2130771988;

        private attr() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2130903042;
        public static final int colorPrimary = 2130903043;
        public static final int colorPrimaryDark = 2130903044;
        public static final int common_google_signin_btn_text_dark = 2130903045;
        public static final int common_google_signin_btn_text_dark_default = 2130903046;
        public static final int common_google_signin_btn_text_dark_disabled = 2130903047;
        public static final int common_google_signin_btn_text_dark_focused = 2130903048;
        public static final int common_google_signin_btn_text_dark_pressed = 2130903049;
        public static final int common_google_signin_btn_text_light = 2130903050;
        public static final int common_google_signin_btn_text_light_default = 2130903051;
        public static final int common_google_signin_btn_text_light_disabled = 2130903052;
        public static final int common_google_signin_btn_text_light_focused = 2130903053;
        public static final int common_google_signin_btn_text_light_pressed = 2130903054;

        private color() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131034113;
        public static final int common_google_signin_btn_icon_dark = 2131034114;
        public static final int common_google_signin_btn_icon_dark_focused = 2131034115;
        public static final int common_google_signin_btn_icon_dark_normal = 2131034116;
        public static final int common_google_signin_btn_icon_light = 2131034119;
        public static final int common_google_signin_btn_icon_light_focused = 2131034120;
        public static final int common_google_signin_btn_icon_light_normal = 2131034121;
        public static final int common_google_signin_btn_text_dark = 2131034123;
        public static final int common_google_signin_btn_text_dark_focused = 2131034124;
        public static final int common_google_signin_btn_text_dark_normal = 2131034125;
        public static final int common_google_signin_btn_text_light = 2131034128;
        public static final int common_google_signin_btn_text_light_focused = 2131034129;
        public static final int common_google_signin_btn_text_light_normal = 2131034130;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131099686;
        public static final int adjust_width = 2131099687;
        public static final int auto = 2131099689;
        public static final int dark = 2131099693;
        public static final int icon_only = 2131099699;
        public static final int light = 2131099702;
        public static final int none = 2131099705;
        public static final int standard = 2131099712;
        public static final int wide = 2131099735;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131165184;

        private integer() {
        }
    }

    public static final class layout {
        public static final int activity_sign_in_activty = 2131230720;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131427334;
        public static final int common_google_play_services_enable_button = 2131427335;
        public static final int common_google_play_services_enable_text = 2131427336;
        public static final int common_google_play_services_enable_title = 2131427337;
        public static final int common_google_play_services_install_button = 2131427338;
        public static final int common_google_play_services_install_text = 2131427339;
        public static final int common_google_play_services_install_title = 2131427340;
        public static final int common_google_play_services_notification_ticker = 2131427342;
        public static final int common_google_play_services_unknown_issue = 2131427343;
        public static final int common_google_play_services_unsupported_text = 2131427344;
        public static final int common_google_play_services_update_button = 2131427345;
        public static final int common_google_play_services_update_text = 2131427346;
        public static final int common_google_play_services_update_title = 2131427347;
        public static final int common_google_play_services_updating_text = 2131427348;
        public static final int common_google_play_services_wear_update_text = 2131427349;
        public static final int common_open_on_phone = 2131427350;
        public static final int common_signin_button_text = 2131427351;
        public static final int common_signin_button_text_long = 2131427352;

        private string() {
        }
    }

    public static final class style {
        public static final int GoogleSignInThema = 2131492867;

        private style() {
        }
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] LoadingImageView = {2130771970, 2130771983, 2130771984};
        public static final int[] SignInButton = {2130771969, 2130771971, 2130771988};

        private styleable() {
        }
    }

    private R() {
    }
}
