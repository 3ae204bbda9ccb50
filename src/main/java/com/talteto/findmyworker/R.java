package com.talteto.findmyworker;

public final class R {
    private R() {
    }

    public static final class color {
        public static int arctic_card = 2131034141;
        public static int arctic_dark_background = 2131034142;
        public static int arctic_dark_card = 2131034143;
        public static int arctic_dark_surface = 2131034144;
        public static int arctic_dark_text_primary = 2131034145;
        public static int arctic_dark_text_secondary = 2131034146;
        public static int arctic_divider = 2131034147;
        public static int arctic_error = 2131034148;
        public static int arctic_on_primary = 2131034149;
        public static int arctic_primary = 2131034150;
        public static int arctic_success = 2131034151;
        public static int arctic_surface = 2131034152;
        public static int arctic_text_hint = 2131034153;
        public static int arctic_text_primary = 2131034154;
        public static int arctic_text_secondary = 2131034155;
        public static int arctic_warning = 2131034156;
        public static int arctic_white = 2131034157;
        public static int box_stroke_color = 2131034162;
        public static int selector_nav_icon = 2131034910;
        public static int selector_nav_text = 2131034911;
        public static int selector_switch_thumb = 2131034912;
        public static int selector_switch_track = 2131034913;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165350;
        public static int ic_launcher_foreground = 2131165351;
        public static int ic_notification = 2131165359;

        private drawable() {
        }
    }

    public static final class id {
        public static int fab = 2131230893;
        public static int recyclerView = 2131231066;
        public static int toolbar = 2131231167;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main_sample = 2131427356;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int app_icon = 2131558400;
        public static int ic_launcher = 2131558401;
        public static int ic_launcher_background = 2131558402;
        public static int ic_launcher_round = 2131558403;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755038;
        public static int default_web_client_id = 2131755081;
        public static int gcm_defaultSenderId = 2131755092;
        public static int google_api_key = 2131755093;
        public static int google_app_id = 2131755094;
        public static int google_crash_reporting_api_key = 2131755095;
        public static int google_storage_bucket = 2131755096;
        public static int project_id = 2131755265;

        private string() {
        }
    }

    public static final class style {
        public static int ShapeAppearance_App_LargeComponent = 2131820887;
        public static int ShapeAppearance_App_MediumComponent = 2131820888;
        public static int ShapeAppearance_App_SmallComponent = 2131820889;
        public static int TextAppearance_App_Body = 2131820952;
        public static int TextAppearance_App_Display = 2131820953;
        public static int TextAppearance_App_Headline = 2131820954;
        public static int TextAppearance_App_Label = 2131820955;
        public static int TextAppearance_App_Title = 2131820956;
        public static int Theme_App_Arctic = 2131821077;
        public static int Widget_App_BottomNavigation = 2131821299;
        public static int Widget_App_BottomNavigation_Dark = 2131821300;
        public static int Widget_App_Button = 2131821301;
        public static int Widget_App_Button_Outlined = 2131821302;
        public static int Widget_App_Card = 2131821303;
        public static int Widget_App_Chip = 2131821304;
        public static int Widget_App_Chip_Dark = 2131821305;
        public static int Widget_App_FAB = 2131821306;
        public static int Widget_App_Switch = 2131821307;
        public static int Widget_App_TextInputLayout = 2131821308;
        public static int Widget_App_Toolbar = 2131821309;
        public static int Widget_App_Toolbar_Dark = 2131821310;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }
}
