package de.garvovel.base.gui.layout;

import de.garvovel.base.gui.widget.dialog.WindowStyle;

/**
 * Standard window styles that should be used always by default to guarantee a
 * uniform look and feel.
 */
public interface UIStyle {

    interface Window {

        /**
         * Evaluated once when the interface initializes. Values computed before UI.setup are 0,
         * and later size changes do not update them.
         */
        WindowStyle STYLE = new WindowStyle(UI.even(1.0f), UIConstants.MATCH_PARENT, UI.scale(22),
                UI.scale(56), 64, 0.5f, true);
    }

    interface Dialog {

        /**
         * Width is 0.875 of the min size: 1080 gives 945, made even as 946.
         */
        WindowStyle STYLE = new WindowStyle(UI.even(0.875f), UIConstants.WRAP_CONTENT, UI.scale(14),
                UI.scale(46), 64, 0.5f, false);
    }

    interface Popup {

        WindowStyle STYLE = new WindowStyle(UI.even(0.75f), UIConstants.WRAP_CONTENT, UI.scale(12),
                UI.scale(44), UIConstants.TOP, 0f, true);
    }

}
