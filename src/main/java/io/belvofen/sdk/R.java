package io.belvofen.sdk;

public final class R {
    private R() {}

    public static final class attr {
        public static final int licenseString = 0x7f040299;
        public static final int videoAssetName = 0x7f04048a;

        private attr() {}
    }

    public static final class raw {
        public static final int acknowledgements = 0x7f100000;

        private raw() {}
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a LeserView.
         *
         * @see #LeserView_licenseString
         * @see #LeserView_videoAssetName
         */
        public static final int[] LeserView = {
            0x7f040299, 0x7f04048a
        };
        /**
         * Offset of {@link io.belvofen.sdk.R.attr#licenseString} in the {@link #LeserView} array.
         */
        public static final int LeserView_licenseString = 0;
        /**
         * Offset of {@link io.belvofen.sdk.R.attr#videoAssetName} in the {@link #LeserView} array.
         */
        public static final int LeserView_videoAssetName = 1;

        private styleable() {}
    }
}
