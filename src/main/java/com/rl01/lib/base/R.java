package com.rl01.lib.base;

public final class R {
    public static final class anim {
        public static int dialog_enter_anim=0x7f04000c;
        public static int dialog_exit_anim=0x7f04000d;
        public static int hold_anim=0x7f04000e;
        public static int hold_anim2=0x7f04000f;
    }
    public static final class attr {
        public static int right_width = 0x7f0100a9;
        public static int rlTextFont = 0x7f0100aa;
        public static int swipeActionLeft = 0x7f0100b3;
        public static int swipeActionRight = 0x7f0100b4;
        public static int swipeAnimationTime = 0x7f0100ac;
        public static int swipeBackView = 0x7f0100b1;
        public static int swipeCloseAllItemsWhenMoveList = 0x7f0100af;
        public static int swipeDrawableChecked = 0x7f0100b5;
        public static int swipeDrawableUnchecked = 0x7f0100b6;
        public static int swipeFrontView = 0x7f0100b0;
        public static int swipeMode = 0x7f0100b2;
        public static int swipeOffsetLeft = 0x7f0100ad;
        public static int swipeOffsetRight = 0x7f0100ae;
        public static int swipeOpenOnLongPress = 0x7f0100ab;
    }
    public static final class color {
        public static int Calendar_DayBgColor = 0x7f070058;
        public static int Calendar_WeekBgColor = 0x7f070057;
        public static int Calendar_WeekFontColor = 0x7f07005f;
        public static int TextColorBlack = 0x7f07004a;
        public static int TextColorGray = 0x7f07004c;
        public static int TextColorWhite = 0x7f07004b;
        public static int TextOption = 0x7f07004d;
        public static int actionbar_title = 0x7f070067;
        public static int black = 0x7f070047;
        public static int button_color = 0x7f070044;
        public static int button_selected = 0x7f07004e;
        public static int calendar_line = 0x7f070062;
        public static int color_black = 0x7f07003f;
        public static int color_dark = 0x7f070042;
        public static int color_font = 0x7f07003d;
        public static int color_gray = 0x7f070041;
        public static int color_light = 0x7f070043;
        public static int color_play = 0x7f07003c;
        public static int color_violet = 0x7f07003e;
        public static int color_white = 0x7f070040;
        public static int commonReminder = 0x7f07005e;
        public static int detail_bottom_color = 0x7f070066;
        public static int detail_bottom_color_all = 0x7f070055;
        public static int detail_bottom_color_zhijin = 0x7f070056;
        public static int edu_index_bg = 0x7f070061;
        public static int edu_index_text = 0x7f070060;
        public static int hand_bg_black = 0x7f07006a;
        public static int isHoliday_BgColor = 0x7f070059;
        public static int isPresentMonth_FontColor = 0x7f07005b;
        public static int isToday_BgColor = 0x7f07005c;
        public static int kr_color_blue_bg = 0x7f070038;
        public static int kr_color_grey = 0x7f070037;
        public static int kr_color_grey_bg = 0x7f070036;
        public static int kr_color_grey_titlebar = 0x7f07003b;
        public static int kr_color_line_bg = 0x7f070033;
        public static int kr_color_main_b_bg = 0x7f070031;
        public static int kr_color_main_bg = 0x7f070032;
        public static int kr_color_red_bg = 0x7f07003a;
        public static int kr_color_st_bg = 0x7f070039;
        public static int kr_color_yellow_bg = 0x7f070034;
        public static int kr_color_yellow_s_bg = 0x7f070035;
        public static int main_background = 0x7f070063;
        public static int n_panel_listview = 0x7f070054;
        public static int option_bar = 0x7f070052;
        public static int option_bar_selected = 0x7f070053;
        public static int plan_list_time = 0x7f070065;
        public static int red = 0x7f070045;
        public static int reg_color = 0x7f070051;
        public static int shape_line = 0x7f07004f;
        public static int specialReminder = 0x7f07005d;
        public static int tab_color_s = 0x7f070068;
        public static int tab_color_u = 0x7f070069;
        public static int text_color = 0x7f070050;
        public static int title_color = 0x7f070049;
        public static int transparent = 0x7f070048;
        public static int unPresentMonth_FontColor = 0x7f07005a;
        public static int weibo_time = 0x7f070064;
        public static int white = 0x7f070046;
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f08002b;
        public static int activity_vertical_margin=0x7f08002c;
    }
    public static final class drawable {
        public static int ic_launcher=0x7f020075;
		public static int rounded_corners = 0x7f020098;
    }
    public static final class id {
        public static int action_settings=0x7f0a019c;
        public static int both=0x7f0a002c;
        public static int centuryGothic=0x7f0a0029;
        public static int choice=0x7f0a002f;
        public static int dismiss=0x7f0a0030;
        public static int helveticaNenu=0x7f0a002a;
        public static int helveticaNenuBold=0x7f0a002b;
        public static int image=0x7f0a003f;
        public static int imageView=0x7f0a005d;
        public static int layout=0x7f0a00a3;
        public static int left=0x7f0a002d;
        public static int ll_t=0x7f0a0199;
        public static int none=0x7f0a001a;
        public static int progress=0x7f0a00d5;
        public static int progressBar=0x7f0a00d4;
        public static int reveal=0x7f0a0031;
        public static int right=0x7f0a002e;
        public static int textView=0x7f0a0060;
        public static int title=0x7f0a0043;
        public static int toast_layout_root=0x7f0a011c;
    }
    public static final class layout {
        public static int ba_list_dialog_item=0x7f03001d;
        public static int dialog_loading=0x7f03002f;
        public static int rich_layout=0x7f03004b;
        public static int v_notify_progress_layout=0x7f030081;
    }
    public static final class menu {
        public static int main=0x7f0e0000;
    }
    public static final class string {
        public static int action_settings=0x7f0b0011;
        public static int app_name=0x7f0b0010;
        public static int chooseexpiredtime=0x7f0b0015;
        public static int hello_world=0x7f0b0012;
        public static int home_tag_delete=0x7f0b0017;
        public static int ky_price=0x7f0b0016;
        public static int loading_texgt=0x7f0b0014;
        public static int tag_tag_bean=0x7f0b0013;
		public static int update_failed = 0x7f0b0019;
		public static int update_free = 0x7f0b0018;
		public static int update_progress = 0x7f0b001a;

    }
    public static final class style {
        public static int AppBaseTheme=0x7f0c00eb;
        public static int AppTheme=0x7f0c00ec;

		public static int dialogBaseTheme = 0x7f0c00ed;
		public static int dialogTheme = 0x7f0c00ee;
    }
    public static final class styleable {
        public static final int[] rlfont = {
				0x7f0100aa
		};
        public static int rlfont_rlTextFont = 0;
        public static final int[] SwipeListView = {
				0x7f0100ab, 0x7f0100ac, 0x7f0100ad, 0x7f0100ae, 0x7f0100af,
				0x7f0100b0, 0x7f0100b1, 0x7f0100b2, 0x7f0100b3, 0x7f0100b4,
				0x7f0100b5, 0x7f0100b6
		};
        public static int SwipeListView_swipeActionLeft=8;
        public static int SwipeListView_swipeActionRight=9;
        public static int SwipeListView_swipeAnimationTime=1;
        public static int SwipeListView_swipeBackView=6;
        public static int SwipeListView_swipeCloseAllItemsWhenMoveList=4;
        public static int SwipeListView_swipeDrawableChecked=10;
        public static int SwipeListView_swipeDrawableUnchecked=11;
        public static int SwipeListView_swipeFrontView=5;
        public static int SwipeListView_swipeMode=7;
        public static int SwipeListView_swipeOffsetLeft=2;
        public static int SwipeListView_swipeOffsetRight=3;
        public static int SwipeListView_swipeOpenOnLongPress=0;
        public static final int[] swipelistviewstyle = {
				0x7f0100a9
		};
        public static int swipelistviewstyle_right_width=0;
    }
}
