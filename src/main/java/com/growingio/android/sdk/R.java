package com.growingio.android.sdk;

public final class R {
    public static final class anim {
        public static final int growing_popup_in = 2130771988;
        public static final int growing_popup_out = 2130771989;
    }

    public static final class array {
        public static final int growing_circle_modes = 2130837504;
    }

    public static final class color {
        public static final int growing_blue = 2131034185;
        public static final int growing_dark_text_color = 2131034186;
        public static final int growing_divider_color = 2131034187;
        public static final int growing_gray = 2131034188;
        public static final int growing_green = 2131034189;
        public static final int growing_light_gray = 2131034190;
        public static final int growing_light_green = 2131034191;
        public static final int growing_light_text_color = 2131034192;
        public static final int growing_link_text_color = 2131034193;
        public static final int growing_pink = 2131034194;
        public static final int growing_red = 2131034195;
        public static final int growing_silver = 2131034196;
        public static final int growing_tab_color = 2131034197;
        public static final int growing_white = 2131034198;
        public static final int growing_yellow = 2131034199;
        public static final int transparent = 2131034284;
    }

    public static final class drawable {
        public static final int growing_btn_bg = 2131165346;
        public static final int growing_btn_default_bg = 2131165347;
        public static final int growing_btn_primary_bg = 2131165348;
        public static final int growing_checkbox_bg = 2131165349;
        public static final int growing_checkbox_checked = 2131165350;
        public static final int growing_checkbox_unchecked = 2131165351;
        public static final int growing_edit_bg = 2131165352;
        public static final int growing_float_bg = 2131165353;
        public static final int growing_float_bg_all = 2131165354;
        public static final int growing_float_bg_clickable = 2131165355;
        public static final int growing_float_bg_value = 2131165356;
        public static final int growing_hit_view_bg = 2131165357;
        public static final int growing_tab_activated = 2131165358;
        public static final int growing_tab_bg = 2131165359;
    }

    public static final class id {
        public static final int btn_negative = 2131230780;
        public static final int btn_positive = 2131230781;
        public static final int btn_sure = 2131230782;
        public static final int btn_whole_page = 2131230783;
        public static final int cb_content = 2131230806;
        public static final int divider1 = 2131230873;
        public static final int divider2 = 2131230874;
        public static final int et_comment = 2131230880;
        public static final int et_content = 2131230881;
        public static final int et_email = 2131230882;
        public static final int et_name = 2131230883;
        public static final int et_password = 2131230884;
        public static final int iv_screenshot = 2131230985;
        public static final int line_chart = 2131230999;
        public static final int ll_app = 2131231005;
        public static final int ll_bottom_btn = 2131231006;
        public static final int ll_bottom_btns = 2131231007;
        public static final int ll_comment = 2131231008;
        public static final int ll_elem_filter = 2131231009;
        public static final int ll_error = 2131231010;
        public static final int ll_hotspot = 2131231011;
        public static final int ll_login_form = 2131231012;
        public static final int ll_name = 2131231013;
        public static final int ll_web = 2131231015;
        public static final int lv_screenshots = 2131231027;
        public static final int pb_loading = 2131231072;
        public static final int rb_app = 2131231098;
        public static final int rb_hotspot = 2131231099;
        public static final int rb_web = 2131231100;
        public static final int rg_tab = 2131231107;
        public static final int rl_loading = 2131231111;
        public static final int screenshot = 2131231118;
        public static final int sv_edit_panel = 2131231167;
        public static final int tv_cancel = 2131231239;
        public static final int tv_content = 2131231240;
        public static final int tv_error = 2131231241;
        public static final int tv_forgot_password = 2131231242;
        public static final int tv_name = 2131231243;
        public static final int tv_quit = 2131231244;
        public static final int tv_save = 2131231245;
        public static final int tv_tip = 2131231246;
        public static final int tv_title = 2131231247;
    }

    public static final class layout {
        public static final int growing_bottom_button = 2131361862;
        public static final int growing_bottom_buttons = 2131361863;
        public static final int growing_dialog_circle_mode_chooser = 2131361864;
        public static final int growing_dialog_event_detail = 2131361865;
        public static final int growing_dialog_login = 2131361866;
        public static final int growing_dialog_quit = 2131361867;
        public static final int growing_item_screenshot = 2131361868;
    }

    public static final class string {
        public static final int growing_circle_app_tip = 2131492995;
        public static final int growing_circle_mode_title = 2131492996;
        public static final int growing_circle_quit_tip = 2131492997;
    }

    public static final class style {
        public static final int GrowingBottomButton = 2131558561;
        public static final int GrowingDialog = 2131558562;
        public static final int GrowingDialogEdit = 2131558563;
        public static final int GrowingDialogTextAction = 2131558564;
        public static final int GrowingDialogTextView = 2131558565;
        public static final int GrowingLoginEdit = 2131558566;
        public static final int GrowingLoginEditBottomDivider = 2131558567;
        public static final int GrowingPopupWindowAnim = 2131558568;
        public static final int GrowingTab = 2131558569;
    }
}
