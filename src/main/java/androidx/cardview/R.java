package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        public static int cardBackgroundColor = 2130968648;
        public static int cardCornerRadius = 2130968649;
        public static int cardElevation = 2130968650;
        public static int cardMaxElevation = 2130968651;
        public static int cardPreventCornerOverlap = 2130968652;
        public static int cardUseCompatPadding = 2130968653;
        public static int cardViewStyle = 2130968654;
        public static int contentPadding = 2130968699;
        public static int contentPaddingBottom = 2130968700;
        public static int contentPaddingLeft = 2130968701;
        public static int contentPaddingRight = 2130968702;
        public static int contentPaddingTop = 2130968703;

        private attr() {}
    }

    public static final class color {
        public static int cardview_dark_background = 2131099695;
        public static int cardview_light_background = 2131099696;
        public static int cardview_shadow_end_color = 2131099697;
        public static int cardview_shadow_start_color = 2131099698;

        private color() {}
    }

    public static final class dimen {
        public static int cardview_compat_inset_shadow = 2131165267;
        public static int cardview_default_elevation = 2131165268;
        public static int cardview_default_radius = 2131165269;

        private dimen() {}
    }

    public static final class style {
        public static int Base_CardView = 2131755018;
        public static int CardView = 2131755170;
        public static int CardView_Dark = 2131755171;
        public static int CardView_Light = 2131755172;

        private style() {}
    }

    public static final class styleable {
        public static int[] CardView = new int[]{16843071, 16843072, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652, 2130968653, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703};
        public static int CardView_android_minHeight = 1;
        public static int CardView_android_minWidth = 0;
        public static int CardView_cardBackgroundColor = 2;
        public static int CardView_cardCornerRadius = 3;
        public static int CardView_cardElevation = 4;
        public static int CardView_cardMaxElevation = 5;
        public static int CardView_cardPreventCornerOverlap = 6;
        public static int CardView_cardUseCompatPadding = 7;
        public static int CardView_contentPadding = 8;
        public static int CardView_contentPaddingBottom = 9;
        public static int CardView_contentPaddingLeft = 10;
        public static int CardView_contentPaddingRight = 11;
        public static int CardView_contentPaddingTop = 12;

        private styleable() {}
    }
}
