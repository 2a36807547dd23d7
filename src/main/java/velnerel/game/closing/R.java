package velnerel.game.closing;

public final class R {
    public static final class attr {
        public static final int metaButtonBarButtonStyle = 2130771969;
        public static final int metaButtonBarStyle = 2130771968;
    }

    public static final class color {
        public static final int black_overlay = 2131034112;
    }

    public static final class drawable {
        public static final int box = 2130837506;
        public static final int box_pressed = 2130837507;
        public static final int btnbox = 2130837508;
        public static final int icon_card_sam = 2130837560;
        public static final int icon_mahjong = 2130837561;
        public static final int icon_mc = 2130837562;
        public static final int icon_puzzle = 2130837563;
        public static final int icon_reversi = 2130837564;
        public static final int icon_speed = 2130837565;
        public static final int icon_spot = 2130837566;
        public static final int icon_td = 2130837567;
        public static final int icon_tkg = 2130837568;
        public static final int icon_wcc = 2130837569;
    }

    public static final class id {
        public static final int Cancel = 2131230781;
        public static final int OK = 2131230780;
        public static final int app1 = 2131230770;
        public static final int app2 = 2131230771;
        public static final int app3 = 2131230772;
        public static final int app4 = 2131230773;
        public static final int app5 = 2131230774;
        public static final int app6 = 2131230775;
        public static final int app7 = 2131230776;
        public static final int app8 = 2131230777;
        public static final int app9 = 2131230778;
        public static final int fullscreen_content_controls = 2131230779;
    }

    public static final class layout {
        public static final int ms_quit_dialog = 2130903043;
    }

    public static final class string {
        public static final int mcl_Quit = 2131099648;
        public static final int mcl_Resume = 2131099649;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        public static final int ButtonBar = 2131165187;
        public static final int ButtonBarButton = 2131165188;
        public static final int FullscreenActionBarStyle = 2131165191;
        public static final int FullscreenTheme = 2131165186;
        public static final int QuitTheme = 2131165189;
        public static final int TransparentDialog = 2131165190;
    }

    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = {2130771968, 2130771969};
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
    }
}
