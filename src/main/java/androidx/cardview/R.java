package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        public static final int cardBackgroundColor = 2130968705;
        public static final int cardCornerRadius = 2130968706;
        public static final int cardElevation = 2130968707;
        public static final int cardMaxElevation = 2130968709;
        public static final int cardPreventCornerOverlap = 2130968710;
        public static final int cardUseCompatPadding = 2130968711;
        public static final int cardViewStyle = 2130968712;
        public static final int contentPadding = 2130968833;
        public static final int contentPaddingBottom = 2130968834;
        public static final int contentPaddingLeft = 2130968836;
        public static final int contentPaddingRight = 2130968837;
        public static final int contentPaddingTop = 2130968839;

        private attr() {}
    }
    public static final class color {
        public static final int cardview_dark_background = 2131099691;
        public static final int cardview_light_background = 2131099692;
        public static final int cardview_shadow_end_color = 2131099693;
        public static final int cardview_shadow_start_color = 2131099694;

        private color() {}
    }
    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131165280;
        public static final int cardview_default_elevation = 2131165281;
        public static final int cardview_default_radius = 2131165282;

        private dimen() {}
    }
    public static final class style {
        public static final int Base_CardView = 2131951637;
        public static final int CardView = 2131951896;
        public static final int CardView_Dark = 2131951897;
        public static final int CardView_Light = 2131951898;

        private style() {}
    }
    public static final class styleable {
        public static final int CardView_android_minHeight = 0x00000001;
        public static final int CardView_android_minWidth = 0x00000000;
        public static final int CardView_cardBackgroundColor = 0x00000002;
        public static final int CardView_cardCornerRadius = 0x00000003;
        public static final int CardView_cardElevation = 0x00000004;
        public static final int CardView_cardMaxElevation = 0x00000005;
        public static final int CardView_cardPreventCornerOverlap = 0x00000006;
        public static final int CardView_cardUseCompatPadding = 0x00000007;
        public static final int CardView_contentPadding = 0x00000008;
        public static final int CardView_contentPaddingBottom = 0x00000009;
        public static final int CardView_contentPaddingLeft = 0x0000000a;
        public static final int CardView_contentPaddingRight = 0x0000000b;
        public static final int CardView_contentPaddingTop = 0x0000000c;
        public static final int[] CardView;
        static {
            CardView = new int[] { 16843071, 16843072, 2130968705, 2130968706, 2130968707, 2130968709, 2130968710, 2130968711, 2130968833, 2130968834, 2130968836, 2130968837, 2130968839 };
        }

        private styleable() {}
    }
}
