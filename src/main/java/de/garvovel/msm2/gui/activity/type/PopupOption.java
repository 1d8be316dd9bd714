/*
 * Enumerates the entries of a selection popup. Each entry resolves its label through Util.string
 * once, in its constructor, when the enum constants are created. One entry is drawn in a fixed
 * colour via TextBuilder. getText returns that stored label to meet the SelectEntry contract. The
 * two static helpers refill a list that the caller passes in: getFinish with two entries, and
 * getDefault with a longer set whose optional entries depend on the flag argument, on whether a
 * named package is installed, and on whether debug methods are allowed.
 */
package de.garvovel.msm2.gui.activity.type;

import android.graphics.Color;

import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.text.TextBuilder;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.debug.UIDebugUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMApplication;

import java.util.List;

public enum PopupOption implements SelectEntry {
    SYNCHRONIZE(R.string.option_synchronization),
    JOB_FILTER(R.string.option_job_filter),
    REMOVE_FILTER(R.string.option_remove_filter),
    ROUTE(R.string.option_calculate_route),
    SCAN_LOCATION(R.string.option_distances),
    OPEN_STASH(R.string.option_open_stash),
    DATE_PLANNER(R.string.option_date_planner),
    TIMESHEET(R.string.option_timesheet),
    DEVICE_CATALOG(R.string.option_gas_devices),
    METER_TYPES(R.string.option_meter_types),
    SCAN_METER_NR(R.string.option_scan_meter_nr),
    SYNC_EQUIPMENT(R.string.option_sync_equipment),
    SOLVE_CONFLICTS(R.string.option_conflict_solver),
    TEST_1(R.string.option_test_function_1),
    TEST_2(R.string.option_test_function_2),
    TEST_3(R.string.option_test_function_3),
    /**
     * Only this constant uses the two-argument constructor, so only its label carries a colour;
     * every other label is plain text.
     */
    UI_TEST(R.string.option_demo_scenario, Color.rgb(215, 48, 95)),
    VIEW(R.string.option_view),
    EDIT(R.string.option_edit),
    DELETE(R.string.option_delete);

    /**
     * Set once per constant in its constructor and returned unchanged by getText; because enum
     * constants are singletons, every caller shares this same CharSequence.
     */
    public final CharSequence value;

    private PopupOption(final int resID) {
        value = Util.string(resID);
    }

    private PopupOption(final int resID, final int color) {
        value = TextBuilder.withColor(Util.string(resID), color);
    }

    @Override
    public CharSequence getText() {
        return value;
    }

    /**
     * Clears the list first, so earlier contents are discarded; the list must be non-null and
     * mutable, and afterwards holds exactly SYNCHRONIZE then SOLVE_CONFLICTS.
     */
    public static void getFinish(final List<PopupOption> options) {
        options.clear();
        options.add(SYNCHRONIZE);
        options.add(SOLVE_CONFLICTS);
    }

    /**
     * Clears the list, then fills it in the order shown. Example: with canscan_location false, the
     * package absent and debug methods off, the list holds nine entries, from SYNCHRONIZE through
     * SYNC_EQUIPMENT; with all three conditions true it holds twelve, SCAN_LOCATION and OPEN_STASH
     * following ROUTE, and UI_TEST last.
     */
    public static void getDefault(final List<PopupOption> options, final boolean canscan_location) {
        options.clear();

        options.add(PopupOption.SYNCHRONIZE);
        options.add(PopupOption.JOB_FILTER);
        options.add(PopupOption.ROUTE);
        if (canscan_location) options.add(PopupOption.SCAN_LOCATION);
        if (MSMApplication.instance().isPackageInstalled("de.garvovel.stash")) options.add(PopupOption.OPEN_STASH);

        options.add(PopupOption.DATE_PLANNER);
        options.add(PopupOption.TIMESHEET);
        options.add(PopupOption.DEVICE_CATALOG);
        options.add(PopupOption.METER_TYPES);
        options.add(PopupOption.SCAN_METER_NR);
        options.add(PopupOption.SYNC_EQUIPMENT);

        if (UIDebugUtil.allowsDebugMethods()) options.add(PopupOption.UI_TEST);
    }
}
