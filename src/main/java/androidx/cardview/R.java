package androidx.cardview;

public final class R {

    private R() {}

    public static final class attr {
        private attr() {}

        public static final int cardBackgroundColor = 2130968727;
        public static final int cardCornerRadius = 2130968728;
        public static final int cardElevation = 2130968729;
        public static final int cardMaxElevation = 2130968731;
        public static final int cardPreventCornerOverlap = 2130968732;
        public static final int cardUseCompatPadding = 2130968733;
        public static final int cardViewStyle = 2130968734;
        public static final int contentPadding = 2130968877;
        public static final int contentPaddingBottom = 2130968878;
        public static final int contentPaddingLeft = 2130968880;
        public static final int contentPaddingRight = 2130968881;
        public static final int contentPaddingTop = 2130968883;
    }

    public static final class color {
        private color() {}

        public static final int cardview_dark_background = 2131099691;
        public static final int cardview_light_background = 2131099692;
        public static final int cardview_shadow_end_color = 2131099693;
        public static final int cardview_shadow_start_color = 2131099694;
    }

    public static final class dimen {
        private dimen() {}

        public static final int cardview_compat_inset_shadow = 2131165266;
        public static final int cardview_default_elevation = 2131165267;
        public static final int cardview_default_radius = 2131165268;
    }

    public static final class style {
        private style() {}

        public static final int Base_CardView = 2131886096;
        public static final int CardView = 2131886374;
        public static final int CardView_Dark = 2131886375;
        public static final int CardView_Light = 2131886376;
    }

    public static final class styleable {
        private styleable() {}

        public static final int CardView_android_minWidth = 0;
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
        public static final int[] CardView = new int[] {
                android.R.attr.minWidth, // 0
                android.R.attr.minHeight, // 1
                R.attr.cardBackgroundColor, // 2
                R.attr.cardCornerRadius, // 3
                R.attr.cardElevation, // 4
                R.attr.cardMaxElevation, // 5
                R.attr.cardPreventCornerOverlap, // 6
                R.attr.cardUseCompatPadding, // 7
                R.attr.contentPadding, // 8
                R.attr.contentPaddingBottom, // 9
                R.attr.contentPaddingLeft, // 10
                R.attr.contentPaddingRight, // 11
                R.attr.contentPaddingTop // 12
        };

    }

}
