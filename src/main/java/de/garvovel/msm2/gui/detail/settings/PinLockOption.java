package de.garvovel.msm2.gui.detail.settings;

import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMPreferences;

/**
 * PIN lock timeout choices. Each preference value is stored as an ordinal string, so reordering
 * entries changes what saved selections mean.
 */
public enum PinLockOption implements SelectEntry {

    OPTION_1(R.string.settings_pin_lock_item_1, 1),
    OPTION_2(R.string.settings_pin_lock_item_2, 2),
    OPTION_3(R.string.settings_pin_lock_item_3, 5),
    OPTION_4(R.string.settings_pin_lock_item_4, 10),
    OPTION_5(R.string.settings_pin_lock_item_5, 15);

    /**
     * -1 marks that the preference has not been read yet.
     */
    private static int index = -1;
    public final String value;
    public final int timeout;

    /**
     * The label is resolved once, when the enum is initialised.
     */
    PinLockOption(int resID, int minutes) {
        this.value = Util.string(resID);
        this.timeout = minutes;
    }

    @Override
    public String getID() {
        return name();
    }

    @Override
    public CharSequence getText() {
        return value;
    }

    /**
     * Clears the stored PIN lock selection.
     */
    public static void reset() {
        MSMPreferences.INSTANCE.clear(MSMPreferences.Key.PIN_LOCK_TIMEOUT);
        index = -1;
    }

    /**
     * Returns the effective PIN lock minutes based on the current selection index.
     *
     * @return the entry minutes
     */
    public static int minutes() {
        // Example: stored "3" selects OPTION_4, giving 10 minutes.
        return values()[index()].timeout;
    }

    /**
     * Returns the current PIN lock selection position index.
     *
     * @return the position index
     */
    public static int index() {
        if (index == -1) {
            // OPTION_3's position is passed as the default for the conversion.
            index = Util.toInt(MSMPreferences.INSTANCE.get(MSMPreferences.Key.PIN_LOCK_TIMEOUT), OPTION_3.ordinal());
        }
        if (!valid(index)) {
            // An out-of-range position falls back to OPTION_3 (5 minutes).
            index = OPTION_3.ordinal();
        }
        return index;
    }

    /**
     * Returns if an integral represents a valid position of a PIN lock option entry.
     *
     * @param i the option position
     * @return if the position is within the option range
     */
    public static boolean valid(int i) {
        return i >= 0 && i < values().length;
    }

    /**
     * Called if the user selects a different PIN lock option entry.
     *
     * @param i the selection position
     */
    public static void index(int i) {
        // Positions out of range are ignored, and the preference stays unchanged.
        if (valid(i)) {
            MSMPreferences.INSTANCE.apply(MSMPreferences.Key.PIN_LOCK_TIMEOUT, String.valueOf(i));
            index = i;
        }
    }

}
